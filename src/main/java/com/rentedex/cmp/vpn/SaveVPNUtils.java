/*
 * Keeps one VPN record per server in the vpn_info preferences, with the serverId as key and the
 * VPNInfoData as Gson JSON. Saving overwrites any earlier record for that server, and reads
 * rebuild it with Gson.
 */
package com.rentedex.cmp.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.uc.AppContext;

/**
 * 按服务器保存VPN信息
 */
public class SaveVPNUtils {
    private static final String PREFS = "vpn_info";

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to AppContext, which lets deleteVPN run without one.
        return (context != null ? context : AppContext.getInstance()).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveVPN(String serverId, String spaCode, String url, String userName, String pw, Activity activity) {
        VPNInfoData data = new VPNInfoData();
        data.spaCode = spaCode;
        data.urlVPN = url;
        data.userNameVPN = userName;
        data.pwVPN = pw;
        // apply writes in the background, but a getVPN right after it already sees the new value
        // in memory.
        prefs(activity).edit().putString(serverId, new Gson().toJson(data)).apply();
    }

    /** The record saved for the server, null when it has none. */
    public static VPNInfoData getVPN(String serverId, Activity activity) {
        // A null serverId reads nothing and yields null.
        String json = serverId == null ? null : prefs(activity).getString(serverId, null);
        return json == null ? null : new Gson().fromJson(json, VPNInfoData.class);
    }

    public static void deleteVPN(String serverId) {
        prefs(null).edit().remove(serverId).apply();
    }

    /** Connects the current server's VPN when it has one and it is not connected yet. */
    public static void checkVPNInfo(M3VPNContract.M3SFAuthResultListener call) {
        // Only forwards to preCheckVPNInfo; results arrive on the listener.
        SangForVPNUtils.getInstance().preCheckVPNInfo(call);
    }
}
