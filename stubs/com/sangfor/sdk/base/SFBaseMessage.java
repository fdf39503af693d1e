/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;
    public SFAuthType currentAuthType;

    public SFBaseMessage(SFAuthType type, long code, String text, String serverInfo) {
        currentAuthType = type;
        mErrCode = code;
        mErrStr = text;
        mServerInfo = serverInfo;
    }
}
