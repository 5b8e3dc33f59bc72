/*
 * Debug-panel switch tied to VideoOlDebugManager's ott-list-expired flag: changeSwitch writes the
 * new state into the flag and getValue reads it back.
 */
package com.jalnoren.plugin.videool;

import com.sinyee.jalnoren.ds.base.widget.WidgetSwitch;

public final class OttExpiredSwitch extends WidgetSwitch {
    OttExpiredSwitch() {
        super("ott视频列表过期");
    }

    @Override
    public void changeSwitch(boolean isOpen) {
        VideoOlDebugManager.INSTANCE.setOttListExpired(isOpen);
    }

    @Override
    public boolean getValue() {
        return VideoOlDebugManager.INSTANCE.getOttListExpired();
    }
}
