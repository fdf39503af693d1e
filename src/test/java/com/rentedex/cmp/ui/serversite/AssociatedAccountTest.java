package com.rentedex.cmp.ui.serversite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;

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

/** The associated-account screens in their host, against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssociatedAccountTest {
    private OaServer server;
    private String port;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        port = server.url().substring(server.url().lastIndexOf(':') + 1);
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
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
        object.setJsonString("{\"serverID\":\"home\",\"serverVersion\":\"" + version + "\",\"host\":\"home.oa.test\"}");
        ServerInfoManager.setServerInfoByRealm(object, true);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(View root, String url, String port, String user, String pwd) {
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_url)).setText(url);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_port)).setText(port);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_user_name)).setText(user);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_pwd)).setText(pwd);
        ((ClearAbleEditText) root.findViewById(R.id.et_server_set_hint)).setText("分公司");
    }

    private AssociatedAccountActivity open(Intent intent) {
        return Robolectric.buildActivity(AssociatedAccountActivity.class, intent).setup().get();
    }

    private AssociatedAccount addAccount(String version) throws InterruptedException {
        currentServer(version);
        AssociatedAccountActivity page = open(new Intent());
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        fill(root, "127.0.0.1", port, "zhangsan", "Abc12345");
        root.findViewById(R.id.btn_server_set_save).performClick();
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        AssociatedAccount saved = AssociatedAccountManager.getAccounts().get(0);
        assertEquals("zhangsan", saved.loginName);
        assertEquals("oa-demo_http://127.0.0.1:" + port, saved.serverId);
        assertNotNull(ServerInfoManager.getServerInfo(saved.serverId));
        return saved;
    }

    @Test
    public void addAccountOnAV8Server() throws InterruptedException {
        addAccount("9.0.1");
        assertEquals(1, server.posted("/api/verification/login").size());
    }

    @Test
    public void addAccountOnAnOlderServer() throws InterruptedException {
        addAccount("7.1");
    }

    @Test
    public void editThenDeleteAnAccount() throws InterruptedException {
        AssociatedAccount saved = addAccount("9.0.1");
        AssociatedAccountActivity page = open(new Intent().putExtra("assAcc", saved));
        View root = page.findViewById(R.id.ass_scroll).getRootView();
        assertEquals("zhangsan", ((ClearAbleEditText) root.findViewById(R.id.et_server_set_user_name)).getText().toString());
        View delete = root.findViewById(R.id.btn_server_set_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(page.isFinishing());
        assertTrue(AssociatedAccountManager.getAccounts().isEmpty());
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
        assertEquals(page.getString(R.string.server_no_port), ShadowToast.getTextOfLatestToast());

        fill(root, "127.0.0.1", port, "zhangsan", "wrong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ok.performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AssociatedAccountManager.getAccounts().isEmpty());
    }
}
