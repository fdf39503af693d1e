/*
 * Tests AiUtil's voice-input popup against a speech engine that newEngine preloads with a
 * two-sentence transcript. Every result goes to RecordingCallback as a string whose JSON code
 * marks the stage: 1 on start, 201 for each recognised sentence with its flush text, then 200 with
 * the whole content on finish. Cancel gives -300, a network error -500 and a denied microphone
 * -100. Results arrive asynchronously, so tests poll with await, and the popup is read as the
 * latest one the shadow application recorded.
 */
package com.rentedex.cmp.speech;

import static com.rentedex.cmp.speech.SpeechTestSupport.await;
import static com.rentedex.cmp.speech.SpeechTestSupport.newEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.permission.PermissionActivity;
import com.rentedex.cmp.speech.SpeechTestSupport.RecordingCallback;
import com.rentedex.cmp.speech.ui.ai.AiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AIPopupWindowTest {

    private Activity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        // The engine is set up before the activity, so every popup opened in a test uses this
        // transcript.
        newEngine("明天开会。请准备材料。");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * seconds is the listening time limit; the popup is anchored on the decor view and read back
     * from the shadow application.
     */
    private PopupWindow open(int seconds, RecordingCallback cb) {
        AiUtil.startListenInput(activity, activity.getWindow().getDecorView(), seconds, cb);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void voiceInputSendsStartSegmentsAndTheWholeTextAfterSure() throws Exception {
        PopupWindow popup = open(60, callback);
        assertTrue(popup.isShowing());
        // Start plus one result per sentence: code 1, then 201 for each of the two sentences.
        await(() -> callback.results.size() == 3);
        assertEquals(1, callback.json(0).getInt("code"));
        assertEquals(201, callback.json(1).getInt("code"));
        assertEquals("明天开会。", callback.json(1).getString("flush"));
        assertEquals("请准备材料。", callback.json(2).getString("flush"));
        TextView title = popup.getContentView().findViewById(R.id.tv_popup_ai_title);
        assertEquals("明天开会。请准备材料。", title.getText().toString());

        // Sure closes the popup and sends the fourth result, code 200 with the whole transcript.
        popup.getContentView().findViewById(R.id.iv_popup_ai_sure).performClick();
        assertFalse(popup.isShowing());
        await(() -> callback.results.size() == 4);
        assertEquals(200, callback.json(3).getInt("code"));
        assertEquals("明天开会。请准备材料。", callback.json(3).getString("content"));
    }

    @Test
    public void cancelReportsMinus300AndNothingAfter() throws Exception {
        PopupWindow popup = open(60, callback);
        await(() -> callback.results.size() == 3);
        popup.getContentView().findViewById(R.id.iv_popup_ai_cancel).performClick();
        assertFalse(popup.isShowing());
        // Draining the main looper after cancel leaves exactly four results: the cancel is last
        // and no further segments follow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, callback.results.size());
        assertTrue(callback.results.get(3).startsWith("ERROR"));
        assertEquals(-300, callback.json(3).getInt("code"));
    }

    @Test
    public void countdownShowsTheLastSecondsThenEndsLikeSure() throws Exception {
        // With a 2-second limit, the countdown row shows and its last digit reads 1. When time
        // runs out the popup closes and sends 200, as sure does.
        PopupWindow popup = open(2, callback);
        View time = popup.getContentView().findViewById(R.id.ll_popup_ai_time);
        await(() -> time.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) popup.getContentView().findViewById(R.id.tv_popup_ai_time4)).getText().toString());
        await(() -> !popup.isShowing());
        await(() -> callback.results.size() == 4);
        assertEquals(200, callback.json(3).getInt("code"));
    }

    @Test
    public void errorsGoToTheCallbackAsMinus500OrToAToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the -500 result is already there when open returns, before
        // any await.
        shadowOf(cm).setActiveNetworkInfo(null);
        PopupWindow popup = open(60, callback);
        assertEquals(-500, callback.json(0).getInt("code"));
        assertEquals(activity.getString(R.string.common_net_error), callback.json(0).getString("message"));
        // The recognizer's own network error then closes the popup with a toast, as the callback is spent.
        await(() -> !popup.isShowing());
        assertEquals("网络问题", ShadowToast.getTextOfLatestToast());
        // The callback takes one error only; the recognizer's later error goes to a toast instead.
        assertEquals(1, callback.results.size());

        // Without a callback both errors are toasts.
        AiUtil.openPopupAi(activity, activity.getWindow().getDecorView());
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        await(() -> !second.isShowing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.speech_net_error)));
    }

    @Test
    public void deniedMicrophoneShowsTheSettingsDialogAndMinus100() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open(60, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The permission screen is built from the intent that open started. The test answers that
        // screen's own request with a denial, using the request code the screen recorded.
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        int code = shadowOf(permissions).getLastRequestedPermission().requestCode;
        permissions.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial reaches the callback as -100, and a dialog leading to settings is shown.
        assertEquals(-100, callback.json(0).getInt("code"));
        assertEquals(activity.getString(R.string.permission_message_permission_failed), callback.json(0).getString("message"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
