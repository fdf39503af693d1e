/*
 * Encrypts with an RSA public key given as Base64 X.509. The MIME decoder skips line breaks, so
 * wrapped key text can be passed as it is.
 */
package com.rentedex.cmp.common.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA (PKCS#1 v1.5) with a Base64 X.509 public key. */
public class RsaUtil {
    public static byte[] encryptByPublicKey(byte[] data, String base64Key) throws Exception {
        byte[] keyBytes = java.util.Base64.getMimeDecoder().decode(base64Key);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding limits data to the key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key, and longer input throws.
        return cipher.doFinal(data);
    }
}
