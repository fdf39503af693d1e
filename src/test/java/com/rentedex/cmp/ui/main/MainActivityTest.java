/*
 * Exercises MainActivity under Robolectric across several paths: a saved login that runs through
 * LoadActivity against a local OaServer; a fast login whose config chain syncs the session cookie
 * into the shown page; an IM push handed on through LoadActivity; tab locking; setting a gesture;
 * and a forced password change. Most tests build their state with MainScreen.login and
 * MainScreen.open. The server tests build server and user records by hand, and in finally they
 * restore the static cookie session, routes and LoginActivity.loginUtile, so these do not leak
 * into later tests.
 */
package com.rentedex.cmp.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.LockTabUtil;
import com.rentedex.cmp.ui.GestureEditDialog;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.utile.ChangePwsWebViewActivity;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.json.JSONObject;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.push.notification.PushNotificationMessage;
import oa.OaServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @org.junit.Before
    public void clearDialogQueue() throws Exception {
        com.rentedex.cmp.common.view.ordereddialog.DialogQueue.reset();
    }
    /**
     * A user who already has a gesture and a strong password, and no expired password. Opening
     * main for this user should raise neither the GestureEditDialog nor the password alert that
     * the tests below trigger.
     */
    private static final String SET_USER = "{\"serverID\":\"s1\",\"userID\":\"u1\",\"userName\":\"张三\",\"setGesture\":true,\"passwordStrong\":true}";

    private void click(TabLayout tabs, int index) {
        // The tab's custom view is clicked as a user would tap it, and the looper is idled so the
        // tab switch and any lock dialog it raises are done before the caller looks.
        tabs.getTabAt(index).getCustomView().performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Job 1 from the start: a saved login through LoadActivity opens main, whose tabs are the OA server's portal nav bar. */
    @Test
    public void loginOpensMainWithThePortalsTabs() throws Exception {
        OaServer server = OaServer.start();
        try {
            // Points the preset at the live server, marks the guide as finished and turns off the
            // privacy prompt, so LoadActivity's start can run through to the saved login.
            SpeechApp.getInstance().getSharedPreferences().edit().putString("preset_server_addr", server.url())
                    .putBoolean("GUIDE_FINISHED", true).putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
            // The last login type is stored in AndroidDesUtil-encoded form, like the login name
            // and password below.
            RuntimeEnvironment.getApplication().getSharedPreferences("loginType", 0).edit()
                    .putString("lastLoginType", AndroidDesUtil.encode("ip")).apply();
            ServerInfoManager.resetServerInfo();
            String serverId = "oa-demo_" + server.url();
            ServerInfoRealmObject object = new ServerInfoRealmObject();
            object.setServerID(serverId);
            object.setJsonString("{\"serverID\":\"" + serverId + "\",\"serverurl\":\"" + server.url() + "\",\"serverVersion\":\"9.0.1\"}");
            ServerInfoManager.setServerInfoByRealm(object, true);
            UserInfo user = new Gson().fromJson("{\"userID\":\"1001\",\"setGesture\":true}", UserInfo.class);
            user.setServerID(serverId);
            user.setLoginName(AndroidDesUtil.encode("zhangsan"));
            user.setUserPassword(AndroidDesUtil.encode("Abc12345"));
            CMPUserInfoManager.setUserInfo(user);
            // LoadActivity runs the saved login itself. nextStarted then takes the MainActivity
            // intent it started, so main is built exactly as the login left it.
            Robolectric.buildActivity(LoadActivity.class).setup();
            Intent intent = LoadActivityTest.nextStarted(MainActivity.class);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            MainActivity main = controller.get();
            TabLayout tabs = main.findViewById(R.id.main_tab_layout);
            // The tabs come from the server's nav bar and arrive asynchronously, so waitFor polls
            // until all three are present.
            LoadActivityTest.waitFor(() -> tabs.getTabCount() == 3);
            String apps = server.url() + "/rentedex/apps/";
            // The first tab opens app 52 from the server's apps path; tab index 2 below opens the
            // "my" app.
            assertEquals(apps + "52/index.html", MainScreen.loadedUrl(main.getCurPage()));
            assertEquals("true", LocalDataUtile.getDataForKey("isInit")); // the background start after login ran
            click(tabs, 2);
            assertEquals(apps + "my/index.html", MainScreen.loadedUrl(main.getCurPage()));
            // a newer package on the server, seen when the main screen comes back, is kept for the next start
            assertFalse(CMPBackgroundCheckUpdate.hasUpdateZip());
            // This bumps the first app's version in the server's live data, so the next check sees
            // a newer package than the one installed at login. The assertFalse before it shows
            // that any zip found afterwards came from this resume.
            server.data.getJSONArray("apps").getJSONObject(0).put("version", "1.0.2");
            // Pausing and then resuming is how the main screen coming back is reproduced here.
            controller.pause().resume();
            LoadActivityTest.waitFor(CMPBackgroundCheckUpdate::hasUpdateZip);
        } finally {
            server.stop();
            // The cookie session is static, so clearing it keeps later tests from reusing a
            // session on a server that is now stopped.
            CookieManager.setSession(null);
        }
    }

    /** J14: a fast login opens the main screen while the login's config chain runs (as LoadActivity's token login); the chain syncs the session into the shown page. */
    @Test
    public void fastLoginSyncsTheSessionIntoTheShownPage() throws Exception {
        OaServer server = OaServer.start();
        try {
            String serverId = "oa-demo_" + server.url();
            ServerInfoRealmObject object = new ServerInfoRealmObject();
            object.setServerID(serverId);
            object.setJsonString("{\"serverID\":\"" + serverId + "\",\"serverurl\":\"" + server.url() + "\",\"serverVersion\":\"9.0.1\"}");
            // Server info is reset before it is set, so this server is the only one stored.
            ServerInfoManager.resetServerInfo();
            ServerInfoManager.setServerInfoByRealm(object, true);
            UserInfo user = new Gson().fromJson("{\"userID\":\"1001\",\"setGesture\":true}", UserInfo.class);
            user.setServerID(serverId);
            CMPUserInfoManager.setUserInfo(user);
            SessionInfo session = new SessionInfo();
            session.setJsessionId(server.openSession("1001"));
            session.setBaseUrl(server.url());
            // The assertion after the chain looks for this JSESSIONID in the WebView's cookie
            // store.
            CookieManager.setSession(session);
            NavBarUtile.setLocalNavBar(MainScreen.NAVBAR);
            // the server answers the chain's first request only once the main screen is open
            CountDownLatch mainOpen = new CountDownLatch(1);
            // The handler holds the request for up to 10 seconds until the latch opens. If the
            // latch is never opened, the request is answered after the timeout anyway.
            OaServer.route("/rest/m3/config/user", (oa, request) -> {
                mainOpen.await(10, TimeUnit.SECONDS);
                return "{\"code\":0,\"data\":{}}";
            });
            // loginUtile is static, so the doAfterLogin call here and the listener set later both
            // act on this one instance.
            LoginActivity.loginUtile = new LoginUtile(Robolectric.buildActivity(Activity.class).get());
            LoginActivity.loginUtile.doAfterLogin(null, true, true);
            Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fastLogin", true)).setup();
            // the page's own session cookie goes: what comes back is the chain's sync
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            // The latch is released only after the cookies are cleared, so any cookie that appears
            // afterwards was written by the chain.
            mainOpen.countDown();
            // waitFor keeps polling until the cookie store returns a non-null cookie string for
            // the server URL.
            String cookies = LoadActivityTest.waitFor(() -> android.webkit.CookieManager.getInstance().getCookie(server.url()));
            assertTrue(cookies.contains("JSESSIONID=" + session.getJsessionId()));
            // the chain ends in this test, not in the next one
            boolean[] ended = new boolean[1];
            LoginActivity.loginUtile.setLoginListener(new LoginUtile.LoginListener() {
                @Override
                protected void onSuccess() {
                    ended[0] = true;
                }

                @Override
                protected void onError(CMPErrorCode error) {
                    ended[0] = true;
                }

                @Override
                protected CordovaWebView onGetWebView() {
                    return null;
                }
            });
            LoadActivityTest.waitFor(() -> ended[0]);
        } finally {
            // Setting the route to null removes the blocking handler, so later servers never wait
            // on this latch.
            OaServer.route("/rest/m3/config/user", null);
            server.stop();
            CookieManager.setSession(null);
            LoginActivity.loginUtile = null;
        }
    }

    /** A tapped IM push while the app runs: LoadActivity hands it to a new main screen, which opens its conversation. */
    @Test
    public void imPushOpensItsConversation() throws Exception {
        MainScreen.login(SET_USER);
        MainScreen.open();
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("GUIDE_FINISHED", true)
                .putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).putString("TOKENs1u1", "im-1001").apply();
        RongIM.init(RuntimeEnvironment.getApplication(), "key1");
        // The push is handed to LoadActivity as its "data" extra: a group message for target g1.
        Robolectric.buildActivity(LoadActivity.class, new Intent().putExtra("data", new PushNotificationMessage("group", "g1", "你好"))).setup();
        Robolectric.buildActivity(MainActivity.class, LoadActivityTest.nextStarted(MainActivity.class)).setup();
        Uri chat = LoadActivityTest.waitFor(() -> {
            // getNextStartedActivity removes each intent as it reads it. Started activities
            // without a data Uri give null, so waitFor goes on polling until the conversation
            // intent arrives.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started == null || started.getData() == null ? null : started.getData();
        });
        // The Uri's path and targetId come from the push's type "group" and target "g1".
        assertEquals("/conversation/group", chat.getPath());
        assertEquals("g1", chat.getQueryParameter("targetId"));
    }

    @Test
    public void lockedPageKeepsItsTabUntilTheUserLeaves() throws Exception {
        MainScreen.login(SET_USER);
        MainActivity main = MainScreen.open();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        FragmentWeb work = main.getCurPage();
        // This locks the work page with an action_id. Tapping tab 1 then raises a dialog, and its
        // positive button keeps the user on the locked page.
        LockTabUtil.refreshData(new JSONObject().put("lock_state", "1").put("action_id", "a"), work.getWebView());
        click(tabs, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // assertSame shows it is the same fragment instance and not a fresh page.
        assertSame(work, main.getCurPage());
        // The second lock has no action_id. This time the negative button lets the user leave, and
        // the contacts tab is loaded.
        LockTabUtil.refreshData(new JSONObject().put("lock_state", "1"), main.getCurPage().getWebView());
        click(tabs, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("http://127.0.0.1:9/contacts.html", MainScreen.loadedUrl(main.getCurPage()));
    }

    private void draw(View lock, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            // The first point is a DOWN, the last an UP and any between are MOVEs. A single-cell
            // call sends only the DOWN, because index 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cells 0 to 8 map row by row onto a 3x3 grid of 100-pixel squares, and each touch
            // lands at the centre of its square. For example, cell 5 gives x = 50 + 100*2 = 250
            // and y = 50 + 100*1 = 150.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
    }

    @Test
    public void userWithoutGestureSetsOneDrawnTwice() throws Exception {
        MainScreen.login("{\"serverID\":\"s1\",\"userID\":\"u1\",\"userName\":\"张三\",\"passwordStrong\":true}");
        MainScreen.open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GestureEditDialog);
        // The lock view is reached by position: the third child of the content view's first child.
        // A change to the dialog's layout moves it.
        View lock = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // The view is laid out at 300x300 so that the grid coordinates used by draw fall inside
        // it.
        lock.layout(0, 0, 300, 300);
        // The three-cell draw leaves no gesture saved. The four-cell pattern is saved only once it
        // has been drawn a second time, and the assertFalse in between checks that.
        draw(lock, 0, 1, 2);
        draw(lock, 0, 1, 2, 5);
        assertFalse(CMPUserInfoManager.getUserInfo().isSetGesture());
        draw(lock, 0, 1, 2, 5);
        UserInfo user = CMPUserInfoManager.getUserInfo();
        assertTrue(user.isSetGesture());
        // The saved gesture is the cell sequence as digits, "0125", encoded with AndroidDesUtil.
        assertEquals(AndroidDesUtil.encode("0125"), user.getGesturePassword());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredForcedPasswordMustBeChanged() {
        MainScreen.login("{\"serverID\":\"s1\",\"userID\":\"u1\",\"userName\":\"张三\",\"setGesture\":true,\"passwordStrong\":true,\"passwordOvertime\":true,\"passwordChangeForce\":true}");
        MainActivity main = MainScreen.open();
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The alert cannot be cancelled, so the user has to take the positive path to the
        // change-password page.
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals(main.getString(R.string.login_verify_message), alert.getContentView().getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePwsWebViewActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getStringExtra("url").endsWith("/layout/my-account-pwd.html?passwordChangeForce=1"));
        assertTrue(change.getBooleanExtra("passwordChangeForce", false));
        // The default passed is true, so this assertion holds only if the extra was set to false.
        assertFalse(change.getBooleanExtra("useNativebanner", true));
        // Opening main again brings up no new dialog: the latest one is still the same alert
        // object.
        MainScreen.open();
        assertTrue(ShadowDialog.getLatestDialog() == alert);
    }
}
