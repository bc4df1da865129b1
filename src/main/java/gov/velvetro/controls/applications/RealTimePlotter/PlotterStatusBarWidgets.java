/*
 * A left-aligned Swing panel, sized and made visible in its constructor, with no children added.
 */
package gov.velvetro.controls.applications.RealTimePlotter;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class PlotterStatusBarWidgets extends JPanel
{
	/**
	 * Stays null here, because the constructor never assigns it.
	 */
	public JPanel buttonPanel;
	
	public PlotterStatusBarWidgets()
	{
		this.setSize(new Dimension(25, 5));
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.setVisible(true);	
	}
}
