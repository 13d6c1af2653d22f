/*
 * Codes the four purposes a stored key can have, 0 to 3; purpose, type and index together address
 * a key in IKMS.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_KEYPURPOSE implements IEnums {
    KEK(0),
    PIN(1),
    DATA(2),
    MAC(3);

    private final int value;

    GEDI_KMS_e_KEYPURPOSE(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_KMS_e_KEYPURPOSE valueOf(int value) {
        // E.g. 3 gives MAC and 4 gives null.
        for (final GEDI_KMS_e_KEYPURPOSE e : GEDI_KMS_e_KEYPURPOSE.values()) {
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
