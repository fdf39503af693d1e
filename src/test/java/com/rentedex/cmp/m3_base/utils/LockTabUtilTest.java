/*
 * Tests how LockTabUtil gates a tab switch for a page that has locked itself. refreshData stores
 * the lock fields sent through the page's web view. preCheckClick then answers true at once when
 * the page is unlocked; otherwise it shows a dialog and answers only when a button is pressed.
 * answers collects each answer in order.
 */
package com.rentedex.cmp.m3_base.utils;

import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.plugins.apps.PluginHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTabUtilTest {

    @org.junit.Before
    public void clearDialogQueue() throws Exception {
        // The dialog queue is static, so a dialog left by an earlier test could occupy it and keep
        // this test's dialog from showing.
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }
    private AppCompatActivity activity;
    private PluginHost host;
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        LockTabUtil.clearDta();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new PluginHost(activity);
    }

    @After
    public void tearDown() {
        // Drops any dialog this test's activity left queued.
        OrderedDialogShowUtil.clear(activity);
    }

    private MaterialDialog askToLeave(String autoClear) throws Exception {
        LockTabUtil.refreshData(new JSONObject().put("lock_state", "1").put("auto_clear", autoClear).put("action_id", "save")
                .put("alert_title", "离开?").put("alert_message", "未保存"), host.webView);
        LockTabUtil.preCheckClick(host.webView, answers::add);
        // The dialog is shown from the main looper's queue, so that queue must run before the
        // latest dialog is read.
        shadowOf(getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unlockedPageSwitchesAtOnce() throws Exception {
        LockTabUtil.preCheckClick(host.webView, answers::add);
        // Both the no-data case and lock_state 0 answer true immediately.
        LockTabUtil.refreshData(new JSONObject().put("lock_state", "0"), host.webView);
        LockTabUtil.preCheckClick(host.webView, answers::add);
        assertEquals(2, answers.size());
        assertEquals(true, answers.get(0) && answers.get(1));
    }

    @Test
    public void firstButtonFiresThePageEventAndStays() throws Exception {
        MaterialDialog dialog = askToLeave("1");
        assertEquals("未保存", dialog.getContentView().getText().toString());
        // The first button answers false, meaning stay, and loads a script that fires the header
        // event with action_id as its id.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(false, answers.get(0));
        assertEquals("javascript:cmp.event.trigger('CMPHeaderEventTrigger', document, {id: 'save'})",
                shadowOf((WebView) host.webView.getView()).getLastLoadedUrl());
        // With auto_clear 1 the lock is gone after that answer, so the next check answers true at
        // once.
        LockTabUtil.preCheckClick(host.webView, answers::add);
        assertEquals(true, answers.get(1));
    }

    @Test
    public void secondButtonSwitchesAndAutoClearZeroKeepsTheLock() throws Exception {
        askToLeave("0").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(true, answers.get(0));
        // This request shows the dialog again instead of answering, so answers keeps its single
        // entry.
        askToLeave("0");
        assertEquals(1, answers.size());
    }
}
