/*
 * Message type tagged OA:MessageSettingMsg with flag NONE. It has no content constructor, so
 * instances come only from decoded bytes or a Parcel.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tells my other devices that the message settings changed. Not stored.
 */
@MessageTag(value = "OA:MessageSettingMsg", flag = MessageTag.NONE)
public class MessageSettingMsg extends BaseContentMessage {
    public MessageSettingMsg(byte[] data) {
        super(data);
    }

    public MessageSettingMsg(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor, which reads the fields in
     * BaseContentMessage's order.
     */
    public static final Creator<MessageSettingMsg> CREATOR = new Creator<MessageSettingMsg>() {
        @Override
        public MessageSettingMsg createFromParcel(Parcel source) {
            return new MessageSettingMsg(source);
        }

        @Override
        public MessageSettingMsg[] newArray(int size) {
            return new MessageSettingMsg[size];
        }
    };
}
