/*
 * Registers server system notices under their own tag, counted as unread. The content handling is
 * shared with the other OA message types through BaseContentMessage.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A system notice of the chat server.
 */
@MessageTag(value = "OA:UcSystemMsg", flag = MessageTag.ISCOUNTED)
public class UcSystemMessage extends BaseContentMessage {
    public UcSystemMessage(byte[] data) {
        super(data);
    }

    /**
     * Used by CREATOR below; restoring the fields is left entirely to BaseContentMessage.
     */
    public UcSystemMessage(Parcel in) {
        super(in);
    }

    public static final Creator<UcSystemMessage> CREATOR = new Creator<UcSystemMessage>() {
        @Override
        public UcSystemMessage createFromParcel(Parcel source) {
            return new UcSystemMessage(source);
        }

        @Override
        public UcSystemMessage[] newArray(int size) {
            return new UcSystemMessage[size];
        }
    };
}
