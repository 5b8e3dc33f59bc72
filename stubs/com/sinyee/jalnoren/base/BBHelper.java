/*
 * Stand-in for the maker's base library (outside code, not available here): BBHelper, reduced to
 * the one member this app calls.
 */
package com.sinyee.jalnoren.base;

import android.content.Context;

import com.jalnoren.aiolos.util.ContextUtil;

public class BBHelper {

    /**
     * The application context.
     */
    public static Context getAppContext() {
        return ContextUtil.getApplication().getApplicationContext();
    }
}
