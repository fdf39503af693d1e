/*
 * Counted message type tagged OA:ForwarderMsg. It has only the byte and Parcel constructors, so
 * instances come from decoding or unparcelling.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A forwarded message.
 */
@MessageTag(value = "OA:ForwarderMsg", flag = MessageTag.ISCOUNTED)
public class ForwarderMessage extends BaseContentMessage {
    public ForwarderMessage(byte[] data) {
        super(data);
    }

    public ForwarderMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor, which reads the fields in
     * BaseContentMessage's order.
     */
    public static final Creator<ForwarderMessage> CREATOR = new Creator<ForwarderMessage>() {
        @Override
        public ForwarderMessage createFromParcel(Parcel source) {
            return new ForwarderMessage(source);
        }

        @Override
        public ForwarderMessage[] newArray(int size) {
            return new ForwarderMessage[size];
        }
    };
}
