package gedi;

import android.os.RemoteException;

import java.io.IOException;
import java.security.cert.CertificateException;

public interface IDeviceService {
	int getStatusCode(String s) throws RemoteException;

	boolean isSupported(String s) throws RemoteException;

	int getErrorCode(String s) throws RemoteException;

	boolean checkPermission(String s, String s1) throws RemoteException;

	String getSerial() throws RemoteException, CertificateException, IOException;

	String getVersion() throws RemoteException, CertificateException, IOException;

	String getModel() throws RemoteException, CertificateException, IOException;

	int getLevel(String s) throws RemoteException;

	int getIndex(String s) throws RemoteException;
}
