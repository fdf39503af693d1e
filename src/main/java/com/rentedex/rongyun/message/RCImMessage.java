/*
 * Counted message type tagged OA:RCImMsg. It has only the byte and Parcel constructors, so
 * instances come from decoding or unparcelling.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of the chat server's own kind.
 */
@MessageTag(value = "OA:RCImMsg", flag = MessageTag.ISCOUNTED)
public class RCImMessage extends BaseContentMessage {
    public RCImMessage(byte[] data) {
        super(data);
    }

    public RCImMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor in BaseContentMessage's field order.
     */
    public static final Creator<RCImMessage> CREATOR = new Creator<RCImMessage>() {
        @Override
        public RCImMessage createFromParcel(Parcel source) {
            return new RCImMessage(source);
        }

        @Override
        public RCImMessage[] newArray(int size) {
            return new RCImMessage[size];
        }
    };
}
