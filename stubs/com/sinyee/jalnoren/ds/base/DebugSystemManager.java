/*
 * Stand-in for the maker's debug-system library (outside code, not available here). Its panel's UI
 * is not rebuilt: it keeps the pages added to it, so their widgets can be reached and played.
 */
package com.sinyee.jalnoren.ds.base;

import com.sinyee.jalnoren.ds.base.page.PageWidgetGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DebugSystemManager {

    private static final DebugSystemManager INSTANCE = new DebugSystemManager();

    private final List<PageWidgetGroup> pages = new CopyOnWriteArrayList<>();

    public static DebugSystemManager getInstance() {
        return INSTANCE;
    }

    public void addPage(PageWidgetGroup page) {
        pages.add(page);
    }

    public List<PageWidgetGroup> getPages() {
        return pages;
    }
}
