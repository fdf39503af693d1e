/*
 * Marks a message's conversation as visible in the conversation-list Realm, using one short
 * transaction per message, and always returns false.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;

import io.realm.Realm;
import io.rong.imlib.model.Message;

/**
 * Feeds IM messages into the app's conversation list: the message's conversation is marked
 * visible in the list's Realm store.
 */
public class RongDataSourceProvide {

    /** false: the IM goes on with its own handling of the message. */
    public static boolean addRongMessage(Message message, int left) {
        // Each call opens its own Realm instance and closes it in finally, even when the
        // transaction throws.
        Realm realm = Realm.getInstance(ConversationRealmUtile.getConversationRealmConfiguration());
        try {
            realm.executeTransaction(r -> {
                // A fresh object with only cId and the visible flag set is passed to
                // insertOrUpdate.
                ConversationInfo info = new ConversationInfo();
                info.setcId(message.getTargetId());
                info.setIsvisible(true);
                r.insertOrUpdate(info);
            });
        } finally {
            realm.close();
        }
        return false;
    }
}
