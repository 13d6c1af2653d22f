package gedi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * A picture printed width x height dots (the bitmap is sampled to that size), margin.left dots
 * from the edge, at its alignment, as a 1-bit GS v 0 raster of a full line.
 */
public class PictureItem implements PrintBuffer.Item {
    private final Rect margin;
    private final PrintAlignment alignment;
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    public PictureItem(Rect margin, PrintAlignment alignment, Bitmap bitmap, int width, int height) {
        this.margin = margin;
        this.alignment = alignment;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public PictureItem(Rect margin, Bitmap bitmap, int width, int height) {
        this(margin, null, bitmap, width, height);
    }

    @Override
    public byte[] render(PrintAlignment defaultAlignment) {
        PrintAlignment align = alignment != null ? alignment : defaultAlignment;
        int rowBytes = PrintBuffer.LINE_DOTS / 8;
        int free = Math.max(0, PrintBuffer.LINE_DOTS - margin.left - width);
        int x0 = margin.left + (align == PrintAlignment.CENTER ? free / 2 : align == PrintAlignment.RIGHT ? free : 0);
        byte[] out = new byte[8 + rowBytes * height];
        out[0] = 0x1D;
        out[1] = 'v';
        out[2] = '0';
        out[4] = (byte) rowBytes;
        out[6] = (byte) height;
        out[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width && x0 + x < PrintBuffer.LINE_DOTS; x++) {
                int c = bitmap.getPixel(x * bitmap.getWidth() / width, y * bitmap.getHeight() / height);
                // Dark enough and opaque enough: the dot is printed.
                if (Color.alpha(c) >= 128 && (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 128) {
                    out[8 + y * rowBytes + (x0 + x) / 8] |= (byte) (0x80 >> ((x0 + x) % 8));
                }
            }
        }
        return out;
    }
}
