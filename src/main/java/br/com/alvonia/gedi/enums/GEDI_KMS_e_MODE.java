/*
 * Two mode constants with fixed integer codes, plus a lookup from code back to constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_MODE implements IEnums {
    B(0x42),
    D(0x44);

    private final int value;

    GEDI_KMS_e_MODE(int value) {
        this.value = value;
    }

    /**
     * Linear scan over both constants; any other code, including 0, gives null.
     */
    public static GEDI_KMS_e_MODE valueOf(int value){
        for(final GEDI_KMS_e_MODE mode : GEDI_KMS_e_MODE.values()){
            if(mode.getValue() == value) {
                return mode;
            }
        }

        return null;
    }

    @Override
    public int getValue() {
        return  value;
    }
}
