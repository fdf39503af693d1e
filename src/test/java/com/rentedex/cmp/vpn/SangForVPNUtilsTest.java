/*
 * Drives the SangForVPNUtils singleton through bindVPN against the SDK's gateway classes and keeps
 * what it reports in a Result listener. Before each test, the gateway's static state is wiped by
 * reflection and any earlier session is unbound, so tests don't leak into each other. bind calls
 * bindVPN and then drains the main looper, because the outcome arrives as posted callbacks. Second
 * steps come back as a progress type and message, which needProgress turns into a dialog on the
 * activity. Password renewal runs through VPNChangPWActivity with intent extras, and records are
 * saved and read per server ID.
 */
package com.rentedex.cmp.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.VPNChangPWActivity;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.sangfor.sdk.SFGateway;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFLogoutListener;
import com.sangfor.sdk.base.SFLogoutType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SangForVPNUtils against the VPN gateway stand-in: connect, second steps, password renewal, records. */
@RunWith(RobolectricTestRunner.class)
public class SangForVPNUtilsTest {
    /**
     * The gateway address the tests use as the ordinary server; VpnAtStartTest reuses it for its
     * saved records.
     */
    public static final String GATEWAY = "https://vpn.oa.test:4430";

    /** What the VPN reported to its caller. */
    public static class Result implements M3VPNContract.M3SFAuthResultListener {
        /**
         * It is boxed so that null means no final callback has come yet; the assertions compare it
         * with Boolean.TRUE or Boolean.FALSE.
         */
        public Boolean ok;
        public long code;
        public String msg;
        /**
         * It stays -1 until onAuthProgress runs, so a test can tell a requested second step from
         * none at all.
         */
        public int progressType = -1;
        public String progressMsg;

        /**
         * Records the final outcome and ignores serverInfo. A later call overwrites the earlier
         * values, so one Result can follow a multi-step flow to its end, as the SMS test does
         * after a wrong code.
         */
        @Override
        public void onAuthResultCallback(boolean auth, long errorCode, String errorStr, String serverInfo) {
            ok = auth;
            code = errorCode;
            msg = errorStr;
        }

        /**
         * Keeps the step type and its message. The message carries parts joined by
         * SangForVPNUtils.spacer, such as the trailing 60 in the SMS step.
         */
        @Override
        public void onAuthProgress(int type, long errorCode, String errorStr, String serverInfo) {
            progressType = type;
            progressMsg = errorStr;
        }

        /**
         * Dialog visibility hints are not recorded by these tests.
         */
        @Override
        public void onPreShowDialog(boolean isShow) {
        }
    }

    /**
     * This is a singleton from getInstance, so its state survives between tests unless setUp
     * unbinds it.
     */
    private SangForVPNUtils vpn;
    private Activity activity;

    /** The gateway stand-in keeps renewed passwords and opened SPA gates for the whole run: each test starts from its data file. */
    public static void reloadGateway() throws Exception {
        // Setting the static gateways field to null drops the gateway table along with any renewed
        // passwords. The spaOpened set belongs to the SDK instance and is emptied in place, so
        // every SPA gateway needs its code again.
        java.lang.reflect.Field gateways = SFGateway.class.getDeclaredField("gateways");
        gateways.setAccessible(true);
        gateways.set(null, null);
        java.lang.reflect.Field spaOpened = SFUemSDK.class.getDeclaredField("spaOpened");
        spaOpened.setAccessible(true);
        ((java.util.Set<?>) spaOpened.get(SFUemSDK.getInstance())).clear();
    }

    @Before
    public void setUp() throws Exception {
        // The order matters. The gateway is reset first. Then bindVPN with all nulls ends any
        // session a previous test left, and idle lets those callbacks finish before the activity
        // is built.
        reloadGateway();
        vpn = SangForVPNUtils.getInstance();
        vpn.bindVPN(null, null, null, null, null);
        idle();
        // The VPNAddActivity supplies the context for dialogs, toasts and string lookups.
        activity = Robolectric.buildActivity(VPNAddActivity.class, new Intent()).setup().get();
    }

