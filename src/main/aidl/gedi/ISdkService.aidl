package gedi;

interface ISdkService {
    IBinder getInsiderBinder();
}
