package com.rentedex.rongyun.utile;

import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * A new message in the open group refreshes that group's read state.
 */
public class GroupMessageUtile {

    public static void onReceived(Message message) {
        if (message.getConversationType() != Conversation.ConversationType.GROUP || !CMPGroupMemberUtil.checkInGroup()) {
            return;
        }
        List<String> atUserIds = message.getContent() != null && message.getContent().getMentionedInfo() != null
                ? message.getContent().getMentionedInfo().getMentionedUserIdList() : null;
        CMPGroupMemberUtil.noticeGroupMessage(message.getUId(), message.getTargetId(), atUserIds, message.getSentTime());
    }
}
