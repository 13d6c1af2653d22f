/*
 * Keyboard contract: configure with Set, read a key with Get under a timeout or with Scan, set the
 * key sound, get and set the power-key mode, and toggle the clear and cancel button behaviour.
 * Every method reports failure by throwing GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

public interface IKBD {
    void Set(GEDI_KBD_st_Info info) throws GediException;

    GEDI_KBD_e_Key Get(int nTimeOut, boolean bConvertKey) throws GediException;

    GEDI_KBD_e_Key Scan() throws GediException;

    void	SoundSet(boolean enabled, int Frequency, int Duration) throws GediException;

    void PowerKeyModeSet(GEDI_KBD_e_PowerKeyMode Mode) throws GediException;

    GEDI_KBD_e_PowerKeyMode PowerKeyModeGet() throws GediException;

    void ClearButtonBehaviorConfig(boolean enabled) throws GediException;

    void CancelButtonBehaviorConfig(boolean enabled) throws GediException;
}
