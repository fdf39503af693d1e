/*
 * Shows a business card as a localized summary string, with the card's name filled into its format
 * argument. Tapping does nothing.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws business cards.
 */
@ProviderTag(messageContent = BusinessCardMessage.class)
public class BusinessCardMessageProvider extends BaseTextItemProvider<BusinessCardMessage> {

    @Override
    protected CharSequence getText(Context context, BusinessCardMessage content) {
        return context.getString(R.string.cmp_rc_business_card_summary, content.getName());
    }
}
