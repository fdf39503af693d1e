/*
 * Shows a short toast near the top of the screen, centred horizontally and one eighth of the
 * screen height down.
 */
package com.rentedex.cmp.utiles.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 顶部提示
 */
public class ToastUtils {

    public static void showTopToast(Context context, String msg) {
        // The application context keeps the toast from holding the calling activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        // On a screen 1920 pixels tall the offset is 240 pixels.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, context.getResources().getDisplayMetrics().heightPixels / 8);
        toast.show();
    }
}
