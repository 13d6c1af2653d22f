/*
 * Supplies default clock behaviour for ICLOCK implementations. RTCGet reads the current local time
 * from a Calendar into a GEDI_CLOCK_st_RTC, and RTCSet turns such a struct back into epoch
 * milliseconds and applies it through the Android AlarmManager. readRtcFields and writeRtcFields
 * wrap those two calls for callers that pass single-element byte arrays and expect an int status:
 * 0 on success, otherwise the GediException's error code. RTCSet reads the context field, which
 * only the Context constructor sets. The remaining operations throw NOT_AVAILABLE or do nothing,
 * leaving them to subclasses.
 */
package br.com.alvonia.gedi;

import android.app.AlarmManager;
import android.content.Context;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICLOCK;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class GediClockBase implements ICLOCK {
    protected Context context;

    protected GediClockBase() {
        Logger.getLogger(GediClockBase.class.getSimpleName());
    }

    protected GediClockBase(Context context) {
        Logger.getLogger(GediClockBase.class.getSimpleName());
        this.context = context;
    }

    /**
     * Writes index 0 of each array, so every array needs at least one element. Only GediException
     * is turned into a code, so an empty array escapes as an ArrayIndexOutOfBoundsException.
     */
    final int readRtcFields(byte[] year, byte[] month, byte[] day, byte[] hour, byte[] minute, byte[] second, byte[] dayOfWeek) {
        try {
            GEDI_CLOCK_st_RTC st_clock = RTCGet();
            year[0] = st_clock.bYear;
            month[0] = st_clock.bMonth;
            day[0] = st_clock.bDay;
            hour[0] = st_clock.bHour;
            minute[0] = st_clock.bMinute;
            second[0] = st_clock.bSecond;
            dayOfWeek[0] = st_clock.bDoW;
            return 0;
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    @Override
    public GEDI_CLOCK_st_RTC RTCGet() throws GediException {
        GEDI_CLOCK_st_RTC dateTime = new GEDI_CLOCK_st_RTC();
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            // The year is stored as an offset from 2000 so it fits a byte (2024 becomes 24).
            // Calendar months are zero-based, so March (2) becomes 3. DAY_OF_WEEK runs from
            // Sunday=1 to Saturday=7, so the result runs from 0 to 6.
            dateTime.bYear = (byte) (calendar.get(Calendar.YEAR) - 2000);
            dateTime.bMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
            dateTime.bDay = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            dateTime.bDoW = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
            dateTime.bHour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            dateTime.bMinute = (byte) calendar.get(Calendar.MINUTE);
            dateTime.bSecond = (byte) calendar.get(Calendar.SECOND);
            return dateTime;
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[RTCGet] Error.", e);
        }
    }

    @Override
    public void RTCSet(GEDI_CLOCK_st_RTC dateTime) throws GediException {
        try {
            Calendar calendar = Calendar.getInstance();
            // Reverses the offsets applied in RTCGet: bYear 24 becomes 2024 and bMonth 3 becomes
            // index 2. bDoW is not read because Calendar derives the weekday itself. set() leaves
            // the millisecond field at the current instant's value.
            calendar.set(dateTime.bYear + 2000, dateTime.bMonth - 1, dateTime.bDay, dateTime.bHour, dateTime.bMinute, dateTime.bSecond);
            // AlarmManager.setTime needs the system time permission. Any failure here, including a
            // SecurityException, is rethrown as CLOCK_ERROR.
            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            am.setTime(calendar.getTimeInMillis());
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[RTCSet] Error.", e);
        }
    }

    final int writeRtcFields(byte year, byte month, byte day, byte hour, byte minute, byte second, byte dayOfWeek) {
        try {
            // The dayOfWeek value goes into the struct but has no effect, because RTCSet ignores
            // bDoW.
            GEDI_CLOCK_st_RTC st_clock = new GEDI_CLOCK_st_RTC(year, month, day, hour, minute, second, dayOfWeek);
            RTCSet(st_clock);
            return 0;
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    /**
     * Throws NOT_AVAILABLE, like the other unsupported operations below, until a subclass
     * overrides it.
     */
    @Override
    public GEDI_CLOCK_st_RTC RTCFGet() throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public String ScheduledRebootGet() throws Exception {
        return null;
    }

    @Override
    public void ScheduledRebootSet(String time) throws Exception {
    }

    @Override
    public void AutoSetTimeEnable(boolean enable) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public boolean TimeZoneSet(TimeZone timeZone) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void AutoTimeZoneEnable(boolean enable) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }

    @Override
    public void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime providedTime) throws GediException {
        throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
    }
}
