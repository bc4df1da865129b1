/*
 * Turns loosely written time expressions into epoch milliseconds, using a Calendar with the
 * default zone. parseAbsoluteTime tries, in order, now, today or yesterday with an optional clock
 * time, N-units-ago phrases, month/day/year dates and a bare clock time, and returns -1 for
 * anything else. parseCouple parses both ends of a range, and when just one end is not absolute,
 * it resolves a before phrase against the end or an after phrase against the start.
 */
package gov.velvetro.controls.webapps.SDADataLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils
{
    private static void setTimeOfDay(Calendar calendar, Matcher mTimeOfDay)
    {
        // Groups are 1 hour, 2 minute, 4 seconds, 6 milliseconds in parentheses and 7 am or pm.
        // The modulo maps 12 pm to 12, 5 pm to 17 and 12 am to 0; with no suffix, the hour is used
        // as written.
        if (mTimeOfDay.group(7) != null && mTimeOfDay.group(7).equalsIgnoreCase("pm"))
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeOfDay.group(1)) % 12 + 12);
        else if (mTimeOfDay.group(7) != null && mTimeOfDay.group(7).equalsIgnoreCase("am"))
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeOfDay.group(1)) % 12);
        else calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeOfDay.group(1)));

        calendar.set(Calendar.MINUTE, Integer.parseInt(mTimeOfDay.group(2)));

        // Missing seconds or milliseconds are set to zero so that values from the current time
        // don't carry into the result.
        if (mTimeOfDay.group(4) != null) calendar.set(Calendar.SECOND, Integer.parseInt(mTimeOfDay.group(4)));
        else calendar.set(Calendar.SECOND, 0);

        if (mTimeOfDay.group(6) != null) calendar.set(Calendar.MILLISECOND, Integer.parseInt(mTimeOfDay.group(6)));
        else calendar.set(Calendar.MILLISECOND, 0);
    }

    private static long parseAgoBeforeAfter(Calendar calendar, Matcher mAgo)
    {
        return parseAgoBeforeAfter(calendar, mAgo, -1);
    }

    // sign is -1 for "ago"/"before" and 1 for "after", relative to calendar
    private static long parseAgoBeforeAfter(Calendar calendar, Matcher mAgo, long sign)
    {
        // A missing count means one, so week ago goes back one week. The unit only has to be a
        // prefix of the word, so 7 houres ago selects h and months selects mon.
        long howMuch = (mAgo.group(1) == null) ? 1 : Long.parseLong(mAgo.group(1));
        // Fixed-length units are added as milliseconds without touching the calendar. Because sign
        // is a long, the products use long arithmetic, so 7 days ago gives the anchor minus
        // 604800000.
        if (mAgo.group(2).equalsIgnoreCase("sec")) return calendar.getTimeInMillis() + sign * 1000 * howMuch;
        if (mAgo.group(2).equalsIgnoreCase("min")) return calendar.getTimeInMillis() + sign * 60 * 1000 * howMuch;
        if (mAgo.group(2).equalsIgnoreCase("h")) return calendar.getTimeInMillis() + sign * 60 * 60 * 1000 * howMuch;
        if (mAgo.group(2).equalsIgnoreCase("day")) return calendar.getTimeInMillis() + sign * 24 * 60 * 60 * 1000 * howMuch;
        if (mAgo.group(2).equalsIgnoreCase("week")) return calendar.getTimeInMillis() + sign * 7 * 24 * 60 * 60 * 1000 * howMuch;
        if (mAgo.group(2).equalsIgnoreCase("mon"))
        {
            // Calendar months run from 0 to 11. One wrap of 12 is applied here along with a change
            // of year, so January (0) minus one month becomes 11 in the previous year.
            int month = calendar.get(Calendar.MONTH) + (int) (sign * howMuch);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (month < 0)
            {
                month += 12;
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
            }
            if (month >= 12)
            {
                month -= 12;
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            }
            // The day is kept within the target month, so March 31 minus one month is February's last day.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            return calendar.getTimeInMillis();
        }
        if (mAgo.group(2).equalsIgnoreCase("y"))
        {
            // Only the year changes; the month, the day and the clock time keep the anchor's
            // values.
            calendar.set(Calendar.YEAR, (int) (calendar.get(Calendar.YEAR) + sign * howMuch));
            return calendar.getTimeInMillis();
        }
        return -1;
    }
    /**
     * pTimeOfDayOnly needs the whole text to be a clock time, while pTimeOfDay finds one at the
     * end after whitespace, as in 5/22/01 5:12 pm. Milliseconds go in parentheses, as in 17:01:30
     * (250).
     */
    private static Pattern pTimeOfDayOnly  = Pattern.compile("^\\s*(\\d\\d?):(\\d\\d?)(:(\\d\\d))?\\s*(\\Q(\\E(\\d{1,3})\\Q)\\E)?\\s*(pm|am)?\\s*$", Pattern.CASE_INSENSITIVE);
    private static Pattern pTimeOfDay = Pattern.compile(".*\\s(\\d\\d?):(\\d\\d?)(:(\\d\\d))?\\s*(\\Q(\\E(\\d{1,3})\\Q)\\E)?\\s*(pm|am)?\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Takes the month and then the day, plus either a two-digit year not followed by another digit
     * or a four-digit year. A year is required, and any text may follow it.
     */
    private static Pattern pJustDate = Pattern.compile("^\\s*(\\d\\d?)/(\\d\\d?)(/(\\d\\d)(?!\\d)|/(\\d\\d\\d\\d)).*", Pattern.CASE_INSENSITIVE);
    private static Pattern pSomeAgo = Pattern.compile("^(\\d+)?\\s*(sec|min|h|day|mon|week|y)\\w*\\s+ago\\s*$", Pattern.CASE_INSENSITIVE);
    private static Pattern pSomeAfterBefore = Pattern.compile("^(\\d+)?\\s*(sec|min|h|day|mon|week|y)\\w*\\s+(after|before)\\s*$", Pattern.CASE_INSENSITIVE);

    private static long parseAbsoluteTime(String t)
    {
        if (t == null) return -1;
        t = t.toLowerCase();
        if (t.indexOf("now") >= 0) return System.currentTimeMillis();

        // Phrases with before or after are left as -1 so that parseCouple can resolve them against
        // the other end of the range.
        if (t.indexOf("before") >= 0) return -1;
        if (t.indexOf("after") >= 0) return -1;

        Calendar calendar = Calendar.getInstance();
        Matcher mTimeOfDayOnly = pTimeOfDayOnly.matcher(t);
        Matcher mTimeOfDay = pTimeOfDay.matcher(t);
        Matcher mJustDate = pJustDate.matcher(t);
        Matcher mAgo = pSomeAgo.matcher(t);
        boolean useTimeOfDay;

        useTimeOfDay = false;

        // today keeps the current date and yesterday goes back 24 hours. Both then take the clock
        // time from the end of the text, or noon if the word noon appears, or otherwise midnight.
        if (t.indexOf("today") >= 0 || t.indexOf("yesterday") >= 0)
        {
            if (t.indexOf("yesterday") >= 0) calendar.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            useTimeOfDay = true;
        }
        else if (mAgo.matches()) return parseAgoBeforeAfter(calendar, mAgo);
        else if (mJustDate.matches())
        {
            calendar.set(Calendar.MONTH, Integer.parseInt(mJustDate.group(1)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mJustDate.group(2)));

            if (mJustDate.group(4) != null)
            {
                int year = Integer.parseInt(mJustDate.group(4));
                // A two-digit year greater than the current year's offset from 2000 goes in the
                // 1900s, and any other goes in the 2000s; with an offset of 30, 45 lands in the
                // 1900s and 12 in the 2000s.
                if (year > calendar.get(Calendar.YEAR) - 2000) year = 1900 + year;
                else year = 2000 + year;
                calendar.set(Calendar.YEAR, year);
            }
            else if (mJustDate.group(5) != null)  calendar.set(Calendar.YEAR, Integer.parseInt(mJustDate.group(5)));
            if (mTimeOfDay.matches()) setTimeOfDay(calendar, mTimeOfDay);
            else
            {
                if (t.indexOf("noon") >= 0) calendar.set(Calendar.HOUR_OF_DAY, 12);
                else calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            useTimeOfDay = true;
        }
        else if (mTimeOfDayOnly.matches())
        {
            setTimeOfDay(calendar, mTimeOfDayOnly);
            return calendar.getTimeInMillis();
        }
        else return -1;
        if (useTimeOfDay)
        {
            if (mTimeOfDay.matches()) setTimeOfDay(calendar, mTimeOfDay);
            else
            {
                if (t.indexOf("noon") >= 0) calendar.set(Calendar.HOUR_OF_DAY, 12);
                else calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        return calendar.getTimeInMillis();
    }

    public static long[] parseCouple(String t1, String t2)
    {
        if (t1 == null || t2 == null) return null;

        long _t1 = parseAbsoluteTime(t1);
        long _t2 = parseAbsoluteTime(t2);

        if (_t1 == -1 && _t2 == -1) return null;
        if (_t1 != -1 && _t2 != -1)
        {
            // When both ends are absolute, a start later than the end is rejected, and equal ends
            // are accepted.
            if (_t1 > _t2) return null;
            return new long[]{_t1, _t2};
        }

        Matcher mBefore;
        Matcher mAfter;

        // With one end unparsed, only a before phrase as the start or an after phrase as the end
        // gets resolved. For example, today paired with 52 week before returns null, while 52 week
        // before paired with yesterday steps back 52 weeks from yesterday's midnight.
        if (_t1 == -1)
        {
            mBefore = pSomeAfterBefore.matcher(t1);
            if (mBefore.matches() && mBefore.group(3).equalsIgnoreCase("before"))
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(_t2);
                // The two-argument overload uses sign -1, so this moves back from the end time.
                _t1 = parseAgoBeforeAfter(calendar, mBefore);
                if (_t1 == -1) return null;
                return new long[]{_t1, _t2};
            }
        }
        else if (_t2 == -1)
        {
            mAfter = pSomeAfterBefore.matcher(t2);
            if (mAfter.matches() && mAfter.group(3).equalsIgnoreCase("after"))
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(_t1);
                _t2 = parseAgoBeforeAfter(calendar, mAfter, 1);
                if (_t2 == -1) return null;
                return new long[]{_t1, _t2};
            }
        }
        return null;
    }

    /**
     * Prints each sample's result as a date, or as -1 when it doesn't parse.
     */
    public static void main(String[] argv)
    {
        String[] testsAbsoluteTime = {
                "now",
                "today",
                "yesterday noon",
                "5/22/01",
                "5/22/01 5:12 pm",
                "17:01",
                "yesterday 17:01",
                "7 days ago",
                "week ago",
                "month ago",
                "7 houres ago"
        };
        Object[] testsRelativeTime = {
                new String[]{"now", "week after"},
                new String[]{"today", "52 week before"},
                new String[]{"52 week before", "yesterday"},
                new String[]{"today", "yesterday"}
        };
        long t;

        for (int i = 0; i < testsAbsoluteTime.length; i++)
        {
            System.out.println("parsing '" + testsAbsoluteTime[i] + "'");
            t = parseAbsoluteTime(testsAbsoluteTime[i]);
            if (t == -1) System.out.println("-1");
            else System.out.println(new Date(t));
            System.out.println();
        }
        for (int i = 0; i < testsRelativeTime.length; i++)
        {
            String[] t1t2 = (String[]) testsRelativeTime[i];
            System.out.println("parsing '" + t1t2[0] + "' -- '" + t1t2[1]);
            long[] t1 = parseCouple(t1t2[0], t1t2[1]);
            if (t1 == null) System.out.println("-1");
            else System.out.println(new Date(t1[0]) + " -- " + new Date(t1[1]));
            System.out.println();
        }
    }
}
