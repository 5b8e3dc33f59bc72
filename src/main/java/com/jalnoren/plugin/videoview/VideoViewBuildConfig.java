/*
 * Fixed build constants for this module: debug off, release build type and its application id.
 */
package com.jalnoren.plugin.videoview;

public final class VideoViewBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.jalnoren.plugin.videoview";
}
