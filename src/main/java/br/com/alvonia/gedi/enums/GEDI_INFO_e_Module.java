/*
 * Maps the four modules whose version IINFO.ModuleVersionGet can be asked for to codes 0 to 3,
 * with lookup by code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_INFO_e_Module implements IEnums {
    MSR(0),
    SMART(1),
    CL(2),
    PRNTR(3);

    private final int value;

    GEDI_INFO_e_Module(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_INFO_e_Module valueOf(int value) {
        // E.g. 3 gives PRNTR; negative codes or codes above 3 give null.
        for (final GEDI_INFO_e_Module e : GEDI_INFO_e_Module.values()) {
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
