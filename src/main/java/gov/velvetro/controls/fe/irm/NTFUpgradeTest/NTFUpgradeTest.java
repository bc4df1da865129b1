/*
 * Starts the application framework with the command-line arguments, then opens the test window.
 */
package gov.velvetro.controls.fe.irm.NTFUpgradeTest;

import gov.velvetro.controls.framework.ApplicationManager;

public class NTFUpgradeTest {

  public static void main(String[] args)
  {
    ApplicationManager.init(args);
    new NTFTestFrame();
  }

}
