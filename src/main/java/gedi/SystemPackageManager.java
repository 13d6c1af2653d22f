package gedi;

import android.os.RemoteException;

import java.security.cert.X509Certificate;

/**
 * Package management on the terminal: installs, updates, the launcher, the signing keys and the
 * signature level of an app.
 */
public interface SystemPackageManager {
    int install(String apkPath) throws RemoteException;

    boolean systemUpdate(String packagePath) throws RemoteException;

    int uninstall(String packagePath) throws RemoteException;

    boolean setDefaultLauncher(String packageName, String className) throws RemoteException;

    int setFactoryKey(String keyFilePath) throws RemoteException;

    int setEnhancedKey(String keyFilePath) throws RemoteException;

    int setCustomerKey(String keyFilePath) throws RemoteException;

    X509Certificate getFactoryKey() throws RemoteException;

    X509Certificate getEnhancedKey() throws RemoteException;

    X509Certificate getCustomerKey() throws RemoteException;

    SignatureType getAppSignature(String packageName) throws RemoteException;
}
