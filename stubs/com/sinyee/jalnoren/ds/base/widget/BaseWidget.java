/*
 * Stand-in for the maker's debug-system library (outside code, not available here): a titled widget.
 */
package com.sinyee.jalnoren.ds.base.widget;

public abstract class BaseWidget {

    private final String title;

    protected BaseWidget(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
