/*
 * Tests MoveImageView, the draggable assistant button, by sending synthesized touch events
 * straight to onTouchEvent. A drag snaps the button to the nearer screen edge and starts nothing.
 * A tap with little or no movement opens SpeechActivity, or the AI page in StackWebViewActivity
 * once keyOpenAI is stored true, and the icon follows the same switch. The tests also cover
 * showing and hiding the button from CMPBaseActivity and SpeechActivity displaying a recognised
 * transcript.
 */
package com.rentedex.cmp.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.ui.activity.SpeechActivity;
import com.rentedex.cmp.speech.ui.view.MoveImageView;
import com.rentedex.cmp.ui.StackWebViewActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveImageViewTest {

    @After
    public void tearDown() {
        // One test sets a current server; forgetting it keeps that shared state from reaching
        // other tests.
        SpeechTestSupport.forgetServer();
    }

    private Activity activity;
    private MoveImageView button;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.speech_robort_button);
        button = activity.findViewById(R.id.iv_speech_robort);
        // Idling lets layout finish, so getLeft, getTop and getWidth hold real values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; the event is recycled once
        // handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.onTouchEvent(event);
        event.recycle();
    }

    /** A page of the app; its base activity owns the assistant button. */
    public static class Page extends CMPBaseActivity {
        @Override
        protected String getScreenShotPageTitle() {
            return "";
        }
    }

    @Test
    public void baseActivityShowsAndHidesTheButton() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        page.showRobortButton();
        View shown = page.findViewById(R.id.iv_speech_robort);
        assertEquals(View.VISIBLE, shown.getVisibility());
        page.hideRobortButton();
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void draggedButtonSnapsToTheNearerSide() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The touch starts 5 px inside the button's top-left corner and ends at x = 60, on the
        // left half. The button snaps left: left 0 and a right margin of screen width minus button
        // width.
        float x = button.getLeft() + 5, y = button.getTop() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, 60, y - 100);
        touch(MotionEvent.ACTION_UP, 60, y - 100);
        assertEquals(0, button.getLeft());
        assertEquals(screenWidth - button.getWidth(),
                ((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin);
        // A drag starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheAssistantScreen() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 5 and 3 px still counts as a tap.
        touch(MotionEvent.ACTION_UP, 105, 103);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With the AI switch off, the button keeps its default image.
        assertEquals(R.drawable.speech_robort_default, button.imageId);
    }

    @Test
    public void buttonMadeInCodeIsMeasuredAndTapOpensTheAssistant() {
        RelativeLayout root = new RelativeLayout(activity);
        // Built without the layout file; idling after setContentView measures it before the tap.
        button = new MoveImageView(activity);
        root.addView(button);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(SpeechActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assistantScreenShowsWhatItHeard() throws Exception {
        // The sentence preloaded into the engine must appear in the assistant screen's text view
        // once recognised.
        SpeechTestSupport.newEngine("打开日程。");
        SpeechActivity screen = Robolectric.buildActivity(SpeechActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.tv_speech_text);
        SpeechTestSupport.await(() -> "打开日程。".contentEquals(text.getText()));
    }

    @Test
    public void withTheAiAssistantOnTheIconAndTheTapGoToTheAiPage() throws Exception {
        SpeechTestSupport.currentServer("http://127.0.0.1:1", "9.0.1");
        LocalDataUtile.saveDataForKey("keyOpenAI", "true", true, true, true);
        // Making the button visible picks the icon from the stored switch. With keyOpenAI true it
        // shows the AI icon, and a tap goes to the AI page.
        button.setVisibility(View.VISIBLE);
        assertEquals(R.drawable.ai_xz_new_icon, button.imageId);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(StackWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
