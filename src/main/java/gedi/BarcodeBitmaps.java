package gedi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.List;

import uk.org.okapibarcode.backend.DataBar14;
import uk.org.okapibarcode.backend.DataBarExpanded;
import uk.org.okapibarcode.backend.EanUpcAddOn;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.backend.OkapiException;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.graphics.Circle;
import uk.org.okapibarcode.graphics.Hexagon;
import uk.org.okapibarcode.graphics.Rectangle;

/**
 * Barcodes drawn into bitmaps, black on white: one pixel per BarcodeWriter matrix cell, or, for the
 * formats ZXing cannot encode, Okapi Barcode's symbol geometry scaled to the size asked (without
 * its human-readable text). Each call gives null when the contents cannot be encoded or
 * BarcodeWriter has no encoder for the format.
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
     * GS1 DataBar (symbology 29) or DataBar Expanded (symbology 31).
     */
    public static Bitmap encodeBitmap(String contents, int symbology, int width, int height) {
        return symbology == 31 ? encodeExpandedBitmap(contents, symbology, width, height) : draw(new DataBar14(), contents, width, height);
    }

    /**
     * GS1 DataBar Expanded (symbology 31), in one row.
     */
    public static Bitmap encodeExpandedBitmap(String contents, int symbology, int width, int height) {
        DataBarExpanded dataBar = new DataBarExpanded();
        dataBar.setStacked(false);
        return draw(dataBar, contents, width, height);
    }

    /**
     * MaxiCode with its primary message and mode.
     */
    public static Bitmap encodeBitmap(String contents, String primary, int width, int height, int mode) {
        MaxiCode maxiCode = new MaxiCode();
        maxiCode.setPrimary(primary);
        maxiCode.setMode(mode);
        return draw(maxiCode, contents, width, height);
    }

    /**
     * A UPC/EAN extension on its own; the code it extends (main) is not drawn.
     */
    public static Bitmap encodeBitmap(String contents, String main, int width, int height) {
        return draw(new EanUpcAddOn(), contents, width, height);
    }

    /**
     * The symbol's geometry, each point (x, y) of it drawn at ((qx + x) * sx, (qy + y) * sy) so that
     * the symbol fills the height asked and the width: MaxiCode's hexagons all of it, bars as many
     * whole dots a module as fit (at least one), centred, as ZXing's writers draw them, so that
     * readers measure them evenly. The bars go straight into the pixels, a pixel black when its
     * centre lies in a bar (as Canvas.drawRect fills without antialiasing); MaxiCode's hexagons and
     * target are drawn on a Canvas.
     */
    private static Bitmap draw(Symbol symbol, String contents, int width, int height) {
        try {
            symbol.setHumanReadableLocation(HumanReadableLocation.NONE);
            symbol.setContent(contents);
        } catch (OkapiException e) {
            DebugLog.log("DAL_LIB_Printer", "encode " + symbol.getClass().getSimpleName() + " e is " + e);
            return null;
        }
        float sx = symbol.getHexagons().isEmpty() ? Math.max(1, width / symbol.getWidth()) : (float) width / symbol.getWidth();
        float sy = (float) height / symbol.getHeight();
        float qx = symbol.getQuietZoneHorizontal() + Math.max(0, width / sx - symbol.getWidth()) / 2;
        width = Math.max(width, Math.round(symbol.getWidth() * sx));
        float qy = symbol.getQuietZoneVertical();
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        for (Rectangle r : symbol.getRectangles()) {
            int x0 = Math.round((float) (qx + r.x) * sx);
            int x1 = Math.round((float) (qx + r.x + r.width) * sx);
            for (int y = Math.round((float) (qy + r.y) * sy); y < Math.round((float) (qy + r.y + r.height) * sy); y++) {
                Arrays.fill(pixels, y * width + x0, y * width + x1, Color.BLACK);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (Hexagon h : symbol.getHexagons()) {
            Path path = new Path();
            path.moveTo((float) (qx + h.getX(0)) * sx, (float) (qy + h.getY(0)) * sy);
            for (int i = 1; i < 6; i++) {
                path.lineTo((float) (qx + h.getX(i)) * sx, (float) (qy + h.getY(i)) * sy);
            }
            canvas.drawPath(path, paint);
        }
        // The target's circles, outermost first, alternate black and white.
        List<Circle> target = symbol.getTarget();
        for (int i = 0; i < target.size(); i++) {
            Circle c = target.get(i);
            paint.setColor(i % 2 == 0 ? Color.BLACK : Color.WHITE);
            canvas.drawOval((float) (qx + c.centreX - c.radius) * sx, (float) (qy + c.centreY - c.radius) * sy,
                    (float) (qx + c.centreX + c.radius) * sx, (float) (qy + c.centreY + c.radius) * sy, paint);
        }
        return bitmap;
    }
}
