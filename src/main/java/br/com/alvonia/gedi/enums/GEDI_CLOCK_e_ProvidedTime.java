/*
 * Maps each source the clock may take its time from to an integer device code, with a lookup back
 * from a code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_CLOCK_e_ProvidedTime implements IEnums {
    NONE(0),
    NETWORK(1),
    GPS(2);

    private final int value;

    GEDI_CLOCK_e_ProvidedTime(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_CLOCK_e_ProvidedTime valueOf(int value) {
        // Scans the three constants in declaration order; e.g. 2 gives GPS and 5 gives null.
        for (final GEDI_CLOCK_e_ProvidedTime e : GEDI_CLOCK_e_ProvidedTime.values()) {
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
