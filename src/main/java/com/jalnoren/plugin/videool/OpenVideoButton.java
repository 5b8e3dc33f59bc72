/*
 * Debug-panel button labelled 打开指定视频; a click calls VideoOlPao.toPackVideoList with a fixed
 * package name, the key camel and false.
 */
package com.jalnoren.plugin.videool;

import com.jalnoren.plugins.pao.VideoOlPao;
import com.sinyee.jalnoren.ds.base.widget.WidgetButton;

public final class OpenVideoButton extends WidgetButton {
    OpenVideoButton() {
        super("打开指定视频");
    }

    @Override public void onClick() {
        VideoOlPao.toPackVideoList( "com.sinyee.jalnoren.science","camel",false);
    }
}
