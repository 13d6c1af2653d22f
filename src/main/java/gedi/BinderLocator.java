package gedi;

import android.os.IBinder;

/**
 * Looks a system service up by name in the service manager.
 */
public class BinderLocator {
    public static final String DEVICE_SERVICE = "device_service";

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
