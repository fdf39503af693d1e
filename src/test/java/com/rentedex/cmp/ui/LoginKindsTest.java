/*
 * Drives the login screen through each login kind and checks three things: which server it
 * reaches, the encoded values it saves under "loginType", and the body of the automatic login on
 * the next start. setUp points both the preset address and the cloud directory at one local OA
 * server, marks the guide and privacy steps done, and clears the stored server, the session and
 * the dialog queue, so each test begins like a fresh install. login() picks a kind, fills the
 * fields and taps login. nextStart() then clears the session and runs LoadActivity again, so the
 * saved login replays. The login runs asynchronously, so every result is awaited through
 * nextStarted or waitFor.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.manager.user.OrgInfoUtil;
import com.rentedex.cmp.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import oa.OaServer;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The login screen's kinds against the OA server stand-in: each to the main screen, then the next start logs in the same way. */
@RunWith(RobolectricTestRunner.class)
public class LoginKindsTest {
    /**
     * login() turns a kind into a spinner position by its index in this list, so "org" is position
     * 4. The tests only exercise the intended kind while the spinner lists the kinds in this same
     * order.
     */
    private static final List<String> KINDS = Arrays.asList("ip", "phone", "phoneVerify", "smsLogin", "org", "mokey");
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        // Both the preset and the cloud directory address point at the same server, so direct
        // logins and phone lookups all end there.
        SpeechApp.getInstance().getSharedPreferences().edit().putString("preset_server_addr", server.url())
                .putString("cloud_directory_url", server.url()).putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
        // The static preset is set next to the preference, so both carry this run's server
        // address.
        LoadActivity.PRESET_SERVER_ADDR = server.url();
        // Clears what an earlier test could leave behind: the chosen server, the HTTP session and
        // any queued dialogs.
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }

    @After
    public void tearDown() {
        // Frees the server's port after each test.
        server.stop();
    }

    /** Chooses the kind on a login screen (of the intent), fills the fields given and logs in. */
    private static LoginActivity login(Intent intent, String kind, String account, String password, String code, String org) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled. A null argument leaves a field empty, because TextView treats null text
        // as empty.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((Spinner) screen.findViewById(R.id.sp_login_kind)).setSelection(KINDS.indexOf(kind));
        ((EditText) screen.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_login_verify)).setText(code);
        ((EditText) screen.findViewById(R.id.et_login_org)).setText(org);
        // The click only starts the login; callers wait for its outcome.
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    private static String saved(String key) {
        // The "loginType" preferences hold encoded values, so they are decoded before being
        // compared with plain text.
        return AndroidDesUtil.decode(RuntimeEnvironment.getApplication().getSharedPreferences("loginType", 0).getString(key, null));
    }

    /** The next start from the launcher, with no session left; the screen it opens. */
    private static Intent nextStart(Class<? extends android.app.Activity> lands) throws Exception {
        // Without the cookie, the start cannot reuse the session and must log in again from the
        // saved data, which posts a new login request.
        CookieManager.setSession(null);
        Robolectric.buildActivity(LoadActivity.class, new Intent()).setup();
        return nextStarted(lands);
    }

    /** The last login request the server got. */
    private JSONObject lastLogin() throws Exception {
        // Takes the last posted body, so after nextStart this is the replayed login rather than
        // the one typed in.
        List<String> posted = server.posted("/api/verification/login");
        return new JSONObject(posted.get(posted.size() - 1));
    }

    /** Phone number with no server: an unknown number shows the cloud directory's error; a known one finds its server, and the next start logs in by phone. */
    @Test
    public void phoneLoginFindsServerInCloud() throws Exception {
        // The unknown number comes first: its login must fail with the cloud directory's message
        // before any server is chosen.
        login(new Intent(), "phone", "13800000009", "Abc12345", null, null);
        assertEquals("该手机号未注册", waitFor(ShadowToast::getTextOfLatestToast));
        login(new Intent(), "phone", "13800000001", "Abc12345", null, null);
        nextStarted(MainActivity.class);
        // The cloud lookup set the stored server to the local server's address.
        assertEquals(server.url(), ServerInfoManager.getServerInfo().getServerurl());
        assertEquals("phone", saved("lastLoginType"));
        assertEquals("13800000001", saved("phoneNumber"));
        nextStart(MainActivity.class);
        JSONObject relogin = lastLogin();
        // A replayed phone-and-password login is sent as type 1. The phoneVerify test expects type
        // 2.
        assertEquals(1, relogin.getInt("login_type"));
        // The phone number goes out encoded, so it is decoded for the check.
        assertEquals("13800000001", AndroidDesUtil.decode(relogin.getString("login_mobliephone")));
    }

    /** SMS code (the code field asked for, then sent); the next start logs in with the SMS token instead. */
    @Test
    public void smsCodeLoginThenToken() throws Exception {
        // The password stays empty; only the phone number and the SMS code are sent.
        login(new Intent(), "smsLogin", "13800000001", "", "246810", null);
        nextStarted(MainActivity.class);
        // The first post is the typed login, which carries the code.
        assertEquals("246810", new JSONObject(server.posted("/api/verification/login").get(0)).getString("login_smsVerifyCode"));
        assertEquals("smsLogin", saved("lastLoginType"));
        nextStart(MainActivity.class);
        // The replay carries a token, not the earlier code.
        assertTrue(lastLogin().has("token"));
    }

    /** Phone, password and SMS code; an empty code sends nothing, a wrong code stays; the next start logs in by phone and password without a code. */
    @Test
    public void phoneVerifyLoginThenPassword() throws Exception {
        LoginActivity screen = login(new Intent(), "phoneVerify", "13800000002", "Lisi2024", "", null);
        // With the code field empty, the screen refuses locally: a toast appears and nothing is
        // posted.
        assertEquals(screen.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/api/verification/login").isEmpty());
        // Resets the toast record, so the next wait sees only the new toast.
        ShadowToast.reset();
        // The server rejects the code 000000 and the screen stays open, so its own field can be
        // corrected and the button tapped again.
        screen = login(new Intent(), "phoneVerify", "13800000001", "Abc12345", "000000", null);
        assertEquals("验证码错误", waitFor(ShadowToast::getTextOfLatestToast));
        ((EditText) screen.findViewById(R.id.et_login_verify)).setText("246810");
        screen.findViewById(R.id.btn_login).performClick();
        nextStarted(MainActivity.class);
        // This kind saves the phone number under "phoneNumberSMS", not "phoneNumber".
        assertEquals("13800000001", saved("phoneNumberSMS"));
        nextStart(MainActivity.class);
        JSONObject relogin = lastLogin();
        assertEquals(2, relogin.getInt("login_type"));
        // The replay sends an empty code field rather than leaving the key out.
        assertEquals("", relogin.getString("login_smsVerifyCode"));
    }

    /** Org code: the lookup names the server, the login runs there; the next start looks the code up again. */
    @Test
    public void orgCodeLogin() throws Exception {
        // Sends the org lookup to the local server. Resetting the server info makes the lookup the
        // only way to find a server.
        OrgInfoUtil.cur.url = server.url() + "/open/org";
        ServerInfoManager.resetServerInfo();
        login(new Intent(), "org", "zhangsan", "Abc12345", null, "DEMO01");
        nextStarted(MainActivity.class);
        assertEquals("DEMO01", saved("orgCode"));
        assertEquals("1001", saved("userID"));
        nextStart(MainActivity.class);
        // There are two lookups: one for the first login and one at the next start, so the code is
        // resolved again each time.
        assertEquals(2, server.posted("/open/org").size());
    }

    /** Mokey: the key signs the account's token; the next start comes back to the login screen with the mokey kind chosen. */
    @Test
    public void mokeyLogin() throws Exception {
        // Copies the server's mokey secret into the app preferences, where the signing reads it.
        SpeechApp.getInstance().getSharedPreferences().edit().putString("mokey_secret", server.data.getString("mokeySecret")).apply();
        login(new Intent(), "mokey", "zhangsan", "", null, null);
        nextStarted(MainActivity.class);
        assertEquals("mokey_m3", new JSONObject(server.posted("/api/verification/login").get(0)).getString("trustdo_type"));
        // This kind is not replayed: the next start opens the login screen, built here from the
        // intent that start sent.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, nextStart(LoginActivity.class)).setup().get();
        assertEquals(KINDS.indexOf("mokey"), ((Spinner) screen.findViewById(R.id.sp_login_kind)).getSelectedItemPosition());
        // Still only one login post, proving the start did not log in on its own.
        assertEquals(1, server.posted("/api/verification/login").size());
    }

    /** showVerify from the start: the verification-code field shows and its text goes with the account login. */
    @Test
    public void showVerifyFromStart() throws Exception {
        // These extras ask the start not to log in automatically and to show the verify field; the
        // login screen receives them through the forwarded intent.
        Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("autoLogin", false).putExtra("showVerify", true)).setup();
        Intent intent = nextStarted(LoginActivity.class);
        LoginActivity screen = login(intent, "ip", "zhangsan", "Abc12345", "7c3f", null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_login_verify).getVisibility());
        nextStarted(MainActivity.class);
        // The key really contains a dot: "login.VerifyCode".
        assertEquals("7c3f", new JSONObject(server.posted("/api/verification/login").get(0)).getString("login.VerifyCode"));
    }
}
