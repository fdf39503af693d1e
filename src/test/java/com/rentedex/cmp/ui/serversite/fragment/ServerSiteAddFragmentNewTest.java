/*
 * Tests the server-site fragment that LoginActivity shows in fl_login_site when its server row is
 * tapped: address and port checks, saving, editing in place, deleting, VPN binding outcomes and
 * scanning a server code. setUp starts an OaServer, points LoadActivity.PRESET_SERVER_ADDR at it
 * and builds the login activity. openSite taps the row and returns the fragment's view, and
 * siteClosed reports that the fragment is gone, which is how the tests detect a successful save or
 * a leave. Activities the page starts for a result are recorded on the login activity, so they are
 * built from that intent and their results are delivered back through it.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.huawei.hms.hmsscankit.RemoteView;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.VPNChangPWActivity;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SangForVPNUtilsTest;
import com.sangfor.sdk.SFGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import oa.OaServer;

/** The server-site page as the login screen opens it from its server row, against the OA and VPN stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServerSiteAddFragmentNewTest {
    private OaServer server;
    private String port;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        SangForVPNUtilsTest.reloadGateway();
        port = server.url().substring(server.url().lastIndexOf(':') + 1);
        // The preset address fills the page when no server is stored yet; one test replaces it
        // with a value that has no scheme.
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        ServerInfoManager.resetServerInfo();
    }

    private View openSite() {
        login.findViewById(R.id.tv_login_server).performClick();
        idle(Duration.ofSeconds(2));
        // The page is found by its container id; this returns null once the fragment has been
        // removed.
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_login_site).getView();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Polls up to 500 rounds of 10 ms, then drains the looper once more; a timeout is caught by
     * the caller's next assert.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(View page, int id, String text) {
        ((ClearAbleEditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((ClearAbleEditText) page.findViewById(id)).getText().toString();
    }

    private void save(View page) {
        // Two seconds of looper time pass before every tap on save.
        idle(Duration.ofSeconds(2));
        page.findViewById(R.id.btn_server_set_save).performClick();
    }

    private boolean siteClosed() {
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_login_site) == null;
    }

    /** The VPN settings screen the page opened, filled in and saved; its result goes back to the page. */
    private void setVpn(View page, String url, String user, String pw) {
        page.findViewById(R.id.btn_vpn_not_set).performClick();
        // The fragment starts the VPN screen through its host, so the request is read from the
        // login activity.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        VPNAddActivity vpn = Robolectric.buildActivity(VPNAddActivity.class, request).setup().get();
        ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_url)).setText(url);
        ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_username)).setText(user);
        ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_pw)).setText(pw);
        vpn.findViewById(R.id.btn_vpn_set_save).performClick();
        shadowOf(login).receiveResult(request, shadowOf(vpn).getResultCode(), shadowOf(vpn).getResultIntent());
    }

    @Test
    public void addAServerThatTheLoginScreenThenUses() throws InterruptedException {
        LoadActivity.PRESET_SERVER_ADDR = "127.0.0.1:" + port;
        View page = openSite();
        // no server stored yet: the preset address (here without a scheme) is filled in
        assertEquals("127.0.0.1", text(page, R.id.et_server_set_url));
        assertEquals(port, text(page, R.id.et_server_set_port));

        set(page, R.id.et_server_set_url, "");
        save(page);
        assertEquals(login.getString(R.string.server_no_address), ShadowToast.getTextOfLatestToast());
        set(page, R.id.et_server_set_url, "127.0.0.1");
        set(page, R.id.et_server_set_port, "");
        save(page);
        assertEquals(login.getString(R.string.server_no_port), ShadowToast.getTextOfLatestToast());
        set(page, R.id.et_server_set_url, "300.1.1.1");
        set(page, R.id.et_server_set_port, port);
        save(page);
        assertEquals(login.getString(R.string.server_url_format_error), ShadowToast.getTextOfLatestToast());

        set(page, R.id.et_server_set_url, "127.0.0.1");
        set(page, R.id.et_server_set_hint, "总部");
        save(page);
        waitFor(this::siteClosed);
        ServerInfo current = ServerInfoManager.getServerInfo();
        assertEquals("http://127.0.0.1:" + port, current.getServerurl());
        assertEquals("总部", current.getHint());
        // The stored dangerous_port flag equals whether the port is below 8000: port 8088 stores
        // false, port 7000 stores true.
        assertTrue(login.getSharedPreferences("dangerous_port", Context.MODE_PRIVATE).getBoolean("dangerous_port", true) == Integer.parseInt(port) < 8000);
    }

    @Test
    public void saveBindsTheVpnThenEditInPlaceAndDelete() throws InterruptedException {
        View page = openSite();
        // A VPN set before saving is bound when the save succeeds and stored under the new
        // server's id.
        setVpn(page, "https://vpn.oa.test:4430", "vpnuser", "Vpn12345");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_vpn_is_set).getVisibility());
        save(page);
        waitFor(this::siteClosed);
        ServerInfo current = ServerInfoManager.getServerInfo();
        assertEquals("vpnuser", SangForVPNUtils.getVPN(current.getServerID(), login).userNameVPN);

        // edit: the fields and the VPN row come from the stored record; delete after the confirm dialog
        page = openSite();
        // The address field shows the stored URL without its port, which sits in the port field.
        assertEquals("http://127.0.0.1", text(page, R.id.et_server_set_url));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_vpn_is_set).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_server_set_delete).getVisibility());
        // the VPN cleared and a host name in place of the address: the edited server is replaced, not stored twice
        page.findViewById(R.id.btn_vpn_is_set).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        VPNAddActivity vpn = Robolectric.buildActivity(VPNAddActivity.class, request).setup().get();
        // Deleting in the VPN screen sends back a result that turns the page's row back to not
        // set.
        vpn.findViewById(R.id.btn_vpn_set_delete).performClick();
        shadowOf(login).receiveResult(request, shadowOf(vpn).getResultCode(), shadowOf(vpn).getResultIntent());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_vpn_not_set).getVisibility());
        set(page, R.id.et_server_set_url, "http://localhost");
        save(page);
        waitFor(this::siteClosed);
        // Editing replaces the record: the old id is gone and the list still holds only one
        // server.
        assertNull(ServerInfoManager.getServerInfo(current.getServerID()));
        current = ServerInfoManager.getServerInfo();
        assertEquals("http://localhost:" + port, current.getServerurl());
        assertEquals(1, ServerInfoManager.getServerInfoList().size());
        assertNull(SangForVPNUtils.getVPN(current.getServerID(), login));
        assertTrue(!SangForVPNUtils.getInstance().isSetVPN());

        page = openSite();
        idle(Duration.ofSeconds(2));
        page.findViewById(R.id.btn_server_set_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(siteClosed());
        assertNull(ServerInfoManager.getServerInfo(current.getServerID()));
    }

    @Test
    public void vpnFailuresWhenSaving() throws InterruptedException {
        View page = openSite();
        // the page left while the VPN login runs: its answer finds no page, saves nothing and ends the progress
        setVpn(page, "https://vpn.oa.test:4430", "vpnuser", "Vpn12345");
        save(page);
        // Leaving while the VPN login is still running: the late answer must save nothing and
        // leave no dialog showing.
        page.findViewById(R.id.cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle(Duration.ofSeconds(2));
        assertTrue(siteClosed() && ServerInfoManager.getServerInfoList().isEmpty() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        page = openSite();
        setVpn(page, "https://vpn.oa.test:4430", "vpnuser", "wrong");
        save(page);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vpn_tv_dialog_message_msg) != null);
        // a refused login offers the VPN settings again
        ShadowDialog.getLatestDialog().findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        assertEquals(VPNAddActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(!siteClosed());

        setVpn(page, "https://vpn.oa.test:4430", "expireduser", "Old12345");
        save(page);
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent renew = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(VPNChangPWActivity.class.getName(), renew.getComponent().getClassName());
        // The password-change screen is given the expired password as the "oldpw" extra.
        assertEquals("Old12345", renew.getStringExtra("oldpw"));

        // A gateway host that does not answer gives a message that starts with "VPN:".
        setVpn(page, "https://nothing.oa.test", "vpnuser", "Vpn12345");
        save(page);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.vpn_tv_dialog_message_msg) != null);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vpn_tv_dialog_message_msg)).getText().toString();
        assertTrue(shown, shown.startsWith("VPN:"));

        // the SMS step: the code the gateway sent completes the bind, then the server is saved
        setVpn(page, "https://vpn.oa.test:4430", "smsuser", "Sms12345");
        save(page);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.vpn_et_login_verify) != null);
        Dialog sms = ShadowDialog.getLatestDialog();
        ((ClearAbleEditText) sms.findViewById(R.id.vpn_et_login_verify)).setText(SFGateway.lastSmsCode());
        sms.findViewById(R.id.vpn_tv_dialog_message_sure).performClick();
        waitFor(this::siteClosed);
        assertEquals("smsuser", SangForVPNUtils.getVPN(ServerInfoManager.getServerInfo().getServerID(), login).userNameVPN);
    }

    @Test
    public void scanAServerCodeAndLeaveWithTheBackHint() throws InterruptedException {
        View page = openSite();
        set(page, R.id.et_server_set_url, "");
        set(page, R.id.et_server_set_port, "");
        // A valid code fills host, port and note into their fields.
        scan(page, "{\"host\":\"127.0.0.1\",\"port\":\"8088\",\"note\":\"分部\"}");
        assertEquals("127.0.0.1", text(page, R.id.et_server_set_url));
        assertEquals("8088", text(page, R.id.et_server_set_port));
        assertEquals("分部", text(page, R.id.et_server_set_hint));
        scan(page, "not json");
        assertEquals(login.getString(R.string.server_scan_err), ShadowToast.getTextOfLatestToast());
        // A port with a letter in it is taken into the field but rejected on save with the format
        // error.
        scan(page, "{\"host\":\"127.0.0.1\",\"port\":\"80a\"}");
        save(page);
        assertEquals(login.getString(R.string.server_url_format_error), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.cancel).performClick();
        MaterialDialog hint = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Leaving with cancel first asks with the back hint; its NEGATIVE action closes the page.
        assertEquals(login.getString(R.string.server_back_hint), hint.getContentView().getText().toString());
        hint.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(siteClosed());

        // a PM code is saved at once
        scan(openSite(), "{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"pmAccount\":\"pm001\"}");
        waitFor(this::siteClosed);
        assertEquals("http://127.0.0.1:" + port, ServerInfoManager.getServerInfo().getServerurl());
    }

    private void scan(View page, String code) {
        idle(Duration.ofSeconds(2));
        page.findViewById(R.id.img_scan_add).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // The code is written to the RemoteView.SETTINGS preferences before the scanner is built,
        // so that the scanner returns it as its result.
        login.getSharedPreferences(RemoteView.SETTINGS, Context.MODE_PRIVATE).edit().putString("text", code).commit();
        Activity scanner = Robolectric.buildActivity(HmsScanActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(login).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
