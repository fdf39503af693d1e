/*
 * Hides the status bar with FLAG_FULLSCREEN on every version. From Android P onward, it also lets
 * the window lay out into the cutout along the short edges. Older versions get only the flag.
 */
package com.rentedex.cmp.common.utils.screen;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Full screen that also uses the area beside a display cutout (called before setContentView). */
public class DisplayCutoutUtil {
    public static void openFullScreenModel(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
