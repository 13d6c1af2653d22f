package br.com.alvonia.gedi.structs;

import java.util.List;

/**
 * The PIN blocks a capture filled, in the order they were requested.
 */
public class GEDI_KMS_st_CapturePINBlockInfo {
    public List<GEDI_KMS_st_PINBlock> astPB;

    public GEDI_KMS_st_CapturePINBlockInfo(List<GEDI_KMS_st_PINBlock> astPB) {
        this.astPB = astPB;
    }
}
