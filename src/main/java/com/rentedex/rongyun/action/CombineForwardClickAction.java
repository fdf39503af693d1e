/*
 * Uses the same forwarding flow as ForwardClickAction, with its own label, colour and the combined
 * mode.
 */
package com.rentedex.rongyun.action;

import com.rentedex.rongyun.activity.ContactForwardActivity;

/**
 * 合并转发
 */
public class CombineForwardClickAction extends ForwardClickAction {
    public CombineForwardClickAction() {
        super("合并转发", "#2BA471", ContactForwardActivity.FORWARD_COMBINE);
    }
}
