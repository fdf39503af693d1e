/*
 * Null-safe emptiness checks. isBlank also treats whitespace-only text such as "  " as empty.
 */
package com.rentedex.cmp.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
