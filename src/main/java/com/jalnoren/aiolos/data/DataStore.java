/*
 * Keeps pending analytics rows in an SQLite table: one JSON text per row, each with an
 * autoincrement id. init must run before add, load or delete, because all three use the helper it
 * creates. Tracker appends rows with add. On upload it reads them with load, then removes the rows
 * it sent with delete, up to the last id sent.
 */
package com.jalnoren.aiolos.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnoren.aiolos.util.LogUtil2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collected rows (each one JSON object) waiting for upload.
 */
public class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private boolean libraryLoaded;
    private SQLiteOpenHelper helper;

    public static DataStore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only records whether SQLCipher's native libraries loaded, which isLibraryLoaded reports.
        // The helper below is Android's SQLiteOpenHelper in either case.
        try {
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            libraryLoaded = true;
        } catch (Throwable e) {
            libraryLoaded = false;
            LogUtil2.warn("sqlcipher not loaded: " + e);
        }
        helper = new SQLiteOpenHelper(context, "aiolos.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT never reuses ids, so deleting "id <= lastId" cannot remove a row
                // added after lastId.
                db.execSQL("CREATE TABLE event_row (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public void add(String row) {
        ContentValues values = new ContentValues();
        values.put("data", row);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // ignored here.
        helper.getWritableDatabase().insert("event_row", null, values);
    }

    /**
     * The pending rows by id, oldest first.
     */
    public Map<Long, String> load() {
        Map<Long, String> rows = new LinkedHashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT id, data FROM event_row ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return rows;
    }

    /**
     * Deletes the rows up to and including lastId.
     */
    public void delete(long lastId) {
        // For example, lastId 7 removes ids 1 to 7 and keeps 8 and above.
        helper.getWritableDatabase().delete("event_row", "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
