/*
 * Answers feature switches from the device type and from the current server's version through
 * ServerInfoManager.versionCompare.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

/** Switches between the app's feature variants by device and server version. */
public class FeatureSupportControl {
    /** Servers above this serve the M3 services without the /mobile_portal proxy. */
    public static final ServerInfoManager.VERSION NO_PROXY_SERVICE_VERSION = ServerInfoManager.VERSION.V_8_0;

    /** The tablet layout: a large screen. */
    public static boolean isPadLayout(Context context) {
        return DeviceUtils.isPad(context);
    }

    /** The login with phone-number server discovery (servers from 7.1 SP1 on). */
    public static boolean isLoginNew() {
        // With no current server the new login is chosen, so the first login, before any server is
        // stored, uses the new flow.
        return ServerInfoManager.getServerInfo() == null || ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1);
    }

    /** The newer file chooser (servers from 8.0 on). */
    public static boolean isFileSelectTypeNew() {
        // Unlike isLoginNew, there is no null check, so the no-server case is left to
        // versionCompare.
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }
}
