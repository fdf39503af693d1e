/*
 * Checks the VPN step that the login screen runs for the current server before it sends the login,
 * against a local gateway and a local OA server. Each test starts from a saved login whose VPN
 * account is refused, so the start ends on the login screen. The test then rewrites the server's
 * VPN record to a different gateway account (SMS, expired password or device bind) and taps login
 * again. setUp and tearDown reload the gateway's accounts and unbind the VPN, so no connection,
 * account or renewed password carries over to the next test. The login is counted by the posts to
 * /api/verification/login.
 */
package com.rentedex.cmp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.view.ordereddialog.DialogQueue;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SangForVPNUtilsTest;
import com.rentedex.cmp.vpn.SaveVPNUtils;
import com.sangfor.sdk.SFGateway;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFAuthStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oa.OaServer;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen connects the current server's VPN before the login (stand-in gateway and OA server). */
@RunWith(RobolectricTestRunner.class)
public class LoginVpnStepTest {
    private OaServer server;
    private String serverId;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        // Reloads the gateway's accounts, then unbinds with all-null arguments. The idle runs the
        // unbind's posted work.
        SangForVPNUtilsTest.reloadGateway();
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        CookieManager.setSession(null);
        DialogQueue.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // a connected VPN logs out, and its account leaves the VPN settings
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the stored server that savedUser wrote.
        ServerInfoManager.resetServerInfo();
        // the gateway's accounts as its data file has them (a renewed password is not kept)
        SangForVPNUtilsTest.reloadGateway();
    }

    /** zhangsan's later start whose VPN account is refused: the start ends on the login screen, where the password is typed in. */
    private LoginActivity loginScreenAfterRefusedVpn() throws InterruptedException {
        LoadActivityTest.savedUser(server);
        serverId = ServerInfoManager.getServerInfo().getServerID();
        // A wrong password makes the start's VPN step fail, which is what sends it to the login
        // screen.
        vpnRecord("vpnuser", "wrong");
        Robolectric.buildActivity(LoadActivity.class, new Intent()).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Abc12345");
        return login;
    }

    /** The server's VPN record, as its server page keeps it. */
    private void vpnRecord(String user, String password) {
        // The same record the server page writes; each later call replaces the account used on the
        // next login tap.
        SaveVPNUtils.saveVPN(serverId, null, SangForVPNUtilsTest.GATEWAY, user, password, null);
    }

    private static Dialog vpnDialog(Dialog shownBefore) throws InterruptedException {
        // Waits for a dialog newer than shownBefore that is showing and has the VPN dialog's
        // confirm button, so an earlier dialog is never mistaken for it.
        return waitFor(() -> ShadowDialog.getLatestDialog() != shownBefore && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.vpn_tv_dialog_message_sure) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** Taps login; the VPN step's dialog it shows. */
    private static Dialog loginThenVpnDialog(LoginActivity login) throws InterruptedException {
        // Remembers the newest dialog before the tap, so vpnDialog waits for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        return vpnDialog(before);
    }

    /** A refused VPN: its message, no login. Then the SMS step on the login screen: the code connects the VPN and the login goes on to main. */
    @Test
    public void vpnStepBeforeTheLogin() throws Exception {
        LoginActivity login = loginScreenAfterRefusedVpn();
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The gateway's refusal is shown with a "VPN:" prefix, and no login is posted.
        assertEquals("VPN:Wrong user name or password", waitFor(ShadowToast::getTextOfLatestToast));
        assertTrue(server.posted("/api/verification/login").isEmpty());

        vpnRecord("smsuser", "Sms12345");
        Dialog sms = loginThenVpnDialog(login);
        ((ClearAbleEditText) sms.findViewById(R.id.vpn_et_login_verify)).setText(SFGateway.lastSmsCode());
        sms.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        nextStarted(MainActivity.class);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, SFUemSDK.getInstance().getAuthStatus());
        // Exactly one login: the VPN step happened before it and did not repeat it.
        assertEquals(1, server.posted("/api/verification/login").size());
    }

    /** An expired VPN password: its change screen opens; the new password goes into the server's VPN record and the login goes on to main. */
    @Test
    public void expiredVpnPasswordChangedThenLogin() throws Exception {
        LoginActivity login = loginScreenAfterRefusedVpn();
        vpnRecord("expireduser", "Old12345");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen opens the password change screen for a result.
        Intent change = waitFor(() -> shadowOf(login).getNextStartedActivityForResult()).intent;
        VPNChangPWActivity screen = Robolectric.buildActivity(VPNChangPWActivity.class, change).setup().get();
        ((ClearAbleEditText) screen.findViewById(R.id.et_vpn_set_pw_first)).setText("New12345a");
        ((ClearAbleEditText) screen.findViewById(R.id.et_vpn_set_pw)).setText("New12345a");
        screen.findViewById(R.id.btn_vpn_set_save).performClick();
        waitFor(screen::isFinishing);
        // Robolectric does not deliver the result between separately built activities, so it is
        // handed back to the login screen here.
        shadowOf(login).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        nextStarted(MainActivity.class);
        // The new password has replaced the old one in the server's VPN record.
        assertEquals("New12345a", SaveVPNUtils.getVPN(serverId, null).pwVPN);
    }

    /** A cancelled SMS step, then a cancelled device bind: the login screen stays as typed, and no login starts. */
    @Test
    public void cancelledVpnStepsKeepTheLoginScreen() throws Exception {
        LoginActivity login = loginScreenAfterRefusedVpn();
        EditText account = login.findViewById(R.id.et_login_account);
        // A changed account name shows whether the cancelled steps keep what was typed.
        account.setText("zhang.san");
        vpnRecord("smsuser", "Sms12345");
        loginThenVpnDialog(login).findViewById(R.id.vpn_tv_dialog_message_cancel).performClick();
        assertEquals("zhang.san", account.getText().toString());

        vpnRecord("binduser", "Bind12345");
        // Cancelling the bind dialog brings up a further VPN dialog, which is answered with its
        // confirm button.
        Dialog bind = loginThenVpnDialog(login);
        bind.findViewById(R.id.vpn_tv_dialog_message_cancel).performClick();
        vpnDialog(bind).findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zhang.san", account.getText().toString());
        assertFalse(bind.isShowing());
        assertFalse(login.isFinishing());
        assertTrue(server.posted("/api/verification/login").isEmpty());
        // No activity was started, so neither the main screen nor a new login screen opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
