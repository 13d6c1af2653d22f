/*
 * Reads the real-time clock as a 14-digit string from GediCore, splits it into a GEDI_CLOCK_st_RTC
 * and derives the weekday with Calendar. The automatic-time, time-zone and scheduled-reboot
 * settings are forwarded to the same core, and core failures are rethrown as
 * GediException(CLOCK_ERROR) with the cause attached. TimeZoneSet reports failure as a false
 * return instead of an exception.
 */
package gedi;

import android.app.AlarmManager;
import android.content.Context;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.GediClockBase;
import br.com.alvonia.gedi.enums.GEDI_CLOCK_e_ProvidedTime;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clock operations backed by the device core; the time-zone setter goes through AlarmManager instead.
 */
public class ClockImpl extends GediClockBase {
    private static final Logger log = Logger.getLogger(ClockImpl.class.getName());
    /**
     * Set once by the constructor; every method except TimeZoneSet calls into it.
     */
    private GediCore device;

    /**
     * Package-private, so only code in the gedi package can create it; the context goes to
     * GediClockBase, which TimeZoneSet later uses.
     */
    ClockImpl(GediCore device, Context context){
        super(context);

        this.device = device;
    }

    @Override
    public GEDI_CLOCK_st_RTC RTCFGet() throws GediException {
        GEDI_CLOCK_st_RTC st_clock = new GEDI_CLOCK_st_RTC();

        try {
            // Fourteen bytes is exactly the seven two-digit groups of yyyyMMddHHmmss that the
            // regex below expects.
            byte[] bDate = new byte[14];

            device.readDateTime(bDate);

            // Converted with the platform default charset; if the core fills fewer than 14 bytes,
            // the leftover zero bytes become NUL characters and the match below fails.
            String date = new String(bDate);

            String regex = "^(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})$";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(date);
            if (!matcher.matches()) {
                // Thrown inside the try, so the catch below logs it and rethrows a new CLOCK_ERROR.
                throw new GediException(GEDI_e_Ret.CLOCK_ERROR);
            }
            // Group 1, the century, is dropped, so bYear keeps only the last two year digits;
            // Byte.valueOf turns a pair such as "09" into 9, and every pair fits because 99 is
            // below 127.
            st_clock.bYear		= Byte.valueOf(matcher.group(2));
            st_clock.bMonth 	= Byte.valueOf(matcher.group(3));
            st_clock.bDay 	    = Byte.valueOf(matcher.group(4));
            st_clock.bHour 	    = Byte.valueOf(matcher.group(5));
            st_clock.bMinute	= Byte.valueOf(matcher.group(6));
            st_clock.bSecond	= Byte.valueOf(matcher.group(7));

            // The weekday is computed from the full string, not read from the core; DAY_OF_WEEK is
            // 1 for Sunday, so subtracting 1 gives Sunday 0 through Saturday 6.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            calendar.setTime(sdf.parse(date));
            st_clock.bDoW = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);

            return st_clock;
        } catch (Exception e) {
            // Any failure, including parse and format errors, ends as GediException(CLOCK_ERROR).
            log.error("[RTCFGet] Error={}", e);
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR);
        }
    }

    /**
     * Catches every exception, prints its stack trace and returns false; true means AlarmManager
     * accepted the zone ID.
     */
    @Override
    public boolean TimeZoneSet(TimeZone timeZone) {
        try {
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.setTimeZone(timeZone.getID());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void AutoTimeZoneEnable(boolean enabled) throws GediException {
        try {
            device.setAutoTimeZone(enabled);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoTimeZoneEnable] Error.", e);
        }
    }

    /**
     * NETWORK turns automatic time on; GPS is rejected before the core is called; any other value,
     * null included, turns automatic time off.
     */
    @Override
    public void SetProvidedTime(GEDI_CLOCK_e_ProvidedTime ProvidedTime) throws GediException {
        boolean enabled = false;

        if(ProvidedTime == GEDI_CLOCK_e_ProvidedTime.NETWORK)
        {
            enabled = true;
        }else if (ProvidedTime == GEDI_CLOCK_e_ProvidedTime.GPS){
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[SetProvidedTime] Error: Does not support GPS provided time mode.");
        }

        try {
            device.setAutoTime(enabled);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[SetProvidedTime] Error.", e);
        }
    }

    /**
     * Keeps only the text before the first comma, so a stored "03:00,true,true,..." gives "03:00";
     * a value without commas comes back whole.
     */
    @Override
    public String ScheduledRebootGet() throws GediException {
        String hours;
        try {
            hours = device.getScheduledReboot();
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[GetScheduledReboot] Error.", e);
        }
        return hours.split(",")[0];
    }

    @Override
    public void ScheduledRebootSet(String sTime) throws GediException {
        // Anything up to five characters passes without a format check, and seven ",true" flags
        // are appended: "03:00" becomes "03:00,true,true,true,true,true,true,true". Longer input
        // is rejected before the core is called.
        if(sTime.length() <= 5){
            sTime = sTime + ",true,true,true,true,true,true,true";
        }else{
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "wrong time format: 'HH:mm'");
        }
        try {
            device.setScheduledReboot(sTime);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[ScheduledRebootSet] Error.", e);
        }
    }

    /**
     * Makes the same core call as SetProvidedTime, but takes the flag directly, with no GPS check.
     */
    @Override
    public void AutoSetTimeEnable(boolean enabled) throws GediException {
        try {
            device.setAutoTime(enabled);
        } catch (Exception e) {
            throw new GediException(GEDI_e_Ret.CLOCK_ERROR, "[AutoSetTimeEnable] Error.", e);
        }
    }
}
