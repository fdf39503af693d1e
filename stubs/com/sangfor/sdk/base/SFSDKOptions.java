/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public enum SFSDKOptions {
    OPTIONS_KEY_TRUST_TERMINAL_SDK, OPTIONS_KEY_AUTH_LANGUAGE
}
