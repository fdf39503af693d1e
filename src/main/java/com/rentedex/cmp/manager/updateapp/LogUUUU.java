/*
 * Writes debug-level messages to logcat under the tag "UpdateZip".
 */
package com.rentedex.cmp.manager.updateapp;

import android.util.Log;

/** Trace of the offline-package update (logcat, tag "UpdateZip"). */
public class LogUUUU {
    public static void showT(String message) {
        Log.d("UpdateZip", message);
    }
}
