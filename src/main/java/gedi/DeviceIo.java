/*
 * Declares smart-card reader operations: detection, opening or closing a reader, reset with
 * answer-to-reset, and APDU exchange through caller-supplied buffers.
 */
package gedi;

import android.os.RemoteException;

public interface DeviceIo {

	int iccDetect() throws RemoteException;
	int openCloseCardReader(int readerType, int readerMode) throws RemoteException;
	int resetEMV(int cardType, byte[] atr, int[] atrLen) throws RemoteException;
	int scSendAPDU(int cardMode, byte[] apdu, int apduLen, byte[] response, int[] responseLen) throws RemoteException;

}
