/*
 * Card type constants, each carrying an integer code, with a reverse lookup from code to constant.
 * Codes 0 to 8 are consecutive and UNKNOWN sits apart at 0xFF.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

public enum GEDI_CL_e_MF_Type implements IEnums {
    CLASSIC_1K(0),
    CLASSIC_4K(1),
    ULTRALIGHT(2),
    ULTRALIGHT_C(3),
    ULTRALIGHT_EV1(4),
    MINI(5),
    DESFIRE(6),
    PLUS(7),
    MULTI_CRAD(8),
    UNKNOWN(0xFF)
    ;

    private final int value;

    private GEDI_CL_e_MF_Type(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    // Map of integer values to enum constants.
    private final static Map<Integer, GEDI_CL_e_MF_Type> valueMap = new HashMap<>();

    /**
     * Enum constants are built before this static block runs, so values() is complete when the map
     * is filled.
     */
    static
    {
        for (GEDI_CL_e_MF_Type type : values())
        {
            valueMap.put(type.getValue(), type);
        }
    }

    /**
     * Overloads the String valueOf: valueOf(0xFF) gives UNKNOWN, while a code with no constant,
     * such as 9, gives null.
     */
    public static GEDI_CL_e_MF_Type valueOf(int Value)
    {
        return valueMap.get(Value);
    }
}