    /**
     * Runs every task queued on the main looper. The helpers call it after each step so that
     * posted results are in place before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * spa is the SPA code and is null for gateways without one. Passing all four arguments as null
     * unbinds instead of connecting.
     */
    private Result bind(String spa, String url, String user, String pw) {
        Result r = new Result();
        vpn.bindVPN(spa, url, user, pw, r);
        idle();
        return r;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void bindConnectsReusesTheSessionAndUnbinds() {
        // A fresh bind and a repeat bind with the same details both succeed. An all-null bind then
        // logs out, reporting FALSE, code -1111 and the logout message. A further unbind with
        // nothing bound reports the no-VPN message.
        Result r = bind(null, GATEWAY, "vpnuser", "Vpn12345");
        assertEquals(Boolean.TRUE, r.ok);
        assertTrue(vpn.isSetVPN());
        assertEquals(Boolean.TRUE, bind(null, GATEWAY, "vpnuser", "Vpn12345").ok);

        r = bind(null, null, null, null);
        assertEquals(Boolean.FALSE, r.ok);
        assertEquals(-1111, r.code);
        assertEquals(string(R.string.vpn_logout_success), r.msg);
        assertFalse(vpn.isSetVPN());
        assertEquals(string(R.string.vpn_no_vpn), bind(null, null, null, null).msg);
    }

    /** The SDK ends the session without a message: the record is cleared all the same. */
    @Test
    public void logoutWithoutAMessageClearsTheRecord() throws Exception {
        assertEquals(Boolean.TRUE, bind(null, GATEWAY, "vpnuser", "Vpn12345").ok);
        // The SDK's private logoutListeners list is copied before the loop, so the loop is not
        // disturbed if a listener unregisters while it handles the logout. A null message checks
        // that the session record is cleared even without text.
        java.lang.reflect.Field listeners = SFUemSDK.class.getDeclaredField("logoutListeners");
        listeners.setAccessible(true);
        for (Object l : new java.util.ArrayList<>((java.util.List<?>) listeners.get(SFUemSDK.getInstance()))) {
            ((SFLogoutListener) l).onLogout(SFLogoutType.LOGOUT_TYPE_SESSION_TIMEOUT, null);
        }
        assertFalse(vpn.isSetVPN());
    }

    @Test
    public void bindFailuresReportTheGatewaysCode() {
        // Each failure reports its own numeric code: a wrong password, an unknown host, and an SPA
        // gateway reached without its code or with a wrong one. A malformed address gives -2 and
        // the illegal-address message.
        assertEquals(75500000, bind(null, GATEWAY, "vpnuser", "wrong").code);
        assertEquals(2001, bind(null, "https://nothing.oa.test", "vpnuser", "Vpn12345").code);
        // the SPA gateway answers only after its SPA code opened it
        assertEquals(2001, bind(null, "https://spa.oa.test:4431", "spauser", "Spa12345").code);
        assertEquals(20003, bind("WRONG", "https://spa.oa.test:4431", "spauser", "Spa12345").code);
        Result bad = bind("SPA-7F3K-29QD", "not a url", "spauser", "Spa12345");
        assertEquals(-2, bad.code);
        assertEquals(string(R.string.vpn_address_no_legal), bad.msg);
        // With the right SPA code, the same SPA gateway accepts the login.
        assertEquals(Boolean.TRUE, bind("SPA-7F3K-29QD", "https://spa.oa.test:4431", "spauser", "Spa12345").ok);
        // The && short-circuits. The wrong-password bind runs only while a VPN is set, and in that
        // case it must not succeed.
        assertFalse(vpn.isSetVPN() && bind(null, GATEWAY, "vpnuser", "x").ok);
    }

    @Test
    public void smsStepTakesTheSixDigitCodeTheGatewaySent() {
        // The SMS user stops at progress type 2. Its message ends with the spacer and 60, which
        // matches the 61 seconds VpnAtStartTest waits before resend is enabled.
        Result r = bind(null, GATEWAY, "smsuser", "Sms12345");
        assertEquals(2, r.progressType);
        assertTrue(r.progressMsg.endsWith(SangForVPNUtils.spacer + "60"));
        vpn.needProgress(r.progressType, r.progressMsg, activity);
        Dialog sms = ShadowDialog.getLatestDialog();
        ClearAbleEditText code = sms.findViewById(R.id.vpn_et_login_verify);
        TextView sure = sms.findViewById(R.id.vpn_tv_dialog_message_sure);

        // With five digits the confirm button stays disabled, and a click only shows the length
        // toast.
        code.setText("12345");
        assertFalse(sure.isEnabled());
        sure.performClick();
        assertEquals(string(R.string.ssdk_sms_dialog_error_desc_105), ShadowToast.getTextOfLatestToast());

        // lastSmsCode exposes the code the gateway sent. Choosing 000000, or 000001 when that was
        // the sent code, guarantees a wrong entry. It fails with code 30000001 while the dialog
        // stays usable for the next try.
        String sent = SFGateway.lastSmsCode();
        code.setText(sent.equals("000000") ? "000001" : "000000");
        sure.performClick();
        idle();
        assertEquals(Boolean.FALSE, r.ok);
        assertEquals(30000001, r.code);

        // The right code succeeds and closes the dialog. r now holds the values of this last
        // callback.
        code.setText(SFGateway.lastSmsCode());
        sure.performClick();
        idle();
        assertEquals(Boolean.TRUE, r.ok);
        assertFalse(sms.isShowing());
    }

    @Test
    public void deviceBindAsksAReasonAndReportsTheAdministratorsAnswer() {
        // Progress type 30 asks for a bind reason. Four characters only produce the too-short
        // toast, while a longer reason is sent and the bind completes.
        Result r = bind(null, GATEWAY, "binduser", "Bind12345");
        assertEquals(30, r.progressType);
        vpn.needProgress(r.progressType, r.progressMsg, activity);
        Dialog reason = ShadowDialog.getLatestDialog();
        EditText text = reason.findViewById(R.id.vpn_editText);
        text.setText("abcd");
        reason.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        assertEquals(string(R.string.vpn_bind_inputless), ShadowToast.getTextOfLatestToast());
        text.setText("field work");
        reason.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        idle();
        assertEquals(Boolean.TRUE, r.ok);

        // waituser and refuseduser reach the same reason dialog but report a pending answer and a
        // rejected answer, each with its own code. The pending message starts with the wait text
        // followed by the spacer.
        r = bind(null, GATEWAY, "waituser", "Wait12345");
        vpn.needProgress(r.progressType, r.progressMsg, activity);
        reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.vpn_editText)).setText("field work");
        reason.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        idle();
        assertEquals(1602003, r.code);
        assertTrue(r.msg.startsWith(string(R.string.vpn_bind_wait) + SangForVPNUtils.spacer));

