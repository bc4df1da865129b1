/*
 * Item with DataItem id 27 carrying an array of job path strings, plus a class-wide flag set and
 * read through static methods.
 */
package gov.velvetro.controls.daq.items;

import java.io.Serializable;

public class DaqJobsItem extends DataItem implements Serializable {
    private static final long serialVersionUID = 1L;
    
  static transient boolean classBugs = false;
  String[] jobPaths = null;

  
  public DaqJobsItem()
  {
    // Uses an empty array so that toString works on a default instance and prints "number = 0".
    this(new String[0]);
  }
  
  public DaqJobsItem(String[] pJobPaths) {
      super(27);
      // Stores the array reference as given; if null is passed, toString throws when reading its
      // length.
      jobPaths = pJobPaths;
  }
  
  public String[] getJobPaths() {
    return jobPaths;
  }
  
  public String toString() {
    // Example: paths {"a", "b"} give "DaqJobsItem, number = 2, including a".
    StringBuffer sb = new StringBuffer("DaqJobsItem, number = " + jobPaths.length);
    if (jobPaths.length > 0) {
      sb.append(", including " + jobPaths[0]);
    }
    return sb.toString();
  }

  public static void setClassBugs(boolean pBugs) {
    classBugs = pBugs;
  }
  
  public static boolean isClassBugs() {
    return classBugs;
  }
}
