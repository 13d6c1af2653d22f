/*
 * Gives every test one shared TerminalServices and helpers to install or remove packages. The
 * clients under test keep the binders they got first, so the same TerminalServices object has to
 * be reused. services() creates it once, registers it again with the ServiceManager shadow on
 * every call, and resets its properties and printer status.
 */
package gedi;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one stand-in set all these tests share: the clients under test are singletons that keep the
 * binders they were first built with.
 */
final class Terminal {
    private static TerminalServices services;

    static TerminalServices services() {
        if (services == null) {
            services = new TerminalServices(RuntimeEnvironment.getApplication());
        }
        // Registered on every call, not only on creation, so each test finds the service under
        // DEVICE_SERVICE.
        ShadowServiceManager.addBinderService(BinderLocator.DEVICE_SERVICE, DeviceService.class, services);
        services.properties.clear();
        services.printer.status = 0;
        return services;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Tests call this to make the app's own permission or signature lookup fail.
     */
    static void uninstallSelf() {
        shadowOf(app().getPackageManager()).removePackage(app().getPackageName());
    }
}
