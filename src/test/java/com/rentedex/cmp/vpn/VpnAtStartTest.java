/*
 * Starts LoadActivity with a saved login and a saved VPN record on the local OaServer, then
 * follows what the start does for each VPN outcome. setUp resets the gateway, unbinds, clears the
 * cookie session and resets the dialog queue, so no earlier state shows up. tearDown stops the
 * server, clears the ordered dialogs, unbinds and resets the server info. Each test reads the next
 * started activity through nextStarted and checks whether the OA login request was posted.
 */
package com.rentedex.cmp.vpn;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.VPNChangPWActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.sangfor.sdk.SFGateway;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFAuthStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import oa.OaServer;

/** A later start whose server has a VPN record: LoadActivity connects it (registerVPNLoad) before the saved login. */
@RunWith(RobolectricTestRunner.class)
public class VpnAtStartTest {
    /**
     * The local OA server. posted returns what was sent to a path, which the tests use to prove
     * the login was or was not tried.
     */
    private OaServer server;
    /**
     * Kept so that tearDown can clear the ordered dialogs tied to this activity.
     */
    private LoadActivity load;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        SangForVPNUtilsTest.reloadGateway();
        // As in SangForVPNUtilsTest, the gateway is reset before unbinding, and the looper is
        // drained so the logout callbacks finish before the test starts.
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        CookieManager.setSession(null);
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // Runs even when a test fails, so queued dialogs and a VPN session never carry into the
        // next test.
        OrderedDialogShowUtil.clear(load);
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        ServerInfoManager.resetServerInfo();
    }

    /** Starts the app as Android does, with zhangsan's saved login on the stand-in server and its VPN record. */
    private void start(String spa, String url, String user, String pw) {
        LoadActivityTest.savedUser(server);
        // The record is stored under the current server's ID, which savedUser has to set up first.
        SaveVPNUtils.saveVPN(ServerInfoManager.getServerInfo().getServerID(), spa, url, user, pw, null);
        // setup() takes the activity through create, start and resume, which is where the VPN
        // connect begins.
        load = Robolectric.buildActivity(LoadActivity.class, new Intent()).setup().get();
    }

    private static Dialog vpnDialog() throws InterruptedException {
        // Scans all shown dialogs rather than only the latest, because another dialog may have
        // opened after the VPN one; waitFor keeps polling while the result is null.
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.vpn_tv_dialog_message_sure) != null) {
                    return d;
                }
            }
            return null;
        });
    }

    /** The VPN connects, the login runs, main opens; when the gateway ends the session later, the alert leads back to login. */
    @Test
    public void vpnConnectsThenAnUnexpectedLogoutLeadsToLogin() throws Exception {
        // With the right SPA code the VPN connects, and exactly one login request follows before
        // main opens.
        start("SPA-7F3K-29QD", "https://spa.oa.test:4431", "spauser", "Spa12345");
        Intent main = nextStarted(MainActivity.class);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, SFUemSDK.getInstance().getAuthStatus());
        assertEquals(1, server.posted("/api/verification/login").size());

        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Advancing the looper clock by 600 seconds lets the session timeout fire. The alert is
        // found by its VPN: prefix, and its positive button leads to login, finishes main and
        // clears the VPN record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        MaterialDialog alert = waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("VPN:")
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("VPN:The VPN session timed out", alert.getContentView().getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(page.isFinishing());
        assertTrue(!SangForVPNUtils.getInstance().isSetVPN());
    }

    /** A refused VPN login shows "VPN:" and the login screen, and no login is tried. */
    @Test
    public void refusedVpnGoesToLogin() throws Exception {
        // With a wrong password, the toast carries the gateway's message behind VPN:, and no login
        // request is sent.
        start(null, SangForVPNUtilsTest.GATEWAY, "vpnuser", "wrong");
        nextStarted(LoginActivity.class);
        assertEquals("VPN:Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/api/verification/login").isEmpty());
    }

    /** An expired VPN password opens the change screen with the stored record. */
    @Test
    public void expiredVpnPasswordOpensTheChangeScreen() throws Exception {
        // The change screen receives the stored old password and user name as extras.
        start(null, SangForVPNUtilsTest.GATEWAY, "expireduser", "Old12345");
        Intent change = nextStarted(VPNChangPWActivity.class);
        assertEquals("Old12345", change.getStringExtra("oldpw"));
        assertEquals("expireduser", change.getStringExtra("vpnusername"));
    }

    /** A device the VPN has not bound: the start says the login expired, then shows the login screen. */
    @Test
    public void unboundDeviceAtStartGoesToLogin() throws Exception {
        // At start, the device-bind user gets the expired-login alert instead of a reason dialog,
        // and confirming it leads to login.
        start(null, SangForVPNUtilsTest.GATEWAY, "binduser", "Bind12345");
        Dialog alert = vpnDialog();
        assertEquals("VPN:" + load.getString(R.string.vpn_login_expired), ((TextView) alert.findViewById(R.id.vpn_tv_dialog_message_msg)).getText().toString());
        alert.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        nextStarted(LoginActivity.class);
    }

    /** The SMS step at start: the code dialog, resend after the countdown, cancel back to the login screen. */
    @Test
    public void smsStepResendAndCancelToLogin() throws Exception {
        // Resend stays disabled until 61 seconds of looper time have passed. Its click sends a new
        // code, which the resend toast and a changed lastSmsCode confirm.
        start(null, SangForVPNUtilsTest.GATEWAY, "smsuser", "Sms12345");
        Dialog sms = vpnDialog();
        String first = SFGateway.lastSmsCode();
        TextView resend = sms.findViewById(R.id.vpn_tv_login_verify);
        assertTrue(!resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitFor(() -> load.getString(R.string.resend_code).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, SFGateway.lastSmsCode());

        // Cancel goes to login and finishes the load screen, and no login request is posted.
        sms.findViewById(R.id.vpn_tv_dialog_message_cancel).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(load.isFinishing());
        assertTrue(server.posted("/api/verification/login").isEmpty());
    }
}
