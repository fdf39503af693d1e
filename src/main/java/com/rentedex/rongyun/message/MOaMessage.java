/*
 * Counted message type tagged OA:MOaMsg. It has only the byte and Parcel constructors, so
 * instances come from decoding or unparcelling.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * An OA notice shown in the chat.
 */
@MessageTag(value = "OA:MOaMsg", flag = MessageTag.ISCOUNTED)
public class MOaMessage extends BaseContentMessage {
    public MOaMessage(byte[] data) {
        super(data);
    }

    public MOaMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor in BaseContentMessage's field order.
     */
    public static final Creator<MOaMessage> CREATOR = new Creator<MOaMessage>() {
        @Override
        public MOaMessage createFromParcel(Parcel source) {
            return new MOaMessage(source);
        }

        @Override
        public MOaMessage[] newArray(int size) {
            return new MOaMessage[size];
        }
    };
}
