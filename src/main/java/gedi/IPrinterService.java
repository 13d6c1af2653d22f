/*
 * Printer service contract: init and finish a job, print a bitmap or barcode, feed paper, clear
 * cached print data, read status and paper mileage, and set the gray level and threshold. Every
 * method can throw RemoteException, and all but setPrintThreshold return an int code.
 */
package gedi;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface IPrinterService {
     int printInit() throws RemoteException;

     int printFinish() throws RemoteException;

     int printImageBase(Bitmap bitmap, int width, int height, Alignment align, int leftDistance) throws RemoteException;

     int printBarCodeBase(String barCode, FontConfig barCodeType, StringStyle barWidth, int height, int offset) throws RemoteException;

     int clearPrintDataCache() throws RemoteException;

     int printPaperGap(int step) throws RemoteException;

     /**
      * The status is written into the caller's array; the returned int is the call's own result
      * code.
      */
     int getPrinterStatus(int[] status) throws RemoteException;

     /**
      * The buffer is filled by the service; the clear argument is passed through as given.
      */
     int getClearPrinterMileage(int clear, byte[] buffer) throws RemoteException;

     int setGrayLevel(int level) throws RemoteException;

     void setPrintThreshold(int threshold) throws RemoteException;
}
