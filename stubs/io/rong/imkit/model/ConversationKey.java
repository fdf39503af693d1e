// Stand-in for the IM kit (RongCloud IMKit): a conversation's key in the kit's caches.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationKey {
    private final String key;

    private ConversationKey(String key) {
        this.key = key;
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        return new ConversationKey(targetId + type.getName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConversationKey && key.equals(((ConversationKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
