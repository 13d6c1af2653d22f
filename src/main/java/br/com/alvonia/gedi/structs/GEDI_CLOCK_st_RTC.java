package br.com.alvonia.gedi.structs;

/**
 * Date and time with a two-digit year (years since 2000) and the day of week, Sunday = 0.
 */
public class GEDI_CLOCK_st_RTC {
    public byte bYear;
    public byte bMonth;
    public byte bDay;
    public byte bHour;
    public byte bMinute;
    public byte bSecond;
    public byte bDoW;

    public GEDI_CLOCK_st_RTC() {
    }

    public GEDI_CLOCK_st_RTC(byte bYear, byte bMonth, byte bDay, byte bHour, byte bMinute, byte bSecond, byte bDoW) {
        this.bYear = bYear;
        this.bMonth = bMonth;
        this.bDay = bDay;
        this.bHour = bHour;
        this.bMinute = bMinute;
        this.bSecond = bSecond;
        this.bDoW = bDoW;
    }
}
