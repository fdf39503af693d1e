/*
 * Runs each login kind against a server started for the test and checks both what is stored after
 * success and the error code that reaches the listener on failure. Setup starts the server, stores
 * a server entry pointing at it, clears the session and builds a LoginActivity to host the logins.
 * tearDown stops the server. login copies an input listener's fields into a recording listener and
 * waits for its answer.
 */
package com.rentedex.cmp.manager.user;

import android.app.Activity;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import oa.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The login kinds of LoginUtile against the OA server stand-in, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginUtileTest {
    private OaServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        String serverId = "oa-demo_" + server.url();
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(serverId);
        object.setJsonString("{\"serverID\":\"" + serverId + "\",\"serverurl\":\"" + server.url() + "\",\"serverVersion\":\"9.0.1\"}");
        ServerInfoManager.setServerInfoByRealm(object, true);
        // Each test starts with no session.
        CookieManager.setSession(null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a login with the input's fields; the answer: "ok" or the error. */
    private Object login(LoginUtile.LoginListener in) throws InterruptedException {
        // The callbacks may run off the test thread, so the result passes through an
        // AtomicReference and waitFor is given its getter.
        AtomicReference<Object> result = new AtomicReference<>();
        LoginUtile.LoginListener listener = new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
                result.set("ok");
            }

            @Override
            protected void onError(CMPErrorCode error) {
                result.set(error);
            }

            @Override
            protected void onServerChange(CMPResultCallback<Boolean> callback) {
                // Agreeing to every server change lets logins that switch servers, such as the
                // phone and org-code logins, run to the end.
                callback.onSuccess(true);
            }
        };
        // Only the fields are taken from the input; its own callbacks are never used.
        listener.account = in.account;
        listener.passWord = in.passWord;
        listener.isPhoneVerifyLogin = in.isPhoneVerifyLogin;
        listener.isPhoneVerifyLoginByMsg = in.isPhoneVerifyLoginByMsg;
        listener.verify = in.verify;
        listener.userName = in.userName;
        listener.orgCode = in.orgCode;
        listener.isMokey = in.isMokey;
        listener.isPhoneLogin = in.isPhoneLogin;
        listener.token = in.token;
        listener.tokenExpire = in.tokenExpire;
        new LoginUtile(activity).login(listener);
        return LoadActivityTest.waitFor(result::get);
    }

    private static LoginUtile.LoginListener input(String account, String password) {
        // This listener only carries fields, and login ignores its empty callbacks.
        LoginUtile.LoginListener listener = new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
            }

            @Override
            protected void onError(CMPErrorCode error) {
            }
        };
        listener.account = account;
        listener.passWord = password;
        return listener;
    }

    /** J1/J2/J11/J19: account and password; the user, the session and the config chain are stored, the packages installed. */
    @Test
    public void accountLogin() throws Exception {
        assertEquals("ok", login(input("zhangsan", "Abc12345")));
        assertEquals("1001", CMPUserInfoManager.getUserInfo().getUserID());
        // The stored password is encoded, and decoding it gives back the password that was typed.
        assertEquals("Abc12345", AndroidDesUtil.decode(CMPUserInfoManager.getUserInfo().getUserPassword()));
        assertNotNull(CookieManager.getSession().getJsessionId());
        assertTrue(CookieManager.isTokenOk(true));
        // The folder for app 52 must exist and hold index.html, which shows the package was
        // unpacked.
        assertNotNull(CMPCheckUpdate.appFolder("52"));
        assertTrue(new java.io.File(CMPCheckUpdate.appFolder("52"), "index.html").exists());
    }

    /** Wrong password: the server's code reaches the listener; so does a hash-config request that fails. */
    @Test
    public void wrongPassword() throws Exception {
        Object result = login(input("zhangsan", "nope"));
        assertEquals(-3202, ((CMPErrorCode) result).getCode());
        // With the server stopped, the second login cannot reach it and ends in an error object
        // instead of ok.
        server.stop();
        assertTrue(login(input("zhangsan", "Abc12345")) instanceof CMPErrorCode);
    }

    /** J17 and the -3010 answer: a device that must be bound gets -3010; after the bind request -3005 (waiting). */
    @Test
    public void deviceBindRequest() throws Exception {
        assertEquals(-3010, ((CMPErrorCode) login(input("wangwu", "Wangwu01"))).getCode());
        AtomicReference<Boolean> applied = new AtomicReference<>();
        // false and the account name go with the bind request; success with true means the server
        // accepted it.
        LoginUtile.requestDeviceBind(activity, false, "wangwu", new CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                applied.set(ok);
            }

            @Override
            public void onError(CMPErrorCode error) {
                applied.set(false);
            }
        });
        assertTrue(LoadActivityTest.waitFor(applied::get));
        assertEquals(-3005, ((CMPErrorCode) login(input("wangwu", "Wangwu01"))).getCode());
    }

    /** J3: phone number with no server: the cloud directory (pointed here by its setting) names the server, the login runs there. */
    @Test
    public void phoneLoginFindsServerInCloud() throws Exception {
        // Removing the stored server makes the phone login find one through the cloud directory.
        ServerInfoManager.deleteServerInfo(ServerInfoManager.getServerInfo().getServerID());
        SpeechApp.getInstance().getSharedPreferences().edit().putString("cloud_directory_url", server.url()).apply();
        LoginUtile.LoginListener listener = input("13800000009", "Abc12345");
        listener.isPhoneLogin = true;
        // A number the directory does not know gives 2001. A known number logs in, and the server
        // entry is stored with its URL and that phone number.
        assertEquals(2001, ((CMPErrorCode) login(listener)).getCode());
        listener = input("13800000001", "Abc12345");
        listener.isPhoneLogin = true;
        assertEquals("ok", login(listener));
        assertEquals(server.url(), ServerInfoManager.getServerInfo().getServerurl());
        assertEquals("13800000001", ServerInfoManager.getServerInfo().getPhoneNumber());
        assertEquals("1001", CMPUserInfoManager.getUserInfo().getUserID());
    }

    /** J4: SMS code login with the signed request. */
    @Test
    public void smsCodeLogin() throws Exception {
        LoginUtile.LoginListener listener = input("13800000001", "");
        listener.isPhoneVerifyLoginByMsg = true;
        listener.isPhoneVerifyLogin = true;
        listener.verify = "246810";
        listener.userName = "zhangsan";
        assertEquals("ok", login(listener));
        assertNotNull(CMPUserInfoManager.getUserInfo().getToken());
        // the stored token once it has expired: the login says so and sends nothing
        listener.token = CMPUserInfoManager.getUserInfo().getToken();
        // An encoded expiry of 1 marks the stored token as expired.
        listener.tokenExpire = AndroidDesUtil.encode("1");
        assertTrue(login(listener) instanceof CMPErrorCode);
        // Only the first, successful login reached the verification endpoint; the expired attempt
        // posted nothing.
        assertEquals(1, server.posted("/api/verification/login").size());
    }

    /** J7: org code lookup, then the login on the server it names; an unknown code is an error. */
    @Test
    public void orgCodeLogin() throws Exception {
        // The org lookup is pointed at the test server's /open/org path.
        OrgInfoUtil.cur.url = server.url() + "/open/org";
        LoginUtile.LoginListener listener = input("zhangsan", "Abc12345");
        listener.orgCode = "NOPE";
        assertTrue(login(listener) instanceof CMPErrorCode);
        listener.orgCode = "DEMO01";
        assertEquals("ok", login(listener));
    }

    /** J8: the mokey key signs a token the server accepts. */
    @Test
    public void mokeyLogin() throws Exception {
        // The secret comes from the server's own data, so the token signed with it is one the
        // server accepts.
        SpeechApp.getInstance().getSharedPreferences().edit().putString("mokey_secret", server.data.getString("mokeySecret")).apply();
        LoginUtile.LoginListener listener = input("zhangsan", "");
        listener.isMokey = true;
        assertEquals("ok", login(listener));
    }
}
