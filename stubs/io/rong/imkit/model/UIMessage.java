// Stand-in for the IM kit (RongCloud IMKit): one row of the chat page, a Message with the row's
// display state (cached spannables, multi-select check).
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Wraps one Message and passes its getters through to it. Replacing the message or its content
 * with setMessage or setContent clears both cached spannables, so the row rebuilds them. The
 * checked flag is kept only here.
 */
public class UIMessage {
    private Message message;
    private SpannableStringBuilder contentSpannable;
    private SpannableStringBuilder referenceContentSpannable;
    private boolean checked;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
        contentSpannable = null;
        referenceContentSpannable = null;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public void setContent(MessageContent content) {
        message.setContent(content);
        contentSpannable = null;
        referenceContentSpannable = null;
    }

    public String getUId() {
        return message.getUId();
    }

    public String getExtra() {
        return message.getExtra();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public SpannableStringBuilder getContentSpannable() {
        return contentSpannable;
    }

    public void setContentSpannable(SpannableStringBuilder contentSpannable) {
        this.contentSpannable = contentSpannable;
    }

    public SpannableStringBuilder getReferenceContentSpannable() {
        return referenceContentSpannable;
    }

    public void setReferenceContentSpannable(SpannableStringBuilder referenceContentSpannable) {
        this.referenceContentSpannable = referenceContentSpannable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
