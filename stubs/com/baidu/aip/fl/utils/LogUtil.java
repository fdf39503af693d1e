// Stand-in for the Baidu face liveness SDK (com.baidu.aip.fl.utils): its logger.
package com.baidu.aip.fl.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
