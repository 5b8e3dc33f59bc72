/*
 * Stand-in for the maker's debug-system library (outside code, not available here): a button.
 */
package com.sinyee.jalnoren.ds.base.widget;

public abstract class WidgetButton extends BaseWidget {

    public WidgetButton(String title) {
        super(title);
    }

    public abstract void onClick();
}
