/*
 * Reads nothing from the activity or the device and returns a constant, so calling it has no side
 * effects.
 */
package com.rentedex.push.manager;

import android.app.Activity;

/** Huawei push: on a Huawei device without HMS the user would be sent to install it first. */
public class CMPHuaweiConnectManager {
    /** True when the start must stop for the HMS check; this build carries no HMS push, so it never does. */
    public static boolean checkHuaweiService(Activity activity) {
        return false;
    }
}
