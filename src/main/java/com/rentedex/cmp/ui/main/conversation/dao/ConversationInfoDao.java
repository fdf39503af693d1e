/*
 * One shared instance applies updates to the conversation-list records. Here, a cleared
 * conversation loses its saved entry in Rongtest's cache.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import io.rong.imlib.model.Message;

/**
 * The app's conversation-list records.
 */
public class ConversationInfoDao {
    private static final ConversationInfoDao instance = new ConversationInfoDao();

    public static ConversationInfoDao getInstance() {
        return instance;
    }

    /** After my other device cleared a conversation, its list entry loses its last message too. */
    public void updateClearConversationFromUC(Message message) {
        // Keyed by the message's target ID, the same key saveRongMessage uses.
        Rongtest.clearConversationLastMessage(message.getTargetId());
    }
}
