// Stand-in for the IM SDK (RongCloud IMLib): the client. It does the work against the in-process
// relay IMServer: connect maps the token to a user, sends encode the content through its type's
// handler and relay the bytes, receivers rebuild the content from them (NativeClient) and get it
// through their OnReceiveMessageListener; history, conversations, unread counts, notification
// status, recall and media transfer work on the relay's per-user store. Calls answer at once on
// the calling thread.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;
import io.rong.message.MessageHandler;
import io.rong.message.RecallNotificationMessage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {
    private static RongIMClient instance;
    private static Context context;
    private static String appKey;
    private static String naviServer;

    private final String platform;
    private String userId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private OnRecallMessageListener recallListener;
    private ReadReceiptListener readReceiptListener;

    /** A client on the given platform; a new connection of the same user and platform drops the old one. */
    public RongIMClient(String platform) {
        this.platform = platform;
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient("Android");
        }
        return instance;
    }

    public static void init(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
        NativeClient.getInstance().init(context);
    }

    /**
     * The file server argument is ignored in this stub, whereas the SDK moves media through that
     * server; here uploads and downloads go through the relay's own file store instead.
     */
    public static void setServerInfo(String navi, String file) {
        naviServer = navi;
    }

    public static String getNaviServer() {
        return naviServer;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        NativeClient.getInstance().registerMessageType(type);
    }

    public static void connect(String token, ConnectCallback callback) {
        getInstance().open(token, callback);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        getInstance().statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        getInstance().receiveListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        getInstance().recallListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        getInstance().readReceiptListener = listener;
    }

    public void setReceiveListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void setDuplicateMessageConfig(DuplicateType type, boolean enable) {
        // The relay hands each message to a client once, so there is nothing to filter.
    }

    /** Drops the connection and works under the new key from now on. */
    public void switchAppKey(String key) {
        disconnect();
        appKey = key;
    }

    /** Connects this client as the user the token belongs to, then hands it what came while it was away. */
    public void open(String token, ConnectCallback callback) {
        if (appKey == null) {
            callback.onError(ConnectionErrorCode.RC_CONN_ID_REJECT);
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        String user = IMServer.userForToken(token);
        if (user == null) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        List<RongIMClient> kicked = new ArrayList<>();
        synchronized (IMServer.class) {
            if (userId != null) {
                IMServer.online.remove(userId + "/" + platform);
            }
            RongIMClient old = IMServer.online.put(user + "/" + platform, this);
            if (old != null && old != this) {
                kicked.add(old);
            }
        }
        for (RongIMClient old : kicked) {
            old.setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
        userId = user;
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(user);
        List<Message> waiting;
        synchronized (IMServer.class) {
            waiting = IMServer.pending.remove(user);
        }
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
            receive(waiting.get(i), waiting.size() - 1 - i);
        }
    }

    public void disconnect() {
        synchronized (IMServer.class) {
            if (userId != null && IMServer.online.get(userId + "/" + platform) == this) {
                IMServer.online.remove(userId + "/" + platform);
            }
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    public void logout() {
        disconnect();
        userId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (statusListener != null) {
            statusListener.onChanged(newStatus);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return userId;
    }

    private boolean isOnline() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    private void receive(Message message, int left) {
        if (receiveListener != null) {
            receiveListener.onReceived(message, left);
        }
    }

    private static MessageTag tag(MessageContent content) {
        return content == null ? null : content.getClass().getAnnotation(MessageTag.class);
    }

    private static boolean counted(Message message) {
        MessageTag tag = tag(message.getContent());
        return tag != null && (tag.flag() & 2) != 0;
    }

    private static void store(String user, Message message) {
        message.setMessageId(IMServer.nextMessageId());
        IMServer.history(user).add(message);
        conversation(user, message.getConversationType(), message.getTargetId()).setLatestMessage(message);
    }

    private static Conversation conversation(String user, Conversation.ConversationType type, String targetId) {
        Map<String, Conversation> map = IMServer.conversations(user);
        Conversation conversation = map.get(type.getValue() + "/" + targetId);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            map.put(type.getValue() + "/" + targetId, conversation);
        }
        return conversation;
    }

    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message message : IMServer.history(userId)) {
            if (message.getConversationType() == type && targetId.equals(message.getTargetId())) {
                list.add(message);
            }
        }
        return list;
    }

    /**
     * pushContent and pushData are ignored in this stub, whereas the SDK uses them for the push
     * notification that an offline receiver gets.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        MessageTag tag = tag(message.getContent());
        if (tag == null || userId == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, userId == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(IMServer.now());
        if (IMServer.blocked(message.getContent())) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, ErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD);
            }
            return;
        }
        if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
            synchronized (IMServer.class) {
                store(userId, message);
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        List<String> receivers = isOnline()
                ? IMServer.receivers(message.getConversationType(), message.getTargetId(), userId) : null;
        if (receivers == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, isOnline() ? ErrorCode.NOT_IN_GROUP : ErrorCode.RC_NET_UNAVAILABLE);
            }
            return;
        }
        MessageHandler handler = NativeClient.getInstance().getMessageHandler(tag.value());
        if (handler != null) {
            handler.encodeMessage(message);
        }
        message.setUId(UUID.randomUUID().toString());
        byte[] data = message.getContent().encode();
        message.setSentStatus(Message.SentStatus.SENT);
        if (!receivers.contains(userId)) {
            receivers.add(userId);
        }
        for (String receiver : receivers) {
            relay(receiver, message, data, tag);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** Hands a sent message to one user: stored in their history, given to their online clients. */
    private void relay(String receiver, Message sent, byte[] data, MessageTag tag) {
        boolean mine = receiver.equals(userId);
        Message message = new Message();
        message.setConversationType(sent.getConversationType());
        message.setTargetId(mine || sent.getConversationType() != Conversation.ConversationType.PRIVATE
                ? sent.getTargetId() : userId);
        message.setSenderUserId(userId);
        message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
        message.setSentTime(sent.getSentTime());
        message.setReceivedTime(IMServer.now());
        message.setUId(sent.getUId());
        // A type this client has not registered arrives without content (only its name).
        MessageContent content = NativeClient.getInstance().newMessageContent(tag.value(), data);
        message.setContent(content);
        message.setObjectName(tag.value());
        if (content != null) {
            NativeClient.getInstance().getMessageHandler(tag.value()).decodeMessage(message, content);
        }
        List<RongIMClient> clients = new ArrayList<>();
        synchronized (IMServer.class) {
            if (mine) {
                message.setMessageId(sent.getMessageId());
            } else if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                store(receiver, message);
            }
            for (Map.Entry<String, RongIMClient> entry : IMServer.online.entrySet()) {
                if (entry.getKey().startsWith(receiver + "/") && entry.getValue() != this) {
                    clients.add(entry.getValue());
                }
            }
            if (clients.isEmpty() && !mine) {
                List<Message> waiting = IMServer.pending.get(receiver);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    IMServer.pending.put(receiver, waiting);
                }
                waiting.add(message);
            }
        }
        for (RongIMClient client : clients) {
            client.receive(message, 0);
        }
    }

    /** Uploads the local file to the relay's file store (its mediaUrl), then sends. */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        if (!upload(message)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // This stub reports progress only once, at 100, after the copy is done, and never calls
        // onCanceled; the SDK reports progress in steps while the upload runs.
        if (callback != null) {
            callback.onProgress(message, 100);
        }
        sendMessage(message, pushContent, pushData, callback);
    }

    private boolean upload(Message message) {
        if (!(message.getContent() instanceof MediaMessageContent)) {
            return false;
        }
        MediaMessageContent content = (MediaMessageContent) message.getContent();
        if (content.getMediaUrl() != null) {
            return true;
        }
        if (content.getLocalPath() == null || content.getLocalPath().getPath() == null) {
            return false;
        }
        File source = new File(content.getLocalPath().getPath());
        File folder = new File(context.getCacheDir(), "rong_server_files");
        File copy = new File(folder, UUID.randomUUID() + "-" + source.getName());
        try {
            folder.mkdirs();
            Files.copy(source.toPath(), copy.toPath());
        } catch (Exception e) {
            return false;
        }
        content.setMediaUrl(Uri.parse(IMServer.storeFile(copy)));
        return true;
    }

    /** Fetches the media behind mediaUrl into the media folder and sets the local path. */
    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        MediaMessageContent content = message.getContent() instanceof MediaMessageContent
                ? (MediaMessageContent) message.getContent() : null;
        if (content == null || content.getMediaUrl() == null) {
            callback.onError(message, ErrorCode.PARAMETER_ERROR);
            return;
        }
        Uri url = content.getMediaUrl();
        File folder = new File(NativeClient.getInstance().obtainMediaFileSavedUri().toString());
        String name = content.getName() != null ? content.getName() : url.getLastPathSegment();
        File target = new File(folder, message.getUId() + "-" + name);
        File stored = url.getScheme() == null ? IMServer.file(url.toString())
                : "file".equals(url.getScheme()) ? new File(url.getPath()) : null;
        try (InputStream in = stored != null
                ? Files.newInputStream(stored.toPath()) : new java.net.URL(url.toString()).openStream()) {
            folder.mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        content.setLocalPath(Uri.fromFile(target));
        // As with uploads, the SDK reports download progress in steps, whereas this stub reports
        // only 100, once the copy is done.
        callback.onProgress(message, 100);
        callback.onSuccess(message);
    }

    public void cancelDownloadMediaMessage(Message message, OperationCallback callback) {
        // Downloads finish within downloadMediaMessage, so none is left running to cancel.
        if (callback != null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        }
    }

    /**
     * The SDK sends a typing status that the other side's typing listener receives; in this stub
     * nothing leaves the client.
     */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        // Typing status is not shown by any screen of the app, so the relay does not forward it.
    }

    /** Turns my message into a recall notice in every copy and tells the other online clients. */
    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        if (userId == null || !userId.equals(message.getSenderUserId()) || message.getUId() == null) {
            callback.onError(ErrorCode.RC_RECALL_PARAMETER_INVALID);
            return;
        }
        RecallNotificationMessage notice = new RecallNotificationMessage(userId, IMServer.now(), message.getObjectName());
        List<Object[]> told = new ArrayList<>();
        synchronized (IMServer.class) {
            for (Map.Entry<String, List<Message>> entry : IMServer.history.entrySet()) {
                for (Message copy : entry.getValue()) {
                    if (message.getUId().equals(copy.getUId())) {
                        copy.setContent(new RecallNotificationMessage(notice.encode()));
                        for (Map.Entry<String, RongIMClient> client : IMServer.online.entrySet()) {
                            if (client.getKey().startsWith(entry.getKey() + "/") && client.getValue() != this) {
                                told.add(new Object[]{client.getValue(), copy});
                            }
                        }
                    }
                }
            }
        }
        for (Object[] pair : told) {
            RongIMClient client = (RongIMClient) pair[0];
            Message copy = (Message) pair[1];
            if (client.recallListener != null) {
                client.recallListener.onMessageRecalled(copy, (RecallNotificationMessage) copy.getContent());
            }
        }
        callback.onSuccess(notice);
    }

    /** Asks the other members of the message's group who are online to confirm that they read it. */
    public void sendReadReceiptRequest(Message message, OperationCallback callback) {
        List<RongIMClient> told = new ArrayList<>();
        List<String> members;
        synchronized (IMServer.class) {
            members = userId == null ? null : IMServer.receivers(message.getConversationType(), message.getTargetId(), userId);
            for (Map.Entry<String, RongIMClient> entry : IMServer.online.entrySet()) {
                String member = entry.getKey().substring(0, entry.getKey().indexOf('/'));
                if (members != null && members.contains(member) && !member.equals(userId)) {
                    told.add(entry.getValue());
                }
            }
        }
        for (RongIMClient client : told) {
            if (client.readReceiptListener != null) {
                client.readReceiptListener.onMessageReceiptRequest(message.getConversationType(), message.getTargetId(), message.getUId());
            }
        }
        if (callback != null && members == null) {
            callback.onError(ErrorCode.NOT_IN_GROUP);
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Tells the senders of these messages that I read them: their copies list me with the time. */
    public void sendReadReceiptResponse(Conversation.ConversationType type, String targetId, List<Message> messages,
                                        OperationCallback callback) {
        long now = IMServer.now();
        synchronized (IMServer.class) {
            for (Message message : messages) {
                for (Message copy : IMServer.history(message.getSenderUserId())) {
                    if (userId != null && copy.getUId() != null && copy.getUId().equals(message.getUId())) {
                        copy.getReadReceiptInfo().getRespondUserIdList().put(userId, now);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(userId);
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        synchronized (IMServer.class) {
            store(userId, message);
        }
        callback.onSuccess(message);
    }

    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp, int count,
                                          Conversation.ConversationType... types) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        List<Conversation> list = new ArrayList<>();
        synchronized (IMServer.class) {
            for (Conversation conversation : IMServer.conversations(userId).values()) {
                if (Arrays.asList(types).contains(conversation.getConversationType())
                        && (timeStamp <= 0 || conversation.getSentTime() < timeStamp)) {
                    conversation.setUnreadMessageCount(unread(conversation.getConversationType(), conversation.getTargetId()));
                    list.add(conversation);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(new ArrayList<>(list.subList(0, Math.min(Math.max(count, 0), list.size()))));
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        Conversation conversation = IMServer.conversations(userId).get(type.getValue() + "/" + targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(unread(type, targetId));
        }
        callback.onSuccess(conversation);
    }

    private int unread(Conversation.ConversationType type, String targetId) {
        int count = 0;
        for (Message message : messagesOf(type, targetId)) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead() && counted(message)) {
                count++;
            }
        }
        return count;
    }

    /** Unread messages in the conversations of these types. */
    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        int count = 0;
        synchronized (IMServer.class) {
            for (Conversation conversation : IMServer.conversations(userId).values()) {
                if (Arrays.asList(types).contains(conversation.getConversationType())) {
                    count += unread(conversation.getConversationType(), conversation.getTargetId());
                }
            }
        }
        callback.onSuccess(count);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        for (Message message : messagesOf(type, targetId)) {
            message.setRead(true);
        }
        callback.onSuccess(true);
    }

    /** FRONT: messages before timeStamp (0: the newest), newest first; BEHIND: after it, oldest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                   long timeStamp, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
        List<Message> all = messagesOf(type, targetId);
        if (front) {
            Collections.reverse(all);
        }
        List<Message> list = new ArrayList<>();
        for (Message message : all) {
            boolean inRange = front ? timeStamp <= 0 || message.getSentTime() < timeStamp : message.getSentTime() > timeStamp;
            if (inRange && list.size() < count
                    && (objectNames == null || objectNames.isEmpty() || objectNames.contains(message.getObjectName()))) {
                list.add(message);
            }
        }
        callback.onSuccess(list);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, null, 0, count, RongCommonDefine.GetMessageDirection.FRONT, callback);
    }

    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        for (Message message : IMServer.history(userId)) {
            if (uid != null && uid.equals(message.getUId())) {
                callback.onSuccess(message);
                return;
            }
        }
        callback.onSuccess(null);
    }

    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        for (Message message : userId == null ? new ArrayList<Message>() : IMServer.history(userId)) {
            if (message.getMessageId() == messageId) {
                message.setExtra(extra);
                if (callback != null) {
                    callback.onSuccess(true);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        }
    }

    /** Removes the messages the test accepts from my history, and answers how many went. */
    private int remove(Conversation.ConversationType type, String targetId, long upTo, int[] ids) {
        int removed = 0;
        synchronized (IMServer.class) {
            for (Iterator<Message> it = IMServer.history(userId).iterator(); it.hasNext(); ) {
                Message message = it.next();
                boolean hit = ids != null ? Arrays.stream(ids).anyMatch(id -> id == message.getMessageId())
                        : message.getConversationType() == type && targetId.equals(message.getTargetId())
                        && (upTo <= 0 || message.getSentTime() <= upTo);
                if (hit) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /** Empties the conversation; the conversation itself stays in the list. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        deleteMessages(type, targetId, callback);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (userId == null || targetId == null) {
            callback.onError(userId == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR);
            return;
        }
        remove(type, targetId, 0, null);
        callback.onSuccess(true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean done = userId != null && remove(null, null, 0, messageIds) > 0;
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onSuccess(true);
        } else {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        }
    }

    /** Deletes the conversation's messages sent up to recordTime (0: all) on the server. */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     OperationCallback callback) {
        if (!isOnline()) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        remove(type, targetId, recordTime, null);
        callback.onSuccess();
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (!isOnline()) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        synchronized (IMServer.class) {
            conversation(userId, type, targetId).setNotificationStatus(status);
        }
        callback.onSuccess(status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        Conversation conversation = IMServer.conversations(userId).get(type.getValue() + "/" + targetId);
        callback.onSuccess(conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                : conversation.getNotificationStatus());
    }

    /** Quiet hours of the user: no notification from startTime (HH:mm:ss) for spanMinutes. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        if (!isOnline() || spanMinutes <= 0 || spanMinutes >= 1440) {
            callback.onError(isOnline() ? ErrorCode.PARAMETER_ERROR : ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        synchronized (IMServer.class) {
            IMServer.quietHours.put(userId, new Object[]{startTime, spanMinutes});
        }
        callback.onSuccess();
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        if (!isOnline()) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        synchronized (IMServer.class) {
            IMServer.quietHours.remove(userId);
        }
        callback.onSuccess();
    }

    public void getNotificationQuietHours(GetNotificationQuietHoursCallback callback) {
        Object[] quiet = userId == null ? null : IMServer.quietHours.get(userId);
        if (quiet == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
        } else {
            callback.onSuccess((String) quiet[0], (Integer) quiet[1]);
        }
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"), RC_MSG_BLOCKED_SENSITIVE_WORD(21501, "blocked sensitive word"),
        NOT_IN_GROUP(22406, "not in group"), RC_RECALL_PARAMETER_INVALID(25101, "recall parameter invalid"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"), PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_ID_REJECT(31002), RC_CONN_TOKEN_INCORRECT(31004);

        private final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public enum DuplicateType {
        CUID
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ReadReceiptListener {
        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, UNCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT, SIGN_OUT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }
}
