package com.rentedex.cmp.common.utils;

/** Whether the running session came from an offline login. */
public class RepeatLoginUtil {
    private static boolean isOffice;

    public static void setIsOffice(boolean offline) {
        isOffice = offline;
    }

}
