/*
 * Escapes text by walking its code points, so a surrogate pair counts as one character and only
 * supplementary characters change; null stays null.
 */
package com.rentedex.cmp.m3_base.utils;

/**
 * Text for the OA server: characters outside the basic plane (emoji) become [/uHEX] markers, the
 * form the message types turn back into characters.
 */
public class UnicodeUtil {

    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(code -> {
            if (Character.isSupplementaryCodePoint(code)) {
                // The hex is lowercase and unpadded: U+1F600 becomes [/u1f600].
                out.append("[/u").append(Integer.toHexString(code)).append(']');
            } else {
                out.appendCodePoint(code);
            }
        });
        return out.toString();
    }
}
