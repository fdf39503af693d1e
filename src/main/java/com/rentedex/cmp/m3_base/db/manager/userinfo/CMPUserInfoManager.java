/*
 * Keeps every known user of every server as one JSON array in the "user_info" preferences, plus
 * one key per server that names its logged-in user id. Each read parses the whole array again and
 * filters by server, then by user id, so it always sees the latest stored state. setUserInfo must
 * run before getUserInfo can find anyone, because it both stores the user and marks it current for
 * its server. The offline-login flag lives only in memory and is lost when the process ends.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The stored users (per server) and the logged-in one of the current server (preferences as JSON). */
public class CMPUserInfoManager {
    private static final String PREFS = "user_info";
    private static final String KEY_LIST = "users";
    /**
     * Prefix of the per-server key that holds the current user id; for example "current_" + "s1"
     * gives "current_s1".
     */
    private static final String KEY_CURRENT = "current_";
    /**
     * Prefix of the face-ID flag key, completed by server id, "_" and user id, as in
     * "faceId_s1_u7".
     */
    private static final String KEY_FACE_ID = "faceId_";
    /**
     * Kept for the process only and never written to preferences.
     */
    private static boolean offLineLogin;

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Starts from "[]" when nothing is stored. A null result from GsonUtil becomes an empty list,
     * so callers can loop without null checks.
     */
    private static List<UserInfo> all() {
        List<UserInfo> list = GsonUtil.fromJson(prefs().getString(KEY_LIST, "[]"),
                new TypeToken<ArrayList<UserInfo>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** The logged-in user of the current server, null when there is none. */
    public static UserInfo getUserInfo() {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return null;
        }
        // With no current-user key the id is null, which the lookup below turns into a null
        // result.
        return getUserInfoByServerIDAndUserId(serverInfo.getServerID(),
                prefs().getString(KEY_CURRENT + serverInfo.getServerID(), null));
    }

    /**
     * The flag is ignored; this returns the same newly parsed object as getUserInfo().
     */
    public static UserInfo getUserInfo(boolean copy) {
        return getUserInfo();
    }

    /** A user of the current server by id. */
    public static UserInfo getUserInfoByID(String userId) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        return serverInfo == null ? null : getUserInfoByServerIDAndUserId(serverInfo.getServerID(), userId);
    }

    /**
     * Searches the server's users in stored order and returns the first match. Returns null for a
     * null id or when nothing matches.
     */
    public static UserInfo getUserInfoByServerIDAndUserId(String serverId, String userId) {
        if (userId == null) {
            return null;
        }
        for (UserInfo info : getUserInfoListByServerID(serverId)) {
            if (userId.equals(info.getUserID())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Compares with TextUtils.equals, so a null serverId selects the users stored without a server
     * id.
     */
    public static List<UserInfo> getUserInfoListByServerID(String serverId) {
        List<UserInfo> list = new ArrayList<>();
        for (UserInfo info : all()) {
            if (TextUtils.equals(serverId, info.getServerID())) {
                list.add(info);
            }
        }
        return list;
    }

    /** Stores the user (replacing the one with the same server and id) as the logged-in user of its server. */
    public static void setUserInfo(UserInfo userInfo) {
        List<UserInfo> list = all();
        // Walks backward so that remove(i) does not shift entries not yet checked, and every
        // duplicate is removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            UserInfo old = list.get(i);
            if (TextUtils.equals(old.getServerID(), userInfo.getServerID()) && TextUtils.equals(old.getUserID(), userInfo.getUserID())) {
                list.remove(i);
            }
        }
        // Appending moves a replaced user to the end of the stored list.
        list.add(userInfo);
        // A single editor writes the list and the current-user key, so both changes are applied
        // together. apply() then writes them to disk asynchronously.
        prefs().edit().putString(KEY_LIST, GsonUtil.toJson(list))
                .putString(KEY_CURRENT + userInfo.getServerID(), userInfo.getUserID()).apply();
    }

    public static void setIsOffLineLogin(boolean isOffLineLogin) {
        offLineLogin = isOffLineLogin;
    }

    public static boolean isOffLineLogin() {
        return offLineLogin;
    }

    /** Whether the logged-in user has turned on face-ID login. */
    public static boolean checkHasFaceID() {
        UserInfo userInfo = getUserInfo();
        // Gives false when no user is logged in or when the flag was never set.
        return userInfo != null && prefs().getBoolean(KEY_FACE_ID + userInfo.getServerID() + "_" + userInfo.getUserID(), false);
    }
}
