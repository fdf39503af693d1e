/*
 * Declares a message type flagged NONE, so the IM library neither stores it nor counts it as
 * unread. It exists only while it is delivered and handled. Both decoding paths, bytes and Parcel,
 * defer to BaseContentMessage.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import com.rentedex.rongyun.message.BaseContentMessage;

import io.rong.imlib.MessageTag;

/**
 * Tells the sender the state of a file it sent. Not stored.
 */
@MessageTag(value = "OA:FileStatusReceiptMsg", flag = MessageTag.NONE)
public class FileStatusReceiptMessage extends BaseContentMessage {
    public FileStatusReceiptMessage(byte[] data) {
        super(data);
    }

    public FileStatusReceiptMessage(Parcel in) {
        super(in);
    }

    /**
     * Parcel creator; both methods only forward to the constructor or allocate the array.
     */
    public static final Creator<FileStatusReceiptMessage> CREATOR = new Creator<FileStatusReceiptMessage>() {
        @Override
        public FileStatusReceiptMessage createFromParcel(Parcel source) {
            return new FileStatusReceiptMessage(source);
        }

        @Override
        public FileStatusReceiptMessage[] newArray(int size) {
            return new FileStatusReceiptMessage[size];
        }
    };
}
