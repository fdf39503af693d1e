/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public class SFSmsMessage extends SFBaseMessage {
    private final int countDown;

    public SFSmsMessage(String serverInfo, String tips, int countDown) {
        super(SFAuthType.AUTH_TYPE_SMS, 0, tips, serverInfo);
        this.countDown = countDown;
    }

    public String getTips() {
        return mErrStr;
    }

    public int getCountDown() {
        return countDown;
    }
}
