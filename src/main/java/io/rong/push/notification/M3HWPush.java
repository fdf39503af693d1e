/*
 * Implements the IM push library's IPush interface for Huawei devices. Registering does nothing
 * except record HUAWEI as the push type in the app-private "RongPush" preferences.
 */
package io.rong.push.notification;

import android.content.Context;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

/**
 * The app's Huawei push processor: on a Huawei device it takes the Huawei channel for the IM's pushes and
 * records it in the "RongPush" preferences (cleared again at each IM setup).
 */
public class M3HWPush implements IPush {

    @Override
    public void register(Context context, PushConfig config) {
        // apply() writes asynchronously, so a read straight afterwards in the same process still
        // sees the value from memory. The PushConfig argument is not consulted.
        context.getSharedPreferences("RongPush", Context.MODE_PRIVATE).edit()
                .putString("push_type", PushType.HUAWEI.name()).apply();
    }
}
