/*
 * Serves as the app's Application object. onCreate runs AppContext's setup and then loads the
 * preset server address. Application.onCreate ends before any activity starts, so every screen
 * finds the preset in place. getCurProcessName names the process the code runs in.
 */
package com.rentedex.cmp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.rentedex.cmp.utiles.PresetIPUtil;
import com.rentedex.uc.AppContext;

/** The Application class named in the manifest: one object behind SpeechApp, AppContext and BaseApplication. */
public class SpeechApp extends AppContext {
    public static final String PREFS_NAME = "cmp_app";

    @Override
    public void onCreate() {
        super.onCreate();
        // the preset server setting holds from the start, also on the ways that end before the privacy step
        PresetIPUtil.initPresetIp();
    }

    public static SpeechApp getInstance() {
        // Null until BaseApplication.onCreate has stored the instance.
        return (SpeechApp) instance;
    }

    /** The app's default preferences. */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. In that case, as when no entry matches this pid,
        // the package name is returned, which is the main process's default name.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
