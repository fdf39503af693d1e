/*
 * Checks that the session the app's HTTP layer holds after a login (JSESSIONID and ltoken) is
 * written into the WebView cookie store for the server address, and that update checks adopt a
 * JSESSIONID the server renews. It covers both routes to the main screen: a login typed on the
 * login screen, and a saved login replayed at start. setUp clears the stored server, the HTTP
 * session and every WebView cookie, so any cookie found was written during the test.
 * sessionReachesThePages reads the session first, builds a main screen, and compares the whole
 * cookie string for the server address.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import oa.OaServer;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

/** The login's session (JSESSIONID, ltoken) in the main screen pages' cookie store, on the two ways to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionCookieTest {
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = OaServer.start();
        ServerInfoManager.resetServerInfo();
        CookieManager.setSession(null);
        // A null callback means nobody waits for the removal to finish.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main screen the login started: its first page carries the session (a later update check may renew it). */
    private void sessionReachesThePages(Intent main) {
        SessionInfo session = CookieManager.getSession();
        // Read before the main screen is built, because its update check may renew the id. With id
        // "a1" and token "t1", the expected string is "JSESSIONID=a1; ltoken=t1". assertEquals
        // compares the whole string, so order and any extra cookie matter.
        String expected = "JSESSIONID=" + session.getJsessionId() + "; ltoken=" + session.getToken();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(expected, android.webkit.CookieManager.getInstance().getCookie(server.url()));
    }

    @Test
    public void loginScreenLogin() throws Exception {
        LoginSlipsTest.logIn(LoginSlipsTest.firstLoginScreen(server.url()), "zhangsan", "Abc12345");
        sessionReachesThePages(nextStarted(MainActivity.class));
    }

    /** The main screen's update check on resume takes on the new session id the server hands out: a page made after it is served. */
    @Test
    public void pageMadeAfterTheResumeIsServed() throws Exception {
        LoginSlipsTest.logIn(LoginSlipsTest.firstLoginScreen(server.url()), "zhangsan", "Abc12345");
        Intent main = nextStarted(MainActivity.class);
        // Keeps the login's id so the wait below can see it replaced.
        String loginId = CookieManager.getSession().getJsessionId();
        // This first main screen's resume runs the update check, which receives a new id from the
        // server.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> !loginId.equals(CookieManager.getSession().getJsessionId()));
        // A second main screen is built after the renewal, so its pages should carry the new id.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        String cookie = android.webkit.CookieManager.getInstance().getCookie(server.url());
        HttpURLConnection page = (HttpURLConnection) new URL(server.url() + "/rentedex/rest/m3/config/user").openConnection();
        // Sends only the part before the first ';', which is the JSESSIONID pair. A 200 answer
        // shows the server accepts the renewed id.
        page.setRequestProperty("Cookie", cookie.substring(0, cookie.indexOf(';')));
        assertEquals(200, page.getResponseCode());
    }

    /** The update checks of a saved login take on a new session id sent as a bare cookie (no attributes after it). */
    @Test
    public void updateChecksTakeABareSessionCookie() throws Exception {
        // Port 0 lets the system choose a free port. Every path answers with a Set-Cookie header
        // that has no attributes, plus a JSON body with code 200 and empty data.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=renewed");
            // A length of 0 makes the response chunked, so the body written next is still sent.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"code\":200,\"data\":[]}".getBytes());
            exchange.close();
        });
        http.start();
        try {
            // Makes this small server the stored one with an empty context path, so both update
            // checks send their requests to it.
            ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"http://127.0.0.1:"
                    + http.getAddress().getPort() + "\",\"contextPath\":\"\"}", ServerInfo.class));
            SessionInfo session = new SessionInfo();
            session.setToken("t1");
            session.setJsessionId("old");
            CookieManager.setSession(session);
            // The background check alone must replace "old" with "renewed".
            CMPBackgroundCheckUpdate.check();
            waitFor(() -> !"old".equals(CookieManager.getSession().getJsessionId()));
            assertEquals("renewed", CookieManager.getSession().getJsessionId());

            // Puts "old" back on the session object so that the next assertion reflects
            // CMPCheckUpdate and not the earlier check.
            session.setJsessionId("old");
            AtomicBoolean done = new AtomicBoolean();
            // Both the finish and the error callbacks end the wait; only the session id is
            // asserted.
            CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                public void isDownloadStart() { }
                public void isDownloadFinish(boolean isSuccess) { done.set(true); }
                public void isDownloadError(int errorCode) { done.set(true); }
            }, 5000, false);
            waitFor(done::get);
            assertEquals("renewed", CookieManager.getSession().getJsessionId());
        } finally {
            http.stop(0);
        }
    }

    /** A later start's saved login opens the main screen at once; here its config chain ends before the main screen is made. */
    @Test
    public void fastStartWhoseChainEndsFirst() throws Exception {
        // Stores a user and a server, so the start replays the saved login instead of showing the
        // login screen.
        LoadActivityTest.savedUser(server);
        Robolectric.buildActivity(LoadActivity.class, new Intent()).setup();
        Intent main = nextStarted(MainActivity.class);
        AtomicBoolean chainEnded = new AtomicBoolean();
        // The listener sits on the shared static loginUtile; onSuccess marks the end of the config
        // chain.
        LoginActivity.loginUtile.setLoginListener(new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
                chainEnded.set(true);
            }

            @Override
            protected void onError(CMPErrorCode error) {
            }
        });
        waitFor(chainEnded::get);
        // The main screen is built only after the chain has ended, which is the order this test
        // covers.
        sessionReachesThePages(main);
    }
}
