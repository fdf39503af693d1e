/*
 * Makes GETs against the current server without waiting for them and stores parts of the answers
 * in the private "bg_requests" preferences, where the getters read them later. fetch is the shared
 * path: it builds the URL from the server, takes the answer's data object and hands it to a
 * handler. A missing server, no data object, a parse or handler error, or an HTTP error all end
 * silently, and values stored earlier stay.
 */
package com.rentedex.cmp.manager.bg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.entity.RongConfigEntity;

import org.json.JSONObject;

/** Requests made in the background after login: the start page's look, the login background and the IM (UC) login. */
public class CMPBackgroundRequestsManager {
    private static final String PREFS = "bg_requests";

    /** The start (splash) page's look. */
    public static class StartStyle {
        private String bg;

        /** The background: an address, or JSON {"pad"|"phone":{"W*H":address}}; "" for the app's own. */
        public String getBg() {
            // A null from Gson or an absent field becomes "", so callers never check for null.
            return bg == null ? "" : bg;
        }
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static StartStyle getStartStyle() {
        StartStyle style = GsonUtil.fromJson(prefs().getString("start_style", null), StartStyle.class);
        // If nothing is stored or parsing yields null, an empty style is returned whose background
        // is "".
        return style == null ? new StartStyle() : style;
    }

    /** The login background's address, "" for the app's own. */
    public static String getLoginBG() {
        return prefs().getString("login_bg", "");
    }

    public static void requestCustomStartPage(Context context) {
        // The whole data object is stored as JSON text, which getStartStyle later maps onto
        // StartStyle.
        fetch("/rest/m3/startPage", data -> prefs().edit().putString("start_style", data.toString()).apply());
    }

    public static void requestLoginBGPage(Context context) {
        // Only data.url is kept; a missing url stores "", which getLoginBG treats as the app's own
        // background.
        fetch("/rest/m3/login/background", data -> prefs().edit().putString("login_bg", data.optString("url")).apply());
    }

    /** The IM login: fetches the IM settings (token, app key, deployment) of the logged-in user and sets up and connects the IM with them. */
    public static void ucLogin(Activity activity) {
        fetch("/rest/uc/rong/config", data -> {
            // The config is stored before the IM is set up, so getRongConfig answers even if
            // initRong throws; fetch swallows that exception.
            prefs().edit().putString("rong_config", data.toString()).apply();
            RongyunManager.getInstance().initRong(activity, GsonUtil.fromJson(data, RongConfigEntity.class));
        });
    }

    /** Re-checks the IM connection after a drop: logs in to IM again. */
    public static void checkRongConnection(Activity activity) {
        // Calls are not merged: each check makes a full config request and a new initRong.
        ucLogin(activity);
    }

    /** The IM settings of the last ucLogin, null before. */
    public static String getRongConfig() {
        return prefs().getString("rong_config", null);
    }

    /**
     * Lets handlers throw checked exceptions; fetch catches everything they throw.
     */
    private interface DataHandler {
        void handle(JSONObject data) throws Exception;
    }

    private static void fetch(String path, DataHandler handler) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            return;
        }
        OkHttpRequestUtil.getAsync(server.getServerurlForRentedex() + path, new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject data = new JSONObject(responseText).optJSONObject("data");
                    if (data != null) {
                        handler.handle(data);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
