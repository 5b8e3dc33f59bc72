/*
 * Tests the debug page that App.onCreate adds to DebugSystemManager. It checks the page's title,
 * description and widget titles, and the two buttons that start the VideoOlPao video-list action
 * from the application context. It also checks the switch that writes and reads
 * VideoOlDebugManager's ottListExpired flag.
 */
package com.jalnoren.plugin.videool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.VideoOlPao;
import com.sinyee.jalnoren.ds.base.DebugSystemManager;
import com.sinyee.jalnoren.ds.base.page.PageWidgetGroup;
import com.sinyee.jalnoren.ds.base.widget.BaseWidget;
import com.sinyee.jalnoren.ds.base.widget.WidgetButton;
import com.sinyee.jalnoren.ds.base.widget.WidgetSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDebugPageTest {

    /** The page that this run's App.onCreate registered, initialised as the panel does. */
    private static PageWidgetGroup page() {
        List<PageWidgetGroup> pages = DebugSystemManager.getInstance().getPages();
        // The manager is a singleton whose list only grows, so the last page is the one this run's
        // App.onCreate added.
        PageWidgetGroup page = pages.get(pages.size() - 1);
        // init fills the widget list again on every call. The title test expects exactly three
        // widgets, so each test calls page() only once.
        page.init();
        return page;
    }

    private static Intent click(int widget) {
        ((WidgetButton) page().getWidgets().get(widget)).onClick();
        // Robolectric returns the next activity started through the application, or null if the
        // click started none, which then fails at getAction.
        Intent intent = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(VideoOlPao.ACTION_VIDEO_LIST, intent.getAction());
        // The new-task flag is needed when an activity is started from a non-activity context such
        // as the application.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    @Test
    public void appStartRegistersTheVideoPage() {
        PageWidgetGroup page = page();
        assertEquals("视频相关", page.getTitle());
        assertEquals("PluginVideoOl 插件功能", page.getDesc());
        List<String> titles = new ArrayList<>();
        for (BaseWidget widget : page.getWidgets()) {
            titles.add(widget.getTitle());
        }
        assertEquals(List.of("打开MV", "打开指定视频", "ott视频列表过期"), titles);
    }

    @Test
    public void openMvStartsTheVideoList() {
        assertNull(click(0).getExtras());
    }

    @Test
    public void openVideoStartsTheListWithItsArguments() {
        Intent intent = click(1);
        assertEquals("com.sinyee.jalnoren.science", intent.getStringExtra("packageName"));
        assertEquals("camel", intent.getStringExtra("name"));
        // The default is true, so reading false proves the extra was put as false rather than left
        // out.
        assertFalse(intent.getBooleanExtra("flag", true));
    }

    @Test
    public void ottSwitchIsReadBack() {
        WidgetSwitch ottSwitch = (WidgetSwitch) page().getWidgets().get(2);
        ottSwitch.changeSwitch(true);
        assertTrue(ottSwitch.getValue());
        assertTrue(VideoOlDebugManager.INSTANCE.getOttListExpired());
        ottSwitch.changeSwitch(false);
        assertFalse(ottSwitch.getValue());
        assertFalse(VideoOlDebugManager.INSTANCE.getOttListExpired());
    }
}
