/*
 * Declares a counted message type for the IM library that carries no fields of its own, so
 * encoding and content handling stay with BaseContentMessage. It can be rebuilt from raw bytes or
 * from a Parcel.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import com.rentedex.rongyun.message.BaseContentMessage;

import io.rong.imlib.MessageTag;

/**
 * The assistant robot mentioning a member.
 */
@MessageTag(value = "OA:RobotAtMsg", flag = MessageTag.ISCOUNTED)
public class CMPRobotAtMessage extends BaseContentMessage {
    public CMPRobotAtMessage(byte[] data) {
        super(data);
    }

    public CMPRobotAtMessage(Parcel in) {
        super(in);
    }

    /**
     * Parcelable needs this creator; each parcel is rebuilt through the Parcel constructor, and
     * arrays are left empty for the platform to fill.
     */
    public static final Creator<CMPRobotAtMessage> CREATOR = new Creator<CMPRobotAtMessage>() {
        @Override
        public CMPRobotAtMessage createFromParcel(Parcel source) {
            return new CMPRobotAtMessage(source);
        }

        @Override
        public CMPRobotAtMessage[] newArray(int size) {
            return new CMPRobotAtMessage[size];
        }
    };
}
