/*
 * Links the native "gedi" library to the Java device object. Construction loads the library and
 * registers this object with native init as the callback target. Each callback fetches the
 * matching component from the GEDI instance, casts it to its base class and calls an adapter,
 * which returns an int status code and writes results into caller-supplied arrays, so native code
 * gets numbers rather than exceptions; a few KMS and keyboard callbacks let GediException
 * propagate instead. getInstance builds one instance per process, and a failed load leaves it
 * null, so the next call tries again. The class also acts as the PIN-capture control, passing key
 * presses to native code and answering cancel checks.
 */
package br.com.alvonia.gedi;

import android.os.Build;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;

public class GediNative implements GEDI_KMS_st_Control.Callbacks {
    private static final Logger logger = Logger.getLogger(GediNative.class.getName());

    /**
     * The device used by every callback. It is fixed by the first successful getInstance call, and
     * the argument of any later call is ignored.
     */
    GEDI mGedi = null;

    /**
     * Stays null after a failed construction, so the next getInstance call retries loading the
     * library.
     */
    private static GediNative instance = null;

    GediNative(GEDI gedi) {
        mGedi = gedi;
        // Must come before init, which is native. A missing library throws UnsatisfiedLinkError,
        // an Error that getInstance catches.
        System.loadLibrary("gedi");
        init(this);
    }

    /**
     * Catches Error rather than Exception because library-load failures are Errors; in that case
     * the caller receives null.
     */
    public static synchronized GediNative getInstance(GEDI gedi) {
        if (instance == null) {
            try {
                instance = new GediNative(gedi);
            } catch (Error e) {
                logger.error("Error loading gedi lib: {}", e.toString());
            }
        }
        return instance;
    }

    // framework callbacks

    int VersionGet(int[] version_number, int[] version_name, int[] customer_id, long[] version_date)
    {
        // Fills the four one-element output arrays from the device's version string.
        return mGedi.parseVersion(version_number, version_name, customer_id, version_date);
    }

    int INFO_ControlNumberGet(int iInfo, byte[] abData)
    {
        // Every INFO callback needs getINFO to return a GediInfoBase; another implementation makes
        // the cast throw ClassCastException. The same rule holds for each cast below and its base
        // class.
        return ((GediInfoBase) mGedi.getINFO()).copyControlNumber(iInfo, abData);
    }

    int INFO_ControlNumberSet(int iInfo, byte[] abData)
    {
        return ((GediInfoBase) mGedi.getINFO()).writeControlNumber(iInfo, abData);
    }

    int INFO_FirmwareVersionGet(byte[] szVersion)
    {
        return ((GediInfoBase) mGedi.getINFO()).copyFirmwareVersion(szVersion);
    }

    int INFO_ProductNameGet(byte[] szName)
    {
        return ((GediInfoBase) mGedi.getINFO()).copyProductName(szName);
    }

    int INFO_TamperStatusGet(boolean boTamperStatus)
    {
        return ((GediInfoBase) mGedi.getINFO()).checkTamperStatus(boTamperStatus);
    }

    int INFO_ModuleVersionGet(int iInfo, byte[] szVersion)
    {
        return ((GediInfoBase) mGedi.getINFO()).copyModuleVersion(iInfo, szVersion);
    }

    int INFO_ModuleVersionGetEng(int iModule, byte[] szEngName)
    {
        return ((GediInfoBase) mGedi.getINFO()).copyModuleEngName(iModule, szEngName);
    }

    /**
     * The buffers and one-element length arrays pass through unchanged, in track order 1, 2, 3.
     */
    int MSR_Read(byte[] abTk1, int[] piTkLen0, byte[] abTk2, int[] piTkLen1, byte[] abTk3, int[] piTkLen2)
    {
        return ((MsrDevice) mGedi.getMSR()).read(abTk1, piTkLen0, abTk2, piTkLen1, abTk3, piTkLen2);
    }

    int MSR_LastErrorGet(int[] next_track1_err, int[] next_track2_err, int[] next_track3_err)
    {
        return ((MsrDevice) mGedi.getMSR()).lastError(next_track1_err, next_track2_err, next_track3_err);
    }

