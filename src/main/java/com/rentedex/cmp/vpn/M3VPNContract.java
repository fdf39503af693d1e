/*
 * Groups the callback types through which VPN outcomes reach callers: authentication result and
 * progress, logout, SPA configuration and readiness after initialisation. It declares types only
 * and has no behaviour of its own.
 */
package com.rentedex.cmp.vpn;

/**
 * VPN回调接口
 */
public interface M3VPNContract {

    interface M3SFAuthResultListener {
        void onAuthResultCallback(boolean auth, long errorCode, String errorStr, String serverInfo);

        void onAuthProgress(int type, long errorCode, String errorStr, String serverInfo);

        void onPreShowDialog(boolean isShow);
    }

    interface M3SFLogoutListener {
        void onLogoutCallback(int reason, long errorCode, String errorStr, String serverInfo);
    }

    interface M3SetSpaConfigCallback {
        void onSetSpaConfig(String newUrl, long errorCode, String errorStr);
    }

    interface M3SFInitCallback {
        void call(boolean isReady);
    }
}
