package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.interfaces.ILED;

/**
 * Reports NOT_AVAILABLE until a subclass drives the terminal's LEDs.
 */
public abstract class LedDevice implements ILED {
    public int set(int iLED, byte ucOnOff) {
        return GEDI_e_Ret.NOT_AVAILABLE.getValue();
    }
}
