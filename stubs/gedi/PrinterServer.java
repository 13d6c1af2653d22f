// Stand-in for the terminal vendor's thermal printer service: it takes ESC/POS data, prints it on
// start (counting the dot lines fed), reports to its callback, and keeps its status and gray level.
package gedi;

import android.os.RemoteException;

import java.util.Arrays;

public class PrinterServer extends PrinterRemote.Stub {
    /** Dot lines one LF feeds. */
    static final int LINE_FEED_DOTS = 24;
    /** 0 when ready; else the printer's error (1 no paper, 2 overheated, 7 busy, ...). */
    public int status;
    public int grayLevel = 3;
    public byte[] printed = new byte[0];
    private byte[] data = new byte[0];
    private long pixelCount;
    private PrinterCallback callback;

    @Override
    public synchronized void init() {
        data = new byte[0];
    }

    @Override
    public int checkStatus() {
        return status;
    }

    @Override
    public synchronized void printData(byte[] bytes, int offset) {
        data = Arrays.copyOfRange(bytes, offset, bytes.length);
    }

    @Override
    public synchronized void registerCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    /**
     * Prints the data taken, or, with the printer not ready, reports its status instead.
     */
    @Override
    public void startPrint() throws RemoteException {
        PrinterCallback target;
        synchronized (this) {
            target = callback;
            if (status == 0) {
                pixelCount += feed(data);
                printed = data;
                data = new byte[0];
            }
        }
        if (target != null) {
            if (status == 0) {
                target.onPrintFinished();
            } else {
                target.onPrinterStatus(status);
            }
        }
    }

    /**
     * Dot lines fed since the count was last cleared; a non-zero clear starts it again.
     */
    @Override
    public synchronized long getPixelCount(int clear) {
        long count = pixelCount;
        if (clear != 0) {
            pixelCount = 0;
        }
        return count;
    }

    @Override
    public void setGrayLevel(int level) {
        grayLevel = level;
    }

    /** Dot lines the data feeds: a GS v 0 raster its rows, an LF a text line; other bytes none. */
    private static long feed(byte[] d) {
        long lines = 0;
        int i = 0;
        while (i < d.length) {
            if (d[i] == 0x1D && i + 7 < d.length && d[i + 1] == 'v' && d[i + 2] == '0') {
                int rowBytes = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
                int rows = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
                lines += rows;
                i += 8 + rowBytes * rows;
            } else {
                if (d[i] == '\n') {
                    lines += LINE_FEED_DOTS;
                }
                i++;
            }
        }
        return lines;
    }
}
