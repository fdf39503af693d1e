// Stand-in for the Baidu face liveness SDK (com.baidu.aip.fl): init keeps the application context; the keys
// are read from Config when a face check runs (there is no camera or face cloud here, so none runs).
package com.baidu.aip.fl;

import android.content.Context;

public class FaceManager {
    private static Context context;

    public static void init(Context context) {
        FaceManager.context = context.getApplicationContext();
    }

    public static boolean isInit() {
        return context != null;
    }
}
