/*
 * Swing panel holding one WSPlotPanel, kept in a static field shared by all instances.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import javax.swing.JPanel;

public class ApplicationPlotPanel extends JPanel {
 	public static WSPlotPanel layeredPanel;
		
 	public ApplicationPlotPanel() {
		layeredPanel = new WSPlotPanel();  
		add(layeredPanel);
	}
 	
}
