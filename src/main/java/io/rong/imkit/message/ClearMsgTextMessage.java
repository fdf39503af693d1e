/*
 * Declares a message type that the IM library stores locally but does not count as unread, so the
 * marker stays in the history without raising badges. Content handling is inherited from
 * BaseContentMessage.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import com.rentedex.rongyun.message.BaseContentMessage;

import io.rong.imlib.MessageTag;

/**
 * The marker stored after a conversation's history was cleared on this device only.
 */
@MessageTag(value = "RC:CustomMsg", flag = MessageTag.ISPERSISTED)
public class ClearMsgTextMessage extends BaseContentMessage {
    /**
     * The only constructor that builds the marker from text; the byte and Parcel constructors
     * restore one that already exists.
     */
    public ClearMsgTextMessage(String content) {
        super(content);
    }

    public ClearMsgTextMessage(byte[] data) {
        super(data);
    }

    public ClearMsgTextMessage(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild the marker from a Parcel by way of the Parcel constructor.
     */
    public static final Creator<ClearMsgTextMessage> CREATOR = new Creator<ClearMsgTextMessage>() {
        @Override
        public ClearMsgTextMessage createFromParcel(Parcel source) {
            return new ClearMsgTextMessage(source);
        }

        @Override
        public ClearMsgTextMessage[] newArray(int size) {
            return new ClearMsgTextMessage[size];
        }
    };
}
