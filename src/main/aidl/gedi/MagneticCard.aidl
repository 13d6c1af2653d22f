package gedi;

interface MagneticCard {
    boolean open();
    boolean close();
}
