/*
 * Checks the hex and cipher helpers against fixed byte values and against the JDK's own Cipher, so
 * each helper's output is compared with an independent implementation. HexUtil is tested for round
 * trips and for cutting a prefix. CipherUtil is tested in ECB and CBC, for AES and for DES with
 * 8-, 16- and 24-byte keys.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HelpersTest {
    /**
     * Sixteen bytes, which is one AES block or two DES blocks, used as plaintext by every test.
     */
    private static final byte[] DATA = HexUtil.fromHex("00112233445566778899AABBCCDDEEFF");

    @Test
    public void hexUtilConvertsBothWaysAndCutsThePrefix() {
        assertEquals("00112233445566778899AABBCCDDEEFF", HexUtil.toHex(DATA));
        // Lower-case input is accepted and 0xFF comes back as the signed byte -1, while toHex
        // writes upper case.
        assertArrayEquals(new byte[] {0x0A, -1}, HexUtil.fromHex("0aff"));
        // The count is in bytes, so 3 bytes give six hex digits.
        assertEquals("001122", HexUtil.toHexPrefix(DATA, 3));
    }

    @Test
    public void aesUsesCbcOnlyForItsKeyRule() throws Exception {
        byte[] key = HexUtil.fromHex("000102030405060708090A0B0C0D0E0F");
        // Mode 0 with no IV encrypts as single blocks, and the result is compared with a fixed
        // value.
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", HexUtil.toHex(CipherUtil.aesEncrypt(key, DATA, 0, null)));
        byte[] iv = new byte[16];
        iv[0] = 1;
        // Mode 5 with an IV must match JCE's AES/CBC/NoPadding on the same key and IV.
        byte[] cbc = CipherUtil.aesEncrypt(key, DATA, 5, iv);
        Cipher jce = Cipher.getInstance("AES/CBC/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jce.doFinal(DATA), cbc);
        // Decrypting with mode 6 and the same IV restores DATA, while mode 0 does not chain and
        // gives different bytes.
        assertArrayEquals(DATA, CipherUtil.aesDecrypt(key, cbc, 6, iv));
        assertNotEquals(HexUtil.toHex(DATA), HexUtil.toHex(CipherUtil.aesDecrypt(key, cbc, 0, iv)));
    }

    @Test
    public void desTakesSingleDoubleAndTripleLengthKeys() throws Exception {
        byte[] single = HexUtil.fromHex("0123456789ABCDEF");
        Cipher jce = Cipher.getInstance("DES/ECB/NoPadding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(single, "DES"));
        // Single-key DES in mode 0 must equal JCE DES/ECB on both blocks.
        assertArrayEquals(jce.doFinal(DATA), CipherUtil.desEncrypt(single, DATA, 0, null));

        byte[] twice = HexUtil.fromHex("0123456789ABCDEFFEDCBA9876543210");
        byte[] thrice = HexUtil.fromHex("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        byte[] iv = HexUtil.fromHex("1122334455667788");
        byte[] cbc = CipherUtil.desEncrypt(twice, DATA, 1, iv);
        // A 16-byte key K1K2 and a 24-byte key K1K2K1 give the same result, because triple DES
        // with the third key equal to the first is the two-key form.
        assertArrayEquals(cbc, CipherUtil.desEncrypt(thrice, DATA, 1, iv));
        assertArrayEquals(DATA, CipherUtil.desDecrypt(twice, cbc, 2, iv));
        // With mode 3 the IV has no effect on an 8-byte input, and the output equals the first ECB
        // block.
        assertArrayEquals(Arrays.copyOf(CipherUtil.desEncrypt(thrice, DATA, 0, null), 8),
                CipherUtil.desEncrypt(twice, Arrays.copyOf(DATA, 8), 3, iv));
    }
}
