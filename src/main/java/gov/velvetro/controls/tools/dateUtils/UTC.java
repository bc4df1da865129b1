package gov.velvetro.controls.tools.dateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A Calendar like utility for Universal time (aka "UTC" aka "GMT").
 */
public class UTC
{
  /**
   * One shared mutable Calendar; Calendar is not thread-safe.
   */
  public static final Calendar calendar;

  static
  {
    calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
  }


  private UTC()
  {
  }
}
