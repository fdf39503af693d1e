/*
 * dip2px uses the system display density, as DensityUtil does, while the screen sizes come from
 * the given context's resources, in pixels for the current orientation.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.res.Resources;

/** Screen sizes and dp to px. */
public class DisplayUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
