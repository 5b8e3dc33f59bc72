/*
 * Plain static fields shared across the SDK without locking. Tracker fills platform, deviceId,
 * openId and the MSA ids, and HeaderUtil copies them into every request header.
 */
package com.jalnoren.aiolos;

/**
 * The SDK's process-wide settings and ids.
 */
public class Config {

    /**
     * The SharedPreferences file that keeps the SDK's values across runs.
     */
    public static final String PREFS = "aiolos";

    public static boolean debug;
    public static boolean allowAdTracking;
    public static boolean handleException;
    /**
     * These start as "" rather than null, so the headers carry an empty value until the field is
     * set.
     */
    public static String appKey = "";
    public static String channel = "";
    public static String platform = "";
    public static String aaid = "";
    public static String oaid = "";
    public static String vaid = "";
    public static String deviceId = "";
    public static String openId = "";
    public static AiolosConfigBuild configBuild;

    public static AiolosConfigBuild getConfigBuild() {
        return configBuild;
    }
}
