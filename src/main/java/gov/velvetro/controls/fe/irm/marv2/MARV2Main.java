/*
 * Starts the application framework with the given arguments, then opens the robot control window.
 */
package gov.velvetro.controls.fe.irm.marv2;

import gov.velvetro.controls.framework.ApplicationManager;

public class MARV2Main {
  public static void main( String argv[]){
    ApplicationManager.init( argv);
    new MARV2Frame();
  }
}
