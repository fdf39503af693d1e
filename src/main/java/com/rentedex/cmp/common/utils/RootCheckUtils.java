/*
 * Returns true at the first sign found: first a build tag containing test-keys, then any of the
 * listed su paths existing. Finding none gives false. Only tags and files are checked, and nothing
 * is run.
 */
package com.rentedex.cmp.common.utils;

import android.os.Build;

import java.io.File;

/** Root check: test-keys build or an su binary in the usual places. */
public class RootCheckUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
