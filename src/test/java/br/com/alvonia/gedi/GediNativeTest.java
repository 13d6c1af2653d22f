/*
 * Calls the GediNative bridge entry points with primitive arrays and int return codes. On a
 * GPOS760, whose simulated GediCore device gets cards, swipes and key presses injected, the calls
 * reach working drivers. On a GPOS720 most return the default codes, while the crypto, product
 * name and clock defaults still work. The bridge helper rebuilds both singletons for a model and
 * is shared with GediNativeKmsTest.
 */
package br.com.alvonia.gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;

import gedi.GediCore;
import gedi.KeyEventCode;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "br.com.alvonia.gedi.GediNative")
public class GediNativeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The GEDI singleton is reset first so GEDI.getInstance builds the device for this model;
     * GediNative's own static "instance" is then cleared so getInstance wraps that new device
     * instead of an older one.
     */
    static GediNative bridge(String model) throws Exception {
        GEDITest.reset(model);
        Field instance = GediNative.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GediNative bridge = GediNative.getInstance((GEDI) GEDI.getInstance(RuntimeEnvironment.getApplication()));
        assertNotNull(bridge);
        return bridge;
    }

    @Test
    public void callbacksReachTheGpos760Device() throws Exception {
        GediNative bridge = bridge("GPOS760");
        // GediCore.device() is the simulated hardware the test injects events into.
        GediCore device = GediCore.device();
        assertEquals(0, bridge.LED_Set(3, (byte) 1));

        // Swipes track 1 "1" and track 2 "22" with no track 3; the absent track reports error 1 in
        // the third slot, the others 0.
        device.swipeCard("1".getBytes(), "22".getBytes(), null);
        byte[] track = new byte[8];
        int[] len1 = new int[1];
        int[] len2 = new int[1];
        int[] len3 = new int[1];
        assertEquals(0, bridge.MSR_Read(track, len1, new byte[8], len2, new byte[8], len3));
        assertEquals(0, bridge.MSR_LastErrorGet(len1, len2, len3));
        assertArrayEquals(new int[] {0, 0, 1}, new int[] {len1[0], len2[0], len3[0]});
        // No new swipe is pending, so this second read returns 10800.
        assertEquals(10800, bridge.MSR_Read(track, len1, track, len2, track, len3));

        // A card in slot 0 whose responder answers every APDU with status bytes 90 00.
        device.insertCard(0, new byte[] {0x3B, 0}, apdu -> new byte[] {(byte) 0x90, 0});
        byte[] buffer = new byte[16];
        int[] out = new int[1];
        assertEquals(0, bridge.SMART_ResetEMV(0, 0, buffer, out, new int[1]));
        assertEquals(0, bridge.SMART_WarmResetEMV(0, 0, buffer, out, new int[1]));
        assertEquals(0, bridge.SMART_SendAPDU(0, new byte[4], 4, buffer, out));
        assertEquals(0, bridge.SMART_Status(0, out));
        // After a cold and a warm reset the slot status is 3; GediImplTest shows 1 for an inserted
        // card that is not yet powered.
        assertEquals(3, out[0]);
        assertEquals(0, bridge.SMART_PowerOff(0));
        // Slot 1 holds no card, so powering it off returns 11100.
        assertEquals(11100, bridge.SMART_PowerOff(1));

        // Polling before any card is tapped and before PowerOn returns 10400.
        assertEquals(10400, bridge.CL_ISOPolling(5));
        device.tapCard(new byte[] {9, 9, 9, 9}, new byte[] {0x3B}, GEDI_CL_e_MF_Type.CLASSIC_4K, apdu -> apdu);
        assertEquals(0, bridge.CL_PowerOn());
        assertEquals(0, bridge.CL_ISOPolling(5));
        // APDUs are refused with 10400 until ResetEMV has run after polling.
        assertEquals(10400, bridge.CL_SendAPDU(new byte[] {1, 2}, 2, buffer, out));
        assertEquals(0, bridge.CL_ResetEMV(buffer, out));
        assertEquals(0, bridge.CL_SendAPDU(new byte[] {1, 2}, 2, buffer, out));
        // The tapped card's responder echoes each APDU, so the 2-byte command comes back
        // unchanged.
        assertArrayEquals(new byte[] {1, 2}, Arrays.copyOf(buffer, out[0]));
        assertEquals(0, bridge.CL_PowerOff());

        byte[] field = new byte[1];
        assertEquals(0, bridge.CLOCK_RTCGet(field, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]));
        // The RTC year field holds the two-digit year, e.g. 26 for 2026.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100, field[0]);

        device.pressKey(KeyEventCode.KEY_1);
        assertEquals(0, bridge.KBD_Get(out, 1000, false));
        // The simulated KEY_1 press is translated to the NUM1 key code.
        assertEquals(GEDI_KBD_e_Key.NUM1.getValue(), out[0]);

        byte[] random = new byte[8];
        assertEquals(0, bridge.CRYPT_RNG(random));
        // Eight random bytes all zero would fail this, a chance small enough to ignore.
        assertFalse(Arrays.equals(new byte[8], random));

        // A control number written through slot 0 is read back from the same slot.
        assertEquals(0, bridge.INFO_ControlNumberSet(0, "SN1".getBytes()));
        byte[] text = new byte[24];
        assertEquals(0, bridge.INFO_ControlNumberGet(0, text));
        assertEquals("SN1", new String(text, 0, 3));
        assertEquals(0, bridge.INFO_FirmwareVersionGet(text));
        assertEquals(0, bridge.INFO_ModuleVersionGet(3, text));
        // Module 9 is refused with 10500 while module 3 is accepted.
        assertEquals(10500, bridge.INFO_ModuleVersionGet(9, text));
        assertEquals(0, bridge.INFO_ModuleVersionGetEng(2, text));
        assertEquals("CL-ENG 3.0.2.5", new String(text, 0, 14));
        assertEquals(0, bridge.INFO_TamperStatusGet(true));
    }

    /**
     * On a GPOS720 the bridge returns the default codes, and its software crypto, product name and
     * clock still work.
     */
    @Test
    public void callbacksReturnTheDefaultsCodes() throws Exception {
        GediNative bridge = bridge("GPOS720");
        byte[] buffer = new byte[32];
        int[] out = new int[1];
        assertEquals(10002, bridge.LED_Set(1, (byte) 1));
        assertEquals(10002, bridge.MSR_Read(buffer, out, buffer, out, buffer, out));
        assertEquals(10002, bridge.SMART_Status(0, out));
        assertEquals(10002, bridge.CL_PowerOn());
        assertEquals(10002, bridge.CL_ISOPolling(5));
        // The contactless APDU default returns 11 rather than 10002, matching what GEDITest sees
        // from the Java API.
        assertEquals(11, bridge.CL_SendAPDU(new byte[4], 4, buffer, out));
        assertEquals(10002, bridge.KBD_Get(out, 10, false));
        assertEquals(10002, bridge.INFO_FirmwareVersionGet(buffer));
        assertEquals(0, bridge.INFO_ProductNameGet(buffer));
        assertEquals("GPOS720", new String(buffer, 0, 7));
        assertEquals(0, bridge.CLOCK_RTCGet(new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]));
        assertEquals(0, bridge.CLOCK_RTCSet((byte) 26, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 4));

        byte[] key = new byte[8];
        byte[] data = "12345678".getBytes();
        // Operation 0 encrypts and 1 decrypts; the round trip must restore the 8-byte input.
        assertEquals(0, bridge.CRYPT_DES(0, key, data, buffer));
        byte[] plain = new byte[8];
        assertEquals(0, bridge.CRYPT_DES(1, key, Arrays.copyOf(buffer, 8), plain));
        assertArrayEquals(data, plain);
        assertEquals(0, bridge.CRYPT_SHA1(data, buffer));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), Arrays.copyOf(buffer, 20));
        // Modulus {0,33}, exponent 3 and message 2 give 2^3 mod 33 = 8, written at buffer[1]
        // because the output takes the 2-byte length of the modulus array.
        assertEquals(0, bridge.CRYPT_RSA(new byte[] {0, 33}, new byte[] {3}, new byte[] {2}, buffer));
        assertEquals(8, buffer[1]);
        assertEquals(0, bridge.CRYPT_RNG(new byte[4]));
        assertEquals(0, bridge.VersionGet(out, out, out, new long[1]));
    }
}
