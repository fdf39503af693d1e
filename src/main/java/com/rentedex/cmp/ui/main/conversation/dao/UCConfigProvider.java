/*
 * Fetches the user's per-conversation reminder flags from the OA server and copies each one into
 * RongUtile as a notification status. The request is asynchronous, and the result is applied only
 * in its success callback.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message-reminder settings kept on the OA server (8.0 SP1 on): GET
 * /rest/uc/rong/users/remindConfig answers {code, data:[{targetId, remind:"0"|"1"}]}; each goes
 * into RongUtile's record of the conversations' notification status.
 */
public class UCConfigProvider {

    public static void updateUCMessageRemindConfigFromServer() {
        // Needs stored server info: the result of getServerInfo is used without a null check.
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/uc/rong/users/remindConfig";
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // Only remind "0" mutes. "1", any other value or a missing remind
                        // (optString gives "") leaves notifications on. A missing targetId throws
                        // and stops the loop, so later entries are skipped while earlier ones stay
                        // applied.
                        RongUtile.setConversationStatus(item.getString("targetId"), "0".equals(item.optString("remind"))
                                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                                : Conversation.ConversationNotificationStatus.NOTIFY);
                    }
                } catch (Exception e) {
                    LogUtils.e("UCConfigProvider", "提醒设置解析失败" + e);
                }
            }

            @Override
            public void onError(JSONObject error) {
                LogUtils.e("UCConfigProvider", "获取提醒设置失败" + error);
            }
        });
    }
}
