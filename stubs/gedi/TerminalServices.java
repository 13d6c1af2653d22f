// Stand-in for the terminal vendor's service process behind DeviceService: it hands out the system
// property, sound, package-manager, printer and card-reader services.
package gedi;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class TerminalServices extends DeviceService.Stub {
    public final Map<String, String> properties = new HashMap<>();
    public float batteryLevel = 100;
    public final PackageServer packages;
    public final PrinterServer printer = new PrinterServer();
    public final CardReaderServer.Icc icc = new CardReaderServer.Icc();
    public final CardReaderServer.Psam[] psam = {new CardReaderServer.Psam(), new CardReaderServer.Psam()};
    public final CardReaderServer.Magnetic magnetic = new CardReaderServer.Magnetic();
    public final CardReaderServer.Contactless contactless = new CardReaderServer.Contactless();
    private final SoundService.Stub sound = new SoundService.Stub() { };
    private PropertyServer propertyServer = new PropertyServer();

    public TerminalServices(Context context) {
        packages = new PackageServer(context);
    }

    /**
     * The system property service's process dies: binders to it answer no more, and the next
     * lookup hands out a new one over the same properties.
     */
    public synchronized void killPropertyService() {
        propertyServer.dead = true;
        propertyServer = new PropertyServer();
    }

    @Override
    public synchronized IBinder getSystemPropertyBinder() {
        return propertyServer;
    }

    @Override
    public IBinder getSoundBinder() {
        return sound;
    }

    @Override
    public IBinder getPM() {
        return packages;
    }

    @Override
    public IBinder getPrinterBinder() {
        return printer;
    }

    @Override
    public IBinder getIccCardBinder() {
        return icc;
    }

    @Override
    public IBinder getMagneticCardBinder() {
        return magnetic;
    }

    @Override
    public IBinder getContactlessCardBinder() {
        return contactless;
    }

    /**
     * Slots 1 and 2; no other.
     */
    @Override
    public IBinder getPsamBinder(int slot) {
        return slot == 1 || slot == 2 ? psam[slot - 1] : null;
    }

    class PropertyServer extends SystemPropertyService.Stub {
        boolean dead;

        private void check() throws DeadObjectException {
            if (dead) {
                // Unlike Android, where the binder proxy on the caller's side raises
                // DeadObjectException once the hosting process is gone, this stub throws it from
                // the server object's own methods, and an old binder keeps answering nothing but
                // this exception.
                throw new DeadObjectException();
            }
        }

        @Override
        public void ping() throws DeadObjectException {
            check();
        }

        @Override
        public String getProperty(String key, String defaultValue) throws DeadObjectException {
            check();
            synchronized (properties) {
                return properties.getOrDefault(key, defaultValue);
            }
        }

        @Override
        public void setProperty(String key, String value) throws DeadObjectException {
            check();
            synchronized (properties) {
                properties.put(key, value);
            }
        }

        @Override
        public float getBatteryLevel() throws DeadObjectException {
            check();
            return batteryLevel;
        }
    }
}
