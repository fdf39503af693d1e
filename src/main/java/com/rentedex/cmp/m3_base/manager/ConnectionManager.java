/*
 * Combines the live network type, read from ConnectivityManager on every call, with a server
 * status string that other code sets through setServerStatus. The status reads "connect" until the
 * first report arrives.
 */
package com.rentedex.cmp.m3_base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentedex.cmp.common.base.BaseApplication;

/** The network ("none", "wifi", "mobile") and whether the server answered the last request ("connect"/"disconnect"). */
public class ConnectionManager {
    /**
     * volatile, so a status written on a network thread is seen by the thread that calls
     * getCmpNetinfo.
     */
    private static volatile String serverStatus = "connect";

    public static class CmpNetInfo {
        private final String networkType;
        private final String serverStatus;

        CmpNetInfo(String networkType, String serverStatus) {
            this.networkType = networkType;
            this.serverStatus = serverStatus;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getServerStatus() {
            return serverStatus;
        }
    }

    public static CmpNetInfo getCmpNetinfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both end up as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as "none". Any connected type other
        // than Wi-Fi, such as ethernet or VPN, reports "mobile".
        String type = info == null || !info.isConnected() ? "none"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        return new CmpNetInfo(type, serverStatus);
    }

    public static void setServerStatus(boolean answered) {
        serverStatus = answered ? "connect" : "disconnect";
    }
}
