/*
 * Builds the tabbed main screen and keeps it in step with the pages. showTabBar turns
 * NavBarUtile's stored nav bar into tabs and selects one. The tab listener then calls showPage,
 * which keeps one FragmentWeb per app ID in the fragment manager and hides or shows them, so each
 * tab's page keeps its state. Tab bar requests from pages arrive through the registered
 * ShowNavBroadReciever, which calls the NavBarListener methods here. onCreate also starts the
 * background checks and, for a fast login or a push, hooks the login chain or opens the
 * conversation.
 */
package com.rentedex.cmp.ui.main;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.utils.LockTabUtil;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.manager.user.SetWebViewCookieUtil;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.utile.MainActivityUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.main.utile.UpdateLocationUtil;
import com.rentedex.cmp.utiles.OtherCheckUtil;

import com.rentedex.rongyun.RongyunManager;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebViewReady;

import java.util.Arrays;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The main screen: the portal's tabs (NavBarUtile) in the tab bar, each tab's page in a FragmentWeb.
 * The pages' tab bar requests arrive as ShowNavBroadReciever broadcasts; a tab switch asks
 * LockTabUtil first. Extras from LoadActivity: isPush, data (an IM push), pushOptions, readOnly, hideIds, fastLogin.
 */
public class MainActivity extends CMPBaseActivity implements FragmentWeb.MessageHost, ShowNavBroadReciever.NavBarListener {
    /** A main screen has been opened in this process. */
    public static boolean hasMain = false;

