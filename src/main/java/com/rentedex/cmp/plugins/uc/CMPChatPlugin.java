package com.rentedex.cmp.plugins.uc;

import android.app.Activity;

import com.rentedex.rongyun.RongyunManager;

import org.apache.cordova.CordovaPlugin;

/**
 * The chat plugin. Only its log-out step is part of the app here: before another login the IM
 * session of the previous one ends.
 */
public class CMPChatPlugin extends CordovaPlugin {

    /** Logs out of the IM and, with clearNotifications, removes its notifications first. */
    public static void doLogoutThings(Activity activity, boolean clearNotifications) {
        if (clearNotifications) {
            RongyunManager.getInstance().clearAllNotifications(activity);
        }
        RongyunManager.getInstance().logout(activity);
        RongyunManager.unReadCount = 0;
    }
}
