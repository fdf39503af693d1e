/*
 * Sends the login broadcast only to the app's own package, so receivers outside the app do not get
 * ACTION_LOGIN_IN.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.Intent;

/** Tells the voice assistant about the login. */
public class SpeechRobotUtil {
    public static final String ACTION_LOGIN_IN = "com.rentedex.cmp.speech.LOGIN_IN";

    public static void sendLoginInSpeechRobotBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_LOGIN_IN).setPackage(context.getPackageName()));
    }
}
