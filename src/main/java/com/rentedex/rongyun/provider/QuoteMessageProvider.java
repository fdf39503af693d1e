/*
 * Renders quote messages as their content text alone. The quoted original is not drawn in this
 * row.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws the chat's text messages.
 */
@ProviderTag(messageContent = QuoteMessage.class)
public class QuoteMessageProvider extends BaseTextItemProvider<QuoteMessage> {

    @Override
    protected CharSequence getText(Context context, QuoteMessage content) {
        return content.getContent();
    }
}
