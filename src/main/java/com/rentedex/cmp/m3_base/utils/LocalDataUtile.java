package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * Small values kept on the device, each under its key, for the current user and/or the current
 * server when asked (a key read back with the same scope gives what was saved).
 */
public class LocalDataUtile {

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("LocalData", Context.MODE_PRIVATE);
    }

    private static String scoped(String key, boolean user, boolean server) {
        StringBuilder name = new StringBuilder(key);
        if (server) {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            name.append("_s_").append(serverInfo == null ? "" : serverInfo.getServerID());
        }
        if (user) {
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            name.append("_u_").append(userInfo == null ? "" : userInfo.getUserID());
        }
        return name.toString();
    }

    public static void saveDataForKey(String key, String data, boolean user, boolean server) {
        prefs().edit().putString(scoped(key, user, server), data).apply();
    }

    public static void saveDataForKey(String key, String data, boolean user) {
        saveDataForKey(key, data, user, false);
    }

    /** As the four-argument form; now asks for the value to be written at once. */
    public static void saveDataForKey(String key, String data, boolean user, boolean server, boolean now) {
        SharedPreferences.Editor editor = prefs().edit().putString(scoped(key, user, server), data);
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getDataForKey(String key, boolean user, boolean server) {
        return prefs().getString(scoped(key, user, server), "");
    }

    public static String getDataForKey(String key, boolean server) {
        return getDataForKey(key, true, server);
    }

    public static String getDataForKey(String key) {
        return getDataForKey(key, true, false);
    }
}
