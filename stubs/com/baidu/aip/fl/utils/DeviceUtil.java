// Stand-in for the Baidu face liveness SDK (com.baidu.aip.fl.utils): dp to pixels.
package com.baidu.aip.fl.utils;

import android.content.Context;

public class DeviceUtil {
    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
