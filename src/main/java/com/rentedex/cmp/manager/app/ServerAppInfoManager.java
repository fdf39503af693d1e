/*
 * Keeps the server's app list in local data and answers lookups on it. initAppInfo blocks its
 * caller until the asynchronous GET has stored the list or failed. The H5 sync and the permission
 * and app lookups all read the stored list again through apps(). apps() gives an empty array when
 * nothing is stored or the text cannot be parsed.
 */
package com.rentedex.cmp.manager.app;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The apps the user may use on the server ({"appId","appKey","type","name","iconUrl"}), kept as LocalData
 * app_info_key, and their hand-over to the H5 pages' store (app_info_h5 with the sync time).
 */
public class ServerAppInfoManager {
    /** Fetches and keeps the list; returns once it is written (the login chain hands it to the H5 store next). */
    public static void initAppInfo() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            return;
        }
        // The latch is counted down on success, on a parse failure and on error, so the wait ends
        // in every case.
        CountDownLatch written = new CountDownLatch(1);
        OkHttpRequestUtil.getAsync(server.getServerurlForRentedex() + "/rest/m3/appManager/apps", new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    // An answer that is malformed or has no data array is ignored, and the list
                    // stored before stays.
                    LocalDataUtile.saveDataForKey("app_info_key", new JSONObject(responseText).getJSONArray("data").toString(), true);
                } catch (Exception ignored) {
                }
                written.countDown();
            }

            @Override
            public void onError(JSONObject error) {
                written.countDown();
            }
        });
        try {
            // An interrupt ends the wait early, so the method can return before the list is
            // written.
            written.await();
        } catch (InterruptedException ignored) {
        }
    }

    /** Hands the app list to the H5 store; answers the sync time. */
    public static void sysHtmlDataBase(CMPResultCallback<String> callback, String timeMillis) {
        try {
            // A snapshot of the stored list with the caller's time, e.g. {"time":"…","apps":[…]};
            // the same time is passed back on success.
            JSONObject h5 = new JSONObject().put("time", timeMillis).put("apps", apps());
            LocalDataUtile.saveDataForKey("app_info_h5", h5.toString(), true);
            callback.onSuccess(timeMillis);
        } catch (Exception e) {
            callback.onError(new CMPErrorCode(-1, "sync", e.toString()));
        }
    }

    public static boolean hasPermissionsByAppKey(String appKey) {
        JSONArray apps = apps();
        for (int i = 0; i < apps.length(); i++) {
            // An empty or unreadable stored list answers false.
            if (appKey.equals(apps.optJSONObject(i).optString("appKey"))) {
                return true;
            }
        }
        return false;
    }

    public static Map getAppInfoByIdAndType(String appId, String type) {
        JSONArray apps = apps();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            // A null type matches any type, so the first entry with that appId wins.
            if (appId.equals(app.optString("appId")) && (type == null || type.equals(app.optString("type")))) {
                // The result is a new Gson-built Map of the entry, not the stored JSON; null is
                // returned when nothing matches.
                return GsonUtil.fromJson(app.toString(), Map.class);
            }
        }
        return null;
    }

    private static JSONArray apps() {
        try {
            String list = LocalDataUtile.getDataForKey("app_info_key");
            // Parse errors also fall back to an empty array, so lookups never throw because of the
            // stored text.
            return list == null ? new JSONArray() : new JSONArray(list);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
