/*
 * Encodes text as a PDF417 symbol into a BitMatrix and reads compaction, dimensions, margin, error
 * correction level and character set from the hints. encode checks the format and configures a
 * PDF417 encoder. encodeMatrix runs the encoder, turns the result to match the requested
 * orientation and scales it up by the largest whole factor that fits. renderMatrix then copies it
 * into a BitMatrix with a quiet zone around it.
 */
package gedi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;
import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {
    public Pdf417Writer() {
    }

    private static BitMatrix encodeMatrix(PDF417 encoder, String contents, int fecLevel, int width, int height, int nQuietZone) throws WriterException {
        encoder.generateBarcodeLogic(contents, fecLevel);
        // Base scale is 1 horizontally and 4 vertically, so every row of modules is four pixels
        // tall.
        byte[][] originalMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        byte[][] rotated = originalMatrix;
        boolean needsRotateLast = false;
        // When the requested area and the symbol disagree on which side is longer, the symbol is
        // turned 90 degrees so it fills more of the area.
        boolean tallRequested = height > width;
        boolean tallMatrix = originalMatrix[0].length < originalMatrix.length;
        if (tallRequested != tallMatrix) {
            rotated = rotateMatrix(originalMatrix);
            needsRotateLast = true;
        }

        // Integer division picks the largest whole factor that fits both sides: a 200x60 matrix in
        // a 400x200 area gives min(2, 3) = 2. A factor of 0 or 1 renders the base matrix unscaled,
        // so the output can be larger than the requested size.
        int multiple = Math.min(width / rotated[0].length, height / rotated.length);
        if (multiple > 1) {
            // Rescales from the encoder with the vertical factor four times the horizontal one to
            // keep the 1:4 module shape. The new matrix comes back unrotated, so it is rotated
            // again.
            byte[][] bigmatrix = encoder.getBarcodeMatrix().getScaledMatrix(multiple, multiple << 2);
            if (needsRotateLast) {
                bigmatrix = rotateMatrix(bigmatrix);
            }

            return renderMatrix(bigmatrix, nQuietZone);
        } else {
            return renderMatrix(rotated, nQuietZone);
        }
    }

    private static BitMatrix renderMatrix(byte[][] matrix, int quietZone) {
        int width = matrix[0].length;
        int height = matrix.length;
        // The quiet zone is added on every side, so a 100x40 matrix with quietZone 30 yields a
        // 160x100 BitMatrix.
        BitMatrix output = new BitMatrix(width + 2 * quietZone, height + 2 * quietZone);
        output.clear();
        int y = 0;

        // Rows are written bottom-up: matrix row 0 lands on the lowest row above the bottom
        // margin, so the image is flipped vertically.
        for(int maty = output.getHeight() - quietZone - 1; y < matrix.length; --maty) {
            byte[] matrixY = matrix[y];

            for(int x = 0; x < matrix[0].length; ++x) {
                if (matrixY[x] == 1) {
                    output.set(x + quietZone, maty);
                }
            }

            ++y;
        }

        return output;
    }

    private static byte[][] rotateMatrix(byte[][] matrix) {
        // Turns the matrix 90 degrees clockwise. The element at row x, column y moves to row y,
        // column rows-1-x, and rows and columns swap sizes.
        byte[][] rotated = new byte[matrix[0].length][matrix.length];

        for(int x = 0; x < matrix.length; ++x) {
            int offset = matrix.length - x - 1;

            for(int y = 0; y < matrix[0].length; ++y) {
                rotated[y][offset] = matrix[x][y];
            }
        }

        return rotated;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        } else {
            PDF417 encoder = new PDF417();
            // These are the defaults when no hint overrides them: a 30-module margin and error
            // correction level 2.
            int quietZone = 30;
            int fecLevel = 2;
            if (hints != null) {
                // Hint values are read through toString, so compact mode accepts either a Boolean
                // or a String. Compaction must name a Compaction constant, and an unknown
                // character set name makes Charset.forName throw.
                if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                    encoder.setCompact(Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
                }

                if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                    encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
                }

                if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                    // Unlike the other hints, this value is cast directly, so it must be a
                    // Dimensions object.
                    Dimensions dimensions = (Dimensions)hints.get(EncodeHintType.PDF417_DIMENSIONS);
                    encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
                }

                if (hints.containsKey(EncodeHintType.MARGIN)) {
                    quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                }

                if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                    fecLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                }

                if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                    encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
                }
            }

            return encodeMatrix(encoder, contents, fecLevel, width, height, quietZone);
        }
    }
}
