/*
 * Copies cookies for the session's base URL into the Cordova cookie manager. Every set-cookie
 * header of the login answer goes in first, then JSESSIONID and ltoken as path=/ cookies, so these
 * two replace header cookies of the same name. The final flush persists them.
 */
package com.rentedex.cmp.manager.user;

import com.rentedex.cmp.lib_http.entity.SessionInfo;

import org.apache.cordova.ICordovaCookieManager;

import java.util.List;
import java.util.Map;

/** Puts the native session (JSESSIONID, token) and the login answer's cookies into the web view. */
public class SetWebViewCookieUtil {
    public static void setCookieToWebView(ICordovaCookieManager cookieManager, SessionInfo session, Map<String, List<String>> headers) {
        String url = session.getBaseUrl();
        // The header key is looked up exactly as lowercase "set-cookie".
        if (headers != null && headers.get("set-cookie") != null) {
            for (String cookie : headers.get("set-cookie")) {
                cookieManager.setCookie(url, cookie);
            }
        }
        if (session.getJsessionId() != null) {
            cookieManager.setCookie(url, "JSESSIONID=" + session.getJsessionId() + "; path=/");
        }
        if (session.getToken() != null) {
            cookieManager.setCookie(url, "ltoken=" + session.getToken() + "; path=/");
        }
        cookieManager.flush();
    }
}
