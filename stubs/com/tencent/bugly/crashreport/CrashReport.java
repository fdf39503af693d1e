// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport.CrashReport): init is recorded only.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** The app id of the last init, null before. */
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        // No crash handler is installed, unlike Bugly.
        CrashReport.appId = appId;
    }
}
