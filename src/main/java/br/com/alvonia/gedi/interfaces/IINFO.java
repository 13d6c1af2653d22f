/*
 * Declares terminal information queries for control numbers, firmware, module and image versions,
 * the product name and whether a capability is present, each chosen by the info enums and failing
 * with GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.alvonia.gedi.exceptions.GediException;

public interface IINFO {
    String ControlNumberGet(GEDI_INFO_e_ControlNumber control) throws GediException;

    String FirmwareVersionGet() throws GediException;

    String ModuleVersionGet(GEDI_INFO_e_Module module) throws GediException;

    String ProductNameGet() throws GediException;

    boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities option) throws GediException;

    int ImgVersionNumberGet() throws GediException;
}
