/*
 * Callback that BoxVideoView invokes after it starts playback on each prepare.
 */
package com.jalnoren.plugin.videoview.listener;

/**
 * Told when the video has started to show, so the splash image can go.
 */
public interface RemoveSplashViewListener {
    void remove();
}
