package com.rentedex.cmp.ui.main;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.utile.MainActivityUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The state login leaves (a server, its user, the portal's nav bar) and the main screen opened on it. */
public class MainScreen {
    /**
     * Portal p1 has two tabs, work (52) and contacts (56), and p2 has one. Tests rely on tab index
     * 1 being the contacts page.
     */
    public static final String NAVBAR = "{\"showApps\":true,\"portals\":[{\"id\":\"p1\",\"navBarList\":["
            + "{\"appID\":\"52\",\"appKey\":\"52\",\"title\":\"工作台\",\"url\":\"http://127.0.0.1:9/work.html\"},"
            + "{\"appID\":\"56\",\"appKey\":\"56\",\"title\":\"通讯录\",\"url\":\"http://127.0.0.1:9/contacts.html\"}]},"
            + "{\"id\":\"p2\",\"navBarList\":[{\"appID\":\"61\",\"appKey\":\"61\",\"title\":\"门户二\",\"url\":\"http://127.0.0.1:9/p2.html\"}]}]}";

    /** A logged-in user of a V8.1 SP1 server; userJson adds the user's fields. */
    public static UserInfo login(String userJson) {
        // Reset first, so s1 is the only stored server.
        ServerInfoManager.resetServerInfo();
        ServerInfoManager.setServerInfo(new Gson().fromJson("{\"serverID\":\"s1\",\"serverurl\":\"http://127.0.0.1:9\",\"serverVersion\":\"8.1.1\"}", ServerInfo.class));
        UserInfo user = new Gson().fromJson(userJson, UserInfo.class);
        CMPUserInfoManager.setUserInfo(user);
        // These statics outlive any single activity, so each login starts them fresh and state
        // from a previous test cannot shape this main screen.
        MainActivityUtile.count = 0;
        NavBarUtile.staticTabSetting = null;
        NavBarUtile.setLocalNavBar(NAVBAR);
        return user;
    }

    public static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted start-up work, including any dialogs, before the activity is
        // returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static String loadedUrl(FragmentWeb page) {
        // The WebView's shadow records the last URL passed to it.
        return shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl();
    }

    /** Calls a plugin from the shown page as its bridge does; the JS the page got back, or null. */
    public static String exec(MainActivity activity, String service, String action, String args) {
        WebView view = (WebView) activity.getCurPage().getWebView().getView();
        // Evaluating an empty script sets the last evaluated JavaScript to "". An empty value
        // after exec therefore means the plugin sent nothing back, and the method returns null.
        view.evaluateJavascript("", null);
        // "cb1" is the callback ID, and the tests look for it in the returned JavaScript.
        activity.getCurPage().getWebView().getPluginManager().exec(service, action, "cb1", args);
        shadowOf(getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js.isEmpty() ? null : js;
    }
}
