/*
 * Supplies a default IINFO in which ProductNameGet returns Build.MODEL and the other queries throw
 * NOT_AVAILABLE for subclasses to override. The int-returning helpers convert integer ids into
 * enums with valueOf, call the matching query, copy the string's bytes into a caller buffer, and
 * return 0. On failure they return the GediException's code, or INFO_ERROR for any other
 * exception, such as a buffer that is too short. Because the helpers call the overridable methods,
 * they pick up whatever a subclass provides.
 */
package br.com.alvonia.gedi;

import android.os.Build;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IINFO;

public abstract class GediInfoBase
  implements IINFO
{
  static { Logger.getLogger(GediInfoBase.class.getName()); }

  @Override
  public String ControlNumberGet(GEDI_INFO_e_ControlNumber control)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public void setControlNumber(GEDI_INFO_e_ControlNumber control, String value)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public String FirmwareVersionGet()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public boolean isTampered()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public String ModuleVersionGet(GEDI_INFO_e_Module module)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public String getModuleEngName(GEDI_INFO_e_ModuleEng module)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public String ProductNameGet()
    throws GediException
  {
    return Build.MODEL;
  }

  @Override
  public boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities option)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public int ImgVersionNumberGet()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public final int copyControlNumber(int control, byte[] dst)
  {
    try {
      String value = ControlNumberGet(GEDI_INFO_e_ControlNumber.valueOf(control));
      // Copies value.length() bytes, counted in chars, from the UTF-8 encoding, and writes no
      // terminator. For ASCII the two counts match. "ção" has 3 chars but encodes to 5 bytes, so
      // only the first 3 bytes are copied.
      System.arraycopy(value.getBytes("UTF-8"), 0, dst, 0, value.length());
      return 0;
    } catch (GediException e) {
		return e.getErrorCode().getValue();
	} catch (Exception e) {
		return GEDI_e_Ret.INFO_ERROR.getValue();
	}
  }

  public final int writeControlNumber(int index, byte[] value)
  {
    try
    {
      GEDI_INFO_e_ControlNumber control = GEDI_INFO_e_ControlNumber.valueOf(index);
      // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
      setControlNumber(control, new String(value));
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
      return GEDI_e_Ret.INFO_ERROR.getValue();
    }
  }

  public final int copyFirmwareVersion(byte[] dst) {
    try {
      String s = FirmwareVersionGet();
      int l = s.length();
      // The length is capped at 21 and a zero byte is then written at dst[l], so dst needs 22
      // bytes. A 30-char version yields its first 21 bytes followed by 0. getBytes() here uses the
      // default charset.
      if (l > 21) {
        l = 21;
      }
      System.arraycopy(s.getBytes(), 0, dst, 0, l);
      dst[l] = 0;
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.INFO_ERROR.getValue();
  }

  final int checkTamperStatus(boolean tamperStatus)
  {
    try
    {
      isTampered();
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.INFO_ERROR.getValue();
  }

  final int copyModuleVersion(int module, byte[] dst)
  {
    try {
      String value = ModuleVersionGet(GEDI_INFO_e_Module.valueOf(module));
      // Uses the same copy rule as copyControlNumber: the char count bounds how many UTF-8 bytes
      // are copied, and no terminator is added.
      System.arraycopy(value.getBytes("UTF-8"), 0, dst, 0, value.length());
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.INFO_ERROR.getValue();
  }

  final int copyModuleEngName(int module, byte[] dst)
  {
    try {
      String name = getModuleEngName(GEDI_INFO_e_ModuleEng.valueOf(module));
      System.arraycopy(name.getBytes("UTF-8"), 0, dst, 0, name.length());
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.INFO_ERROR.getValue();
  }

  final int copyProductName(byte[] dst)
  {
    try {
      String name = ProductNameGet();
      // The name is capped at 20 bytes with no terminator. A 25-char model name yields only its
      // first 20 bytes, and dst must hold at least len bytes.
      int len = name.length() > 20 ? 20 : name.length();
      System.arraycopy(name.getBytes("UTF-8"), 0, dst, 0, len);
      return 0;
    } catch (GediException e) {
      return e.getErrorCode().getValue();
    } catch (Exception e) {
    }
    return GEDI_e_Ret.INFO_ERROR.getValue();
  }
}
