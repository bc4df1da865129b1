/*
 * Builds an internal frame that stacks one orbit plot panel above optional list panels, and either
 * adds later orbits to it or rebuilds it. The constructor registers the data object as window
 * listener, marks it open and calls initPlot. initPlot empties enclosingPanel, which jbInit
 * creates, so jbInit must have run first. initPlot builds the panels, keeps a clone of the options
 * and draws the first orbit. addOrbit compares new options with that clone, then either overlays
 * the orbit in the next color and shape or calls initPlot again.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.FWData;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Shape;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * Top level frame for plotting the orbits.
 *
 */
public class FWPlotOrbitGW extends JControlsFrame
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
	private PlotOrbitPlotGWJPanel plotOrbitPlotGWJPanel = null;
	
	/**
	 * List panels, if used.
	 */
	private PlotOrbitListGWJPanel[] plotOrbitListGWJPanel = new PlotOrbitListGWJPanel[0];

	/**
	 * Shapes used to plot points
	 */
	private static Shape[] plotShapes =
	{ GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.SQUARE, GWPlotShape.ELLIPSE,
			GWPlotShape.RECTANGLE_HORZ, GWPlotShape.RECTANGLE_VERT };
	/**
	 * Colors used to plot points.
	 */
	private static Paint[] plotColors =
	{ Color.red, Color.blue, Color.green, Color.orange, Color.pink, Color.magenta };

	/**
	 * Index for plot shapes for orbit display. Index wraps around.
	 */
	private int indexPlotShape = 0;
	/**
	 * Index for plot colors for orbit display. Index wraps around.
	 */
	private int indexPlotColor = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param data parent data
	 */
	public FWPlotOrbitGW(FWData data, PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit)
	{
		super();
		
		// The data object receives this frame's window events, and its open flag is set here.
		addWindowListener(data);
		data.setOpen(true);
		setTitle("400 Mev Line BPM Orbit");
		initPlot(plotOptions, orbit, bgOrbit);
	}

	/**
	 * Initializes the plot panels.
	 * 
	 */
	public void initPlot(PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit)
	{
		// Clears the previous grid so that a rebuild replaces the old panels instead of adding a
		// second set.
		enclosingPanel.removeAll();
		
		plotOrbitPlotGWJPanel = null;
		
		plotOrbitListGWJPanel = new PlotOrbitListGWJPanel[0];
		
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		
		GridBagConstraints pc = new GridBagConstraints();

		// Resets both cycles so that the first orbit after any rebuild is always a red circle.
		indexPlotShape = 0;
		indexPlotColor = 0;

		// addOrbit compares against this clone to decide whether the existing panels still fit the
		// requested options.
		this.plotOptions = (PlotOptions400Mev) plotOptions.clone();

		double plotHeight = 0.0;
		double[] listPlotHeight = null;

		// The plot panel is built from the caller's options, not the clone, and its list font and
		// character size are passed on to every list panel below.
		plotOrbitPlotGWJPanel = new PlotOrbitPlotGWJPanel(plotOptions);
		// The image height becomes this row's grid weight further down.
		plotHeight = plotOrbitPlotGWJPanel.getGWBufferedImage().getHeight(null);
		
		// List panels are made only when at least one plot is selected and list data is switched
		// on; otherwise the array stays empty and listOrbit does nothing.
		if((plotOptions.numPlots() > 0) && (plotOptions.getListData()))
		{
			int numLists = plotOptions.numPlots();
			
			// When loss is plotted with bar display, one fewer list slot is reserved.
			if((plotOptions.getPlotLoss()) && (plotOptions.getPlotLossBarDisplay()))
				numLists -= 1;
			
			plotOrbitListGWJPanel = new PlotOrbitListGWJPanel[numLists];
			listPlotHeight = new double[numLists];
			// ndx fills the array in the fixed order horizontal, vertical, intensity, loss, which
			// is also their top-to-bottom order in the grid.
			int ndx = 0;
			int scale = 1;

			if (plotOptions.getPlotHorz())
			{
				plotOrbitListGWJPanel[ndx] = new PlotOrbitListGWJPanel(1, plotOrbitPlotGWJPanel.getPOListFont(),
						plotOrbitPlotGWJPanel.getPOListCharWidth(), plotOrbitPlotGWJPanel.getPOListCharHeight(), null);
				listPlotHeight[ndx] = plotOrbitListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			
			if (plotOptions.getPlotVert())
			{
				plotOrbitListGWJPanel[ndx] = new PlotOrbitListGWJPanel(2, plotOrbitPlotGWJPanel.getPOListFont(),
						plotOrbitPlotGWJPanel.getPOListCharWidth(), plotOrbitPlotGWJPanel.getPOListCharHeight(), null);
				listPlotHeight[ndx] = plotOrbitListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			
			if (plotOptions.getPlotIntensity())
			{
				plotOrbitListGWJPanel[ndx] = new PlotOrbitListGWJPanel(3, plotOrbitPlotGWJPanel.getPOListFont(),
						plotOrbitPlotGWJPanel.getPOListCharWidth(), plotOrbitPlotGWJPanel.getPOListCharHeight(), null);
				listPlotHeight[ndx] = plotOrbitListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			
			if (plotOptions.getPlotLoss())
			{
				// Only the loss list receives the orbit's loss line-element array; the other lists
				// get null.
				plotOrbitListGWJPanel[ndx] = new PlotOrbitListGWJPanel(4, plotOrbitPlotGWJPanel.getPOListFont(),
						plotOrbitPlotGWJPanel.getPOListCharWidth(), plotOrbitPlotGWJPanel.getPOListCharHeight(), orbit.getLoss().getLineElementArray());
				listPlotHeight[ndx] = plotOrbitListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
				ndx += 1;
			}
			else
				if(plotOptions.getPlotLossBarDisplay())
				{
					plotOrbitListGWJPanel[ndx] = new PlotOrbitListGWJPanel(4, plotOrbitPlotGWJPanel.getPOListFont(),
							plotOrbitPlotGWJPanel.getPOListCharWidth(), plotOrbitPlotGWJPanel.getPOListCharHeight(), orbit.getLoss().getLineElementArray());
					listPlotHeight[ndx] = plotOrbitListGWJPanel[ndx].getGWBufferedImage().getHeight(null);
					ndx += 1;
				}
			
		} /* if((plotOptions.numPlots() > 0) && (plotOptions.getListData())) */

		/*
		 * Plot the first orbit.
		 */
		plotOrbitPlotGWJPanel.addOrbit(orbit, bgOrbit, plotColors[indexPlotColor], plotShapes[indexPlotShape],
				plotOptions);
		// Lists the orbit in the same color as its plot points, so list rows can be matched to
		// plotted orbits.
		listOrbit(orbit, plotColors[indexPlotColor]);

		// Both cycles have six entries and advance together, so after six orbits they wrap to
		// index 0 and the seventh orbit reuses red and circle.
		indexPlotColor++;
		if (indexPlotColor >= plotColors.length)
			indexPlotColor = 0;

		indexPlotShape++;
		if (indexPlotShape >= plotShapes.length)
			indexPlotShape = 0;

		// One column, with the plot in row 0, each list on the next row, and every cell filling
		// its space.
		pc.gridx = 0;
		pc.gridy = 0;
		pc.weightx = 0.5;
		pc.weighty = 0.5;
		pc.gridwidth = 1;
		pc.fill = GridBagConstraints.BOTH;

		// Extra vertical space is shared in proportion to each panel's image height, so a plot
		// twice as tall as a list gets twice the share.
		pc.weighty = plotHeight;
		layout.setConstraints(plotOrbitPlotGWJPanel, pc);
		panel.add(plotOrbitPlotGWJPanel);
		
		for (int ndx = 0; ndx < plotOrbitListGWJPanel.length; ndx++)
		{
			pc.gridy += 1;
			pc.weighty = listPlotHeight[ndx];
			layout.setConstraints(plotOrbitListGWJPanel[ndx], pc);
			panel.add(plotOrbitListGWJPanel[ndx]);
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
	 */
	public void addOrbit(PlotOptions400Mev plotOptions, TotalOrbit orbit, TotalOrbit bgOrbit)
	{
		/*
		 * Can we just plot the next orbit?
		 */
		if(!this.plotOptions.equalsIgnorePlotOverlay(plotOptions))
		{
			// Any option change other than overlay needs a different panel set, so the frame is
			// rebuilt.
			initPlot(plotOptions, orbit, bgOrbit);
			return;
		}
		
		/*
		 * We need to re-plot if plot overlay is off.
		 */
		if(!plotOptions.getPlotOverlay())
		{
			// Without overlay, the rebuild discards earlier orbits and shows only this one.
			initPlot(plotOptions, orbit, bgOrbit);
			return;
		}
		
		// Draws onto the panels from the last initPlot, using the current color and shape indices.
		plotOrbitPlotGWJPanel.addOrbit(orbit, bgOrbit, plotColors[indexPlotColor], plotShapes[indexPlotShape],
				plotOptions);

		listOrbit(orbit, plotColors[indexPlotColor]);
		
		// Same wrap-around cycle as in initPlot.
		indexPlotColor++;
		if (indexPlotColor >= plotColors.length)
			indexPlotColor = 0;

		indexPlotShape++;
		if (indexPlotShape >= plotShapes.length)
			indexPlotShape = 0;
	}
	
	@Override
	protected void jbInit() throws Exception
	{
		// Closing the frame disposes it rather than hiding it.
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		// initPlot empties this panel and refills it on every rebuild.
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
	 * @param color 
	 */
	private void listOrbit(TotalOrbit orbit, Paint color)
	{
		// The list array is empty when listing is off or no plots are selected.
		if(plotOrbitListGWJPanel.length <= 0)
			return;
		
		for(int ndx=0; ndx < plotOrbitListGWJPanel.length; ndx++)
			plotOrbitListGWJPanel[ndx].listOrbit(orbit, color);
	}
}
