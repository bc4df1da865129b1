/*
 * Turns free-form time text into epoch milliseconds. parseAbsoluteTime handles "now", today or
 * yesterday with an optional noon or clock time, month/day/year dates, bare clock times and "N
 * unit ago", and returns -1 for anything else. parseCouple pairs two such strings into a start and
 * end range, and can also resolve one relative "N unit before" or "N unit after" end against the
 * other. Both work on a local Calendar that setTimeOfDay fills from the time regex groups and
 * parseAgoBeforeAfter shifts. main prints sample parses.
 */
package gov.velvetro.controls.webapps.D44;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils
{
  /**
   * Group 1 is the hour, 2 the minutes, 4 the seconds, 6 the digits in parentheses used as
   * milliseconds and 7 the am/pm suffix. With pm the hour becomes 12 + h % 12, so 12 pm gives 12
   * and 5 pm gives 17. With am it is h % 12, so 12 am gives 0. With no suffix the hour is taken as
   * written. Missing seconds or milliseconds are zeroed so none of the current time is left
   * behind.
   */
  private static void setTimeOfDay( Calendar cal, Matcher m )
  {
    if (m.group( 7 ) != null && m.group( 7 ).equalsIgnoreCase( "pm" ))
      cal.set( Calendar.HOUR_OF_DAY, 12 + Integer.parseInt( m.group( 1 ) ) % 12 );
    else
      cal.set( Calendar.HOUR_OF_DAY, m.group( 7 ) != null ? Integer.parseInt( m.group( 1 ) ) % 12 : Integer.parseInt( m.group( 1 ) ) );
    cal.set( Calendar.MINUTE, Integer.parseInt( m.group( 2 ) ) );
    if (m.group( 4 ) != null)
      cal.set( Calendar.SECOND, Integer.parseInt( m.group( 4 ) ) );
    else
      cal.set( Calendar.SECOND, 0 );
    if (m.group( 6 ) != null)
      cal.set( Calendar.MILLISECOND, Integer.parseInt( m.group( 6 ) ) );
    else
      cal.set( Calendar.MILLISECOND, 0 );
  }

  /**
   * A relative form with no direction means "ago", so the amount is subtracted.
   */
  private static long parseAgoBeforeAfter( Calendar cal, Matcher m )
  { return parseAgoBeforeAfter( cal, m, -1 ); }

  /**
   * Group 1 is an optional count (default 1) and group 2 the unit prefix; sign is -1 to go back
   * and +1 to go forward. Because sign is a long and comes first, the fixed-unit products are
   * computed in long arithmetic and large counts do not overflow int. The fixed units only add to
   * the millisecond value, while months and years change cal's fields. Returns -1 when the unit
   * matches no branch.
   */
  private static long parseAgoBeforeAfter( Calendar cal, Matcher m, long sign )
  {
    long ncount = m.group( 1 ) == null ? 1 : Long.parseLong( m.group( 1 ) );
    if (m.group( 2 ).equalsIgnoreCase( "sec" ))
      return cal.getTimeInMillis() + sign * 1000 * ncount;
    else if (m.group( 2 ).equalsIgnoreCase( "min" ))
      return cal.getTimeInMillis() + sign * 60 * 1000 * ncount;
    else if (m.group( 2 ).equalsIgnoreCase( "h" ))
      return cal.getTimeInMillis() + sign * 60 * 60 * 1000 * ncount;
    else if (m.group( 2 ).equalsIgnoreCase( "day" ))
      return cal.getTimeInMillis() + sign * 24 * 60 * 60 * 1000 * ncount;
    else if (m.group( 2 ).equalsIgnoreCase( "week" ))
      return cal.getTimeInMillis() + sign * 7 * 24 * 60 * 60 * 1000 * ncount;
    else if (m.group( 2 ).equalsIgnoreCase( "mon" ))
    {
      // A month result below 0, or 12 and above, is brought back by one step of 12 with the year
      // moved by one. For example, January (0) minus 2 gives -1, which becomes 11 (December) of
      // the previous year.
      int ncurr = cal.get( Calendar.MONTH ) + (int) (sign * ncount);
      int nday = cal.get( Calendar.DAY_OF_MONTH );
      if (ncurr < 0)
      {
        ncurr += 12;
        cal.set( Calendar.YEAR, cal.get( Calendar.YEAR ) - 1 );
      }
      if (ncurr >= 12)
      {
        ncurr -= 12;
        cal.set( Calendar.YEAR, cal.get( Calendar.YEAR ) + 1 );
      }
      // Moving to day 1 before changing the month keeps a late day from rolling into the following
      // month. The original day is then clamped to the new month's length, so March 31 minus one
      // month lands on the last day of February.
      cal.set( Calendar.DAY_OF_MONTH, 1 );
      cal.set( Calendar.MONTH, ncurr );
      cal.set( Calendar.DAY_OF_MONTH, Math.min( nday, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
      return cal.getTimeInMillis();
    }
    else if (m.group( 2 ).equalsIgnoreCase( "y" ))
    {
      cal.set( Calendar.YEAR, (int) (cal.get( Calendar.YEAR ) + sign * ncount) );
      return cal.getTimeInMillis();
    }
    
    return -1;
  }

  /**
   * pTimeOfDayOnly needs the whole text to be a clock time, and pTimeOfDay needs a clock time at
   * the end after whitespace. pJustDate needs a leading month/day plus a year: either two digits
   * not followed by a digit, or four digits after an optional slash. The last two patterns take
   * the ago and before/after forms, where \w* lets words such as "days" or "houres" match by their
   * prefix.
   */
  private static Pattern pTimeOfDayOnly = Pattern.compile( "^\\s*(\\d\\d?):(\\d\\d?)(:(\\d\\d))?\\s*(\\Q(\\E(\\d{1,3})\\Q)\\E)?\\s*(pm|am)?\\s*$", Pattern.CASE_INSENSITIVE );
  private static Pattern pTimeOfDay = Pattern.compile( ".*\\s(\\d\\d?):(\\d\\d?)(:(\\d\\d))?\\s*(\\Q(\\E(\\d{1,3})\\Q)\\E)?\\s*(pm|am)?\\s*$", Pattern.CASE_INSENSITIVE );
  private static Pattern pJustDate = Pattern.compile( "^\\s*(\\d\\d?)/(\\d\\d?)(/(\\d\\d)(?!\\d)|/?(\\d\\d\\d\\d)).*", Pattern.CASE_INSENSITIVE );
  private static Pattern pSomeAgo = Pattern.compile( "^(\\d+)?\\s*(sec|min|h|day|mon|week|y)\\w*\\s+ago\\s*$", Pattern.CASE_INSENSITIVE );
  private static Pattern pSomeAfterBefore = Pattern.compile( "^(\\d+)?\\s*(sec|min|h|day|mon|week|y)\\w*\\s+(after|before)\\s*$", Pattern.CASE_INSENSITIVE );

  private static long parseAbsoluteTime( String sTime )
  {
// Accepted forms:
// now
// today
// today noon
// yesterday noon
// 5/2/01 noon
// 5/2/01 2:10:33 (20) (pm|am)
// 17:01 (pm|am)
// yesterday 17:01 etc.
// <number> (sec|min|h|day|week|mon|y) ago

    if (sTime == null)
      return -1L;
    String myTime = sTime.toLowerCase();

    // Any text containing "now" wins over every other form. Text containing "before" or "after"
    // gets -1 so that parseCouple can resolve it against the other end.
    if (myTime.indexOf( "now" ) >= 0)
      return System.currentTimeMillis();
    if (myTime.indexOf( "before" ) >= 0)
      return -1L;
    if (myTime.indexOf( "after" ) >= 0)
      return -1L;

    // cal starts at the current instant and each branch overwrites only the fields it parses, so a
    // bare clock time stays on today's date.
    Calendar cal = Calendar.getInstance();

    Matcher m = pTimeOfDayOnly.matcher( myTime );
    Matcher tm = pTimeOfDay.matcher( myTime );
    Matcher dm = pJustDate.matcher( myTime );
    Matcher am = pSomeAgo.matcher( myTime );

    boolean doTheTime = false;
    // The order of the branches decides ties: today and yesterday come before the ago and date
    // forms, and bare clock times are tried only when nothing else matched. For yesterday, 24
    // hours are subtracted before the time of day is set.
    if ((myTime.indexOf( "today" ) >= 0) || (myTime.indexOf( "yesterday" ) >= 0))
    {
      if (myTime.indexOf( "yesterday" ) >= 0)
        cal.setTimeInMillis( System.currentTimeMillis() - 24*60*60*1000 );
      doTheTime = true;
    }
    else if (am.matches())
    {
      return parseAgoBeforeAfter( cal, am );
    }
    else if (dm.matches())
    {
      cal.set( Calendar.MONTH, Integer.parseInt( dm.group( 1 ) ) - 1 );
      cal.set( Calendar.DAY_OF_MONTH, Integer.parseInt( dm.group( 2 ) ) );
      if (dm.group( 4 ) != null)
      {
        int year = Integer.parseInt( dm.group( 4 ) );
        // A two-digit year gets 1900 added when it is above the current year's last two digits,
        // and 2000 otherwise. When the current year ends in 24, "30" gets 1900 and "01" gets 2000.
        if (year > cal.get( Calendar.YEAR ) - 2000)
          year += 1900;
        else
          year += 2000;
        cal.set( Calendar.YEAR, year );
      }
      else if (dm.group( 5 ) != null)
      {
        cal.set( Calendar.YEAR, Integer.parseInt( dm.group( 5 ) ) );
      }
      // A date followed by whitespace and a clock time takes that time. Otherwise "noon" gives
      // 12:00 and anything else gives midnight.
      if (tm.matches())
      {
        setTimeOfDay( cal, tm );
      }
      else
      {
        if (myTime.indexOf( "noon" ) >= 0)
          cal.set( Calendar.HOUR_OF_DAY, 12 );
        else
          cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
      }
    }
    else
    {
      // Time Of Day Only is a little tricky.
      if (m.matches())
      {
        // A bare clock time is applied to today's date.
        setTimeOfDay( cal, m );
        return cal.getTimeInMillis();
      }
  
      return -1;
    }

    if (doTheTime)
    {
      if (tm.matches())
      {
        setTimeOfDay( cal, tm );
      }
      else
      {
        if (myTime.indexOf( "noon" ) >= 0)
          cal.set( Calendar.HOUR_OF_DAY, 12 );
        else
          cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
      }
    }
    return cal.getTimeInMillis();
  }

  /**
   * Returns {start, end} in epoch milliseconds. It returns null when either input is null, when
   * neither parses, when the start is after the end, or when the unparsed side is not the relative
   * form allowed at its position. For example, "today" with "2 day after" gives midnight today and
   * midnight two days later.
   */
  public static long[] parseCouple( String time1, String time2 )
  {
    if ((time1 == null) || (time2 == null))
      return null;

    long first = parseAbsoluteTime( time1 );
    long second = parseAbsoluteTime( time2 );

    if ((first == -1) && (second == -1))
      return null;

    if ((first != -1) && (second != -1))
    {
      if (first > second)
        return null;
      long[] times = new long[2];
      times[0] = first;
      times[1] = second;
      return times;
    }
    
    if (first == -1)
    {
      // Only "before" is accepted on the start side and only "after" on the end side. The amount
      // is measured from the other end, which did parse as an absolute time.
      Matcher am = pSomeAfterBefore.matcher( time1 );
      if (am.matches() && am.group( 3 ).equalsIgnoreCase( "before" ))
      {
	Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( second );
        first = parseAgoBeforeAfter( cal, am );
        if (first == -1)
          return null;
        long[] times = new long[2];
        times[0] = first;
        times[1] = second;
        return times;	
      }
    }
    else
    {
      Matcher am = pSomeAfterBefore.matcher( time2 );
      if (am.matches() && am.group( 3 ).equalsIgnoreCase( "after" ))
      {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( first );
        second = parseAgoBeforeAfter( cal, am, +1 );
        if (second == -1)
          return null;
        long[] times = new long[2];
        times[0] = first;
        times[1] = second;
        return times;
      }
    }
    
    return null;
  }

  /**
   * Prints each sample's parsed time, or -1, and then each pair's range, or -1 when parseCouple
   * gives null.
   */
  public static void main( String[] args )
  {
    String[] times = { "now", "today", "yesterday noon", "5/22/01", "5/22/01 5:12 pm", "17:01",
      "yesterday 17:01", "7 days ago", "week ago", "month ago", "7 houres ago" };

    for (int ii=0; ii<times.length; ++ii)
    {
      System.out.println( "parsing '" + times[ii] + "'" );
      long time = parseAbsoluteTime( times[ii] );
      if (time == -1)
        System.out.println( "-1" );
      else
        System.out.println( new Date( time ) );
      System.out.println();
    }

    String[][] couples = { { "now", "week after" }, { "today", "52 week before" },
                           { "52 week before", "yesterday" }, { "today", "yesterday" } };
    for (int ii=0; ii<couples.length; ++ii)
    {
      System.out.println( "parsing '" + couples[ii][0] + "' -- '" + couples[ii][1] );
      long[] couple = parseCouple( couples[ii][0], couples[ii][1] );
      if (couple == null)
        System.out.println( "-1" );
      else
        System.out.println( new Date( couple[0] ) + " -- " + new Date( couple[1] ) );
      System.out.println();
    }
  }
}
