/*
 * Carries both the request and the result of IKMS.EncryptData: the constructor sets the version,
 * operation, key type and index, mode, ICV, input and KSN, while abOutput stays null until filled.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;

/**
 * A cryptographic operation under a stored key and, once done, its output and the KSN used.
 */
public class GEDI_KMS_st_Data {
    public byte bVersion;
    public GEDI_KMS_e_OP eOperation;
    public GEDI_KMS_e_KEYTYPE eKeyType;
    public int uiKeyIndex;
    public GEDI_KMS_e_EncMode eMode;
    /**
     * ECB does not chain blocks, so this chaining value only matters in CBC mode.
     */
    public byte[] abICV;
    public byte[] abInput;
    public byte[] abKSN;
    public byte[] abOutput;

    /**
     * The arrays are stored by reference, not copied, so later changes to them by the caller show
     * here.
     */
    public GEDI_KMS_st_Data(byte bVersion, GEDI_KMS_e_OP eOperation, GEDI_KMS_e_KEYTYPE eKeyType, int uiKeyIndex, GEDI_KMS_e_EncMode eMode, byte[] abICV, byte[] abInput, byte[] abKSN) {
        this.bVersion = bVersion;
        this.eOperation = eOperation;
        this.eKeyType = eKeyType;
        this.uiKeyIndex = uiKeyIndex;
        this.eMode = eMode;
        this.abICV = abICV;
        this.abInput = abInput;
        this.abKSN = abKSN;
    }
}
