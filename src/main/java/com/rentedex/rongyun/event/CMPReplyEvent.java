/*
 * Immutable event holding the message being replied to, stored as passed.
 */
package com.rentedex.rongyun.event;

import io.rong.imlib.model.Message;

/**
 * 以文本方式回复一条消息
 */
public class CMPReplyEvent {
    private final Message message;

    public CMPReplyEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
