/*
 * Names the two control numbers the terminal reports, with codes 0 and 1, and finds a constant
 * from its code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_INFO_e_ControlNumber implements IEnums {
    SN(0),
    PN(1);

    private final int value;

    GEDI_INFO_e_ControlNumber(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_INFO_e_ControlNumber valueOf(int value) {
        // Walks values() in order; 0 yields SN, 1 yields PN and anything else null.
        for (final GEDI_INFO_e_ControlNumber e : GEDI_INFO_e_ControlNumber.values()) {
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
