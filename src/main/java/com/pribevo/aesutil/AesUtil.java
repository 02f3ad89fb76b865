/*
 * Encrypts strings with AES in CBC mode and returns Base64 text that holds a fresh random 16-byte
 * IV ahead of the ciphertext. Decryption splits that text back into IV and ciphertext. Both
 * directions go through doFinal, which derives the key again on each call, so the same key string
 * must be used on both sides.
 */
package com.pribevo.aesutil;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密. 密钥为密钥字符串 SHA-256 摘要的前 128 位; 密文为 Base64 字符串, 内含随机 IV (16 字节) 和 AES/CBC 密文.
 */
public class AesUtil {
    /** 单参数方法使用的内置密钥 */
    private static final String DEFAULT_KEY = "com.pribevo.aesutil.DEFAULT_KEY";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String aesEncrypt(String content) {
        return aesEncrypt(content, DEFAULT_KEY);
    }

    public static String aesDecrypt(String content) {
        return aesDecrypt(content, DEFAULT_KEY);
    }

    public static String aesEncrypt(String content, String key) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] data = doFinal(Cipher.ENCRYPT_MODE, key, iv, content.getBytes(UTF8));
        // The IV is copied first and the ciphertext follows it. For example, 5 UTF-8 bytes pad to
        // 16 ciphertext bytes, giving 32 bytes in all and 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + data.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64Encoder.encode(out);
    }

    public static String aesDecrypt(String content, String key) {
        byte[] in = Base64Decoder.decodeToBytes(content);
        // Decoded input shorter than 16 bytes makes copyOfRange throw IllegalArgumentException. A
        // padding failure from a wrong key or damaged text comes back from doFinal as
        // IllegalStateException.
        byte[] data = doFinal(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16),
                Arrays.copyOfRange(in, 16, in.length));
        return new String(data, UTF8);
    }

    private static byte[] doFinal(int mode, String key, byte[] iv, byte[] data) {
        try {
            // The key is the first 16 bytes of the SHA-256 digest of the key string's UTF-8 bytes,
            // so any key string yields an AES-128 key.
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
