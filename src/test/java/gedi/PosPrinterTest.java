/*
 * Drives PosPrinter against the shared terminal from Terminal.services. Pictures, barcodes and
 * paper feeds are queued into PrintBuffer, and printFinish sends the queue to terminal.printer,
 * whose printed bytes the tests check. PosPrinter and PrintBuffer are singletons, so tests that
 * queue data clear the buffer themselves. Terminal.services resets the properties and printer
 * status before each test. The other tests read queued barcode rasters back with ZXing, map
 * printer status codes to return values, check the gray level and threshold ranges, and check
 * failures for an unsupported project or a missing permission.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.rss.RSS14Reader;
import com.google.zxing.oned.rss.expanded.RSSExpandedReader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosPrinterTest {
    private TerminalServices terminal;
    private PosPrinter printer;

    @Before
    public void setUp() {
        terminal = Terminal.services();
        printer = PosPrinter.getInstance(Terminal.app(), terminal);
    }

    /** 768x200, left half black: queued as 384x100. */
    private static Bitmap halfBlack() {
        // Columns 0 to 383 of each 768-wide row are black. Halved both ways, this becomes 192
        // black dots in a 384-dot line, which is 24 bytes of 0xFF and then 24 bytes of 0.
        int[] pixels = new int[768 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 768 < 384 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 768, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void queuesPictureBarcodeAndFeedThenPrintsThemAndKeepsTheMileage() throws Exception {
        byte[] mileage = new byte[4];
        // Called first so that the mileage read at the end covers only this test's printing.
        assertEquals(0, printer.getClearPrinterMileage(1, mileage));
        assertEquals(0, printer.printInit());
        assertEquals(0, printer.printImageBase(halfBlack(), 768, 200, Alignment.CENTER, 0));
        assertEquals(0, printer.printBarCodeBase("123456789012", FontConfig.EAN_13, StringStyle.NORMAL, 60, 0));
        // The RSS-14 call is rejected with 6 and queues nothing: the printed output goes straight
        // from the EAN-13 raster to the three feed lines.
        assertEquals(6, printer.printBarCodeBase("gedi", FontConfig.RSS_14, StringStyle.NORMAL, 60, 0));
        assertEquals(0, printer.printPaperGap(3));
        assertEquals(0, printer.printFinish());

        byte[] out = terminal.printer.printed;
        // An ESC/POS GS v 0 raster header: mode 0, 48 bytes (384 dots) per line, then 100 lines,
        // each count low byte first.
        assertArrayEquals(new byte[] {0x1D, 'v', '0', 0, 48, 0, 100, 0}, Arrays.copyOf(out, 8));
        for (int row = 0; row < 100; row++) {
            for (int b = 0; b < 48; b++) {
                assertEquals(b < 24 ? (byte) 0xFF : 0, out[8 + row * 48 + b]);
            }
        }
        // The barcode raster starts after the picture's 8-byte header and its 48 * 100 data bytes.
        int barcode = 8 + 48 * 100;
        assertArrayEquals(new byte[] {0x1D, 'v', '0', 0, 48, 0, 60, 0}, Arrays.copyOfRange(out, barcode, barcode + 8));
        // The EAN-13 (95 modules) is centred in NORMAL's 192 dots: guards 101 at dots 48 and 140.
        byte[] row = Arrays.copyOfRange(out, barcode + 8, barcode + 8 + 48);
        // Dot 48 is the top bit of byte 6, so the start guard 101 is 0xA0 in the high nibble. The
        // end guard lies at dots 140 to 142, which are masks 0x08, 0x04 and 0x02 of byte 17,
        // giving 0x0A.
        assertEquals(0xA0, row[6] & 0xF0);
        assertEquals(0x0A, row[17] & 0x0F);
        for (int b = 0; b < 48; b++) {
            // Only bytes outside 6 to 17 are compared; the barcode lies inside that range, so
            // every byte around it must be blank.
            assertEquals(0, b < 6 || b > 17 ? row[b] : 0);
        }
        assertEquals("\n\n\n", new String(out, barcode + 8 + 48 * 60, out.length - barcode - 8 - 48 * 60));
        // Printing emptied the buffer; the next receipt, queued before the printer reports, stays.
        assertEquals(0, PrintBuffer.getInstance().getData().length);
        // This gap is queued after printing, and the status and finish callbacks that follow do
        // not clear it.
        assertEquals(0, printer.printPaperGap(1));
        printer.callback.onPrinterStatus(0);
        printer.callback.onPrintFinished();
        assertEquals("\n", new String(PrintBuffer.getInstance().getData()));

        // (100 + 60 + 3 * 24) dot lines / 7.5 = 30 mm, most significant byte first.
        assertEquals(0, printer.getClearPrinterMileage(1, mileage));
        // 100 + 60 + 72 = 232 dot lines, and 232 / 7.5 = 30.9, kept as 30 mm, so the fraction is
        // dropped.
        assertArrayEquals(new byte[] {0, 0, 0, 30}, mileage);
        assertEquals(-1, printer.getClearPrinterMileage(0, new byte[3]));
    }

    /** The queued barcode raster (384 dots a line), read back by a ZXing reader. */
    private String readQueued(Reader reader) throws Exception {
        // data[6] is the low byte of the first raster's line count. It is used directly as a
        // signed byte, so it holds only for heights up to 127.
        byte[] data = PrintBuffer.getInstance().getData();
        // Clearing here makes the next queued barcode start at offset 0 of the buffer.
        printer.clearPrintDataCache();
        int[] pixels = new int[384 * data[6]];
        for (int i = 0; i < pixels.length; i++) {
            // This parses as data & (0x80 >> (i % 8)), so bits are read most significant first. i
            // / 8 indexes straight into the data because a 384-dot line is exactly 48 bytes.
            pixels[i] = (data[8 + i / 8] & 0x80 >> i % 8) != 0 ? Color.BLACK : Color.WHITE;
        }
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(384, data[6], pixels)))).getText();
    }

    @Test
    public void dataBarMaxiCodeAndAddOnAreDrawnFromOkapiGeometry() throws Exception {
        printer.clearPrintDataCache();
        assertEquals(0, printer.printBarCodeBase("0950110153001", FontConfig.RSS_14, StringStyle.NORMAL, 60, 8));
        assertEquals("09501101530010", readQueued(new RSS14Reader())); // with its check digit
        assertEquals(0, printer.printBarCodeBase("[01]98898765432106[3202]012345", FontConfig.RSS_EXPANDED, StringStyle.HUGE, 40, 0));
        assertEquals("(01)98898765432106(3202)012345", readQueued(new RSSExpandedReader()));
        // A picture each, as high as asked.
        assertEquals(0, printer.printBarCodeBase("HELLO MAXICODE", FontConfig.MAXICODE, StringStyle.SMALL, 120, 0));
        assertEquals(0, printer.printBarCodeBase("12", FontConfig.UPC_EAN_EXTENSION, StringStyle.SMALL, 40, 0));
        byte[] data = PrintBuffer.getInstance().getData();
        assertEquals(120, data[6]);
        // The second picture's header begins after the first one's 8 + 48 * 120 bytes, and its
        // byte 6 holds the height 40.
        assertEquals(40, data[8 + 48 * 120 + 6]);
        printer.clearPrintDataCache();
    }

    @Test
    public void printerStatusOtherThanReadyGivesItsMappedCode() throws Exception {
        // Status 7 is expected to map to BUSY. getPrinterStatus still returns 0 and writes the
        // mapped code into the array, while the print calls return the code itself.
        terminal.printer.status = 7;
        int[] status = new int[1];
        assertEquals(0, printer.getPrinterStatus(status));
        assertEquals(PrinterStatusCode.BUSY.getValue(), status[0]);
        assertEquals(PrinterStatusCode.BUSY.getValue(), printer.printImageBase(halfBlack(), 768, 200, Alignment.LEFT, 0));
        assertEquals(PrinterStatusCode.BUSY.getValue(), printer.printBarCodeBase("1", FontConfig.CODE_128, StringStyle.SMALL, 9, 0));
        terminal.printer.status = 9;
        assertEquals(PrinterStatusCode.OTHERERROR.getValue(), printer.printPaperGap(1));
        terminal.printer.status = 0;
        assertEquals(PrinterStatusCode.NOPAPER.getValue(), printer.printPaperGap(0));
        // An array too short to take the status gives -1.
        assertEquals(-1, printer.getPrinterStatus(new int[0]));
    }

    @Test
    public void grayLevelAndThresholdAreKeptInRange() throws Exception {
        // Levels outside the accepted range are not refused: 9 is stored as 4 and 0 as 2.
        assertEquals(0, printer.setGrayLevel(9));
        assertEquals(4, terminal.printer.grayLevel);
        assertEquals(0, printer.setGrayLevel(0));
        assertEquals(2, terminal.printer.grayLevel);
        printer.setPrintThreshold(253);
        assertEquals("253", terminal.properties.get("persist.sys.print.gray_avg"));
        // 254 and 127 both throw with the range message and leave the stored 253 in place.
        assertEquals(DebugLog.getRangeErrorMessage(), assertThrows(RemoteException.class, () -> printer.setPrintThreshold(254)).getMessage());
        assertThrows(RemoteException.class, () -> printer.setPrintThreshold(127));
        assertEquals("253", terminal.properties.get("persist.sys.print.gray_avg"));
    }

    @Test
    public void callsFailWithoutAPrinterOrPermissionAndGoOnAfterTheServiceDied() throws Exception {
        terminal.properties.put("ro.device.project", "Z1018");
        assertEquals(ProjectValidator.getUnsupportedMessage(), assertThrows(RemoteException.class, () -> printer.printInit()).getMessage());
        terminal.properties.put("ro.device.project", "Z3326");
        // With the property service gone, clearPrintDataCache still succeeds.
        terminal.killPropertyService();
        assertEquals(0, printer.clearPrintDataCache());
        Terminal.uninstallSelf();
        // Removing the test's own package is what makes the permission check fail.
        assertEquals(DebugLog.permissionDeniedMessage(), assertThrows(RemoteException.class, () -> printer.printFinish()).getMessage());
    }
}
