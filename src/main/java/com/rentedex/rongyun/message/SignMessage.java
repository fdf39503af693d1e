/*
 * Declares sign-in notices as a separate, unread-counted IM message type. All fields and decoding
 * come from BaseContentMessage, so only the tag and the Parcelable plumbing live here.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A sign-in notice.
 */
@MessageTag(value = "OA:SignMsg", flag = MessageTag.ISCOUNTED)
public class SignMessage extends BaseContentMessage {
    public SignMessage(byte[] data) {
        super(data);
    }

    public SignMessage(Parcel in) {
        super(in);
    }

    /**
     * newArray only allocates, and createFromParcel passes the work to the Parcel constructor.
     */
    public static final Creator<SignMessage> CREATOR = new Creator<SignMessage>() {
        @Override
        public SignMessage createFromParcel(Parcel source) {
            return new SignMessage(source);
        }

        @Override
        public SignMessage[] newArray(int size) {
            return new SignMessage[size];
        }
    };
}
