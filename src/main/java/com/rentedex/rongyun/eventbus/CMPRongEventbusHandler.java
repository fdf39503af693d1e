/*
 * Event-bus subscriber that passes IM events on the main thread to RongDataSourceProvide and
 * Rongtest, keyed by message or target id.
 */
package com.rentedex.rongyun.eventbus;

import com.rentedex.cmp.ui.main.conversation.dao.RongDataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;

import io.rong.imkit.model.Event;
import io.rong.imlib.model.Message;

/**
 * Keeps the app's conversation list in step with the IM kit's events: a message I send shows its
 * conversation in the list, a cleared conversation loses its last message there.
 */
public class CMPRongEventbusHandler {

    public void onEventMainThread(Message message) {
        // Only messages whose sent status is SENT are added, so sending or failed ones do not
        // reach the list.
        if (message.getSentStatus() == Message.SentStatus.SENT) {
            RongDataSourceProvide.addRongMessage(message, 0);
        }
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        Rongtest.clearConversationLastMessage(event.getTargetId());
    }
}
