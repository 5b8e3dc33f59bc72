/*
 * Builds a splash controller for this activity and closes the activity when the controller
 * dismisses; the controller is asked again on every resume.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.plugin.videoview.VideoSplashController;

/**
 * Launcher: shows the splash video named by the VIDEO_PATH extra and finishes when it ends.
 */
public class SplashActivity extends Activity {

    private VideoSplashController splashController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here. The anonymous subclass links the controller's dismissal to
        // finish().
        splashController = new VideoSplashController(this) {
            @Override
            protected void onDismiss() {
                finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashController.dismissIfFinished();
    }
}
