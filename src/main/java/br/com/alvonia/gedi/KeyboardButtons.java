/*
 * Gathers the thirteen button views of a GEDI_KBD_st_Info into final fields at construction, and
 * renders all of them as one line of text labelled by key.
 */
package br.com.alvonia.gedi;

import android.view.View;

import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/**
 * The thirteen on-screen buttons of a GEDI_KBD_st_Info.
 */
public class KeyboardButtons {
    public final View button0;
    public final View button1;
    public final View button2;
    public final View button3;
    public final View button4;
    public final View button5;
    public final View button6;
    public final View button7;
    public final View button8;
    public final View button9;
    public final View buttonEnter;
    public final View buttonCancel;
    public final View buttonClear;

    /**
     * Copies each view reference once, so later changes to info's fields are not seen here; a null
     * info throws NullPointerException on the first read.
     */
    public KeyboardButtons(GEDI_KBD_st_Info info) {
        button0 = info.btNum0;
        button1 = info.btNum1;
        button2 = info.btNum2;
        button3 = info.btNum3;
        button4 = info.btNum4;
        button5 = info.btNum5;
        button6 = info.btNum6;
        button7 = info.btNum7;
        button8 = info.btNum8;
        button9 = info.btNum9;
        buttonEnter = info.btEnter;
        buttonCancel = info.btCancel;
        buttonClear = info.btClear;
    }

    public String describe() {
        // Each view becomes text through string concatenation, so an unset button shows as "null"
        // and any other as its toString, e.g. "0=null 1=...".
        return "0=" + button0 + " 1=" + button1 + " 2=" + button2 + " 3=" + button3 + " 4=" + button4
                + " 5=" + button5 + " 6=" + button6 + " 7=" + button7 + " 8=" + button8 + " 9=" + button9
                + " enter=" + buttonEnter + " cancel=" + buttonCancel + " clear=" + buttonClear;
    }
}
