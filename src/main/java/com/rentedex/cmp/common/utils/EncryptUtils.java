/*
 * Turns a hex string from the server back into UTF-8 text. Each pair of hex digits becomes one
 * byte, and AES with the given key and PKCS5 padding then decrypts the bytes. getAeskey returns
 * the built-in key string.
 */
package com.rentedex.cmp.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB/PKCS5) text that the server sends as hex. */
public class EncryptUtils {
    private static final String AES_KEY = "cmwH0MpqtfCryYsv";

    public static String getAeskey() {
        return AES_KEY;
    }

    public static String decryptHexStr2Str(String hex, String key) throws Exception {
        // The length is halved and rounded down, so a trailing odd digit is not read, and a
        // non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
