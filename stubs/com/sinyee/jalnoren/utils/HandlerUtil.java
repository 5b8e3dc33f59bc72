/*
 * Stand-in for the maker's base library (outside code, not available here): posts tasks to the main
 * thread.
 */
package com.sinyee.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static void post(Runnable task) {
        postTaskDelay(task, 0);
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
