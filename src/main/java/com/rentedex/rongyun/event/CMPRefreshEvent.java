/*
 * Immutable event carrying the message whose new content should replace the listed copy.
 */
package com.rentedex.rongyun.event;

import io.rong.imlib.model.Message;

/**
 * 用新的消息内容刷新会话列表中的对应消息
 */
public class CMPRefreshEvent {
    private final Message message;

    public CMPRefreshEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
