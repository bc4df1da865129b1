/*
 * An empty Swing panel; its constructor adds no components or layout.
 */
package gov.velvetro.controls.applications.RealTimePlotter;

import javax.swing.JPanel;

public class PlotterSetupPanel extends JPanel
{
	public PlotterSetupPanel()
	{
		
	}
	
	private static final long serialVersionUID = 1L;
}
