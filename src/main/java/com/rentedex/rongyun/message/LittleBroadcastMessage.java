/*
 * Counted message type tagged OA:LittleBroadcastMsg. It adds no content constructor, so instances
 * come only from decoded bytes or a Parcel, with all fields handled by BaseContentMessage.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A short broadcast to the group.
 */
@MessageTag(value = "OA:LittleBroadcastMsg", flag = MessageTag.ISCOUNTED)
public class LittleBroadcastMessage extends BaseContentMessage {
    public LittleBroadcastMessage(byte[] data) {
        super(data);
    }

    public LittleBroadcastMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR builds instances from a Parcel and allocates typed arrays of the requested size.
     */
    public static final Creator<LittleBroadcastMessage> CREATOR = new Creator<LittleBroadcastMessage>() {
        @Override
        public LittleBroadcastMessage createFromParcel(Parcel source) {
            return new LittleBroadcastMessage(source);
        }

        @Override
        public LittleBroadcastMessage[] newArray(int size) {
            return new LittleBroadcastMessage[size];
        }
    };
}
