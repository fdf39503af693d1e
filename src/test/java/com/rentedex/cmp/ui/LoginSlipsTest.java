/*
 * Starts the app from LoadActivity against a local OA server and checks what happens around the
 * login. It covers the server check of a typed address, deleting a server from its settings page,
 * the page language chosen from the server's i18n support, AMap privacy consent, the H5 app list,
 * and the device-bind refusal. firstLoginScreen and logIn are public statics that
 * LoginSessionCookieTest also calls. The first sets the first-run preferences and returns the
 * login screen that the start opens; the second only types and taps, so callers wait for the
 * outcome. setUp clears the stored server, the session and the dialog queue before each test.
 */
package com.rentedex.cmp.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreen;
import com.rentedex.cmp.vpn.SaveVPNUtils;

import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import oa.OaServer;

import static android.os.Looper.getMainLooper;
import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's server check, server page, dialogs and first login, from the program's start (OA stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LoginSlipsTest {
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A first run (privacy and guide done, no server yet) with the preset address: the start ends on the login screen. */
    public static LoginActivity firstLoginScreen(String preset) throws InterruptedException {
        // Marks the guide done and the privacy prompt as shown, and supplies the preset address.
        // With no stored server, the start goes to the login screen.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).putString("preset_server_addr", preset).apply();
        Robolectric.buildActivity(LoadActivity.class, new Intent()).setup();
        // The intent the start sent is used to build the login screen, so extras such as the
        // preset reach it.
        return Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
    }

    /** Types the account and password and taps login. */
    public static void logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** zhangsan's first login through the login screen; the main screen it opens. */
    private MainActivity firstLoginToMain() throws InterruptedException {
        logIn(firstLoginScreen(server.url()), "zhangsan", "Abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        // Waits until the main screen has a current page, meaning its first page has been created.
        waitFor(main::getCurPage);
        return main;
    }

    @Test
    public void deletingTheCurrentServerDeletesItsVpnRecord() throws Exception {
        LoadActivityTest.savedUser(server);
        String serverId = ServerInfoManager.getServerInfo().getServerID();
        // The VPN record is keyed by the server id, so deleting the server must find and remove it
        // by that id.
        SaveVPNUtils.saveVPN(serverId, null, "https://vpn.oa.test:4430", "vpnuser", "Vpn12345", null);
        // With autoLogin false, the start stops at the login screen even though a saved user
        // exists.
        Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("autoLogin", false)).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        login.findViewById(R.id.tv_login_server).performClick();
        login.findViewById(R.id.btn_server_set_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(ServerInfoManager.getServerInfo(serverId));
        assertNull(SaveVPNUtils.getVPN(serverId, null));
    }

    /** A scheme-less address of an HTTP server that answers as no OA server: its http answer is told, not the https attempt's silence. */
    @Test
    public void schemeLessAddressOfAnotherHttpServerIsNoValidServer() throws Exception {
        String web = server.url().substring("http://".length()) + "/web";
        logIn(firstLoginScreen(web), "zhangsan", "Abc12345");
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.server_check_invalid) + " http://" + web;
        // the https attempt waits out the check's timeout (15 s)
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
    }

    /** The stored server keeps the update service and its i18n flag: the page's version check reaches it. */
    @Test
    public void storedServerKeepsItsUpdateServer() throws Exception {
        MainActivity main = firstLoginToMain();
        // Calls the plugin action the way a page would.
        MainScreen.exec(main, "CMPShellPlugin", "checkVersion", "[{}]");
        WebView view = (WebView) main.getCurPage().getWebView().getView();
        // waitFor returns once some JavaScript has been evaluated on the page's WebView.
        String js = waitFor(() -> shadowOf(view).getLastEvaluatedJavascript().isEmpty() ? null : shadowOf(view).getLastEvaluatedJavascript());
        // cb1 is the first callback id, and true marks success.
        assertTrue(js, js.startsWith("cordova.callbackFromNative('cb1',true,"));
        // Clears LanguageUtil's cached state so isLowSupport is worked out again from the stored
        // server.
        LanguageUtil.clear();
        assertTrue(LanguageUtil.isLowSupport());
    }

    /** A French device: after an old server with i18n (French pages), a login in the same run to an old one without it puts the pages in English. */
    @Test
    public void loginToAnOldServerWithoutI18nChangesThePagesLanguage() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        // the system language as a new process reads it
        ReflectionHelpers.setStaticField(LanguageUtil.class, "systemDef", "");
        // Version 7.0 with i18n is the first, French case.
        server.data.put("version", "7.0");
        MainActivity main = firstLoginToMain();
        assertEquals("(cmpLanguage:fr)", CordovaWebViewImpl.languageTag);
        OaServer old = OaServer.start();
        try {
            // A second server with its own id, version 7.0 and no i18n entry.
            old.data.put("serverId", "oa-old").put("version", "7.0").remove("i18n");
            main.finish();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
            login.findViewById(R.id.tv_login_server).performClick();
            // Gives the server settings page two seconds to appear.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            android.view.View page = login.getSupportFragmentManager().findFragmentById(R.id.fl_login_site).getView();
            ((com.rentedex.cmp.view.ClearAbleEditText) page.findViewById(R.id.et_server_set_port)).setText(old.url().substring(old.url().lastIndexOf(':') + 1));
            page.findViewById(R.id.btn_server_set_save).performClick();
            // The settings page's fragment is removed once the save has finished.
            waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.fl_login_site) == null);
            logIn(login, "zhangsan", "Abc12345");
            Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
            assertEquals("(cmpLanguage:en)", CordovaWebViewImpl.languageTag);
        } finally {
            old.stop();
            // Clears the cached language again so later tests read it afresh.
            ReflectionHelpers.setStaticField(LanguageUtil.class, "systemDef", "");
        }
    }

    /** The login screen's way to the main screen gives AMap's privacy consent, which the main screen's location upload needs. */
    @Test
    public void firstLoginGivesTheMapPrivacyConsent() throws Exception {
        // Both consents are set to false first, so the assertions show the login set them.
        MapsInitializer.updatePrivacyAgree(RuntimeEnvironment.getApplication(), false);
        ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), false);
        logIn(firstLoginScreen(server.url()), "zhangsan", "Abc12345");
        nextStarted(MainActivity.class);
        assertTrue(MapsInitializer.isPrivacyAgreed());
        assertTrue(ServiceSettings.isPrivacyAgreed());
    }

    /** After the login chain, the H5 store holds every app of the list. */
    @Test
    public void firstLoginHandsAllAppsToTheH5Store() throws Exception {
        firstLoginToMain();
        JSONArray apps = new JSONArray(LocalDataUtile.getDataForKey("app_info_key"));
        assertTrue(apps.length() > 0);
        // The two lists are compared as JSON text, so order and contents must match exactly.
        assertEquals(apps.toString(), new JSONObject(LocalDataUtile.getDataForKey("app_info_h5")).getJSONArray("apps").toString());
    }

    /** The start's device-bind request (wangwu's device is not bound): a refused application leads to the login screen too; one already on top is reused, not stacked. */
    @Test
    public void refusedDeviceBindLeadsToTheLoginScreen() throws Exception {
        // The saved user is switched to the account whose device is not bound, with id 1003 and
        // encoded credentials.
        UserInfo user = LoadActivityTest.savedUser(server);
        user.setUserID("1003");
        user.setLoginName(AndroidDesUtil.encode("wangwu"));
        user.setUserPassword(AndroidDesUtil.encode("Wangwu01"));
        CMPUserInfoManager.setUserInfo(user);
        Robolectric.buildActivity(LoadActivity.class, new Intent()).setup();
        String bindTip = RuntimeEnvironment.getApplication().getString(R.string.login_bindtip);
        // Waits for a MaterialDialog whose text is the bind tip, skipping any other dialog shown
        // first.
        MaterialDialog bind = waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && bindTip.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        // The route is static and overrides the server's answer with a refusal, so the finally
        // block removes it for the tests that follow.
        OaServer.route("/api/bind/apply", (oa, request) -> "{\"data\":{\"successFlag\":false,\"resultMessage\":\"申请被拒绝\"}}");
        try {
            bind.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> server.posted("/api/bind/apply").size() == 1);
            // The short sleep and the idle let the refusal's result, posted to the main thread,
            // start the next activity.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            OaServer.route("/api/bind/apply", null);
        }
        // The manifest's launch mode is singleTop, which makes a login screen already on top get
        // reused.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), LoginActivity.class), 0).launchMode);
    }
}
