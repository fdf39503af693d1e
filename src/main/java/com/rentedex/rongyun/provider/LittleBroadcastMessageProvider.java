/*
 * Renders short broadcasts as their content text, which becomes both the row text and the
 * conversation-list preview.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.LittleBroadcastMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws short broadcasts.
 */
@ProviderTag(messageContent = LittleBroadcastMessage.class)
public class LittleBroadcastMessageProvider extends BaseTextItemProvider<LittleBroadcastMessage> {

    @Override
    protected CharSequence getText(Context context, LittleBroadcastMessage content) {
        return content.getContent();
    }
}
