/*
 * Defaults for the smart card calls: each of the five methods ignores its arguments, writes
 * nothing into the status, ATR, protocol or response arrays, and returns the integer code of
 * NOT_AVAILABLE.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.interfaces.ISMART;

/**
 * Reports NOT_AVAILABLE until a subclass drives the smart card slots.
 */
public abstract class SmartDevice implements ISMART {
    public int powerOff(int device) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }

    public int status(int device, int[] pStatus) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }

    /**
     * The warm reset below behaves the same, so a caller gets no ATR from either until a subclass
     * overrides them.
     */
    public int resetEmv(int device, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }

    public int warmResetEmv(int device, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }

    public int sendApdu(int device, byte[] pAPDU, int APDULen, byte[] pResponse, int[] pResponseLen) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }
}
