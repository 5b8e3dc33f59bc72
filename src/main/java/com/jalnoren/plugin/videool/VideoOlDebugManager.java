/*
 * Singleton for this plugin's debug state. It holds the ott-list-expired flag, which
 * OttExpiredSwitch reads and writes, and registerPage hands a new VideoDebugPage to
 * DebugSystemManager.
 */
package com.jalnoren.plugin.videool;

import com.sinyee.jalnoren.ds.base.DebugSystemManager;

/**
 * VideoOl 插件的调试管理类
 */
public final class VideoOlDebugManager {
    /**
     * ott视频列表是否过期，默认是 false
     */
    private static boolean ottListExpired = false;
    public static final VideoOlDebugManager INSTANCE = new VideoOlDebugManager();

    private VideoOlDebugManager(){

    }

    public boolean getOttListExpired(){
        return ottListExpired;
    }

    public void setOttListExpired(boolean ottListExpired){
        // The field is static and held only in memory, so the value is shared across the process
        // and starts false again on each launch.
        VideoOlDebugManager.ottListExpired = ottListExpired;
    }

    public void registerPage(){
        VideoDebugPage videoDebugPage = new VideoDebugPage();
        DebugSystemManager.getInstance().addPage(videoDebugPage);
    }
}
