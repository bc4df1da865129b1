/*
 * Converts between Java millisecond times and clinks (whole seconds counted from local midnight at
 * the start of 1972), parses date strings chosen by a numeric style code, and finds local day
 * boundaries. getClinks and getTimeFromClinks share one epoch calendar, and each shifts by one
 * hour when the default time zone is in daylight time at the instant it checks. The main method
 * prints clinks for dates typed on standard input until a blank line or end of input, then prints
 * day start, given time and day stop for fixed dates in both local and UTC time.
 */
package gov.velvetro.controls.tools.dateUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is a collection of static methods for date handling, including
 * the clinks (seconds since January 1st, 1972) time conversion methods.
 */
public class TimeUtils
{
  /**
   * Shared epoch for both conversion directions, built once at class load in the default time zone
   * of that moment.
   */
  private static Calendar clinkCalendar;

  static
  {
     clinkCalendar = Calendar.getInstance();
     // clear() zeroes the time fields, so setting only year, month and day leaves the epoch at
     // local midnight.
     clinkCalendar.clear();
     clinkCalendar.set(1972, 0, 1);
  }

  private TimeUtils()
  {
  }

  public static int getClinks(long time)
  {
     // Integer division drops the milliseconds and truncates toward zero, so 1500 ms after the
     // epoch gives 1 and 1500 ms before it gives -1.
     long clinks = (time-clinkCalendar.getTimeInMillis())/1000;
     if (TimeZone.getDefault().inDaylightTime(new Date(time)))
     {
       // add one hour due to time zone
       clinks += 3600;
     }
     // The int cast holds about 68 years of seconds on either side of 1972.
     return (int)clinks;
  }

  public static int getClinks(Date date)
  {
     return getClinks(date.getTime());
  }

  public static int getClinks()
  {
     return getClinks(new Date());
  }

  public static long getTimeFromClinks(int clinks)
  {
     // The 1000L literal makes the multiplication long, so large clink counts are not cut to int
     // before the epoch is added.
     long time = (clinks * 1000L) + clinkCalendar.getTimeInMillis();
     // Daylight time is tested at the shifted instant, not the input one, so results near a
     // daylight-saving change can differ by an hour from what getClinks produced.
     if (TimeZone.getDefault().inDaylightTime(new Date(time)))
     {
       // deduct one hour due to time zone stuff
       time -= 3600000L;
     }
     return time;
  }

  public static Date getDateFromClinks(int clinks)
  {
     return new Date(getTimeFromClinks(clinks));
  }

  public static Date getDateFromDBDate(String date)
  {
      return getDateFromDBDate(date, 0);
  }

  /**
   * Codes 0 and 100 share the default pattern; codes from 101 up use four-digit years except 108
   * and 109. An unknown code throws, while text that fails to parse prints a message and returns
   * null.
   */
  public static Date getDateFromDBDate(String date, int style)
  {
      SimpleDateFormat sdf = null;
      String pattern = null;

      switch (style)
      {
        case 0:  // default
        case 100:
            pattern = "MMM dd yyyy hh:mma";
            break;
        case 1:
            pattern = "MM/dd/yy";
            break;
        case 2:
            pattern = "yy.MM.dd";
            break;
        case 3:
            pattern = "dd/MM/yy";
            break;
        case 4:
            pattern = "dd.MM.yy";
            break;
        case 5:
            pattern = "dd-MM-yy";
            break;
        case 6:
            pattern = "dd MMM yy";
            break;
        case 7:
            pattern = "MMM dd,yy";
            break;
        case 8:
        case 108:
            pattern = "hh:mm:ss";
            break;
        case 9:        // default + milliseconds
        case 109:
            pattern = "MMM dd yyyy hh:mm:ss:Sa";
            break;
        case 10:
            pattern = "MM-dd-yy";
            break;
        case 11:
            pattern = "yy/MM/dd";
            break;
        case 12:
            pattern = "yyMMdd";
            break;
        case 101:
            pattern = "MM/dd/yyyy";
            break;
        case 102:
            pattern = "yyyy.MM.dd";
            break;
        case 103:
            pattern = "dd/MM/yyyy";
            break;
        case 104:
            pattern = "dd.MM.yyyy";
            break;
        case 105:
            pattern = "dd-MM-yyyy";
            break;
        case 106:
            pattern = "dd MMM yyyy";
            break;
        case 107:
            pattern = "MMM dd,yyyy";
            break;
        case 110:
            pattern = "MM-dd-yyyy";
            break;
        case 111:
            pattern = "yyyy/MM/dd";
            break;
        case 112:
            pattern = "yyyyMMdd";
            break;
      }
      
      if (pattern == null)
      {
          throw new IllegalArgumentException("Invalid db format to TimeUtils.getDateFromDBDate: " + style);
      }
      
      try
      {
          // A new formatter is made on each call with the default locale and time zone, so month
          // names for MMM must match that locale.
          sdf = new SimpleDateFormat(pattern);  
          return sdf.parse(date);
      }
      catch(ParseException e)
      {
          System.out.println("Error parsing date; format: " + pattern + " date: " + date);
          e.printStackTrace();
          return null;
      }
  } 

