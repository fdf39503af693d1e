/* Stand-in for the SangFor SDK's authentication entry (com.sangfor.sdk.SFMobileSecuritySDK): it hands on to SFUemSDK. */
package com.sangfor.sdk;

import com.sangfor.sdk.base.SFAuthStatus;

public class SFMobileSecuritySDK {
    private static final SFMobileSecuritySDK INSTANCE = new SFMobileSecuritySDK();

    public static SFMobileSecuritySDK getInstance() {
        return INSTANCE;
    }

    public void startPasswordAuth(String url, String user, String password) {
        SFUemSDK.getInstance().startPasswordAuth(url, user, password);
    }

    public SFAuthStatus getAuthStatus() {
        return SFUemSDK.getInstance().getAuthStatus();
    }

    public boolean startAutoTicket() {
        return SFUemSDK.getInstance().startAutoTicket();
    }
}
