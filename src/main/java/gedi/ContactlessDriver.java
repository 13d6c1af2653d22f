/*
 * Adapts the GEDI contactless interface to a GediCore device: each method forwards its arguments
 * to one device call and returns the result as is or wrapped in a GEDI struct. Any exception is
 * rethrown as a GediException with CL_ERROR, the method name in brackets and the original as its
 * cause, so callers only ever see that one type. The only state is the device handle, shared by
 * every call.
 */
package gedi;

import android.content.Context;

import br.com.alvonia.gedi.ContactlessBase;
import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

class ContactlessDriver extends ContactlessBase {
    /**
     * Every contactless and Mifare operation goes through this handle; it is set once at
     * construction.
     */
    private final GediCore device;

    ContactlessDriver(GediCore device, Context context) {
        this.device = device;
    }

    @Override
    public void PowerOn() throws GediException {
        try {
            device.clPower(true);
        } catch (Exception e) {
            // Catching Exception means runtime failures from the device are wrapped as well; every
            // method below follows the same pattern.
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[PowerOn] Error.", e);
        }
    }

    @Override
    public void PowerOff() throws GediException {
        try {
            device.clPower(false);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[PowerOff] Error.", e);
        }
    }

    @Override
    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int timeout) throws GediException {
        try {
            // The raw poll result is handed to the struct constructor, and the timeout is passed
            // through as given.
            return new GEDI_CL_st_ISO_PollingInfo(device.clPoll(timeout));
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] Error.", e);
        }
    }

    @Override
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
        try {
            // The reset answer from the device becomes the EMV info struct without further checks
            // here.
            return new GEDI_CL_st_ResetEMVInfo(device.clReset());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[ResetEMV] Error.", e);
        }
    }

    @Override
    public byte[] SendAPDU(byte[] command) throws GediException {
        try {
            // The command bytes go to the device unchanged and its response is returned as
            // received.
            return device.clApdu(command);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[SendAPDU] Error.", e);
        }
    }

    @Override
    public GEDI_CL_e_MF_Type getMifareType() throws GediException {
        try {
            return device.clMifareType();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[getMifareType] Error.", e);
        }
    }

    /**
     * Authenticates the sector of block blkNumber with the given key and the card's UID.
     */
    @Override
    public void MF_Authentication(int blkNumber, GEDI_CL_st_MF_Key key, byte[] uid) throws GediException {
        try {
            // The key struct is split into its type and raw bytes for the device call.
            device.mfAuthenticate(blkNumber, key.keyType, key.abValue, uid);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_Authentication] Error.", e);
        }
    }

    @Override
    public byte[] MF_SignatureGet(int blkNumber) throws GediException {
        try {
            // The signature read does not depend on blkNumber.
            return device.mfSignature();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_SignatureGet] Error.", e);
        }
    }

    @Override
    public byte[] MF_BlockRead(int blkNumber) throws GediException {
        try {
            return device.mfRead(blkNumber);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_BlockRead] Error.", e);
        }
    }

    @Override
    public void MF_BlockWrite(int blkNumber, byte[] data) throws GediException {
        try {
            device.mfWrite(blkNumber, data);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_BlockWrite] Error.", e);
        }
    }

    /**
     * Increment, decrement and restore leave their result in the card's transfer buffer, which
     * MF_Transfer writes to a block.
     */
    @Override
    public void MF_Increment(int blkNumber, int data) throws GediException {
        try {
            // The device takes a signed amount: positive here, negative for decrement.
            device.mfValue(blkNumber, data);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_Increment] Error.", e);
        }
    }

    @Override
    public void MF_Decrement(int blkNumber, int data) throws GediException {
        try {
            // Negated as a long so no int overflow occurs: for data = 5 the device gets -5, and
            // for Integer.MAX_VALUE it gets -2147483647.
            device.mfValue(blkNumber, -(long) data);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_Decrement] Error.", e);
        }
    }

    @Override
    public void MF_Restore(int blkNumber, int data) throws GediException {
        try {
            // Sent as a value operation with an amount of 0.
            device.mfValue(blkNumber, 0);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_Restore] Error.", e);
        }
    }

    @Override
    public void MF_Transfer(int blkNumber) throws GediException {
        try {
            device.mfTransfer(blkNumber);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[MF_Transfer] Error.", e);
        }
    }
}
