/*
 * Stand-in for the QR scan kit's camera view (com.huawei.hms.hmsscankit.RemoteView). There is no
 * camera here: what it "reads" is the text of the stand-in setting "text" in the shared
 * preferences "hms_scan_standin" (set by a test or the start command). Each setting is read once;
 * with none there is nothing in front of the camera and no result comes.
 */
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    public static final String SETTINGS = "hms_scan_standin";
    private OnResultCallback callback;

    public RemoteView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    /** The camera starts: a code in view is decoded and reported on the main thread. */
    public void onStart() {
        SharedPreferences settings = getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        String text = settings.getString("text", null);
        if (text != null && callback != null) {
            settings.edit().remove("text").apply();
            post(() -> callback.onResult(new HmsScan[]{new HmsScan(text)}));
        }
    }

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }
}
