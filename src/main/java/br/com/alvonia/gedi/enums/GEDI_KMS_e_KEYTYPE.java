/*
 * Key type constants with codes 0 to 7 in declaration order, plus a lookup from code to constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_KEYTYPE implements IEnums {
    DES(0),
    TDES(1),
    DUKPT_DES(2),
    DUKPT_TDES(3),
    AES(4),
    RSA(5),
    DUKPT_AES(6),
    KBPK(7);

    private final int value;

    GEDI_KMS_e_KEYTYPE(int i32value) {
        this.value = i32value;
    }

    /**
     * Scans every constant on each call, returning the first match and null for any code outside 0
     * to 7.
     */
    public static GEDI_KMS_e_KEYTYPE valueOf(int value){
        for(final GEDI_KMS_e_KEYTYPE keytype : GEDI_KMS_e_KEYTYPE.values()){
            if(keytype.getValue() == value) {
                return keytype;
            }
        }

        return null;
    }

    @Override
    public int getValue() {
        return  value;
    }
}
