/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (outside code): its native library
 * is built for Android's C library and cannot load on the JVM. Only loadLibs, which loads that
 * library as the real one does and so throws UnsatisfiedLinkError where it is absent.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    public static synchronized void loadLibs(Context context) {
        System.loadLibrary("sqlcipher");
    }
}
