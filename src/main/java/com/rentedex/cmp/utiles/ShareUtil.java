/*
 * Fires one asynchronous GET to the current server's share permission endpoint and stores the
 * response's data object as text. Nothing is returned, so callers read the value from LocalData
 * later.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;

/** The user's share and group-send permissions, asked after login and kept as LocalData share_permission. */
public class ShareUtil {
    public static void getSharePermission() {
        // Without server info there is no base URL, so no request is made and the stored value
        // stays as it was.
        if (ServerInfoManager.getServerInfo() == null) {
            return;
        }
        OkHttpRequestUtil.getAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/share/permission",
                new CMPThreadStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseText) {
                        try {
                            // Only the data object is kept; a body that does not parse or has no
                            // data throws here and leaves the previous value.
                            LocalDataUtile.saveDataForKey("share_permission", new JSONObject(responseText).getJSONObject("data").toString(), true);
                        } catch (Exception ignored) {
                        }
                    }

                    // Errors are dropped without a retry.
                    @Override
                    public void onError(JSONObject error) {
                    }
                });
    }
}
