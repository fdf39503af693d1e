/*
 * Answers device questions from local state only. getUuid makes a random UUID the first time and
 * keeps it in the "device" preferences file, so later calls return the same id until the app's
 * data is cleared. The other methods read the default time zone, the screen-size class and the
 * manufacturer string.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import java.util.TimeZone;
import java.util.UUID;

/** Device facts the server is told: a stable device id, the time zone and the form factor. */
public class DeviceUtils {
    /** A random id made once and kept. */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences hold the id at once, so an
            // immediate second call gets the same value.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /** A large screen (600dp and wider). */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isHUAWEI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
