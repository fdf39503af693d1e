// Stand-in for the IM SDK (RongCloud IMLib): shared constants.
package io.rong.imlib;

public class RongCommonDefine {
    /** FRONT: messages older than the given time; BEHIND: newer ones. */
    public enum GetMessageDirection {
        FRONT, BEHIND
    }
}
