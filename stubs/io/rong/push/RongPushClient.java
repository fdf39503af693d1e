// Stand-in for the IM push SDK (RongCloud push): picks the vendor channel of this device's maker
// (when that channel is on and has a processor) and clears the app's notifications. No vendor
// push service runs here, so nothing arrives through it.
package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushFactory;

public class RongPushClient {
    private static PushConfig pushConfig = new PushConfig.Builder().build();

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    /** Registers the channel of this device's maker, or RongCloud's own channel. */
    public static PushType init(Context context) {
        for (PushType type : PushType.values()) {
            IPush processor = PushFactory.getPushProcessor(type);
            if (pushConfig.isEnabled(type) && processor != null && type.name().equalsIgnoreCase(Build.MANUFACTURER)) {
                processor.register(context, pushConfig);
                return type;
            }
        }
        return PushType.RONG;
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
