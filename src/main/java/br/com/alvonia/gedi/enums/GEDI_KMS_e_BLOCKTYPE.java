/*
 * Gives each supported PIN block format its integer code; the codes are 0, 1 and 3, so 2 matches
 * no constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * ISO 9564 PIN block formats.
 */
public enum GEDI_KMS_e_BLOCKTYPE implements IEnums {
    ISO_9564_0(0),
    ISO_9564_1(1),
    ISO_9564_3(3);

    private final int value;

    GEDI_KMS_e_BLOCKTYPE(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_KMS_e_BLOCKTYPE valueOf(int value) {
        // valueOf(3) returns ISO_9564_3, while valueOf(2) runs past every constant and returns
        // null.
        for (final GEDI_KMS_e_BLOCKTYPE e : GEDI_KMS_e_BLOCKTYPE.values()) {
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
