// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemCookieManager: the cookie store of
// Android's WebView.
package org.apache.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

public class SystemCookieManager implements ICordovaCookieManager {
    private final CookieManager cookieManager = CookieManager.getInstance();

    /**
     * Unlike Cordova's SystemCookieManager, this stub's constructor never enables file-scheme
     * cookies through setAcceptFileSchemeCookies.
     */
    public SystemCookieManager(WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void setCookiesEnabled(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void clearCookies() {
        cookieManager.removeAllCookies(null);
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }
}
