/*
 * Stand-in for the maker's base library (outside code, not available here): its log proxy, writing
 * to android.util.Log.
 */
package com.sinyee.jalnoren.base.proxy;

import android.util.Log;

public class LogUtil {

    public static void e(String msg) {
        Log.e("LogUtil", msg);
    }
}
