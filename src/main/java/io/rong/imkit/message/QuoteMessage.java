/*
 * Declares a counted message type on top of the library's TextMessage, so text encoding is
 * inherited and only the tag differs. Outgoing messages are built with obtain(), and received or
 * parcelled ones come back through the other constructors.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.message.TextMessage;

/**
 * The chat's text message: a text whose extra carries the quoted message (QuoteManager's JSON
 * {messageUId, messageId, content, messageType, name}) and the mentions.
 */
@MessageTag(value = "OA:QuoteMsg", flag = MessageTag.ISCOUNTED)
public class QuoteMessage extends TextMessage {

    /**
     * Kept private so that a new outgoing message can only come from obtain(), which always sets
     * both fields.
     */
    private QuoteMessage() {
    }

    /**
     * Sets the text and the extra on a fresh instance; the quote and mention data travel only in
     * the extra string, exactly as given.
     */
    public static QuoteMessage obtain(String text, String extra) {
        QuoteMessage message = new QuoteMessage();
        message.setContent(text);
        message.setExtra(extra);
        return message;
    }

    public QuoteMessage(byte[] data) {
        super(data);
    }

    public QuoteMessage(Parcel in) {
        super(in);
    }

    /**
     * Parcel creator, delegating to the Parcel constructor inherited from TextMessage.
     */
    public static final Creator<QuoteMessage> CREATOR = new Creator<QuoteMessage>() {
        @Override
        public QuoteMessage createFromParcel(Parcel source) {
            return new QuoteMessage(source);
        }

        @Override
        public QuoteMessage[] newArray(int size) {
            return new QuoteMessage[size];
        }
    };
}
