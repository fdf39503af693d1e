// Stand-in for the IM kit (RongCloud IMKit): the events the kit posts on its event bus.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class Event {

    /** A conversation's messages were cleared. */
    public static class MessagesClearEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** A message arrived (after the interceptor let it through). */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** The result of my own recall. */
    public static class MessageRecallEvent {
        private final int messageId;
        private final boolean recallSuccess;
        private final RecallNotificationMessage recallNotificationMessage;

        public MessageRecallEvent(int messageId, RecallNotificationMessage notice, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = notice;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() {
            return messageId;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    /** Someone else recalled a message I have. */
    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;
        private final Conversation.ConversationType conversationType;
        private final String targetId;

        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage notice, boolean recallSuccess,
                                        Conversation.ConversationType conversationType, String targetId) {
            this.messageId = messageId;
            this.recallNotificationMessage = notice;
            this.recallSuccess = recallSuccess;
            this.conversationType = conversationType;
            this.targetId = targetId;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    /** A peer asks for a read receipt of one of my messages. */
    public static class ReadReceiptRequestEvent {
        private final Conversation.ConversationType conversationType;
        private final String targetId;
        private final String messageUId;

        public ReadReceiptRequestEvent(Conversation.ConversationType conversationType, String targetId, String messageUId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.messageUId = messageUId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getMessageUId() {
            return messageUId;
        }
    }

    /** Messages were deleted by id. */
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }
}
