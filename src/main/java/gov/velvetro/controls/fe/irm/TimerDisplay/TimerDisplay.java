/*
 * ApplicationManager.init receives the command-line arguments before the timer display frame is
 * built.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import gov.velvetro.controls.framework.ApplicationManager;

public class TimerDisplay {
  
  public TimerDisplay() {

    // Create the frame
    new TimerDisplayFrame();
  }

  public static void main(String[] args) {
    ApplicationManager.init(args);
    new TimerDisplay();
  }
}
