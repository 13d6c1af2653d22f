package gedi;

interface PsamCard {
    boolean open();
    boolean close();
    byte[] reset(int mode);
    byte[] transceive(in byte[] apdu);
}
