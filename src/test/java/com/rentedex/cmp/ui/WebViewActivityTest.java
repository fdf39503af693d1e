/*
 * Drives WebViewActivity from an intent that carries a url and a useSuperBack flag. The tests
 * check which page its first fragment loads, that a phone-state broadcast reaches CallReceiver
 * while the page is open, that back finishes the activity, and that confirming the download dialog
 * also finishes it. Each test starts from an emptied DialogQueue.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.receiver.CallReceiver;
import com.rentedex.cmp.ui.main.MainScreen;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @org.junit.Before
    public void clearDialogQueue() throws Exception {
        // DialogQueue is static, so dialogs queued by an earlier test in this process are dropped
        // before this one runs.
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }

    private WebViewActivity open(boolean superBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:9/page.html").putExtra("useSuperBack", superBack);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Idling the main looper runs the posted start-up work, such as attaching the fragment and
        // loading the page, before the test reads the activity.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void showsTheIntentsPageAndBackFinishesWithSuperBack() {
        WebViewActivity activity = open(true);
        // The test expects index 0 to be the FragmentWeb that shows the intent's url.
        FragmentWeb page = (FragmentWeb) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("http://127.0.0.1:9/page.html", MainScreen.loadedUrl(page));
        // The broadcast only takes effect once the main looper is idled, and
        // CallReceiver.callState then holds the ringing state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(getMainLooper()).idle();
        assertEquals(TelephonyManager.EXTRA_STATE_RINGING, CallReceiver.callState);
        // With useSuperBack true, one back press is expected to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadDialogClosesThePage() {
        WebViewActivity activity = open(false);
        activity.showDownloadDialog();
        shadowOf(getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only a prefix of the dialog's text is compared, so any text after it can vary.
        assertTrue(dialog.getContentView().getText().toString().startsWith("正在更新应用包"));
        // The positive button is clicked, and the looper is idled so the click's handler runs
        // before finishing is checked.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
