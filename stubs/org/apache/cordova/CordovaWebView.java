// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView: a web view with a plugin manager.
package org.apache.cordova;

import android.content.Context;
import android.view.View;

public interface CordovaWebView {
    View getView();

    Context getContext();

    void loadUrl(String url);

    String getUrl();

    boolean canGoBack();

    boolean backHistory();

    ICordovaCookieManager getCookieManager();

    PluginManager getPluginManager();

    /** Hands a plugin's result to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);

    /** Sends a message to the plugins, then to the host. */
    Object postMessage(String id, Object data);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleDestroy();
}
