/*
 * Holds two process-wide caches keyed by ID: conversations saved by saveRongMessage and group
 * names fetched from the server. getGroupInfo answers from the cache at once. On a miss it starts
 * an asynchronous request whose answer fills the cache for a later call.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's conversation-list cache: the conversations saved when a chat page closes (their last
 * message), and the groups' names from the OA server (GET /rest/uc/rong/groups/info/{id} answers
 * {code, data:{id, name}}).
 */
public class Rongtest {
    /**
     * Static and trimmed only by clearConversationLastMessage, so entries last as long as the
     * process.
     */
    private static final Map<String, Conversation> conversations = new HashMap<>();
    private static final Map<String, Group> groups = new HashMap<>();

    public static void saveRongMessage(Conversation conversation) {
        // A second save for the same target ID replaces the first.
        conversations.put(conversation.getTargetId(), conversation);
    }

    public static Conversation getSavedConversation(String targetId) {
        return conversations.get(targetId);
    }

    public static void clearConversationLastMessage(String targetId) {
        conversations.remove(targetId);
    }

    /** The cached group, or null while its name is fetched (it is cached when it comes). */
    public static Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // A miss with no server info returns null and sends no request. Each miss sends its own
        // request, so several calls made before the answer arrives each send one.
        if (group == null && serverInfo != null) {
            OkHttpRequestUtil.getAsync(serverInfo.getServerurlForRentedex() + "/rest/uc/rong/groups/info/" + groupId,
                    new CMPStringHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                // Stored with a null third argument. A response without data or
                                // name throws and is only logged, so nothing is cached and the
                                // next call asks again.
                                groups.put(groupId, new Group(groupId, data.getString("name"), null));
                            } catch (Exception e) {
                                LogUtils.e("Rongtest", "群信息解析失败" + e);
                            }
                        }

                        @Override
                        public void onError(JSONObject error) {
                        }
                    });
        }
        return group;
    }
}
