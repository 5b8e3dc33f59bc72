/*
 * Debug-panel button labelled 打开MV; a click simply calls VideoOlPao.toVideoList.
 */
package com.jalnoren.plugin.videool;

import com.jalnoren.plugins.pao.VideoOlPao;
import com.sinyee.jalnoren.ds.base.widget.WidgetButton;

public final class OpenMvButton extends WidgetButton {
    OpenMvButton() {
        super("打开MV");
    }

    @Override public void onClick() {
        VideoOlPao.toVideoList();
    }
}
