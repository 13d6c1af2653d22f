/*
 * Wraps a remote package-management service and a system-property service behind the
 * SystemPackageManager calls: installing and removing apps, system update, default launcher, three
 * levels of key files and app signature lookup. Each public call first pings the property service
 * and rebinds if the ping fails. It then requires the project to support the named case and the
 * caller to hold a permission level, and finally forwards the request to the service. Install and
 * uninstall results are translated from the service's negative codes into the library's own codes,
 * with 0 kept for success. getInstance must run before the singleton is first created, because the
 * constructor reads the static service it stores.
 */
package gedi;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.cert.X509Certificate;

public class PackageManagerClient implements SystemPackageManager {

    PackageManagerApi packageManagerApi;
    SystemPropertyService systemServiceApi;

    /**
     * Static, and overwritten by every getInstance call and by rebind, while the singleton is
     * built only once; a later getInstance with a different service does not refresh the proxies
     * until a rebind happens.
     */
    private static DeviceService systemService;
    /**
     * Supplies the caller's package name for permission checks and key calls.
     */
    private static Context context;

    /**
     * The nested holder defers construction until Holder.INSTANCE is first read; getInstance reads
     * it only after assigning context and systemService.
     */
    public static class Holder{
        public static PackageManagerClient INSTANCE = new PackageManagerClient();
    }

