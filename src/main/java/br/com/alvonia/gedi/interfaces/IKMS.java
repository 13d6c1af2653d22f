/*
 * Declares key management calls; keys are addressed by type, purpose and index for presence tests,
 * check values and DUKPT KSN reads. EncryptData takes a GEDI_KMS_st_Data and returns one, and
 * CapturePINBlock captures a PIN under a GEDI_KMS_st_Control.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.List;

public interface IKMS {
    boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException;

    byte[] KCVGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException;

    byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx) throws GediException;

    GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data encIn) throws GediException;

    /**
     * pb lists the PIN blocks wanted; the returned info holds them filled, in the order they were
     * requested.
     */
    GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control control, boolean restart, GEDI_KMS_st_Data encIn, List<GEDI_KMS_st_PINBlock> pb) throws GediException;

    List<GEDI_KMS_st_SaveKey> KeyMapGet() throws GediException;
}
