/*
 * Answers GEDI information queries by passing each request's enum value to the matching GediCore
 * call and returning its result unchanged. Every method catches any exception and rethrows it as a
 * GediException with INFO_ERROR, the method name in brackets and the original cause, so callers
 * see one error type. No state is kept beyond the device handle.
 */
package gedi;

import android.content.Context;

import br.com.alvonia.gedi.GediInfoBase;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_TerminalCapabilities;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

class InfoDriver extends GediInfoBase {
    /**
     * Every query goes through this handle; it is set once at construction.
     */
    private final GediCore device;

    InfoDriver(GediCore device, Context context) {
        this.device = device;
    }

    @Override
    public String ControlNumberGet(GEDI_INFO_e_ControlNumber control) throws GediException {
        try {
            // The enum is sent as its numeric code, so the device sees only what getValue returns.
            return device.controlNumber(control.getValue());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ControlNumberGet] Error.", e);
        }
    }

    @Override
    public void setControlNumber(GEDI_INFO_e_ControlNumber control, String value) throws GediException {
        try {
            // No check is made here on value; it goes to the device as given.
            device.setControlNumber(control.getValue(), value);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[setControlNumber] Error.", e);
        }
    }

    @Override
    public String FirmwareVersionGet() throws GediException {
        try {
            return device.firmwareVersion();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[FirmwareVersionGet] Error.", e);
        }
    }

    @Override
    public String ModuleVersionGet(GEDI_INFO_e_Module module) throws GediException {
        try {
            return device.moduleVersion(module.getValue());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ModuleVersionGet] Error.", e);
        }
    }

    /**
     * The tamper status.
     */
    @Override
    public boolean isTampered() throws GediException {
        try {
            // A failure to read the status throws rather than returning false, so a caller can
            // tell an unknown status from one that is not tampered.
            return device.isTampered();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[isTampered] Error.", e);
        }
    }

    @Override
    public String getModuleEngName(GEDI_INFO_e_ModuleEng module) throws GediException {
        try {
            return device.moduleEngName(module.getValue());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[getModuleEngName] Error.", e);
        }
    }

    @Override
    public boolean TerminalCapabilitiesGet(GEDI_INFO_e_TerminalCapabilities option) throws GediException {
        try {
            // False means the device reports the option as absent; an error while reading it
            // throws instead.
            return device.hasCapability(option.getValue());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[TerminalCapabilitiesGet] Error.", e);
        }
    }

    @Override
    public int ImgVersionNumberGet() throws GediException {
        try {
            // The image version comes back as a plain int with no formatting here.
            return device.imageVersion();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.INFO_ERROR, "[ImgVersionNumberGet] Error.", e);
        }
    }
}
