/*
 * Shows short toasts from any thread. On the main thread the toast shows at once. On any other
 * thread it is posted to a Handler bound to the main looper and shows later.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentedex.cmp.common.base.BaseApplication;

/** Short toasts from any thread. */
public class ToastCommonUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        showToast(BaseApplication.getInstance(), text);
    }

    public static void showToast(int resId) {
        // Resources.getString throws for an unknown id before any thread check is made.
        showToast(BaseApplication.getInstance().getString(resId));
    }

    public static void showToast(final Context context, final String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        Runnable show = () -> Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
