/*
 * Gives access to card readers (contact ICC, magnetic stripe, contactless and two PSAM slots)
 * through binder interfaces obtained from a DeviceService, using one shared instance. getInstance
 * stores the context and service in static fields and then reads SingletonHolder.INSTANCE, whose
 * static initializer builds the instance from those fields on first access. Each card operation
 * first pings the system property service and rebuilds every binder if the ping fails. It then
 * checks that the device project supports the function and that the calling app has permission,
 * and only then talks to the card. Results are ResultCode values or negative error codes.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;

public class SmartCardService implements DeviceIo
{
    /**
     * Overwritten on every getInstance call; hasPermission reads the package name from it.
     */
    private static Context appContext;
    /**
     * Replaced by rebind with a freshly located service. PSAM lookups always use whichever service
     * is current.
     */
    private static DeviceService deviceService;
    IccCard iccCard;
    MagneticCard magneticCard;
    ContactlessCard contactlessCard;
    /**
     * Holds the PSAM slot bound last. Opening, closing or sending to PSAM1 or PSAM2 rebinds it,
     * and resetEMV uses it as it stands.
     */
    PsamCard psamCard;
    SystemPropertyService systemProperties;
    PackageManagerApi permissionService;

    /**
     * Only the call that first triggers SingletonHolder's initialization decides which service
     * builds the instance. Later calls overwrite the static fields but get the same object back,
     * though rebind and PSAM lookups will then use the newer service.
     */
    public static SmartCardService getInstance(Context context, DeviceService service) {
        DebugLog.log("DAL_LIB_Smart", "getInstance ==");
        SmartCardService.appContext = context;
        SmartCardService.deviceService = service;
        return SingletonHolder.INSTANCE;
    }

    /**
     * A RemoteException from any getter stops the sequence, leaving that field and all later ones
     * null. The PSAM binder starts on slot 1.
     */
    private SmartCardService() {
        try {
            this.systemProperties = SystemPropertyService.Stub.asInterface(SmartCardService.deviceService.getSystemPropertyBinder());
            this.iccCard = IccCard.Stub.asInterface(SmartCardService.deviceService.getIccCardBinder());
            this.magneticCard = MagneticCard.Stub.asInterface(SmartCardService.deviceService.getMagneticCardBinder());
            this.contactlessCard = ContactlessCard.Stub.asInterface(SmartCardService.deviceService.getContactlessCardBinder());
            this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(1));
            this.permissionService = PackageManagerApi.Stub.asInterface(SmartCardService.deviceService.getPM());
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes up to three attempts, one second apart, to locate the device service and refetch every
     * binder. If all three fail it returns without an error; fields set before the failing getter
     * in the last attempt are replaced, and the rest keep their old values.
     */
    private void rebind() {
        DebugLog.log("DAL_LIB_Smart", "checkIfNeed reBind");
        int tryTimes = 0;
        while (3 > tryTimes) {
            try {
                SmartCardService.deviceService = DeviceService.Stub.asInterface(BinderLocator.getService(BinderLocator.DEVICE_SERVICE));
                this.systemProperties = SystemPropertyService.Stub.asInterface(SmartCardService.deviceService.getSystemPropertyBinder());
                this.iccCard = IccCard.Stub.asInterface(SmartCardService.deviceService.getIccCardBinder());
                this.magneticCard = MagneticCard.Stub.asInterface(SmartCardService.deviceService.getMagneticCardBinder());
                this.contactlessCard = ContactlessCard.Stub.asInterface(SmartCardService.deviceService.getContactlessCardBinder());
                this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(1));
                this.permissionService = PackageManagerApi.Stub.asInterface(SmartCardService.deviceService.getPM());
                DebugLog.log("DAL_LIB_Smart", "reBindIfneed return");
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("DAL_LIB_Smart", "reBindIfneed e is " + e);
                ++tryTimes;
                DebugLog.log("DAL_LIB_Smart", "reBindIfneed tryTimes=" + tryTimes);
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception from the ping counts as a broken connection, including the one raised when
     * systemProperties is null.
     */
    private boolean needRebind() {
        try {
            this.systemProperties.ping();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("DAL_LIB_Smart", "checkIfNeed e is " + e);
            return true;
        }
    }

    private void rebindIfNeeded() {
        if (this.needRebind()) {
            this.rebind();
        }
    }

    /**
     * The project support check runs before the permission check, and each failure raises its own
     * RemoteException message.
     */
    private void checkAccess(final String functionName, final String actionName) throws RemoteException {
        if (!ProjectValidator.isSupported(this.getDeviceProject(), functionName)) {
            throw new RemoteException(ProjectValidator.getUnsupportedMessage());
        }
        if (!this.hasPermission(actionName)) {
            throw new RemoteException(DebugLog.permissionDeniedMessage());
        }
    }

    private String getDeviceProject() throws RemoteException{
        return this.systemProperties.getProperty("ro.device.project", "Z3909");
    }

    private boolean hasPermission(final String functionName) throws RemoteException {
        // When permission checking is disabled, every caller is treated as permitted.
        if (DebugLog.isPermissionCheckEnabled() && !this.permissionService.hasPermission(SmartCardService.appContext.getPackageName(), functionName)) {
            DebugLog.log("DAL_LIB_Smart", "no Permission");
            return false;
        }
        return true;
    }

    @Override
    public int iccDetect() throws RemoteException {
        this.rebindIfNeeded();
        DebugLog.log("DAL_LIB_Smart", "iccDetect");
        this.checkAccess("iccDetect", "customer");
        // Returns 1 only when the reader opens and the card reports power on; otherwise it returns
        // 0.
        if (this.iccCard.open()) {
            if (this.iccCard.isPowerOn()) {
                return 1;
            }
            return 0;
        }
        else {
            return 0;
        }
    }

    @Override
    public int openCloseCardReader(final int readerType, final int readerMode) throws RemoteException {
        this.rebindIfNeeded();
        DebugLog.log("DAL_LIB_Smart", "readerType ==" + readerType + "operation=" + readerMode);
        this.checkAccess("openCloseCardReader", "customer");
        ResultCode returnValue = ResultCode.Fail;
        // readerMode 1 closes the reader and any other value opens it. readerType 1 is ICC, 2 is
        // magnetic and 4 is contactless. Example: (4, 0) opens the contactless reader.
        if (readerMode == 1) {
            if (readerType == 1) {
                returnValue = this.iccCard.close() ? ResultCode.SUCCESS : ResultCode.Fail;
            }
            else if (readerType == 2) {
                returnValue = this.magneticCard.close() ? ResultCode.SUCCESS : ResultCode.Fail;
            }
            else if (readerType == 4) {
                returnValue = this.contactlessCard.close() ? ResultCode.SUCCESS : ResultCode.Fail;
            }
            else if (readerType == CardMode.CARD_MODE_PSAM1_APDU.getValue()) {
                this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(1));
                returnValue = (this.psamCard.close() ? ResultCode.SUCCESS : ResultCode.Fail);
            }
            else if (readerType == CardMode.CARD_MODE_PSAM2_APDU.getValue()) {
                this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(2));
                returnValue = (this.psamCard.close() ? ResultCode.SUCCESS : ResultCode.Fail);
            }
        }
        else if (readerType == 1) {
            returnValue = (this.iccCard.open() ? ResultCode.SUCCESS : ResultCode.Fail);
        }
        else if (readerType == 2) {
            returnValue = (this.magneticCard.open() ? ResultCode.SUCCESS : ResultCode.Fail);
        }
        else if (readerType == 4) {
            returnValue = (this.contactlessCard.open() ? ResultCode.SUCCESS : ResultCode.Fail);
        }
        else if (readerType == CardMode.CARD_MODE_PSAM1_APDU.getValue()) {
            this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(1));
            returnValue = (this.psamCard.open() ? ResultCode.SUCCESS : ResultCode.Fail);
        }
        else if (readerType == CardMode.CARD_MODE_PSAM2_APDU.getValue()) {
            this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(2));
            returnValue = (this.psamCard.open() ? ResultCode.SUCCESS : ResultCode.Fail);
        }
        // A readerType matching no branch returns Fail's value without touching any reader.
        return returnValue.getValue();
    }

    @Override
    public int resetEMV(final int cardType, final byte[] sCardData, int[] iCardLen) throws RemoteException {
        this.rebindIfNeeded();
        DebugLog.log("DAL_LIB_Smart", "cardType ==" + cardType);
        this.checkAccess("resetEMV", "customer");
        byte[] response = null;
        // cardType 0 resets the ICC; any other value resets the PSAM slot bound last.
        if (cardType == 0) {
            response = this.iccCard.reset(cardType);
        }
        else {
            response = this.psamCard.reset(0);
        }
        if (response != null) {
            // sCardData must hold at least the response length, and iCardLen must have at least
            // one element.
            System.arraycopy(response, 0, sCardData, 0, response.length);
            iCardLen[0] = response.length;
            return ResultCode.SUCCESS.getValue();
        }
        return ResultCode.Fail.getValue();
    }

    @Override
    public int scSendAPDU(final int cardType, final byte[] In_APDUData, final int lIn, final byte[] Out_APDUData, int[] out_APDULen) throws RemoteException {
        this.rebindIfNeeded();
        DebugLog.log("DAL_LIB_Smart", "cardMode ==" + cardType + "inLen =" + lIn);
        this.checkAccess("scSendAPDU", "customer");
        byte[] response = null;
        // lIn is only logged; the whole In_APDUData array is sent. Types other than ICC, PSAM1 and
        // PSAM2 fall through to the PSAM slot bound last.
        if (cardType == CardMode.CARD_MODE_ICC.getValue() || cardType == CardMode.CARD_MODE_ICC_APDU.getValue()) {
            response = this.iccCard.transceive(In_APDUData);
        }
        else {
            if (cardType == CardMode.CARD_MODE_PSAM1_APDU.getValue()) {
                this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(1));
            }
            else if (cardType == CardMode.CARD_MODE_PSAM2_APDU.getValue()) {
                this.psamCard = PsamCard.Stub.asInterface(SmartCardService.deviceService.getPsamBinder(2));
            }
            if (this.psamCard == null) {
                // Returned when no PSAM binder is available, before any data is sent.
                return -112;
            }
            response = this.psamCard.transceive(In_APDUData);
        }
        if (response != null) {
            System.arraycopy(response, 0, Out_APDUData, 0, response.length);
            out_APDULen[0] = response.length;
            return ResultCode.SUCCESS.getValue();
        }
        // Returned when the card gives back no response.
        return -109;
    }


    /**
     * Holds the single instance. deviceService must already be set by getInstance before this
     * class is first accessed, because the constructor reads it.
     */
    public static class SingletonHolder
    {
        public static SmartCardService INSTANCE;

        static {
            SingletonHolder.INSTANCE = new SmartCardService();
        }
    }
}
