package gov.velvetro.controls.tools.dateUtils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  This class implements a subset of ISO 8601 calendar dates. Particularly
 *  it supports regular date formats without a timezone or with a timezone
 *  consisting only of an UTC-designator 'Z' or an offset in hours and minutes.
 *  Date timezone offsets in seconds or fractional hours are not yet supported.
 *  If the format of the date string is valid but values are out of range the
 *  functions <code>parse</code> return <code>null</code> then, i.e. no dates
 *  are calculated from invalid numbers.
 */
public class ISODateFormat extends DateFormat {

    /**
     * The separator after the year is captured once in group 2 and reused by \2. So "2007-12-25"
     * and "20071225" match but "2007-1225" does not. Likewise \9 makes the seconds separator the
     * same as the minutes one. A time zone is accepted only after a time.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^(\\d{4})" +            // year                         1
            "(-?)" +                 // optional separator           2
            "(?:(?:(\\d{2})" +       // month                        3
            "\\2" +                  // separator                    2
            "(\\d{2}))" +            // day                          4
            "|(?:W(\\d{2})" +        // week                         5
            "\\2" +                  // separator                    2
            "(\\d{1}))" +            // day of week                  6
            "|(?:(\\d{3})))" +       // day of year                  7
            "(?:T(\\d{2})" +         // hour                         8
            "(?:(:?)" +              // optional separator           9
            "(\\d{2})" +            //minutes                      10
            "(?:\\9(\\d{2}))?)?" +  // optional seconds             11
            "(?:(?:(Z)" +           // optional UTC designator      12
            "|(?:([+-])(\\d{2})" +    // timezone offset       13 // 14
            "(?:(:?)(\\d{2}))?)))?)?");      //                        15 // 16
            
    /**
     * This is read once when the class loads. Format writes an offset only for zones that differ
     * from this one.
     */
    private static final TimeZone DEFAULT_TZ = TimeZone.getDefault();

    private final int style;

    private TimeZone timeZone = DEFAULT_TZ;
    /**
     * Parsing is not lenient by default. Out-of-range fields such as month 13 make getTime throw,
     * and parse then returns null.
     */
    private boolean lenient = false;
    private boolean separate;


    public ISODateFormat() {
        this(true);
    }


    public ISODateFormat(boolean separate) {
        this(DateFormat.LONG, separate);
    }


    /**
     * Only SHORT (date only) and LONG (date and time) are accepted.
     */
    public ISODateFormat(int style, boolean separate) {
        if (style != DateFormat.SHORT && style != DateFormat.LONG)
            throw new IllegalArgumentException();
        this.style = style;
        this.separate = separate;
    }


