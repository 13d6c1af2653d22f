package gedi;

interface IccCard {
    boolean open();
    boolean close();
    boolean isPowerOn();
    byte[] reset(int mode);
    byte[] transceive(in byte[] apdu);
}