    /**
     * Return a new Date set to midnight of the given day, according to the local time zone.
     */
    public static Date getStartOfLocalDay(Date today) {
        Calendar cal = Calendar.getInstance();
        // Dividing and multiplying by 1000 clears the milliseconds, which are not reset below; for
        // example 12:34:56.789 becomes 12:34:56.000 before the other fields are zeroed.
        cal.setTimeInMillis((today.getTime()/1000L)*1000L);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        // HOUR is the 12-hour field, so AM_PM must also be set to AM to reach hour 0 of the day.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);
        return cal.getTime();        
    }

    /**
     * Return a new Date set to one calendar day past the start of the given day.
     * The returned value should be used as a limit in an exclusive find condition.
     */
    public static Date getStopOfLocalDay(Date today) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(TimeUtils.getStartOfLocalDay(today).getTime());
        // Adding a calendar day instead of 24 hours lands on the next local midnight, which can be
        // 23 or 25 hours later on daylight-saving days.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

  public static void main(String[] args)
  {
        String pattern = "yyyy-MMM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;

        // Part 1: Interactive loop test to validate clinks conversion
        
        try {
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(System.in));
            while (true) {
                System.out.print("Enter date " + pattern + ": ");
                System.out.flush();
                String line = lnr.readLine();
                if (line != null) line = line.trim();
                // A null line (end of input) or a blank line ends the loop; a parse failure also
                // ends it through the catch below.
                if (line != null  &&  line.trim().length() > 0) {
                    date = sdf.parse(line);
                    System.out.println("input: " + line + "; clinks: " + TimeUtils.getClinks(date));
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Part 2: checks of getStartOfLocalDay/getStopOfLocalDay.

        DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        // Uses the same medium style as localFormat but in UTC, so each instant is printed twice
        // for comparison.
        DateFormat utcFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateStrings[] = {
            "Jul 24, 2009 12:00:00 PM",  // Summer
            "Jan 24, 2009 12:00:00 PM",  // Winter
            "Nov  1, 2009 12:00:00 PM",  // About to drop into winter
            "Mar  8, 2009 12:00:00 PM",  // About to jump into summer
            "Dec 31, 2009 12:00:00 PM"   // Very cold
        };

        System.out.println();
        for (int i=0; i<dateStrings.length; i++) {
            try {
                // Each date is parsed in its own try, so one failed parse skips only that date.
                date = localFormat.parse(dateStrings[i]);
                Date startOfDay = TimeUtils.getStartOfLocalDay(date);
                Date stopOfDay = TimeUtils.getStopOfLocalDay(date);
                System.out.println("Start Lcl: " + localFormat.format(startOfDay));
                System.out.println("When Lcl:  " + localFormat.format(date));
                System.out.println("Stop Lcl:  " + localFormat.format(stopOfDay));
                System.out.println("Start UTC: " + utcFormat.format(startOfDay));
                System.out.println("When UTC:  " + utcFormat.format(date));
                System.out.println("Stop UTC:  " + utcFormat.format(stopOfDay));
                System.out.println();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
