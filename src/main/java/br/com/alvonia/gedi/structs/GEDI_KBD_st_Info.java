package br.com.alvonia.gedi.structs;

import android.view.View;

/**
 * The on-screen buttons that stand for the keypad's keys.
 */
public class GEDI_KBD_st_Info {
    public View btNum0;
    public View btNum1;
    public View btNum2;
    public View btNum3;
    public View btNum4;
    public View btNum5;
    public View btNum6;
    public View btNum7;
    public View btNum8;
    public View btNum9;
    public View btEnter;
    public View btCancel;
    public View btClear;
}
