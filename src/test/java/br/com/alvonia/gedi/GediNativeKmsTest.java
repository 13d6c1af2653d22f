/*
 * Drives the key-management entry points of the GediNative bridge on a GPOS760. The calls cover
 * reset, key presence, saving plaintext keys with a starting KSN, data encryption, KSN reads, PIN
 * capture and PIN blocks. PIN entry is fed by queuing keystrokes with KmsDriverTest.type before
 * each call that reads a PIN. Each test gets a fresh bridge from GediNativeTest.bridge.
 */
package br.com.alvonia.gedi;

import static org.junit.Assert.assertEquals;

import br.com.alvonia.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import gedi.KmsDriverTest;

/**
 * The GediNative class is loaded through Robolectric's instrumenting class loader so it runs
 * inside the test's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "br.com.alvonia.gedi.GediNative")
public class GediNativeKmsTest {
    private GediNative bridge;

    @Before
    public void setUp() throws Exception {
        bridge = GediNativeTest.bridge("GPOS760");
    }

    @Test
    public void kmsCallbacksReachTheDriverAndReturnTheirCodes() throws Exception {
        byte[] ipek = gedi.HexUtil.fromHex("6AC292FAA1315B4D858AB3A3D7D5933A");
        byte[] ksn0 = gedi.HexUtil.fromHex("FFFF9876543210E00000");
        byte[] ksn = new byte[10];
        // After Reset no key is present, and the presence test returns 2 for the empty slot; after
        // the save it returns 0.
        assertEquals(0, bridge.KMS_Reset());
        assertEquals(2, bridge.KMS_KeyPresenceTest(3, 1, 0));
        // The same key and KSN go into two slots, (3,1,0) and (3,2,0), so later calls can use
        // either.
        assertEquals(0, bridge.KMS_SavePlainKey(3, 1, 0, ipek, ksn0));
        assertEquals(0, bridge.KMS_SavePlainKey(3, 2, 0, ipek, ksn0));
        assertEquals(0, bridge.KMS_KeyPresenceTest(3, 1, 0));

        byte[] out = new byte[8];
        int[] len = new int[1];
        assertEquals(0, bridge.KMS_EncryptData(0, 3, 0, 0, null, null, new byte[8], out, len, ksn));
        assertEquals("156B9F6DA3961232", HexUtil.toHex(out));
        // Reading the KSN of slot (3,2,0) gives the starting KSN with its last byte moved from 00
        // to 01.
        assertEquals(0, bridge.KMS_DUKPTKSNGet(3, 2, 0, ksn));
        assertEquals("FFFF9876543210E00001", HexUtil.toHex(ksn));

        byte[] pin = new byte[12];
        // Keys are queued before the capture call reads them; the digits 1234 come back as the PIN
        // and the trailing E does not.
        KmsDriverTest.type("1234E");
        assertEquals(0, bridge.KMS_CapturePIN(2000, 300, 4, 12, false, true, pin, len));
        assertEquals("1234", new String(pin, 0, len[0]));
        // Each call that reads a PIN consumes the queued keys, so they are typed again before
        // every such call.
        KmsDriverTest.type("1234E");
        assertEquals(0, bridge.KMS_GetPINBlock(3, 0, null, 0, "4012345678909", out, ksn));
        assertEquals("1B9C1845EB993A7A", HexUtil.toHex(out));
        assertEquals("FFFF9876543210E00001", HexUtil.toHex(ksn));
        // A 12-byte KSN buffer receives the 10-byte KSN followed by two zero bytes; the counter
        // has reached 02, one step past the previous PIN block.
        byte[] longKsn = new byte[12];
        KmsDriverTest.type("1234E");
        assertEquals(0, bridge.KMS_GetPINBlock(3, 0, null, 0, "4012345678909", out, longKsn));
        assertEquals("FFFF9876543210E000020000", HexUtil.toHex(longKsn));
        // The same PIN-block call with 2 in its fourth int argument is refused with 12200.
        assertEquals(12200, bridge.KMS_GetPINBlock(3, 0, null, 2, "4012345678909", out, ksn));
    }
}
