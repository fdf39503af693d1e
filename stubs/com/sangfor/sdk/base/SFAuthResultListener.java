/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public interface SFAuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType nextType, SFBaseMessage message);
}
