/*
 * Builds a login credential from a password, a timestamp and a salt by packing six salted,
 * timestamped SM3, SHA-256 and SHA-1 digests into one 192-byte buffer. It also offers Triple DES
 * decryption and an MD5 hex digest. encode is the only caller of the digest helpers, while decode
 * and md5String use only the constant fields.
 */
package com.rentedex.cmp.common.utils.safe;

import com.rentedex.cmp.common.sm.smtool.sm3.SM3Utils;
import com.rentedex.cmp.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AndroidLoginEncoder {
    private static final String encoding = "utf-8";//加解密统一使用的编码方式
    private static final String iv = "01234567";//向量
    private static final String secretKey = "REPLACE_WITH_24_BYTE_SECRET_KEY"; //密钥

    public static String encode(String astr, String timestamp, String mySaltKey) throws Exception {
        if (astr == null || "".endsWith(astr)) {
            return "";
        }
        try {
            String sm3Password = SM3Utils.encrypt(astr.getBytes());
            String sm3PasswordTimestamp = SM3Utils.encrypt((timestamp + sm3Password).getBytes());
            String sha256Password = sha256(astr);
            // Each Timestamp value comes from the two-argument sha256, i.e. SHA-256 over
            // SHA-256(timestamp) followed by the first digest's Base64 text.
            String sha256PasswordTimestamp = sha256(sha256Password, timestamp);
            String saltsm3Password = SM3Utils.encrypt((mySaltKey + astr).getBytes());
            String saltsm3PasswordTimestamp = SM3Utils.encrypt((timestamp + saltsm3Password).getBytes());
            String saltsha256Password = sha256(astr, mySaltKey);
            String saltsha256PasswordTimestamp = sha256(saltsha256Password, timestamp);
            // The SHA-1 chain runs with UTF-8 and with GBK bytes; for an ASCII password and salt
            // both encodings give the same bytes, so these two slots then match.
            String sha1Coding = sha1(astr, mySaltKey, "UTF-8");
            String sha1CodingTimestamp = sha256(sha1Coding, timestamp);
            String gbkSha1Coding = sha1(astr, mySaltKey, "gbk");
            String gbkSha1CodingTimestamp = sha256(gbkSha1Coding, timestamp);
            // 六段32字节摘要拼接为192字节
            byte[] nonceBuf = new byte[192];
            // Each value is Base64-decoded and its first 32 bytes fill the next slot, at offsets 0
            // to 160. A decoded value shorter than 32 bytes, such as an empty result from a failed
            // helper, throws and is rethrown with only its message.
            byte[] buffer = Base64.decode(sm3PasswordTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 0, 32);
            buffer = Base64.decode(sha256PasswordTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 32, 32);
            buffer = Base64.decode(saltsm3PasswordTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 64, 32);
            buffer = Base64.decode(saltsha256PasswordTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 96, 32);

            buffer = Base64.decode(sha1CodingTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 128, 32);

            buffer = Base64.decode(gbkSha1CodingTimestamp);
            System.arraycopy(buffer, 0, nonceBuf, 160, 32);

            return Base64.encodeLogin(nonceBuf);
        } catch (Exception ex) {
            throw new Exception(ex.getLocalizedMessage());
        }
    }

    //加密
    public static String sha256(String astr) {
        String result = "";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] SHA256digest = sha.digest(astr.getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeLogin(SHA256digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String sha1(String astr, String nonce, String charsetName) {
        String rtn = "";
        try {
            MessageDigest sha1 = null;
            // Yields SHA-1 of the nonce followed by SHA-1 of the password: digest(passwordBytes)
            // resets the engine, update adds the nonce, and the last digest appends the first
            // hash. On error it only logs and returns an empty string.
            byte[] passwordBytes = astr.getBytes(charsetName);
            byte[] nonceBytes = nonce.getBytes(charsetName);
            sha1 = MessageDigest.getInstance("SHA1");
            synchronized (sha1) {
                sha1.reset();
                byte[] digest = sha1.digest(passwordBytes);
                sha1.update(nonceBytes);
                byte[] nonceDigest = sha1.digest(digest);
                rtn = Base64.encode(nonceDigest);
            }
        } catch (Exception e) {
            LogUtils.i(e.getMessage());
        }
        return rtn;
    }

    public static String sha256(String word, String nonce) {
        String rtn;
        try {
            MessageDigest SHA256 = MessageDigest.getInstance("SHA-256");
            // Computes SHA-256 over SHA-256(nonce) followed by the word, both encoded in the
            // platform default charset.
            SHA256.update(SHA256.digest(nonce.getBytes()));
            SHA256.update(word.getBytes());
            byte[] nonceBuf = SHA256.digest();
            rtn = Base64.encode(nonceBuf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return rtn;
    }

    public static String decode(String astr) throws Exception {
        try {
            if (astr == null) {
                return "";
            }
            // Takes Base64 ciphertext and returns the UTF-8 plaintext; a key shorter than 24 bytes
            // or bad padding is rethrown with only its message.
            DESedeKeySpec keysp = new DESedeKeySpec(secretKey.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("desede");
            SecretKey deskey = skf.generateSecret(keysp);

            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
            byte[] debase64 = cipher.doFinal(Base64.decode(astr));
            return new String(debase64, encoding);
        } catch (Exception e) {
            throw new Exception(e.getLocalizedMessage());
        }
    }


    public static String md5String(String str) {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        byte[] defaultBytes = new byte[0];
        try {
            defaultBytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        algorithm.reset();
        algorithm.update(defaultBytes);

        byte messageDigest[] = algorithm.digest();
        StringBuilder hexString = new StringBuilder(messageDigest.length * 2);

        for (byte b : messageDigest) {
            // Pads bytes below 16 with a zero, so every byte gives two lowercase hex digits (10
            // gives 0a) and the result is always 32 characters.
            int digit = b & 0xFF;
            if (digit < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(digit));
        }
        return hexString.toString();
    }
}
