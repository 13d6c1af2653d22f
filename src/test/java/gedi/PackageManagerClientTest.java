/*
 * Tests PackageManagerClient over the simulated terminal services. Signature classes come from
 * comparing each package's signing certificate, and privileged calls are refused with fixed
 * messages. Each failure is checked by its message text, taken from DebugLog and ProjectValidator,
 * so the test follows those strings.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerClientTest {
    private TerminalServices terminal;
    private PackageManagerClient pm;

    @Before
    public void setUp() {
        terminal = Terminal.services();
        pm = PackageManagerClient.getInstance(Terminal.app(), terminal);
    }

    @Test
    public void appSignatureComesFromTheSigningCertificate() throws Exception {
        // The property service is stopped first, so these lookups must work without it.
        terminal.killPropertyService();
        // Packages signed with the same certificate as android count as SYSTEM, a different
        // certificate counts as CUSTOMER, and an absent package is UNKNOWN.
        Terminal.install("android", "0a0b");
        Terminal.install("com.example.settings", "0a0b");
        Terminal.install("com.example.pay", "0c0d");
        assertEquals(SignatureType.SYSTEM, pm.getAppSignature("com.example.settings"));
        assertEquals(SignatureType.CUSTOMER, pm.getAppSignature("com.example.pay"));
        assertEquals(SignatureType.UNKNOWN, pm.getAppSignature("com.example.absent"));
    }

    @Test
    public void enhancedAndFactoryCallsAreRefusedHere() {
        ThrowingRunnable[] calls = {
                () -> pm.install("/sdcard/app.apk"), () -> pm.systemUpdate("/sdcard/update.zip"),
                () -> pm.uninstall("com.example.pay"), () -> pm.setDefaultLauncher("com.example.pay", "Home"),
                () -> pm.setFactoryKey("/sdcard/k.pem"), () -> pm.setEnhancedKey("/sdcard/k.pem"),
                () -> pm.setCustomerKey("/sdcard/k.pem"), () -> pm.getFactoryKey(), () -> pm.getEnhancedKey(),
                () -> pm.getCustomerKey()};
        for (ThrowingRunnable call : calls) {
            // Every install, update, launcher and key call must throw the permission-denied
            // message.
            assertEquals(DebugLog.permissionDeniedMessage(), assertThrows(RemoteException.class, call).getMessage());
        }
        // Once the caller itself is uninstalled, even the signature lookup is refused.
        Terminal.uninstallSelf();
        assertEquals(DebugLog.permissionDeniedMessage(),
                assertThrows(RemoteException.class, () -> pm.getAppSignature("android")).getMessage());
    }

    @Test
    public void callsFailOnAnUnknownProject() {
        // An unrecognised project property makes calls fail with the unsupported message.
        terminal.properties.put("ro.device.project", "Z0000");
        assertEquals(ProjectValidator.getUnsupportedMessage(), assertThrows(RemoteException.class, () -> pm.install("/sdcard/app.apk")).getMessage());
    }
}
