/*
 * Declares RNG, which returns a byte array for a requested length.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

public interface ICRYPT {
    byte[] RNG(int length) throws GediException;
}
