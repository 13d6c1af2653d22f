// Stand-in for the terminal vendor's package-manager service. It grants the "customer" level to an
// installed package and never "enhanced" or "factory", which need the vendor's signature that no
// app here has: the calls needing those are refused. An app's signature level comes from its
// signing certificate: the platform's makes it SYSTEM, any other CUSTOMER.
package gedi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageServer extends PackageManagerApi.Stub {
    /** Android's PackageManager codes for a caller the device does not allow. */
    static final int INSTALL_FAILED_USER_RESTRICTED = -111;
    static final int DELETE_FAILED_USER_RESTRICTED = -3;
    private final Context context;

    public PackageServer(Context context) {
        this.context = context;
    }

    private PackageInfo installed(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean hasPermission(String packageName, String level) {
        return "customer".equals(level) && installed(packageName) != null;
    }

    @Override
    public int install(String apkPath) {
        return INSTALL_FAILED_USER_RESTRICTED;
    }

    @Override
    public int installKeepUserdata(String apkPath) {
        return INSTALL_FAILED_USER_RESTRICTED;
    }

    @Override
    public boolean systemUpdate(String packagePath) {
        return false;
    }

    @Override
    public int uninstall(String packageName) {
        return DELETE_FAILED_USER_RESTRICTED;
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String className) {
        return false;
    }

    @Override
    public int setFactoryKey(String packageName, String keyFilePath) {
        return ResultCode.Fail.getValue();
    }

    @Override
    public int setEnhancedKey(String packageName, String keyFilePath) {
        return ResultCode.Fail.getValue();
    }

    @Override
    public int setCustomerKey(String packageName, String keyFilePath) {
        return ResultCode.Fail.getValue();
    }

    @Override
    public CertificateInfo getFactoryKey() {
        return null;
    }

    @Override
    public CertificateInfo getEnhancedKey() {
        return null;
    }

    @Override
    public CertificateInfo getCustomerKey() {
        return null;
    }

    @Override
    public int getAppSignature(String packageName) {
        PackageInfo info = installed(packageName);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return SignatureType.UNKNOWN.getCode();
        }
        if (context.getPackageManager().checkSignatures(packageName, "android") == PackageManager.SIGNATURE_MATCH) {
            return SignatureType.SYSTEM.getCode();
        }
        return SignatureType.CUSTOMER.getCode();
    }
}
