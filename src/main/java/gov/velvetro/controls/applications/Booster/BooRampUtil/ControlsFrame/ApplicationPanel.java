/*
 * Base panel whose start and stop hooks do nothing here, so subclasses override them.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame;

import javax.swing.JPanel;

public class ApplicationPanel extends JPanel
   {
    // implemented in subclass

    public void applicationStart()
	{}

    public void applicationStop()
	{}

   }
