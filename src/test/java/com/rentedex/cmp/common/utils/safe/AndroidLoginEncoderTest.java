/*
 * Pins AndroidLoginEncoder's outputs by recomputing them with the JDK. The encode result is
 * unpacked and two of its digests are rebuilt by hand. decode is checked against a ciphertext made
 * in the test with triple DES in CBC mode. md5String is checked against a fixed digest.
 */
package com.rentedex.cmp.common.utils.safe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoginEncoderTest {

    /**
     * Feeds every part into one digest in order, which is the same as hashing their concatenation.
     */
    private static byte[] sha(String algorithm, byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    @Test
    public void hashedPasswordChallengeHoldsSixDigests() throws Exception {
        // The decoded challenge is 192 bytes, six SHA-256 digests of 32 bytes each, so slices
        // 32–64 and 128–160 are the second and fifth.
        byte[] all = Base64.decode(AndroidLoginEncoder.encode("pw", "zhang", "seed"));
        assertEquals(192, all.length);
        String sha256Pw = Base64.encode(sha("SHA-256", "pw".getBytes()));
        // The second digest hashes SHA-256(user name) followed by the Base64 text of
        // SHA-256(password).
        assertArrayEquals(sha("SHA-256", sha("SHA-256", "zhang".getBytes()), sha256Pw.getBytes()), Arrays.copyOfRange(all, 32, 64));
        // The salted SHA-1 is Base64 of SHA-1(seed followed by SHA-1(password)), and
        // AndroidLoginEncoder.sha1 must produce that same text.
        String sha1Salted = Base64.encode(sha("SHA1", "seed".getBytes(), sha("SHA1", "pw".getBytes())));
        assertEquals(sha1Salted, AndroidLoginEncoder.sha1("pw", "seed", "UTF-8"));
        // The fifth digest follows the second's pattern but uses the salted SHA-1 text in place of
        // the plain SHA-256.
        assertArrayEquals(sha("SHA-256", sha("SHA-256", "zhang".getBytes()), sha1Salted.getBytes()), Arrays.copyOfRange(all, 128, 160));
        // An empty password yields an empty string, not a challenge.
        assertEquals("", AndroidLoginEncoder.encode("", "zhang", "seed"));
    }

    @Test
    public void decodesTripleDesAndHashesMd5() throws Exception {
        // Encrypts UTF-8 Chinese text with a cipher set up the same way, so decode must recover
        // non-ASCII text exactly.
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                new DESedeKeySpec("REPLACE_WITH_24_BYTE_SECRET_KEY".getBytes())), new IvParameterSpec("01234567".getBytes()));
        assertEquals("张三", AndroidLoginEncoder.decode(Base64.encode(cipher.doFinal("张三".getBytes("UTF-8")))));
        // null input decodes to an empty string rather than throwing.
        assertEquals("", AndroidLoginEncoder.decode(null));
        // md5String is expected to return 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AndroidLoginEncoder.md5String("abc"));
    }
}
