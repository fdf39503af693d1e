/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public class SFChangePswMessage extends SFBaseMessage {
    public String policyMsg;
    public String modifyPwdMessage;

    public SFChangePswMessage(String serverInfo, String policyMsg, String modifyPwdMessage) {
        super(SFAuthType.AUTH_TYPE_RENEW_PASSWORD, 0, modifyPwdMessage, serverInfo);
        this.policyMsg = policyMsg;
        this.modifyPwdMessage = modifyPwdMessage;
    }
}
