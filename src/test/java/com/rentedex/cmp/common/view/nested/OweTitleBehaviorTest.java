package com.rentedex.cmp.common.view.nested;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.view.OweRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OweTitleBehaviorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CoordinatorLayout coordinator = new CoordinatorLayout(activity);
    private final LinearLayout header = new LinearLayout(activity);
    private final TextView msg = new TextView(activity);
    private final TextView title = new TextView(activity);
    private final ImageView apps = new ImageView(activity);
    private final OweRecycleView list = new OweRecycleView(activity);
    private OweTitleBehavior behavior;

    /** The header the behaviour expects: message, then a background holding the title row. */
    private void setUp(String theme) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme", theme).commit();
        behavior = new OweTitleBehavior(activity, null);
        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.addView(new View(activity));
        titleRow.addView(new View(activity));
        titleRow.addView(title);
        LinearLayout icons = new LinearLayout(activity);
        icons.addView(apps);
        icons.addView(new ImageView(activity));
        icons.addView(new ImageView(activity));
        titleRow.addView(icons);
        FrameLayout background = new FrameLayout(activity);
        background.addView(titleRow);
        header.addView(msg);
        header.addView(background);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -2);
        params.setBehavior(behavior);
        coordinator.addView(list, new CoordinatorLayout.LayoutParams(-1, -1));
        coordinator.addView(header, params);
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dragListTo(float translationY) {
        list.setTranslationY(translationY);
        coordinator.dispatchDependentViewsChanged(list);
    }

    @Test
    public void headerFollowsTheListAndSwitchesItsMessage() {
        setUp("black");
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        float base = screen - DensityUtil.dip2px(60) - DensityUtil.dip2px(60);
        // the list pulled up near the top: the header is taken over, then follows in the upper zone
        dragListTo(-(base - 10));
        dragListTo(-(base - 10));
        assertEquals(10f, header.getY(), 0.5f);
        assertEquals(activity.getString(R.string.flower_top_msg), msg.getText().toString());
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        // pulled down into the lower zone: bottom message, hidden while the list has items
        dragListTo(-20);
        int v = DensityUtil.dip2px(40) - 20;
        assertEquals(base - 20 - v / 2, header.getY(), 0.5f);
        assertEquals(activity.getString(R.string.flower_bottom_msg), msg.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.flower_header_top_text_bottom), msg.getCurrentTextColor());
        assertEquals(View.INVISIBLE, msg.getVisibility());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        behavior.setListSize(0);
        assertEquals(View.VISIBLE, msg.getVisibility());

        behavior.outCloseHeader(0);
        assertEquals(DensityUtil.dip2px(-61), header.getY(), 0.5f);
        behavior.outCloseHeader(1000);
        dragListTo(-20);
        assertEquals(1000 - DensityUtil.dip2px(60) - 20 - DensityUtil.dip2px(60) - v / 2, header.getY(), 0.5f);
    }

    @Test
    public void lightThemeLeavesTheTitleColour() {
        setUp("");
        dragListTo(-10000);
        title.setTextColor(Color.RED);
        dragListTo(-20);
        assertEquals(Color.RED, title.getCurrentTextColor());
    }
}