    int SMART_PowerOff(int device)
    {
        return ((SmartDevice) mGedi.getSMART()).powerOff(device);
    }

    int SMART_Status(int device, int[] pStatus)
    {
        return ((SmartDevice) mGedi.getSMART()).status(device, pStatus);
    }

    int SMART_ResetEMV(int device, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol)
    {
        return ((SmartDevice) mGedi.getSMART()).resetEmv(device, voltage, pATR, pATRLen, pProtocol);
    }

    int SMART_WarmResetEMV(int device, int voltage, byte[] pATR, int[] pATRLen, int[] pProtocol)
    {
        return ((SmartDevice) mGedi.getSMART()).warmResetEmv(device, voltage, pATR, pATRLen, pProtocol);
    }

    int SMART_SendAPDU(int device, byte[] pAPDU, int APDULen, byte[] pResponse, int[] pResposeLen)
    {
        return ((SmartDevice) mGedi.getSMART()).sendApdu(device, pAPDU, APDULen, pResponse, pResposeLen);
    }

    /**
     * Date parts come back through one-element byte arrays, while CLOCK_RTCSet takes them as plain
     * bytes.
     */
    int CLOCK_RTCGet(byte[] btYear, byte[] btMonth, byte[] btDay, byte[] btHour, byte[] btMinute, byte[] btSecond, byte[] btWeekday)
    {
        return ((GediClockBase) mGedi.getCLOCK()).readRtcFields(btYear, btMonth, btDay, btHour, btMinute, btSecond, btWeekday);
    }

    int CLOCK_RTCSet(byte btYear, byte btMonth, byte btDay, byte btHour, byte btMinute, byte btSecond, byte btWeekday)
    {
        return ((GediClockBase) mGedi.getCLOCK()).writeRtcFields(btYear, btMonth, btDay, btHour, btMinute, btSecond, btWeekday);
    }

