package br.com.alvonia.gedi.structs;

/**
 * The card found by a poll.
 */
public class GEDI_CL_st_ISO_PollingInfo {
    public byte[] abUID;

    public GEDI_CL_st_ISO_PollingInfo(byte[] abUID) {
        this.abUID = abUID;
    }
}