    private PackageManagerClient(){
        try {
            // A RemoteException here is only printed and leaves the proxies null; the first public
            // call then finds the ping failing and rebinds.
            systemServiceApi = SystemPropertyService.Stub.asInterface(systemService.getSystemPropertyBinder());
            packageManagerApi = PackageManagerApi.Stub.asInterface(systemService.getPM());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static PackageManagerClient getInstance(Context applicationContext, DeviceService ss){
        DebugLog.log("DAL_LIB_PM","getInstance ==");
        context = applicationContext;
        systemService = ss;
        return Holder.INSTANCE;
    }

    // Reconnects to the device service, trying up to three times one second apart
    private void rebind(){
        int maxTryTimes = 3;
        int tryTimes = 0;
        DebugLog.log("DAL_LIB_PM","checkIfNeed reBind");
        while (tryTimes < maxTryTimes) {
            try {
                // Each attempt looks the device service up again and rebuilds both proxies; if an
                // attempt fails midway, the fields it already assigned stay in place. After the
                // third failure the method returns without reporting it.
                systemService = DeviceService.Stub.asInterface(BinderLocator.getService(BinderLocator.DEVICE_SERVICE));
                systemServiceApi = SystemPropertyService.Stub.asInterface(systemService.getSystemPropertyBinder());
                packageManagerApi = PackageManagerApi.Stub.asInterface(systemService.getPM());
                DebugLog.log("DAL_LIB_PM","reBindIfneed return");

                break;
            } catch(Exception e){
                e.printStackTrace();
                DebugLog.log("DAL_LIB_PM","reBindIfneed e is " + e);
                tryTimes = tryTimes + 1;
                DebugLog.log("DAL_LIB_PM","reBindIfneed tryTimes=" + tryTimes);
                try {
                    // The sleep also follows the final failed attempt, so three failures cost
                    // about three seconds.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private boolean isServiceBroken(){
        try {
            // Any exception counts as broken, including the NullPointerException raised while the
            // proxy is still null.
            systemServiceApi.ping();
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.log("DAL_LIB_PM","checkIfNeed e is " + e);
            return true;
        }
        return false;
    }
    private void checkAndRebind(){
        if(isServiceBroken()){
            rebind();
        }
    }
    // Maps a system install result code to the library's own result code
    private int mapInstallCode(int systemCode){

        int vendorCode =0;

        // Codes -1 to -25 and -100 to -115 have entries, except -114; anything unlisted, including
        // the -10000 that install uses for a timeout, becomes 12100. For example, -3 gives 12113
        // and -114 gives 12100. Callers map only non-zero codes, so success never reaches this
        // switch.
        switch (systemCode){
            case -1:
                vendorCode = 12109;
                break;
            case -2:
                vendorCode = 12112;
                break;
            case -3:
                vendorCode = 12113;
                break;
            case -4:
                vendorCode = 12121;
                break;
            case -5:
                vendorCode = 12110;
                break;
            case -6:
                vendorCode = 12130;
                break;
            case -7:
                vendorCode = 12131;
                break;
            case -8:
                vendorCode = 12132;
                break;
            case -9:
                vendorCode = 12133;
                break;
            case -10:
                vendorCode = 12134;
                break;
            case -11:
                vendorCode = 12135;
                break;
            case -12:
                vendorCode = 12136;
                break;
            case -13:
                vendorCode = 12137;
                break;
            case -14:
                vendorCode = 12138;
                break;
            case -15:
                vendorCode = 12139;
                break;
            case -16:
                vendorCode = 12140;
                break;
            case -17:
                vendorCode = 12141;
                break;
            case -18:
                vendorCode = 12142;
                break;
            case -19:
                vendorCode = 12114;
                break;
            case -20:
                vendorCode = 12115;
                break;
            case -21:
                vendorCode = 12122;
                break;
            case -22:
                vendorCode = 12123;
                break;
            case -23:
                vendorCode = 12116;
                break;
            case -24:
                vendorCode = 12124;
                break;
            case -25:
                vendorCode = 12143;
                break;
            case -100:
                vendorCode = 12118;
                break;
            case -101:
                vendorCode = 12119;
                break;
            case -102:
                vendorCode = 12144;
                break;
            case -103:
                vendorCode = 12125;
                break;
            case -104:
                vendorCode = 12126;
                break;
            case -105:
                vendorCode = 12127;
                break;
            case -106:
                vendorCode = 12120;
                break;
            case -107:
                vendorCode = 12145;
                break;
            case -108:
                vendorCode = 12128;
                break;
            case -109:
                vendorCode = 12129;
                break;
            case -110:
                vendorCode = 12154;
                break;
            case -111:
                vendorCode = 12146;
                break;
            case -112:
                vendorCode = 12111;
                break;
            case -113:
                vendorCode = 12147;
                break;
            case -115:
                vendorCode = 12108;
                break;
            default:
                vendorCode = 12100;
                break;
        }
        return vendorCode;
    }

    // Maps a system uninstall result code to the library's own result code
    private int mapUninstallCode(int systemCode){

        int vendorCode =0;

        // Only -1 to -6 are listed, mapping in order to 12148 through 12153; any other code, such
        // as -7, gives 12100.
        switch (systemCode){
            case -1:
                vendorCode = 12148;
                break;
            case -2:
                vendorCode = 12149;
                break;
            case -3:
                vendorCode = 12150;
                break;
            case -4:
                vendorCode = 12151;
                break;
            case -5:
                vendorCode = 12152;
                break;
            case -6:
                vendorCode = 12153;
                break;
            default:
                vendorCode = 12100;
                break;
        }
        return vendorCode;
    }

    /**
     * Both checks throw RemoteException. The project check runs first, so an unsupported case is
     * reported even when the caller also lacks permission. caseCode names the operation and pvName
     * the permission level, which is enhanced, factory or customer in this class.
     */
    private void checkInstallAllowed(String caseCode, String pvName) throws RemoteException{
        if(ProjectValidator.isSupported(getProjectName(), caseCode)) {
            if (!hasPermission(pvName)) {
                throw new RemoteException(DebugLog.permissionDeniedMessage());
            }

        }else {
            throw new RemoteException(ProjectValidator.getUnsupportedMessage());
        }
    }
    private String getProjectName() throws RemoteException{
        // Fetched from the property service on every call, with a fallback project name passed as
        // the second argument.
        return systemServiceApi.getProperty("ro.device.project", "Z3909");
    }

    private boolean hasPermission(String s) throws RemoteException {
        // With permission checking disabled, every level is granted; otherwise the
        // package-management service decides for this app's package name.
        if (DebugLog.isPermissionCheckEnabled()) {
            boolean flag = packageManagerApi.hasPermission(context.getPackageName(), s);
            if (!flag) {
                DebugLog.log("DAL_LIB_PM", "no Permission");
                return false;
            }
        }
        return true;
    }

    @Override
    public int install(String apkPath) throws RemoteException {
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "appPath=" + apkPath);

        checkInstallAllowed("silentInstallKeepUserdata", "enhanced");
        int installResultCode = 0;
        // The do-while(false) block lets each path break straight to the shared result mapping
        // below.
        do {
            // Projects other than the two named here make a single direct install call. Those two
            // use the keep-userdata path below, whose final result arrives later through a
            // property. The project name may be fetched twice by this test.
            if(!"Z3909".equals(getProjectName()) && !"Z3326".equals(getProjectName())) {
                installResultCode = packageManagerApi.install(apkPath);
                break;
            }

            // These models report the install result through a system property, which is polled here
            systemServiceApi.setProperty("sys.app_install.result", "");
            installResultCode = packageManagerApi.installKeepUserdata(apkPath);
            // A non-zero code means the request itself failed, so there is nothing to poll for.
            if(0 != installResultCode){
                break;
            }
            try {
                int retryCount = 0;
                do {
                    // Each poll also pings and may rebind, which can add up to about three seconds
                    // to that poll.
                    checkAndRebind();
                    String resultCode = systemServiceApi.getProperty("sys.app_install.result", "");
                    DebugLog.log("DAL_LIB_PM", "resultCodeString=[" + resultCode + "]");
                    if (!TextUtils.isEmpty(resultCode)) {
                        // A non-numeric value throws NumberFormatException, which the catch below
                        // turns into -10000, the same as a timeout.
                        installResultCode = Integer.parseInt(resultCode);
                        break;
                    }
                    Thread.sleep(100L);
                } while(++retryCount < 300000);

                // The loop allows 300000 polls 100 ms apart, roughly 30000 seconds, before giving
                // up with -10000.
                if (retryCount >= 300000) {
                    DebugLog.log("DAL_LIB_PM", "silentInstallKeepUserdata timeout!");
                    installResultCode = -10000;
                }
            }catch (Exception e){
                DebugLog.log("DAL_LIB_PM", "silentInstallKeepUserdata install ee=" + e);
                installResultCode = -10000;
            }
        }while(false);

        DebugLog.log("DAL_LIB_PM", "system installResultCode=" + installResultCode);
        int vendorInstallCode = 0;
        // Success stays 0; for example, a result of -4 becomes 12121.
        if(0 != installResultCode){
            vendorInstallCode = mapInstallCode(installResultCode);
        }
        DebugLog.log("DAL_LIB_PM", "change to acme installResultCode=" + vendorInstallCode);

        return vendorInstallCode;
    }

    @Override
    public boolean systemUpdate(String packagePath) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "systemUpdate=packagePath ==" + packagePath);

        checkInstallAllowed("systemUpdate", "enhanced");

        String productName = getProjectName();
        // The battery guard is skipped for one project; for the others, a level of 24.9 is refused
        // and 25 is allowed.
        if(!"Z1018".equals(productName)) {
            Float batteryLevel = systemServiceApi.getBatteryLevel();
            DebugLog.log("DAL_LIB_PM", "systemUpdate=batteryLevel ==" + batteryLevel);
            if (batteryLevel < 25) {
                DebugLog.log("DAL_LIB_PM", "system update is not allowed if the battery level is less than 25%");
                throw new RemoteException("system update is not allowed if the battery level is less than 25%");
            }
        }

        // Returns the service's boolean unchanged; the battery check above throws instead of
        // returning false.
        return packageManagerApi.systemUpdate(packagePath);
    }

    @Override
    public int uninstall(String packagePath) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "silentUninstall=packageName ==" + packagePath);

        checkInstallAllowed("silentUninstall", "enhanced");

        int uninstallResultCode = packageManagerApi.uninstall(packagePath);
        DebugLog.log("DAL_LIB_PM", "system uninstallResultCode=" + uninstallResultCode);

        int vendorUninstallCode = 0;
        // A zero result passes through as 0; a failure such as -2 becomes 12149.
        if(0 != uninstallResultCode) {
            vendorUninstallCode = mapUninstallCode(uninstallResultCode);
        }
        DebugLog.log("DAL_LIB_PM", "change to acme uninstallResultCode=" + vendorUninstallCode);

        return vendorUninstallCode;
    }

