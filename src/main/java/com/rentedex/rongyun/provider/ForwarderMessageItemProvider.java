/*
 * Renders forwarded messages as their content text alone. Taps do nothing, because onItemClick
 * keeps the base class's empty body.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.ForwarderMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws forwarded messages.
 */
@ProviderTag(messageContent = ForwarderMessage.class)
public class ForwarderMessageItemProvider extends BaseTextItemProvider<ForwarderMessage> {

    @Override
    protected CharSequence getText(Context context, ForwarderMessage content) {
        return content.getContent();
    }
}
