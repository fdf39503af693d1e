package com.rentedex.rongyun.action;

/**
 * 合并转发
 */
public class CombineForwardClickAction extends ForwardClickAction {
    public CombineForwardClickAction() {
        super("合并转发", "#2BA471", 1);
    }
}
