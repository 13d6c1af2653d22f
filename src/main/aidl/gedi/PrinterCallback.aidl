package gedi;

interface PrinterCallback {
    void onPrinterStatus(int status);
    void onPrintFinished();
}
