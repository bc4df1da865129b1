package gov.velvetro.controls.tools.dateUtils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * A utility class that formats time intervals as verbal descriptions, like "in 3 weeks" or "5 days ago".
 * The bias is towards rounding down, ex, "3 days ago" can actually mean as much as 3.99 days ago.
 * Exactly now is assuemd to be 'right now'.
 */
public class VerbalDateFormat extends DateFormat {

  /**
   * Constant to cause amounts whose fractional part reaches ALMOST of a unit
   * to be rounded up and prefixed with "almost".
   */
  public static final int VERBAL_ALMOST = 1;

  /**
   * Constant to cause the half string to be appended to amounts of one and
   * a half units at granularities of minutes or higher.
   */
  public static final int VERBAL_HALVES = 2;


  /**
   * Each divisor converts to the next unit, ms to s by 1000 up to weeks to years by 52, so a year
   * here is 364 days. Long.MAX_VALUE stops at years.
   */
  private static final long[] DIVISORS = {1000L, 60L, 60L, 24L, 7L, 52L, Long.MAX_VALUE};
  private static final String[] UNITS = {"millisecond", "second", "minute", "hour", "day", "week", "year"};
  private static final int NUM_UNITS = Math.min(DIVISORS.length, UNITS.length);

  private static final double ALMOST = 0.80D; // 4/5;
  private static final String HALF_STR = "\u00BD";

  private final int flags;

  /** Same as calling #VerbalDateformat(VerbalDateFormat#VERBAL_ALMOST | VerbalDateFormat#VERBAL_HALVES). */
  public VerbalDateFormat() {
    this(VERBAL_ALMOST | VERBAL_HALVES);
  }

  /**
   * @param flags combination of VerbalDateFormat#VERBAL_ALMOST and VerbalDateFomat#VERBAL_HALVES.
   * @see VerbalDateFormat#VERBAL_ALMOST VerbalDateFormat#VERBAL_ALMOST
   * @see VerbalDateFormat#VERBAL_HALVES VerbalDateFormat#VERBAL_HALVES
   */
  public VerbalDateFormat(int flags) {
    this.flags = flags;
  }

  /** Not supported. */
  public Date parse(String source, ParsePosition parsePosition) {
    throw new UnsupportedOperationException();
  }

  /**
   * Formats the given Date as a verbal difference from the current time.
   */
  public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {

    // The half string can be replaced through a system property, read on each call.
    String halfStr = System.getProperty("VerbalDateFormat.halfStr", HALF_STR);

    // A positive value means the date is ahead of now.
    long millis = date.getTime() - System.currentTimeMillis();
    if (millis == 0) return toAppendTo.append("right now");

    double remainder = 0;

    boolean inPast =  millis < 0;
    long then = Math.abs(millis);

    if (!inPast) toAppendTo.append("in ");
    boolean handled = false;
    for (int i=0; i < NUM_UNITS; i++) {
      final long div = DIVISORS[i];
      if (then >= div) {
        // Only the remainder of the last division reaches the rounding tests. E.g. 90 minutes:
        // 5,400,000 ms, 5400 s, 90 min, then 1 h with remainder 0.5, shown as "in 1½ hours".
        remainder = (double) (then % div) / (double) div;
        then = then / div;
      } else {

        // i > 1 limits both tests to minutes and larger units. half needs a count of exactly 1, so
        // "1½" can appear but never "2½".
        boolean almost = i > 1 && (flags & VERBAL_ALMOST) != 0 && remainder >= ALMOST;

        // if the remainder is a half
        boolean half = i > 1 && (flags & VERBAL_HALVES) != 0 && then == 1L && remainder >= 0.5D && remainder < ALMOST;

        if (almost) {
          toAppendTo.append("almost ");
          then++; // up by one
        }

        toAppendTo.append(String.valueOf(then));

        if (half) {
          toAppendTo.append(halfStr);
        }
        toAppendTo.append(' ').append(UNITS[i]);
        if (then > 1L || half) toAppendTo.append('s');
        handled = true;
        break;
      }
    }
    
    if (!handled) toAppendTo.append("some time");
    if (inPast) toAppendTo.append(" ago");
    return toAppendTo;
  }

}
