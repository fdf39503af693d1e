/*
 * Drives OweTitleBehavior inside a real CoordinatorLayout. The list's vertical translation is
 * changed and each change is pushed to the header's behavior through the coordinator. The test
 * then checks where the header lands, which message it shows and how the message and the title are
 * coloured. The views are fields, and JUnit builds a fresh instance for each test, so every run
 * gets its own tree.
 */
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
    private final OweRecycleView list = new OweRecycleView(activity);

    @Test
    public void headerFollowsTheListAndSwitchesItsMessage() {
        // The black theme is stored before the behavior is built, and the white and black title
        // colours checked below are read under it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme", "black").commit();
        OweTitleBehavior behavior = new OweTitleBehavior(activity, null);
        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.addView(new View(activity));
        titleRow.addView(new View(activity));
        // The title sits third in its row, after two plain views and before a box of three icons;
        // the header holds the message first and this row, wrapped in a frame, second.
        titleRow.addView(title);
        LinearLayout icons = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            icons.addView(new ImageView(activity));
        }
        titleRow.addView(icons);
        FrameLayout background = new FrameLayout(activity);
        background.addView(titleRow);
        header.addView(msg);
        header.addView(background);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Only the header carries the behavior, so it
        // is the view the coordinator notifies.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -2);
        params.setBehavior(behavior);
        coordinator.addView(list, new CoordinatorLayout.LayoutParams(-1, -1));
        coordinator.addView(header, params);
        activity.setContentView(coordinator);
        // Runs pending main-looper work so the first layout is done before any position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        // Worked case: with the list at -(base - 10), the header is expected at base - (base - 10)
        // = 10.
        float base = screen - DensityUtil.dip2px(60) - DensityUtil.dip2px(60);
        dragListTo(-(base - 10));
        dragListTo(-(base - 10));
        assertEquals(10f, header.getY(), 0.5f);
        assertEquals(activity.getString(R.string.flower_top_msg), msg.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        dragListTo(-20);
        // v is an int, so v / 2 drops any half. If 40dp were 40px, v is 20 and the header is
        // expected at base - 30.
        int v = DensityUtil.dip2px(40) - 20;
        assertEquals(base - 20 - v / 2, header.getY(), 0.5f);
        assertEquals(activity.getString(R.string.flower_bottom_msg), msg.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.flower_header_top_text_bottom), msg.getCurrentTextColor());
        assertEquals(View.INVISIBLE, msg.getVisibility());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        behavior.setListSize(0);
        assertEquals(View.VISIBLE, msg.getVisibility());

        behavior.outCloseHeader(0);
        // Closing puts the header at -61dp, above the coordinator's top edge.
        assertEquals(DensityUtil.dip2px(-61), header.getY(), 0.5f);
    }

    private void dragListTo(float translationY) {
        // Translation alone notifies nothing; dispatchDependentViewsChanged calls
        // onDependentViewChanged on every behavior that depends on the list.
        list.setTranslationY(translationY);
        coordinator.dispatchDependentViewsChanged(list);
    }

}
