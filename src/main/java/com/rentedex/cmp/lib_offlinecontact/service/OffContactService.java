/*
 * Fetches the offline address book once per start. With a current server, it sends a GET with the
 * session headers to the server's REST base. It saves the "data" array as a JSON string under
 * offline_contacts and stops itself whether or not that works.
 */
package com.rentedex.cmp.lib_offlinecontact.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;

/** Keeps the address book for offline use: fetched after login into LocalData offline_contacts. */
public class OffContactService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a current server there is nothing to fetch, so the service stops at once.
        if (ServerInfoManager.getServerInfo() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        OkHttpRequestUtil.getAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/addressbook/offline",
                new CMPThreadStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseText) {
                        try {
                            // A body that is not JSON, or that has no "data" array, saves nothing
                            // and leaves the stored entry as it was.
                            LocalDataUtile.saveDataForKey("offline_contacts", new JSONObject(responseText).getJSONArray("data").toString(), true);
                        } catch (Exception ignored) {
                        }
                        stopSelf();
                    }

                    @Override
                    public void onError(JSONObject error) {
                        stopSelf();
                    }
                });
        // Returns at once while the request runs. The system will not restart the service if its
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
