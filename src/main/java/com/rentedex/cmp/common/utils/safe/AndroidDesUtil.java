/*
 * Turns text into DES/CBC ciphertext written as padded standard Base64, and back again. The same
 * fixed 8-byte key and IV are used in both directions. A null input returns null.
 */
package com.rentedex.cmp.common.utils.safe;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The reversible encoding the app and its server share for stored and sent account data (DES/CBC,
 * Base64 text). Input that is not such text makes decode throw, so callers can keep plain values.
 */
public class AndroidDesUtil {
    private static final byte[] KEY = "cmpM3key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "m3vector".getBytes(StandardCharsets.US_ASCII);

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // The fully qualified java.util.Base64 avoids this package's own Base64 class. PKCS5
        // padding rounds up to 8-byte blocks: 5 bytes of text give 8 bytes, which is 12 Base64
        // characters.
        return java.util.Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(run(Cipher.DECRYPT_MODE, java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Every cipher failure surfaces as IllegalArgumentException. This includes bad padding
            // from input that is not matching ciphertext.
            throw new IllegalArgumentException(e);
        }
    }
}
