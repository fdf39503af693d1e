// Stand-in for the IM kit (RongCloud IMKit): the kit's entry point over RongIMClient. It registers
// the kit's renderers of the stock types, runs received messages through the extension modules,
// the app's interceptor and receive listener, posts them on the event bus, keeps the unread
// observers told (on the main thread), attaches the sender's user info to sent messages and opens
// the conversation screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.StockMessageProviders;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    private MessageInterceptor interceptor;
    private boolean attachUserInfo;
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongContext.init(context);
        registerMessageTemplate(new StockMessageProviders.Text());
        registerMessageTemplate(new StockMessageProviders.Image());
        registerMessageTemplate(new StockMessageProviders.File());
        registerMessageTemplate(new StockMessageProviders.Recall());
        RongPushClient.init(context);
        RongIMClient.getInstance().setReceiveListener(instance::onReceived);
        RongIMClient.setReadReceiptListener((type, targetId, messageUId) -> RongContext.getInstance().getEventBus()
                .post(new Event.ReadReceiptRequestEvent(type, targetId, messageUId)));
        RongIMClient.setOnRecallMessageListener((message, notice) -> {
            RongContext.getInstance().getEventBus().post(new Event.RemoteMessageRecallEvent(message.getMessageId(), notice,
                    true, message.getConversationType(), message.getTargetId()));
            return true;
        });
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onInit(appKey);
        }
    }

    private boolean onReceived(Message message, int left) {
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onReceivedMessage(message);
        }
        if (interceptor != null && interceptor.intercept(message)) {
            return true;
        }
        boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
        RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(message, left));
        notifyUnreadObservers();
        return handled;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** Registers the renderer of the chat rows of its @ProviderTag content type. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.registerMessageTemplate(provider);
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.setServerInfo(naviServer, fileServer);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
                    module.onConnect(token);
                }
                callback.onSuccess(userId);
                instance.notifyUnreadObservers();
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                callback.onError(errorCode);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                callback.onDatabaseOpened(status);
            }
        });
    }

    /**
     * isCacheUserInfo is ignored: users fetched from the provider are always cached in
     * RongContext, while IMKit skips caching when the flag is false.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().userInfoProvider = provider;
    }

    /**
     * isCacheGroupInfo is ignored and group info is never cached here, since each lookup asks the
     * provider; IMKit keeps it cached when the flag is true.
     */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongContext.getInstance().groupInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refreshUserInfo(userInfo);
    }

    public void setMessageAttachedUserInfo(boolean state) {
        attachUserInfo = state;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Only stored, since nothing here reads it; IMKit uses it to show the new-message bubble on
     * the conversation screen.
     */
    public void enableNewComingMessageIcon(boolean state) {
        newComingMessageIcon = state;
    }

    /**
     * Only stored, since nothing here reads it; IMKit uses it to show the unread-count bar on the
     * conversation screen.
     */
    public void enableUnreadMessageIcon(boolean state) {
        unreadMessageIcon = state;
    }

    /** Opens the conversation screen: rong://{package}/conversation/{type}?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title, null);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
                                  Bundle bundle) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onDisconnect();
        }
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /** Tells the observer the unread total of these types now and at each change. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        synchronized (unreadObservers) {
            unreadObservers.put(observer, types);
        }
        notifyUnreadObservers();
    }

    /** The observers are told on the main thread, whichever thread the change came on. */
    private void notifyUnreadObservers() {
        new Handler(Looper.getMainLooper()).post(this::tellUnreadObservers);
    }

    private void tellUnreadObservers() {
        List<Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]>> entries;
        synchronized (unreadObservers) { // observers may be added on another thread
            entries = new ArrayList<>(unreadObservers.entrySet());
        }
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : entries) {
            RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    entry.getKey().onCountChanged(count);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            }, entry.getValue());
        }
    }

    /** Wraps a callback so that the unread observers hear of the change it reports. */
    private <T> RongIMClient.ResultCallback<T> counting(RongIMClient.ResultCallback<T> callback) {
        return new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                notifyUnreadObservers();
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
    }

    private void attachUserInfo(Message message) {
        MessageContent content = message.getContent();
        if (attachUserInfo && content != null && content.getUserInfo() == null && RongContext.getInstance() != null) {
            content.setUserInfo(RongContext.getInstance().getUserInfoFromCache(getCurrentUserId()));
        }
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        attachUserInfo(message);
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, posting(callback));
    }

    /** Posts the message on the event bus when it is attached and when its sending ends, then calls back. */
    private IRongCallback.ISendMediaMessageCallback posting(IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message message, int progress) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
                }
            }

            @Override
            public void onCanceled(Message message) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
                }
            }

            @Override
            public void onAttached(Message message) {
                RongContext.getInstance().getEventBus().post(message);
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                RongContext.getInstance().getEventBus().post(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                RongContext.getInstance().getEventBus().post(message);
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        };
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMediaMessageCallback callback) {
        sendMediaMessage(message, pushContent, pushData, callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        attachUserInfo(message);
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, posting(callback));
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 RongIMClient.SendImageMessageCallback callback) {
        if (callback == null) {
            sendMediaMessage(message, pushContent, pushData, (IRongCallback.ISendMediaMessageCallback) null);
            return;
        }
        sendMediaMessage(message, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message m, int progress) {
                callback.onProgress(m, progress);
            }

            @Override
            public void onCanceled(Message m) {
            }

            @Override
            public void onAttached(Message m) {
                callback.onAttached(m);
            }

            @Override
            public void onSuccess(Message m) {
                callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                callback.onError(m, errorCode);
            }
        });
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        RongIMClient.getInstance().downloadMediaMessage(message, callback);
    }

    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cancelDownloadMediaMessage(message, callback);
    }

    /** Recalls my message and posts the result as a MessageRecallEvent. */
    public void recallMessage(Message message, String pushContent) {
        RongIMClient.getInstance().recallMessage(message, pushContent,
                new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                    @Override
                    public void onSuccess(RecallNotificationMessage notice) {
                        RongContext.getInstance().getEventBus()
                                .post(new Event.MessageRecallEvent(message.getMessageId(), notice, true));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        RongContext.getInstance().getEventBus()
                                .post(new Event.MessageRecallEvent(message.getMessageId(), null, false));
                    }
                });
    }

    public void setMessageExtra(int messageId, String extra, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageExtra(messageId, extra, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, counting(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                RongContext.getInstance().getEventBus().post(new Event.MessagesClearEvent(type, targetId));
                if (callback != null) {
                    callback.onSuccess(done);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }));
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId,
                               RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(type, targetId, counting(callback));
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, counting(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageIds));
                if (callback != null) {
                    callback.onSuccess(done);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, counting(callback));
    }

    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cleanHistoryMessages(type, targetId, recordTime, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public interface MessageInterceptor {
        /** true drops the message. */
        boolean intercept(Message message);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onMessageLinkClick(Context context, String link);
    }

    public interface ConversationClickListener {
        boolean onMessageLinkClick(Context context, String link, Message message);
    }
}
