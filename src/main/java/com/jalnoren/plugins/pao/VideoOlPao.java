/*
 * Starts the plugin's video-list screen with an implicit intent from the application context,
 * optionally carrying a package, a name and a flag as extras.
 */
package com.jalnoren.plugins.pao;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.plugin.videool.VideoOlBuildConfig;

/**
 * Bridge to the VideoOl plugin: opens its video-list screen.
 */
public final class VideoOlPao {

    public static final String ACTION_VIDEO_LIST = VideoOlBuildConfig.APPLICATION_ID + ".action.VIDEO_LIST";

    private VideoOlPao() {
    }

    public static void toVideoList() {
        start(new Intent(ACTION_VIDEO_LIST));
    }

    public static void toPackVideoList(String packageName, String name, boolean flag) {
        start(new Intent(ACTION_VIDEO_LIST)
                .putExtra("packageName", packageName)
                .putExtra("name", name)
                .putExtra("flag", flag));
    }

    private static void start(Intent intent) {
        // The flag is needed because an application context, not an Activity, starts the screen.
        // App.onCreate must have run first, or App.get() is null.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().getApplicationContext().startActivity(intent);
    }
}
