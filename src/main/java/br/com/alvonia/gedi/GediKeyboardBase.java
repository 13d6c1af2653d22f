/*
 * Supplies a default IKBD in which every keyboard operation throws NOT_AVAILABLE, so subclasses
 * override whatever the hardware supports. getKeyCode adapts Get for callers that expect a status
 * code: it stores the key's numeric value in key[0] and returns OK's value, or returns the
 * GediException's code.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IKBD;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

public abstract class GediKeyboardBase
  implements IKBD
{
  protected GediKeyboardBase()
  {
    Logger.getLogger(GediKeyboardBase.class.getSimpleName());
  }

  @Override
  public GEDI_KBD_e_Key Get(int timeout, boolean type)
    throws GediException
  {
    // Because the base Get throws, getKeyCode returns NOT_AVAILABLE's code until a subclass
    // overrides Get.
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public void Set(GEDI_KBD_st_Info info)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  public final int getKeyCode(int[] key, int timeout, boolean enableSuspended) throws GediException
  {
    try {
      // key needs at least one element. enableSuspended is passed to Get as its type flag, and
      // only GediException is converted into a returned code.
      key[0] = Get(timeout, enableSuspended).getValue();
    } catch (GediException ex) {
      return ex.getErrorCode().getValue();
    }

    return GEDI_e_Ret.OK.getValue();
  }

  @Override
  public GEDI_KBD_e_Key Scan()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public void SoundSet(boolean enable, int volume, int duration)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public void PowerKeyModeSet(GEDI_KBD_e_PowerKeyMode mode)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public GEDI_KBD_e_PowerKeyMode PowerKeyModeGet()
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public void ClearButtonBehaviorConfig(boolean enable)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }

  @Override
  public void CancelButtonBehaviorConfig(boolean enable)
    throws GediException
  {
    throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
  }
}
