/*
 * Builds an internal frame showing an orbit statistics plot above up to two mean list panels,
 * horizontal and vertical. The constructor registers the data object, marks it open and calls
 * initPlot. initPlot empties enclosingPanel from jbInit, builds the panels, keeps a clone of the
 * options and draws the first data set. addOrbit rebuilds only when options differ beyond overlay;
 * otherwise it adds to the existing panels. Unlike the orbit frame, it has no color or shape
 * cycling and does not rebuild when overlay is off.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.FWData;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * Top level frame for plotting the orbit statistics.
 *
 */
public class FWPlotOrbitStatGW extends JControlsFrame
{
	private static final long serialVersionUID = 1L;

	/**
	 * Options for the plot.
	 */
	private PlotOptions400Mev plotOptions;

	/**
	 * Enclosing panel.
	 */
	private JPanel enclosingPanel;
	
	/**
	 * Plot panel.
	 */
	private PlotOrbitStatPlotGWJPanel plotOrbitStatPlotGWJPanel = null;
	
	/**
	 * List panels, if used.
	 */
	private PlotOrbitStatListGWJPanel[] plotOrbitStatListGWJPanel = new PlotOrbitStatListGWJPanel[0];

	/**
	 * Constructor.
	 * 
	 * @param data parent data
	 */
	public FWPlotOrbitStatGW(FWData data, PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit, BPMOrbitStat stat,
			BPMOrbitStat bgStat)
	{
		super();
		
		// The data object receives this frame's window events, and its open flag is set next.
		addWindowListener(data);
		
		data.setOpen(true);
		
		setTitle("400 Mev Line BPM Orbit Mean");
		
		initPlot(plotOptions, orbit, bgOrbit, stat, bgStat);
	}

