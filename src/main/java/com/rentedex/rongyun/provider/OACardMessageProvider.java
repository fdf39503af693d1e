/*
 * Shows an OA card by its message text. A tap opens the card's page in the app web view, using the
 * card's category and its mobile URL parameters.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.view.View;

import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

/**
 * Draws OA cards.
 */
@ProviderTag(messageContent = OACardMessage.class)
public class OACardMessageProvider extends BaseTextItemProvider<OACardMessage> {

    @Override
    protected CharSequence getText(Context context, OACardMessage content) {
        return content.getMessageContent();
    }

    /** Opens the card's app page, unless the card is not to be opened on mobile (status 0). */
    @Override
    public void onItemClick(View view, int position, OACardMessage content, UIMessage message) {
        // Any non-zero status counts as openable, not just one particular value.
        if (content.getMobileOpenStatus() != 0) {
            CMPIntentUtil.startAppWebview(view.getContext(), content.getMessageCategory(), content.getMobileUrlParam(), "im-card");
        }
    }
}
