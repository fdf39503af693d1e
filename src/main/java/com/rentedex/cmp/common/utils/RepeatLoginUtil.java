/*
 * A static flag set by setIsOffice that lasts until the process ends.
 */
package com.rentedex.cmp.common.utils;

/** Whether the running session came from an offline login. */
public class RepeatLoginUtil {
    private static boolean isOffline;

    public static void setIsOffice(boolean offline) {
        isOffline = offline;
    }

}
