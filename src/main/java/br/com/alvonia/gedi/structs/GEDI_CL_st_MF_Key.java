package br.com.alvonia.gedi.structs;

/**
 * A MIFARE sector key: key A or key B and its six bytes.
 */
public class GEDI_CL_st_MF_Key {
    public static final int KEY_A = 0;
    public static final int KEY_B = 1;

    public int keyType;
    public byte[] abValue;

    public GEDI_CL_st_MF_Key(int keyType, byte[] abValue) {
        this.keyType = keyType;
        this.abValue = abValue;
    }
}
