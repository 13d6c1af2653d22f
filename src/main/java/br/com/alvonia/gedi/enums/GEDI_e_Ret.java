package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Return codes; each module reports its own failures under its *_ERROR code.
 */
public enum GEDI_e_Ret implements IEnums {
    OK(0),
    NOT_SUPPORTED(11),
    INVALID_PARAMETER(10001),
    NOT_AVAILABLE(10002),
    AUDIO_ERROR(10100),
    CLOCK_ERROR(10200),
    CRYPT_ERROR(10300),
    CL_ERROR(10400),
    INFO_ERROR(10500),
    KBD_ERROR(10600),
    LED_ERROR(10700),
    MSR_ERROR(10800),
    PRNTR_ERROR(11000),
    SMART_ERROR(11100),
    KMS_ERROR(12200);

    private final int value;

    GEDI_e_Ret(int value) {
        this.value = value;
    }

    /**
     * Returns null when no constant has the code.
     */
    public static GEDI_e_Ret valueOf(int value) {
        for (final GEDI_e_Ret e : GEDI_e_Ret.values()) {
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
