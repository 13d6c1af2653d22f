/*
 * Gives the contactless interface its default behaviour. Power, polling, EMV reset and Mifare type
 * calls throw GediException with NOT_AVAILABLE, while Mifare block operations, signature reads and
 * APDU exchange throw NOT_SUPPORTED. Two extra adapters, transceive and resetEmvInto, turn the
 * exception-style SendAPDU and ResetEMV into int status codes and write their output into
 * caller-supplied arrays. GediNative's contactless callbacks reach this object through them.
 * Because the adapters call the overridable methods, a subclass that overrides SendAPDU or
 * ResetEMV gets the adapters without further work.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICL;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

public abstract class ContactlessBase implements ICL {
    @Override
    public void PowerOn() throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void PowerOff() throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void MF_Increment(int blkNumber, int data) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public void MF_Decrement(int blkNumber, int data) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public void MF_Restore(int blkNumber, int data) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public void MF_Transfer(int d_wBlockNumber) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public void MF_Authentication(int pMF_Key, GEDI_CL_st_MF_Key pStruct_MF_Key, byte[] pUID) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public byte[] MF_BlockRead(int bloco) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public void MF_BlockWrite(int pParamBlockNumber, byte[] pBlkBuf) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public byte[] MF_SignatureGet(int pParamBlockNumber) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    @Override
    public byte[] SendAPDU(byte[] pCMD) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_SUPPORTED);
    }

    /**
     * Status-code wrapper over SendAPDU. It stores the response length in pResponseLen[0] and then
     * copies the bytes, so pResponse must be at least as long as the response, or arraycopy throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public int transceive(byte[] pCMD, int CMDLen, byte[] pResponse, int[] pResponseLen)
    {
        try {
            byte[] response = this.SendAPDU(pCMD);
            pResponseLen[0] = response.length;
            System.arraycopy(response, 0, pResponse, 0, response.length);
        } catch (GediException e) {
            // On failure nothing has been written yet, so both output arrays keep their old
            // contents and the exception's code value is returned.
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int my_iTimeout) throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    /**
     * Same pattern for the ATR from ResetEMV: length into pATRLen[0], bytes into pATR, which must
     * hold the whole ATR. With the default ResetEMV it returns the NOT_AVAILABLE code.
     */
    public int resetEmvInto(byte[] pATR, int[] pATRLen)
    {
        try {
            GEDI_CL_st_ResetEMVInfo response = this.ResetEMV();
            pATRLen[0] = response.abATR.length;
            System.arraycopy(response.abATR, 0, pATR, 0, response.abATR.length);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public GEDI_CL_e_MF_Type getMifareType() throws GediException
    {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }
}
