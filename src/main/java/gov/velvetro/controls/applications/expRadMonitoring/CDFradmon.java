/*
 * Prints a marker line, initialises ApplicationManager with the arguments, then constructs
 * expRadMon with true.
 */
package gov.velvetro.controls.applications.expRadMonitoring;

import gov.velvetro.controls.framework.ApplicationManager;

public class CDFradmon {
  public static void main(String[] args) {
    System.out.println("in local version!!!!");
    ApplicationManager.init(args);
    new expRadMon(true);
  }

  public CDFradmon() {
    init();
  }

  void init() {
  }
}
