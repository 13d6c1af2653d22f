package gedi;

import android.os.RemoteException;

/**
 * Operations on one device; each returns an int and may throw RemoteException.
 */
public interface DeviceIo {

	int getState() throws RemoteException;
	int control(int ctlId, int value) throws RemoteException;
	int transceive(int procId, byte[] param, int[] paramSize) throws RemoteException;
	int exchange(int procId, byte[] param, int paramSize, byte[] data, int[] dataSize) throws RemoteException;

}
