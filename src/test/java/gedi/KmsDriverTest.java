/*
 * Exercises the KMS layer of a GEDI instance: saving, listing and clearing keys, key check values,
 * ECB and CBC data encryption, DUKPT counter advance, PIN entry through the keypad, and ISO 9564
 * PIN blocks. Keystrokes are queued on the simulated device with type before a capture starts. The
 * capture then reads them, reports each through cb.onKeyPress and aborts when cb.testCancel
 * returns true. setUp resets the state for the model before every test, so saved keys and queued
 * keys do not carry over.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.GEDITest;
import br.com.alvonia.gedi.GediKmsBase;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_BLOCKTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KmsDriverTest {
    /**
     * Initial key and first KSN for the DUKPT tests; KSN0 ends in counter 0, and each use moves
     * the counter on.
     */
    static final byte[] IPEK = HexUtil.fromHex("6AC292FAA1315B4D858AB3A3D7D5933A");
    /**
     * Two-key triple DES key; it is also saved as the PIN key that wraps the working key in the
     * PIN block test.
     */
    static final byte[] TDES = HexUtil.fromHex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] AES = HexUtil.fromHex("000102030405060708090A0B0C0D0E0F");
    static final byte[] AES_IN = HexUtil.fromHex("00112233445566778899AABBCCDDEEFF");
    static final byte[] KSN0 = HexUtil.fromHex("FFFF9876543210E00000");

    private GediKmsBase kms;
    /**
     * Every key the capture reports, in order, through the callback below.
     */
    private final List<GEDI_KBD_e_Key> reported = new ArrayList<>();
    /**
     * When true, testCancel tells a running capture to abort.
     */
    private boolean cancel;
    private final GEDI_KMS_st_Control.Callbacks cb = new GEDI_KMS_st_Control.Callbacks() {
        public void onKeyPress(GEDI_KBD_e_Key key) {
            reported.add(key);
        }

        public boolean testCancel() {
            return cancel;
        }
    };

    @Before
    public void setUp() throws Exception {
        GEDITest.reset("GPOS760");
        kms = (GediKmsBase) GEDI.getInstance(RuntimeEnvironment.getApplication()).getKMS();
    }

    /** Queues digits, C (clear), X (cancel) and E (enter) on the keypad. */
    public static void type(String keys) {
        // Digits map by offset from KEY_0, so KEY_0 to KEY_9 must be consecutive in KeyEventCode;
        // only digits, E, C and X are meant to be passed.
        for (char c : keys.toCharArray()) {
            GediCore.device().pressKey(c == 'E' ? KeyEventCode.KEY_ENTER : c == 'C' ? KeyEventCode.KEY_CLEAR
                    : c == 'X' ? KeyEventCode.KEY_CANCEL : KeyEventCode.values()[KeyEventCode.KEY_0.ordinal() + c - '0']);
        }
    }

    private String capture(int min, int max, boolean nullPin) throws GediException {
        byte[] pin = new byte[16];
        int[] len = new int[1];
        // Uses the same 2000 ms and 300 ms timeouts that pinBlock sets as its global and event
        // timeouts, together with the shared callbacks.
        int ret = kms.capturePinWithControl(2000, 300, min, max, nullPin, cb, true, pin, len);
        // Returns the captured digits on success and otherwise the return code as decimal text, so
        // tests can compare both as strings.
        return ret == 0 ? new String(pin, 0, len[0]) : String.valueOf(ret);
    }

    private void save(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx, byte[] key, byte[] ksn) throws GediException {
        kms.saveKey(new GEDI_KMS_st_SaveKey((byte) 0, type, purpose, idx, key, ksn));
    }

    private static GEDI_KMS_st_Data data(GEDI_KMS_e_OP op, GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_EncMode mode, byte[] iv, byte[] input) {
        // The IV, input and mode fill the request, the key index is always 0 and the last field is
        // null.
        return new GEDI_KMS_st_Data((byte) 0, op, type, 0, mode, iv, input, null);
    }

    private String pinBlock(GEDI_KMS_e_BLOCKTYPE format, GEDI_KMS_st_Data encIn) throws GediException {
        // PAN 4012345678909 feeds the PAN-bound formats; its field for formats 0 and 3 is
        // 0000401234567890, built from the twelve digits left of the check digit.
        GEDI_KMS_st_PINBlock pb = new GEDI_KMS_st_PINBlock((byte) 0, format, "4012345678909", null, (byte) 0, (byte) 0);
        GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();
        control.uiGlobalTimeout = 2000;
        control.uiEventTimeout = 300;
        control.uiMinPINLen = 4;
        control.uiMaxPINLen = 12;
        control.cb = cb;
        // Only the first block of the result is returned, in hex, because a single format is
        // requested.
        return HexUtil.toHex(kms.CapturePINBlock(control, false, encIn, Collections.singletonList(pb)).astPB.get(0).abEncPINBlock);
    }

    private static void assertKmsError(ThrowingRunnable call) {
        // Any outcome other than a GediException with code KMS_ERROR fails the test.
        assertEquals(GEDI_e_Ret.KMS_ERROR, assertThrows(GediException.class, call).getErrorCode());
    }

    @Test
    public void keysAreSavedListedFoundAndCleared() throws Exception {
        save(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 3, IPEK, KSN0);
        GEDI_KMS_st_SaveKey listed = kms.KeyMapGet().get(0);
        assertEquals(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, listed.eKeyType);
        assertEquals(3, listed.uiKeyIndex);
        assertEquals(HexUtil.toHex(KSN0), HexUtil.toHex(listed.abKSN));
        // The listing gives the type, index and KSN, but the key bytes come back null.
        assertNull(listed.abKey);
        assertTrue(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 3));
        // Presence is keyed by type, purpose and index together, so the same slot under DATA is
        // absent.
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 3));
        kms.clearKeys();
        assertTrue(kms.KeyMapGet().isEmpty());
        assertFalse(kms.KeyPresenceTest(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 3));
    }

    @Test
    public void kcvIsTheZeroBlockEncryptedUnderTheKey() throws Exception {
        save(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.KEK, 0, TDES, null);
        // The check value is three bytes long and is compared as fixed hex.
        assertEquals("08D7B4", HexUtil.toHex(kms.KCVGet(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.KEK, 0)));
    }

    @Test
    public void encryptDataEcbAndCbcWithTheIv() throws Exception {
        save(GEDI_KMS_e_KEYTYPE.AES, GEDI_KMS_e_KEYPURPOSE.DATA, 0, AES, null);
        GEDI_KMS_st_Data ecb = kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.AES, GEDI_KMS_e_EncMode.ECB, null, AES_IN));
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", HexUtil.toHex(ecb.abOutput));
        // CBC on a zero block with IV AES_IN encrypts AES_IN XOR 0, which is AES_IN, so the result
        // must equal the ECB result above.
        GEDI_KMS_st_Data cbc = kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.AES, GEDI_KMS_e_EncMode.CBC, AES_IN, new byte[16]));
        assertEquals(HexUtil.toHex(ecb.abOutput), HexUtil.toHex(cbc.abOutput));
        // Decrypting that block with the same IV gives back the zero block.
        GEDI_KMS_st_Data back = kms.EncryptData(data(GEDI_KMS_e_OP.DECRYPT, GEDI_KMS_e_KEYTYPE.AES, GEDI_KMS_e_EncMode.CBC, AES_IN, cbc.abOutput));
        assertEquals(HexUtil.toHex(new byte[16]), HexUtil.toHex(back.abOutput));
    }

    @Test
    public void encryptDataFailsOnMissingKeyUnhandledTypeOrBadLength() throws Exception {
        // An RSA slot is saved so that the RSA request fails for its type and not for a missing
        // key.
        save(GEDI_KMS_e_KEYTYPE.RSA, GEDI_KMS_e_KEYPURPOSE.DATA, 0, TDES, null);
        save(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 0, TDES, null);
        save(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 0, IPEK, new byte[8]);
        // No DES key was saved, so this request fails for the missing key.
        assertKmsError(() -> kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.DES, GEDI_KMS_e_EncMode.ECB, null, new byte[8])));
        assertKmsError(() -> kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.RSA, GEDI_KMS_e_EncMode.ECB, null, new byte[8])));
        // Seven bytes is not a whole 8-byte DES block.
        assertKmsError(() -> kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_EncMode.ECB, null, new byte[7])));
        // This DUKPT key was saved with an 8-byte KSN, shorter than the 10-byte KSN0, and the
        // request is refused.
        assertKmsError(() -> kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_EncMode.ECB, null, new byte[8])));
    }

    @Test
    public void dukptPinBlocksMatchThePublishedVectorsAsTheKsnAdvances() throws Exception {
        save(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 0, IPEK, KSN0);
        // The same request object is reused, and each PIN block writes the KSN it used back into
        // abKSN.
        GEDI_KMS_st_Data first = data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_EncMode.ECB, null, null);
        type("1234E");
        // The key was saved at counter 0, so the first PIN block uses counter 1, as the next line
        // checks.
        assertEquals("1B9C1845EB993A7A", pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_0, first));
        assertEquals("FFFF9876543210E00001", HexUtil.toHex(first.abKSN));
        type("1234E");
        assertEquals("10A01C8D02C69107", pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_0, first));
        type("1234E");
        assertEquals("18DC07B94797B466", pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_0, first));
        // After three PIN blocks the stored KSN reads counter 3, so each block used up one
        // counter.
        assertEquals("FFFF9876543210E00003", HexUtil.toHex(kms.DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 0)));
    }

    @Test
    public void dukptKsnSkipsCountersWithMoreThanTenOneBits() throws Exception {
        // Counter 0x7FE has ten one bits, and the next, 0x7FF, has eleven and is skipped, so the
        // first value used is 0x800 with a single one bit.
        save(GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_KEYPURPOSE.DATA, 0, IPEK, HexUtil.fromHex("FFFF9876543210E007FE"));
        GEDI_KMS_st_Data used = kms.EncryptData(data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.DUKPT_TDES, GEDI_KMS_e_EncMode.ECB, null, new byte[8]));
        assertEquals("FFFF9876543210E00800", HexUtil.toHex(used.abKSN));
    }

    @Test
    public void pinLengthStaysWithinMinAndMaxAndClearErases() throws Exception {
        // Keys: 9, clear, 1, 2, enter, 3, 4, 5, 6, enter. Clear drops the 9. The first enter comes
        // at two digits, below the minimum of 4, and does not end entry. The 6 is past the maximum
        // of 5, so the PIN is 12345.
        type("9C12E3456E");
        assertEquals("12345", capture(4, 5, false));
        // All ten keys are reported, the ignored ones included, with CLEAR second.
        assertEquals(10, reported.size());
        assertEquals(GEDI_KBD_e_Key.CLEAR, reported.get(1));
        type("E");
        // With nullPin true, enter on no digits returns an empty PIN.
        assertEquals("", capture(4, 5, true));
        type("E");
        // With nullPin false the same key gives no PIN, and the capture returns the same code as
        // the cancel cases.
        assertEquals("12200", capture(4, 5, false));
    }

    @Test
    public void cancelKeyOrTestCancelAborts() throws Exception {
        // Cancel after two digits ends the capture with a non-zero code, and CANCEL is reported as
        // the third key.
        type("12X");
        assertEquals("12200", capture(4, 12, false));
        assertEquals(GEDI_KBD_e_Key.CANCEL, reported.get(2));
        // With testCancel true the capture stops before reporting any key, even with a full PIN
        // and enter queued.
        cancel = true;
        reported.clear();
        type("1234E");
        assertEquals("12200", capture(4, 12, false));
        assertTrue(reported.isEmpty());
    }

    @Test
    public void pinBlockFormats0And1And3UnderTheWorkingKeyAndNoFormatFails() throws Exception {
        byte[] working = HexUtil.fromHex("1122334455667788AABBCCDDEEFF0011");
        save(GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_KEYPURPOSE.PIN, 0, TDES, null);
        // The working key is sent encrypted under the saved TDES PIN key in ECB; the PIN block
        // comes back encrypted under the unwrapped working key, which the test then uses to
        // decrypt it.
        GEDI_KMS_st_Data encIn = data(GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.TDES, GEDI_KMS_e_EncMode.ECB, null,
                CipherUtil.desEncrypt(TDES, working, 0, null));
        type("1234E");
        byte[] block = HexUtil.fromHex(pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_0, encIn));
        // Format 0 is the PIN field 041234FFFFFFFFFF XOR the PAN field 0000401234567890, which
        // gives 041274EDCBA9876F; for example 34^40=74 and FF^12=ED.
        assertEquals("041274EDCBA9876F", HexUtil.toHex(CipherUtil.desDecrypt(working, block, 0, null)));
        type("1234E");
        block = CipherUtil.desDecrypt(working, HexUtil.fromHex(pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_1, encIn)), 0, null);
        // Format 1 uses no PAN: control nibble 1, length 4, the PIN, then ten hex fill digits that
        // vary, so only their form is checked.
        assertTrue(HexUtil.toHex(block).matches("141234[0-9A-F]{10}"));
        type("1234E");
        block = CipherUtil.desDecrypt(working, HexUtil.fromHex(pinBlock(GEDI_KMS_e_BLOCKTYPE.ISO_9564_3, encIn)), 0, null);
        byte[] panField = HexUtil.fromHex("0000401234567890");
        for (int i = 0; i < 8; i++) {
            // Undoes the PAN XOR so the clear PIN field of format 3 can be checked.
            block[i] ^= panField[i];
        }
        // After 341234, format 3 fills only with the hex digits A to F.
        assertTrue(HexUtil.toHex(block).matches("341234[A-F]{10}"));
        // A null block format is refused with KMS_ERROR.
        assertKmsError(() -> pinBlock(null, encIn));
    }
}
