/*
 * Decodes Base64 by shifting 6 bits per alphabet character into an accumulator and writing out a
 * byte whenever at least 8 bits are pending.
 */
package com.pribevo.aesutil;

import java.io.ByteArrayOutputStream;

/**
 * Base64 解码 (RFC 4648 标准字母表); 字母表以外的字符 (填充 '='、空白) 被跳过
 */
public class Base64Decoder {

    public static byte[] decodeToBytes(String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length() * 3 / 4);
        int n = 0;
        int bits = 0;
        for (int i = 0; i < content.length(); i++) {
            int v = Base64Encoder.ALPHABET.indexOf(content.charAt(i));
            if (v < 0) {
                continue;
            }
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // Example: the values 19, 22 and 4 write 77 after the second character and 97
                // after the third, and the 2 leftover bits are dropped.
                out.write(n >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
