/*
 * Declares printer calls: paper status and usage, Init and Output, print density and threshold
 * settings, and drawing of text, pictures, blank lines and barcodes, each shaped by its config
 * struct.
 */
package br.com.alvonia.gedi.interfaces;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

public interface IPRNTR {
    GEDI_PRNTR_e_Status Status() throws GediException;

    int GetPaperUsage() throws GediException;

    void ResetPaperUsage() throws GediException;

    void Init() throws GediException;

    /**
     * Text is drawn with Config.paint, whose text size sets the height of a printed line.
     */
    void DrawStringExt(GEDI_PRNTR_st_StringConfig Config, String str) throws GediException;

    void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap bMap) throws GediException;

    void DrawBlankLine(int Height) throws GediException;

    /**
     * config.barCodeType picks the ZXing format, and its width and height are in pixels.
     */
    void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String str) throws GediException;

    void Output() throws GediException;

    void SetPrintDensity(GEDI_PRNTR_e_PrintDensity print) throws GediException;

    void SetPrintThreshold(int nAlgorithmCoeff) throws GediException;
}
