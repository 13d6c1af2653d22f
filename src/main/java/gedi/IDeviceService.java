/*
 * Declares device-management calls: silent package install and uninstall, a system update from a
 * path, choosing the default launcher, reading serial, version and model, setting a private ADB
 * key and looking up a code by alias. Every call can throw RemoteException, and the three identity
 * getters also declare certificate and I/O failures.
 */
package gedi;

import android.os.RemoteException;

import java.io.IOException;
import java.security.cert.CertificateException;

public interface IDeviceService {
	int silentInstallKeepUserdata(String path) throws RemoteException;

	boolean systemUpdate(String path) throws RemoteException;

	int silentUninstall(String packageName) throws RemoteException;

	boolean setDefaultLauncher(String packageName, String className) throws RemoteException;

	String getSerial() throws RemoteException, CertificateException, IOException;

	String getVersion() throws RemoteException, CertificateException, IOException;

	String getModel() throws RemoteException, CertificateException, IOException;

	int setPrivateAdbKey(String key) throws RemoteException;

	int getInsiderCode(String alias) throws RemoteException;
}
