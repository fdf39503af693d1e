/*
 * Wraps android.util.Base64: encode adds no line breaks, and decode reads the DEFAULT form. Three
 * bytes become four characters, and one byte becomes four characters ending in "==". encodeLogin
 * returns exactly what encode returns.
 */
package com.rentedex.cmp.common.utils.safe;

/** Base64 of the login encoders: standard alphabet, padded, on one line. */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** The form the login fields are sent in. */
    public static String encodeLogin(byte[] data) {
        return encode(data);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
