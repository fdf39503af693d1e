/*
 * Each getter reads one manifest meta-data key through metaData, so a vendor is set up by adding
 * its keys there.
 */
package com.rentedex.push.utiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The vendor push credentials, from the manifest's meta-data (null when a vendor is not set up).
 */
public class DevTokenUtile {

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block and a missing key both give null.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // Non-string values become text, and a leading "id=" is removed once, so "id=12345"
            // yields "12345" while "12345" is kept as it is.
            return value == null ? null : String.valueOf(value).replaceFirst("^id=", "");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getXiaomiAppID(Context context) {
        return metaData(context, "XIAOMI_APP_ID");
    }

    public static String getXiaomiToken(Context context) {
        return metaData(context, "XIAOMI_APP_KEY");
    }

    public static String getOPPOAppKey(Context context) {
        return metaData(context, "OPPO_APP_KEY");
    }

    public static String getOPPOAppSecret(Context context) {
        return metaData(context, "OPPO_APP_SECRET");
    }

    public static String getMeiZuId(Context context) {
        return metaData(context, "MEIZU_APP_ID");
    }

    public static String getMeiZuKey(Context context) {
        return metaData(context, "MEIZU_APP_KEY");
    }
}
