package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * Calls return int codes; RemoteException means the binder call failed, not the printer.
 */
public interface IPrinterService {
     int getStatus() throws RemoteException;

     int getPaperUsage() throws RemoteException;

     int drawPicture(Bitmap bitmap, int width, int height, Alignment align, int leftDistance) throws RemoteException;

     int drawString(String str, FontConfig config, StringStyle style, int MarginLeft, int Align) throws RemoteException;

     int output() throws RemoteException;

     int setPrintDensity(int desity) throws RemoteException;

     /**
      * Results are written into the caller's status array.
      */
     int readStatus(int[] status) throws RemoteException;

     int writeData(int fontSize, byte[] Data) throws RemoteException;

     int getSetting(int data) throws RemoteException;

     void setThreshold(int Threshold) throws RemoteException;
}
