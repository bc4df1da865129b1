package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

/**
 * The Class BucketCalcsReadSetBugs.
 */
public class BucketCalcsReadSetBugs {
  /**
   * Static, so one flag switches these printlns for every holder at once.
   */
  private static boolean classBugs = false;

  /**
   * Sets the class bugs.
   * 
   * @param value
   *          the new class bugs
   */
  public static void setClassBugs(boolean value) {
    classBugs = value;
  }

  /**
   * Checks if is class bugs.
   * 
   * @return true, if is class bugs
   */
  public static boolean isClassBugs() {
    return classBugs;
  }
}
