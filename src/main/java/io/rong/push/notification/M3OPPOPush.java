/*
 * Implements IPush for OPPO devices. Registration only stores OPPO as the "push_type" in the
 * private "RongPush" preferences, with no further registration step.
 */
package io.rong.push.notification;

import android.content.Context;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

/**
 * The app's OPPO push processor: on a OPPO device it takes the OPPO channel for the IM's pushes and
 * records it in the "RongPush" preferences (cleared again at each IM setup).
 */
public class M3OPPOPush implements IPush {

    @Override
    public void register(Context context, PushConfig config) {
        // The stored value is the enum constant's name; apply() commits it in the background, and
        // the config argument plays no part.
        context.getSharedPreferences("RongPush", Context.MODE_PRIVATE).edit()
                .putString("push_type", PushType.OPPO.name()).apply();
    }
}