    @Override
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null)
            throw new NullPointerException();
        // Copies are kept and handed out, so changes to a caller's TimeZone object cannot alter
        // this format.
        this.timeZone = (TimeZone)timeZone.clone();
    }


    @Override
    public TimeZone getTimeZone() {
        return (TimeZone)timeZone.clone();
    }


    @Override
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }


    @Override
    public boolean isLenient() {
        return lenient;
    }


    @Override
    public StringBuffer format(Date date, StringBuffer buf, FieldPosition pos) {

        /*
         *  we format the date in the configured timezone and add the offset
         *  if it is not the default timezone
         */
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);

        // year
        int year = calendar.get(Calendar.YEAR);
        if (year < 0)
            buf.append('-');
        // Years are zero-padded to four digits, so year 7 gives "0007".
        String yearStr = String.valueOf(Math.abs(year));
        for (int i = yearStr.length(); i < 4; ++i)
            buf.append('0');
        buf.append(yearStr);

        if (separate)
            buf.append('-');

        // month
        int month = 1 + calendar.get(Calendar.MONTH);
        if (month < 10)
            buf.append('0');
        buf.append(month);

        if (separate)
            buf.append('-');

        // day
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10)
            buf.append('0');
        buf.append(day);

        // SHORT stops after the day and never writes a time or a zone.
        if (style == DateFormat.LONG) {
            buf.append('T');

            // hour
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 10)
                buf.append('0');
            buf.append(hour);

            if (separate)
                buf.append(':');

            // minute
            int minute = calendar.get(Calendar.MINUTE);
            if (minute < 10)
                buf.append('0');
            buf.append(minute);

            if (separate)
                buf.append(':');

            // second
            int second = calendar.get(Calendar.SECOND);
            if (second < 10)
                buf.append('0');
            buf.append(second);

            // timezone
            TimeZone tz = calendar.getTimeZone();
            // The offset includes any daylight saving in effect at this date. For -6 hours,
            // 21,600,000 ms is 360 minutes, written "-06:00", or "-0600" without separators.
            if (!DEFAULT_TZ.equals(tz)) {
                int offset = tz.getOffset(date.getTime());
                if (offset == 0) // UTC
                    buf.append('Z');
                else {
                    buf.append((offset < 0) ? "-" : "+");
                    int offsetMin = Math.abs(offset) / (60 * 1000);
                    int offsetHour = offsetMin / 60;
                    if (offsetHour < 10)
                        buf.append('0');
                    buf.append(offsetHour);

                    if (separate)
                        buf.append(':');

                    offsetMin -= (offsetHour * 60);
                    if (offsetMin < 10)
                        buf.append('0');
                    buf.append(offsetMin);
                }
            }
        }

        return buf;

    }


    @Override
    public Date parse(String str, ParsePosition pos) {

        // Matching starts at pos and must consume the rest of the string. On success pos moves to
        // the end; on a format mismatch pos is left unchanged and null is returned.
        Matcher matcher = ISODateFormat.PATTERN.matcher(
                str.substring(pos.getIndex()));

        if (!matcher.matches())
            return null;

        try {
            // calendar
            Calendar calendar = new GregorianCalendar();
            calendar.setLenient(lenient);
            // ISO weeks start on Monday.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // ISO week 1 is the first week with at least four days in the new year.
            calendar.setMinimalDaysInFirstWeek(4);

            // timezone
            if (matcher.group(12) != null) { // UTC designator
                // Z means a zero offset. With no suffix the configured zone is used.
                calendar.setTimeZone(new SimpleTimeZone(0, ""));
            } else if (matcher.group(13) != null) { // timezone offset
                // Hours and optional minutes are combined before the sign is applied. So "-05:30"
                // gives -(5 * 3,600,000 + 30 * 60,000) = -19,800,000 ms.
                int offset = Integer.parseInt(matcher.group(14)) * 60 * 60* 1000;
                if (matcher.group(16) != null)
                    offset += Integer.parseInt(matcher.group(16)) * 60 * 1000;
                if ("-".equals(matcher.group(13)))
                    offset = -offset;
                calendar.setTimeZone(new SimpleTimeZone(offset, ""));
            } else
                calendar.setTimeZone(timeZone);

            // Fields not given default to zero, so "2007-12-25" is midnight and "2007-12-25T10" is
            // 10:00:00.
            if (matcher.group(8) != null) { // are there any time elements?

                // hour
                calendar.set(Calendar.HOUR_OF_DAY,
                        Integer.parseInt(matcher.group(8)));

                if (matcher.group(10) != null) { // minutes specified

                    // minutes
                    calendar.set(Calendar.MINUTE,
                            Integer.parseInt(matcher.group(10)));

                    if (matcher.group(11) != null) { // seconds specified

                        // seconds
                        calendar.set(Calendar.SECOND,
                                Integer.parseInt(matcher.group(11)));
                    } else {
                        // seconds default to zero
                        calendar.set(Calendar.SECOND, 0);
                    }
                } else {
                    // minutes default to zero
                    calendar.set(Calendar.MINUTE, 0);

                    // seconds default to zero
                    calendar.set(Calendar.SECOND, 0);
                }
            } else {
                // hour default to zero
                calendar.set(Calendar.HOUR_OF_DAY, 0);

                // minutes default to zero
                calendar.set(Calendar.MINUTE, 0);

                // seconds default to zero
                calendar.set(Calendar.SECOND, 0);
            }

            // millisec default to zero
            calendar.set(Calendar.MILLISECOND, 0);

            // era
            calendar.set(Calendar.ERA, GregorianCalendar.AD);

            // year
            calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));

            // Only the fields of the matched date form are set, so the calendar resolves the date
            // from them instead of the current date it started with.
            if (matcher.group(3) != null) { // Calendar dates

                // month
                calendar.set(Calendar.MONTH,
                        Integer.parseInt(matcher.group(3)) - 1);

                // day
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.
                        group(4)));

            } else if (matcher.group(5) != null) { // ISO week

                // week
                calendar.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(matcher.
                        group(5)));

                // day of week
                int dayOfWeek = Integer.parseInt(matcher.group(6));
                if ((dayOfWeek < 1) || (dayOfWeek > 7))
                    return null;
                // ISO numbers the days Monday 1 to Sunday 7, while Calendar uses SUNDAY 1 and
                // MONDAY 2 to SATURDAY 7. Adding one maps 1 to 2 and 6 to 7, and 7 becomes 8,
                // which wraps to SUNDAY.
                if (++dayOfWeek == 8) dayOfWeek = Calendar.SUNDAY;

                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

            } else { // ordinal date

                // day of year
                calendar.set(Calendar.DAY_OF_YEAR,
                        Integer.parseInt(matcher.group(7)));
            }

            Date date = calendar.getTime();
            pos.setIndex(str.length());
            return date;

        } catch (IllegalArgumentException ex) { // catch parsing exceptions
            return null;
        }

    }


    @Override
    public int hashCode() {
        // This uses the same four fields as equals, so equal formats hash alike.
        return (timeZone.hashCode() ^ style ^ (lenient ? 0xffff0000 : 0) ^
                (separate ? 0x0000ffff : 0));
    }


    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof ISODateFormat) &&
                (((ISODateFormat)obj).style == style) &&
                (((ISODateFormat)obj).lenient == lenient) &&
                (((ISODateFormat)obj).separate == separate) &&
                (((ISODateFormat)obj).timeZone.equals(timeZone)));
    }


    /**
     *  Just test this class.
     */
    public static void main(String[] args) {
       
       try {
           ISODateFormat x = new ISODateFormat(false);
           x.setTimeZone(new SimpleTimeZone(0,""));
           System.out.println("=="+x.format(new Date()));
       } catch (Exception e) {
           e.printStackTrace();
       }
    }
}
