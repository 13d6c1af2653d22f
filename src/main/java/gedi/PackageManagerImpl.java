/*
 * Offers privileged package and system operations (silent install and uninstall, system update,
 * default launcher, ADB key), plus serial, version and model strings read from certificates stored
 * on the device. A lazily created shared instance binds installer, launcher and system-manager
 * interfaces once at construction. Any interface that fails to bind stays null, and the operations
 * check for that. Install and uninstall report through observer callbacks, so each runs the remote
 * call on a new thread and blocks the caller on a CountDownLatch; system update uses the same
 * thread-and-latch pattern. The install, uninstall, update and launcher operations first require
 * permission level 2 from CertificateChecker.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;

public class PackageManagerImpl implements IDeviceService {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PackageManagerImpl instance;
    private ILauncherManager launcherService;
    private IPackageInstaller installer;
    private ISystemManager systemManager;
    private Context appContext;
    private ServiceManager2 binderProvider;


    public static PackageManagerImpl getInstance(Context appContext) {
        if (null == instance) {
            synchronized (PackageManagerImpl.class) {
                if (null == instance) {
                    // Only the first call's context is used; contexts passed later are ignored.
                    instance = new PackageManagerImpl(appContext);
                }
            }
        }
        return instance;
    }


    private PackageManagerImpl(Context appContext) {
        // Keeps the application context, so the shared instance holds no shorter-lived context.
        this.appContext = appContext.getApplicationContext();
        initServices(this.appContext);
    }


    private void initServices(Context context) {
        try {
            binderProvider = ServiceManager2.getInstance(context);

            installer = IPackageInstaller.Stub.asInterface(ServiceManager2.getInstallerBinder());
            launcherService = ILauncherManager.Stub.asInterface(ServiceManager2.getLauncherBinder());
            systemManager = ISystemManager.Stub.asInterface(ServiceManager2.getSystemBinder());
            Log.d("PMImpl", "initFtPosSysSdk: init IBinders");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static X509Certificate parseCertificate(byte[] derCert) throws CertificateException, IOException, NullPointerException {
        InputStream is = new ByteArrayInputStream(derCert);

        try {
            // Input is DER bytes; a CertificateException propagates if they do not form an X.509
            // certificate.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(is);
        } finally {
            is.close();
        }

    }


    /**
     * Returns the value of the first subject field with its last three characters removed,
     * or an empty string if it cannot be extracted.
     */
    private String extractSubjectName(X509Certificate cert) {
        String serialNumber = "";

        if ((cert != null)) {

            // getName gives the RFC 2253 form, for example "CN=AB123456789,O=X", which the steps
            // below take apart.
            String subject = cert.getSubjectX500Principal().getName();
            if (!TextUtils.isEmpty(subject)) {
                // Splits on every comma and then on every "=", so only the text between the first
                // "=" and the next one in the first field is kept.
                String[] subjectTokens = subject.split("\\,");
                if (subjectTokens != null && subjectTokens.length > 0) {
                    String serialNumberField = subjectTokens[0];
                    if (!TextUtils.isEmpty(serialNumberField)) {
                        String[] serialNumberTokens = serialNumberField.split("=");
                        if ((serialNumberTokens != null) && (serialNumberTokens.length > 1)) {
                            String fieldValue = serialNumberTokens[1];
                            if (!TextUtils.isEmpty(fieldValue)) {
                                if (fieldValue.length() >= 3) {
                                    // For the value "AB123456789" this yields "AB123456"; a value
                                    // of exactly three characters yields an empty string, and a
                                    // shorter one leaves the empty default.
                                    serialNumber = fieldValue.substring(0, fieldValue.length() - 3);
                                }
                            }
                        }
                    }
                }
            }
        }

        return serialNumber;
    }


    private X509Certificate loadCertificate(int mask) throws CertificateException, IOException, RemoteException {
        String path = "";
        String oldPath = "";
        byte[] derData = null;

        // Masks 1, 2 and 4 select the customer, enhanced and factory certificate; any other mask
        // leaves both paths empty.
        switch (mask) {

            case 0x01:
                path = "/system/etc/security/posvendor_customer.x509.crt";
                oldPath = CertificateChecker.certDirectory + "posvendor_customer.x509.crt";
                break;

            case 0x02:
                path = "/system/etc/security/posvendor_enhanced.x509.crt";
                oldPath = CertificateChecker.certDirectory + "posvendor_enhanced.x509.crt";
                break;

            case 0x04:
                path = "/system/etc/security/posvendor_factory.x509.crt";
                oldPath = CertificateChecker.certDirectory + "posvendor_factory.x509.crt";
                break;
        }

        // Use the certificate directory copy when present, otherwise the system one
        if (systemManager == null || !systemManager.fileExists(oldPath)) {
            // Without a system manager the check is skipped and the system path is kept, though
            // nothing is read below.
            oldPath = path;
        }

        if (systemManager != null) {
            derData = systemManager.readFile(oldPath);
        } else {
            Log.e("PMImpl", "getCustomCertificates: mSystemManager is null");
        }

        // Stays null when no bytes were read, so getSerial and its siblings then get an empty
        // string from extractSubjectName.
        X509Certificate cert = null;

        if (derData != null) {
            cert = parseCertificate(derData);
        } else {
            Log.e("PMImpl", "getCustomCertificates: read key file returns keyBytes array null");
        }

        return cert;
    }

    @Override

    public int silentInstallKeepUserdata(final String path) throws RemoteException {
        // The privilege check comes first, so an unprivileged caller gets 136 even for an empty
        // path.
        if (!CertificateChecker.getInstance(this.appContext).hasPermissionLevel(2)) {
            Log.e("PMImpl", "silentInstallKeepUserdata: Error, application is neither enhanced nor factory type!");
            return 136;
        }
        // A one-element array lets the observer callback on another thread write the status; -206
        // remains if install throws before any callback.
        final int[] statusCode = new int[]{-206};
        if (TextUtils.isEmpty(path) || installer == null) {
            return -204;
        }


        final CountDownLatch latch = new CountDownLatch(1);
        // The remote call runs on its own thread while this one waits; the latch is released by
        // the observer or by the catch block, so a thrown call does not leave the caller waiting.
        new Thread(() -> {
            try {
                installer.install(path, new IInstallObserver.Stub() {
                    @Override
                    public void onInstallFinished(int returnCode, String packageName) {
                        statusCode[0] = returnCode;
                        latch.countDown();
                    }
                });
            } catch (Exception e) {
                latch.countDown();
                e.printStackTrace();
            }
        }).start();

        try {
            // If interrupted, the wait ends early and whatever statusCode holds at that moment is
            // returned, possibly the initial -206.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return statusCode[0];
    }

    @Override
    public boolean systemUpdate(final String path) {
        if (!CertificateChecker.getInstance(this.appContext).hasPermissionLevel(2)) {
            Log.e("PMImpl", "systemUpdate: Error, application is neither enhanced nor factory type!");
            return false;
        }
        final boolean[] result = {false};
        if (TextUtils.isEmpty(path) || systemManager == null) {
            return false;

        }

        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            // Stays false when systemUpdate throws, so an error and a refused update look the same
            // to the caller.
            boolean res = false;
            try {
                res = systemManager.systemUpdate(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is written before countDown, so the waiting thread reads the final value
            // after await returns.
            result[0] = res;
            latch.countDown();
            Log.i("PMImpl", "run: result=" + res);
        }).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    @Override
    public int silentUninstall(final String path) throws RemoteException {
        if (!CertificateChecker.getInstance(this.appContext).hasPermissionLevel(2)) {
            Log.e("PMImpl", "silentUninstall: Error, application is neither enhanced nor factory type!");
            return 136;
        }
        // -207 serves both as the missing-installer result and as the value left when uninstall
        // throws; the path is passed on without an emptiness check.
        final int[] statusCode = new int[]{-207};
        if (installer == null) {
            return -207;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            try {
                installer.uninstall(path, new IUninstallObserver.Stub() {
                    @Override
                    public void onUninstallFinished(String result, int returnCode) {
                        statusCode[0] = returnCode;
                        latch.countDown();
                    }
                });
            } catch (Exception e) {
                latch.countDown();
                e.printStackTrace();
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return statusCode[0];
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String className) throws RemoteException {
        if (!CertificateChecker.getInstance(this.appContext).hasPermissionLevel(2)) {
            Log.e("PMImpl", "setDefaultLauncher: Error, application is neither enhanced nor factory type!");
            return false;
        }

        // Empty names or an unbound launcher service give false without any remote call.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || launcherService == null)
            return false;
        return launcherService.setDefaultLauncher(packageName, className);
    }

    @Override
    public String getSerial() throws RemoteException, CertificateException, IOException {
        // An unreadable certificate or a subject that cannot be parsed yields an empty string,
        // while I/O and certificate parsing errors propagate.
        return extractSubjectName(getCustomerCertificate());
    }

    @Override
    public String getVersion() throws RemoteException, CertificateException, IOException {
        return extractSubjectName(getEnhancedCertificate());
    }

    @Override
    public String getModel() throws RemoteException, CertificateException, IOException {
        return extractSubjectName(getFactoryCertificate());
    }

    /**
     * Reads the factory certificate with mask 4 and returns null when no file data could be read.
     */
    public X509Certificate getFactoryCertificate() throws CertificateException, IOException, NullPointerException, RemoteException {
        return loadCertificate(4);
    }

    public X509Certificate getEnhancedCertificate() throws CertificateException, IOException, NullPointerException, RemoteException {
        return loadCertificate(2);
    }

    public X509Certificate getCustomerCertificate() throws CertificateException, IOException, NullPointerException, RemoteException {
        return loadCertificate(1);
    }

    @Override
    public int setPrivateAdbKey(String key) throws RemoteException {
        if (systemManager == null) {
            Log.e("PMImpl", "setPrivateAdbKey: Error, SystemManager is null!");
            // Returns 1 when the system manager is unbound instead of calling through.
            return 1;
        }
        return systemManager.setPrivateAdbKey(key);
    }

    @Override
    public int getInsiderCode(String alias) throws RemoteException {
        // Looks up the SDK service on every call instead of using fields bound at construction;
        // the same fixed error code covers a missing service and a missing insider binder.
        ISdkService sdkService = SdkServiceBinder.getService();
        if (sdkService == null) {
            return -536674300;
        }
        SystemInsider svc = SystemInsider.SystemInsiderStub.asInterface(sdkService.getInsiderBinder());
        if (svc == null) {
            return -536674300;
        }

        // The alias is checked only after both services are found, so a missing service takes
        // precedence over an empty alias.
        if (TextUtils.isEmpty(alias))
            return 1;

        return svc.queryCode(alias);
    }
}
