// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl, with the fork's static
// languageTag (added to the user agent so pages know the app's language): joins the WebView, the
// plugin manager and the page's JS bridge.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebViewImpl implements CordovaWebView {
    /** Fork: "(cmpLanguage:tag)", set by the app's LanguageUtil. */
    public static String languageTag = "";
    private final SystemWebViewEngine engine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CordovaInterface cordova;
    private PluginManager pluginManager;

    /**
     * Cordova's constructor takes a CordovaWebViewEngine; this stub makes its own
     * SystemWebViewEngine from a Context.
     */
    public CordovaWebViewImpl(Context context) {
        engine = new SystemWebViewEngine(context);
    }

    public void init(CordovaInterface cordova) {
        this.cordova = cordova;
        pluginManager = new PluginManager(this, cordova);
        WebSettings settings = engine.getView().getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " " + languageTag);
        // The bridge's exec takes no bridge secret and returns nothing. Cordova's
        // SystemExposedJsApi instead checks a secret number on every call and returns a String.
        engine.getView().addJavascriptInterface(new Bridge(), "_cordovaNative");
    }

    /** What the page's cordova.exec calls. */
    private class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
        }
    }

    public SystemWebViewEngine getEngine() {
        return engine;
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public Context getContext() {
        return engine.getView().getContext();
    }

    @Override
    public void loadUrl(String url) {
        runOnUi(() -> engine.loadUrl(url));
    }

    @Override
    public String getUrl() {
        return engine.getView().getUrl();
    }

    @Override
    public boolean canGoBack() {
        return engine.getView().canGoBack();
    }

    @Override
    public boolean backHistory() {
        if (!canGoBack()) {
            return false;
        }
        engine.getView().goBack();
        return true;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        int status = result.getStatus();
        boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
        String js = "cordova.callbackFromNative('" + callbackId + "'," + success + "," + status + ",["
                + result.getMessage() + "]," + result.getKeepCallback() + ");";
        // Results are evaluated in the page at once. Cordova instead queues them in its
        // NativeToJsMessageQueue.
        runOnUi(() -> engine.getView().evaluateJavascript(js, null));
    }

    @Override
    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    @Override
    public void handlePause(boolean keepRunning) {
        pluginManager.onPause(keepRunning);
    }

    @Override
    public void handleResume(boolean keepRunning) {
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
        engine.getView().destroy();
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
