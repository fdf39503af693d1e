// Stand-in for the IM push SDK (RongCloud push): a vendor channel's registration.
package io.rong.push.platform;

import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

public interface IPush {
    void register(Context context, PushConfig config);
}
