/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection,
 * so code without a Context can still reach the prefs.
 */
package com.jalnoren.aiolos.util;

import android.app.Application;

public class ContextUtil {

    /**
     * The running application, or null before it exists.
     */
    public static Application getApplication() {
        try {
            // The method is static, so invoke receives null as its receiver. Any reflection
            // failure is caught, logged and turned into null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtil2.warn("no application: " + e);
            return null;
        }
    }
}
