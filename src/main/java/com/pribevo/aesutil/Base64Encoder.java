/*
 * Encodes bytes as padded standard Base64, turning each group of three input bytes into four
 * characters.
 */
package com.pribevo.aesutil;

import java.nio.charset.Charset;

/**
 * Base64 编码 (RFC 4648 标准字母表, 带 '=' 填充)
 */
public class Base64Encoder {
    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * 按 UTF-8 取字节后编码
     */
    public static String encode(String content) {
        return encode(content.getBytes(Charset.forName("UTF-8")));
    }

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        // Example: the bytes 77 and 97 pack into n = 5071104, which gives the indices 19, 22 and
        // 4, and one '=' for the missing third byte.
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            sb.append(ALPHABET.charAt(n >> 18 & 63)).append(ALPHABET.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return sb.toString();
    }
}
