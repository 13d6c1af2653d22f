package gedi;

import gedi.PrinterCallback;

interface PrinterRemote {
    void init();
    int checkStatus();
    void printData(in byte[] data, int offset);
    void registerCallback(PrinterCallback callback);
    void startPrint();
    long getPixelCount(int clear);
    void setGrayLevel(int level);
}
