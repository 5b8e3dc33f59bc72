/*
 * Fixed build constants for this module: debug off, release build type and its application id.
 */
package com.jalnoren.plugin.videool;

public final class VideoOlBuildConfig {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.jalnoren.plugin.videool";
}
