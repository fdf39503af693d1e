/*
 * Looks up installed packages through PackageManager. A missing package reads as not installed and
 * never as needing an update. needUpdate compares dotted version names part by part as numbers.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Installed apps and their versions. */
public class PackageUtils {
    public static boolean appInstalledOrNot(Context context, String packageName) {
        return info(context, packageName) != null;
    }

    /** True when the app is installed with a version below minVersion. */
    public static boolean needUpdate(Context context, String packageName, String minVersion) {
        PackageInfo info = info(context, packageName);
        if (info == null || info.versionName == null) {
            return false;
        }
        String[] have = info.versionName.split("\\."), need = minVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            // Missing parts count as 0. Having "2.10" against a minimum of "2.9" compares 10 with
            // 9 and gives false. Having "2.1" against "2.1.1" compares 0 with 1 and gives true.
            int h = i < have.length ? number(have[i]) : 0, n = i < need.length ? number(need[i]) : 0;
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        // Non-digits are dropped, so "3rc1" counts as 31 and "beta" as 0.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static PackageInfo info(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
