/*
 * Keeps string data in the "local_data" preferences under keys prefixed by the logged-in user's
 * server id and user id, both looked up on every call. Every save overload ends in
 * saveDataForKey(key, value, a) and every read in getDataForKey(key), so the flags never change
 * the key.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * The local data of the logged-in user (config answers, flags the pages share), kept per server and user.
 * The boolean arguments are kept for the callers' form; every key lives in the current user's space.
 */
public class LocalDataUtile {
    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("local_data", Context.MODE_PRIVATE);
    }

    private static String scoped(String key) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // For server "s1", user "u7" and key "cfg" the key is "s1_u7_cfg". With no logged-in user
        // the bare key is used, so data saved then is not found after login.
        return user == null ? key : user.getServerID() + "_" + user.getUserID() + "_" + key;
    }

    public static void saveDataForKey(String key, String value, boolean a) {
        // A null value removes the key.
        prefs().edit().putString(scoped(key), value).apply();
    }

    public static void saveDataForKey(String key, String value, boolean a, boolean b) {
        saveDataForKey(key, value, a);
    }

    public static void saveDataForKey(String key, String value, boolean a, boolean b, boolean c) {
        saveDataForKey(key, value, a);
    }

    public static String getDataForKey(String key) {
        // Gives null when the key is unset, unlike CMPSharedPreferenceUtil, which returns "".
        return prefs().getString(scoped(key), null);
    }

    public static String getDataForKey(String key, boolean a) {
        return getDataForKey(key);
    }

    public static String getDataForKey(String key, boolean a, boolean b) {
        return getDataForKey(key);
    }
}
