/*
 * Decides whether the running app holds a permission level by checking its first signing
 * certificate against vendor certificates on disk. getInstance keeps one checker per process over
 * the application context. hasPermissionLevel works the level out again on every call through
 * getLevel, which reads the package signature, parses it with readCertificate and asks signedBy
 * about each vendor file in turn.
 */
package gedi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * The app's level from its signing certificate: 0x01 customer, 0x02 enhanced, 0x04 factory, the
 * highest of the vendor certificates that signed it (the certificate directory's copy first, else
 * the system one); 0 when none did.
 */
public class CertificateChecker {
    /**
     * Searched before the system directory for each vendor file, so a copy here takes precedence
     * over the system one.
     */
    public static final String certDirectory = "/data/security/";
    private static final String[] TYPES = {"customer", "enhanced", "factory"};
    private static CertificateChecker instance;
    private final Context appContext;

    private CertificateChecker(Context context) {
        // The application context is kept rather than the caller's, so the process-wide singleton
        // holds no activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized CertificateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new CertificateChecker(context);
        }
        return instance;
    }

    public boolean hasPermissionLevel(int level) {
        // Levels compare as numbers, so a factory-signed app (4) also passes a check for 2 or 1.
        return getLevel() >= level;
    }

    private int getLevel() {
        int level = 0;
        try {
            Signature[] signatures = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return 0;
            }
            // Only the first signature is checked; any further signers are ignored.
            Certificate app = readCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            for (int i = 0; i < TYPES.length; i++) {
                String name = "posvendor_" + TYPES[i] + ".x509.crt";
                File file = new File(certDirectory + name);
                if (!file.isFile()) {
                    file = new File("/system/etc/security/" + name);
                }
                if (file.isFile() && signedBy(app, file)) {
                    // Assigned, not OR-ed: the loop runs customer, enhanced, factory, so with
                    // customer and factory both verifying the level ends as 4.
                    level = 1 << i;
                }
            }
        } catch (Exception e) {
            // A failure before the loop, such as the package not being found or its signature not
            // parsing, leaves the level at 0.
            Log.e("CertificateChecker", "getLevel: " + e);
        }
        return level;
    }

    private static boolean signedBy(Certificate app, File vendorFile) {
        try (InputStream in = new FileInputStream(vendorFile)) {
            // verify throws unless the app certificate's signature checks out under the vendor
            // key; that and an unreadable vendor file both give false.
            app.verify(readCertificate(in).getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Certificate readCertificate(InputStream in) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
}
