/*
 * Declares a counted robot message type whose content and encoding come entirely from
 * BaseContentMessage. It can be restored from the wire bytes or from a Parcel.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import com.rentedex.rongyun.message.BaseContentMessage;

import io.rong.imlib.MessageTag;

/**
 * A message of the assistant robot.
 */
@MessageTag(value = "OA:RobotMsg", flag = MessageTag.ISCOUNTED)
public class CMPRobotMessage extends BaseContentMessage {
    public CMPRobotMessage(byte[] data) {
        super(data);
    }

    public CMPRobotMessage(Parcel in) {
        super(in);
    }

    /**
     * The creator Android calls when unparcelling; it hands the Parcel to the matching
     * constructor.
     */
    public static final Creator<CMPRobotMessage> CREATOR = new Creator<CMPRobotMessage>() {
        @Override
        public CMPRobotMessage createFromParcel(Parcel source) {
            return new CMPRobotMessage(source);
        }

        @Override
        public CMPRobotMessage[] newArray(int size) {
            return new CMPRobotMessage[size];
        }
    };
}
