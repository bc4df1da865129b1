/*
 * Initialises ApplicationManager with the command-line arguments, then constructs expRadMon with
 * the flag false.
 */
package gov.velvetro.controls.applications.expRadMonitoring;

import gov.velvetro.controls.framework.ApplicationManager;

public class D0radmon {
  public static void main(String[] args) {
    ApplicationManager.init(args);
    new expRadMon(false);
  }

  public D0radmon() {
    init();
  }

  void init() {
  }
}
