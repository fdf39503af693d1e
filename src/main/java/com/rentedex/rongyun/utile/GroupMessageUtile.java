/*
 * Filters received messages down to stored ones in a group the user is currently in. It then
 * passes the message's UId, group id, mentioned users and send time to CMPGroupMemberUtil.
 */
package com.rentedex.rongyun.utile;

import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * A new chat message (one that is stored) in the open group refreshes that group's read state.
 */
public class GroupMessageUtile {

    public static void onReceived(Message message) {
        // A null content, or a content class without @MessageTag, gives null here and stops at the
        // check below.
        MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        // Masks the tag's flag bits: private and other non-group chats are skipped, and so is any
        // type whose flag lacks the ISPERSISTED bit.
        if (message.getConversationType() != Conversation.ConversationType.GROUP || !CMPGroupMemberUtil.checkInGroup()
                || tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        // atUserIds stays null when the message mentions nobody.
        List<String> atUserIds = message.getContent() != null && message.getContent().getMentionedInfo() != null
                ? message.getContent().getMentionedInfo().getMentionedUserIdList() : null;
        CMPGroupMemberUtil.noticeGroupMessage(message.getUId(), message.getTargetId(), atUserIds, message.getSentTime());
    }
}
