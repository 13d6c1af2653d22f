/*
 * Pairs the two cipher directions with the integer codes 0 and 1, and looks a constant up from its
 * code.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_CRYPT_e_Op implements IEnums {
    ENCRYPTION(0),
    DECRYPTION(1);

    private final int value;

    GEDI_CRYPT_e_Op(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_CRYPT_e_Op valueOf(int value) {
        // Linear scan: 1 gives DECRYPTION, and any value other than 0 or 1 gives null.
        for (final GEDI_CRYPT_e_Op e : GEDI_CRYPT_e_Op.values()) {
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
