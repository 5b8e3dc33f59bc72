/*
 * Stand-in for the maker's debug-system library (outside code, not available here): an on/off switch.
 */
package com.sinyee.jalnoren.ds.base.widget;

public abstract class WidgetSwitch extends BaseWidget {

    public WidgetSwitch(String title) {
        super(title);
    }

    public abstract void changeSwitch(boolean isOpen);

    public abstract boolean getValue();
}
