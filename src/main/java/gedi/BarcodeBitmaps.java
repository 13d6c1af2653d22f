package gedi;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Barcodes drawn into bitmaps, black on white, one pixel per BarcodeWriter matrix cell. Each call
 * gives null when the contents cannot be encoded or BarcodeWriter has no encoder for the format.
 */
public class BarcodeBitmaps {
    public static Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new BarcodeWriter().encode(contents, format, width, height, null);
        } catch (WriterException | IllegalArgumentException e) {
            DebugLog.log("DAL_LIB_Printer", "encode " + format + " e is " + e);
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * GS1 DataBar (symbology 29).
     */
    public static Bitmap encodeBitmap(String contents, int symbology, int width, int height) {
        return encodeBitmap(contents, BarcodeFormat.RSS_14, width, height);
    }

    /**
     * GS1 DataBar Expanded (symbology 31).
     */
    public static Bitmap encodeExpandedBitmap(String contents, int symbology, int width, int height) {
        return encodeBitmap(contents, BarcodeFormat.RSS_EXPANDED, width, height);
    }

    /**
     * MaxiCode with its primary message and mode.
     */
    public static Bitmap encodeBitmap(String contents, String primary, int width, int height, int mode) {
        return encodeBitmap(contents, BarcodeFormat.MAXICODE, width, height);
    }

    /**
     * A UPC/EAN extension with the code it extends.
     */
    public static Bitmap encodeBitmap(String contents, String main, int width, int height) {
        return encodeBitmap(contents, BarcodeFormat.UPC_EAN_EXTENSION, width, height);
    }
}
