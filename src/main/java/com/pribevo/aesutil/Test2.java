/*
 * Base64-encodes a fixed string, decodes it back to raw bytes, and prints those bytes as signed
 * decimal values joined by dashes.
 */
package com.pribevo.aesutil;

public class Test2 {
    public static void main(String args[]) {
        String content = "exampleadmin";
        System.out.println("原文："+content);
        String encodedContent = Base64Encoder.encode(content);
        System.out.println("编码："+encodedContent);
        byte[] decodedBytes = Base64Decoder.decodeToBytes(encodedContent);
        System.out.println("解码："+printArray(decodedBytes));
    }

    /**
     * A dash follows every byte, including the last, so {1,2} prints "1-2-"; an empty array gives
     * an empty string.
     */
    public static String printArray(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < bytes.length; j++) {
            sb.append(bytes[j]).append("-");
        }
        return sb.toString();
    }
}
