// Stand-in for the IM SDK (RongCloud IMLib): the registry of message types. A type is found by
// its MessageTag value; its content is rebuilt through its (byte[]) constructor and its
// MessageHandler is made once per type.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MessageHandler;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's NativeClient, which works through the SDK's native library, this stub keeps the
 * message-type registry and the handlers only in the two in-memory maps below and neither stores
 * nor sends anything.
 */
public class NativeClient {
    private static final NativeClient instance = new NativeClient();
    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private Context context;

    private NativeClient() {
        for (Class<? extends MessageContent> type : new Class[]{TextMessage.class, ImageMessage.class,
                GIFMessage.class, FileMessage.class, VoiceMessage.class, HQVoiceMessage.class,
                LocationMessage.class, RichContentMessage.class, RecallNotificationMessage.class,
                GroupNotificationMessage.class}) {
            registerMessageType(type);
        }
    }

    public static NativeClient getInstance() {
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
        handlers.clear();
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type + " has no MessageTag");
        }
        types.put(tag.value(), type);
        handlers.remove(tag.value());
    }

    public boolean isRegistered(String objName) {
        return types.containsKey(objName);
    }

    /** The content of type objName built from its encoded bytes, or null for an unknown type. */
    public MessageContent newMessageContent(String objName, byte[] data) {
        Class<? extends MessageContent> type = types.get(objName);
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + objName, e);
        }
    }

    public MessageHandler getMessageHandler(String objName) {
        Class<? extends MessageContent> type = types.get(objName);
        if (type == null) {
            return null;
        }
        MessageHandler handler = handlers.get(objName);
        if (handler == null) {
            try {
                handler = type.getAnnotation(MessageTag.class).messageHandler()
                        .getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make the handler of " + objName, e);
            }
            handlers.put(objName, handler);
        }
        return handler;
    }

    /** The folder where received media and thumbnails are kept. */
    public Uri obtainMediaFileSavedUri() {
        return Uri.parse(new File(context.getFilesDir(), "rong_media").getPath());
    }
}
