/*
 * Tests PackageManagerImpl against a PosSystemServer rooted in a temporary folder and, where
 * needed, a bound SdkServiceServer. The files the server reads or writes are paths under that
 * folder, so each test builds its certificates and inputs there and checks the results on disk.
 * Singletons are cleared through their static fields before each test, so a server or binding from
 * one test is not seen by the next.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindServiceAsUser.class)
public class PackageManagerImplTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // The static instances are reset because getInstance would otherwise return an object
        // built against the previous test's folder and services.
        ServiceManager2.instance = null;
        ServiceManager2.posService = null;
        ServiceManager2.appContext = null;
        clear(PackageManagerImpl.class, "instance");
        clear(SdkServiceBinder.class, "service");
        // The POS system API permission is granted so that the app passes the permission check in
        // these tests.
        shadowOf(app).grantPermissions(PermissionChecker.POS_SYSTEM_API);
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // The field is static, so it is set on a null receiver.
        field.set(null, null);
    }

    private PosSystemServer serve() {
        return ServiceManager2Test.serve(app, new PosSystemServer(root.getRoot()));
    }

    private File file(String path) {
        File file = new File(root.getRoot(), path);
        // Parent folders are created so the caller can write the file directly.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A DER certificate whose subject starts with CN=cn, made by the JDK's keytool. */
    private byte[] certificate(String cn) throws Exception {
        File store = new File(root.getRoot(), "keys.p12");
        // keytool makes an EC key pair with a one-day self-signed certificate in a PKCS12 store;
        // the alias and CN are both cn, so the certificate is found by cn below.
        String[] args = {System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", cn, "-keyalg", "EC", "-dname", "CN=" + cn + ",O=Test", "-validity", "1", "-keystore", store.getPath(), "-storepass", "secret"};
        // Exit code 0 is required, and output goes to a log file instead of the test output.
        assertEquals(0, new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(new File(root.getRoot(), "log")).start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // getEncoded gives the DER bytes that are written to the certificate files.
        return keys.getCertificate(cn).getEncoded();
    }

    @Test
    public void levelTwoCallsAreRefusedWithoutVendorCertificate() throws Exception {
        // No vendor certificate is written, so every call here is refused.
        serve();
        Files.write(file("sdcard/app.apk").toPath(), new byte[]{1});
        PackageManagerImpl pm = PackageManagerImpl.getInstance(app);
        // Refusals show as 136 from the install and uninstall calls and as false from the others,
        // and the files a successful call would create must not exist.
        assertEquals(136, pm.silentInstallKeepUserdata("sdcard/app.apk"));
        assertFalse(pm.systemUpdate("sdcard/app.apk"));
        assertEquals(136, pm.silentUninstall("app"));
        assertFalse(pm.setDefaultLauncher("app", "app.Main"));
        assertFalse(file("data/app/app.apk").exists());
        assertFalse(file("cache/recovery/command").exists());
    }

    @Test
    public void serialVersionAndModelComeFromCertificateSubjects() throws Exception {
        serve();
        String security = "system/etc/security/posvendor_";
        // Two customer certificates are written, and the serial matches the one under
        // certDirectory: SN0042XYZ gives SN0042, while the enhanced subject V2ABC gives version
        // V2.
        Files.write(file(CertificateChecker.certDirectory + "posvendor_customer.x509.crt").toPath(), certificate("SN0042XYZ"));
        Files.write(file(security + "customer.x509.crt").toPath(), certificate("SN0001XYZ"));
        Files.write(file(security + "enhanced.x509.crt").toPath(), certificate("V2ABC"));
        PackageManagerImpl pm = PackageManagerImpl.getInstance(app);
        assertEquals("SN0042", pm.getSerial());
        assertEquals("V2", pm.getVersion());
        // No model source is written, so the model is empty.
        assertEquals("", pm.getModel());
    }

    @Test
    public void adbKeyAndInsiderCodeReachTheServices() throws Exception {
        serve();
        SdkServiceServer sdk = new SdkServiceServer();
        // Registers code 42 for alias on the SDK service, which is bound to the package's intent
        // below.
        sdk.insider.putCode("alias", 42);
        Intent it = new Intent(SdkServiceBinder.ACTION).setPackage(SdkServiceBinder.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(SdkServiceBinder.PACKAGE, "SdkService"), sdk);
        PackageManagerImpl pm = PackageManagerImpl.getInstance(app);
        assertEquals(0, pm.setPrivateAdbKey("QAAAAkey user@host"));
        // The key is written with a trailing newline to the adb_keys file under the root.
        assertEquals("QAAAAkey user@host\n", new String(Files.readAllBytes(file("data/misc/adb/adb_keys").toPath())));
        assertEquals(42, pm.getInsiderCode("alias"));
        // An empty alias gives 1 from the service.
        assertEquals(1, pm.getInsiderCode(""));
    }

    @Test
    public void withoutServicesTheFallbacksAreReturned() throws Exception {
        // Neither the server nor the SDK service is set up, so each call returns its fallback
        // value as asserted.
        PackageManagerImpl pm = PackageManagerImpl.getInstance(app);
        assertEquals(1, pm.setPrivateAdbKey("key"));
        assertEquals(-536674300, pm.getInsiderCode(""));
        assertEquals("", pm.getSerial());
    }
}
