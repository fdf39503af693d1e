/*
 * Answers from the locally cached config JSON, the same for every conversation. Missing data or
 * unparseable JSON both fall back to allowing.
 */
package com.rentedex.rongyun.zx;

import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.Conversation;

/**
 * 致信（IM）策略，取自服务器配置（config_allinfo_key）：会话中是否允许接收、打开文件。
 * "zxReceiveFile" 为 "0" 时不允许，未配置时允许
 */
public class ZhixinConfigUtile {

    public static boolean getCanReceiveFile(Conversation.ConversationType type, String targetId) {
        String data = LocalDataUtile.getDataForKey("config_allinfo_key", true, true);
        if (data == null) {
            return true;
        }
        try {
            // optString also turns a numeric 0 into "0", so {"zxReceiveFile":0} denies as well.
            return !"0".equals(new JSONObject(data).optString("zxReceiveFile", "1"));
        } catch (JSONException e) {
            return true;
        }
    }
}
