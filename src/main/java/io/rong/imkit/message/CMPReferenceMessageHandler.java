/*
 * Encodes and decodes quote messages by handing the work to the handler that NativeClient has
 * registered for the quoted content's tag name. Decoding passes the quoted content object to that
 * handler. Encoding follows chains of nested quotes until it reaches content that is not a quote.
 */
package io.rong.imkit.message;

import android.content.Context;

import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MessageHandler;
import io.rong.message.ReferenceMessageHandler;

public class CMPReferenceMessageHandler extends MessageHandler<CMPReferenceMessage> {

    public CMPReferenceMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(Message message, CMPReferenceMessage content) {
        if(message != null && content != null && content.getReferenceContent() != null) {
            MessageContent realContent = content.getReferenceContent();
            // When no handler is registered for the tag, decoding is skipped without any error.
            MessageHandler handler = NativeClient.getInstance().getMessageHandler(content.getObjName());
            if(handler != null) {
                handler.decodeMessage(message, realContent);
            }
        }
    }

    @Override
    public void encodeMessage(final Message message) {
        if (message.getContent() instanceof CMPReferenceMessage) {
            CMPReferenceMessage content = (CMPReferenceMessage) message.getContent();
            MessageHandler handler = NativeClient.getInstance().getMessageHandler(content.getObjName());
            if (handler != null) {
                // When the tag's handler is itself a quote handler, the two-argument overload is
                // used to walk the chain instead of calling that handler directly.
                if (handler instanceof ReferenceMessageHandler || handler instanceof CMPReferenceMessageHandler) {
                    encodeMessage(message, content);
                } else {
                    handler.encodeMessage(message);
                }
            }

        }
    }

    public void encodeMessage(final Message message, CMPReferenceMessage content) {
        if (message == null || content == null) {
            return;
        }

        // Recurses one level for each nested CMPReferenceMessage. Example: a quote of a quote of
        // an image steps into the inner quote, whose objName selects the image handler, and that
        // handler then receives the outer Message.
        if (content.getReferenceContent() instanceof CMPReferenceMessage) {
            encodeMessage(message, (CMPReferenceMessage) content.getReferenceContent());
        } else {
            MessageHandler handler = NativeClient.getInstance().getMessageHandler(content.getObjName());
            if (handler == null) {
                return;
            }
            handler.encodeMessage(message);
        }
    }

    public void handleEncodeMessage(MessageHandler handler, Message message) {

    }

}
