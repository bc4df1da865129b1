/*
 * Opens a frame that stacks beam line plot panels in a single-column grid, one row per
 * PlotDefinition, and keeps a list of each definition it shows.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BeamLinePlotJFrame extends JFrame	{
		 
	 ArrayList<PlotDefinition> plotDefinitions = new ArrayList<PlotDefinition> ();
	 JPanel overallPanel;

	private static final long serialVersionUID = 1L;
	int preferredHeight;
	int preferredWidth;

	public 	BeamLinePlotJFrame(PlotDefinition plotDefinition)	{
		
		plotDefinitions.add(plotDefinition);
		// The definition keeps a back reference to the frame that displays it.
		plotDefinition.plotFrame = this;
		
		getContentPane().setLayout(new BorderLayout());
		overallPanel = new JPanel();
		getContentPane().add(overallPanel, BorderLayout.CENTER);
		// Zero rows with one column lets the grid add a row for each panel, and all rows share the
		// height equally.
		overallPanel.setLayout(new GridLayout(0, 1));
		
		preferredHeight = 700;
		preferredWidth = 1200;
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));

		BeamLinePlotDisplayJPanel beamLinePlotJPanel = new BeamLinePlotDisplayJPanel(plotDefinition);
		overallPanel.add(beamLinePlotJPanel);
		
		setTitle(plotDefinition.overallTitle);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
	
	// Adds another plot as a new row of the grid.
	public void addPlot(PlotDefinition mePlotDefinition) {
		
		plotDefinitions.add(mePlotDefinition);
		BeamLinePlotDisplayJPanel beamLinePlotJPanel = new BeamLinePlotDisplayJPanel(mePlotDefinition);
		overallPanel.add(beamLinePlotJPanel);
		// The frame is already visible at this point, so revalidate and repaint are needed for the
		// new row to be laid out and drawn. The frame is not packed again, so the rows split the
		// existing height.
		overallPanel.revalidate();
		overallPanel.repaint();
		
	}

}
