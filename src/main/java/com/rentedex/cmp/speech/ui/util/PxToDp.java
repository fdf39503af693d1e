/*
 * Converts a dp value to pixels with the display density, adding 0.5 before truncation: 7dp at
 * density 1.5 is 10.5 pixels, plus 0.5 truncates to 11.
 */
package com.rentedex.cmp.speech.ui.util;

import android.content.Context;

public class PxToDp {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
