/*
 * Declares the beep and keypad volume calls, each reporting failure with a GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

public interface IAUDIO {
    void Beep(int iTon, int iTime) throws GediException;

    void Beep() throws GediException;

    void setKBDVolume(int iValue) throws GediException;

    int getKBDVolume() throws GediException;
}
