/*
 * Keeps two process-wide maps keyed by id. One caches IM users: RongUserInfoUtil fills it and
 * getUserInfo reads it. The other holds the last known notification status per target:
 * setConversationStatus or refAllConversationNStatus write it, and canSet consults it. Quiet-hour
 * calls go straight to the IM client with a logging callback, and the message helpers only inspect
 * or log.
 */
package com.rentedex.rongyun.utile;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * IM helpers: the user info cache, the local record of each conversation's notification status,
 * the user's quiet hours, and the checks run on incoming messages.
 */
public class RongUtile {
    private static final String TAG = "RongUtile";
    /**
     * Never cleared or evicted in this class, so entries live for the whole process.
     */
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    /**
     * Keyed by target id only, so a private chat and a group with the same id share one entry.
     */
    private static final Map<String, Conversation.ConversationNotificationStatus> statusRecord = new HashMap<>();

    /**
     * Shared by all quiet-hour calls. It only logs the outcome and reports nothing to any caller.
     */
    private static final RongIMClient.OperationCallback LOG_CALLBACK = new RongIMClient.OperationCallback() {
        @Override
        public void onSuccess() {
            LogUtils.d(TAG, "免打扰设置成功");
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtils.e(TAG, "免打扰设置失败" + errorCode);
        }
    };

    /** The cached user, the logged-in user, or null (the caller then asks the server). */
    public static UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo me = CMPUserInfoManager.getUserInfo();
        // The fallback for the logged-in user is built fresh each time, with no portrait, and is
        // not cached.
        if (info == null && me != null && me.getUserID() != null && me.getUserID().equals(userId)) {
            info = new UserInfo(userId, me.getUserName(), null);
        }
        return info;
    }

    public static void putUserInfo(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public static Group getRongGroupInfo(String groupId) {
        return Rongtest.getGroupInfo(groupId);
    }

    public static void setConversationStatus(String targetId, Conversation.ConversationNotificationStatus status) {
        statusRecord.put(targetId, status);
    }

    public static Conversation.ConversationNotificationStatus getConversationStatus(String targetId) {
        return statusRecord.get(targetId);
    }

    /** false when there is no conversation, or its recorded status already is the one asked for. */
    public static boolean canSet(String targetId, boolean notify) {
        if (targetId == null || targetId.isEmpty()) {
            return false;
        }
        Conversation.ConversationNotificationStatus wanted = notify
                ? Conversation.ConversationNotificationStatus.NOTIFY : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        // An unrecorded target gives null, which differs from both statuses, so setting is
        // allowed.
        return statusRecord.get(targetId) != wanted;
    }

    /** Reads the conversation's status from the IM again into the local record. */
    public static void refAllConversationNStatus(String targetId) {
        // Both types are queried for the same id, and each non-null answer overwrites the record.
        // The callbacks are asynchronous, so whichever arrives last wins.
        for (Conversation.ConversationType type : new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}) {
            RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        setConversationStatus(targetId, conversation.getNotificationStatus());
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    /** "private"/"group"/... or the type's number; anything else is a private chat. */
    public static Conversation.ConversationType getConversationTypeByName(String name) {
        // Values are scanned in declaration order and the first name or value match wins. Null or
        // unknown input falls through to PRIVATE.
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(name) || String.valueOf(type.getValue()).equals(name)) {
                return type;
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    /** No notification at any time of day. */
    public static void setDoNotDisturb() {
        // 1439 minutes from midnight spans 00:00 to 23:59, the whole day except its last minute.
        RongIMClient.getInstance().setNotificationQuietHours("00:00:00", 1439, LOG_CALLBACK);
    }

    /** Quiet from start to end (HH:mm, across midnight when end is earlier); equal times lift the quiet hours. */
    public static void setNotiQuietHours(String start, String end) {
        // A malformed time, such as one without a colon or with non-digits, throws inside minutes
        // and is only logged. The quiet hours then stay unchanged.
        try {
            int from = minutes(start);
            // Both times are expected to lie within 00:00–23:59. Adding 1440 before % keeps the
            // result non-negative, since Java's % keeps the dividend's sign. For example,
            // 22:00–07:00 gives (420 - 1320 + 1440) % 1440 = 540.
            int span = (minutes(end) - from + 1440) % 1440;
            if (span == 0) {
                RongIMClient.getInstance().removeNotificationQuietHours(LOG_CALLBACK);
            } else {
                RongIMClient.getInstance().setNotificationQuietHours(start + ":00", span, LOG_CALLBACK);
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "免打扰时间错误" + start + "-" + end);
        }
    }

    /**
     * Parses "H:mm" into minutes since midnight, e.g. "07:30" gives 450; anything after a second
     * colon is ignored.
     */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** true for messages this app cannot show: their type is not registered here. */
    public static boolean handlerUnUseMessage(Message message) {
        // Decides only on a null content, whatever the message type.
        return message.getContent() == null;
    }

    public static void handleMeetingMessage(Message message, int left) {
        // Only logs the object name and the remaining count; nothing is handled.
        LogUtils.d(TAG, "收到消息类型:" + message.getObjectName() + " 剩余:" + left);
    }
}
