/*
 * Stores the server sites as a JSON list of ServerInfoRealmObject in private preferences, keeps
 * the current server's id under a separate key and caches the current ServerInfo in memory. Every
 * write reads the list, changes it, writes it back with apply and then calls resetServerInfo, so
 * the next getServerInfo reloads from the store. Version checks compare a server's dotted version
 * string with the VERSION constants part by part.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;

import java.util.ArrayList;

/** The stored server sites and the current one (kept in the app's preferences as JSON). */
public class ServerInfoManager {
    private static final String PREFS = "server_info";
    private static final String KEY_LIST = "servers";
    private static final String KEY_CURRENT = "current";
    /**
     * Null until the first read and again after resetServerInfo. A stored id with no matching
     * server keeps it null, so every read looks again.
     */
    private static ServerInfo current;

    /** Server versions the app's features depend on. */
    public enum VERSION {
        V_6_1_SP2("6.1.2"), V_7_1("7.1"), V_7_1_SP1("7.1.1"), V_8_0("8.0"), V_8_0_SP1("8.0.1"),
        V_8_1_SP1("8.1.1"), V_8_3("8.3"), V_9_0_730("9.0.0.730"), V_9_0_SP1_HASH("9.0.1");

        public final String version;

        VERSION(String version) {
            this.version = version;
        }
    }

    /** A server's version string, compared with VERSION by its numbers. */
    public static class ServerVersion implements Comparable<VERSION> {
        private final String version;

        public ServerVersion(String version) {
            this.version = version == null ? "" : version;
        }

        @Override
        public int compareTo(VERSION other) {
            // Only VERSION can be compared, not another ServerVersion. An empty or null version
            // has every part 0, so it ranks below every constant.
            return compare(version, other.version);
        }

        @Override
        public String toString() {
            return version;
        }
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Non-digits are dropped before parsing, so "1b2" reads as 12 and a part with no digits
        // reads as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ArrayList<ServerInfoRealmObject> objects() {
        // A missing key reads as an empty list, and a null result from GsonUtil is replaced by an
        // empty one.
        ArrayList<ServerInfoRealmObject> list = GsonUtil.fromJson(prefs().getString(KEY_LIST, "[]"),
                new TypeToken<ArrayList<ServerInfoRealmObject>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The current server, null when none is chosen. */
    public static ServerInfo getServerInfo() {
        if (current == null) {
            // Loaded from the store by the current id; when no id is stored the result is null
            // without a lookup.
            current = getServerInfo(prefs().getString(KEY_CURRENT, null));
        }
        return current;
    }

    public static ServerInfo getServerInfo(String serverId) {
        if (serverId == null) {
            return null;
        }
        // Each lookup parses the whole stored list again.
        for (ServerInfoRealmObject object : objects()) {
            if (serverId.equals(object.getServerID())) {
                return object.getServerInfo();
            }
        }
        return null;
    }

    public static ArrayList<ServerInfo> getServerInfoList() {
        ArrayList<ServerInfo> list = new ArrayList<>();
        for (ServerInfoRealmObject object : objects()) {
            list.add(object.getServerInfo());
        }
        return list;
    }

    /** Stores the server and makes it the current one. */
    public static void setServerInfo(ServerInfo serverInfo) {
        setServerInfoByRealm(serverInfo.getRealmObj(), true);
    }

    /** Stores (adds or replaces) a server; with asCurrent it becomes the current one. */
    public static void setServerInfoByRealm(ServerInfoRealmObject object, boolean asCurrent) {
        ArrayList<ServerInfoRealmObject> list = objects();
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            // Matched by id, so storing a known server replaces its entry rather than adding a
            // second one.
            if (TextUtils.equals(list.get(i).getServerID(), object.getServerID())) {
                list.set(i, object);
                replaced = true;
            }
        }
        if (!replaced) {
            list.add(object);
        }
        // The list and the current id go through one editor, so they are written together.
        SharedPreferences.Editor editor = prefs().edit().putString(KEY_LIST, GsonUtil.toJson(list));
        if (asCurrent) {
            editor.putString(KEY_CURRENT, object.getServerID());
        }
        editor.apply();
        // Clears the cache so the next read sees the new current server.
        resetServerInfo();
    }

    /** Removes a stored server; removing the current one leaves none current. */
    public static void deleteServerInfo(String serverId) {
        ArrayList<ServerInfoRealmObject> list = objects();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).getServerID(), serverId)) {
                list.remove(i);
            }
        }
        SharedPreferences.Editor editor = prefs().edit().putString(KEY_LIST, GsonUtil.toJson(list));
        // Compared with the stored current id before apply, so removing the current server also
        // removes that key.
        if (TextUtils.equals(serverId, prefs().getString(KEY_CURRENT, null))) {
            editor.remove(KEY_CURRENT);
        }
        editor.apply();
        resetServerInfo();
    }

    /** Drops the cached current server, and its i18n flag, so that the next read comes from the store. */
    public static void resetServerInfo() {
        current = null;
        LanguageUtil.clear();
    }

    /** True when there is a current server and its version is at least the given one. */
    public static boolean versionCompare(VERSION version) {
        ServerInfo serverInfo = getServerInfo();
        // Example: a server at "8.0.1" passes canUseMsgDelete and one at "8.0" does not; with no
        // current server the answer is false.
        return serverInfo != null && serverInfo.getServerVersion().compareTo(version) >= 0;
    }

    /** True when the server deletes a conversation's messages on all of the user's devices (8.0 SP1 on). */
    public static boolean canUseMsgDelete() {
        return versionCompare(VERSION.V_8_0_SP1);
    }

    /** scheme://host[:port] */
    public static String getServerUrl(String scheme, String host, String port, Object serverVersion) {
        return (TextUtils.isEmpty(scheme) ? "http" : scheme) + "://" + host + (TextUtils.isEmpty(port) ? "" : ":" + port);
    }
}
