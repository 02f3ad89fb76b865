package com.pribevo.aesutil;

public class Test2 {
    public static void main(String args[]) {
        String content = "exampleadmin";
        System.out.println("原文："+content);
        String encryptContent = Base64Encoder.encode(content);
        System.out.println("编码："+encryptContent);
        byte[] decryptContent = Base64Decoder.decodeToBytes(encryptContent);
        System.out.println("解码："+printArray(decryptContent));
    }

    /**
     * Prints each byte as a signed decimal plus a dash, e.g. {1, -2} becomes "1--2-".
     */
    public static String printArray(byte[] key) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < key.length; j++) {
            sb.append(key[j]).append("-");
        }
        return sb.toString();
    }
}
