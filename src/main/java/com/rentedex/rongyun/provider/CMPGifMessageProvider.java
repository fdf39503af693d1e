package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.message.GIFMessage;

/**
 * Draws GIFs.
 */
@ProviderTag(messageContent = GIFMessage.class)
public class CMPGifMessageProvider extends BaseTextItemProvider<GIFMessage> {

    @Override
    protected CharSequence getText(Context context, GIFMessage content) {
        return context.getString(R.string.cmp_rc_gif_summary);
    }
}
