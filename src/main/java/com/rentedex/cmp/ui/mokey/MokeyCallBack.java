/*
 * Receives the result of doMokeyLogin: the signed token, or a code and message.
 */
package com.rentedex.cmp.ui.mokey;

/** Answer of the mokey (hardware key) login. */
public interface MokeyCallBack {
    void onSuccess(String base64AccessToken);

    void onError(int code, String errorMsg);
}
