/*
 * Stand-in for the maker's debug-system library (outside code, not available here): a page of
 * widgets, filled by init().
 */
package com.sinyee.jalnoren.ds.base.page;

import com.sinyee.jalnoren.ds.base.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

public abstract class PageWidgetGroup {

    private final String title;
    private final String desc;
    private final List<BaseWidget> widgets = new ArrayList<>();

    public PageWidgetGroup(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public abstract void init();

    public void addWidget(BaseWidget widget) {
        widgets.add(widget);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<BaseWidget> getWidgets() {
        return widgets;
    }
}
