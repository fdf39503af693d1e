/*
 * Applies a requested orientation to an activity and keeps it in a static field, so later pages
 * can apply it again through setOrientationByScreen. Pads and pages marked free are left unlocked
 * instead.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen orientation of the client's pages: the orientation asked for last is kept for the pages
 * opened after it.
 */
public class OrientationControl {
    /** "landscape", "portrait" or "auto"; null before any request. */
    public static String lastRequestOrientation;

    public static void routeScreenOrientation(Activity activity, String orientation) {
        // The value is stored before it is mapped, so an unknown value is also kept and reused
        // later.
        lastRequestOrientation = orientation;
        if ("landscape".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("auto".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // Any other value falls here, including null, which is what lastRequestOrientation
            // holds before any request.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Pads and pages that may turn (free) follow the device; others keep the last requested one. */
    public static void setOrientationByScreen(Activity activity, boolean free) {
        if (free || FeatureSupportControl.isPadLayout(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // This may pass null, which routeScreenOrientation turns into portrait.
            routeScreenOrientation(activity, lastRequestOrientation);
        }
    }
}
