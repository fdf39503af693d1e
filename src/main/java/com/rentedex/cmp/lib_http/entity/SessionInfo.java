/*
 * Holds one server's login state as plain fields behind getters and setters.
 * OkHttpRequestUtil.keepLoginCookie fills in the JSESSIONID, and HeaderUtile turns the token and
 * JSESSIONID into request headers. Equality compares all four fields, and TextUtils.equals treats
 * two null strings as equal.
 */
package com.rentedex.cmp.lib_http.entity;

import android.text.TextUtils;

/** The login session of a server: its address, JSESSIONID, token and the token's expiry (epoch ms). */
public class SessionInfo {
    private String baseUrl;
    private String jsessionId;
    private String token;
    private long tokenValidTime;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getJsessionId() {
        return jsessionId;
    }

    public void setJsessionId(String jsessionId) {
        this.jsessionId = jsessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenValidTime() {
        return tokenValidTime;
    }

    public void setTokenValidTime(long tokenValidTime) {
        this.tokenValidTime = tokenValidTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SessionInfo)) {
            return false;
        }
        SessionInfo other = (SessionInfo) o;
        return TextUtils.equals(baseUrl, other.baseUrl) && TextUtils.equals(jsessionId, other.jsessionId)
                && TextUtils.equals(token, other.token) && tokenValidTime == other.tokenValidTime;
    }

    @Override
    public int hashCode() {
        // Only jsessionId is hashed, which stays consistent with equals: two equal objects share a
        // jsessionId and so hash alike. A null jsessionId hashes to 0.
        return jsessionId == null ? 0 : jsessionId.hashCode();
    }
}
