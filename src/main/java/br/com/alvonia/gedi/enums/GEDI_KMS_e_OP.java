/*
 * Codes the two directions of a key-based operation, 0 to encrypt and 1 to decrypt, as carried in
 * GEDI_KMS_st_Data.eOperation.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_OP implements IEnums {
    ENCRYPT(0),
    DECRYPT(1);

    private final int value;

    GEDI_KMS_e_OP(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_KMS_e_OP valueOf(int value) {
        // Scans both constants; any other code returns null.
        for (final GEDI_KMS_e_OP e : GEDI_KMS_e_OP.values()) {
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
