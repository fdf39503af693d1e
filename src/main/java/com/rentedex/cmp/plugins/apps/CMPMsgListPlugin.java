/*
 * Fetches one page of private and group conversations from the RongIM client and hands it to the
 * web layer as JSON. execute keeps the latest callback, reads timestamp and count from the first
 * argument object and calls getMsgList, which passes an anonymous result callback to
 * getConversationListByPage. On success, the conversations are serialised with Gson under "data",
 * and the last one's sent time goes under "timeStamp" for the next page. On failure, error 14001
 * is returned.
 */
package com.rentedex.cmp.plugins.apps;

import android.util.Log;

import com.google.gson.Gson;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表页面
 * */
public class CMPMsgListPlugin extends CordovaPlugin {
    private static final String ACTION_NAME = "msgListPlugin";
    /**
     * Holds the context of the most recent call. getMsgList takes a copy of it, so each call's
     * RongIM callbacks reply to that call.
     */
    private  CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
            this.callbackContext = callbackContext;
            if (action.equals(ACTION_NAME)) {
                // optLong and optInt fall back to 0, so a missing "timestamp" or "count" key is
                // sent to RongIM as 0.
                long timestamp = args.optJSONObject(0).optLong("timestamp");
                int count = args.optJSONObject(0).optInt("count");
                getMsgList(timestamp, count);
                return true;
            }
            // Returning false tells Cordova the action is not handled here, so it reports an
            // invalid action to the caller.
            return false;
    }

    /**
     * 获取消息列表数据
     *
     * @param timestamp 获取指定时间后的消息列表
     * @param count     获取多少条数据
     */
    private void getMsgList(long timestamp, int count) {
        final CallbackContext callbackContext = this.callbackContext;
        // Only these two conversation types are requested; other types never appear in the reply.
        Conversation.ConversationType conversationType[] = {Conversation.ConversationType.PRIVATE,Conversation.ConversationType.GROUP};
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<Conversation> mConversationsList = new ArrayList<>();
                try {
                    JSONObject jsObj = new JSONObject();
                    // A null list leaves "data" as an empty array and omits "timeStamp".
                    if (conversations != null) {
                        for (Conversation conversation : conversations) {
                            mConversationsList.add(conversation);
                            Log.d("haha", "onSuccess: "+mConversationsList);
                        }
                        if (!conversations.isEmpty()) {
                            // The last conversation's sent time is the paging cursor: for a page
                            // of three, "timeStamp" is the third one's getSentTime().
                            jsObj.put("timeStamp",conversations.get(conversations.size()-1).getSentTime());
                        }
                    }

                    Gson gson = new Gson();
                    // The Gson string is parsed back into a JSONArray so "data" nests as an array
                    // rather than a quoted string.
                    jsObj.put("data",new JSONArray(gson.toJson(mConversationsList)));
                    callbackContext.success(jsObj);
                } catch (Exception e) {
                    // An exception here is only logged, and no success or error reaches this
                    // call's callback.
                    Log.d("CMPMsgListPlugin", e.toString());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSONObject jsError = CMPToJsErrorEntityUtile.creatError(14001,"获取消息列表数据失败",null);
                callbackContext.error(jsError);
            }

        }, timestamp, count,conversationType);
    }



}
