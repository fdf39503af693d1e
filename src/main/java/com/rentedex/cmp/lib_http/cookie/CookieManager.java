/*
 * Keeps one SessionInfo in a static field, backed by JSON in private preferences. It is read
 * lazily on the first getSession and written through setSession. The token checks compare the
 * stored expiry with the wall clock, and can also require the session's base URL to equal the
 * current server's.
 */
package com.rentedex.cmp.lib_http.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** The native HTTP session (kept across starts); OkHttpRequestUtil sends it with each request. */
public class CookieManager {
    private static final String PREFS = "cmp_session";
    private static final String KEY = "session";
    private static SessionInfo session;

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SessionInfo getSession() {
        if (session == null) {
            // A null result leaves the cache empty, so later calls read the preferences again.
            session = GsonUtil.fromJson(prefs().getString(KEY, null), SessionInfo.class);
        }
        return session;
    }

    public static void setSession(SessionInfo sessionInfo) {
        // Memory changes at once and apply writes in the background. A null session removes the
        // stored entry.
        session = sessionInfo;
        if (sessionInfo == null) {
            prefs().edit().remove(KEY).apply();
        } else {
            prefs().edit().putString(KEY, GsonUtil.toJson(sessionInfo)).apply();
        }
    }

    /** A session with a token that has not expired. */
    public static boolean isTokenOk() {
        SessionInfo info = getSession();
        // tokenValidTime is in epoch milliseconds, so a value 60000 above now passes for one more
        // minute.
        return info != null && !TextUtils.isEmpty(info.getToken()) && info.getTokenValidTime() > System.currentTimeMillis();
    }

    /** As isTokenOk(); with forCurrentServer the session must also belong to the current server. */
    public static boolean isTokenOk(boolean forCurrentServer) {
        if (!isTokenOk()) {
            return false;
        }
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // With false, only the token check counts. With true, missing server info fails, and the
        // URLs must be textually equal, so a difference of a trailing slash fails.
        return !forCurrentServer || serverInfo != null && TextUtils.equals(serverInfo.getServerurl(), getSession().getBaseUrl());
    }
}
