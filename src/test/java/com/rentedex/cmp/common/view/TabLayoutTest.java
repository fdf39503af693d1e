/*
 * Covers TabLayout's expand mode and its pre-select handshake. A helper builds N tabs with
 * TextView custom views and one listener that logs every callback into events. It also keeps the
 * latest pre-select listener so the test can allow or refuse a selection.
 */
package com.rentedex.cmp.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the listener from the most recent onPreTabSelected; calling it with true or false
     * decides that tap.
     */
    private TabLayout.OnPreSelectListener pending;

    /**
     * Tab positions are set explicitly, so the logged events name tabs by index.
     */
    private TabLayout tabLayout(int count) {
        TabLayout layout = new TabLayout(activity);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = new TabLayout.Tab(layout);
            tab.setPosition(i);
            tab.setCustomView(new TextView(activity));
            layout.addTab(tab);
        }
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onPreTabSelected(TabLayout.OnPreSelectListener listener) { pending = listener; events.add("pre"); }
            public void onClickTab(TabLayout.Tab tab) { events.add("click" + tab.getPosition()); }
            public void onTabUnselected(TabLayout.Tab tab) { events.add("unselected" + tab.getPosition()); }
            public void onTabReselected(TabLayout.Tab tab) { events.add("reselected" + tab.getPosition()); }
            public void onTabSelected(TabLayout.Tab tab) { events.add("selected" + tab.getPosition()); }
        });
        return layout;
    }

    @Test
    public void expandLaysTheTabsOutFiveToARow() {
        // The first measure and layout run without expand, so switching to expand afterwards is
        // what is being checked.
        TabLayout layout = tabLayout(7);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        layout.layout(0, 0, 1000, 100);
        layout.setExpand(true);
        layout.requestLayout();
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        layout.layout(0, 0, 1000, 200);

        // 57 dp converted to pixels and rounded to the nearest pixel gives the height of one row.
        int rowHeight = (int) (57 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // With 1000 pixels and five tabs to a row, each tab is 200 wide. Tab 4 sits at 800, tab 5
        // wraps to x = 0 one row down, and tab 6 follows at 200.
        assertEquals(800, layout.getChildAt(4).getLeft());
        assertEquals(0, layout.getChildAt(5).getLeft());
        assertEquals(rowHeight, layout.getChildAt(5).getTop());
        assertEquals(200, layout.getChildAt(6).getLeft());
    }

    /** Expand mode from the first measure, before any layout has given a width; one row of three. */
    @Test
    public void expandFromTheFirstMeasureShowsOneRow() {
        TabLayout layout = tabLayout(3);
        layout.setExpand(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        layout.layout(0, 0, 1000, 200);

        // Even with only three tabs, each keeps a fifth of the 1000-pixel width. The layout
        // therefore measures 600 wide and one row tall, with tab 2 at 400.
        assertEquals(600, layout.getMeasuredWidth());
        assertEquals((int) (57 * activity.getResources().getDisplayMetrics().density + 0.5f), layout.getMeasuredHeight());
        assertEquals(400, layout.getChildAt(2).getLeft());
    }

    @Test
    public void tapAsksThePreSelectListenerThenSelects() {
        TabLayout layout = tabLayout(2);
        View first = layout.getTabAt(0).getCustomView();
        View second = layout.getTabAt(1).getCustomView();
        // Trace: tap 0 and allow gives pre, click0, selected0. Tap 1 and refuse gives pre, click1,
        // and nothing changes. Tap 1 and allow gives pre, click1, unselected0, selected1. A final
        // tap on the already selected tab 1 logs only reselected1, with no pre.
        first.performClick();
        pending.call(true);
        second.performClick();
        pending.call(false);
        second.performClick();
        pending.call(true);
        second.performClick();
        assertEquals("[pre, click0, selected0, pre, click1, pre, click1, unselected0, selected1, reselected1]",
                events.toString());
    }
}
