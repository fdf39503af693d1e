// Stand-in for the IM kit (RongCloud IMKit): the kit's context, made by RongIM.init. It holds the
// event bus, the user and group info providers with their cache, and the notification cache.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<ConversationKey, Conversation.ConversationNotificationStatus> notifyStatus = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    RongIM.UserInfoProvider userInfoProvider;
    RongIM.GroupInfoProvider groupInfoProvider;
    RongIM.ConversationBehaviorListener conversationBehaviorListener;
    RongIM.ConversationClickListener conversationClickListener;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (instance == null || instance.getBaseContext() != context.getApplicationContext()) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    /** null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void setConversationNotifyStatusToCache(ConversationKey key, Conversation.ConversationNotificationStatus status) {
        notifyStatus.put(key, status);
    }

    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        return notifyStatus.get(key);
    }

    /** From the cache, else from the app's provider (and then cached). */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info = users.get(userId);
        if (info == null && userInfoProvider != null && userId != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null) {
                users.put(userId, info);
            }
        }
        return info;
    }

    void refreshUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }

    /**
     * Asks the provider on every call and caches nothing, unlike IMKit, which serves fetched
     * groups from its cache.
     */
    public Group getGroupInfoFromCache(String groupId) {
        return groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId);
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** The row renderer registered for a content type, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }
}
