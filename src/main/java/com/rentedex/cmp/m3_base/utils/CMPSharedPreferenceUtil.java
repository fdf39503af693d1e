/*
 * Stores settings in the "cmp_settings" preferences under keys that can be prefixed with the
 * current server id and the logged-in user id. The prefix is worked out on every call from
 * ServerInfoManager and CMPUserInfoManager. A value saved while logged in is therefore read back
 * only while the same server and user are current. The last boolean of the four-argument methods
 * is never read.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/** App settings; byServer / byUser keep a value per current server / logged-in user. */
public class CMPSharedPreferenceUtil {
    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("cmp_settings", Context.MODE_PRIVATE);
    }

    /**
     * For key "sound", server "s1" and user "u7" with both flags on, the key is "s1_u7_sound". A
     * missing server or user drops its part, giving "u7_sound" or just "sound".
     */
    private static String key(String key, boolean byServer, boolean byUser) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        // getUserInfo returns null when no server is set, so with byUser alone the key also falls
        // back to the bare form when the server is missing.
        UserInfo user = CMPUserInfoManager.getUserInfo();
        return (byServer && server != null ? server.getServerID() + "_" : "")
                + (byUser && user != null ? user.getUserID() + "_" : "") + key;
    }

    /** value: a Boolean or a String. */
    public static void saveValue(String key, Object value, boolean byServer, boolean byUser, boolean unused) {
        SharedPreferences.Editor editor = prefs().edit();
        // Booleans keep their type. Any other value is stored through String.valueOf, so 3 becomes
        // "3", and a null value removes the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key(key, byServer, byUser), (Boolean) value);
        } else {
            editor.putString(key(key, byServer, byUser), value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    /** Stores an object as JSON. */
    public static void saveValue(String key, Object value) {
        // The key is not scoped by server or user, unlike the other overload.
        prefs().edit().putString(key, GsonUtil.toJson(value)).apply();
    }

    public static boolean getBooleanValue(String key, boolean byServer, boolean byUser, boolean unused) {
        // Gives false when the key is unset. A key stored as a String makes getBoolean throw
        // ClassCastException.
        return prefs().getBoolean(key(key, byServer, byUser), false);
    }

    public static String getStringValue(String key, boolean byServer, boolean byUser, boolean unused) {
        // Gives "" when the key is unset, never null.
        return prefs().getString(key(key, byServer, byUser), "");
    }
}
