/*
 * Encrypts a fixed numeric string with AesUtil under a fixed key, prints each stage, then decrypts
 * the result.
 */
package com.pribevo.aesutil;

public class Test {
    public static void main(String args[]) {
        String content = "1452576047212";
        System.out.println("加密前："+content);
        String key = "fsadfasdf";
        System.out.println("密钥："+key);
        String encryptContent = AesUtil.aesEncrypt(content, key);
        System.out.println("加密后："+encryptContent);
        // Decryption uses the same key string that was used for encryption.
        String decryptContent = AesUtil.aesDecrypt(encryptContent, key);
        System.out.println("解密后："+decryptContent);
    }
}
