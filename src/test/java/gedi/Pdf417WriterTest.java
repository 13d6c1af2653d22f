/*
 * Tests how Pdf417Writer sizes, rotates and pads one fixed message and how it reads its hints.
 * encode always sets a zero margin and then adds the caller's hints, so most sizes are the bare
 * symbol times a whole scale. assertSize reports both dimensions when it fails.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class Pdf417WriterTest {
    // "gedi 123" at level 2 is 2 data columns by 7 rows: 103 x 28 modules at scale 1:4.
    private static BitMatrix encode(int width, int height, Object... hints) throws Exception {
        Map<EncodeHintType, Object> map = new EnumMap<>(EncodeHintType.class);
        map.put(EncodeHintType.MARGIN, 0);
        // Hints come as alternating key and value; an odd count ends in an
        // ArrayIndexOutOfBoundsException at hints[i + 1].
        for (int i = 0; i < hints.length; i += 2) {
            map.put((EncodeHintType) hints[i], hints[i + 1]);
        }
        return new Pdf417Writer().encode("gedi 123", BarcodeFormat.PDF_417, width, height, map);
    }

    private static void assertSize(int width, int height, BitMatrix m) {
        // Width and height are compared as one string so a mismatch shows both values.
        assertEquals(width + "x" + height, m.getWidth() + "x" + m.getHeight());
    }

    @Test
    public void refusesOtherFormats() {
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("gedi", BarcodeFormat.QR_CODE, 100, 100));
    }

    @Test
    public void rotatesForATallBoxAndScalesByTheLargestWholeFactorThatFits() throws Exception {
        // A 1x1 box is smaller than the 103x28 symbol, so the scale stays 1. A box taller than it
        // is wide gives the symbol turned to 28x103.
        assertSize(103, 28, encode(1, 1));
        assertSize(28, 103, encode(1, 2));
        // 420 / 103 = 4 across but 86 / 28 = 3 down: 3 it is.
        assertSize(309, 84, encode(420, 86));
        assertSize(84, 309, encode(86, 420));
    }

    @Test
    public void keepsTheQuietZone() throws Exception {
        BitMatrix m = new Pdf417Writer().encode("gedi 123", BarcodeFormat.PDF_417, 1, 1);
        // With no margin hint the default quiet zone applies: 163 - 103 = 60 and 88 - 28 = 60, so
        // 30 modules on each side. On middle row 44, column 29 is still blank and column 30 is the
        // first dark module.
        assertSize(163, 88, m);
        assertFalse(m.get(29, 44));
        assertTrue(m.get(30, 44));
        // The margin can be given as a string: "5" adds 5 on each side, 103 + 10 = 113 by 28 + 10
        // = 38.
        assertSize(113, 38, encode(1, 1, EncodeHintType.MARGIN, "5"));
    }

    @Test
    public void readsItsHints() throws Exception {
        BitMatrix plain = encode(1, 1);
        // Each of these hints changes the encoded codewords, so the matrix differs from the plain
        // one even though the box is the same.
        assertNotEquals(plain, encode(1, 1, EncodeHintType.PDF417_COMPACT, "true"));
        assertNotEquals(plain, encode(1, 1, EncodeHintType.PDF417_COMPACTION, Compaction.BYTE));
        assertNotEquals(plain, encode(1, 1, EncodeHintType.CHARACTER_SET, "UTF-8"));
        assertSize(188, 40, encode(1, 1, EncodeHintType.ERROR_CORRECTION, 5));
        // 4 columns, and rows from 2 to 30: the 4 rows the data needs.
        assertSize(137, 16, encode(1, 1, EncodeHintType.PDF417_DIMENSIONS, new Dimensions(4, 4, 2, 30)));
    }
}
