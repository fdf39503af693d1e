/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public interface SFGetPswStrategyListener {
    void onGetPswStrategy(String policy, String extra);
}
