package com.rentedex.rongyun.event;

/**
 * 会话页面的快捷菜单出现
 */
public class CMPQuickProcessAppearEvent {
}