    @Override
    public boolean setDefaultLauncher(String packageName, String className) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "setDefaultLauncher=packageName ==" + packageName + "className=" + className);

        checkInstallAllowed("setDefaultLauncher", "enhanced");

        return packageManagerApi.setDefaultLauncher(packageName,className);
    }

    @Override
    public int setFactoryKey(String keyFilePath) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "setFactoryKey keyPath ==" + keyFilePath);

        // Setting any of the three key files needs the factory permission level, and the app's own
        // package name is sent along with the path.
        checkInstallAllowed("setFactoryKey", "factory");

        return packageManagerApi.setFactoryKey(context.getPackageName(), keyFilePath);

    }

    @Override
    public int setEnhancedKey(String keyFilePath) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "setEnhancedKey keyPath ==" + keyFilePath);

        checkInstallAllowed("setEnhancedKey", "factory");

        return packageManagerApi.setEnhancedKey(context.getPackageName(), keyFilePath);

    }

    @Override
    public int setCustomerKey(String keyFilePath) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "setCustomerKey keyPath ==" + keyFilePath);

        checkInstallAllowed("setCustomerKey", "factory");

        return packageManagerApi.setCustomerKey(context.getPackageName(), keyFilePath);

    }

    @Override
    public X509Certificate getFactoryKey() throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "getFactoryKey");

        checkInstallAllowed("getFactoryKey", "factory");

        X509Certificate x509Certificate = null;
        // A null certificate record from the service yields a null return rather than an
        // exception.
        CertificateInfo cerInfo = packageManagerApi.getFactoryKey();
        if(null != cerInfo) {
            x509Certificate = cerInfo.getCertificate();
        }else{
            DebugLog.log("DAL_LIB_PM", "getFactoryKey cerInfo is null");
        }
        return  x509Certificate;

    }

    @Override
    public X509Certificate getEnhancedKey() throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "getEnhancedKey");

        checkInstallAllowed("getEnhancedKey", "factory");

        X509Certificate x509Certificate = null;
        CertificateInfo cerInfo = packageManagerApi.getEnhancedKey();
        if(null != cerInfo) {
            x509Certificate = cerInfo.getCertificate();
        }else{
            DebugLog.log("DAL_LIB_PM", "getEnhancedKey cerInfo is null");
        }
        return  x509Certificate;

    }

    @Override
    public X509Certificate getCustomerKey() throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "getCustomerKey");

        checkInstallAllowed("getCustomerKey", "factory");



        X509Certificate x509Certificate = null;
        CertificateInfo cerInfo = packageManagerApi.getCustomerKey();
        if(null != cerInfo) {
            x509Certificate = cerInfo.getCertificate();
        }else{
            DebugLog.log("DAL_LIB_PM", "getCustomerKey cerInfo is null");
        }
        return  x509Certificate;

    }

    @Override
    public SignatureType getAppSignature(String packageName) throws RemoteException{
        checkAndRebind();
        DebugLog.log("DAL_LIB_PM", "getAppSignature packageName=[" + packageName + "]");

        // Reading a signature type needs only the customer level, unlike the key calls.
        checkInstallAllowed("getAppSignature", "customer");

        SignatureType sigType = SignatureType.UNKNOWN;
        int typeCode = packageManagerApi.getAppSignature(packageName);
        DebugLog.log("DAL_LIB_PM", "getAppSignature type=[" + typeCode + "]");
        // The service's int is matched against the codes of four SignatureType constants; any
        // other value falls to UNKNOWN.
        if(typeCode == SignatureType.CUSTOMER.getCode()){
            sigType = SignatureType.CUSTOMER;
        }else if(typeCode == SignatureType.ENHANCED.getCode()){
            sigType = SignatureType.ENHANCED;
        }else if(typeCode == SignatureType.FACTORY.getCode()){
            sigType = SignatureType.FACTORY;
        }else if(typeCode == SignatureType.SYSTEM.getCode()){
            sigType = SignatureType.SYSTEM;
        }else{
            sigType = SignatureType.UNKNOWN;
        }
        return sigType;

    }

}
