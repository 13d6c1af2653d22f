/*
 * Codes the two printer states IPRNTR.Status reports, 0 for OK and 1 for out of paper, and finds a
 * state from its code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_PRNTR_e_Status implements IEnums {
    OK(0),
    OUT_OF_PAPER(1);

    private final int value;

    GEDI_PRNTR_e_Status(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_PRNTR_e_Status valueOf(int value) {
        // Codes other than 0 and 1 give null.
        for (final GEDI_PRNTR_e_Status e : GEDI_PRNTR_e_Status.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
