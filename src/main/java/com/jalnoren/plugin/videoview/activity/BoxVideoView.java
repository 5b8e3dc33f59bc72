/*
 * Wraps VideoView so that playback starts as soon as the video is prepared and a listener learns
 * when it does. An asset is played by first copying it to a cache file; copy failures reach the
 * same error listener the player uses.
 */
package com.jalnoren.plugin.videoview.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.jalnoren.plugin.videoview.listener.RemoveSplashViewListener;
import com.jalnoren.utils.AssetsUtil;
import com.sinyee.jalnoren.base.proxy.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * VideoView that starts as soon as it is prepared, tells when the video shows, and plays assets.
 */
public class BoxVideoView extends VideoView {

    /**
     * Kept so that setAssetsPath can report its own failures to the caller's listener.
     */
    private MediaPlayer.OnErrorListener errorListener;
    private RemoveSplashViewListener removeSplashViewListener;

    public BoxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered on super in the constructor. VideoView keeps a single prepared listener, so a
        // caller's setOnPreparedListener would replace this one and with it the auto-start.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
                if (removeSplashViewListener != null) {
                    removeSplashViewListener.remove();
                }
            }
        });
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        super.setOnErrorListener(listener);
    }

    public void setRemoveSplashViewListener(RemoveSplashViewListener listener) {
        removeSplashViewListener = listener;
    }

    /**
     * Plays an asset: copies it to the cache dir and plays that file. A missing asset is reported
     * through the error listener.
     */
    public void setAssetsPath(String path) {
        // Slashes are flattened into the name, so "video/intro.mp4" becomes the cache file
        // "video_intro.mp4", which is rewritten on each call.
        File file = new File(getContext().getCacheDir(), path.replace('/', '_'));
        try {
            if (!AssetsUtil.checkFileExist(getContext(), path)) {
                throw new FileNotFoundException(path);
            }
            // The whole asset is read into memory and written in one go. The stream closes before
            // setVideoPath, so the file is complete when it is played.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(AssetsUtil.readFromAssets(path));
            }
            setVideoPath(file.getPath());
        } catch (IOException e) {
            LogUtil.e("video asset not played: " + e);
            if (errorListener != null) {
                // There is no player here, so the listener receives null together with
                // MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
                errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }
}
