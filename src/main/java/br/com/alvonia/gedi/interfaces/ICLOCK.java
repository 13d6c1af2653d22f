/*
 * Declares calls that read and set the real-time clock as GEDI_CLOCK_st_RTC, turn automatic time
 * and time zone on or off, set the time zone and time source, and read or set a scheduled reboot
 * as a string.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

import java.util.TimeZone;

public interface ICLOCK {
    GEDI_CLOCK_st_RTC RTCGet() throws GediException;

    void RTCSet(GEDI_CLOCK_st_RTC dateTime) throws GediException;

    GEDI_CLOCK_st_RTC RTCFGet() throws GediException;

    /**
     * Unlike the rest, the scheduled reboot calls throw plain Exception, so callers cannot rely on
     * a GediException code here.
     */
    String ScheduledRebootGet() throws Exception;

    void ScheduledRebootSet(String time) throws Exception;

    void AutoSetTimeEnable(boolean enable) throws GediException;

    boolean TimeZoneSet(TimeZone timeZone) throws GediException;

    void AutoTimeZoneEnable(boolean enable) throws GediException;

    void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime providedTime) throws GediException;
}
