/*
 * Base panel whose two hooks are called by ApplicationFrame.startApp and stopApp; both do nothing
 * here.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import javax.swing.JPanel;

public class ApplicationPanel extends JPanel {

  public void applicationStart() {
    // Override this.
  }

  public void applicationStop() {
    // Override this.
  }
}
