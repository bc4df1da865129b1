package gov.velvetro.controls.tools.drf2;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A period, written either as a time or as a frequency: a number followed
 * by an optional unit letter, in either case.
 * 
 * <ul><li>no unit or {@code m}: milliseconds ({@code 1000}, {@code 500m}).
 *     <li>{@code s}: seconds ({@code 1s}).
 *     <li>{@code u}: microseconds; {@code n}: nanoseconds.
 *     <li>{@code h}: hertz ({@code 15h} is 15 Hz, a period of 66.7 ms).
 *     <li>{@code k}: kilohertz.</ul>
 */

public class TimeFreq implements Serializable {

    private static final Pattern RE = Pattern.compile("(?i)(\\d+(?:\\.\\d*)?)([MSUNHK]?)");

    private final double value;
    private final char unit;



    /**
     * Parses a period string.
     * 
     * @param text   the period, e.g. {@code "1000"}, {@code "1s"} or
     *               {@code "15h"}.
     * 
     * @return the period.
     * 
     * @throws EventFormatException if <var>text</var> is not a valid
     *         period.
     * @throws NullPointerException if <var>text</var> is {@code null}.
     */

    public static TimeFreq parse(String text) throws EventFormatException {
        Matcher m = RE.matcher(text);

        if (!m.matches()) {
            throw new EventFormatException("Invalid period: \"" + text + "\"");
        }
        double value = Double.parseDouble(m.group(1));
        char unit = m.group(2).isEmpty() ? 'M' : Character.toUpperCase(m.group(2).charAt(0));

        if (value <= 0.0) {
            throw new EventFormatException("Invalid period: \"" + text + "\"");
        }
        return new TimeFreq(value, unit);
    }



    /**
     * Constructs a period of <var>millis</var> milliseconds.
     */

    public TimeFreq(long millis) {
        this(millis, 'M');
    }



    private TimeFreq(double value, char unit) {
        this.value = value;
        this.unit = unit;
    }



    /**
     * @return the period in nanoseconds.
     */

    public long getTimeNanos() {
        switch (unit) {
            case 'S': return Math.round(value * 1e9);
            case 'U': return Math.round(value * 1e3);
            case 'N': return Math.round(value);
            case 'H': return Math.round(1e9 / value);
            case 'K': return Math.round(1e6 / value);
            default:  return Math.round(value * 1e6);
        }
    }



    /**
     * @return the period in milliseconds.
     */

    public long getTimeMillis() {
        return getTimeNanos() / 1000000L;
    }



    public int hashCode() {
        return Long.valueOf(getTimeNanos()).hashCode();
    }



    /**
     * Two periods are equal if they are the same length of time, however
     * written.
     */

    public boolean equals(Object obj) {
        return (obj instanceof TimeFreq) && ((TimeFreq) obj).getTimeNanos() == getTimeNanos();
    }



    /**
     * Returns the period as written, e.g. {@code 1000}, {@code 1S} or
     * {@code 15H}; milliseconds have no unit letter.
     */

    public String toString() {
        String number = (value == Math.rint(value)) ? String.valueOf((long) value) : String.valueOf(value);
        return (unit == 'M') ? number : number + unit;
    }

}
