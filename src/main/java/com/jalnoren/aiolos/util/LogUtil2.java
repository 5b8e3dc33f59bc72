/*
 * Sends the SDK's log lines to the Android log under one fixed tag, at info, debug, warn or error
 * level; debug output also depends on the global Config.debug flag, which is read at each call.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.Config;

public class LogUtil2 {

    private static final String TAG = "Aiolos";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Written only in debug mode.
     */
    public static void debug(String msg) {
        if (Config.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(Context context, String msg) {
        Log.e(TAG, msg);
    }
}
