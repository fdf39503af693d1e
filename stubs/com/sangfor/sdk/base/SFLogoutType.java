/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public enum SFLogoutType {
    LOGOUT_TYPE_USER_ACTIVE(0), LOGOUT_TYPE_SESSION_TIMEOUT(1);

    private final int value;

    SFLogoutType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
