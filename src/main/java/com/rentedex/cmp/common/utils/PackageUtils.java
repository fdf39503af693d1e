package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Other apps installed on the device.
 */
public class PackageUtils {

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed app's version is older than minVersion (or it is missing or unnamed). */
    public static boolean needUpdate(Context context, String packageName, String minVersion) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        if (version == null) {
            return true;
        }
        String[] have = version.split("\\."), need = minVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? number(have[i]) : 0, b = i < need.length ? number(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
