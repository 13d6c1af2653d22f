package br.com.alvonia.gedi.structs;

/**
 * Size of a printed picture in pixels.
 */
public class GEDI_PRNTR_st_PictureConfig {
    public int width;
    public int height;

    public GEDI_PRNTR_st_PictureConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
