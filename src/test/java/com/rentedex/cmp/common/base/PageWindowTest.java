/*
 * Checks window behaviour under Robolectric. A WebViewActivity opened with hideStatusBar must hide
 * its fake status view and set the fullscreen flag. On the associated-account screen, a simulated
 * keyboard must hide rl_conver_right and show it again when the keyboard closes, while
 * iv_speech_robort stays visible. Both tests build real activities through setup().
 */
package com.rentedex.cmp.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.serversite.AssociatedAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

/** What a page does with its window: the hidden status bar and the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class PageWindowTest {

    @Test
    public void pageOpenedWithHideStatusBarIsFullScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:9/page.html").putExtra("hideStatusBar", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page is taken to be the first fragment the activity added.
        LifecycleFragment page = (LifecycleFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(View.GONE, page.getFakeStatus().view.getVisibility());
        // A non-zero result of the AND means FLAG_FULLSCREEN is set among the window's flags.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The keyboard takes the bottom of the display: the window's visible frame ends above the root view's bottom. */
    private static void keyboard(View root, int height) {
        // Shrinking the display height below the root's height makes the visible frame end early.
        // For example, a 1000-pixel root with height 300 leaves 700 visible. Idling the looper
        // then runs the layout listeners that react to it. Height 0 restores the full display.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - height);
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountScreenHidesScanAndAssistantWhileTheKeyboardIsUp() {
        AssociatedAccountActivity page = Robolectric.buildActivity(AssociatedAccountActivity.class, new Intent()).setup().get();
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        // With the keyboard up, the right-hand control must be hidden.
        keyboard(root, 300);
        assertEquals(View.GONE, root.findViewById(R.id.rl_conver_right).getVisibility());
        // Closing the keyboard must bring the control back without hiding the speech-robot icon.
        keyboard(root, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_conver_right).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_speech_robort).getVisibility());
    }
}
