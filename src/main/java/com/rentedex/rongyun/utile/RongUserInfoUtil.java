/*
 * Builds the user-info URL from the stored server address and requests it asynchronously. The
 * JSON's data object becomes an IM UserInfo, which goes into RongUtile's cache before the caller's
 * callback receives it. A network error or a parsing failure reaches callback.onError instead.
 */
package com.rentedex.rongyun.utile;

import android.net.Uri;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * Fetches an IM user's name and portrait from the OA server: GET /rest/uc/rong/users/info/{id}
 * answers {code, data:{id, name, portrait}}. A found user is cached in RongUtile.
 */
public class RongUserInfoUtil {

    public static void getUserInfoByServer(String userId, CMPResultCallback<UserInfo> callback) {
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/uc/rong/users/info/" + userId;
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing data object or id throws and lands in the catch, so callers never
                    // receive a user without an id. A missing name becomes an empty string.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // An absent or empty portrait gives a null portrait Uri.
                    String portrait = data.optString("portrait", "");
                    UserInfo info = new UserInfo(data.getString("id"), data.optString("name"),
                            portrait.isEmpty() ? null : Uri.parse(portrait));
                    // Cached first, so lookups made from inside the callback already find this
                    // user.
                    RongUtile.putUserInfo(info);
                    callback.onSuccess(info);
                } catch (Exception e) {
                    callback.onError(new CMPErrorCode(1000, "获取人员信息失败", e.toString()));
                }
            }

            @Override
            public void onError(JSONObject error) {
                callback.onError(new CMPErrorCode(1000, "获取人员信息失败", String.valueOf(error)));
            }
        });
    }
}
