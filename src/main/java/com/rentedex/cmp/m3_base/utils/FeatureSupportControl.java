package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

/**
 * Which layout and which server features the client uses.
 */
public class FeatureSupportControl {
    /** Servers past this version are reached without the proxy path. */
    public static final ServerInfoManager.VERSION NO_PROXY_SERVICE_VERSION = ServerInfoManager.VERSION.V_8_0;

    /** The pad layout on large screens (at least 600dp on the shorter side). */
    public static boolean isPadLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The login interface of V8.0 servers and later. */
    public static boolean isLoginNew() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }

    /** The file chooser of V8.0 servers and later. */
    public static boolean isFileSelectTypeNew() {
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }
}
