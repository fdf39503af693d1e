// Stand-in for the IM SDK (RongCloud IMLib): who has confirmed reading a message (user id -> time).
package io.rong.imlib.model;

import java.util.HashMap;

public class ReadReceiptInfo {
    private final HashMap<String, Long> respondUserIdList = new HashMap<>();

    public HashMap<String, Long> getRespondUserIdList() {
        return respondUserIdList;
    }
}
