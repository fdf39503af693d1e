/*
 * Lazily builds one Realm configuration for the local "conversation.realm" store and hands out
 * that same object; after clear, the next get builds a new one.
 */
package com.rentedex.cmp.ui.main.conversation.utile;

import io.realm.RealmConfiguration;

/**
 * 会话列表本地库（Realm）配置，切换用户时清空
 */
public class ConversationRealmUtile {

    private static RealmConfiguration configuration;

    public static synchronized RealmConfiguration getConversationRealmConfiguration() {
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder().name("conversation.realm").build();
        }
        return configuration;
    }

    public static synchronized void clearConversationRealmConfiguration() {
        configuration = null;
    }
}
