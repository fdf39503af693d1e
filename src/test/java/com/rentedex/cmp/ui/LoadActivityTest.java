/*
 * Drives LoadActivity through Robolectric against a local OaServer to check the app's start: the
 * privacy gate and guide, security warnings, deep links and push extras, saved-account, token and
 * offline logins, device binding, VPN password change, gesture and face checks, and the login
 * screen. setUp starts the server, stores its address as the preset and clears the static server,
 * session and dialog queue; tearDown stops it and resets offline and VPN state. Tests advance by
 * waiting: waitFor idles the main looper until a value appears, nextStarted drains started intents
 * until one targets the wanted activity, and savedUser prepares the stored server and user that
 * later-start tests need.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.rentedex.cmp.vpn.SaveVPNUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start through LoadActivity as Android starts it, with the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown; tests read its url and, through posted, the
     * request bodies it received.
     */
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        // The preference holds the real server address while the static field gets another one;
        // the cold-start test expects the field to equal the server's url after consent, so the
        // start copies the stored value over it.
        SpeechApp.getInstance().getSharedPreferences().edit().putString("preset_server_addr", server.url()).apply();
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
        // Server, session and dialog queue are static and outlive a test, so each is cleared here.
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // The offline flag and VPN binding are static too; the offline and VPN tests would
        // otherwise leave them set.
        CMPUserInfoManager.setIsOffLineLogin(false);
        SangForVPNUtils.getInstance().bindVPN(null, null, null, null, null);
    }

    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Up to 300 rounds, each advancing the main looper's clock by 50 ms and then sleeping 20
        // ms for background threads, so both posted delays and network replies can complete.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Both null and Boolean.FALSE mean not yet, so the supplier can return an object or a
            // condition; a true condition is returned as Boolean.TRUE.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        // Fails once about 300 rounds pass without a value.
        throw new AssertionError("timed out");
    }

    public static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        return waitFor(() -> {
            Intent intent;
            // Drains the started-activity queue and drops intents for other activities; dropped
            // intents are also gone for later calls.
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
            // Only a MaterialDialog that is still showing counts, so a dismissed earlier one does
            // not end the wait.
            return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
        });
    }

    private ActivityController<LoadActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(LoadActivity.class, intent).setup();
    }

    private void agreeAndSkipGuide() throws InterruptedException {
        // Set before the click, so agreeing skips the guide and goes straight on to the launch
        // checks.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true).apply();
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Cold start: the splash shows (back is swallowed), the privacy gate asks; agreeing opens the guide of a first run, whose return goes on to the launch-source check. */
    @Test
    public void coldStartAsksPrivacyThenGuideThenLaunchCheck() throws Exception {
        ActivityController<LoadActivity> controller = start(new Intent());
        assertNotNull(controller.get().findViewById(R.id.iv_main_bg));
        // True means back was consumed, so the splash does not close.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent guide = nextStarted(GuideActivity.class);
        // Agreeing stores that the privacy gate need not show again.
        assertTrue(!SpeechApp.getInstance().getSharedPreferences().getBoolean("IS_SHOW_PRIVACY_SYSTEM", true));
        assertEquals(server.url(), LoadActivity.PRESET_SERVER_ADDR);
        Robolectric.buildActivity(GuideActivity.class, guide).setup().get().findViewById(R.id.btn_guide_start).performClick();
        // The guide's result is handed to LoadActivity directly, since Robolectric does not pass
        // results between activities by itself.
        shadowOf(controller.get()).receiveResult(guide, Activity.RESULT_OK, null);
        // no server stored yet: the launch-source check ends on the login screen
        nextStarted(LoginActivity.class);
        assertTrue(GuideActivity.isGuideFinish());
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Collects every dialog shown so far, not only the latest, and skips those without a
            // content text view.
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null) {
                texts.add(((MaterialDialog) dialog).getContentView().getText().toString());
            }
        }
        return texts;
    }

    /** After consent the checks warn: a rooted device (its emulator check skipped), an emulator, and a build not signed with the app's key. */
    @Test
    public void securityWarningsAfterConsent() throws Exception {
        String root = RuntimeEnvironment.getApplication().getString(R.string.secure_warning_root_content);
        String emulator = RuntimeEnvironment.getApplication().getString(R.string.secure_warning_emulator_content);
        String sign = RuntimeEnvironment.getApplication().getString(R.string.secure_warning_sign_content);
        ShadowBuild.setTags("test-keys");
        // Both tags and fingerprint carry test-keys, and the fingerprint is generic too, yet the
        // emulator warning must stay absent.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic:15/test-keys");
        // the device-bind request keeps the splash open while the checks run
        start(new Intent().putExtra("requestDeviceBind", true));
        agreeAndSkipGuide();
        waitFor(() -> dialogTexts().contains(root) && dialogTexts().contains(sign));
        assertFalse(dialogTexts().contains(emulator));
        // With release-keys tags only the generic fingerprint remains, so this second start shows
        // the emulator warning; the list still holds the first start's dialogs.
        ShadowBuild.setTags("release-keys");
        start(new Intent().putExtra("requestDeviceBind", true));
        waitFor(() -> dialogTexts().contains(emulator));
    }

    /** The privacy gate's detail opens the policy; refusing shows the tip, whose sure asks again and whose cancel closes the app. */
    @Test
    public void privacyDetailAndRefusal() throws Exception {
        ActivityController<LoadActivity> controller = start(new Intent());
        MaterialDialog privacy = privacyDialog();
        // NEUTRAL is the detail button; it opens the policy while the gate stays open, so the same
        // dialog is refused below.
        privacy.getActionButton(DialogAction.NEUTRAL).performClick();
        nextStarted(PrivacyProtectionActivity.class);
        for (int round = 0; round < 2; round++) {
            // Copied to an effectively final local so the lambdas can compare against it.
            MaterialDialog gate = privacy;
            gate.getActionButton(DialogAction.NEGATIVE).performClick();
            // A dialog newer than the gate is the refusal tip.
            MaterialDialog tip = waitFor(() -> ShadowDialog.getLatestDialog() != gate ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
            assertEquals(controller.get().getString(R.string.common_privacy_show), tip.getContentView().getText().toString());
            // The first round presses sure, which brings the gate back; the second presses cancel,
            // which finishes the activity.
            tip.getActionButton(round == 0 ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
            if (round == 0) {
                privacy = waitFor(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog().isShowing()
                        ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
            }
        }
        waitFor(() -> controller.get().isFinishing());
    }

    /** autoLogin=false goes to the login screen without the gate. */
    @Test
    public void noAutoLoginOpensLoginScreen() throws Exception {
        // With autoLogin false, the login screen opens without any dialog being answered.
        start(new Intent().putExtra("autoLogin", false));
        nextStarted(LoginActivity.class);
    }

    /** Push options that are no JSON give the format-error toast and no push. */
    @Test
    public void badPushOptionsToast() throws Exception {
        // The guide is marked done, so agreeing goes on to the push handling.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true).apply();
        start(new Intent().putExtra("options", "{bad"));
        privacyDialog().getActionButton(DialogAction.POSITIVE).performClick();
        String toast = waitFor(ShadowToast::getTextOfLatestToast);
        // Only the start is compared, so further text after the resource string is allowed.
        assertTrue(toast.startsWith(RuntimeEnvironment.getApplication().getString(R.string.param_format_error)));
        nextStarted(LoginActivity.class);
    }

    /** A deep link with an unreachable serverUrl: toast with the address and the login screen. */
    @Test
    public void deepLinkWithUnreachableServerGoesToLogin() throws Exception {
        String unreachable = "127.0.0.1:1";
        // loginParams is URL-encoded JSON in the query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rentedex://m3?loginParams="
                + Uri.encode("{\"serverUrl\":\"" + unreachable + "\"}")));
        start(intent);
        agreeAndSkipGuide();
        nextStarted(LoginActivity.class);
        // The unreachable address becomes the preset one even though the login there fails.
        assertEquals(unreachable, LoadActivity.PRESET_SERVER_ADDR);
    }

    /** J9: a deep link's loginParams with a serverUrl without scheme (http and https tried), name and password log in there. */
    @Test
    public void deepLinkLoginParamsLogIn() throws Exception {
        // The scheme is stripped from the server url, so the start must add one itself.
        String params = new org.json.JSONObject().put("serverUrl", server.url().substring("http://".length()))
                .put("name", "zhangsan").put("password", "Abc12345").toString();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("rentedex://m3?loginParams=" + Uri.encode(params))));
        agreeAndSkipGuide();
        nextStarted(MainActivity.class);
        // The server receives the deep link's params unchanged as loginParams of the first login
        // post.
        assertEquals(params, new org.json.JSONObject(server.posted("/api/verification/login").get(0)).getString("loginParams"));
        // The same user id that savedUser stores for this account.
        assertEquals("1001", CMPUserInfoManager.getUserInfo().getUserID());
    }

    private UserInfo savedUser() {
        return savedUser(server);
    }

    /** A stored server and user (zhangsan) whose last login was by account; the privacy gate and guide done. */
    public static UserInfo savedUser(OaServer server) {
        // Guide done and privacy gate already answered, so a start goes straight to the login.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("loginType", 0).edit()
                .putString("lastLoginType", AndroidDesUtil.encode("ip")).apply();
        // The id joins a fixed prefix and the url; the face-ID preference key is built from this
        // id plus the user id.
        String serverId = "oa-demo_" + server.url();
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(serverId);
        object.setJsonString("{\"serverID\":\"" + serverId + "\",\"serverurl\":\"" + server.url() + "\",\"serverVersion\":\"9.0.1\"}");
        ServerInfoManager.setServerInfoByRealm(object, true);
        UserInfo user = new UserInfo();
        user.setServerID(serverId);
        user.setUserID("1001");
        // Name and password are stored encoded, as the app reads them.
        user.setLoginName(AndroidDesUtil.encode("zhangsan"));
        user.setUserPassword(AndroidDesUtil.encode("Abc12345"));
        CMPUserInfoManager.setUserInfo(user);
        return user;
    }

    /**
     * Later starts: with the saved account login (main waits for the first package check), then with the
     * session's valid token (fast login, no new login request), then offline: without network, and when the server is gone.
     */
    @Test
    public void laterStartsSavedLoginThenTokenThenOffline() throws Exception {
        savedUser();
        start(new Intent());
        Intent main = nextStarted(MainActivity.class);
        // fastLogin is true on this path even though a login request was sent.
        assertTrue(main.getBooleanExtra("fastLogin", false));
        // Exactly one login post for the saved account.
        assertEquals(1, server.posted("/api/verification/login").size());
        // The app package has been unpacked, with its index.html, before main opens.
        assertTrue(new File(CMPCheckUpdate.appFolder("52"), "index.html").exists());
        assertNotNull(CookieManager.getSession().getToken());
        // The nav bar arrives later, so it is waited for rather than asserted at once.
        waitFor(() -> NavBarUtile.getLocalNavBar() != null);

        start(new Intent());
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("fastLogin", false));
        // Still one login post: this start used the session token and sent none.
        assertEquals(1, server.posted("/api/verification/login").size());
        assertFalse(CMPUserInfoManager.isOffLineLogin());

        // With no active network the start goes offline: fastLogin is false and the offline flag
        // is set.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(new Intent());
        assertFalse(nextStarted(MainActivity.class).getBooleanExtra("fastLogin", true));
        assertTrue(CMPUserInfoManager.isOffLineLogin());

        // the saved login finds the server gone (-1001): offline login on the kept session
        CMPUserInfoManager.setIsOffLineLogin(false);
        // The network is restored, so the only failure left is the stopped server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        SessionInfo session = CookieManager.getSession();
        // Blanking the token forces a real login request, which then fails against the stopped
        // server.
        session.setToken("");
        CookieManager.setSession(session);
        server.stop();
        start(new Intent());
        nextStarted(MainActivity.class);
        assertTrue(CMPUserInfoManager.isOffLineLogin());
    }

    /** -3010 on the saved login (wangwu's device is not bound): the bind dialog's sure sends the bind request, then the login screen. */
    @Test
    public void savedLoginOnUnboundDeviceRequestsBinding() throws Exception {
        UserInfo user = savedUser();
        // A second account replaces the stored user on the same server, which changes the login
        // the start sends.
        user.setUserID("1003");
        user.setLoginName(AndroidDesUtil.encode("wangwu"));
        user.setUserPassword(AndroidDesUtil.encode("Wangwu01"));
        CMPUserInfoManager.setUserInfo(user);
        start(new Intent());
        String bindTip = RuntimeEnvironment.getApplication().getString(R.string.login_bindtip);
        waitFor(() -> dialogTexts().contains(bindTip));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        // The bind request may post after the login screen has started, so it is awaited.
        waitFor(() -> server.posted("/api/bind/apply").size() == 1);
    }

    /** An expired VPN password at start: the change screen's new password is kept in the server's VPN record and the start goes on to main. */
    @Test
    public void expiredVpnPasswordChangedThenMain() throws Exception {
        savedUser();
        String serverId = ServerInfoManager.getServerInfo().getServerID();
        // A VPN record saved under the stored server's id; the start opens the change screen for
        // it.
        SaveVPNUtils.saveVPN(serverId, null, "https://vpn.oa.test:4430", "expireduser", "Old12345", null);
        ActivityController<LoadActivity> load = start(new Intent());
        Intent change = nextStarted(VPNChangPWActivity.class);
        VPNChangPWActivity screen = Robolectric.buildActivity(VPNChangPWActivity.class, change).setup().get();
        ((ClearAbleEditText) screen.findViewById(R.id.et_vpn_set_pw_first)).setText("New12345a");
        ((ClearAbleEditText) screen.findViewById(R.id.et_vpn_set_pw)).setText("New12345a");
        screen.findViewById(R.id.btn_vpn_set_save).performClick();
        waitFor(screen::isFinishing);
        // The change screen's result is handed back to LoadActivity directly, which lets the start
        // continue to main.
        shadowOf(load.get()).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        nextStarted(MainActivity.class);
        // The new password replaced the old one in the saved record.
        assertEquals("New12345a", SaveVPNUtils.getVPN(serverId, null).pwVPN);
    }

    /** On a pad the saved login lands on the pad main screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xlarge-land")
    public void padStartOpensPadMain() throws Exception {
        savedUser();
        start(new Intent());
        // The xlarge-land qualifiers make the device a pad.
        nextStarted(com.rentedex.cmp.ui.main.PadMainActivity.class);
    }

    /** A push's options (appData naming the current server, readOnly) reach the main screen with the saved login. */
    @Test
    public void pushOptionsGoToMain() throws Exception {
        savedUser();
        String options = new org.json.JSONObject().put("appData", new org.json.JSONObject()
                .put("serverId", ServerInfoManager.getServerInfo().getServerID()).put("readOnly", "1").toString()).toString();
        start(new Intent().putExtra("options", options));
        Intent main = nextStarted(MainActivity.class);
        // The options pass on unchanged, and readOnly is copied out of appData into its own extra.
        assertTrue(main.getBooleanExtra("isPush", false));
        assertEquals(options, main.getStringExtra("pushOptions"));
        assertEquals("1", main.getStringExtra("readOnly"));
    }

    /** A tapped IM push (its message in the extra data) reaches the main screen with the saved login. */
    @Test
    public void imPushGoesToMain() throws Exception {
        savedUser();
        // The parcelable message is passed whole as the data extra and reaches main intact.
        start(new Intent().putExtra("data", new io.rong.push.notification.PushNotificationMessage("PRIVATE", "1002", "hi")));
        Intent main = nextStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("isPush", false));
        assertEquals("1002", ((io.rong.push.notification.PushNotificationMessage) main.getParcelableExtra("data")).getTargetId());
    }

    /** -3202 on the saved login: the stored password is cleared and the login screen opens. */
    @Test
    public void savedLoginWithChangedPasswordClearsIt() throws Exception {
        UserInfo user = savedUser();
        // A password the server does not accept, so the saved login fails.
        user.setUserPassword(AndroidDesUtil.encode("Old12345"));
        CMPUserInfoManager.setUserInfo(user);
        start(new Intent());
        nextStarted(LoginActivity.class);
        // Cleared to an empty string, not removed.
        assertEquals("", CMPUserInfoManager.getUserInfo().getUserPassword());
    }

    private static void answerAlert(String text) throws InterruptedException {
        // Only a showing AlertDialog counts, so a stale one does not end the wait.
        android.app.AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ShadowAlertDialog.getLatestAlertDialog() : null);
        // With text, the dialog's view is an EditText that receives it; null confirms the prompt
        // as it is.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The gesture gate of a later start: a wrong gesture leads to the login screen, the right one on to the login and main. */
    @Test
    public void gestureGate() throws Exception {
        UserInfo user = savedUser();
        user.setSetGesture(true);
        // The gesture is stored encoded, as the app keeps it.
        user.setGesturePassword(AndroidDesUtil.encode("2580"));
        CMPUserInfoManager.setUserInfo(user);
        start(new Intent());
        answerAlert("1111");
        nextStarted(LoginActivity.class);
        // A second start after the wrong gesture asks again.
        start(new Intent());
        answerAlert("2580");
        nextStarted(MainActivity.class);
    }

    /** J10: with face-ID login on, the saved login asks for the face before main. */
    @Test
    public void faceIdQuickLogin() throws Exception {
        savedUser();
        // The per-user face-ID switch; its key joins the server id and the user id.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
                .putBoolean("faceId_oa-demo_" + server.url() + "_1001", true).apply();
        // Set true so the face prompt succeeds when confirmed.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("face_stand_in_match", true).apply();
        start(new Intent());
        answerAlert(null);
        nextStarted(MainActivity.class);
    }

    /** The login screen with no stored server: the preset address is verified, a wrong password is shown, the right one opens main. */
    @Test
    public void loginScreenWithPresetServer() throws Exception {
        // With no stored server, the login screen uses this preset address.
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The server's error message is shown as the toast.
        assertEquals("用户名或密码错误", waitFor(ShadowToast::getTextOfLatestToast));
        // The server is stored after verification even though the password was wrong.
        assertNotNull(ServerInfoManager.getServerInfo());
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText("Abc12345");
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(MainActivity.class);
        assertEquals("ip", AndroidDesUtil.decode(login.getSharedPreferences("loginType", 0).getString("lastLoginType", null)));
    }

    /** J6 on the login screen (lisi): the second factor's SMS code, then main; J5: the next start logs in with the SMS token. */
    @Test
    public void secondFactorThenSmsTokenRelogin() throws Exception {
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("Lisi2024");
        login.findViewById(R.id.btn_login).performClick();
        // The SMS code typed into the second-factor prompt.
        answerAlert("135790");
        nextStarted(MainActivity.class);
        assertEquals("doubleVerify", AndroidDesUtil.decode(login.getSharedPreferences("loginType", 0).getString("lastLoginType", null)));

        // A new start needs the gate and guide done; clearing the session forces a login post.
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
        CookieManager.setSession(null);
        start(new Intent());
        nextStarted(MainActivity.class);
        List<String> logins = server.posted("/api/verification/login");
        // Two posts came from the login screen; the third, from the restart, carries the token.
        assertEquals(3, logins.size());
        assertTrue(new org.json.JSONObject(logins.get(2)).has("token"));
    }
}
