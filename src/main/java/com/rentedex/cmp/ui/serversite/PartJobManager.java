package com.rentedex.cmp.ui.serversite;

/** The part-time post the user acts in; a new login starts with the main post again. */
public class PartJobManager {
    private static String currentPartJobId;

    public static void setCurrentPartJobId(String partJobId) {
        currentPartJobId = partJobId;
    }

    public static void reset() {
        currentPartJobId = null;
    }
}
