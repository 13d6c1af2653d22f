/*
 * Adapts the GEDI smart card calls onto GediCore. Results are copied into caller-supplied arrays,
 * and the methods return OK or SMART_ERROR instead of throwing. Cold and warm EMV resets share one
 * private reset that differs only in the warm flag.
 */
package gedi;

import android.content.Context;

import br.com.alvonia.gedi.SmartDevice;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;

import java.util.Arrays;

/**
 * Smart card slots; the reader chooses the voltage, so the voltage argument is not used.
 */
class SmartDriver extends SmartDevice {
    private final GediCore device;

    SmartDriver(GediCore device, Context context) {
        this.device = device;
    }

    @Override
    public int powerOff(int slot) {
        try {
            device.smartPowerOff(slot);
        } catch (Exception e) {
            return GEDI_e_Ret.SMART_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public int status(int slot, int[] pStatus) {
        try {
            // The status goes into the first element of pStatus. An empty array throws here and
            // gives SMART_ERROR.
            pStatus[0] = device.smartStatus(slot);
        } catch (Exception e) {
            return GEDI_e_Ret.SMART_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public int resetEmv(int slot, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol) {
        return reset(slot, false, pATR, pATRLen, pProtocol);
    }

    @Override
    public int warmResetEmv(int slot, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol) {
        return reset(slot, true, pATR, pATRLen, pProtocol);
    }

    private int reset(int slot, boolean warm, byte[] pATR, int[] pATRLen, int[] pProtocol) {
        try {
            // pProtocol is passed straight to the core, so whatever the core writes there reaches
            // the caller.
            byte[] atr = device.smartReset(slot, warm, pProtocol);
            // pATR must hold the whole ATR. If it is shorter, the copy throws and SMART_ERROR is
            // returned without pATRLen being set.
            System.arraycopy(atr, 0, pATR, 0, atr.length);
            pATRLen[0] = atr.length;
        } catch (Exception e) {
            return GEDI_e_Ret.SMART_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    @Override
    public int sendApdu(int slot, byte[] pAPDU, int APDULen, byte[] pResponse, int[] pResponseLen) {
        try {
            // Only the first APDULen bytes are sent. If APDULen is larger than the array, copyOf
            // pads with zeros; a negative APDULen throws and gives SMART_ERROR.
            byte[] response = device.smartApdu(slot, Arrays.copyOf(pAPDU, APDULen));
            // pResponse must hold the whole response, or the copy throws and pResponseLen is left
            // unset.
            System.arraycopy(response, 0, pResponse, 0, response.length);
            pResponseLen[0] = response.length;
        } catch (Exception e) {
            return GEDI_e_Ret.SMART_ERROR.getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }
}