    /**
     * Maps the exception-style PowerOn to a status: 0 on success, otherwise the exception's code
     * value, which is NOT_AVAILABLE with the default contactless object.
     */
    int CL_PowerOn()
    {
        try {
            mGedi.getCL().PowerOn();
            return 0;
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    int CL_PowerOff()
    {
        try {
            mGedi.getCL().PowerOff();
            return 0;
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    int CL_SendAPDU(byte[] pCMD, int CMDLen, byte[] pResponse, int[] pResponseLen)
    {
        return ((ContactlessBase) mGedi.getCL()).transceive(pCMD, CMDLen, pResponse, pResponseLen);
    }

    int CL_ISOPolling(int timeout)
    {
        try {
            // The polling info is discarded; only success or the error code reaches native code.
            mGedi.getCL().ISO_Polling(timeout);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    int CL_ResetEMV(byte[] pATR, int[] pATRLen)
    {
        return ((ContactlessBase) mGedi.getCL()).resetEmvInto(pATR, pATRLen);
    }

    int KMS_Reset()
    {
        try {
            ((GediKmsBase) mGedi.getKMS()).clearKeys();
        } catch (GediException e) {
            // The stack trace is printed before the code is returned.
            e.printStackTrace();
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }

    int KMS_SavePlainKey(int keyType, int keyLoc, int keyIndex, byte[] pData, byte[] pksnData)
    {
        return ((GediKmsBase) mGedi.getKMS()).saveKeyFromBytes(keyType, keyLoc, keyIndex, pData, pksnData);
    }

    int KMS_KeyPresenceTest(int mkslot, int type, int index)
    {
        return ((GediKmsBase) mGedi.getKMS()).keyPresenceCode(mkslot, type, index);
    }

    int KMS_DUKPTKSNGet(int keyType, int keyLoc, int keyIndex, byte[] abKsn)
    {
        return ((GediKmsBase) mGedi.getKMS()).copyDukptKsn(keyType, keyLoc, keyIndex, abKsn);
    }

    int KMS_CapturePIN(int waitKeyTimeout, int waitEventTimeout, int minKeys, int maxKeys, boolean dummyKeyEvent, boolean iPINPlainFormat, byte[] pExtASCIIData, int[] pExtASCIISize) throws GediException
    {
        // Passes this object as the capture control, so key presses and cancel checks come back
        // through onKeyPress and testCancel below. A GediException from the capture propagates
        // instead of becoming a code.
        return ((GediKmsBase) mGedi.getKMS()).capturePinWithControl(waitKeyTimeout, waitEventTimeout, minKeys, maxKeys, dummyKeyEvent, this, iPINPlainFormat, pExtASCIIData, pExtASCIISize);
    }

    int KMS_GetPINBlock(int keyType, int keyLoc, byte[] pWorkKey, int eFormat, String szPAN, byte[] pPinBlock, byte[] pKsn)
    {
        // On GPOS720 the PIN block is refused with NOT_AVAILABLE before the KMS component is
        // touched.
        if (Build.MODEL.equals("GPOS720"))
            return GEDI_e_Ret.NOT_AVAILABLE.getValue();

        try {
            return ((GediKmsBase) mGedi.getKMS()).capturePinBlock(keyType, keyLoc, pWorkKey, eFormat, szPAN, pPinBlock, pKsn);
        } catch (GediException e) {
            e.printStackTrace();
            return e.getErrorCode().getValue();
        }
    }

    int KMS_EncryptData(int action, int mrk, int index, int kms_transf_mode, byte[] transf_ident, byte[] key, byte[] input, byte[] output, int[] output_len, byte[] ksn)
    {
        return ((GediKmsBase) mGedi.getKMS()).encryptDataWithKsn(action, mrk, index, kms_transf_mode, transf_ident, input, null, output, output_len, ksn);
    }

    int KBD_Get(int[] pKeyCode, int wait_ms, boolean flush) throws GediException
    {
        // A GediException propagates here rather than being mapped to a status code.
        return ((GediKeyboardBase) mGedi.getKBD()).getKeyCode(pKeyCode, wait_ms, flush);
    }

    int CRYPT_RNG(byte[] szRandom)
    {
        return ((GediCryptBase) mGedi.getCRYPT()).fillRandom(szRandom);
    }

    int CRYPT_RSA(byte[] szModulus, byte[] szPublicExp, byte[] szInput, byte[] szOutput)
    {
        return ((GediCryptBase) mGedi.getCRYPT()).rsaCryptInto(szModulus, szPublicExp, szInput, szOutput);
    }

    int CRYPT_DES(int iOperation, byte[] szKey, byte[] szDescBuffIn, byte[] szDescBuffOut)
    {
        // Converts the operation number with GEDI_CRYPT_e_Op.valueOf and passes the whole key and
        // input arrays as ranges starting at 0. A null key or input throws NullPointerException at
        // .length.
        return ((GediCryptBase) mGedi.getCRYPT()).desCryptRange(GEDI_CRYPT_e_Op.valueOf(iOperation), szKey,
                                                                0, szKey.length,
                                                                szDescBuffIn, 0, szDescBuffIn.length, szDescBuffOut);
    }

    int CRYPT_SHA1(byte[] szDataIn, byte[] szHash)
    {
        return ((GediCryptBase) mGedi.getCRYPT()).sha1Into(szDataIn, szHash);
    }

    int LED_Set(int iLED, byte ucOnOff)
    {
        return ((LedDevice) mGedi.getLED()).set(iLED, ucOnOff);
    }


    /*
    api calls
     */

    public native void onKeyPress(int iKey);

    public native void setPrivateDir(String value);

    /**
     * A separate overload from the VersionGet callback above: its last parameter is int[] where
     * the callback's is long[].
     */
    public native int VersionGet(int[] major, int[] minor, int[] build, int[] revision);

    /**
     * Called from the constructor right after the library loads, with this object as the callback
     * target.
     */
    public native int init(Object jcback);

    // helpers

    @Override
    public void onKeyPress(GEDI_KBD_e_Key eKey) {
        // Forwards the key enum's int value to the native onKeyPress overload.
        onKeyPress(eKey.getValue());
    }

    @Override
    public boolean testCancel() {
        // Always reports no cancel request, so this control never asks a PIN capture to stop.
        return false;
    }

}
