package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.RecallEditMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws my recalled texts, which can be edited again.
 */
@ProviderTag(messageContent = RecallEditMessage.class)
public class RecallEditMessageProvider extends BaseTextItemProvider<RecallEditMessage> {

    @Override
    protected CharSequence getText(Context context, RecallEditMessage content) {
        return context.getString(R.string.cmp_rc_recall_edit);
    }
}
