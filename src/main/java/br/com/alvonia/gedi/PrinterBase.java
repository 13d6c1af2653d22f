/*
 * Default printer implementation for subclasses to extend: every operation throws
 * GediException(NOT_AVAILABLE) except DrawBlankLine, which does nothing. A subclass overrides only
 * what its hardware supports, and every other call reports the feature as unavailable to the
 * caller.
 */
package br.com.alvonia.gedi;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

/**
 * Abstract even though every interface method has a body, so it can only be used through a
 * subclass that picks which operations to provide.
 */
public abstract class PrinterBase implements IPRNTR {
    @Override
    public GEDI_PRNTR_e_Status Status() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public int GetPaperUsage() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void ResetPaperUsage() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void Init() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void DrawStringExt(GEDI_PRNTR_st_StringConfig Config, String str) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void DrawPictureExt(GEDI_PRNTR_st_PictureConfig config, Bitmap bMap) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    /**
     * Unlike every other default here it returns without throwing, so a print sequence that feeds
     * blank lines keeps going on a subclass that does not override it.
     */
    @Override
    public void DrawBlankLine(int Height) throws GediException {
        // Ignored by default.
    }

    @Override
    public void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig config, String str) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void Output() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void SetPrintDensity(GEDI_PRNTR_e_PrintDensity print) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void SetPrintThreshold(int nAlgorithmCoeff) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }
}
