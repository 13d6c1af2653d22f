/*
 * Declares the contactless card calls: power on and off, MIFARE value, transfer, authentication,
 * block read, write and signature operations, APDU exchange, polling for a card, EMV reset and a
 * query of the MIFARE type. Every call reports failure by throwing GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

public interface ICL {
    void PowerOn() throws GediException;

    void PowerOff() throws GediException;

    void MF_Increment(int blkNumber, int data) throws GediException;

    void MF_Decrement(int blkNumber, int data) throws GediException;

    void MF_Restore(int blkNumber, int data) throws GediException;

    void MF_Transfer(int d_wBlockNumber) throws GediException;

    void MF_Authentication(int pMF_Key, GEDI_CL_st_MF_Key pStruct_MF_Key, byte[] pUID) throws GediException;

    byte[] MF_BlockRead(int bloco) throws GediException;

    void MF_BlockWrite(int pParamBlockNumber, byte[] pBlkBuf) throws GediException;

    byte[] MF_SignatureGet(int pParamBlockNumber) throws GediException;

    byte[] SendAPDU(byte[] pCMD) throws GediException;

    GEDI_CL_st_ISO_PollingInfo ISO_Polling(int my_iTimeout) throws GediException;

    GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException;

    GEDI_CL_e_MF_Type getMifareType() throws GediException;
}
