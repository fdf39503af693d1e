/*
 * Shows a fixed localized re-edit prompt for recalled texts instead of the recalled words. A tap
 * sends those words back through the kit's event bus.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.event.CMPReeditEvent;
import com.rentedex.rongyun.message.RecallEditMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

/**
 * Draws my recalled texts, which can be edited again.
 */
@ProviderTag(messageContent = RecallEditMessage.class)
public class RecallEditMessageProvider extends BaseTextItemProvider<RecallEditMessage> {

    @Override
    protected CharSequence getText(Context context, RecallEditMessage content) {
        return context.getString(R.string.cmp_rc_recall_edit);
    }

    /** A tap on "re-edit" puts the recalled text (and its quote/mention data) back in the chat's input. */
    @Override
    public void onItemClick(View view, int position, RecallEditMessage content, UIMessage message) {
        // Only posts the event; refilling the input is up to whichever CMPReeditEvent subscriber
        // is registered.
        RongContext.getInstance().getEventBus().post(new CMPReeditEvent(content.getRecallContent(), content.getmExtra()));
    }
}
