/*
 * Tests the associated-account screen, which adds, edits and deletes an extra server account,
 * against a local OaServer started for each test. currentServer stores the logged-in server with a
 * version, and the screen picks one of two layouts from it; "7.1" and "9.0.1" reach both, so most
 * tests loop over the two. Requests run off the main thread, so waitFor polls a condition while
 * draining the main looper, and answer plays out an activity the screen started for a result and
 * hands its result back. setUp and tearDown reset the VPN binding, gateway, stored accounts and
 * server records, which otherwise outlive the test.
 */
package com.rentedex.cmp.ui.serversite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.huawei.hms.hmsscankit.RemoteView;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.VPNChangPWActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SangForVPNUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import oa.OaServer;

/** The associated-account screens in their host, against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssociatedAccountTest {
    private OaServer server;
    private String port;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        SangForVPNUtilsTest.reloadGateway();
        port = server.url().substring(server.url().lastIndexOf(':') + 1);
        // Every test starts from a VPN binding of all nulls, whatever an earlier test bound.
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
        // Accounts are cleared so that addAccount's get(0) finds the account just saved.
        AssociatedAccountManager.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServerInfoManager.resetServerInfo();
    }

    /** Makes the logged-in server one of the given version: the host picks the screen by it. */
    private static void currentServer(String version) {
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID("home");
        // Only serverVersion varies; the id "home" and the host stay the same for every call.
        object.setJsonString("{\"serverID\":\"home\",\"serverVersion\":\"" + version + "\",\"host\":\"home.oa.test\"}");
        ServerInfoManager.setServerInfoByRealm(object, true);
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, and never fails by itself; a timeout
     * shows up as the caller's next assert failing. The last idle runs whatever the final change
     * posted.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The hint field always gets the same note, whatever the caller passes.
     */
    private static void fill(View root, String url, String port, String user, String pwd) {
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_url)).setText(url);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_port)).setText(port);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_user_name)).setText(user);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_pwd)).setText(pwd);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_hint)).setText("分公司");
    }

    private AssociatedAccountActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // be filled.
        return Robolectric.buildActivity(AssociatedAccountActivity.class, intent).setup().get();
    }

    private AssociatedAccount addAccount(String version) throws InterruptedException {
        currentServer(version);
        AssociatedAccountActivity page = open(new Intent());
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        fill(root, "127.0.0.1", port, "zhangsan", "Abc12345");
        root.findViewById(R.id.btn_server_set_save).performClick();
        // A successful save finishes the screen, which is the only sign the test waits for.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        AssociatedAccount saved = AssociatedAccountManager.getAccounts().get(0);
        assertEquals("zhangsan", saved.loginName);
        assertEquals("oa-demo_http://127.0.0.1:" + port, saved.serverId);
        // Saving an account also stores a server record under the same id.
        assertNotNull(ServerInfoManager.getServerInfo(saved.serverId));
        return saved;
    }

    @Test
    public void addAccountOnAV8Server() throws InterruptedException {
        addAccount("9.0.1");
        // On the 9.0.1 layout the login is one POST to /api/verification/login.
        assertEquals(1, server.posted("/api/verification/login").size());
    }

    @Test
    public void addAccountOnAnOlderServer() throws InterruptedException {
        addAccount("7.1");
    }

    @Test
    public void editThenDeleteAnAccountOnBothScreens() throws InterruptedException {
        for (String version : new String[]{"7.1", "9.0.1"}) {
            AssociatedAccount saved = addAccount(version);
            // Passing the saved account as the "assAcc" extra opens the screen for editing, filled
            // from it and with the delete button shown.
            AssociatedAccountActivity page = open(new Intent().putExtra("assAcc", saved));
            View root = page.findViewById(R.id.ass_scroll).getRootView();
            assertEquals("zhangsan", ((ClearAbleEditText) root.findViewById(R.id.et_server_set_user_name)).getText().toString());
            View delete = root.findViewById(R.id.btn_server_set_delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(page.isFinishing());
            // Each round adds and deletes one account, so the list is empty again before the next
            // version's addAccount reads get(0).
            assertTrue(AssociatedAccountManager.getAccounts().isEmpty());
        }
    }

    /** The password-config request on both screens: both of its addresses failing is told and ends the progress; a 200 answer without data goes on to the login. */
    @Test
    public void appListFailureAndAnswerWithoutDataOnBothScreens() throws InterruptedException {
        // The path contains CHECK_UPDATE_VERSION, so the route matches whatever value that
        // constant has.
        String path = "/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android";
        try {
            for (String version : new String[]{"7.1", "9.0.1"}) {
                currentServer(version);
                AssociatedAccountActivity page = open(new Intent());
                View root = page.findViewById(R.id.ass_scroll).getRootView();
                fill(root, "127.0.0.1", port, "zhangsan", "Abc12345");
                // A handler that throws makes the request fail; the exception's message is what
                // the toast must show.
                OaServer.route(path, (s, r) -> {
                    throw new IllegalStateException("app list down");
                });
                ShadowToast.reset();
                // Two seconds of looper time pass before each tap on save, as every test in this
                // class does.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                root.findViewById(R.id.btn_server_set_save).performClick();
                waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("app list down"));
                assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("app list down"));
                // The progress dialog must be closed after the failure, not left spinning.
                assertTrue(!ShadowDialog.getLatestDialog().isShowing());

                // An answer with code 200 and no data is not treated as a failure: the save goes
                // on and the screen finishes.
                OaServer.route(path, (s, r) -> "{\"code\":200}");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                root.findViewById(R.id.btn_server_set_save).performClick();
                waitFor(page::isFinishing);
                assertTrue(page.isFinishing());
            }
        } finally {
            // Routes are set through a static method, so the override is removed in finally, even
            // when an assert fails.
            OaServer.route(path, null);
        }
    }

    @Test
    public void checksRunInOrderAndServerErrorsAreShown() throws InterruptedException {
        currentServer("9.0.1");
        AssociatedAccountActivity page = open(new Intent());
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        View ok = root.findViewById(R.id.btn_server_set_save);
        fill(root, "127.0.0.1", "", "zhangsan", "Abc12345");
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty port is rejected before any request, so one idle is enough for the toast.
        assertEquals(page.getString(R.string.server_no_port), ShadowToast.getTextOfLatestToast());

        fill(root, "127.0.0.1", port, "zhangsan", "wrong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ok.performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login stores no account.
        assertTrue(AssociatedAccountManager.getAccounts().isEmpty());
    }

    private static String text(View root, int id) {
        return ((ClearAbleEditText) root.findViewById(id)).getText().toString();
    }

    /** The activity the page started for a result runs, then its result goes back to the page. */
    private static Activity answer(AssociatedAccountActivity page, Class<? extends Activity> type, java.util.function.Consumer<Activity> use) {
        // The intent the page started for a result is taken from the page's shadow; its target is
        // checked before a real activity is built from it.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(type, request).setup().get();
        use.accept(started);
        // The started activity's result code and data go back to the page as its onActivityResult
        // would receive them.
        shadowOf(page).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return started;
    }

    private static void scan(AssociatedAccountActivity page, View trigger, String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        trigger.performClick();
        // The code is placed in the RemoteView.SETTINGS preferences under "text" before
        // HmsScanActivity is built, and that is the text the page receives as the scan result.
        page.getSharedPreferences(RemoteView.SETTINGS, Context.MODE_PRIVATE).edit().putString("text", code).commit();
        answer(page, HmsScanActivity.class, scanner -> shadowOf(Looper.getMainLooper()).idle());
    }

    private static void setVpn(AssociatedAccountActivity page, View root, String user, String pw) {
        View row = root.findViewById(R.id.btn_vpn_not_set);
        (row.getVisibility() == View.VISIBLE ? row : root.findViewById(R.id.btn_vpn_is_set)).performClick();
        answer(page, VPNAddActivity.class, vpn -> {
            ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_url)).setText(SangForVPNUtilsTest.GATEWAY);
            ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_username)).setText(user);
            ((ClearAbleEditText) vpn.findViewById(R.id.et_vpn_set_pw)).setText(pw);
            vpn.findViewById(R.id.btn_vpn_set_save).performClick();
        });
    }

    /** On both screens: scan the server code; a refused VPN account is told; an expired one: confirm the password change, save with the new one. */
    @Test
    public void scanVpnAndPasswordChangeOnBothScreens() throws Exception {
        for (String version : new String[]{"7.1", "9.0.1"}) {
            currentServer(version);
            AssociatedAccountActivity page = open(new Intent());
            View root = page.findViewById(R.id.ass_scroll).getRootView();
            // The scan button differs by layout: diffuseView on 7.1, rl_conver_right on 9.0.1.
            View trigger = root.findViewById("7.1".equals(version) ? R.id.diffuseView : R.id.rl_conver_right);
            // Text that is not JSON gives the scan-error toast and leaves the fields unchanged.
            scan(page, trigger, "not json");
            assertEquals(page.getString(R.string.server_scan_err), ShadowToast.getTextOfLatestToast());
            scan(page, trigger, "{\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"note\":\"分部\"}");
            assertEquals("127.0.0.1", text(root, R.id.et_server_set_url));
            assertEquals("分部", text(root, R.id.et_server_set_hint));

            ((ClearAbleEditText) root.findViewById(R.id.et_server_set_user_name)).setText("zhangsan");
            ((ClearAbleEditText) root.findViewById(R.id.et_server_set_pwd)).setText("Abc12345");
            // The VPN is kept even though its password is wrong; the refusal appears only when
            // saving.
            setVpn(page, root, "vpnuser", "wrong");
            assertEquals(View.VISIBLE, root.findViewById(R.id.btn_vpn_is_set).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            root.findViewById(R.id.btn_server_set_save).performClick();
            waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());

            setVpn(page, root, "expireduser", "Old12345");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            root.findViewById(R.id.btn_server_set_save).performClick();
            // An expired VPN password brings up an alert whose positive button opens the
            // password-change screen.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            answer(page, VPNChangPWActivity.class, change -> {
                ((ClearAbleEditText) change.findViewById(R.id.et_vpn_set_pw_first)).setText("New12345");
                ((ClearAbleEditText) change.findViewById(R.id.et_vpn_set_pw)).setText("New12345");
                change.findViewById(R.id.btn_vpn_set_save).performClick();
                // waitFor throws the checked InterruptedException, which a Consumer cannot throw,
                // so it is wrapped in an AssertionError.
                try {
                    waitFor(change::isFinishing);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            root.findViewById(R.id.btn_server_set_save).performClick();
            waitFor(page::isFinishing);
            AssociatedAccount saved = AssociatedAccountManager.getAccounts().get(0);
            // The VPN stored for the new account carries the changed password, not the expired
            // one.
            assertEquals("New12345", SangForVPNUtils.getVPN(saved.serverId, page).pwVPN);
            // The account, VPN binding and gateway are reset so the next version's round starts as
            // the first did.
            AssociatedAccountManager.reset();
            SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
            SangForVPNUtilsTest.reloadGateway();
        }
    }

    /** The server check's errors: nothing answers (-1001) on both screens; no network (-1009) in a dialog on the v8_0 one. */
    @Test
    public void serverCheckErrorsOnBothScreens() throws InterruptedException {
        for (String version : new String[]{"7.1", "9.0.1"}) {
            currentServer(version);
            AssociatedAccountActivity page = open(new Intent());
            View root = page.findViewById(R.id.ass_scroll).getRootView();
            // Port 1 has nothing listening, which gives the -1001 error.
            fill(root, "127.0.0.1", "1", "zhangsan", "Abc12345");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            root.findViewById(R.id.btn_server_set_save).performClick();
            MaterialDialog[] shown = new MaterialDialog[1];
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && (shown[0] = (MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
            // The dialog text is the service-error string followed by the code in square brackets.
            assertEquals(page.getString(R.string.common_service_error) + " [-1001]", shown[0].getContentView().getText().toString());
            shown[0].dismiss();
            // The page's queued dialogs are cleared so that the next round's dialog is the one
            // found showing.
            OrderedDialogShowUtil.clear(page);
        }
        // The last currentServer call set "9.0.1", so the no-network case runs on that layout.
        AssociatedAccountActivity page = open(new Intent());
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        fill(root, "127.0.0.1", port, "zhangsan", "Abc12345");
        // With no active network the check fails before any request, giving the net-error string
        // with -1009.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        root.findViewById(R.id.btn_server_set_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.common_net_error) + " [-1009]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        OrderedDialogShowUtil.clear(page);
    }
}
