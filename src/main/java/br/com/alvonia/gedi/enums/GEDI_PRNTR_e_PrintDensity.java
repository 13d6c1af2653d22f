/*
 * Codes the three densities passed to IPRNTR.SetPrintDensity, from 0 for low to 2 for high, and
 * looks one up from its code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_PRNTR_e_PrintDensity implements IEnums {
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    private final int value;

    GEDI_PRNTR_e_PrintDensity(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_PRNTR_e_PrintDensity valueOf(int value) {
        // E.g. 1 gives MEDIUM; codes outside 0 to 2 give null.
        for (final GEDI_PRNTR_e_PrintDensity e : GEDI_PRNTR_e_PrintDensity.values()) {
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
