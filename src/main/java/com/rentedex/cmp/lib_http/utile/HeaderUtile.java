/*
 * Builds the default headers of each request from CookieManager's session. OkHttpRequestUtil uses
 * them when a caller gives no headers, and GlideUtils always uses them. It also holds a header map
 * that other code stores here.
 */
package com.rentedex.cmp.lib_http.utile;

import android.text.TextUtils;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The default request headers (the session's token and cookie) and the cached headers of the login answer. */
public class HeaderUtile {
    private static Map<String, List<String>> cacheMapHander;

    /** A new, mutable map of the default headers. */
    public static Map<String, String> getDefHander() {
        // A fresh map is made on each call, so callers may add to it without affecting other
        // requests. Example: token "t" and JSESSIONID "j" give ltoken: t and Cookie: JSESSIONID=j;
        // no session gives an empty map.
        Map<String, String> headers = new HashMap<>();
        SessionInfo session = CookieManager.getSession();
        if (session != null) {
            if (!TextUtils.isEmpty(session.getToken())) {
                headers.put("ltoken", session.getToken());
            }
            if (!TextUtils.isEmpty(session.getJsessionId())) {
                headers.put("Cookie", "JSESSIONID=" + session.getJsessionId());
            }
        }
        return headers;
    }

    public static void setCacheMapHander(Map<String, List<String>> headers) {
        // Kept by reference, not copied.
        cacheMapHander = headers;
    }

    public static Map<String, List<String>> getCacheMapHander() {
        return cacheMapHander;
    }
}
