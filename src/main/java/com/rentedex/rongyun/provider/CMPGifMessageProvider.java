/*
 * Shows GIFs as a fixed localized summary string, and a tap opens the kit's picture pager.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentedex.cmp.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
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

    /** Opens the picture pager on this GIF. */
    @Override
    public void onItemClick(View view, int position, GIFMessage content, UIMessage message) {
        // The action is implicit, so setPackage limits resolution to this app's own activities.
        // The extra passes the whole stored Message, not just its content.
        Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
        intent.setPackage(view.getContext().getPackageName());
        intent.putExtra("message", message.getMessage());
        view.getContext().startActivity(intent);
    }
}
