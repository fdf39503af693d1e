/*
 * Shows an OA notice row with the notice's content text as-is, and uses the same text as its list
 * summary.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.MOaMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws OA notices.
 */
@ProviderTag(messageContent = MOaMessage.class)
public class CMPMOaMessageProvider extends BaseTextItemProvider<MOaMessage> {

    @Override
    protected CharSequence getText(Context context, MOaMessage content) {
        return content.getContent();
    }
}
