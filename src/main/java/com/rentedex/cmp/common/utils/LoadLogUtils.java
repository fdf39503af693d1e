/*
 * Logs start-up steps at info level. timeLog measures from a shared start time that is set when
 * the class loads and moved forward on each reset, so passing reset true at every step makes each
 * line show that step's own duration.
 */
package com.rentedex.cmp.common.utils;

import android.util.Log;

/** Trace of the start-up and login steps (logcat, tag "LoadLog"). */
public class LoadLogUtils {
    private static final String TAG = "LoadLog";
    private static long start = System.currentTimeMillis();

    public static void loadLog(String message) {
        Log.i(TAG, message);
    }

    /** Logs the time since the last reset; reset=true starts counting again. */
    public static void timeLog(String message, boolean reset) {
        long now = System.currentTimeMillis();
        Log.i(TAG, message + " +" + (now - start) + "ms");
        if (reset) {
            start = now;
        }
    }

    public static void httpLog(String name, String url, boolean finished) {
        Log.i(TAG, name + (finished ? " done " : " start ") + url);
    }
}
