/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public enum SFAuthType {
    AUTH_TYPE_PASSWORD(1), AUTH_TYPE_SMS(2), AUTH_TYPE_RENEW_PASSWORD(18), AUTH_TYPE_APPLY_BIND_AUTH_DEVICE(30);

    private final int value;

    SFAuthType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
