// Stand-in for the app's Cordova fork class org.apache.cordova.WebViewReady: runs a task on the UI
// thread once a FragmentWeb's Cordova web view exists.
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

public class WebViewReady {
    public static void listenOnUiThread(FragmentWeb fragment, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fragment.onWebViewReady(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> fragment.onWebViewReady(runnable));
        }
    }
}
