/*
 * Reads one string from the app's private "setting" preferences through the application instance;
 * a key that was never set gives null.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.SpeechApp;

/**
 * App settings kept in the "setting" preferences, e.g. "openGoogleMap" ("1" = use Google's reverse
 * geocoding) and "googleMapUrl" (the host of Google's Geocoding API).
 */
public class SettingUtil {
    public static String getString(String key) {
        return SpeechApp.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, null);
    }
}
