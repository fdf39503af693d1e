package com.rentedex.cmp.ui.serversite;

/**
 * 关联账号消息轮询
 */
public class AccountMsgManager {

    /** Stops the polling of the associated accounts' messages; nothing in the app starts one yet. */
    public static void stopPollAssociatedMsg() {
    }
}
