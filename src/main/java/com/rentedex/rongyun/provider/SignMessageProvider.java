/*
 * Renders sign-in notices as their content text in a plain text row, with the same text as the
 * list summary.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.SignMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws sign-in notices.
 */
@ProviderTag(messageContent = SignMessage.class)
public class SignMessageProvider extends BaseTextItemProvider<SignMessage> {

    @Override
    protected CharSequence getText(Context context, SignMessage content) {
        return content.getContent();
    }
}
