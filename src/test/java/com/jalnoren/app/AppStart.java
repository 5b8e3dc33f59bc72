/*
 * Starts a local AnalyticsServer on the port of the app's aiolos_server_url, launches the
 * manifest's launcher activity and walks its video splash by hand. It advances the main looper in
 * fixed steps and calls the VideoView's prepared and completion listeners directly. It then ends
 * the activity, waits for Aiolos's exit callback and reports the uploads the server received.
 */
package com.jalnoren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.plugin.videoview.R;
import com.sinyee.jalnoren.baseservice.manager.StartProcessManager;
import com.sinyee.jalnoren.ds.base.DebugSystemManager;
import com.sinyee.jalnoren.ds.base.page.PageWidgetGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsServer;

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=AppStart): the
 * manifest's launcher activity with a VIDEO_PATH extra (-Dvideo=...), the analytics stand-in
 * listening where the app's setting points. Prints what the app did. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // URI.getPort gives -1 when the URL names no port, and InetSocketAddress rejects -1, so
        // the setting must carry an explicit port. The empty experiments map makes every /abtest
        // request answer {}.
        AnalyticsServer server = new AnalyticsServer(URI.create(App.get().getString(R.string.aiolos_server_url)).getPort(), Map.of());
        System.out.println("App started; analytics session id: " + Aiolos.getInstance().getCurrentSessionId());
        for (PageWidgetGroup page : DebugSystemManager.getInstance().getPages()) {
            System.out.println("debug page registered: " + page.getTitle() + " / " + page.getDesc());
        }

        // A manifest without a launcher activity makes this intent null. -Dvideo overrides the
        // default path.
        Intent launch = App.get().getPackageManager().getLaunchIntentForPackage(App.get().getPackageName())
                .putExtra("VIDEO_PATH", System.getProperty("video", "/sdcard/splash.mp4"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        View videoView = activity.findViewById(R.id.videoview_vv);
        ShadowVideoView video = shadowOf((android.widget.VideoView) videoView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        System.out.println("splash shown over " + activity.getClass().getSimpleName() + ", playing " + video.getVideoPath());
        if (video.getVideoPath() != null) {
            video.getOnPreparedListener().onPrepared(null);
            video.getOnCompletionListener().onCompletion(null);
        }
        // 500 ms covers both the background removal that follows onPrepared and the dismissal
        // posted after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The splash root is the VideoView's parent, and the root's own parent is null once it has
        // been taken out of the content view.
        System.out.println("splash dismissed: view removed " + (videoView.getParent().getParent() == null)
                + ", activity finishing " + activity.isFinishing());
        System.out.println("start-up steps: " + StartProcessManager.getInstance().getRecords());

        controller.pause().stop().destroy();
        // await's false result on a 10 s timeout is ignored, so the upload count is printed
        // whether or not the exit callback came.
        final CountDownLatch exited = new CountDownLatch(1);
        Aiolos.getInstance().onExit(new IOnExitListener() {
            @Override
            public void onExit() {
                exited.countDown();
            }
        });
        exited.await(10, TimeUnit.SECONDS);
        System.out.println("analytics exit done; uploads received by the stand-in: " + server.getUploads().size());
        server.stop();
    }
}
