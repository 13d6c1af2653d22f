/*
 * Checks that BarcodeWriter encodes each listed format into a matrix of exactly the requested
 * size. It also checks that PDF417 matches Pdf417Writer's output and that formats without a writer
 * throw IllegalArgumentException.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import org.junit.Test;

public class BarcodeWriterTest {
    @Test
    public void encodesEachListedFormatAtTheRequestedSize() throws Exception {
        // Each input fits its format's length rules: 7 digits for EAN-8 and UPC-E, 12 for EAN-13,
        // 11 for UPC-A, an even digit count for ITF, and start and stop letters for Codabar.
        Object[][] cases = {
                {BarcodeFormat.EAN_8, "1234567"}, {BarcodeFormat.UPC_E, "0123456"},
                {BarcodeFormat.EAN_13, "123456789012"}, {BarcodeFormat.UPC_A, "12345678901"},
                {BarcodeFormat.QR_CODE, "gedi"}, {BarcodeFormat.CODE_39, "GEDI"}, {BarcodeFormat.CODE_93, "GEDI"},
                {BarcodeFormat.CODE_128, "gedi-128"}, {BarcodeFormat.ITF, "123456"}, {BarcodeFormat.CODABAR, "A1234B"},
                {BarcodeFormat.DATA_MATRIX, "gedi"}, {BarcodeFormat.AZTEC, "gedi"}};
        for (Object[] c : cases) {
            // The format name is the assertion message, so a failure names the format whose size
            // came out wrong.
            BitMatrix m = new BarcodeWriter().encode((String) c[1], (BarcodeFormat) c[0], 240, 120);
            assertEquals(c[0].toString(), 240, m.getWidth());
            assertEquals(c[0].toString(), 120, m.getHeight());
        }
        // PDF417 goes to Pdf417Writer: the symbol, scaled to fit, inside its 30-module quiet zone.
        BitMatrix pdf = new BarcodeWriter().encode("gedi", BarcodeFormat.PDF_417, 240, 120);
        // Whole matrices are compared, so the size and every module must match.
        assertEquals(new Pdf417Writer().encode("gedi", BarcodeFormat.PDF_417, 240, 120), pdf);
    }

    @Test
    public void refusesFormatsWithNoWriter() {
        // Reading-only formats such as MaxiCode and the RSS variants must be refused rather than
        // produce a matrix.
        for (BarcodeFormat f : new BarcodeFormat[] {BarcodeFormat.MAXICODE, BarcodeFormat.RSS_14,
                BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_EAN_EXTENSION}) {
            assertThrows(IllegalArgumentException.class, () -> new BarcodeWriter().encode("1", f, 100, 100));
        }
    }
}
