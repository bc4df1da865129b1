/*
 * Builds and refreshes a frame that shows a grid of scatter plots, orbit plots and orbit lists
 * below a label strip holding a title, the build date, the orbit timestamp and the orbit title.
 * initPlot counts the panels that the options enable, sizes them, places them row by row in one
 * shared grid, draws the fixed label text and then hands the orbit to addOrbit. addOrbit rebuilds
 * everything through initPlot when the options or the plot definition have changed. Otherwise it
 * passes the orbit to every panel and rewrites the timestamp and title text after painting over
 * the previous ones. Both methods rely on enclosingPanel, which jbInit creates.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.FWData;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotDefinition;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotOptions;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class FWScatterPlotGW extends JControlsFrame
{
	private static final long serialVersionUID = 1L;

	private PlotOptions400Mev				plotOptions;
	private ScatterPlotDefinition		    scatterPlotDefinition;
	private JPanel						enclosingPanel;
	private ScatterPlotGWJPanel[]			scatterPlotGWJPanel	=	new ScatterPlotGWJPanel[0];
	private JPanel						scatterPlotPanel				= null;
	private GWJPanel					labelGWJPanel;
	private GraphicsWindow				gwLabel;
	/**
	 * Panel counts set by initPlot; addOrbit loops exactly this many times over each panel array,
	 * so each count must match its array's length.
	 */
	private int							nScatterPlots					= 0;
	private int							nOrbitPlots					= 0;
	private int							nOrbitListPlots;
	private int							nPlots							= 0;
	private ScatterPlotOrbitPlotGWJPanel[]
										orbitPlotGWJPanel =	new ScatterPlotOrbitPlotGWJPanel[0];
	private ScatterPlotOrbitListGWJPanel[]
										orbitListGWJPanel =	new ScatterPlotOrbitListGWJPanel[0];
	/**
	 * Baseline origins of the orbit title and timestamp in the label window; the matching
	 * rectangles hold the bounds of the text last drawn there, or null when there is nothing to
	 * erase.
	 */
	private double						xDataLabel;
	private double						yDataLabel;
	private Rectangle2D						dataLabelRec			= null;
	private double						xTimestamp;
	private double						yTimestamp;
	private Rectangle2D						timestampRec			= null;

	Font		labelFont;
	FontRenderContext labelFontContext;
	/**
	 * Width of the date string divided by its character count; used as a small margin from the
	 * label window's edges.
	 */
	double		avgCharWidth	= 0.0;

	public FWScatterPlotGW(FWData data,
						   PlotOptions400Mev plotOptions,
						   ScatterPlotDefinition scatterPlotDefinition,
						   TotalOrbit orbit,
						   TotalOrbit originalOrbit)
	{
		super();
		// data listens for this frame's window events and is marked open as the frame is built.
		this.addWindowListener(data);
		data.setOpen(true);
		
		this.setTitle("400 Mev Line BPM Orbit");
		
		initPlot(plotOptions, scatterPlotDefinition, orbit, originalOrbit);
	}
	
	public	void							initPlot(PlotOptions400Mev plotOptions,
													 ScatterPlotDefinition scatterPlotDefinition,
													 TotalOrbit orbit,
													 TotalOrbit originalOrbit)
	{
		// Clears any earlier layout, so this also serves for rebuilds; enclosingPanel must already
		// exist or this call throws.
		enclosingPanel.removeAll();
		
		labelGWJPanel				=	null;				
		scatterPlotPanel			=	null;
		scatterPlotGWJPanel	=	new ScatterPlotGWJPanel[0];

		// addOrbit compares later options against this stored clone to decide whether to rebuild.
		this.plotOptions						=	(PlotOptions400Mev) plotOptions.clone();
		this.scatterPlotDefinition =	scatterPlotDefinition;
		ScatterPlotOptions			scatterPlotOptions	=	
										plotOptions.getScatterPlotOptions();
		
		nScatterPlots		=	0;
		if (scatterPlotOptions.getPlotScatterPlot())
			nScatterPlots	=	scatterPlotDefinition.getDefinedNumPlots();
		
		nOrbitPlots			=	0;
		if (scatterPlotOptions.getPlotHorzOrbit()) nOrbitPlots++;
		if (scatterPlotOptions.getPlotVertOrbit()) nOrbitPlots++;
		if (scatterPlotOptions.getPlotIntensityOrbit()) nOrbitPlots++;
		if (scatterPlotOptions.getPlotLossOrbit()) nOrbitPlots++;
		if (scatterPlotOptions.getPlotLossBarDisplay()) nOrbitPlots++;
		
		nOrbitListPlots		=	0;
		if (scatterPlotOptions.getListHorzOrbit()) nOrbitListPlots++;
		if (scatterPlotOptions.getListVertOrbit()) nOrbitListPlots++;
		if (scatterPlotOptions.getListIntensityOrbit()) nOrbitListPlots++;
		if (scatterPlotOptions.getListLossOrbit()) nOrbitListPlots++;
		
		nPlots				=	nScatterPlots + nOrbitPlots + nOrbitListPlots;
		// With nothing enabled the method stops here, leaving enclosingPanel empty and not calling
		// addOrbit.
		if (nPlots <= 0) return;

		// Columns grow with the panel count: 1 panel gives 1, 2 to 4 give 2, 5 to 9 give 3, 10 to
		// 16 give 4, and more give 5; for example, 7 panels fill rows of 3, 3 and 1.
		int	columnsPerRow = 1;
		if (nPlots > 16)
			columnsPerRow = 5;
		else if (nPlots > 9)
			columnsPerRow = 4;
		else if (nPlots > 4)
			columnsPerRow = 3;
		else if (nPlots > 1)
			columnsPerRow = 2;
		
		scatterPlotPanel						=	
			new JPanel();
		scatterPlotPanel.setBackground(Color.white);
		
		GridBagLayout gbl			= new GridBagLayout();		
		scatterPlotPanel.setLayout(gbl);

		GridBagConstraints gbc			= new GridBagConstraints();
		gbc.fill						=	GridBagConstraints.BOTH;
		gbc.weightx				=	0.5;
		gbc.weighty				=	0.5;
		gbc.insets					=	new Insets(2, 2, 2, 2);	
		int		x;
		scatterPlotGWJPanel	=	
			new ScatterPlotGWJPanel[nScatterPlots];
		double	scale;
		// Panels are 300 units by default, or 600 when there is exactly one scatter plot; scatter
		// panels are then 300 by 330 or 600 by 660.
		scale				=	300.0;
		if (nScatterPlots == 1) scale	=	600.0;
		int		width		=	(int) scale;
		int		thisWidth;
		int		height		=	(int) (1.1 * scale);		
		int		maxScatterWidth = width;
		int		nRow			=	0;
		int		nCol			=	0;
		
		// nCol and nRow carry on through all three placement loops, so the scatter, orbit and list
		// panels fill one continuous grid in that order.
		for (int i = 0; i < nScatterPlots; i++)
		{
			thisWidth	=	width;
			// Scatter plots flagged as BLM plots get a narrower panel, scaled by BLMFRAC.
			if (scatterPlotDefinition.getDefinedPlotBLM(i))
			{
				x	=	(int) (thisWidth * ScatterPlotGWJPanel.BLMFRAC);
				thisWidth = x;
			}
			scatterPlotGWJPanel[i]	=	
				new ScatterPlotGWJPanel(thisWidth, height, i,
					scatterPlotDefinition, plotOptions);
				
			if (plotOptions.getScatterPlotOptions().getPlotBorder())
			{
				scatterPlotGWJPanel[i].setBorder(
					new LineBorder(Color.black, 1));
			}
			
			gbc.gridx		=	nCol;
			gbc.gridy		=	nRow;
			gbl.setConstraints(scatterPlotGWJPanel[i], gbc);
			
			scatterPlotPanel.add(scatterPlotGWJPanel[i]);
			
			nCol++;
			if (nCol >= columnsPerRow)
			{
				nCol	=	0;
				nRow++;
			}
		}

		orbitPlotGWJPanel		=	
			new ScatterPlotOrbitPlotGWJPanel[nOrbitPlots];
		int[]		orbitType	=	new int[nOrbitPlots];
		// The first pass only sized the array; nOrbitPlots is reset and reused as the fill index,
		// so the order of checks here fixes the panel order and must cover the same options as the
		// count.
		nOrbitPlots		=	0;

		if (scatterPlotOptions.getPlotHorzOrbit())
		{
			orbitType[nOrbitPlots] = PlotOrbitPlotGWindow.HORZORBIT;
			nOrbitPlots++;
		}
		if (scatterPlotOptions.getPlotVertOrbit())
		{
			orbitType[nOrbitPlots] = PlotOrbitPlotGWindow.VERTORBIT;
			nOrbitPlots++;
		}
		if (scatterPlotOptions.getPlotIntensityOrbit())
		{
			orbitType[nOrbitPlots] = PlotOrbitPlotGWindow.INTENSITYORBIT;
			nOrbitPlots++;
		}
		if (scatterPlotOptions.getPlotLossOrbit())
		{
			orbitType[nOrbitPlots] = PlotOrbitPlotGWindow.LOSSORBIT;
			nOrbitPlots++;
		}
		if (scatterPlotOptions.getPlotLossBarDisplay())
		{
			orbitType[nOrbitPlots] = PlotOrbitPlotGWindow.LOSSBARDISPLAY;
			nOrbitPlots++;
		}
		
		// Orbit plots are 1.5 times the scale, with height 10% larger than width: a scale of 300
		// gives 450 by 495.
		width			=	(int) (scale * 1.5);
		height			=	(int) (width * 1.10);

		for (int i = 0; i < nOrbitPlots; i++)
		{
			orbitPlotGWJPanel[i]	=	
				new ScatterPlotOrbitPlotGWJPanel(width, height, orbitType[i],
					plotOptions);
				
			if (plotOptions.getScatterPlotOptions().getPlotBorder())
			{
				orbitPlotGWJPanel[i].setBorder(new LineBorder(Color.black, 1));
			}
			
			gbc.gridx				=	nCol;
			gbc.gridy				=	nRow;
			gbl.setConstraints(orbitPlotGWJPanel[i], gbc);
			
			scatterPlotPanel.add(orbitPlotGWJPanel[i]);
			
			nCol++;
			if (nCol >= columnsPerRow)
			{
				nCol	=	0;
				nRow++;
			}
		}
		
		orbitListGWJPanel		=	
			new ScatterPlotOrbitListGWJPanel[nOrbitListPlots];
		// list types: 1 horizontal, 2 vertical, 3 intensity, 4 loss
		int[]		listOrbitType =	new int[nOrbitListPlots];
		nOrbitListPlots			=	0;

		if (scatterPlotOptions.getListHorzOrbit())
		{
			listOrbitType[nOrbitListPlots] = 1;
			nOrbitListPlots++;
		}
		if (scatterPlotOptions.getListVertOrbit())
		{
			listOrbitType[nOrbitListPlots] = 2;
			nOrbitListPlots++;
		}
		if (scatterPlotOptions.getListIntensityOrbit())
		{
			listOrbitType[nOrbitListPlots] = 3;
			nOrbitListPlots++;
		}
		if (scatterPlotOptions.getListLossOrbit())
		{
			listOrbitType[nOrbitListPlots] = 4;
			nOrbitListPlots++;
		}
		
		width			=	(int) (scale * 1.5);
		// Unlike the orbit plots, the height comes from the scale, not the width: a scale of 300
		// gives 450 by 330.
		height			=	(int) ((int) scale * 1.1);

		for (int i = 0; i < nOrbitListPlots; i++)
		{
			LineElementArray lineElementArray	=	null;
			// Only the loss list receives a line element array, taken from the current orbit; the
			// other list types receive null.
			if (listOrbitType[i] == 4)
				lineElementArray	=	orbit.getLoss().getLineElementArray();

			orbitListGWJPanel[i]			=	
				new ScatterPlotOrbitListGWJPanel(width, height, listOrbitType[i],
												 lineElementArray);
				
			if (plotOptions.getScatterPlotOptions().getPlotBorder())
			{
				orbitListGWJPanel[i].setBorder(new LineBorder(Color.black, 1));
			}
			
			gbc.gridx				=	nCol;
			gbc.gridy				=	nRow;
			gbl.setConstraints(orbitListGWJPanel[i], gbc);
			
			scatterPlotPanel.add(orbitListGWJPanel[i]);
			
			nCol++;
			if (nCol >= columnsPerRow)
			{
				nCol	=	0;
				nRow++;
			}
		}

		// The label strip is a 600 by 50 panel whose graphics window uses unit coordinates from 0
		// to 1 on both axes.
		labelGWJPanel =	new GWJPanel(600, 50);
		gwLabel					= new GraphicsWindow("label", 
										0.0, 0.0, 1.0, 1.0,
										0.0, 0.0, 1.0, 1.0);
		labelGWJPanel.addGraphicsWindow(gwLabel);
		
		gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
		
		GWBufferedImage	owner	=	gwLabel.getOwner();
		
		labelFont				=	owner.getDefaultFont();
		// The title is drawn 6 points larger than the default font, while the date and later
		// labels are drawn 2 points larger.
		Font		font		=	labelFont.deriveFont(
			labelFont.getSize2D() + 6.0F);
		labelFont				=	labelFont.deriveFont(labelFont.getSize2D()+2.0F);
		labelFontContext		=	owner.getFontRenderContext(labelFont);

		TextLayout	text		=	new TextLayout("400 Mev Line Orbit",
												 font,
												 owner.getFontRenderContext(font));
		Rectangle2D		bounds		=	text.getBounds();
		
		// The title baseline sits one leading plus the text height below the window's top offset.
		double		yPos		=	gwLabel.getDyTop() + text.getLeading() +
			bounds.getHeight();
		
		// Centres the title by splitting the leftover width between the window's left and right
		// offsets equally.
		double		xPos		=	gwLabel.getDxLeft() + 
			(gwLabel.getDxRight() - gwLabel.getDxLeft() - bounds.getWidth()) /
			2.0;
		
		GWLayerStringDC	layer		=	new GWLayerStringDC(text, xPos, yPos);
		gwLabel.addGWLayer(layer);
		
		// Moves the baseline down past the title's descent and leading, then by the date's height,
		// so the date sits on the next line.
		yPos					+=	text.getLeading() + text.getDescent();

		text					=	new TextLayout((new Date()).toString(),
												   labelFont,
												   labelFontContext);
		bounds					=	text.getBounds();
		yPos					+=	bounds.getHeight();
		avgCharWidth			=	bounds.getWidth() / text.getCharacterCount(); 
		
		// Right-aligns the date, one average character width in from the right offset.
		xPos					=	gwLabel.getDxRight() - bounds.getWidth() -
			avgCharWidth;
		
		layer					=	new GWLayerStringDC(text, xPos, yPos);
		gwLabel.addGWLayer(layer);

		// The timestamp shares the date's baseline but starts at the left margin; the orbit title
		// goes one line further down.
		yTimestamp				=	yPos;
		xTimestamp				=	0.0 + avgCharWidth;
		timestampRec			=	null;
		
		yDataLabel				=	yTimestamp + text.getLeading() +
			text.getDescent() + text.getAscent();
		xDataLabel				=	0.0 + avgCharWidth; 
		// No text has been drawn yet, so addOrbit's first call has nothing to erase.
		dataLabelRec			=	null;

		enclosingPanel.add(labelGWJPanel, BorderLayout.NORTH);
		enclosingPanel.add(scatterPlotPanel, BorderLayout.CENTER);

		// Cleared before the addOrbit call below, so that call does not see the definition as
		// changed and start another rebuild on that account.
		scatterPlotDefinition.resetPlotChanged();

		addOrbit(plotOptions, orbit, originalOrbit);

		// Hides and shows the frame again so the replaced contents are displayed.
		setVisible(false);
		setVisible(true);
	}

	public void addOrbit(PlotOptions400Mev plotOptions,
						 TotalOrbit orbit,
						 TotalOrbit originalOrbit)
	{
		// Nothing is drawn when there is no orbit, or no plots once the options are unchanged.
		if (orbit == null) return;
		
		// Any change in the scatter options, in the other options or in the plot definition
		// triggers a full rebuild; initPlot then calls back here with the same arguments.
		if (!this.plotOptions.getScatterPlotOptions().equals(
			plotOptions.getScatterPlotOptions()))
		{
			initPlot(plotOptions, scatterPlotDefinition, orbit, originalOrbit);
			return;
		}
		
		if (!this.plotOptions.equals(plotOptions))
		{
			initPlot(plotOptions, scatterPlotDefinition, orbit, originalOrbit);
			return;
		}		
		
		if (scatterPlotDefinition.getPlotChanged())
		{
			initPlot(plotOptions, scatterPlotDefinition, orbit, originalOrbit);
			return;
		}	
		if (nPlots <= 0) return;
		
		// Each panel type has its own entry point: scatter panels add a point, orbit plots redraw
		// from both orbits, and lists show only the current orbit.
		for (int i = 0; i < nScatterPlots; i++)
		{
			scatterPlotGWJPanel[i].addPoint(orbit, originalOrbit);
		}

		for (int i = 0; i < nOrbitPlots; i++)
		{
			orbitPlotGWJPanel[i].addOrbit(orbit, originalOrbit, plotOptions);
		}
		
		for (int i = 0; i < nOrbitListPlots; i++)
		{
			orbitListGWJPanel[i].listOrbit(orbit);
		}
		
		double			x;
		double			y;
		double			width;
		double			height;
		GWLayer			layer;
		
		// Erases the previous timestamp by filling its bounds in white; the bounds are relative to
		// the text origin, so for bounds (0, -10, 100, 12) drawn at (5, 40) the fill covers (4,
		// 29, 102, 14), with one unit of padding on each side.
		if (timestampRec != null)
		{
			width				=	timestampRec.getWidth();
			height				=	timestampRec.getHeight();
			x					=	timestampRec.getX() - 1.0 + xTimestamp;
			y					=	timestampRec.getY() - 1.0 + yTimestamp;
			timestampRec.setRect(x, y, width + 2.0, height + 2.0);
			layer				=	new GWLayerShapeDC(timestampRec);
			layer.setPaint(Color.white);
			layer.setFill(new Boolean(true));
			gwLabel.addGWLayer(layer, false);
			timestampRec		=	null;
		}
		
		if (dataLabelRec != null)
		{
			width				=	dataLabelRec.getWidth();
			height				=	dataLabelRec.getHeight();
			x					=	dataLabelRec.getX() - 1.0 + xDataLabel;
			y					=	dataLabelRec.getY() - 1.0 + yDataLabel;
			dataLabelRec.setRect(x, y, width + 2.0, height + 2.0);
			layer				=	new GWLayerShapeDC(dataLabelRec);
			layer.setPaint(Color.white);
			layer.setFill(new Boolean(true));
			gwLabel.addGWLayer(layer, false);
			dataLabelRec		=	null;
		}

		String			str			=	"Micro Timestamp:  " + orbit.getTimestamp();
		TextLayout		text		=	null;
		text					=	new TextLayout(str, labelFont, labelFontContext);
		// These bounds are kept so the next call can paint over this text before drawing its
		// replacement.
		timestampRec			=	text.getBounds();

		GWLayerStringDC	dc		=	new GWLayerStringDC(text, xTimestamp,
														yTimestamp);
		dc.setPaint(Color.red);
		gwLabel.addGWLayer(dc);

		text					=	new TextLayout(orbit.getTitle(), labelFont,
													labelFontContext);		
		dataLabelRec			=	text.getBounds();

		
		dc						=	new GWLayerStringDC(text, xDataLabel,
														yDataLabel);
		gwLabel.addGWLayer(dc);
	}

	protected	void			jbInit() throws Exception
	{	
		// Builds the container that initPlot fills; initPlot cannot run before enclosingPanel is
		// set here.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        enclosingPanel				=	new JPanel();
		enclosingPanel.setBackground(Color.WHITE);
		enclosingPanel.setLayout(new BorderLayout());
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(enclosingPanel, BorderLayout.CENTER);
	}
	
	public Dimension				getDefaultSize()
	{
		// Default frame size, 800 by 800.
		return(new Dimension(800, 800));
	}
}
