package gedi;

/**
 * Where an APDU goes: the inserted card or one of the two PSAM slots.
 */
public enum CardMode {
    CARD_MODE_ICC(0),
    CARD_MODE_ICC_APDU(1),
    CARD_MODE_PSAM1_APDU(0x4100),
    CARD_MODE_PSAM2_APDU(0x8100);
    private int value;
    CardMode(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
