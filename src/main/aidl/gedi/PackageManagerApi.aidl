package gedi;

import gedi.CertificateInfo;

interface PackageManagerApi {
    boolean hasPermission(String packageName, String level);
    int install(String apkPath);
    int installKeepUserdata(String apkPath);
    boolean systemUpdate(String packagePath);
    int uninstall(String packageName);
    boolean setDefaultLauncher(String packageName, String className);
    int setFactoryKey(String packageName, String keyFilePath);
    int setEnhancedKey(String packageName, String keyFilePath);
    int setCustomerKey(String packageName, String keyFilePath);
    CertificateInfo getFactoryKey();
    CertificateInfo getEnhancedKey();
    CertificateInfo getCustomerKey();
    int getAppSignature(String packageName);
}
