// Stand-in for the IM push SDK (RongCloud push): the push settings kept on the device.
package io.rong.push.common;

import android.content.Context;

public class PushCacheHelper {
    private static final PushCacheHelper instance = new PushCacheHelper();

    public static PushCacheHelper getInstance() {
        return instance;
    }

    /** Whether notifications show the message text, kept in the "RongPushAppConfig" preferences. */
    public void setPushContentShowStatus(Context context, boolean show) {
        context.getSharedPreferences("RongPushAppConfig", Context.MODE_PRIVATE).edit()
                .putBoolean("push_content_show", show).apply();
    }

    public boolean getPushContentShowStatus(Context context) {
        return context.getSharedPreferences("RongPushAppConfig", Context.MODE_PRIVATE)
                .getBoolean("push_content_show", true);
    }
}
