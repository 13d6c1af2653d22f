package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;

/**
 * How a PIN is captured: timeouts in milliseconds, length limits, whether an empty PIN is
 * accepted, and the callbacks told of each key.
 */
public class GEDI_KMS_st_Control {
    public int uiEventTimeout;
    public int uiGlobalTimeout;
    public int uiMinPINLen;
    public int uiMaxPINLen;
    public boolean boNullPIN;
    public Callbacks cb;

    public interface Callbacks {
        void onKeyPress(GEDI_KBD_e_Key eKey);

        boolean testCancel();
    }
}
