/*
 * Renders robot messages as their raw content text. A null content leaves the row blank and the
 * summary empty.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws the assistant robot's messages.
 */
@ProviderTag(messageContent = CMPRobotMessage.class)
public class CMPRobotMessageProvider extends BaseTextItemProvider<CMPRobotMessage> {

    @Override
    protected CharSequence getText(Context context, CMPRobotMessage content) {
        return content.getContent();
    }
}
