/*
 * Robolectric tests of SplashActivity's video splash, each launching it with a VIDEO_PATH extra
 * and advancing the main looper by explicit millisecond steps, because the splash posts its work
 * with delays. They check where the layout is attached, the image background loaded off the main
 * thread and removed 500 ms after prepare, dismissal after completion or error, asset copying, and
 * the low-RAM and landscape cases. StartProcessManager's records are a singleton list that keeps
 * earlier entries, so tests compare only the tail or the part after a saved size.
 */
package com.jalnoren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.managers.CrashExtraInfoManager;
import com.jalnoren.plugin.videoview.R;
import com.jalnoren.plugin.videoview.VideoSplashController;
import com.jalnoren.plugin.videoview.activity.BoxVideoView;
import com.jalnoren.utils.AssetsUtil;
import com.sinyee.jalnoren.baseservice.manager.StartProcessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private SplashActivity launch(String videoPath) {
        Intent intent = new Intent(App.get(), SplashActivity.class).putExtra("VIDEO_PATH", videoPath);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the splash image, fetched on a background thread and set on the main thread. */
    private static void awaitBackground(View view) throws InterruptedException {
        // Waits up to 200 rounds of 10 ms, about 2 s, idling the main looper each round so the
        // posted setBackground can run. On timeout it returns quietly, and the caller's
        // assertNotNull reports the failure.
        for (int i = 0; i < 200 && view.getBackground() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void videoPlaysOverTheActivityAndDismissesWhenComplete() throws Exception {
        SplashActivity activity = launch("/sdcard/splash.mp4");
        BoxVideoView videoView = activity.findViewById(R.id.videoview_vv);
        View splash = (View) videoView.getParent();
        assertEquals(R.layout.videoview_activity_box_video_v, splash.getSourceLayoutResId());
        assertEquals(activity.findViewById(android.R.id.content), splash.getParent());
        assertEquals(-1, splash.getLayoutParams().width);
        assertEquals("进入开场视频", CrashExtraInfoManager.INSTANCE.getExtraInfo().get("appState"));

        ShadowVideoView video = shadowOf(videoView);
        // The path is set only after this step, so setVideoPath runs from posted work rather than
        // during setup.
        idle(20);
        assertEquals("/sdcard/splash.mp4", video.getVideoPath());

        awaitBackground(videoView);
        assertNotNull(videoView.getBackground());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The background must survive 499 ms after onPrepared and be gone at 500 ms, which pins
        // the delay exactly.
        idle(499);
        assertNotNull(videoView.getBackground());
        idle(1);
        assertNull(videoView.getBackground());

        video.getOnCompletionListener().onCompletion(null);
        // Completion does not dismiss synchronously: the removal and the finish happen within the
        // next 20 ms of looper time.
        assertFalse(activity.isFinishing());
        idle(20);
        assertNull(splash.getParent());
        assertTrue(activity.isFinishing());
        List<String> records = StartProcessManager.getInstance().getRecords();
        assertEquals(List.of("start VideoView", "done VideoView"), records.subList(records.size() - 2, records.size()));
    }

    @Test
    public void lowRamDeviceGetsNoSplashImage() throws Exception {
        shadowOf((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        SplashActivity activity = launch("/sdcard/splash.mp4");
        BoxVideoView videoView = activity.findViewById(R.id.videoview_vv);
        // The sleep gives any background image fetch time to finish, and the idle runs whatever it
        // posted, so a null background means none was set.
        Thread.sleep(100);
        idle(20);
        assertNull(videoView.getBackground());
    }

    @Test
    public void assetVideoIsCopiedToTheCacheAndPlayed() throws Exception {
        SplashActivity activity = launch("res/intro.mp4");
        idle(20);
        File played = new File(shadowOf((BoxVideoView) activity.findViewById(R.id.videoview_vv)).getVideoPath());
        // A relative path such as res/intro.mp4 is read from assets and played from a copy in the
        // cache directory with identical bytes.
        assertEquals(activity.getCacheDir(), played.getParentFile());
        assertArrayEquals(AssetsUtil.readFromAssets("res/intro.mp4"), Files.readAllBytes(played.toPath()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingAssetEndsLikeAPlaybackError() {
        List<String> records = StartProcessManager.getInstance().getRecords();
        int before = records.size();
        SplashActivity activity = launch("res/missing.mp4");
        BoxVideoView videoView = activity.findViewById(R.id.videoview_vv);
        View splash = (View) videoView.getParent();
        idle(40);
        // No path is ever handed to the VideoView, yet within 40 ms the splash is removed and the
        // activity finishes.
        assertNull(shadowOf(videoView).getVideoPath());
        assertNull(splash.getParent());
        assertTrue(activity.isFinishing());
        assertEquals(List.of("start VideoView", "done VideoView"), records.subList(before, records.size()));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheLandscapeLayout() {
        // The land qualifier is applied before App is created, so isScreenVertical is already
        // false when the activity picks the layout without the _v suffix.
        assertFalse(App.get().isScreenVertical);
        SplashActivity activity = launch("/sdcard/splash.mp4");
        View splash = (View) activity.findViewById(R.id.videoview_vv).getParent();
        assertEquals(R.layout.videoview_activity_box_video, splash.getSourceLayoutResId());
    }

    @Test
    public void dismissIfFinishedDismissesAgainOnlyAfterTheEnd() {
        SplashActivity activity = launch("/sdcard/splash.mp4");
        final int[] dismissed = {0};
        VideoSplashController controller = new VideoSplashController(activity, "/sdcard/other.mp4") {
            @Override
            protected void onDismiss() {
                dismissed[0]++;
            }
        };
        // dismissIfFinished does nothing before its video has ended.
        controller.dismissIfFinished();
        assertEquals(0, dismissed[0]);
        idle(20);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The second controller's splash was added after the activity's own, so it is the content
        // view's last child.
        BoxVideoView second = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.videoview_vv);
        // An error (what 1, extra 0) ends playback as completion does, so onDismiss runs once
        // within 20 ms.
        shadowOf(second).getOnErrorListener().onError(null, 1, 0);
        idle(20);
        assertEquals(1, dismissed[0]);
        // Once playback has ended, each dismissIfFinished call runs onDismiss again, so the count
        // goes from 1 to 2.
        controller.dismissIfFinished();
        assertEquals(2, dismissed[0]);
    }
}
