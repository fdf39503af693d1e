/*
 * Uploads the device's current location when the stored config allows it. It reads config_key,
 * gets a location through AMapLocationUtiles, records a statistics event on success, and posts
 * province, city and coordinates asynchronously to the updateOnlineLngLat REST endpoint. Errors
 * from the location lookup and from the upload are ignored, and JSON errors are printed.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;

import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;
import com.rentedex.uc.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocationUtil {
    public static void update(Activity context) {
        //如果不能定位的话 直接返回
        String json = LocalDataUtile.getDataForKey("config_key", true, true);
        try {
            // A stored value that is not JSON throws here and is caught at the end, so no location
            // is requested.
            JSONObject config = new JSONObject(json);
            JSONObject data = config.optJSONObject("data");
            // Only the exact string "true" in data.canLocation allows locating. A missing key
            // gives an empty string and returns.
            if (!data.optString("canLocation").equals("true")) {
                return;
            }
            AMapLocationUtiles.getLocation(context, new LocationProvider.LocationListener(LocationProvider.LocationListener.TYPE_GETLOCATIONINFO_IGNORE_INFO_EMPTY, true) {
                @Override
                public void error(JSONObject object) {

                }

                @Override
                public void success(String object) {
                    // The String success only records the statistics event. The upload happens
                    // only in the JSONObject success.
                    StaticUtil.staticLocation(context.getApplicationContext(), "main_location", "0", "main location");
                }

                @Override
                public void error(String object) {
                }

                @Override
                public void success(JSONObject object) {
                    try {
                        StaticUtil.staticLocation(context.getApplicationContext(), "main_location", "0", "main location");
                        // getString throws if any of these four keys is missing. The statistics
                        // event is already recorded, and the exception skips the upload.
                        String mCity = object.getString("lbsCity");
                        String mProvince = object.getString("lbsProvince");
                        String latitude = object.getString("lbsLatitude");
                        String longitude = object.getString("lbsLongitude");
                        final String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/individual/updateOnlineLngLat";
                        JSONObject onlineLocationData = new JSONObject();
                        // Province and city are sent only when non-empty, while the coordinates
                        // are always sent.
                        if (!StringUtils.isEmpty(mProvince))
                            onlineLocationData.put("province", mProvince);
                        if (!StringUtils.isEmpty(mCity))
                            onlineLocationData.put("city", mCity);
                        // The point is sent as a zero-size rectangle with both corners equal. For
                        // example, longitude 116.4 and latitude 39.9 give "116.4,39.9;116.4,39.9".
                        onlineLocationData.put("rectangle", longitude + "," + latitude + ";" + longitude + "," + latitude);
                        // Logged with false before the request and with true in onSuccess. onError
                        // logs nothing.
                        LoadLogUtils.httpLog("上传地址", url, false);
                        OkHttpRequestUtil.postAsync(url, onlineLocationData.toString(), new CMPThreadStringHttpResponseHandler() {
                            @Override
                            public void onError(JSONObject object) {
                            }

                            @Override
                            public void onSuccess(String response) {
                                LoadLogUtils.httpLog("上传地址", url, true);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
