package gedi;

interface DeviceService {
    IBinder getSystemPropertyBinder();
    IBinder getSoundBinder();
    IBinder getPM();
    IBinder getPrinterBinder();
    IBinder getIccCardBinder();
    IBinder getMagneticCardBinder();
    IBinder getContactlessCardBinder();
    IBinder getPsamBinder(int slot);
}
