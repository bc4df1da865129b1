package gov.velvetro.controls.db.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class for measuring and formatting the time intervals between events.
 * The elapsed time can be read with two formats.
 * <ol>
 * <li>As a number representing the integral number of milliseconds.
 * <li>As a string formatted as #d#h#m#.###s where # represents an
 * integer, days = #d, hours = #h, minutes = #m, seconds = #.###s,
 * milliseconds = .###.  Units larger than the duration are omitted.
 * </ol>
 *
 */
public class Duration {
  
  private final long initialTime = System.currentTimeMillis();
  
  /**
   *  Returns the duration as an integral number of milliseconds.
   *
   *  @return duration in milliseconds
   */
  public long getDelta() {
    return System.currentTimeMillis()-initialTime;
  }
  
  /**
   * Returns the duration in a human readable form: XdYhZm#.###s
   */
  @Override
  public String toString(){
      return format(getDelta());
  }
      
  /**
   * Format given time difference as human readable form: XdYhZm#.###s
   * @param deltaT time difference in milliseconds
   */

  public static String format(long deltaT) {
      assert deltaT >= 0;
      NumberFormat fmt = new DecimalFormat("0.###s");
      StringBuilder duration = new StringBuilder();
      if (deltaT>=86400000) duration.append(deltaT/86400000+"d");
      if (deltaT>=3600000) duration.append(deltaT%86400000/3600000+"h");
      if (deltaT>=60000) duration.append(deltaT%3600000/60000+"m");
      duration.append(fmt.format((float) (deltaT%60000)/1000));
      return duration.toString();
  }
}
