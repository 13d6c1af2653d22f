package gedi;

/**
 * The printer's result codes, and the barcode widths in dots for each StringStyle.
 */
public enum PrinterStatusCode {
    SUCCESS(0),
    NOPAPER(1),
    HIGHTEMP(2),
    UNKNOWN(3),
    BUSY(4),
    OTHERERROR(5),
    SMALL(128),
    NORMAL(192),
    LARGE(256),
    HUGE(384);
    private int value;
    PrinterStatusCode(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
