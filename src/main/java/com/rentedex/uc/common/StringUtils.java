/*
 * Counts null, empty and whitespace-only strings all as empty text.
 */
package com.rentedex.uc.common;

/** String checks of the UC (IM) side. */
public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
