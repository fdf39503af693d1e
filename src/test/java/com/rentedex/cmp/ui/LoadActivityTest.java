package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start through LoadActivity as Android starts it, with the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        SpeechApp.getInstance().getSharedPreferences().edit().putString("preset_server_addr", server.url()).apply();
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        return waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    return intent;
                }
            }
            return null;
        });
    }

    private static MaterialDialog privacyDialog() throws InterruptedException {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
        });
    }

    private ActivityController<LoadActivity> start(Intent intent) {
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    private void agreeAndSkipGuide() throws InterruptedException {
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true).apply();
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Cold start: the splash shows, the privacy gate asks; agreeing goes on to the guide of a first run. */
    @Test
    public void coldStartAsksPrivacyThenOpensGuide() throws Exception {
        ActivityController<LoadActivity> controller = start(new Intent());
        assertNotNull(controller.get().findViewById(R.id.iv_main_bg));
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
        nextStarted(GuideActivity.class);
        assertTrue(!SpeechApp.getInstance().getSharedPreferences().getBoolean("IS_SHOW_PRIVACY_SYSTEM", true));
        assertEquals(server.url(), LoadActivity.PRESET_SERVER_ADDR);
    }

    /** Refusing the privacy policy shows the tip; its cancel closes the app. */
    @Test
    public void refusingPrivacyThenCancelCloses() throws Exception {
        ActivityController<LoadActivity> controller = start(new Intent());
        MaterialDialog privacy = privacyDialog();
        privacy.getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog tip = waitFor(() -> ShadowDialog.getLatestDialog() != privacy ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(controller.get().getString(R.string.common_privacy_show), tip.getContentView().getText().toString());
        tip.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> controller.get().isFinishing());
    }

    /** autoLogin=false goes to the login screen without the gate. */
    @Test
    public void noAutoLoginOpensLoginScreen() throws Exception {
        start(new Intent().putExtra("autoLogin", false));
        nextStarted(LoginActivity.class);
    }

    /** Push options that are no JSON give the format-error toast and no push. */
    @Test
    public void badPushOptionsToast() throws Exception {
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true).apply();
        start(new Intent().putExtra("options", "{bad"));
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
        String toast = waitFor(ShadowToast::getTextOfLatestToast);
        assertTrue(toast.startsWith(RuntimeEnvironment.getApplication().getString(R.string.param_format_error)));
        nextStarted(LoginActivity.class);
    }

    /** A deep link with an unreachable serverUrl: toast with the address and the login screen. */
    @Test
    public void deepLinkWithUnreachableServerGoesToLogin() throws Exception {
        String unreachable = "127.0.0.1:1";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rentedex://m3?loginParams="
                + Uri.encode("{\"serverUrl\":\"" + unreachable + "\"}")));
        start(intent);
        agreeAndSkipGuide();
        nextStarted(LoginActivity.class);
        assertEquals(unreachable, LoadActivity.PRESET_SERVER_ADDR);
    }

    /** A later start with the saved account login: the preset server is verified, the login runs, the main screen opens. */
    @Test
    public void savedLoginGoesToMain() throws Exception {
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("loginType", 0).edit()
                .putString("lastLoginType", AndroidDesUtil.encode("ip")).apply();
        // the user of an earlier login, kept under the server's id
        String serverId = "oa-demo_" + server.url();
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(serverId);
        object.setJsonString("{\"serverID\":\"" + serverId + "\",\"serverurl\":\"" + server.url() + "\",\"serverVersion\":\"9.0.1\"}");
        ServerInfoManager.setServerInfoByRealm(object, true);
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo user = new com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo();
        user.setServerID(serverId);
        user.setUserID("1001");
        user.setLoginName(AndroidDesUtil.encode("zhangsan"));
        user.setUserPassword(AndroidDesUtil.encode("Abc12345"));
        CMPUserInfoManager.setUserInfo(user);
        start(new Intent());
        Intent main = nextStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("fastLogin", false));
        assertEquals(1, server.posted("/api/verification/login").size());
        assertNotNull(CookieManager.getSession().getToken());
    }

    /** The login screen with no stored server: the preset address is verified, a wrong password is shown, the right one opens main. */
    @Test
    public void loginScreenWithPresetServer() throws Exception {
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名或密码错误", waitFor(ShadowToast::getTextOfLatestToast));
        assertNotNull(ServerInfoManager.getServerInfo());
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText("Abc12345");
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(MainActivity.class);
        assertEquals("ip", AndroidDesUtil.decode(login.getSharedPreferences("loginType", 0).getString("lastLoginType", null)));
    }
}
