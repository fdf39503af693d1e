/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

/** Keys of the extras map given to initSDK; the app passes none. */
public enum SFSDKExtras {
    EXTRA_KEY_NONE
}
