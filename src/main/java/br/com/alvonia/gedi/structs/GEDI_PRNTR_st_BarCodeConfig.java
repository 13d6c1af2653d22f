package br.com.alvonia.gedi.structs;

/**
 * Size of a printed barcode in pixels.
 */
public class GEDI_PRNTR_st_BarCodeConfig {
    public int width;
    public int height;

    public GEDI_PRNTR_st_BarCodeConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
