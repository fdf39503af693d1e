/*
 * Counted message type tagged OA:FolderMsg. It has no content constructor, so instances come only
 * from decoded bytes or a Parcel.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A shared folder; the content is its name.
 */
@MessageTag(value = "OA:FolderMsg", flag = MessageTag.ISCOUNTED)
public class FolderMessage extends BaseContentMessage {
    public FolderMessage(byte[] data) {
        super(data);
    }

    public FolderMessage(Parcel in) {
        super(in);
    }

    /**
     * CREATOR sends unparcelling to the Parcel constructor, which reads the fields in
     * BaseContentMessage's order.
     */
    public static final Creator<FolderMessage> CREATOR = new Creator<FolderMessage>() {
        @Override
        public FolderMessage createFromParcel(Parcel source) {
            return new FolderMessage(source);
        }

        @Override
        public FolderMessage[] newArray(int size) {
            return new FolderMessage[size];
        }
    };
}
