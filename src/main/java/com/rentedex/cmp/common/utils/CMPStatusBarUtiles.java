/*
 * Window helpers for the status bar. One sets its colour from a resource id, one checks for the
 * full-screen flag, and one sets the light-status-bar flag that makes its icons dark. A null
 * activity is skipped. Below Android M the text style is left alone, as that flag only exists from
 * M.
 */
package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour and text style. */
public class CMPStatusBarUtiles {
    public static void setStatusBarBackgroundColor(Activity activity, int colorRes) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static boolean isFullScreen(Activity activity) {
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** dark: dark text on a light bar. */
    public static void setStatusBarTextStyle(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes, and other system UI flags on the decor view
            // are kept.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
