/*
 * Stores the server's nav bar JSON, the chosen portal and the default tab through LocalDataUtile,
 * each under its own key. getLocalNavBar parses the nav bar with Gson on every call. The first
 * successful parse also fills staticTabSetting, and setLocalNavBar clears it so the next read
 * picks up the new showApps.
 */
package com.rentedex.cmp.ui.main.utile;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import java.util.List;

/**
 * The portal's nav bar (the main screen's tabs), kept for the current server and user as the
 * server sent it: {"showApps":bool,"portals":[{"id","name","navBarList":[{appID,appKey,title,url}]}]}.
 */
public class NavBarUtile {
    private static final String KEY_NAVBAR = "navbar";
    private static final String KEY_PORTAL = "navbar_portal";
    private static final String KEY_DEFAULT = "navbar_default_index";

    /** The tab bar's settings of the stored nav bar; null until one is read. */
    public static TabSetting staticTabSetting;

    /**
     * Because NavBar extends this class, Gson fills showApps from the top level of the stored
     * JSON.
     */
    public static class TabSetting {
        boolean showApps;

        public boolean isShowApps() {
            return showApps;
        }
    }

    public static class NavBarItem {
        String appID;
        String appKey;
        String title;
        String url;

        public String getAppID() {
            return appID;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Gson skips JSON fields that are not declared here, such as a portal's name.
     */
    static class Portal {
        String id;
        List<NavBarItem> navBarList;
    }

    static class NavBar extends TabSetting {
        List<Portal> portals;
    }

    /** Stores the nav bar the server sent. */
    public static void setLocalNavBar(String json) {
        LocalDataUtile.saveDataForKey(KEY_NAVBAR, json, true, true);
        staticTabSetting = null;
    }

    /** The tabs of the chosen portal (getPortal(), else the first), or null without a stored nav bar. */
    public static List<NavBarItem> getLocalNavBar() {
        NavBar navBar;
        try {
            // A failed read or parse returns null, the same as having no stored nav bar.
            navBar = new Gson().fromJson(LocalDataUtile.getDataForKey(KEY_NAVBAR, true, true), NavBar.class);
        } catch (Exception e) {
            return null;
        }
        if (navBar == null || navBar.portals == null || navBar.portals.isEmpty()) {
            return null;
        }
        // The cached setting stays until setLocalNavBar clears it, so it reflects the first
        // successful read after each store.
        if (staticTabSetting == null) {
            staticTabSetting = navBar;
        }
        String portal = getPortal();
        // Example: with portals p1 and p2 and getPortal() returning "p2", p2's list comes back; an
        // unknown id falls through to p1's. A matching portal with no navBarList returns null.
        for (Portal item : navBar.portals) {
            if (item.id != null && item.id.equals(portal)) {
                return item.navBarList;
            }
        }
        return navBar.portals.get(0).navBarList;
    }

    /** The id of the portal the user chose, "" for the default one. */
    public static String getPortal() {
        return LocalDataUtile.getDataForKey(KEY_PORTAL, true, true);
    }

    public static void setPortal(String portal) {
        LocalDataUtile.saveDataForKey(KEY_PORTAL, portal, true, true);
    }

    /** The appKey of the tab the main screen opens on, "" for the first. */
    public static String getLocalDefaultIndex() {
        return LocalDataUtile.getDataForKey(KEY_DEFAULT, true, true);
    }

    public static void setLocalDefaultIndex(String appKey) {
        LocalDataUtile.saveDataForKey(KEY_DEFAULT, appKey, true, true);
    }
}
