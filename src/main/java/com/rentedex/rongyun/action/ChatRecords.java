/*
 * Sends the chosen messages, with the conversation's target and type, to ChatHistoryUtil and
 * passes the record id from the answer to the Uploaded callback. isSaveDoc is handed through
 * unchanged.
 */
package com.rentedex.rongyun.action;

import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.rongyun.utile.ChatHistoryUtil;

import org.json.JSONObject;

import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

/**
 * 把选中的消息作为聊天记录上传到服务器，得到记录 id
 */
class ChatRecords {
    /**
     * Called with null when the answer holds no usable id.
     */
    interface Uploaded {
        void onUploaded(String chatContentId);
    }

    static void upload(ConversationFragment fragment, List<Message> messages, boolean isSaveDoc, final Uploaded uploaded) {
        ChatHistoryUtil.generalChatHistory(messages, fragment.getTargetId(), fragment.getConversationType(),
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseText) {
                        String id = null;
                        try {
                            JSONObject json = new JSONObject(responseText);
                            JSONObject data = json.optJSONObject("data");
                            // The id comes from data.id when data is an object; otherwise data
                            // itself is taken as the id, and optString gives null when the key is
                            // missing.
                            id = data != null ? data.optString("id", null) : json.optString("data", null);
                        } catch (Exception e) {
                            // A body that is not JSON also ends as null, so the callback still
                            // runs.
                            id = null;
                        }
                        uploaded.onUploaded(id);
                    }

                    @Override
                    public void onError(JSONObject error) {
                        // Failed requests show the server message and never reach the callback.
                        ToastCommonUtil.showToast(error == null ? "" : error.optString("message"));
                    }
                }, isSaveDoc);
    }
}
