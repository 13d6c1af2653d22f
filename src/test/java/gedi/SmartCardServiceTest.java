/*
 * Tests SmartCardService against the card readers held by Terminal.services. Readers are opened
 * and closed by numeric code, a reset copies the card's ATR into out with its length in len[0],
 * and APDUs are exchanged by card mode. The tests also check errors for unknown reader codes,
 * unpowered cards, an unknown project and a missing permission. out and len are reused as output
 * buffers by every call in a test.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartCardServiceTest {
    /**
     * Le is 8, so the answer is 8 random bytes followed by 90 00: a length of 10, with the status
     * word at bytes 8 and 9.
     */
    private static final byte[] GET_CHALLENGE = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
    /**
     * The card has no files, so this SELECT is answered 6A 82.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
    private TerminalServices terminal;
    private SmartCardService cards;
    private final byte[] out = new byte[300];
    private final int[] len = new int[1];

    @Before
    public void setUp() {
        terminal = Terminal.services();
        cards = SmartCardService.getInstance(Terminal.app(), terminal);
    }

    @Test
    public void resetsTheInsertedCardAndExchangesAnApdu() throws Exception {
        // Opening and reset are expected to work even with the property service gone.
        terminal.killPropertyService();
        assertEquals(0, cards.openCloseCardReader(1, 0));
        assertEquals(0, cards.resetEMV(0, out, len));
        assertArrayEquals(CardReaderServer.ICC_ATR, Arrays.copyOf(out, len[0]));
        assertEquals(1, cards.iccDetect());
        assertTrue(terminal.icc.slot.opened);
        assertEquals(0, cards.scSendAPDU(CardMode.CARD_MODE_ICC_APDU.getValue(), GET_CHALLENGE, 5, out, len));
        assertEquals(10, len[0]);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(out, 8, 10));
    }

    @Test
    public void opensAndClosesEachReaderAndReachesEachPsamSlot() throws Exception {
        assertEquals(0, cards.openCloseCardReader(2, 0));
        assertTrue(terminal.magnetic.opened);
        assertEquals(0, cards.openCloseCardReader(4, 0));
        assertEquals(0, cards.openCloseCardReader(4, 1));
        assertFalse(terminal.contactless.opened);
        // 8 is not a reader code the service accepts.
        assertEquals(-1, cards.openCloseCardReader(8, 0));

        // The test expects this code to open psam[1], the slot that resetEMV(1) then reaches.
        assertEquals(0, cards.openCloseCardReader(33024, 0));
        assertTrue(terminal.psam[1].slot.opened);
        assertEquals(0, cards.resetEMV(1, out, len));
        assertArrayEquals(CardReaderServer.PSAM_ATR, Arrays.copyOf(out, len[0]));
        assertEquals(0, cards.scSendAPDU(CardMode.CARD_MODE_PSAM2_APDU.getValue(), SELECT, SELECT.length, out, len));
        assertArrayEquals(new byte[] {0x6A, (byte) 0x82}, Arrays.copyOf(out, len[0]));

        // A reset with the reader closed leaves the PSAM unpowered: it answers no APDU.
        assertEquals(0, cards.openCloseCardReader(16640, 1));
        // Slot.reset sets powered from opened, so a closed reader yields no ATR and -1. The
        // unpowered slot returns no answer to the APDU, which the test expects as -109.
        assertEquals(-1, cards.resetEMV(1, out, len));
        assertEquals(-109, cards.scSendAPDU(CardMode.CARD_MODE_PSAM1_APDU.getValue(), SELECT, SELECT.length, out, len));
    }

    @Test
    public void callsFailOnAnUnknownProjectAndWithoutPermission() {
        terminal.properties.put("ro.device.project", "Z0000");
        assertEquals(ProjectValidator.getUnsupportedMessage(), assertThrows(RemoteException.class, () -> cards.iccDetect()).getMessage());
        // Clearing the properties first ensures the later failure comes from the permission check,
        // not the project.
        terminal.properties.clear();
        Terminal.uninstallSelf();
        assertEquals(DebugLog.permissionDeniedMessage(), assertThrows(RemoteException.class, () -> cards.openCloseCardReader(1, 0)).getMessage());
    }
}
