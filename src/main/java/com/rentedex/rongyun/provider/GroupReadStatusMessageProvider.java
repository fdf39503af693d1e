/*
 * Shows a read-position notice as a localized string built around the member name that the message
 * carries. Nothing happens on tap.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.message.GroupReadStatusMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws a member's read position in the group.
 */
@ProviderTag(messageContent = GroupReadStatusMessage.class)
public class GroupReadStatusMessageProvider extends BaseTextItemProvider<GroupReadStatusMessage> {

    @Override
    protected CharSequence getText(Context context, GroupReadStatusMessage content) {
        return context.getString(R.string.cmp_rc_read_summary, content.getMemname());
    }
}
