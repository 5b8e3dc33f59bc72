/*
 * Shows a full-screen splash video on top of an activity and tells subclasses when it ends. The
 * constructor inflates the layout, adds it over the activity's content, wires the end listeners
 * and marks the startup step. Playback ends on either error or completion: finished is set, the
 * VideoView step is marked done, and after 20 ms the view is removed and onDismiss runs. An
 * optional background bitmap is loaded on a worker thread and applied through the handler, and the
 * video source is set 20 ms after setup.
 */
package com.jalnoren.plugin.videoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnoren.app.App;
import com.jalnoren.managers.CrashExtraInfoManager;
import com.jalnoren.plugin.videoview.activity.BoxVideoView;
import com.jalnoren.plugin.videoview.listener.RemoveSplashViewListener;
import com.jalnoren.plugin.videoview.manager.SplashBitmapManager;
import com.jalnoren.utils.UIUtil;
import com.sinyee.jalnoren.base.BBHelper;
import com.sinyee.jalnoren.base.proxy.LogUtil;
import com.sinyee.jalnoren.base.proxy.ThreadManager;
import com.sinyee.jalnoren.baseservice.manager.StartProcessManager;
import com.sinyee.jalnoren.utils.HandlerUtil;

/**
 *  统一视频开屏控制器
 */
public class VideoSplashController {

    /**
     * The inflated splash layout; it is set to null once removed, so a later removal pass finds
     * nothing to detach.
     */
    private View rootView;
    /**
     * Set to true by either end listener; read by dismissIfFinished.
     */
    private boolean finished = false;

    /**
     * Reads the path from the intent's VIDEO_PATH extra, which must be present because the path is
     * later tested with startsWith.
     */
    public VideoSplashController(Activity activity) {
        this(activity, activity.getIntent().getStringExtra("VIDEO_PATH"));
    }

    /**
     * Calls onDismiss only after playback has ended. Before that it does nothing, and after the
     * end it triggers onDismiss again, alongside the call from removeViewAndDismiss.
     */
    public void dismissIfFinished() {
        if(finished) {
            onDismiss();
        }
    }

    /**
     * Detaches the splash view from its parent and then calls onDismiss, both 20 ms later through
     * HandlerUtil. The null checks let a second run, or a view without a parent, pass without
     * removing anything.
     */
    protected void removeViewAndDismiss() {
        HandlerUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                if(rootView != null) {
                    ViewParent viewParent = rootView.getParent();
                    if(viewParent != null)
                        ((ViewGroup)viewParent).removeView(rootView);
                }
                // Clearing the reference makes later runs skip the removal, but onDismiss still
                // fires on every run.
                rootView = null;

                onDismiss();
            }
        }, 20);
    }

    /**
     * Inflates and attaches the splash at once. The path is either an ordinary video path or, when
     * it starts with res, an asset path.
     */
    public VideoSplashController(Activity activity, final String path) {
        initView(activity, path);
        markStartup();
    }

    /**
     * Records in the crash extra info that the app is in the opening video, and starts the
     * VideoView step, which both end listeners close with markDone.
     */
    private void markStartup() {
        CrashExtraInfoManager.INSTANCE.setExtraInfo("appState", "进入开场视频");
        StartProcessManager.getInstance().markStart("VideoView");
    }

    /**
     * Hook for subclasses, empty here; it is reached from removeViewAndDismiss and from
     * dismissIfFinished.
     */
    protected void onDismiss() {}

    private void initView(final Activity activity, final String path) {
        LogUtil.e("main initView");
        // Uses the vertical layout when the app reports a vertical screen. Inflating without a
        // parent lets addContentView attach the view at full size.
        rootView = View.inflate(activity, App.get().isScreenVertical ?
                R.layout.videoview_activity_box_video_v : R.layout.videoview_activity_box_video, null);

        final BoxVideoView videoView = rootView.findViewById(R.id.videoview_vv);
        activity.addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // 设置当视频播放出错时调用该方法
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Setting finished first lets dismissIfFinished see the end before the delayed
                // removal has run.
                finished = true;
                StartProcessManager.getInstance().markDone("VideoView", activity, activity.getIntent().getExtras());
                removeViewAndDismiss();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and end the splash a second time.
                return true;
            }
        });
        // 视频播放完成时调用该方法
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finished = true;
                StartProcessManager.getInstance().markDone("VideoView", activity, activity.getIntent().getExtras());
                removeViewAndDismiss();
            }
        });

        videoView.setRemoveSplashViewListener(new RemoveSplashViewListener() {
            @Override
            public void remove() {
                // When BoxVideoView asks for removal, the splash background image is cleared 500
                // ms later.
                if(videoView !=null){
                    UIUtil.postTaskDelay(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setBackground(null);
                        }
                    }, 500);
                }
            }
        });
        // Devices that must limit memory use get no splash bitmap at all. On other devices the
        // bitmap is fetched off the main thread and set through the handler, and a failure there
        // is only logged.
        if(!UIUtil.needLimitMemoryUsage()) {
            ThreadManager.run(new Runnable() {
                @Override
                public void run() {
                    // May be null, in which case no background is set.
                    final Bitmap bitmap = SplashBitmapManager.getInstance().getBitmap();
                    if (bitmap != null) {
                        HandlerUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    videoView.setBackground(new BitmapDrawable(BBHelper.getAppContext().getResources(), bitmap));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }

        // Sets the source 20 ms after setup. For example, res/open.mp4 goes to setAssetsPath,
        // while /sdcard/open.mp4 goes to setVideoPath.
        HandlerUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                if (path.startsWith("res")) {
                    videoView.setAssetsPath(path);
                } else {
                    videoView.setVideoPath(path);
                }
            }
        }, 20);
    }


}
