/*
 * Maps the GEDI printer API onto GediCore. Each call delegates to one core method and wraps any
 * exception in a GediException carrying PRNTR_ERROR and the method name. Drawing calls hand the
 * core content together with a height in dots. The status value from the core is converted with
 * GEDI_PRNTR_e_Status.valueOf inside the try, so a failed conversion also surfaces as PRNTR_ERROR.
 */
package gedi;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.PrinterBase;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

/**
 * Text, pictures, barcodes and blank lines are queued on the printer and printed by Output; paper
 * use is counted in dots.
 */
class PrinterDriver extends PrinterBase {
    private final GediCore device;

    PrinterDriver(GediCore device) {
        this.device = device;
    }

    @Override
    public GEDI_PRNTR_e_Status Status() throws GediException {
        try {
            return GEDI_PRNTR_e_Status.valueOf(device.printerStatus());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Status] Error.", e);
        }
    }

    @Override
    public int GetPaperUsage() throws GediException {
        try {
            return device.paperUsage();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[GetPaperUsage] Error.", e);
        }
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        try {
            device.resetPaperUsage();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[ResetPaperUsage] Error.", e);
        }
    }

    @Override
    public void Init() throws GediException {
        try {
            device.printerInit();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Init] Error.", e);
        }
    }

    /**
     * A line of text is as high as the paint's text size.
     */
    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig config, String str) throws GediException {
        try {
            // The height is the text size rounded up to a whole number, so a 22.5 text size feeds
            // a 23-high line. No other field of the config is read here.
            device.printerFeed(str, (int) Math.ceil(config.paint.getTextSize()));
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawStringExt] Error.", e);
        }
    }

    /**
     * The picture is printed at the size the config gives.
     */
    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap bMap) throws GediException {
        try {
            // The bitmap is rescaled to config.width by config.height before feeding, and
            // config.height is also the height fed. A zero or negative size makes
            // createScaledBitmap throw, which becomes PRNTR_ERROR.
            device.printerFeed(Bitmap.createScaledBitmap(bMap, config.width, config.height, true), config.height);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawPictureExt] Error.", e);
        }
    }

    @Override
    public void DrawBlankLine(int height) throws GediException {
        try {
            // A blank line goes through the same core call as text, as an empty string with the
            // requested height.
            device.printerFeed("", height);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBlankLine] Error.", e);
        }
    }

    /**
     * The barcode is printed as a picture, as large as the config gives or as its content needs.
     */
    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String str) throws GediException {
        // Encoding runs outside the try. Only a null result is turned into a GediException here;
        // an exception thrown by the encoder propagates as it is.
        Bitmap barCode = BarcodeBitmaps.encodeBitmap(str, config.barCodeType, config.width, config.height);
        if (barCode == null) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Cannot encode.");
        }
        try {
            // The fed height comes from the bitmap that was produced rather than from
            // config.height.
            device.printerFeed(barCode, barCode.getHeight());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[DrawBarCode] Error.", e);
        }
    }

    @Override
    public void Output() throws GediException {
        try {
            device.printerPrint();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[Output] Error.", e);
        }
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity density) throws GediException {
        try {
            // The density is passed as its numeric value. A null density throws inside the try and
            // becomes PRNTR_ERROR.
            device.setPrintDensity(density.getValue());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[SetPrintDensity] Error.", e);
        }
    }

    @Override
    public void SetPrintThreshold(int threshold) throws GediException {
        try {
            // The threshold is passed to the core unchanged, with no range check in this class.
            device.setPrintThreshold(threshold);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.PRNTR_ERROR, "[SetPrintThreshold] Error.", e);
        }
    }
}
