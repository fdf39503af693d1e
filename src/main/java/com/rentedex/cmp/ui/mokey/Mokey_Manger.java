/*
 * Signs an access token for the account on a new thread, so the call returns at once. The token
 * reaches onSuccess on the activity's UI thread.
 */
package com.rentedex.cmp.ui.mokey;

import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;

import cn.trustdo.mokey.MokeyDevice;

/** Login with the mokey hardware key: the key signs an access token for the account. */
public class Mokey_Manger {
    /** The session came from an offline mokey login. */
    public static boolean isOffLineLogin;

    public static void doMokeyLogin(CMPBaseWebActivity activity, String account, MokeyCallBack callBack) {
        new Thread(() -> {
            try {
                String token = MokeyDevice.signAccessToken(account);
                activity.runOnUiThread(() -> callBack.onSuccess(token));
            } catch (Exception e) {
                // Any exception gives code -1 and its message, or "null" when the exception has no
                // message.
                callBack.onError(-1, String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
