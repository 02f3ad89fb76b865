/*
 * Checks the AES and Base64 helpers on a plain JVM, with no Android runtime. The first test runs
 * each demo program's main through output(), which captures what it prints, and looks for the
 * round-tripped values. The other two call the coders directly: AES with the built-in key and with
 * explicit keys, and Base64 against the RFC 4648 vectors.
 */
package com.pribevo.aesutil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The AES library's programs and the coders they rest on (plain JVM, as from the command line). */
public class AesUtilTest {

    /**
     * Swaps System.out for a UTF-8 stream over a byte buffer and runs the program. It restores the
     * old stream in finally, so a program that throws cannot leave stdout redirected for later
     * tests. It then decodes the buffer with the same charset, so the Chinese labels compare
     * exactly.
     */
    private static String output(Runnable program) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            program.run();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void programsPrintRoundTrips() throws Exception {
        // Fully qualified because the import of org.junit.Test takes the simple name Test in this
        // class.
        String aes = output(() -> com.pribevo.aesutil.Test.main(new String[0]));
        // The trailing newline makes the decrypted value end exactly there, so any extra
        // characters after it would fail.
        assertTrue(aes, aes.contains("加密前：1452576047212") && aes.contains("解密后：1452576047212\n"));
        String b64 = output(() -> Test2.main(new String[0]));
        assertTrue(b64, b64.contains("编码：ZXhhbXBsZWFkbWlu\n"));
        assertTrue(b64, b64.contains("解码：" + Test2.printArray("exampleadmin".getBytes("UTF-8")) + "\n"));
    }

    @Test
    public void aesRoundTripsWithEitherKey() {
        String stored = AesUtil.aesEncrypt("liuyang");
        assertEquals("liuyang", AesUtil.aesDecrypt(stored));
        String text = "密码 ly12345";
        String enc = AesUtil.aesEncrypt(text, "k1");
        assertEquals(text, AesUtil.aesDecrypt(enc, "k1"));
        // A wrong key may throw IllegalStateException or may decrypt to other text, and both
        // outcomes pass.
        try {
            assertNotEquals(text, AesUtil.aesDecrypt(enc, "k2"));
        } catch (IllegalStateException wrongKey) {
            // bad padding: the usual outcome of a wrong key
        }
    }

    @Test
    public void base64MatchesRfc4648() throws Exception {
        String[][] vectors = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"}};
        for (String[] v : vectors) {
            assertEquals(v[1], Base64Encoder.encode(v[0]));
            assertEquals(v[0], new String(Base64Decoder.decodeToBytes(v[1]), "UTF-8"));
        }
        // Two high bytes whose encoding uses '/' and '+' from the standard alphabet, and a single
        // '=' pad because the tail is two bytes long.
        assertEquals("/+8=", Base64Encoder.encode(new byte[]{(byte) 0xff, (byte) 0xef}));
    }
}
