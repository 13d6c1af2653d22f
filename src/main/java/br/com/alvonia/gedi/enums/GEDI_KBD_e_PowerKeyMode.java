/*
 * Power-key modes RESET 0, POWEROFF 1 and NONE 2, read through getValue, with no lookup from code
 * to constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KBD_e_PowerKeyMode implements IEnums {
    RESET(0),
    POWEROFF(1),
    NONE(2)
    ;

    GEDI_KBD_e_PowerKeyMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return  value;
    }

    final private int value;
}
