/*
 * Renders group notices as a plain text row holding the notice's message string as sent, without
 * localizing it.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import io.rong.imkit.model.ProviderTag;
import io.rong.message.GroupNotificationMessage;

/**
 * Draws group notices.
 */
@ProviderTag(messageContent = GroupNotificationMessage.class)
public class CMPRongGroupNotificationMessageItemProvider extends BaseTextItemProvider<GroupNotificationMessage> {

    @Override
    protected CharSequence getText(Context context, GroupNotificationMessage content) {
        return content.getMessage();
    }
}
