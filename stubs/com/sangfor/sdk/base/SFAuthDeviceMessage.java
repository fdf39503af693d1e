/* Stand-in for the SangFor mobile VPN SDK (com.sangfor.sdk): only the members the app calls. */
package com.sangfor.sdk.base;

public class SFAuthDeviceMessage extends SFBaseMessage {
    private final AuthDeviceInfo info;

    /** status: 0 not applied yet, 1 rejected, 2 approved, 3 waiting for the administrator. */
    public SFAuthDeviceMessage(String serverInfo, int status, String tips) {
        super(SFAuthType.AUTH_TYPE_APPLY_BIND_AUTH_DEVICE, 0, tips, serverInfo);
        info = new AuthDeviceInfo(status, tips);
    }

    public AuthDeviceInfo getAuthDeviceInfo() {
        return info;
    }

    public static class AuthDeviceInfo {
        private final ApplyInfo lastApplyInfo;
        private final String tips;

        AuthDeviceInfo(int status, String tips) {
            this.lastApplyInfo = new ApplyInfo(status);
            this.tips = tips;
        }

        public ApplyInfo getLastApplyInfo() {
            return lastApplyInfo;
        }

        public String getTips() {
            return tips;
        }
    }

    public static class ApplyInfo {
        private final int status;

        ApplyInfo(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
