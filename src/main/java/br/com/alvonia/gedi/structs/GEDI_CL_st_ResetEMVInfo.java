/*
 * Holds the answer-to-reset bytes that ICL.ResetEMV returns.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_CL_st_ResetEMVInfo {
    public byte[] abATR;

    public GEDI_CL_st_ResetEMVInfo(byte[] abATR) {
        this.abATR = abATR;
    }
}
