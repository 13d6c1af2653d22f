/*
 * Gives callers one shared audio device object that sounds the buzzer through remote device
 * services. getInstance stores the context and device service in static fields. The lazily created
 * instance then pulls system-property, sound and package-permission interfaces from that device
 * service. Each buzz call first pings the system-property service. If the ping fails, it rebuilds
 * all interfaces from a freshly located device service, then checks project support and permission
 * before driving the buzzer.
 */
package gedi;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Implementação DAL da biblioteca GEDI para Audio Device.
 */
public class AudioDalImpl implements IAudioDevice {
    private static Context appContext;
    PackageManagerApi permissionService;
    SystemPropertyService systemService;
    SoundService soundService;
    /**
     * Static so getInstance can set it before the holder class builds the instance; reconnect also
     * replaces it.
     */
    private static DeviceService deviceManager;

    private AudioDalImpl() {
        try {
            // A RemoteException here is only logged, so any field not yet assigned stays null; a
            // null systemService makes the next ping throw, which triggers reconnect.
            systemService = SystemPropertyService.Stub.asInterface(deviceManager.getSystemPropertyBinder());
            soundService = SoundService.Stub.asInterface(deviceManager.getSoundBinder());
            permissionService = PackageManagerApi.Stub.asInterface(deviceManager.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * Singleton
     */
    public static AudioDalImpl getInstance(Context context, DeviceService deviceService) {
        DebugLog.log("DAL_LIB_Audio", "getInstance ==");
        // These assignments must come before the first use of SingletonHolder, because its class
        // initialisation runs the constructor, which reads deviceManager; later calls overwrite
        // the static fields but return the instance already built.
        appContext = context;
        deviceManager = deviceService;
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static AudioDalImpl INSTANCE = new AudioDalImpl();
    }

    private void reconnect() {
        DebugLog.log("DAL_LIB_Audio", "checkIfNeed reBind");
        // Up to three attempts with a one-second pause after each failure, so a service that never
        // returns costs about three seconds; after the last failure the fields keep their old
        // values and no error is raised.
        final int MAX_TRY_COUNT = 3;
        final int SLEEP_TIME = 1000;

        int tryCount = 0;
        while (tryCount < MAX_TRY_COUNT) {
            try {
                IBinder iBinder = BinderLocator.getService(BinderLocator.DEVICE_SERVICE);
                deviceManager = DeviceService.Stub.asInterface(iBinder);
                systemService = SystemPropertyService.Stub.asInterface(deviceManager.getSystemPropertyBinder());
                soundService = SoundService.Stub.asInterface(deviceManager.getSoundBinder());
                permissionService = PackageManagerApi.Stub.asInterface(deviceManager.getPM());
                DebugLog.log("DAL_LIB_Audio", "reBindIfneed return");
                break;

            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("DAL_LIB_Audio", "reBindIfneed e is " + e);
                ++tryCount;
                DebugLog.log("DAL_LIB_Audio", "reBindIfneed tryTimes=" + tryCount);
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }

    private boolean isServiceBroken() {
        try {
            // Any exception counts as broken, including the null-reference failure when the
            // constructor left systemService unset.
            systemService.ping();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("DAL_LIB_Audio", "checkIfNeed e is " + e);
            return true;
        }
        return false;
    }

    private void checkAndReconnect() {
        if (isServiceBroken()) {
            reconnect();
        }
    }

    private void verifyDeviceAndPermission(String feature, String permissionType) throws RemoteException {
        // Project support is checked before permission, and both failures surface as
        // RemoteException, so callers see one error type.
        if (!ProjectValidator.isSupported(getProjectName(), feature)) {
            throw new RemoteException(ProjectValidator.getUnsupportedMessage());
        }

        if (!hasPackagePermission(permissionType)) {
            throw new RemoteException(DebugLog.permissionDeniedMessage());
        }
    }

    private String getProjectName() throws RemoteException {
        return systemService.getProperty("ro.device.project", "Z3909");
    }

    private boolean hasPackagePermission(String permissionType) throws RemoteException {
        // When the check is disabled, this returns true without asking the package service.
        if (DebugLog.isPermissionCheckEnabled() && !permissionService.hasPermission(appContext.getPackageName(), permissionType)) {
            DebugLog.log("DAL_LIB_Audio", DebugLog.permissionDeniedMessage());
            return false;
        }
        return true;
    }

    @Override
    public int buzz(int frequency, int duration) throws RemoteException {
        // Runs before verification because verification itself queries systemService and
        // permissionService.
        this.checkAndReconnect();
        DebugLog.log("DAL_LIB_Audio", "buzzer==freq ==" + frequency + "duration" + duration);
        verifyDeviceAndPermission("buzzer", "customer");
        BuzzerDriver.beep(frequency, duration);
        // Success is returned whenever nothing was thrown; beep gives no result to inspect here.
        return ResultCode.SUCCESS.getValue();
    }

}
