package gov.velvetro.controls.daq.oac.clients.setsdb;

/**
 * A thread grouping for setting schedulers
 */
public class SetsdbSchedule implements Runnable
{
  static transient boolean classBugs = true;
  static int numReportStatistics = 0;
  /**
   * Does nothing
   */
  public void run() {
  }

  /**
   * toString - used in UI to display who we are
   */
  public String toString() {
    return "SetsdbSchedule";
  }

  /**
   * set classBugs true...
   */
  public static void setClassBugs(boolean b) {
    classBugs = b;
  }
  /**
   * isClassBugs - returns the current state of classBugs
   */
  public static boolean isClassBugs() {
    return classBugs;
  }
  /**
   * Method to show how many statistics reports we've made
   * @return String <-- indicating how many statistics reports we've made
   */
  public static String reportStatistics() {
    numReportStatistics++;
    StringBuffer buf = new StringBuffer();
    buf.append("\r\nSetsdbScheduler:");
    if(numReportStatistics != 0)       buf.append("\r\n\tnumReportStatistics: " + numReportStatistics       );
    buf.append("\r\n");
    return( buf.toString() );
  }

}
