/*
 * Shows a window shake as its content text in a plain row. Nothing here moves the window.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.rongyun.message.ShakeWinMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws window shakes.
 */
@ProviderTag(messageContent = ShakeWinMessage.class)
public class ShakeWinMessageProvider extends BaseTextItemProvider<ShakeWinMessage> {

    @Override
    protected CharSequence getText(Context context, ShakeWinMessage content) {
        return content.getContent();
    }
}