        r = bind(null, GATEWAY, "refuseduser", "Refused12345");
        vpn.needProgress(r.progressType, r.progressMsg, activity);
        reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.vpn_editText)).setText("field work");
        reason.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        idle();
        assertEquals(1608001, r.code);
        assertEquals(string(R.string.vpn_bind_rejecterr), r.msg);
    }

    /**
     * Builds the change screen the way the app does: oldpw is the current password, and policy is
     * the progress message, or null when no renewal step came.
     */
    private ActivityController<VPNChangPWActivity> changePw(Result r) {
        Intent intent = new Intent(activity, VPNChangPWActivity.class);
        intent.putExtra("oldpw", "Old12345");
        intent.putExtra("policy", r == null ? null : r.progressMsg);
        return Robolectric.buildActivity(VPNChangPWActivity.class, intent).setup();
    }

    /**
     * Fills both password fields and presses save; the resulting toast or screen result shows
     * which check fired.
     */
    private static void save(VPNChangPWActivity page, String first, String again) {
        ((ClearAbleEditText) page.findViewById(R.id.et_vpn_set_pw_first)).setText(first);
        ((ClearAbleEditText) page.findViewById(R.id.et_vpn_set_pw)).setText(again);
        page.findViewById(R.id.btn_vpn_set_save).performClick();
    }

    @Test
    public void expiredPasswordIsRenewedOnTheChangeScreen() throws InterruptedException {
        // Progress type 18 asks for renewal. tv_policy shows fixed rule text, while tv_vpnpolicy
        // shows the second spacer-separated part of the message behind a leading mark.
        Result r = bind(null, GATEWAY, "expireduser", "Old12345");
        assertEquals(18, r.progressType);
        VPNChangPWActivity page = changePw(r).get();
        assertEquals("1、密码长度不少于8位\n2、须同时包含字母和数字\n", ((TextView) page.findViewById(R.id.tv_policy)).getText().toString());
        assertEquals("！" + r.progressMsg.split(SangForVPNUtils.spacer)[1], ((TextView) page.findViewById(R.id.tv_vpnpolicy)).getText().toString());

        save(page, "", "");
        assertEquals(page.getString(R.string.vpn_pw_empty), ShadowToast.getTextOfLatestToast());
        save(page, "New12345", "New12346");
        assertEquals(page.getString(R.string.vpn_change_pw_not_same), ShadowToast.getTextOfLatestToast());
        save(page, "New12345", "New12345");
        // The save completes asynchronously, so the loop sleeps and drains the looper for up to
        // about two seconds (200 × 10 ms) until the page finishes. The page then returns result
        // 2000 with the new password in the pw extra, and that password binds.
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2000, shadowOf(page).getResultCode());
        assertEquals("New12345", shadowOf(page).getResultIntent().getStringExtra("pw"));
        assertEquals(Boolean.TRUE, bind(null, GATEWAY, "expireduser", "New12345").ok);
    }

    @Test
    public void passwordChangeOutOfTimeShowsTheExpiryAlertAndLeavingAsks() throws InterruptedException {
        // No bind is in progress here, so saving ends in the out-of-time alert. The loop waits for
        // a latest dialog that has a message view, and keeps polling until one does.
        VPNChangPWActivity page = changePw(null).get();
        save(page, "Abc12345", "Abc12345");
        Dialog alert = null;
        for (int i = 0; i < 200 && ((alert = ShadowDialog.getLatestDialog()) == null || alert.findViewById(R.id.vpn_tv_dialog_message_msg) == null); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("VPN:" + page.getString(R.string.vpn_change_pw_out_time),
                ((TextView) alert.findViewById(R.id.vpn_tv_dialog_message_msg)).getText().toString());
        alert.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        assertTrue(page.isFinishing());

        // leaving the screen asks first
        page = changePw(null).get();
        // Cancel asks before leaving, and confirming the alert finishes the page.
        page.findViewById(R.id.cancel).performClick();
        alert = ShadowDialog.getLatestDialog();
        assertEquals("VPN:" + page.getString(R.string.vpn_pwd_unsavetip), ((TextView) alert.findViewById(R.id.vpn_tv_dialog_message_msg)).getText().toString());
        alert.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordsAreKeptPerServerAndComparedForChanges() {
        // saveVPN keys the record by server ID. isChange is true when any field differs or no
        // record exists, and false when every input and the record are null. deleteVPN removes the
        // record, so getVPN then returns null.
        vpn.saveVPN("server-1", null, GATEWAY, "vpnuser", "Vpn12345", activity);
        VPNInfoData data = SangForVPNUtils.getVPN("server-1", activity);
        assertEquals("vpnuser", data.userNameVPN);
        assertFalse(SangForVPNUtils.isChange(GATEWAY, "vpnuser", "Vpn12345", null, data));
        assertTrue(SangForVPNUtils.isChange(GATEWAY, "vpnuser", "other", null, data));
        assertTrue(SangForVPNUtils.isChange(GATEWAY, "vpnuser", "Vpn12345", null, null));
        assertFalse(SangForVPNUtils.isChange(null, null, null, null, null));
        vpn.deleteVPN("server-1");
        assertNull(SangForVPNUtils.getVPN("server-1", activity));

        // canUseVPN reads data.productEdition.canUseVPN: "1" allows the VPN, "0" does not, and a
        // missing productEdition also counts as not allowed.
        assertTrue(vpn.canUseVPN("{\"data\":{\"productEdition\":{\"canUseVPN\":\"1\"}}}"));
        assertFalse(vpn.canUseVPN("{\"data\":{\"productEdition\":{\"canUseVPN\":\"0\"}}}"));
        assertFalse(vpn.canUseVPN("{\"data\":{}}"));
    }
}
