/*
 * Drives the tab-bar plugin's actions on a main screen opened after a stored login, and checks
 * both the callback script each action returns and the views it changes. setUp stores a fresh
 * login and opens a new MainActivity before each test, so no badge, mask or default tab carries
 * over between tests. exec hands back the script the plugin answers with, which the tests compare
 * whole or by part. Two answers are not in that return value: the menu's, which comes only after a
 * row is tapped, and the one from a web view hosted by another fragment; both are read as the
 * script last evaluated in their web view.
 */
package com.rentedex.cmp.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CMPTabBarPlugin's actions, called from the main screen's page through its plugin manager. */
@RunWith(RobolectricTestRunner.class)
public class TabBarPluginTest {
    /**
     * A success answer for callback id cb1 carrying the one message "OK"; in Cordova's callback
     * script the 1 is the OK status and the final false means the callback is not kept.
     */
    private static final String OK = "cordova.callbackFromNative('cb1',true,1,[\"OK\"],false);";
    private MainActivity main;

    @Before
    public void setUp() {
        // The login is stored before open so that the screen opens for a logged-in user on server
        // s1.
        MainScreen.login("{\"serverID\":\"s1\",\"userID\":\"u1\",\"userName\":\"张三\",\"setGesture\":true,\"passwordStrong\":true}");
        main = MainScreen.open();
    }

    /**
     * Every expected script uses id cb1, so each call is answered on that id; a null return means
     * nothing was answered yet.
     */
    private String exec(String action, String args) {
        return MainScreen.exec(main, "CMPTabBarPlugin", action, args);
    }

    @Test
    public void badgeMaskDefaultTabAndHiddenApps() {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The badge for app 56 shows on the tab at index 1.
        assertEquals(OK, exec("setBadge", "[{\"appID\":\"56\",\"show\":true}]"));
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.v_tab_badge).getVisibility());
        assertEquals(OK, exec("addMask", "[{\"color\":\"#80000000\"}]"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_mask).getVisibility());
        // removeMask hides the mask with GONE, not INVISIBLE, so it takes no layout space.
        exec("removeMask", "[]");
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_mask).getVisibility());
        exec("setDefaultIndex", "[{\"appKey\":\"56\"}]");
        // The stored argument comes back as one JSON string message, hence the escaped quotes
        // inside the expected script.
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"{\\\"appKey\\\":\\\"56\\\"}\"],false);", exec("getDefaultIndex", "[]"));
        // Showing only app 52 leaves a single tab, and the page switches to the one that tab
        // loads.
        assertEquals(OK, exec("show", "[{\"appIDs\":\"52\"}]"));
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://127.0.0.1:9/contacts.html", MainScreen.loadedUrl(main.getCurPage()));
    }

    @Test
    public void commonAppRootPageAndColour() {
        // Only the message part is checked: "1" is the yes answer.
        assertTrue(exec("isShowCommonAPP", "[]").contains("[\"1\"]"));
        assertTrue(exec("isOnNavbar", "[]").contains("[\"1\"]"));
        assertEquals(OK, exec("setCommonAPPColor", "[{\"color\":\"#FF0000\"}]"));
        // "#FF0000" parses to the same int as Color.RED, so the label's colour can be compared
        // directly.
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.main_common_app)).getCurrentTextColor());
        // A colour that cannot be parsed is answered with status 9, Cordova's ERROR status, on the
        // same callback id.
        assertTrue(exec("setCommonAPPColor", "[{\"color\":\"red-ish\"}]").startsWith("cordova.callbackFromNative('cb1',false,9,"));
    }

    /** A page whose host fragment is not the main screen's web page is not on the nav bar. */
    @Test
    public void isOnNavbarInAnotherFragmentAnswersNo() {
        // This web view is bound to a new Fragment rather than the main screen's page, which is
        // the case being tested.
        CordovaWebViewImpl view = new CordovaWebViewImpl(main);
        view.init(new CordovaInterfaceImpl(main, new Fragment()));
        view.getPluginManager().exec("CMPTabBarPlugin", "isOnNavbar", "cb1", "[]");
        // The plugin answers through the main looper, so it is drained before the last evaluated
        // script is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"0\"],false);",
                shadowOf((android.webkit.WebView) view.getView()).getLastEvaluatedJavascript());
    }

    @Test
    public void portalChangeRestartsTheMainScreen() {
        // No portal has been stored yet, so the answer carries a null message.
        assertEquals("cordova.callbackFromNative('cb1',true,1,[null],false);", exec("getPortalConfig", "[]"));
        assertEquals(OK, exec("updatePortalConfig", "[\"p2\"]"));
        assertEquals("p2", NavBarUtile.getPortal());
        // Changing the portal relaunches MainActivity with CLEAR_TASK and NEW_TASK, so the old
        // task is dropped rather than stacked.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        // A newly opened main screen loads the page named after the stored portal, p2.html here.
        assertEquals("http://127.0.0.1:9/p2.html", MainScreen.loadedUrl(MainScreen.open().getCurPage()));
    }

    @Test
    public void menuAnswersTheTappedItem() {
        // showMenu answers nothing at once: the answer waits for a tap on a row.
        assertEquals(null, exec("showMenu", "[{\"list\":[{\"id\":\"scan\",\"title\":\"扫一扫\"},{\"id\":\"new\",\"title\":\"新建\"}]}]"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_ai_popup);
        // Tapping the row at index 1 sends that item's id, "new", not its title.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"new\"],false);",
                shadowOf((android.webkit.WebView) main.getCurPage().getWebView().getView()).getLastEvaluatedJavascript());
        // An argument with no list is answered with status 8, Cordova's JSON_EXCEPTION status.
        assertTrue(exec("showMenu", "[{}]").startsWith("cordova.callbackFromNative('cb1',false,8,"));
    }
}
