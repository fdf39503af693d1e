/*
 * Shows a robot mention by displaying the message's own content text unchanged, both in the row
 * and in the conversation summary.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws the assistant robot's mentions.
 */
@ProviderTag(messageContent = CMPRobotAtMessage.class)
public class CMPRobotAtMessageProvider extends BaseTextItemProvider<CMPRobotAtMessage> {

    @Override
    protected CharSequence getText(Context context, CMPRobotAtMessage content) {
        return content.getContent();
    }
}
