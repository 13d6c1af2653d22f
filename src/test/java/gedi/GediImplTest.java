/*
 * Runs GediImpl, the GPOS760 device, against the simulated GediCore that the test drives directly.
 * It injects swipes, inserted and tapped cards, paper-out and tamper states, and failing random
 * sources. Each test resets GEDI to GPOS760, fetches the instance and the simulated device, and
 * checks each driver's results and error codes on them.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static br.com.alvonia.gedi.GEDITest.assertCode;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.provider.Settings;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.GEDITest;
import br.com.alvonia.gedi.LedDevice;
import br.com.alvonia.gedi.MsrDevice;
import br.com.alvonia.gedi.SmartDevice;
import br.com.alvonia.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.interfaces.ICL;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GediImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GEDI gedi;
    private GediCore device;

    @Before
    public void setUp() throws Exception {
        GEDITest.reset("GPOS760");
        gedi = (GEDI) GEDI.getInstance(app);
        device = GediCore.device();
    }

    @Test
    public void ledGoesOnAndOff() {
        // The LED index and state pass straight to the device, which reports LED 2 on and then
        // off.
        LedDevice led = (LedDevice) gedi.getLED();
        assertEquals(0, led.set(2, (byte) 1));
        assertTrue(device.isLedOn(2));
        assertEquals(0, led.set(2, (byte) 0));
        assertFalse(device.isLedOn(2));
    }

    @Test
    public void swipedTracksAreReadAndTheirErrorsReported() {
        MsrDevice msr = (MsrDevice) gedi.getMSR();
        byte[][] tracks = {new byte[80], new byte[40], new byte[110]};
        int[][] lengths = {new int[1], new int[1], new int[1]};
        // With no swipe pending the read returns 10800.
        assertEquals(10800, msr.read(tracks[0], lengths[0], tracks[1], lengths[1], tracks[2], lengths[2]));

        device.swipeCard("%B4111^X^25".getBytes(), null, "0123".getBytes());
        assertEquals(0, msr.read(tracks[0], lengths[0], tracks[1], lengths[1], tracks[2], lengths[2]));
        assertEquals("%B4111^X^25", new String(tracks[0], 0, lengths[0][0]));
        // Track 2 was swiped as null, so it reads back as length 0 and its lastError slot is 1.
        assertEquals(0, lengths[1][0]);
        assertEquals("0123", new String(tracks[2], 0, lengths[2][0]));
        assertEquals(0, msr.lastError(lengths[0], lengths[1], lengths[2]));
        assertArrayEquals(new int[] {0, 1, 0}, new int[] {lengths[0][0], lengths[1][0], lengths[2][0]});
    }

    @Test
    public void insertedCardIsPoweredResetAndAnswersAnApdu() {
        SmartDevice smart = (SmartDevice) gedi.getSMART();
        byte[] atr = {0x3B, (byte) 0x80, 0x01, 0x01};
        device.insertCard(0, atr, apdu -> new byte[] {apdu[1], (byte) 0x90, 0x00});
        int[] status = new int[1];
        int[] length = new int[1];
        int[] protocol = new int[1];
        byte[] buffer = new byte[32];
        assertEquals(0, smart.status(0, status));
        // An inserted card that is not yet powered reports status 1; a warm reset before any cold
        // reset is refused with 11100.
        assertEquals(1, status[0]);
        assertEquals(11100, smart.warmResetEmv(0, 0, buffer, length, protocol));

        assertEquals(0, smart.resetEmv(0, 0, buffer, length, protocol));
        assertArrayEquals(atr, Arrays.copyOf(buffer, length[0]));
        // resetEmv copies the ATR and reports protocol 1; after the warm reset the status becomes
        // 3.
        assertEquals(1, protocol[0]);
        assertEquals(0, smart.warmResetEmv(0, 0, buffer, length, protocol));
        smart.status(0, status);
        assertEquals(3, status[0]);

        // Only the first 5 of the 6 bytes are sent; the responder answers with apdu[1], 0x84, then
        // 90 00.
        assertEquals(0, smart.sendApdu(0, new byte[] {0, (byte) 0x84, 0, 0, 8, 9}, 5, buffer, length));
        assertArrayEquals(new byte[] {(byte) 0x84, (byte) 0x90, 0}, Arrays.copyOf(buffer, length[0]));
        assertEquals(0, smart.powerOff(0));
        // After powerOff the slot refuses APDUs, and slot 1, which holds no card, is refused too.
        assertEquals(11100, smart.sendApdu(0, new byte[4], 4, buffer, length));
        assertEquals(11100, smart.powerOff(1));
    }

    @Test
    public void contactlessCardIsPolledResetAndExchangesApdus() throws Exception {
        ICL cl = gedi.getCL();
        byte[] uid = {1, 2, 3, 4};
        device.tapCard(uid, new byte[] {0x3B, 0}, GEDI_CL_e_MF_Type.CLASSIC_1K, apdu -> new byte[] {(byte) 0x90, 0});
        // Polling before PowerOn fails with 10400, and APDUs fail until ResetEMV has run.
        assertCode(10400, () -> cl.ISO_Polling(10));
        cl.PowerOn();
        assertArrayEquals(uid, cl.ISO_Polling(10).abUID);
        assertCode(10400, () -> cl.SendAPDU(new byte[4]));
        assertArrayEquals(new byte[] {0x3B, 0}, cl.ResetEMV().abATR);
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, cl.SendAPDU(new byte[4]));
        assertEquals(GEDI_CL_e_MF_Type.CLASSIC_1K, cl.getMifareType());
        cl.PowerOff();
        // After PowerOff the card is gone, so its MIFARE type can no longer be read.
        assertCode(10400, () -> cl.getMifareType());
    }

    /**
     * Builds a MIFARE Classic value block: the value little-endian in bytes 0-3 and 8-11, its
     * complement in 4-7, the block address in 12 and 14 and its complement in 13 and 15. For
     * example, 100 gives 64 00 00 00, then 9B FF FF FF.
     */
    private static byte[] valueBlock(int value, int block) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = b[i + 8] = (byte) (value >> (8 * i));
            b[i + 4] = (byte) ~b[i];
        }
        b[12] = b[14] = (byte) block;
        b[13] = b[15] = (byte) ~block;
        return b;
    }

    @Test
    public void mifareBlocksAreAuthenticatedReadWrittenAndValuesMoved() throws Exception {
        ICL cl = gedi.getCL();
        byte[] uid = {1, 2, 3, 4};
        device.tapCard(uid, new byte[0], GEDI_CL_e_MF_Type.CLASSIC_1K, null);
        // The signature needs PowerOn first; afterwards it is the SHA-256 of the UID.
        assertCode(10400, () -> cl.MF_SignatureGet(0));
        cl.PowerOn();
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(uid), cl.MF_SignatureGet(0));
        byte[] transportKey = {-1, -1, -1, -1, -1, -1};
        // Block reads need authentication; the first key is refused with 10400, and key B of six
        // 0xFF bytes authenticates sector 1 (blocks 4 to 7).
        assertCode(10400, () -> cl.MF_BlockRead(4));
        assertCode(10400, () -> cl.MF_Authentication(4, new GEDI_CL_st_MF_Key(GEDI_CL_st_MF_Key.KEY_A, new byte[6]), uid));
        cl.MF_Authentication(4, new GEDI_CL_st_MF_Key(GEDI_CL_st_MF_Key.KEY_B, transportKey), uid);

        cl.MF_BlockWrite(5, valueBlock(100, 5));
        assertArrayEquals(valueBlock(100, 5), cl.MF_BlockRead(5));
        // Increment loads 100+20 = 120 into the transfer buffer, and Transfer writes it to block 6
        // with address byte 6.
        cl.MF_Increment(5, 20);
        cl.MF_Transfer(6);
        assertArrayEquals(valueBlock(120, 6), cl.MF_BlockRead(6));
        // 120-150 = -30, stored in two's complement, e.g. E2 FF FF FF.
        cl.MF_Decrement(6, 150);
        cl.MF_Transfer(6);
        assertArrayEquals(valueBlock(-30, 6), cl.MF_BlockRead(6));
        // Restore loads block 5's value, 100, without change, and Transfer copies it to block 6.
        cl.MF_Restore(5, 0);
        cl.MF_Transfer(6);
        assertArrayEquals(valueBlock(100, 6), cl.MF_BlockRead(6));

        assertCode(10400, () -> cl.MF_Increment(4, 1));
        // Block 8 is in the next sector, which was not authenticated.
        assertCode(10400, () -> cl.MF_BlockRead(8));
    }

    @Test
    public void printerPrintsWhatWasDrawnAndCountsPaper() throws Exception {
        IPRNTR printer = gedi.getPRNTR();
        Paint paint = new Paint();
        paint.setTextSize(24);
        Bitmap logo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Drawing only queues content; paper usage stays 0 until Output prints it.
        printer.Init();
        printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(paint), "TOTAL 10,00");
        printer.DrawPictureExt(new GEDI_PRNTR_st_PictureConfig(100, 50), logo);
        printer.DrawBarCode(new GEDI_PRNTR_st_BarCodeConfig(BarcodeFormat.CODE_128, 300, 80), "7891000012348");
        printer.DrawBlankLine(16);
        assertEquals(0, printer.GetPaperUsage());
        printer.Output();
        // Usage is the sum of the heights: text size 24 + picture 50 + barcode 80 + blank 16 =
        // 170.
        assertEquals(24 + 50 + 80 + 16, printer.GetPaperUsage());
        assertEquals("TOTAL 10,00", device.printed.get(0));
        assertEquals(50, ((Bitmap) device.printed.get(1)).getHeight());
        int[] pixels = new int[300 * 80];
        ((Bitmap) device.printed.get(2)).getPixels(pixels, 0, 300, 0, 0, 300, 80);
        // Decoding the printed bitmap with ZXing's Code 128 reader proves the bars carry the given
        // text.
        assertEquals("7891000012348", new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 80, pixels)))).getText());
        // Not an EAN-13: its check digit would be 5.
        assertCode(11000, () -> printer.DrawBarCode(new GEDI_PRNTR_st_BarCodeConfig(BarcodeFormat.EAN_13, 300, 80), "7891000012348"));
        assertEquals(GEDI_PRNTR_e_Status.OK, printer.Status());

        // With paper out, Status reports it and Output fails with 11000 even for a blank line.
        device.setPaperOut(true);
        assertEquals(GEDI_PRNTR_e_Status.OUT_OF_PAPER, printer.Status());
        printer.DrawBlankLine(16);
        assertCode(11000, printer::Output);
        printer.ResetPaperUsage();
        assertEquals(0, printer.GetPaperUsage());
    }

    @Test
    public void beepSoundsForTheGivenTimeAndTheKeyboardVolumeIsKept() throws Exception {
        long start = System.nanoTime();
        gedi.getAUDIO().Beep(3000, 60);
        // Beep blocks for its duration, so at least 60 ms must pass before it returns.
        assertTrue(System.nanoTime() - start >= 60_000_000L);
        assertArrayEquals(new int[] {3000, 60}, device.lastBeep);
        gedi.getAUDIO().setKBDVolume(7);
        assertEquals(7, gedi.getAUDIO().getKBDVolume());
    }

    @Test
    public void infoReportsTheDevice() throws Exception {
        // Reading a control number before one is set fails with 10500.
        assertCode(10500, () -> gedi.getINFO().ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        ((InfoDriver) gedi.getINFO()).setControlNumber(GEDI_INFO_e_ControlNumber.SN, "5C123456");
        assertEquals("5C123456", gedi.getINFO().ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        assertEquals(GediCore.FIRMWARE_VERSION, gedi.getINFO().FirmwareVersionGet());
        assertEquals("CL 3.0.2", gedi.getINFO().ModuleVersionGet(GEDI_INFO_e_Module.CL));
        InfoDriver info = (InfoDriver) gedi.getINFO();
        assertEquals("PRNTR-ENG 1.2.1.3", info.getModuleEngName(GEDI_INFO_e_ModuleEng.PRNTR));
        assertFalse(info.isTampered());
        device.setTampered(true);
        assertTrue(info.isTampered());
        assertTrue(gedi.getINFO().TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities.PRNTR));
        assertEquals(GediCore.IMAGE_VERSION, gedi.getINFO().ImgVersionNumberGet());
        assertEquals("GPOS760", gedi.getINFO().ProductNameGet());
    }

    @Test
    public void rngTakesItsBytesFromTheDeviceAndFailsWithIt() throws Exception {
        byte[] first = gedi.getCRYPT().RNG(16);
        assertEquals(16, first.length);
        // Two draws compared as text must differ; equal 16-byte draws are too unlikely to matter.
        assertNotEquals(Arrays.toString(first), Arrays.toString(gedi.getCRYPT().RNG(16)));
        // getRandom is package-private, so this subclass in package gedi can override it; any
        // nonzero return, here 5, makes RNG throw code 10300.
        GediCore failing = new GediCore(app) {
            @Override
            int getRandom(int length, byte[] buffer) {
                return 5;
            }
        };
        assertCode(10300, () -> new RandomGeneratorImpl(failing).RNG(8));
    }

    @Test
    public void clockReadsTheRtcAndReachesTheDeviceSettings() throws Exception {
        ClockImpl clock = (ClockImpl) gedi.getCLOCK();
        Calendar now = Calendar.getInstance();
        GEDI_CLOCK_st_RTC rtc = clock.RTCFGet();
        Calendar read = Calendar.getInstance();
        read.set(rtc.bYear + 2000, rtc.bMonth - 1, rtc.bDay, rtc.bHour, rtc.bMinute, rtc.bSecond);
        // The RTC is read within 2 s of now and rebuilt the same way as in GEDITest.
        assertTrue(Math.abs(read.getTimeInMillis() - now.getTimeInMillis()) < 2000);
        assertEquals(read.get(Calendar.DAY_OF_WEEK) - 1, rtc.bDoW);

        clock.AutoTimeZoneEnable(true);
        // Clock settings land in Settings.Global: AUTO_TIME_ZONE becomes 1 and NETWORK sets
        // AUTO_TIME to 1.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));
        clock.SetProvidedTime(GEDI_CLOCK_e_ProvidedTime.NETWORK);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME));
        // GPS is refused with 10200 and leaves AUTO_TIME unchanged at 1.
        assertCode(10200, () -> clock.SetProvidedTime(GEDI_CLOCK_e_ProvidedTime.GPS));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME));
        clock.AutoSetTimeEnable(false);
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME));

        // The reboot time is kept as "HH:mm"; adding seconds is refused with 10200.
        clock.ScheduledRebootSet("03:30");
        assertEquals("03:30", clock.ScheduledRebootGet());
        assertCode(10200, () -> clock.ScheduledRebootSet("03:30:00"));

        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // TimeZoneSet changes the JVM default zone, so the finally block restores it for later
        // tests; null returns false.
        try {
            assertTrue(clock.TimeZoneSet(java.util.TimeZone.getTimeZone("America/Sao_Paulo")));
            assertEquals("America/Sao_Paulo", java.util.TimeZone.getDefault().getID());
            assertFalse(clock.TimeZoneSet(null));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // Writes back the time read at the start.
        clock.RTCSet(rtc);
    }
}