    /**
     * Rebuilt from scratch by every showTabBar call; each tab's tag is the NavBarItem it was built
     * from.
     */
    protected TabLayout tabLayout;
    private View maskView;
    private TextView commonAppView;
    /**
     * The page of the selected tab, null until a page is first shown; it is used for back
     * handling, the screenshot title and tab locking.
     */
    private FragmentWeb curPage;
    private ShowNavBroadReciever navBroadReciever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and never reset in this class, so it stays true for the process even after this
        // screen is destroyed.
        hasMain = true;
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.main_tab_layout);
        maskView = findViewById(R.id.main_tab_mask);
        commonAppView = findViewById(R.id.main_common_app);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onPreTabSelected(TabLayout.OnPreSelectListener listener) {
                // LockTabUtil gets the current page's web view (null before any page exists) and
                // listener::call as the step that lets the selection go on.
                LockTabUtil.preCheckClick(curPage == null ? null : curPage.getWebView(), listener::call);
            }

            @Override
            public void onClickTab(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag set in showTabBar is always a NavBarItem.
                showPage((NavBarUtile.NavBarItem) tab.getTag());
            }
        });
        navBroadReciever = new ShowNavBroadReciever(this);
        // Registered before the first tab build and unregistered in onDestroy.
        registerReceiver(navBroadReciever, new IntentFilter(ShowNavBroadReciever.ACTION));
        String hideIds = getIntent().getStringExtra("hideIds");
        // The first build uses the stored nav bar. The same hideIds is kept for the rebuild after
        // a fast login.
        showTabBar(hideIds);
        // A fast login opens the main screen while the portal's config still loads: the tabs follow it.
        if (getIntent().getBooleanExtra("fastLogin", false) && LoginActivity.loginUtile != null) {
            LoginActivity.loginUtile.setLoginListener(new LoginUtile.LoginListener() {
                @Override
                protected void onSuccess() {
                    // Rebuilt with the same hideIds, so tabs hidden at start stay hidden once the
                    // portal config arrives.
                    showTabBar(hideIds);
                }

                @Override
                protected void onError(CMPErrorCode error) {
                    ToastCommonUtil.showToast(error.getMessage());
                }

                @Override
                protected CordovaWebView onGetWebView() {
                    // the chain's cookie sync puts the session into the shown page
                    return getCurPage() == null ? null : getCurPage().getWebView();
                }
            });
        }
        // LoadActivity hands a tapped IM push over to the main screen: it opens that conversation.
        if (getIntent().getBooleanExtra("isPush", false) && getIntent().getParcelableExtra("data") instanceof PushNotificationMessage) {
            PushNotificationMessage push = getIntent().getParcelableExtra("data");
            // The push carries its conversation type as a name, which is matched against each IM
            // type's name. A push whose type matches none opens nothing.
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equals(push.getConversationType())) {
                    RongyunManager.getInstance().startConversation(this, type, push.getTargetId(), "", null);
                }
            }
        }
        LoginUtile.initBgRequest(this);
        MainActivityUtile.checkGesturePassword(this);
        MainActivityUtile.checkPwdStrength(this);
        OtherCheckUtil.checkUpdate(this, true, null);
        UpdateLocationUtil.update(this);
    }

    /** Builds the tabs of the portal's nav bar, less the apps named in hideIds (comma separated). */
    @Override
    public void showTabBar(String hideIds) {
        // The list is built by a plain split with no trimming. For example, "a,b" hides a and b,
        // but "a, b" hides a and " b". A null hideIds becomes a list holding only the empty
        // string.
        List<String> hidden = Arrays.asList((hideIds == null ? "" : hideIds).split(","));
        List<NavBarUtile.NavBarItem> items = NavBarUtile.getLocalNavBar();
        // All tabs are removed first, so repeated calls rebuild the bar instead of appending to
        // it.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        // The shared apps button follows the stored tab setting and is hidden when there is no
        // setting.
        commonAppView.setVisibility(NavBarUtile.staticTabSetting != null && NavBarUtile.staticTabSetting.isShowApps() ? View.VISIBLE : View.GONE);
        // With no stored nav bar, the bar stays visible but empty and no page is selected.
        if (items == null) {
            return;
        }
        // Stays 0, the first visible tab, unless an item's app key equals the stored default
        // index.
        int defaultTab = 0;
        for (NavBarUtile.NavBarItem item : items) {
            if (hidden.contains(item.getAppID())) {
                continue;
            }
            TabLayout.Tab tab = new TabLayout.Tab(tabLayout);
            tab.setTag(item);
            // The position is the count before adding, so positions run 0, 1, 2 over the visible
            // tabs only; a hidden item takes no position.
            tab.setPosition(tabLayout.getTabCount());
            View view = LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabLayout, false);
            ((TextView) view.findViewById(R.id.tv_tab_title)).setText(item.getTitle());
            tab.setCustomView(view);
            // The default is matched by app key while hiding matches app ID. If several items
            // match, the last one wins.
            if (item.getAppKey() != null && item.getAppKey().equals(NavBarUtile.getLocalDefaultIndex())) {
                defaultTab = tab.getPosition();
            }
            tabLayout.addTab(tab);
        }
        // Guarded because getTabAt has no tab to return when every item was hidden.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(defaultTab).select();
        }
    }

    /** Shows the tab's page, made and loaded the first time. */
    protected void showPage(NavBarUtile.NavBarItem item) {
        // The tag ties each page to its app ID, so a later visit finds the same fragment instead
        // of making a new one.
        String tag = "tab_" + item.getAppID();
        FragmentWeb page = (FragmentWeb) getSupportFragmentManager().findFragmentByTag(tag);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous page is hidden rather than removed, so its web view keeps its state.
        // Reselecting the current page skips the hide.
        if (curPage != null && curPage != page) {
            transaction.hide(curPage);
        }
        if (page == null) {
            page = FragmentWeb.newInstance(item.getUrl());
            transaction.add(R.id.main_content, page, tag);
            FragmentWeb newPage = page;
            // The first load waits until the page's web view is ready and then runs on the UI
            // thread.
            WebViewReady.listenOnUiThread(newPage, () -> {
                // the session reaches the pages' cookie store before a page loads: the login chain's own sync
                // finds no page when it ends before the main screen (login screen, a fast start's early end)
                if (CookieManager.getSession() != null) {
                    SetWebViewCookieUtil.setCookieToWebView(newPage.getWebView().getCookieManager(), CookieManager.getSession(), HeaderUtile.getCacheMapHander());
                }
                newPage.loadIntent(newPage.getIntent());
            });
        } else {
            transaction.show(page);
        }
        // commitNow makes curPage match what is on screen before the method returns.
        transaction.commitNow();
        curPage = page;
    }

    public FragmentWeb getCurPage() {
        return curPage;
    }

    /**
     * Linear search of the current tabs by app ID. It returns null when the ID is null or has no
     * tab, for example because hideIds hid it.
     */
    private View tabView(String appID) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (appID != null && appID.equals(((NavBarUtile.NavBarItem) tab.getTag()).getAppID())) {
                return tab.getCustomView();
            }
        }
        return null;
    }

    @Override
    public void setDefaultIndex(String appID) {
        // Only stored; the tabs are not rebuilt, so the new default applies at the next
        // showTabBar.
        NavBarUtile.setLocalDefaultIndex(appID);
    }

    @Override
    public void setBadge(String appID, boolean show) {
        // A badge for an app that has no tab is dropped.
        View view = tabView(appID);
        if (view != null) {
            view.findViewById(R.id.v_tab_badge).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void addMask(String color) {
        try {
            // Color.parseColor takes #RRGGBB, #AARRGGBB or a color name. A null or unparsable
            // color throws, and the mask falls back to transparent but is still shown.
            maskView.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            maskView.setBackgroundColor(Color.TRANSPARENT);
        }
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeMask() {
        // Only hidden; its color stays until the next addMask replaces it.
        maskView.setVisibility(View.GONE);
    }

    @Override
    public Object onWebMessage(String id, Object data) {
        // Only setCommonAPPColor is handled, and its data must be an Integer color or the cast
        // throws. Every message returns null.
        if ("setCommonAPPColor".equals(id)) {
            commonAppView.setTextColor((Integer) data);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The package check while the app runs: a newer package list is installed at the next start (LoadActivity).
        CMPBackgroundCheckUpdate.check();
    }

    @Override
    public void onBackPressed() {
        if (curPage != null && curPage.handlePhysicalBack()) {
            return;
        }
        // The task goes to the background instead of finishing, so the main screen and its pages
        // survive the back key.
        moveTaskToBack(true);
    }

    @Override
    protected String getScreenShotPageTitle() {
        // An empty title until a page exists.
        return curPage == null ? "" : curPage.getScreenShotPageTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(navBroadReciever);
        LockTabUtil.clearDta();
    }
}
