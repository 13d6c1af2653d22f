/*
 * Gives the magnetic stripe reader calls a default that returns the integer code of NOT_AVAILABLE,
 * leaving subclasses to override read and lastError.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.interfaces.IMSR;

/**
 * Reports NOT_AVAILABLE until a subclass reads the magnetic stripe reader.
 */
public abstract class MsrDevice implements IMSR {
    /**
     * The track buffers and length arrays are left untouched.
     */
    public int read(byte[] abTk1, int[] piTkLen1, byte[] abTk2, int[] piTkLen2, byte[] abTk3, int[] piTkLen3) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }

    public int lastError(int[] track1Error, int[] track2Error, int[] track3Error) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }
}
