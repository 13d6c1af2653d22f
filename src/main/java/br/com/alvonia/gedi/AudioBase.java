/*
 * Gives the audio interface a default in which every beep and keyboard-volume call throws
 * GediException with NOT_AVAILABLE, so a subclass overrides only what its hardware supports.
 * GEDI.getAUDIO hands out an anonymous subclass of it.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IAUDIO;

public abstract class AudioBase implements IAUDIO {
    @Override
    public void Beep(int iTon, int iTime) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void Beep() throws GediException {
       throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void setKBDVolume(int iValue) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public int getKBDVolume() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }
}
