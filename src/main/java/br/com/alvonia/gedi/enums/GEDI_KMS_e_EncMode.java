/*
 * Codes the two chaining modes that GEDI_KMS_st_Data carries, ECB as 0 and CBC as 1, and maps a
 * code back.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_EncMode implements IEnums {
    ECB(0),
    CBC(1);

    private final int value;

    GEDI_KMS_e_EncMode(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_KMS_e_EncMode valueOf(int value) {
        // Any code other than 0 or 1 yields null.
        for (final GEDI_KMS_e_EncMode e : GEDI_KMS_e_EncMode.values()) {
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
