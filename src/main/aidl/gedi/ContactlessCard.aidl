package gedi;

interface ContactlessCard {
    boolean open();
    boolean close();
}
