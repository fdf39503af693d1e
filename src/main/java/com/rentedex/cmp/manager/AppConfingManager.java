/*
 * Loads the user's config from the current server and then the portal nav bar. The two
 * asynchronous GETs are chained so the callback fires once: onSuccess(true) after both are stored,
 * or onError on the first failure. The config answer is saved under three local keys and sets
 * configBack and userBack. The nav bar data sets applistBack. Without a server, no request is
 * made.
 */
package com.rentedex.cmp.manager;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * The server configuration loaded after login: the user's config (kept as LocalData config_key, its data as
 * config_allinfo_key, the session time-out as Accessed_Timeout) and the portal's nav bar (NavBarUtile).
 */
public class AppConfingManager {
    /** Loaded flags of the config, the app list and the user; an offline login sets them from the stored data. */
    public static boolean configBack, applistBack, userBack;

    public static void initAPPConfigFromService(CordovaWebView webView, boolean requestPortalFirst, CMPResultCallback callback) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            callback.onError(new CMPErrorCode(-1, "no server", ""));
            return;
        }
        OkHttpRequestUtil.getAsync(server.getServerurlForRentedex() + "/rest/m3/config/user", new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    // A missing data object throws here, before anything is stored, and is
                    // reported as code -1 "config".
                    JSONObject data = new JSONObject(responseText).getJSONObject("data");
                    LocalDataUtile.saveDataForKey("config_key", responseText, true, true);
                    LocalDataUtile.saveDataForKey("config_allinfo_key", data.toString(), true, true);
                    // Stored as "<now ms>_<timeout>", e.g. "…_1800"; 1800 is also used when the
                    // data has no sessionTimeout.
                    LocalDataUtile.saveDataForKey("Accessed_Timeout",
                            System.currentTimeMillis() + "_" + data.optLong("sessionTimeout", 1800), true);
                    configBack = true;
                    userBack = true;
                } catch (Exception e) {
                    callback.onError(new CMPErrorCode(-1, "config", e.toString()));
                    // Returning here ends the chain, so the nav bar is not requested after a
                    // failed config parse.
                    return;
                }
                // Runs only once the config is stored, so the final success means both loads
                // finished.
                loadNavBar(server, callback);
            }

            @Override
            public void onError(JSONObject error) {
                // Passes through the error JSON's code, message and detail; a missing code becomes
                // 0 through optInt.
                callback.onError(new CMPErrorCode(error.optInt("code"), error.optString("message"), error.optString("detail")));
            }
        });
    }

    private static void loadNavBar(ServerInfo server, CMPResultCallback callback) {
        OkHttpRequestUtil.getAsync(server.getServerurlForRentedex() + "/rest/m3/portal/navbar", new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    NavBarUtile.setLocalNavBar(new JSONObject(responseText).getJSONObject("data").toString());
                    // Set only after the nav bar is stored and before the caller hears of success.
                    applistBack = true;
                    callback.onSuccess(true);
                } catch (Exception e) {
                    // A nav bar parse failure comes after the config was saved, so the config
                    // flags stay set even though the callback reports an error.
                    callback.onError(new CMPErrorCode(-1, "navbar", e.toString()));
                }
            }

            @Override
            public void onError(JSONObject error) {
                callback.onError(new CMPErrorCode(error.optInt("code"), error.optString("message"), error.optString("detail")));
            }
        });
    }
}
