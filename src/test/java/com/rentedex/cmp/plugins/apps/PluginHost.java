/*
 * Runs a real Cordova web view and plugin manager under Robolectric, so a test can invoke a plugin
 * action and get back the script the plugin sent to the page.
 */
package com.rentedex.cmp.plugins.apps;

import android.app.Activity;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** A Cordova web view with its plugin manager; exec() calls a plugin the way the page's bridge does. */
public class PluginHost {
    public final CordovaWebViewImpl webView;

    public PluginHost(Activity activity) {
        webView = new CordovaWebViewImpl(activity);
        webView.init(new CordovaInterfaceImpl(activity, null));
    }

    /** The JS the page got back for the call (cordova.callbackFromNative(...)), or null. */
    public String exec(String service, String action, String args) {
        ((WebView) webView.getView()).evaluateJavascript("", null);
        // Evaluating an empty script just before this call resets what the shadow records as the
        // last evaluated script. A call that answers nothing then ends with an empty string and
        // returns null, not an earlier call's result.
        webView.getPluginManager().exec(service, action, "cb1", args);
        shadowOf(getMainLooper()).idle();
        String js = shadowOf((WebView) webView.getView()).getLastEvaluatedJavascript();
        return js.isEmpty() ? null : js;
    }
}
