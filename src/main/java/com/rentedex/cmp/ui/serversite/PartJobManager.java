package com.rentedex.cmp.ui.serversite;

/**
 * 兼职单位信息
 */
public class PartJobManager {

    /** Forgets the part-time units of the last login; nothing in the app loads them yet. */
    public static void reset() {
    }
}
