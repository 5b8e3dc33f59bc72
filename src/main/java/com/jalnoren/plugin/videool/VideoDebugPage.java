/*
 * Debug page titled 视频相关 whose init adds the MV button, the video button and the ott-expired
 * switch, in that order.
 */
package com.jalnoren.plugin.videool;

import com.sinyee.jalnoren.ds.base.page.PageWidgetGroup;

public final class VideoDebugPage extends PageWidgetGroup {
    VideoDebugPage() {
        super("视频相关", "PluginVideoOl 插件功能");
    }

    @Override
    public void init() {
        addWidget(new OpenMvButton());
        addWidget(new OpenVideoButton());
        addWidget(new OttExpiredSwitch());
    }
}
