/*
 * Empty panel subclass that ControlsPlot places in an ApplicationPlotFrame.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

import javax.swing.JPanel;

public class ApplicationPlotPanel extends JPanel {
		
}
