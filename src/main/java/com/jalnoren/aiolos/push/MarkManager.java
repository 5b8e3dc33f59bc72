/*
 * Keeps a single boolean, pushMarked, in the SDK's prefs file. Tracker.submitPushToken sets it,
 * and nothing here clears it. isMarked reads false until then.
 */
package com.jalnoren.aiolos.push;

import android.content.Context;

import com.jalnoren.aiolos.Config;

/**
 * Whether a push token has been submitted from this device.
 */
public class MarkManager {

    private static final MarkManager INSTANCE = new MarkManager();

    public static MarkManager getInstance() {
        return INSTANCE;
    }

    public boolean isMarked(Context context) {
        return context.getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE).getBoolean("pushMarked", false);
    }

    public void mark(Context context) {
        context.getSharedPreferences(Config.PREFS, Context.MODE_PRIVATE).edit().putBoolean("pushMarked", true).apply();
    }
}