	/**
	 * Initializes the plot panels.
	 * 
	 */
	public void initPlot(PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit, BPMOrbitStat stat,
			BPMOrbitStat bgStat)
	{
		// Clears the old grid so that a rebuild does not stack a second set of panels.
		enclosingPanel.removeAll();
		
		plotOrbitStatPlotGWJPanel = null;
		
		plotOrbitStatListGWJPanel = new PlotOrbitStatListGWJPanel[0];
		
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		
		GridBagConstraints pc = new GridBagConstraints();

		// addOrbit compares against this clone to decide whether the existing panels can be
		// reused.
		this.plotOptions = (PlotOptions400Mev) plotOptions.clone();

		double plotHeight = 0.0;
		double[] listPlotHeight = null;

		// Built from the caller's options; its list font and character size are shared with the
		// list panels.
		plotOrbitStatPlotGWJPanel = new PlotOrbitStatPlotGWJPanel(plotOptions);
		plotHeight = plotOrbitStatPlotGWJPanel.getGWBufferedImage().getHeight(null);
		
		// Lists appear only when at least one statistics plot is selected and list mean is on.
		if((plotOptions.numStatPlots() > 0) && (plotOptions.getListMean()))
		{
			int numLists = plotOptions.numStatPlots();
			
			plotOrbitStatListGWJPanel = new PlotOrbitStatListGWJPanel[numLists];
			listPlotHeight = new double[numLists];
			int ndx = 0;
			int scale = 1;

			// Fills slots in the fixed order horizontal, then vertical, which is also their row
			// order below.
			if (plotOptions.getPlotHorzMean())
			{
				plotOrbitStatListGWJPanel[ndx] = new PlotOrbitStatListGWJPanel(1, plotOrbitStatPlotGWJPanel.getPOListFont(),
						plotOrbitStatPlotGWJPanel.getPOListCharWidth(), plotOrbitStatPlotGWJPanel.getPOListCharHeight(), null);
				listPlotHeight[ndx] = plotOrbitStatListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			
			if (plotOptions.getPlotVertMean())
			{
				plotOrbitStatListGWJPanel[ndx] = new PlotOrbitStatListGWJPanel(2, plotOrbitStatPlotGWJPanel.getPOListFont(),
						plotOrbitStatPlotGWJPanel.getPOListCharWidth(), plotOrbitStatPlotGWJPanel.getPOListCharHeight(), null);
				listPlotHeight[ndx] = plotOrbitStatListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			
		} /* if((plotOptions.numStatPlots() > 0) && (plotOptions.getListMean())) */

		/*
		 * Plot the first orbit.
		 */
		plotOrbitStatPlotGWJPanel.addOrbit(orbit, bgOrbit, stat, bgStat, plotOptions);
		// Every list panel receives the orbit, the background orbit and both statistics.
		listOrbit(orbit, bgOrbit, stat, bgStat);

		// Single column, with the plot in row 0 and the lists in the rows below, each filling its
		// cell.
		pc.gridx = 0;
		pc.gridy = 0;
		pc.weightx = 0.5;
		pc.weighty = 0.5;
		pc.gridwidth = 1;
		pc.fill = GridBagConstraints.BOTH;

		// Vertical space is split in proportion to each panel's image height.
		pc.weighty = plotHeight;
		layout.setConstraints(plotOrbitStatPlotGWJPanel, pc);
		panel.add(plotOrbitStatPlotGWJPanel);
		
		for (int ndx = 0; ndx < plotOrbitStatListGWJPanel.length; ndx++)
		{
			pc.gridy += 1;
			pc.weighty = listPlotHeight[ndx];
			layout.setConstraints(plotOrbitStatListGWJPanel[ndx], pc);
			panel.add(plotOrbitStatListGWJPanel[ndx]);
		}
		
		enclosingPanel.add(panel, BorderLayout.CENTER);
		
		// Hiding and showing again makes the frame display the rebuilt contents.
		setVisible(false);
		setVisible(true);
	}

	/**
	 * Plot a subsequent orbit.
	 * 
	 * @param plotOptions
	 * @param orbit
	 * @param bgOrbit 
	 * @param stat
	 * @param bgStat 
	 */
	public void addOrbit(PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit, BPMOrbitStat stat,
			BPMOrbitStat bgStat)
	{
		/*
		 * Can we just plot the next orbit?
		 */
		if(!this.plotOptions.equalsIgnorePlotOverlay(plotOptions))
		{
			// Changed options other than overlay require new panels.
			initPlot(plotOptions, orbit, bgOrbit, stat, bgStat);
			return;
		}
		
		// The overlay setting alone never forces a rebuild here; the data goes onto the existing
		// panels.
		plotOrbitStatPlotGWJPanel.addOrbit(orbit, bgOrbit, stat, bgStat, plotOptions);

		listOrbit(orbit, bgOrbit, stat, bgStat);
	}
	
	@Override
	protected void jbInit() throws Exception
	{
		// Closing the frame disposes it.
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		// Emptied and refilled by every initPlot.
		enclosingPanel = new JPanel();
		enclosingPanel.setBackground(Color.white);
		
		enclosingPanel.setLayout(new BorderLayout());
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, BorderLayout.CENTER);
	}

	@Override
	public Dimension getDefaultSize()
	{
		// The default frame size is 800 by 800.
		return new Dimension(800, 800);
	}

	/**
	 * list orbit to all list panels.
	 * 
	 * @param orbit
	 * @param bgOrbit 
	 * @param stat
	 * @param bgStat 
	 */
	private void listOrbit(TotalOrbit orbit, TotalOrbit bgOrbit, BPMOrbitStat stat, BPMOrbitStat bgStat)
	{
		// Returns early when no list panels were built.
		if(plotOrbitStatListGWJPanel.length <= 0)
			return;
		
		for(int ndx=0; ndx < plotOrbitStatListGWJPanel.length; ndx++)
			plotOrbitStatListGWJPanel[ndx].listOrbit(orbit, bgOrbit, stat, bgStat);
	}
}
