/*
 * Message type tagged OA:CreateGroupTaskMsg with flag NONE. It has no content constructor, so
 * instances come only from decoded bytes or a Parcel, and BaseContentMessage handles every field.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells the clients that a group task was created. Not stored.
 */
@MessageTag(value = "OA:CreateGroupTaskMsg", flag = MessageTag.NONE)
public class OACreateGroupTaskMsg extends BaseContentMessage {
    public OACreateGroupTaskMsg(byte[] data) {
        super(data);
    }

    public OACreateGroupTaskMsg(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor in BaseContentMessage's field order.
     */
    public static final Creator<OACreateGroupTaskMsg> CREATOR = new Creator<OACreateGroupTaskMsg>() {
        @Override
        public OACreateGroupTaskMsg createFromParcel(Parcel source) {
            return new OACreateGroupTaskMsg(source);
        }

        @Override
        public OACreateGroupTaskMsg[] newArray(int size) {
            return new OACreateGroupTaskMsg[size];
        }
    };
}
