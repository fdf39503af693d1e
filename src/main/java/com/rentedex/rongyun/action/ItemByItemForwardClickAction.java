/*
 * Multi-select action that forwards checked messages one by one; it only passes ForwardClickAction
 * a label, a colour and FORWARD_ONE_BY_ONE.
 */
package com.rentedex.rongyun.action;

import com.rentedex.rongyun.activity.ContactForwardActivity;

/**
 * 逐条转发
 */
public class ItemByItemForwardClickAction extends ForwardClickAction {
    public ItemByItemForwardClickAction() {
        super("逐条转发", "#3A8BF0", ContactForwardActivity.FORWARD_ONE_BY_ONE);
    }
}
