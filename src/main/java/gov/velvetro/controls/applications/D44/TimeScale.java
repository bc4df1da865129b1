/*
 * Display scales, each holding its unit length in milliseconds; getBestScaleFor chooses one by
 * comparing a span's length with one minute, one hour and one day.
 */
package gov.velvetro.controls.applications.D44;

import org.joda.time.Duration;
import org.joda.time.Interval;

enum TimeScale
{
  /**
   * Divisors are unit lengths in milliseconds: 60000 = 60 × 1000, 3600000 = 60 × 60000, 86400000 =
   * 24 × 3600000.
   */
  SECONDS(1000),
  MINUTES(60000),
  HOURS(3600000),
  DAYS(86400000);

  private static final Duration D_MINUTE;
  private static final Duration D_HOUR;
  private static final Duration D_DAY;

  static
  {
    D_MINUTE = Duration.standardMinutes(1);
    D_HOUR   = Duration.standardHours(1);
    D_DAY    = Duration.standardDays(1);
  }

  public static TimeScale getBestScaleFor(Interval interval)
  {
    return getBestScaleFor(interval.toDuration());
  }

  /**
   * Returns the smallest scale whose unit span covers the given duration.
   */
  public static TimeScale getBestScaleFor(Duration duration)
  {
    // isLongerThan is strict, so exactly one minute still gives SECONDS, while 90 seconds gives
    // MINUTES.
    if (!duration.isLongerThan(D_MINUTE)) return SECONDS;
    if (!duration.isLongerThan(D_HOUR))   return MINUTES;
    if (!duration.isLongerThan(D_DAY))    return HOURS;

    return DAYS;
  }

  /**
   * Length of one scale unit in milliseconds.
   */
  private final int divisor;

  TimeScale(int divisor)
  {
    this.divisor = divisor;
  }

  public int getDivisor()
  {
    return divisor;
  }
}
