/*
 * Renders these messages as their content text, unchanged, in the row and in the conversation
 * preview.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.RCImMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws the chat server's own messages.
 */
@ProviderTag(messageContent = RCImMessage.class)
public class RCImMessageProvider extends BaseTextItemProvider<RCImMessage> {

    @Override
    protected CharSequence getText(Context context, RCImMessage content) {
        return content.getContent();
    }
}
