package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_BLOCKTYPE;

/**
 * One PIN block to build: its format, the PAN it is bound to and, once captured, the encrypted
 * block.
 */
public class GEDI_KMS_st_PINBlock {
    public byte bVersion;
    public GEDI_KMS_e_BLOCKTYPE eBlockType;
    public String szPAN;
    public byte[] abEncPINBlock;
    public byte bReserved1;
    public byte bReserved2;

    public GEDI_KMS_st_PINBlock(byte bVersion, GEDI_KMS_e_BLOCKTYPE eBlockType, String szPAN, byte[] abEncPINBlock, byte bReserved1, byte bReserved2) {
        this.bVersion = bVersion;
        this.eBlockType = eBlockType;
        this.szPAN = szPAN;
        this.abEncPINBlock = abEncPINBlock;
        this.bReserved1 = bReserved1;
        this.bReserved2 = bReserved2;
    }
}
