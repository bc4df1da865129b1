/*
 * Empty panel type that adds no behaviour of its own to JPanel.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame;

import javax.swing.JPanel;

public class ApplicationPlotPanel extends JPanel
   {
    // implemented in subclass
   }
