/*
 * Checks that EllipsizeStartTextView cuts long text at its start. Text given through
 * setAdaptiveText in a narrow view shows "..." followed by the end of the text, while short text
 * stays whole. Text, maxLines and RCEllipsizeIndex given as layout attributes yield exactly two
 * lines that end in the ellipsis and the last characters.
 */
package com.rentedex.cmp.speech.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.rong.imkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class EllipsizeStartTextViewTest {

    @Test
    public void longTextShowsAnEllipsisThenItsTail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EllipsizeStartTextView view = new EllipsizeStartTextView(activity);
        FrameLayout root = new FrameLayout(activity);
        // 60 pixels wide with wrap-content height (-2), so the 203-character text cannot fit.
        root.addView(view, new FrameLayout.LayoutParams(60, -2));
        activity.setContentView(root);
        String full = "abcdefghij".repeat(20) + "END";

        view.setAdaptiveText(full);
        // The looper runs before reading, so posted layout and fitting work is done.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = view.getText().toString();
        assertTrue(shown, shown.startsWith("...") && shown.length() < full.length());
        // Everything after the three dots must be a suffix of the full text, so the cut keeps the
        // tail.
        assertTrue(shown, full.endsWith(shown.substring(3)));

        view.setAdaptiveText("short");
        shadowOf(Looper.getMainLooper()).idle();
        // Text that fits is left as given, with no ellipsis.
        assertEquals("short", view.getText().toString());
    }

    /** Text wraps into lines only with native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textGivenInTheLayoutIsCutToAnEllipsisAndItsTail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String full = activity.getString(com.rentedex.cmp.R.string.common_privacy_content);
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/common_privacy_content")
                .addAttribute(android.R.attr.maxLines, "2").addAttribute(R.attr.RCEllipsizeIndex, "3").build();
        EllipsizeStartTextView view = new EllipsizeStartTextView(activity, attrs);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(150, -2));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = view.getText().toString();
        // The shown text ends with "..." and the last three characters of the string resource.
        assertTrue(shown, shown.endsWith("..." + full.substring(full.length() - 3)));
        // maxLines 2 holds after the cut.
        assertEquals(2, view.getLayout().getLineCount());
    }
}
