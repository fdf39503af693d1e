// Stand-in for the IM push SDK (RongCloud push): which vendor channels are on, with their ids.
package io.rong.push.pushconfig;

import io.rong.push.PushType;

import java.util.EnumMap;
import java.util.Map;

public class PushConfig {
    private final Map<PushType, String[]> enabled;

    private PushConfig(Map<PushType, String[]> enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled(PushType type) {
        return enabled.containsKey(type);
    }

    /** The channel's id and key (empty for channels configured from the manifest). */
    public String[] getCredentials(PushType type) {
        return enabled.get(type);
    }

    public static class Builder {
        private final Map<PushType, String[]> enabled = new EnumMap<>(PushType.class);

        private Builder on(PushType type, boolean on, String... credentials) {
            if (on) {
                enabled.put(type, credentials);
            }
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            return on(PushType.XIAOMI, appId != null && appKey != null, appId, appKey);
        }

        public Builder enableHWPush(boolean enable) {
            return on(PushType.HUAWEI, enable);
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            return on(PushType.OPPO, appKey != null && appSecret != null, appKey, appSecret);
        }

        public Builder enableVivoPush(boolean enable) {
            return on(PushType.VIVO, enable);
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            return on(PushType.MEIZU, appId != null && appKey != null, appId, appKey);
        }

        public PushConfig build() {
            return new PushConfig(new EnumMap<>(enabled));
        }
    }
}
