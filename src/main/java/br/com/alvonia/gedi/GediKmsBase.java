/*
 * Supplies a default IKMS for key management and PIN capture. Key queries, encryption, PIN-block
 * capture and key storage all throw NOT_AVAILABLE until a subclass overrides them. The
 * int-returning helpers convert integer ids to enums with valueOf, build request structs, call the
 * overridable methods, copy the results into caller buffers, and return 0, OK or an error code. A
 * single GEDI_KMS_st_Control instance is shared: capturePinWithControl fills in its timeouts, PIN
 * length limits and callbacks, and capturePinBlock later passes that same object to
 * CapturePINBlock. capturePinWithControl must therefore run first for capturePinBlock to use the
 * caller's settings.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_BLOCKTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IKMS;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.ArrayList;
import java.util.List;

public abstract class GediKmsBase
  implements IKMS
{
  /**
   * Written by capturePinWithControl and read by capturePinBlock. No synchronization guards it.
   */
  private GEDI_KMS_st_Control control = new GEDI_KMS_st_Control();

  @Override
  public boolean KeyPresenceTest(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public byte[] KCVGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public byte[] DUKPTKSNGet(GEDI_KMS_e_KEYTYPE type, GEDI_KMS_e_KEYPURPOSE purpose, int idx)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public GEDI_KMS_st_Data EncryptData(GEDI_KMS_st_Data encIn)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(GEDI_KMS_st_Control control, boolean restart, GEDI_KMS_st_Data encIn, List<GEDI_KMS_st_PINBlock> pb)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public void clearKeys()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public void saveKey(GEDI_KMS_st_SaveKey sk)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public List<GEDI_KMS_st_SaveKey> KeyMapGet()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  protected byte[] pinBlockFor(GEDI_KMS_st_Control control)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public final int saveKeyFromBytes(int type, int purpose, int idx, byte[] offset, byte[] key) {
    try {
      // offset and key are placed into the struct as given. Only GediException becomes a returned
      // code; any other exception propagates to the caller.
      saveKey(new GEDI_KMS_st_SaveKey((byte)0, GEDI_KMS_e_KEYTYPE.valueOf(type), GEDI_KMS_e_KEYPURPOSE.valueOf(purpose), idx, offset, key));
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    }
    return GEDI_e_Ret.OK.getValue();
  }

  public final int keyPresenceCode(int type, int purpose, int idx)
  {
    try {
      // A present key maps to 0, an absent key to 2, and a GediException to its error code.
      return KeyPresenceTest(GEDI_KMS_e_KEYTYPE.valueOf(type), GEDI_KMS_e_KEYPURPOSE.valueOf(purpose), idx) ? 0 : 2;
    }
    catch (GediException e) {
      e.printStackTrace();
      return e.getErrorCode().getValue();
    }
  }

  final int copyDukptKsn(int type, int purpose, int idx, byte[] buffer)
  {
    try {
      byte[] ksn = DUKPTKSNGet(GEDI_KMS_e_KEYTYPE.valueOf(type), GEDI_KMS_e_KEYPURPOSE.valueOf(purpose), idx);
      // Always copies exactly 10 bytes, so buffer needs 10 bytes. A KSN shorter than 10 bytes
      // causes an index exception, which is reported as KMS_ERROR.
      System.arraycopy(ksn, 0, buffer, 0, 10);
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.KMS_ERROR.getValue();
  }

  public int capturePinWithControl(int uiGlobalTimeout, int uiEventTimeout, int uiMinPINLen, int uiMaxPINLen, boolean boNullPIN, GEDI_KMS_st_Control.Callbacks cb, boolean getPinBlock, byte[] pinBlock, int[] len)
    throws GediException
  {
    // The settings are stored even when getPinBlock is false, so a later capturePinBlock call
    // still sees them.
    this.control.uiEventTimeout = uiEventTimeout;
    this.control.uiGlobalTimeout = uiGlobalTimeout;
    this.control.uiMinPINLen = uiMinPINLen;
    this.control.uiMaxPINLen = uiMaxPINLen;
    this.control.boNullPIN = boNullPIN;
    this.control.cb = cb;

    if (getPinBlock) {
      try {
        // The whole PIN block is copied and its length is reported in len[0]. A pinBlock buffer
        // that is too small is reported as KMS_ERROR.
        byte[] pb = pinBlockFor(this.control);
        len[0] = pb.length;
        System.arraycopy(pb, 0, pinBlock, 0, pb.length);
      } catch (GediException e) {
        return e.getErrorCode().getValue();
      } catch (Exception e) {
        e.printStackTrace();
        return GEDI_e_Ret.KMS_ERROR.getValue();
      }
    }
    return 0;
  }

  public int capturePinBlock(int keyType, int idx, byte[] pan, int format, String pinTitle, byte[] output, byte[] ksn)
    throws GediException
  {
    // Builds an ECB encrypt request with no IV and no KSN, taking the PAN as its input data.
    GEDI_KMS_st_Data data = new GEDI_KMS_st_Data((byte)0, GEDI_KMS_e_OP.ENCRYPT, GEDI_KMS_e_KEYTYPE.valueOf(keyType), idx, GEDI_KMS_e_EncMode.ECB, null, pan, null);
    GEDI_KMS_st_PINBlock pb = new GEDI_KMS_st_PINBlock((byte)0, GEDI_KMS_e_BLOCKTYPE.valueOf(format), pinTitle, null, (byte)0, (byte)0);

    List<GEDI_KMS_st_PINBlock> listPb = new ArrayList<>();
    listPb.add(pb);
    try {
      // Uses the control last filled by capturePinWithControl, with restart set to false, and
      // reads back only the first PIN block of the result.
      GEDI_KMS_st_CapturePINBlockInfo info = CapturePINBlock(control, false, data, listPb);

      byte[] encPinBlock = info.astPB.get(0).abEncPINBlock;
      System.arraycopy(encPinBlock, 0, output, 0, encPinBlock.length);

      // The KSN is read from the request struct, not from info, so ksn is filled only when
      // CapturePINBlock writes a KSN back into data. Exceptions other than GediException, such as
      // a short output buffer, propagate.
      byte[] ksnOut = data.abKSN;
      if (ksnOut != null) {
        System.arraycopy(ksnOut, 0, ksn, 0, ksnOut.length);
      }
      return GEDI_e_Ret.OK.getValue();
    } catch (GediException e) {
      e.printStackTrace();
      return e.getErrorCode().getValue();
	}
  }

  public final int encryptDataWithKsn(int operation, int type, int idx, int mode, byte[] iv, byte[] input, byte[] ksnIn, byte[] output, int[] outputLen, byte[] ksn)
  {
    try {
      GEDI_KMS_st_Data encIn = new GEDI_KMS_st_Data((byte)0, GEDI_KMS_e_OP.valueOf(operation), GEDI_KMS_e_KEYTYPE.valueOf(type), idx, GEDI_KMS_e_EncMode.valueOf(mode), iv, input, ksnIn);

      GEDI_KMS_st_Data encOut = EncryptData(encIn);

      byte[] encrypted = encOut.abOutput;
      System.arraycopy(encrypted, 0, output, 0, encrypted.length);
      // output must hold the whole encrypted result, and outputLen needs at least one element.
      outputLen[0] = encOut.abOutput.length;

      byte[] ksnOut = encOut.abKSN;
      // The KSN is copied only when the implementation returns one, so ksn must have room for it.
      // Any other failure is reported as KMS_ERROR.
      if (ksnOut != null) {
        System.arraycopy(ksnOut, 0, ksn, 0, ksnOut.length);
      }
      return 0;
    } catch (GediException e) {
      e.printStackTrace();
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.KMS_ERROR.getValue();
  }
}
