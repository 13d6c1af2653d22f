package br.com.alvonia.gedi.structs;

import android.graphics.Paint;

/**
 * The paint a text is printed with; its text size is the height of a printed line.
 */
public class GEDI_PRNTR_st_StringConfig {
    public Paint paint;

    public GEDI_PRNTR_st_StringConfig(Paint paint) {
        this.paint = paint;
    }
}
