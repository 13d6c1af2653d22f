package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

/**
 * The terminal: its version, engineering mode and one object per module.
 */
public interface IGEDI {
    String VersionGet();

    void EnterEng(String validation) throws GediException;

    IAUDIO getAUDIO();

    ICL getCL();

    ICRYPT getCRYPT();

    IINFO getINFO();

    IKMS getKMS();

    IKBD getKBD();

    IMSR getMSR();

    ISMART getSMART();

    IPM getPM();

    IPRNTR getPRNTR();

    ILED getLED();
}
