package com.rentedex.rongyun.action;

/**
 * 逐条转发
 */
public class ItemByItemForwardClickAction extends ForwardClickAction {
    public ItemByItemForwardClickAction() {
        super("逐条转发", "#3A8BF0", 0);
    }
}
