/*
 * Holds a date and time as two-digit decimal strings (year within the century, month, day, hour,
 * minute, second and a sub-second cycle count) and turns them into packed BCD, where each decimal
 * digit fills one hex nibble. Values come from separate ints, a Date, a millisecond timestamp,
 * another BCDDate, or 16-bit words whose hex digits are read back as the fields. getCalendar and
 * add use java.util.Calendar to carry seconds into larger units. toHex, toString and the word
 * getters build packed output from the same strings.
 */
package gov.velvetro.controls.applications.LinacBPM;

import java.util.Calendar;
import java.util.Date;

public class BCDDate {
    /**
     * Added in getCalendar and taken off in setYear, so the stored year holds only the last two
     * digits.
     */
    private static final int CENTURY = 2000;

    /**
     * Every field below holds exactly two digit characters, such as "07", because toBCD and the
     * hex-word constructor both pad to two places.
     */
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String second;
    private String cycle;
    /**
     * Each argument is a plain decimal number, such as month 3 or hour 15; the setters turn it
     * into its two-digit string.
     */
    public BCDDate(int year, int month, int day, int hour, int minute, int second, int cycle) {
        super();

        setYear(year);
        setMonth(month);
        setDay(day);
        setHour(hour);
        setMinute(minute);
        setSecond(second);
        setCycle(cycle);
    }
    public BCDDate(Date date) {
        super();

        setDate(date);
    }
    /**
     * The argument must be the System time in milliseconds since January 1, 1970.
     * 
     * @param javaTimeStamp In units of msec.
     */
    public BCDDate(long javaTimeStamp) {
        super();

        // A value more than twice the current time in milliseconds is rejected. The message is
        // printed and then thrown.
        if (javaTimeStamp > 2 * System.currentTimeMillis()) {
            System.err.println("The long passed here, "
                               + ("0x" + Long.toHexString(javaTimeStamp))
                               + ", does not look like a time stamp.");
            throw new RuntimeException("The long passed here, "
                                       + ("0x" + Long.toHexString(javaTimeStamp))
                                       + ", does not look like a time stamp.");
        }

        setDate(new Date(javaTimeStamp));
    }
    /**
     * The arguments must be such that the hexadecimal representations of the most significant bytes are the correct
     * pieces of the full date.
     */
    public BCDDate(int yearMonth, int dayHour, int minSec, int cycle) {
        super();

        // Shift binds tighter than the mask, so this takes the high byte: yearMonth 0x2403 gives
        // year "24", and the next step gives month "03".
        year = Integer.toHexString(0x00FF & yearMonth >> 8);
        if (year.length() == 1) {
            year = "0" + year;
        }
        month = Integer.toHexString(0x00FF & yearMonth % 256);
        if (month.length() == 1) {
            month = "0" + month;
        }
        day = Integer.toHexString(0x00FF & dayHour >> 8);
        if (day.length() == 1) {
            day = "0" + day;
        }
        hour = Integer.toHexString(0x00FF & dayHour % 256);
        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        minute = Integer.toHexString(0x00FF & minSec >> 8);
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        second = Integer.toHexString(0x00FF & minSec % 256);
        if (second.length() == 1) {
            second = "0" + second;
        }
        // Unlike the other words, cycle is read from its high byte, matching getCycleInt, which
        // puts the cycle there.
        this.cycle = Integer.toHexString(0x00FF & cycle >> 8);
        if (this.cycle.length() == 1) {
            this.cycle = "0" + this.cycle;
        }
    }
    /**
     * Copies the strings of another instance, so a later add on the copy leaves the source
     * unchanged, as main relies on.
     */
    public BCDDate(BCDDate date) {
        super();

        year = date.getYear();
        month = date.getMonth();
        day = date.getDay();
        hour = date.getHour();
        minute = date.getMinute();
        second = date.getSecond();
        cycle = date.getCycle();
    }
    private void setDate(Date date) {
        // Split the date into its BCD fields:
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(calendar.get(Calendar.SECOND));
        // Integer division turns milliseconds 0 to 999 into a cycle of 0 to 15 (999 / 66 = 15).
        setCycle(calendar.get(Calendar.MILLISECOND) / 66);
    }
    /**
     * @param deltaSeconds
     */
    public void add(int deltaSeconds) {
        assert deltaSeconds > 0;

        // The second string is read as decimal, so "45" is 45 seconds, not 0x45.
        int newSecond = Integer.parseInt(second) + deltaSeconds;

        // With no carry, only the second changes. For example, "45" plus 10 gives "55".
        if (newSecond < 60) {
            second = toBCD(newSecond);
        } else {
            // Let the Calendar object carry over into minutes, hours, days and so on:
            Calendar calendar = getCalendar();
            // The carry path rebuilds every field except cycle from the calendar, so a step such
            // as 55 s + 10 s becomes the next minute and 05 seconds.
            calendar.add(Calendar.SECOND, deltaSeconds);

            setYear(calendar.get(Calendar.YEAR));
            setMonth(calendar.get(Calendar.MONTH) + 1);
            setDay(calendar.get(Calendar.DAY_OF_MONTH));
            setHour(calendar.get(Calendar.HOUR_OF_DAY));
            setMinute(calendar.get(Calendar.MINUTE));
            setSecond(calendar.get(Calendar.SECOND));
        }
    }
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Adds CENTURY back to the two-digit year and converts the 1-based month to Calendar's
        // 0-based month.
        calendar.set(CENTURY + toInt(year),
                     toInt(month) - 1,
                     toInt(day),
                     toInt(hour),
                     toInt(minute),
                     toInt(second));
        return calendar;
    }
    public String getYear() {
        return year;
    }
    /**
     * @param int
     * @return String
     */
    private static String toBCD(int i) {
        // Peel off the two rightmost decimal digits:
        i %= 100;
        // Only the last two decimal digits survive. For example, 2024 % 100 = 24 gives low "4" and
        // high "2", so the result is "24", and 7 gives "07".
        String sLowDigit = "" + i % 10;
        i /= 10;
        String sHighDigit = "" + i;

        return sHighDigit + sLowDigit;
    }
    public void setYear(int yr) {
        // A year of exactly 2000 is not reduced here, but toBCD's % 100 still stores "00".
        if (yr > CENTURY) {
            yr -= CENTURY;
        }
        year = toBCD(yr);
    }
    public String getMonth() {
        return month;
    }
    public void setMonth(int mo) {
        month = toBCD(mo);
    }
    public String getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = toBCD(day);
    }
    public String getHour() {
        return hour;
    }
    public void setHour(int hour) {
        this.hour = toBCD(hour);
    }
    public String getMinute() {
        return minute;
    }
    public void setMinute(int minute) {
        this.minute = toBCD(minute);
    }
    public String getSecond() {
        return second;
    }
    public void setSecond(int second) {
        this.second = toBCD(second);
    }
    public String getCycle() {
        return cycle;
    }
    public void setCycle(int cycle) {
        this.cycle = toBCD(cycle);
    }
    @Override
    public String toString() {
        // Prints the four fields from year to hour, a space, then minute, second, cycle and a
        // fixed "00" that stands for the empty low byte toHex leaves.
        return year + month + day + hour + " " + minute + second + cycle + "00";
    }
    public long toHex() {
        // Packs the seven fields one byte each, year first, into the top seven bytes of the long.
        long product = 0;
        product += toHex(year);
        product = product << 8;
        product += toHex(month);
        product = product << 8;
        product += toHex(day);
        product = product << 8;
        product += toHex(hour);
        product = product << 8;
        product += toHex(minute);
        product = product << 8;
        product += toHex(second);
        product = product << 8;
        product += toHex(cycle);
        // This final shift leaves the lowest byte as zero, so year 24, month 03 and the other
        // fields give 0x2403...00.
        product = product << 8;

        return product;
    }
    /**
     * Takes a two-digit BCD text string and returns its packed BCD value (from 0x00 to 0x99).
     * 
     * @param text
     * @return long
     */
    private static long toHex(String text) {
        // Reads the first and second characters as decimal digits into the high and low nibbles.
        // For example, "24" gives 16*2 + 4 = 0x24.
        char[] value = new char[1];
        text.getChars(0, 1, value, 0);
        long result = 16 * (value[0] - '0');
        text.getChars(1, 2, value, 0);

        return result + (value[0] - '0');
    }
    private static int toInt(String string) {
        return Integer.parseInt(string);
    }
    public static final void main(String[] args) {
        BCDDate dateTime = new BCDDate(System.currentTimeMillis());
        System.out.println("               "
                           + dateTime
                           + " / "
                           + Long.toHexString(dateTime.toHex())
                           + " / "
                           + Integer.toHexString(dateTime.getYearMonth())
                           + " "
                           + Integer.toHexString(dateTime.getDayHour())
                           + " "
                           + Integer.toHexString(dateTime.getMinSec())
                           + " "
                           + Integer.toHexString(dateTime.getCycleInt()));
        // Each pass copies the start time and adds 2*i*i seconds, reaching 1152 seconds at i = 24,
        // so small steps and the minute carry path are both printed.
        for (int i = 0; i < 25; i++) {
            BCDDate newDate = new BCDDate(dateTime);
            int deltaSeconds = 2 * i * i;
            newDate.add(deltaSeconds);
            System.out.println("Add "
                               + deltaSeconds
                               + " seconds: "
                               + newDate
                               + " / "
                               + Long.toHexString(newDate.toHex())
                               + " / "
                               + Integer.toHexString(newDate.getYearMonth())
                               + " "
                               + Integer.toHexString(newDate.getDayHour())
                               + " "
                               + Integer.toHexString(newDate.getMinSec())
                               + " "
                               + Integer.toHexString(newDate.getCycleInt()));
        }
    }
    public short getDayHour() {
        // Joins the two-digit strings and reads them as hex. For example, day "15" and hour "12"
        // give 0x1512.
        return (short) Integer.parseInt(getDay() + getHour(), 16);
    }
    /**
     * Returns the BCD cycle in the high byte.
     */
    public short getCycleInt() {
        // The cycle goes in the high byte and zero in the low byte. For example, "15" gives
        // 0x1500.
        return (short) Integer.parseInt(getCycle() + "00", 16);
    }
    public short getMinSec() {
        return (short) Integer.parseInt(getMinute() + getSecond(), 16);
    }
    public short getYearMonth() {
        // Uses the same method as getDayHour. For example, year "24" and month "03" give 0x2403.
        return (short) Integer.parseInt(getYear() + getMonth(), 16);
    }
}
