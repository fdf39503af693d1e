/*
 * Hashes bytes with a new BouncyCastle SM3Digest on each call, so calls share no state. The
 * 32-byte result comes out either as 44 Base64 characters or as 64 lower-case hex characters.
 */
package com.rentedex.cmp.common.sm.smtool.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;

/** SM3 digests (BouncyCastle's SM3). */
public class SM3Utils {
    /** Base64 of the 32-byte SM3 digest. */
    public static String encrypt(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(digest(data));
    }

    /** Lower-case hex of the SM3 digest (the older signature form). */
    public static String encryptOld(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest(data)) {
            // A negative byte still gives two digits, e.g. -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] digest(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
