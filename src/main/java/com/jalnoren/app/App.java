/*
 * At process start the application stores itself for static access and notes the screen
 * orientation. It then builds the SDK settings from string resources, starts the SDK, and finally
 * registers the plugin's debug page.
 */
package com.jalnoren.app;

import android.app.Application;
import android.content.res.Configuration;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConfigBuild;
import com.jalnoren.plugin.videool.VideoOlDebugManager;
import com.jalnoren.plugin.videoview.R;

/**
 * The application: starts the analytics SDK with the app's settings (res/values/strings.xml) and
 * registers the video plugin's debug page.
 */
public class App extends Application {

    /**
     * Set in onCreate; get() returns null before that. Callers of App.get(), such as VideoOlPao
     * and UIUtil, depend on it being set.
     */
    private static App instance;

    /**
     * True in portrait, read from the configuration at start.
     */
    public boolean isScreenVertical;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Read once here; nothing shown updates it on rotation.
        isScreenVertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The tests call onCreate again to restart the SDK. A repeated startup without a reset is
        // ignored by the SDK, as the tests show.
        Aiolos.getInstance().startup(new AiolosConfigBuild()
                .setAppKey(getString(R.string.aiolos_app_key))
                .setChannel(getString(R.string.aiolos_channel))
                .setPlatform(getString(R.string.aiolos_platform))
                .setPlatform2(getString(R.string.aiolos_platform2))
                .setProductID(getString(R.string.aiolos_product_id))
                .setProjectID(getString(R.string.aiolos_project_id))
                .setServerUrl(getString(R.string.aiolos_server_url)));
        VideoOlDebugManager.INSTANCE.registerPage();
    }
}
