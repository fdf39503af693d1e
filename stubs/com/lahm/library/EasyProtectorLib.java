// Stand-in for EasyProtector (com.lahm.library.EasyProtectorLib): the emulator check over the Build properties.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String info = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.HARDWARE + "|" + Build.PRODUCT;
        String lower = info.toLowerCase();
        // Judges Build strings only; EasyProtector also checks system properties and hardware like
        // sensors.
        boolean emulator = lower.startsWith("generic") || lower.contains("emulator") || lower.contains("android sdk built for")
                || lower.contains("goldfish") || lower.contains("ranchu") || lower.contains("genymotion") || lower.contains("|sdk_");
        if (callback != null) {
            callback.findEmulator(info);
        }
        return emulator;
    }
}
