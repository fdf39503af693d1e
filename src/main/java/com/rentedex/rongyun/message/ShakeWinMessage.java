/*
 * Declares the window-shake content as its own IM message type. The tag names it on the wire and
 * counts it as unread. Decoding and the text itself come from BaseContentMessage.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A window shake.
 */
@MessageTag(value = "OA:ShakeWinMsg", flag = MessageTag.ISCOUNTED)
public class ShakeWinMessage extends BaseContentMessage {
    /**
     * Called with the received payload bytes; all parsing is inherited.
     */
    public ShakeWinMessage(byte[] data) {
        super(data);
    }

    public ShakeWinMessage(Parcel in) {
        super(in);
    }

    public static final Creator<ShakeWinMessage> CREATOR = new Creator<ShakeWinMessage>() {
        @Override
        public ShakeWinMessage createFromParcel(Parcel source) {
            return new ShakeWinMessage(source);
        }

        @Override
        public ShakeWinMessage[] newArray(int size) {
            return new ShakeWinMessage[size];
        }
    };
}
