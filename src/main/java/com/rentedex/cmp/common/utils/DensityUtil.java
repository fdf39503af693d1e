/*
 * Rounds to the nearest pixel by adding 0.5 before the cast, so 10 dp at density 2.75 is 27.5 and
 * gives 28 px.
 */
package com.rentedex.cmp.common.utils;

import android.content.res.Resources;

public class DensityUtil {

    /** dp to px with the screen's density. */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
