package com.rentedex.cmp.speech.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EllipsizeStartTextViewTest {

    @Test
    public void longTextShowsAnEllipsisThenItsTail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EllipsizeStartTextView view = new EllipsizeStartTextView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(60, -2));
        activity.setContentView(root);
        String full = "abcdefghij".repeat(20) + "END";

        view.setAdaptiveText(full);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = view.getText().toString();
        assertTrue(shown, shown.startsWith("...") && shown.length() < full.length());
        assertTrue(shown, full.endsWith(shown.substring(3)));

        view.setAdaptiveText("short");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", view.getText().toString());
    }
}
