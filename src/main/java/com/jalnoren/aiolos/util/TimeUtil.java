/*
 * Wall-clock time for the SDK, read from System.currentTimeMillis.
 */
package com.jalnoren.aiolos.util;

public class TimeUtil {

    /**
     * The current time in ms since the epoch.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
