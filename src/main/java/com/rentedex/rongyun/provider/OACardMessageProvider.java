package com.rentedex.rongyun.provider;

import android.content.Context;

import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws OA cards.
 */
@ProviderTag(messageContent = OACardMessage.class)
public class OACardMessageProvider extends BaseTextItemProvider<OACardMessage> {

    @Override
    protected CharSequence getText(Context context, OACardMessage content) {
        return content.getMessageContent();
    }
}
