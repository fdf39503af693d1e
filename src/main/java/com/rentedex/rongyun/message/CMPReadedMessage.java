/*
 * Message type tagged OA:CMPReadedMsg with flag NONE. It is created from content through obtain
 * and gets encoding and parcelling from BaseContentMessage.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Read-position sync sent to my own other devices; the extra holds {itemId, conversationType, timestamp, from_c}. Not stored.
 */
@MessageTag(value = "OA:CMPReadedMsg", flag = MessageTag.NONE)
public class CMPReadedMessage extends BaseContentMessage {

    /**
     * The content constructor is private, so local creation goes through obtain, while decoding
     * and unparcelling use the public constructors.
     */
    private CMPReadedMessage(String content) {
        super(content);
    }

    public static CMPReadedMessage obtain(String content) {
        return new CMPReadedMessage(content);
    }

    public CMPReadedMessage(byte[] data) {
        super(data);
    }

    public CMPReadedMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor.
     */
    public static final Creator<CMPReadedMessage> CREATOR = new Creator<CMPReadedMessage>() {
        @Override
        public CMPReadedMessage createFromParcel(Parcel source) {
            return new CMPReadedMessage(source);
        }

        @Override
        public CMPReadedMessage[] newArray(int size) {
            return new CMPReadedMessage[size];
        }
    };
}
