package br.com.alvonia.gedi.structs;

import com.google.zxing.BarcodeFormat;

/**
 * Type of a printed barcode and its size in pixels.
 */
public class GEDI_PRNTR_st_BarCodeConfig {
    public BarcodeFormat barCodeType;
    public int width;
    public int height;

    public GEDI_PRNTR_st_BarCodeConfig(BarcodeFormat barCodeType, int width, int height) {
        this.barCodeType = barCodeType;
        this.width = width;
        this.height = height;
    }
}
