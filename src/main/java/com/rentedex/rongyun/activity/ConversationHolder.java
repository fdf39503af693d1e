package com.rentedex.rongyun.activity;

/**
 * 当前会话的状态
 */
public class ConversationHolder {
    /**
     * 当前用户已退出或被移出当前群
     */
    public static boolean isOutGroup = false;
}
