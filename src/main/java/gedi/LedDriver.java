/*
 * Adapts the LED calls onto GediCore: the byte switch becomes a boolean, and any exception from
 * the core is returned as LED_ERROR instead of being thrown.
 */
package gedi;

import br.com.alvonia.gedi.LedDevice;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;

class LedDriver extends LedDevice {
    private final GediCore device;

    LedDriver(GediCore device) {
        this.device = device;
    }

    /**
     * Any non-zero ucOnOff turns the LED on.
     */
    @Override
    public int set(int iLED, byte ucOnOff) {
        try {
            device.setLed(iLED, ucOnOff != 0);
        } catch (Exception e) {
            return GEDI_e_Ret.LED_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }
}
