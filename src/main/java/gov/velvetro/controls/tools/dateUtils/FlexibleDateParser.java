/*
 * Turns free-form date and time text into epoch milliseconds. `parse` tries the absolute patterns
 * in array order, and the first one that matches the whole trimmed string picks a switch branch;
 * each branch fills a `GregorianCalendar` that starts at the current moment in the default zone.
 * If nothing matches and the text began with a minus sign, a single-unit offset such as "-3D" is
 * counted back from now instead. Most paths record the `date` and `relative` flags on the
 * instance, so read them after a call to `parse`, and treat 0 as the failure result. `parseDate`
 * adds the current time when the last result was a relative offset.
 */
package gov.velvetro.controls.tools.dateUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexibleDateParser implements Serializable {

    /**
     * True after a date-only input, "today", "yesterday" or a unit offset like "-2D"; false after
     * inputs that carry a clock time, "now" or a failure.
     */
    boolean date;

    public boolean isDay() {
        return date;
    }

    public boolean getDay() {
        return date;
    }

    public void setDay(boolean flag) {
        date = flag;
    }

    /**
     * True only after a minus-prefixed clock value such as "-1:30", when `parse` returned a
     * negative duration rather than an instant.
     */
    boolean relative;

    public boolean isRelative() {
        return relative;
    }

    public boolean getRelative() {
        return relative;
    }

    public void setRelative(boolean flag) {
        relative = flag;
    }

    /**
     * `initMe` fills the shared static month table on first use, so instances made later skip the
     * work.
     */
    public FlexibleDateParser() {

        date = false;
        relative = false;
        initMe();
    }

// regular expressions for absolute times.

    static private Pattern dayMonthYearTimePattern = Pattern.compile( 
       "^\\s*(\\d\\d?)[/\\.](\\d\\d?)[/\\.](\\d{1,4})\\s+" +         // date/month/year
       "(\\d\\d?):(\\d\\d?):?(\\d\\d?)?\\s*" +                       // hour:minute:seconds
       "(AM|PM)?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Example: "5 Mar 2024 10:30 PM"; group 1 is the day, group 2 the month name, group 3 the
     * year.
     */
    static private Pattern dayAlphaYearTimePattern = Pattern.compile(
       "^\\s*(\\d\\d?)[\\/\\.\\- \\t]+(\\p{Alpha}+)[\\/\\.\\- \\t]+(\\d{1,4})\\s+" +         // date/month/year (month is alpha)
       "(\\d\\d?):(\\d\\d?):?(\\d\\d?)?\\s*" +                       // hour:minute:seconds
       "(AM|PM)?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * The leading alphabetic group may be empty or a weekday name such as "Tue 5 Mar 2024 10:30";
     * inputs without it are already taken by the earlier pattern.
     */
    static private Pattern alphaDayAlphaYearTimePattern = Pattern.compile(
       "^\\s*(\\p{Alpha}*)\\s*(\\d\\d?)[\\/\\.\\- \\t]+(\\p{Alpha}+)[\\/\\.\\- \\t]+(\\d{1,4})\\s+" +         // day of week/date/month/year (month is alpha)
       "(\\d\\d?):(\\d\\d?):?(\\d\\d?)?\\s*" +                       // hour:minute:seconds
       "(AM|PM)?\\s*$", Pattern.CASE_INSENSITIVE);
    
    /**
     * Example: "Tue Mar 5 10:30:00 PM 2024": optional weekday, month name, day, time, then the
     * year last in group 8.
     */
    static private Pattern alphaMonthDayTimeYearPattern = Pattern.compile(
      "^\\s*(?:(\\p{Alpha}*)\\s+)?(\\p{Alpha}+)[\\/\\.\\- \\t]+(\\d\\d?)[\\/\\.\\- \\t]+" +
      "(\\d\\d?):(\\d\\d?):?(\\d\\d?)?\\s*" +                      //  hours:min sec
      "(AM|PM)?\\s*(\\d{1,4})\\s*$", Pattern.CASE_INSENSITIVE);    //  year

    static private Pattern dayMonthYearPattern = Pattern.compile(
            "^\\s*(\\d\\d?)[\\/\\.\\- \\t](\\d\\d?)[\\/\\.\\- \\t](\\d{1,4})\\s*$",   // date/month/year (all purely numeric)
            Pattern.CASE_INSENSITIVE);

    static private Pattern dayAlphaYearPattern = Pattern.compile(
            "^\\s*(\\d\\d?)[/\\.\\- \\t]+(\\p{Alpha}+)[/\\.\\- \\t]+(\\d{1,4})\\s*$",  // date/monthname/year
            Pattern.CASE_INSENSITIVE);


    /**
     * Example: "14:05" or "2:05:30 pm"; with a leading minus it is read as a duration instead of a
     * clock time.
     */
    static private Pattern timePattern = Pattern.compile(
            "^\\s*(\\d\\d?):(\\d\\d?):?(\\d\\d?)?\\s*(PM|AM)?$", Pattern.CASE_INSENSITIVE);       // time only


    static private Pattern keywordPattern = Pattern.compile(
            "^\\s*(today|yesterday|now)\\s*$", Pattern.CASE_INSENSITIVE);        // keywords  (note minus sign goes with numeric specification)

    // this array contains all of the possible patterns for the absolute
    // time.  if you match any of them, processing is pretty simple.
    static private Pattern absolutePatterns[] = {
            dayMonthYearTimePattern,  dayAlphaYearTimePattern,  alphaDayAlphaYearTimePattern,
            alphaMonthDayTimeYearPattern, dayMonthYearPattern, dayAlphaYearPattern, timePattern,
            keywordPattern
    };


// regular expressions for relative times.

    static private Pattern relativePattern = Pattern.compile
            ("\\d+\\s*(Mo|[YWDhms])", Pattern.CASE_INSENSITIVE);

    /**
     * The unit patterns are applied with `matches()`, so exactly one unit is honoured per input;
     * "-1D2h" fails `relativePattern` and yields 0. Case-insensitivity makes "-5M" mean five
     * minutes, while "Mo" means months.
     */
    static private Pattern yearsPattern = Pattern.compile
            ("(\\d+)\\s*Y", Pattern.CASE_INSENSITIVE);

    static private Pattern monthsPattern = Pattern.compile
            ("(\\d+)\\s*Mo", Pattern.CASE_INSENSITIVE);  // Mo = months

    static private Pattern weeksPattern = Pattern.compile
            ("(\\d+)\\s*W", Pattern.CASE_INSENSITIVE);

    static private Pattern daysPattern = Pattern.compile
            ("(\\d+)\\s*D", Pattern.CASE_INSENSITIVE);

    static private Pattern hoursPattern = Pattern.compile
            ("(\\d+)\\s*h", Pattern.CASE_INSENSITIVE);

    static private Pattern minutesPattern = Pattern.compile
            ("(\\d+)\\s*m", Pattern.CASE_INSENSITIVE);

    static private Pattern secondsPattern = Pattern.compile
            ("(\\d+)\\s*s", Pattern.CASE_INSENSITIVE);

    // month lookup table.
    static private Map monthTable = null; 

    static boolean initFlag = false;

    /**
     * Builds the table once; a non-null table means it is already filled.
     */
    void initMe() {
     
        if (monthTable != null) return;

        // need monthTable
        if (monthTable == null) {
            monthTable=new HashMap();

            // Values are zero-based to line up with `Calendar.JANUARY` through
            // `Calendar.DECEMBER`; keys are lowercase three-letter prefixes, so callers lowercase
            // and cut input to three characters before lookup.
            monthTable.put("jan",new Integer(0));
            monthTable.put("feb",new Integer(1));
            monthTable.put("mar",new Integer(2));
            monthTable.put("apr",new Integer(3));
            monthTable.put("may",new Integer(4));
            monthTable.put("jun",new Integer(5));
            monthTable.put("jul",new Integer(6));
            monthTable.put("aug",new Integer(7));
            monthTable.put("sep",new Integer(8));
            monthTable.put("oct",new Integer(9));
            monthTable.put("nov",new Integer(10));
            monthTable.put("dec",new Integer(11));
        }
    }


    /**
     * Example: "-0:30" makes `parse` return -1,800,000 with `relative` set, giving now minus 30
     * minutes; all other inputs already come back as absolute instants.
     */
    public Date parseDate(String s) {
       long val = parse(s);
       if (relative) {            // if relative, parse returns a negative offset from now, adjust for that
           val = val + System.currentTimeMillis();
       }
       return new Date(val);
    }

    public long parse(String s) {

        int year, hour, minute, second, offset;
        s = s.trim();
        // The calendar begins at the current instant, which is why time-only input keeps today's
        // date and unit offsets count back from now.
        GregorianCalendar cal = new GregorianCalendar();
        initMe();
        boolean relflag = false;
        int bestfit = 0;
        Matcher m = null;
        String match = null;
        // drop minus sign in front of relative times
        if (s.startsWith("-")) {
           // Only the time-only branch and the unit-offset branch look at this flag; for date
           // forms the minus sign is simply dropped.
           relflag = true;
           s = s.substring(1);
        }

        // try each absolute pattern in turn
        for (bestfit = 0; bestfit < absolutePatterns.length; bestfit++) {
            // The loop index doubles as the switch case, so reordering `absolutePatterns` requires
            // renumbering the cases to match.
            m = absolutePatterns[bestfit].matcher(s);
            if (m.matches()) break;
        }
        // The index runs past the array only when no absolute pattern matched the whole string.
        if (bestfit == absolutePatterns.length) {     // maybe it is relative time
            if (relflag) {  //  relative times are of the form "1D"
                // use now as a reference.
                if (relativePattern.matcher(s).matches()) {
                     Matcher m2;
                     m2 = yearsPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.YEAR, -1 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = monthsPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.MONTH, -1 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = weeksPattern.matcher(s);
                     if (m2.matches()) {
                         // Weeks are applied as seven days each, e.g. "-2W" moves back 14 days.
                         cal.add(Calendar.DAY_OF_YEAR, -7 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = daysPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.DAY_OF_YEAR, -1 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = hoursPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.HOUR_OF_DAY, -1 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = minutesPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.MINUTE, -1 * Integer.parseInt(m2.group(1)));
                     }
                     m2 = secondsPattern.matcher(s);
                     if (m2.matches()) {
                         cal.add(Calendar.SECOND, -1 * Integer.parseInt(m2.group(1)));
                     }
                     relative = false;
                     date = true;   // some cases, we ignore hr:min:sec but not days
                     return cal.getTime().getTime();
                } // endif relative time pattern matched
            } // endif a relative time
            // Reached for unmatched input without a minus sign, or a minus-prefixed string that is
            // not a single unit; 0 is the epoch and signals failure.
            relative = false;
            date = false;
            return 0;
        }

        switch (bestfit) {

        case 0:      //dayMonthYearTimePattern
            year=Integer.parseInt(m.group(3)); // two digit year
            // Two-digit years pivot at 50: "7" gives 2007, "99" gives 1999, and 100 or more is
            // kept as written, such as 2024.
            year = year<50 ? 2000+year : (year<100 ? 1900+year : year);
            second = (m.group(6)==null) ? 0 : Integer.parseInt(m.group(6));
            // With AM or PM the hour 12 counts as 0; PM then adds 12, AM or no marker adds nothing.
            offset = (m.group(7)==null) ? 0 : (m.group(7).toLowerCase().equals("pm") ? 12 : 0);
            hour = Integer.parseInt(m.group(4));
            if (m.group(7) != null) hour = hour % 12;
            // Group 1 is the month and group 2 the day; "3/15/24 10:30 PM" gives month index 2,
            // day 15, year 2024, hour 10 plus 12 = 22.
            cal.set( year, (Integer.parseInt(m.group(1))-1), Integer.parseInt(m.group(2)),
                     offset+hour, Integer.parseInt(m.group(5)), second);
            relative = false;
            date = false;
            return cal.getTime().getTime();

        case 1:      //dayAlphaYearTimePattern
            year = Integer.parseInt(m.group(3)); // two digit year
            year = year<50 ? 2000+year : (year<100 ? 1900+year : year);
            second = (m.group(6)==null) ? 0 : Integer.parseInt(m.group(6));
            offset = (m.group(7)==null) ? 0 : (m.group(7).toLowerCase().equals("pm") ? 12 : 0);
            hour = Integer.parseInt(m.group(4));
            if (m.group(7) != null) hour = hour % 12;
            // "September" becomes "sep"; an unknown name returns 0 before the flags are updated,
            // so `isDay` and `isRelative` keep their earlier values.
            match = m.group(2).toLowerCase().substring(0,3);
            if (monthTable.containsKey(match)) { 
                // The `Integer` from the raw map is unboxed to the zero-based month.
                cal.set(year,(Integer)(monthTable.get(match)),
                        Integer.parseInt(m.group(1)), offset+hour,
                        Integer.parseInt(m.group(5)), second);
            } else {
                return 0;
            }
            relative = false;
            date = false;
            return cal.getTime().getTime();


        case 2:     //alphaDayAlphaYearTimePattern
            // Groups are shifted by one because group 1 holds the leading weekday name, which is
            // not compared with anything.
            year=Integer.parseInt(m.group(4)); // two digit year
            year = year<50 ? 2000+year : (year<100 ? 1900+year : year);
            second = (m.group(7)==null) ? 0 : Integer.parseInt(m.group(7));
            offset = (m.group(8)==null) ? 0 : (m.group(8).toLowerCase().equals("pm") ? 12 : 0);
            hour = Integer.parseInt(m.group(5));
            if (m.group(8) != null) hour = hour % 12;
            match = m.group(3).toLowerCase().substring(0,3);
            if (monthTable.containsKey(match)) {
                cal.set(year,(Integer)(monthTable.get(match)),
                    Integer.parseInt(m.group(2)), offset+hour,
                    Integer.parseInt(m.group(6)), second);
            } else {
                return 0;
            }
            relative = false;
            date = false;
            return cal.getTime().getTime();

        case 3:   //alphaMonthDayTimeYearPattern
            // Here the year comes last in the pattern, so it is group 8 while day and time come
            // earlier.
            year=Integer.parseInt(m.group(8));   // two digit year
            year = year<50 ? 2000+year : (year<100 ? 1900+year : year);
            second = (m.group(6)==null) ? 0 : Integer.parseInt(m.group(6));
            offset = (m.group(7)==null) ? 0 : (m.group(7).toLowerCase().equals("pm") ? 12 : 0);
            hour = Integer.parseInt(m.group(4));
            if (m.group(7) != null) hour = hour % 12;
            match = m.group(2).toLowerCase().substring(0,3);
            if (monthTable.containsKey(match)) {
                cal.set(year,(Integer)(monthTable.get(match)),
                    Integer.parseInt(m.group(3)), offset+hour,
                    Integer.parseInt(m.group(5)), second);
            } else {
                return 0;
            }
            relative = false;
            date = false;
            return cal.getTime().getTime();


        case 4: //dayMonthYearPattern
            year=Integer.parseInt(m.group(3));   // two digit year
            // Two steps give the same pivot as the other cases: 30 becomes 2030, which skips the
            // next line, and 75 becomes 1975.
            year = year<50 ? 2000+year : year;
            year = year<100 ? 1900+year : year;
            // Time fields are set to midnight; group 1 is again the month and group 2 the day.
            cal.set( year, (Integer.parseInt(m.group(1))-1), Integer.parseInt(m.group(2)), 0, 0, 0);
            relative = false;
            date = true;
            return cal.getTime().getTime();

        case 5: //dayAlphaYearPattern
            // Example: "5 Mar 2024" gives day 5, month index 2, year 2024, at midnight.
            year = Integer.parseInt(m.group(3));   // two digit year
            year = year<50 ? 2000+year : ((year<100) ? 1900+year : year);
            match = m.group(2).toLowerCase().substring(0,3);
            if (monthTable.containsKey(match)) {
                 cal.set(year,(Integer)(monthTable.get(match)),
                     Integer.parseInt(m.group(1)),0,0,0);
            } else {
                 return 0;
            }
            relative = false;
            date = true;
            return cal.getTime().getTime();

        case 6: // timePattern
            hour = Integer.parseInt(m.group(1));
            minute = Integer.parseInt(m.group(2));
            second = (m.group(3) == null)
                    ? 0 : Integer.parseInt(m.group(3));
            // The AM or PM marker is ignored for durations.
            if (relflag) {
                // relative time is hours:minutes:seconds.
                relative = true;
                date = false;
                // Example: "-1:30" gives (1 × 60 + 30) × 60 = 5400 seconds, returned as
                // -5,400,000.
                return -1000 * ( (hour * 60 + minute) * 60 + second);
            } else {

                // Here PM adds 12 only below 12, so "12:15 PM" stays 12:15, and "12:15 AM" is
                // 00:15. The day stays the current one.
                if ("pm".equalsIgnoreCase(m.group(4)) && hour < 12)
                    hour += 12;
                else if ("am".equalsIgnoreCase(m.group(4)) && hour == 12)
                    hour = 0;
                // Only the time fields change, so the result falls on the current day.
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, second);
                cal.set(Calendar.MILLISECOND, 0);   // set msec to zero
                relative = false;
                date = false;
                return cal.getTime().getTime();
            }

        case 7: // keywordPattern  (today, yesterday or now)
            // The pattern admits only these three words, so one of the branches below returns.
            String keyword = m.group(1);
            relative = false;
            date = true;
            if (keyword.equalsIgnoreCase("today")) {  // today (midnight)
                // now hours, minutes, secs to zero
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                return cal.getTime().getTime();
            } else if (keyword.equalsIgnoreCase("now")) {
                // The current instant carries a clock time, so `date` is cleared again.
                date = false;
                return System.currentTimeMillis();
            } else if (keyword.equalsIgnoreCase("yesterday")) {
                // yesterday (midnight)
                // date  - 1 day
                cal.add(Calendar.DAY_OF_YEAR, -1);
                // now hours, minutes, secs to zero
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The day is stepped back before the time fields are cleared, so month and year
                // boundaries are handled by the calendar.
                return cal.getTime().getTime();
            } // endif keyword is a date
        default:  // failed to match any patterns
        } // endswitch pattern
        // Shared failure exit for the switch, leaving both flags false.
        relative = false;
        date = false;
        return 0;
    }

    /**
     * unit test driver.
     */
    static public void main(String[] args) {
        // Reads lines until a blank line or end of input, printing each epoch result and its
        // `Date` form.
        FlexibleDateParser x = new FlexibleDateParser();
        Object d = null;

        try {
           LineNumberReader lnr = new LineNumberReader(new InputStreamReader(System.in));
           while (true) {
              System.out.print(">");
              System.out.flush();
              String input = lnr.readLine();
              if (input == null || input.trim().length() <= 0) break;
              input = input.trim();
              // This calls `parse` directly, so a relative clock offset prints as a negative
              // value, that is, a date before 1970.
              long out = x.parse(input);
              Date out2 = new Date(out);
              System.out.println("input '"+input+"' output "+out+
                                 " output (date) "+out2);
           }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
