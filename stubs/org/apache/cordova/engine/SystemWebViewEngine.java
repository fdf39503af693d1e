// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewEngine, with the fork's static
// currentUrl: Android's WebView set up for Cordova pages, remembering the last page it opened.
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.ICordovaCookieManager;

public class SystemWebViewEngine {
    /** Fork: the address of the page opened last in any Cordova web view. */
    public static String currentUrl = "";
    protected final WebView webView;
    protected final SystemCookieManager cookieManager;

    @SuppressLint("SetJavaScriptEnabled")
    public SystemWebViewEngine(Context context) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // This client only records the address. Cordova's SystemWebViewClient also passes page
        // events and navigation attempts on to the Cordova web view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
            }
        });
        cookieManager = new SystemCookieManager(webView);
    }

    public WebView getView() {
        return webView;
    }

    public void loadUrl(String url) {
        currentUrl = url;
        webView.loadUrl(url);
    }

    public ICordovaCookieManager getCookieManager() {
        return cookieManager;
    }
}
