/*
 * Checks the popup menu built from a JSON array of items. Shown as a drop-down and drained on the
 * main looper, its list holds one row per item. A tapped row passes its id to the callback and
 * closes the popup. An item without an id passes an empty string, so the collected list reads "[7,
 * ]".
 */
package com.rentedex.cmp.utiles.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CMPMenuPopupWindowTest {

    @Test
    public void tappedRowHandsItsIdOnAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ids = new ArrayList<>();
        CMPMenuPopupWindow menu = new CMPMenuPopupWindow(activity,
                new JSONArray("[{\"id\":\"7\",\"title\":\"分享\"},{\"title\":\"无编号\"}]"), ids::add);
        menu.showAsDropDown(activity.getWindow().getDecorView());
        // Draining the main looper lets the popup's queued show and layout work run before its
        // list view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menu.getContentView().findViewById(R.id.lv_ai_popup);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("分享", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        row.performClick();
        assertEquals("[7]", ids.toString());
        assertFalse(menu.isShowing());

        // The popup is shown again after it closed, and the same list and adapter serve the second
        // tap.
        menu.showAsDropDown(activity.getWindow().getDecorView());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("[7, ]", ids.toString());
    }
}
