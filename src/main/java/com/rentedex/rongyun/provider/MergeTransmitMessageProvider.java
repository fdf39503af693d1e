package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws combined forwards.
 */
@ProviderTag(messageContent = MergeTransmitMessage.class)
public class MergeTransmitMessageProvider extends BaseTextItemProvider<MergeTransmitMessage> {

    @Override
    protected CharSequence getText(Context context, MergeTransmitMessage content) {
        return context.getString(R.string.cmp_rc_merge_summary, content.getTitle());
    }
}
