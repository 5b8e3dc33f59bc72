/*
 * Static helpers: one passes delayed main-thread posting on to HandlerUtil, the other asks the
 * system whether this is a low-RAM device.
 */
package com.jalnoren.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.jalnoren.app.App;
import com.sinyee.jalnoren.utils.HandlerUtil;

public class UIUtil {

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void postTaskDelay(Runnable task, long delayMillis) {
        HandlerUtil.postTaskDelay(task, delayMillis);
    }

    /**
     * True on a low-RAM device.
     */
    public static boolean needLimitMemoryUsage() {
        // Uses the App singleton, so App.onCreate must have run.
        ActivityManager activityManager = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isLowRamDevice();
    }
}
