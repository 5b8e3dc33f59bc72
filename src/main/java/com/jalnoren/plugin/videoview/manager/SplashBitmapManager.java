/*
 * Keeps one lazily decoded splash bitmap in an eagerly built singleton, so every caller shares the
 * same instance.
 */
package com.jalnoren.plugin.videoview.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.utils.AssetsUtil;

/**
 * The splash image shown behind the video until it starts, decoded once from the app's assets.
 */
public class SplashBitmapManager {

    private static final String SPLASH_ASSET = "res/splash.png";
    private static final SplashBitmapManager INSTANCE = new SplashBitmapManager();

    private Bitmap bitmap;

    public static SplashBitmapManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the app ships no splash image.
     */
    public synchronized Bitmap getBitmap() {
        // Synchronized so that concurrent first calls decode only once. If the asset is empty or
        // decoding fails, bitmap stays null and every later call reads the asset again.
        if (bitmap == null) {
            byte[] data = AssetsUtil.readFromAssets(SPLASH_ASSET);
            if (data.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return bitmap;
    }
}
