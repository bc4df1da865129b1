package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BLMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.PlaneAperature;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.QuadArray;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotLimits400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Plots one quantity per line element against z position. The type given at construction picks the
 * y limits, the axis label, and whether orbits are drawn as points or as loss bars. The last drawn
 * layers are kept so the next orbit can erase them.
 */
public class PlotOrbitPlotGWindow extends GraphicsWindow
{
	// Orbit type
	
	static public int HORZORBIT = 0;
	static public int VERTORBIT = 1;
	static public int INTENSITYORBIT = 2;
	static public int LOSSORBIT = 3;
	static public int LOSSBARDISPLAY = 4;
	/**
	 * Type values index plotVertLabel directly. They must stay 0-based and contiguous, with
	 * NUMTYPES one past the last.
	 */
	static public int NUMTYPES = 5;
	private int orbitType = HORZORBIT;
	
	// Y axis label for plot
	
	private static String[] plotVertLabel =
		{
			"Horizontal BPM (mm)",
			"Vertical BPM (mm)",
			"Intensity",
			"Loss",
			"Loss",
		};
		
	// Layers that remain on the plot after drawing (for subsequent clearing)
		
	private GWLayers lineLayerSave; 
	/**
	 * These are null when nothing from a previous plotOrbit call is left to erase.
	 */
	private GWLayers shapeLayerSave;
	private GWLayers lineLayerHighlightSave;
	
	// Stroke for drawing dashed line
	
	private Stroke dashStroke;
	
	/**
	 * Spans -1 to 2 on each axis. It is drawn white inside each symbol to mark an overlay orbit.
	 */
	private Shape smallCircle = new Ellipse2D.Double(-1.0, -1.0, 3.0, 3.0);

	// Labels of Quads to not write along the horizontal axis
	
	static private String[] noPlotLabel =
		{
			"Q10",
			"Q14",
		};
	
	// Cache of Axis layers for the loss bar display plot
	
	private GWAxisLayer barDisplayHorzAxis = null;
	/**
	 * Built on the first bar display and reused on every later redraw.
	 */
	private GWAxisLayer barDisplayVertAxis = null;
	
	// Width of each bar in the loss bar display (data units)
	
	private double lossBarDisplayBarWidth = 0.8;
	
	// Stroke to use for plotting the aperature
	
	private Stroke aperatureStroke = new BasicStroke(3.0F);
	
	// Array of positions where quads are located
	
	private double[] quadPos;
	
	// Array of plot shapes available for plotting orbits
	
	private static Shape[] plotShapes =
		{
			GWPlotShape.CIRCLE,
			GWPlotShape.DIAMOND,
			GWPlotShape.SQUARE,
			GWPlotShape.ELLIPSE,
			GWPlotShape.RECTANGLE_HORZ,
			GWPlotShape.RECTANGLE_VERT,
		};
		
	// Array of colors available for plotting orbits
	
	private static Paint[] plotColors =
		{
			Color.red,
			Color.blue,
			Color.green,
			Color.orange,
			Color.pink,
			Color.magenta,
		};
		
	// Indeces for the plot shape and plot color arrays
	
	private int indexPlotShape = 0;
	/**
	 * Advanced only when plotOrbit gets a null paint or shape, wrapping to 0. With six entries
	 * each, defaults repeat after six orbits.
	 */
	private int indexPlotColor = 0;

	/*
	** Constructor
	**	orbitType = one of the orbit type constants above
	**	Everything else the same as super class constructor
	*/
	
	public PlotOrbitPlotGWindow(int orbitType, String name,
		double xJPanelPosition, double yJPanelPosition,
		double xWidth, double yWidth,
		double xMarginScreenLeft, double xMarginScreenRight,
		double yMarginScreenTop, double yMarginScreenBottom,
		PlotOptions400Mev plotOptions)
	{
		super(name, xJPanelPosition, yJPanelPosition, xWidth, yWidth,
			xMarginScreenLeft, xMarginScreenRight,
			yMarginScreenTop, yMarginScreenBottom);
			
		// Determine the orbit type
		
		this.orbitType = orbitType;
		if ((orbitType < 0) || (orbitType >= NUMTYPES)) orbitType = HORZORBIT;
			
		// Create a stroke for drawing dashed lines
		
		float[] dashArray = new float[2];
		dashArray[0] = 2.0f;
		dashArray[1] = 5.0f;
		// Dash pattern: 2 units drawn, then 5 skipped.
		dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 1.0f, dashArray, 0.0f);

		// Determine the limits of the plot
		
		PlotLimits400Mev plotLimits = plotOptions.getLimits();
		double xPlotMin = 0.0;
		// The z range is the same for every type; only the y limits depend on the type and user
		// options.
		double xPlotMax = 70.5;
		double yPlotMin = 0.0;
		double yPlotMax = 1.0;
		if (orbitType == HORZORBIT)
		{
			yPlotMin = plotLimits.getHorzMin();
			yPlotMax = plotLimits.getHorzMax();
		}
		else if (orbitType == VERTORBIT)
		{
			yPlotMin = plotLimits.getVertMin();
			yPlotMax = plotLimits.getVertMax();
		}
		else if (orbitType == INTENSITYORBIT)
		{
			yPlotMin = plotLimits.getIntensityMin();
			yPlotMax = plotLimits.getIntensityMax();
		}
		else if (orbitType == LOSSORBIT)
		{
			yPlotMin = plotLimits.getLossMin();
			yPlotMax = plotLimits.getLossMax();
		}
		else if (orbitType == LOSSBARDISPLAY)
		{
			yPlotMin = 0.0;
			// Bars always start at 0, so the top is made non-negative. A limit of -5 gives a range
			// of 0 to 5.
			yPlotMax = Math.abs(plotLimits.getLossBarDisplayMax());
		}
		
		// Set up the plotting area
		
		setPlotScale(xPlotMin, yPlotMin, xPlotMax, yPlotMax);
		
		// Create an array of the positions of the quads
		
		QuadArray quadArray = LineElementArrays.quadArray;
		int nQuads = quadArray.size();
		// Same order as quadArray, so initPlot's labels line up with these tick positions by
		// index.
		quadPos = new double[nQuads];
		for (int index = 0; index < nQuads; index++)
		{
			LineElement lineElement = quadArray.get(index);
			quadPos[index] = lineElement.getPosition();
		}
	}
	
	/*
	** Initialize the plot. Override this method if more initialization is necessary
	**	printLabels = true to print labels along the x axis
	**	plotOptions = the options the user has chosen for display
	**	tickLabelSizeOffset = amount to be added to default font size for tick labels
	**	axisLabelSizeOffset = amount to be added to default font size for axis label
	*/
	
	public void initPlot(boolean printLabels, PlotOptions400Mev plotOptions,
		float tickLabelSizeOffset, float axisLabelSizeOffset)
	{
		// Get the Labels for the Quads
		
		QuadArray quadArray = LineElementArrays.quadArray;
		int nQuads = quadArray.size();
		// A suppressed label becomes "" rather than being removed, which keeps labels aligned with
		// quadPos.
		String[] quadLabels = new String[nQuads];
		for (int index = 0; index < nQuads; index++)
		{
			LineElement lineElement = quadArray.get(index);
			quadLabels[index] = lineElement.getName();
			
			// Don't plot this quad label

			for (int index2 = 0; index2 < noPlotLabel.length; index2++)
				if (quadLabels[index].equals(noPlotLabel[index2]))
					quadLabels[index] = "";
		}

		// Determine the fonts
		
		Font font = getOwner().getDefaultFont();
		Font tickLabelFont = font.deriveFont(font.getSize2D() + tickLabelSizeOffset);
		Font axisLabelFont = font.deriveFont(font.getSize2D() + axisLabelSizeOffset);
	
		// Draw the horizontal axis
		
		GWAxisLayer horzAxis = new GWHorzAxisLayer(this);
		// Ticks sit at the quad positions, so they are not evenly spaced.
		horzAxis.getAxisTickLayer().setTickPositions(quadPos);
		if (printLabels)
		{
			horzAxis.getAxisTickLabelLayer().setTickLabels(quadLabels);
			horzAxis.getAxisTickLabelLayer().setTickLabelRotate(true);
			horzAxis.getAxisTickLabelLayer().setFont(tickLabelFont);
		}
		else
			horzAxis.getAxisTickLabelLayer().setWriteTickLabels(false);
		this.addGWLayer(horzAxis);
		
		// Draw the Vertical axis
		
		GWAxisLayer vertAxis = new GWVertAxisLayer(this);
		vertAxis.getAxisLabelLayer().setLabel(plotVertLabel[this.orbitType]);
		vertAxis.getAxisLabelLayer().setPaint(Color.blue);
		vertAxis.getAxisLabelLayer().setFont(axisLabelFont);
		vertAxis.getAxisTickLabelLayer().setFont(tickLabelFont);
		vertAxis.getAxisMinorTickLayer().setNTicks(2);
		this.addGWLayer(vertAxis);
		
		// Draw the aperatures
		
		if (plotOptions.getPlotAperature())
		
			// This is an orbit plot and we are plotting the aperature
			
			if (this.orbitType == HORZORBIT)
				plotAperature(plotOptions.getAperature().getHorz());
			else if (this.orbitType == VERTORBIT)
				plotAperature(plotOptions.getAperature().getVert());
	}
	
	/*
	** Plot an orbit (or stop plotting an orbit if orbit is null)
	**	orbit = the orbit to plot
	**	refOrbit = the reference orbit, used by the loss bar display
	**	plotPaint = the color to plot in, null for default
	**	plotShape = the shape to use in plotting the orbit symbols, null for default
	**	plotOptions = the options the user has selected regarding how to plot
	**	overlayIsKnobChange = true to not highlight this orbit as an overlay
	*/
	
	public void plotOrbit(TotalOrbit orbit, TotalOrbit refOrbit,
		Paint plotPaint, Shape plotShape, PlotOptions400Mev plotOptions,
		boolean overlayIsKnobChange)
	{
		// Determine the plot paint if one is not specified
		
		if (plotPaint == null)
		{
			plotPaint = plotColors[indexPlotColor];
			indexPlotColor += 1;
			if (indexPlotColor >= plotColors.length) indexPlotColor = 0;
		}
		
		// Determine the plot shape if one is not specified

		if (plotShape == null)
		{
			plotShape = plotShapes[indexPlotShape];
			indexPlotShape += 1;
			if (indexPlotShape >= plotShapes.length) indexPlotShape = 0;
		}

		// If we are plotting the loss bar display then use a separate routine
		
		if (this.orbitType == LOSSBARDISPLAY)
		{
			// The bar display redraws its whole data area itself and does not use or clear the
			// saved layers.
			plotLossBarDisplay(orbit, refOrbit, plotPaint, plotShape, plotOptions);
			return;
		}
		
		// Erase the layers left over from the previous orbit
		
		Paint lineLayerSavePaint = Color.white;
		Paint shapeLayerSavePaint = Color.white;
		// Old layers are erased by drawing them again in white. Both the line and shape layers are
		// whitened before either gets its paint back. The original paint is read first so it can
		// be restored. Each saved field is then set to null, so a layer is erased only once.
		if (this.lineLayerHighlightSave != null)
		{
			this.lineLayerHighlightSave.setPaint(Color.white);
			this.lineLayerHighlightSave.setClearOnDraw(true);
			this.addGWLayer(this.lineLayerHighlightSave, false);
			this.lineLayerHighlightSave = null;
		}
		if (this.lineLayerSave != null)
		{
			lineLayerSavePaint = this.lineLayerSave.getPaint();
			this.lineLayerSave.setPaint(Color.white);
			this.addGWLayer(this.lineLayerSave, false);
		}
		if (shapeLayerSave != null)
		{
			shapeLayerSavePaint = this.shapeLayerSave.getPaint();
			this.shapeLayerSave.setPaint(Color.white);
			this.addGWLayer(this.shapeLayerSave, false);
		}
		if (this.lineLayerSave != null)
		{
			this.lineLayerSave.setClearOnDraw(true);
			this.lineLayerSave.setPaint(lineLayerSavePaint);
			this.addGWLayer(this.lineLayerSave, false);
			this.lineLayerSave = null;
		}
		if (this.shapeLayerSave != null)
		{
			this.shapeLayerSave.setClearOnDraw(true);
			this.shapeLayerSave.setPaint(shapeLayerSavePaint);
			this.addGWLayer(this.shapeLayerSave, false);
			this.shapeLayerSave = null;
		}
		
		// Now that those leftovers are gone we can return if this is
		// just a call to get rid of these leftovers
		
		if (orbit == null)
			return;
	
		// Determine if we are going to highlight this orbit as an overlay
		
		boolean isOverlay = !overlayIsKnobChange && plotOptions.getHighlightOverlay();
	
		// Create the layer that will contain the connected line segments
		// And possibly a layer for the overlay mark
		
		GWLayers lineLayer = null;
		GWLayers lineLayerHighlight = null;
		if (plotOptions.getConnectPoints())
		{
			lineLayer = new GWLayers();
			lineLayer.setCliptoDataArea();
			lineLayer.setPaint(plotPaint);
			if (isOverlay)
			{
				lineLayerHighlight = new GWLayers();
				lineLayerHighlight.setCliptoDataArea();
				lineLayerHighlight.setPaint(Color.white);
				lineLayerHighlight.setClearOnDraw(false);
				// The white dashes over the coloured line make an overlay orbit look dashed.
				lineLayerHighlight.setStroke(dashStroke);
				
				// Clear-on-draw is turned off on the base layer only when a white highlight layer
				// is drawn over it.
				lineLayer.setClearOnDraw(false);
			}
		}
		
		// Create the layer that will contain the shapes
		// And possibly a layer for the core of each shape (small white circle
		// for the overlay mark)
		
		GWLayers shapeLayer = null;
		GWLayers shapeLayerHighlight = null;
		if (plotOptions.getPlotSymbols())
		{
			shapeLayer = new GWLayers();
			shapeLayer.setFill(new Boolean(true));
			shapeLayer.setCliptoDataArea();
			shapeLayer.setPaint(plotPaint);
			if (isOverlay)
			{
				shapeLayerHighlight = new GWLayers();
				shapeLayerHighlight.setFill(new Boolean(true));
				shapeLayerHighlight.setCliptoDataArea();
				shapeLayerHighlight.setPaint(Color.white);
				
				shapeLayer.setClearOnDraw(false);
			}
		}
			
		// Break the orbit into plotting arrays
		
		XYData xyData = new XYData(this.orbitType, orbit);
		double[] x = xyData.getX();
		double[] y = xyData.getY();
		String[] elementTypes = xyData.getElementTypes();
		
		// Draw the orbit points
		
		double xPrevious = 0.0;
		double yPrevious = 0.0;
		boolean havePrevious = false;
		for (int index = 0; index < x.length; index++)
		{
			// Plot the orbit point if it is not a loss plot
			// Or, if it is a loss plot, only plot a BLM
			
			if ((this.orbitType != LOSSORBIT) || (elementTypes[index].equals("BLM")))
			{
				// Plot the shape, if asked to
				
				if (shapeLayer != null)
					shapeLayer.addGWLayer(new GWLayerShapeDC(plotShape, x[index], y[index]));
				if (shapeLayerHighlight != null)
					shapeLayerHighlight.addGWLayer(new GWLayerShapeDC(this.smallCircle, x[index], y[index]));
				
				// Draw a line from the previous point, except for the first point
				
				if (havePrevious)
				{
					if (lineLayer != null)
						lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrevious, yPrevious, x[index], y[index])));
						
					// Plot a dashed white line if asked to
					
					if (lineLayerHighlight != null)
						lineLayerHighlight.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrevious, yPrevious, x[index], y[index])));
				}
		
				// Save this point as the previous for being able to draw a line to the next point
				
				xPrevious = x[index];
				yPrevious = y[index];
				havePrevious = true;
			}
		}
		
		// Order of adding is drawing order. Symbols go over lines, and the white overlay marks go
		// over their base layers.
		if (lineLayer != null) this.addGWLayer(lineLayer, false);
		if (lineLayerHighlight != null) this.addGWLayer(lineLayerHighlight, false);
		if (shapeLayer != null) this.addGWLayer(shapeLayer, false);
		if (shapeLayerHighlight != null) this.addGWLayer(shapeLayerHighlight, false);
		this.addGWLayer(new GWLayers());
		
		// Save these layers so that they can be erased in the next pass if asked to
		
		this.shapeLayerSave = shapeLayer;
		this.lineLayerSave = lineLayer;
		this.lineLayerHighlightSave = lineLayerHighlight;
	}
	
	/*
	** Plot the loss bar display
	**	orbit = lost orbit to plot
	**	refOrbit = lost orbit to use as reference to plot loss in excess of
	**	plotPaint = color with which to plot the orbit
	**	plotShape = shape to use when plotting the orbit
	** plotOptions = user choices
	*/
	
	private void plotLossBarDisplay(TotalOrbit orbit, TotalOrbit refOrbit,
		Paint plotPaint, Shape plotShape, PlotOptions400Mev plotOptions)
	{
		// Do nothing if this method is called and we are not plotting the loss bar display
		
		if (this.orbitType != LOSSBARDISPLAY)
			return;
			
		// Erase the data area
		
		eraseDataArea(false);
		
		// Determine the extent of the data environment
		
		double yDataBottom = getYPlotBottom();
		double xDataLeft = this.getXPlotLeft();
		double xDataRight = this.getXPlotRight();
		
		// Use red paint if there is a reference orbit
		
		Paint lossPlotPaint = Color.green;
		// Red marks loss drawn against a reference; with no reference the bars are green.
		if (refOrbit.isZero() == false)
			lossPlotPaint = Color.red;
			
		// Create layers for the plot. And create an over layer for the plot
		// if we are drawing the loss in excess of
			
		GWLayers layerLostBLM = null;
		GWLayers layerKnobChange = null;
		GWLayers layerLossKnobsOnly = null;;
			
		// Extract the BLMs and lists to be plotted
		
		BLMOrbit lostBLMOrbit = orbit.getLoss();
		// With no loss data, the data area stays erased and no axes are redrawn.
		if (lostBLMOrbit == null) return;
		int nBLM = lostBLMOrbit.numBLM();
		double[] posBLM = new double[nBLM];
		double[] lostBLM = new double[nBLM];
		String[] elementType = new String[nBLM];
		for (int index = 0; index < nBLM; index++)
		{
			posBLM[index] = lostBLMOrbit.getZPosition(index);
			lostBLM[index] = lostBLMOrbit.getOrigLoss(index);
			elementType[index] = lostBLMOrbit.getElementType(index);
		}
		
		// Determine the reference lost orbit

		double[] lostBLMRef = null;		
		// The reference is read by the same index as the current orbit. It must list at least nBLM
		// entries, in the same order.
		if (refOrbit.isZero() == false)
		{
			BLMOrbit refBLMOrbit = refOrbit.getLoss();
			lostBLMRef = new double[nBLM];
			for (int index = 0; index < nBLM; index++)
				lostBLMRef[index] = refBLMOrbit.getOrigLoss(index);
		}
		
		// Determine the starting position of the bar display
		
		double xBarWidth2 = this.lossBarDisplayBarWidth / 2.0;
		double xStartPos = (nBLM > 0) ? posBLM[0] - xBarWidth2 + this.lossBarDisplayBarWidth : 0.0;
				
		// Draw the reference loss first
		
		if (lostBLMRef != null)
		{
			layerKnobChange = new GWLayers();
			layerKnobChange.setPaint(Color.green);
			layerKnobChange.setFill(new Boolean(true));
			layerKnobChange.setCliptoDataArea();
			
			for (int index = 0; index < nBLM; index++)
			{
				if (elementType[index].equals("BLM") == false)
					continue;
			
				// Determine the bar position limits
					
				double xPosMin = posBLM[index] - xBarWidth2;
				double xPosMax = xPosMin + this.lossBarDisplayBarWidth;
				// Bars are clamped to the data area in x. A BLM at z 0.2 would start at -0.2 and
				// is cut to the left edge.
				if (xPosMin < xDataLeft) xPosMin = xDataLeft;
				if (xPosMax > xDataRight) xPosMax = xDataRight;
				
				// Draw the bar

				if (lostBLMRef[index] > yDataBottom)
					layerKnobChange.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(
						xPosMin, yDataBottom, xPosMax - xPosMin, lostBLMRef[index] - yDataBottom)));
			}
		}
		
		// Draw the loss
			
		layerLostBLM = new GWLayers();
		layerLostBLM.setPaint(lossPlotPaint);
		layerLostBLM.setFill(new Boolean(true));
		layerLostBLM.setCliptoDataArea();
				
		for (int index = 0; index < nBLM; index++)
		{
			if (elementType[index].equals("BLM") == false)
				continue;
			
			// Determine the bar position limits
					
			double xPosMin = posBLM[index] - xBarWidth2;
			double xPosMax = xPosMin + this.lossBarDisplayBarWidth;
			if (xPosMin < xDataLeft) xPosMin = xDataLeft;
			if (xPosMax > xDataRight) xPosMax = xDataRight;

			// Draw the bar
				
			if (lostBLM[index] > yDataBottom)
				layerLostBLM.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(
					xPosMin, yDataBottom, xPosMax - xPosMin, lostBLM[index] - yDataBottom)));
		}
				
		// Draw the loss due to the knobs only
		
		if (lostBLMRef != null)
		{
			layerLossKnobsOnly = new GWLayers();
			layerLossKnobsOnly.setPaint(Color.yellow);
			layerLossKnobsOnly.setFill(new Boolean(true));
			layerLossKnobsOnly.setCliptoDataArea();
				
			for (int index = 0; index < nBLM; index++)
			{
				if (elementType[index].equals("BLM") == false)
					continue;
			
				// Determine the bar position limits
					
				double xPosMin = posBLM[index] - xBarWidth2;
				double xPosMax = xPosMin + this.lossBarDisplayBarWidth;
				if (xPosMin < xDataLeft) xPosMin = xDataLeft;
				if (xPosMax > xDataRight) xPosMax = xDataRight;

				// Determine the height of the bar
					
				double yPosMax = lostBLM[index];
				// The yellow bar is the part shared by current and reference loss: min(loss,
				// reference).
				if (yPosMax > lostBLMRef[index]) yPosMax = lostBLMRef[index];
				
				// Draw the bar
				
				if (yPosMax > yDataBottom)
					layerLossKnobsOnly.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(
						xPosMin, yDataBottom, xPosMax - xPosMin, yPosMax - yDataBottom)));
			}
		}

		// Draw and fill the layers from bottom to top (order in which they are being added)

		addGWLayer(layerKnobChange, false);
		addGWLayer(layerLostBLM, false);
		addGWLayer(layerLossKnobsOnly, false);
		
		// Add the axis layers. Create them if necessary

		if (barDisplayHorzAxis == null)
		{
			barDisplayHorzAxis = new GWHorzAxisLayer(this);
			barDisplayHorzAxis.getAxisTickLayer().setTickPositions(this.quadPos);
			barDisplayHorzAxis.getAxisTickLabelLayer().setWriteTickLabels(false);
		}
		addGWLayer(barDisplayHorzAxis, false);	
		
		if (barDisplayVertAxis == null)
		{
			barDisplayVertAxis = new GWVertAxisLayer(this);
			barDisplayVertAxis.getAxisMinorTickLayer().setNTicks(2);
			barDisplayVertAxis.getAxisTickLabelLayer().setWriteTickLabels(false);
		}
		addGWLayer(barDisplayVertAxis);	
	}
	
	/*
	** Draw the aperature lines on the plot
	**	ap = array of aperature data
	*/
	
	private void plotAperature(PlaneAperature ap)
	{
		// Leave if there are no components to the array
		
		if (ap.getSize() <= 0) return;
		
		// Form the upper and lower layers for the two arrays
		
		int nPoints = ap.getSize();
		
		// Layers to plot to
		
		GWLayers upperLayers = new GWLayers();
		upperLayers.setCliptoDataArea();
		upperLayers.setPaint(Color.red);
		upperLayers.setStroke(aperatureStroke);	
		GWLayers lowerLayers = new GWLayers();
		lowerLayers.setCliptoDataArea();
		lowerLayers.setPaint(Color.red);
		lowerLayers.setStroke(aperatureStroke);	
		
		// Plot each component
		
		for (int index = 0; index < nPoints - 1; index++)
		{
			// The coordinates
			
			double zStart = ap.getZ(index);
			double zStop = ap.getZ(index + 1);
			
			// The lower part
			
			double lowerStart = ap.getLower(index);
			double lowerStop = ap.getLower(index + 1);
			// The aperture is drawn as steps. Each value is held flat from its z to the next z,
			// then a vertical line jumps to the next value. Example: lower -20 at z 1 and -30 at z
			// 3 gives (1,-20)-(3,-20), then (3,-20)-(3,-30).
			Line2D lowerLine = new Line2D.Double(zStart, lowerStart, zStop, lowerStart);
			lowerLayers.addGWLayer(new GWLayerShapePC(lowerLine));
			Line2D lowerVertLine = new Line2D.Double(zStop, lowerStart, zStop, lowerStop);
			lowerLayers.addGWLayer(new GWLayerShapePC(lowerVertLine));
			
			// The upper part
			
			double upperStart = ap.getUpper(index);
			double upperStop = ap.getUpper(index + 1);
			Line2D upperLine = new Line2D.Double(zStart, upperStart, zStop, upperStart);
			upperLayers.addGWLayer(new GWLayerShapePC(upperLine));
			Line2D upperVertLine = new Line2D.Double(zStop, upperStart, zStop, upperStop);
			upperLayers.addGWLayer(new GWLayerShapePC(upperVertLine));
		}
		
		// Add to the layers
		
		addGWLayer(lowerLayers);
		addGWLayer(upperLayers);
	}
	/*
	**	Internal class to extract the plotting components (x, y) from a TotalOrbit
	**	x[] = array of z positions where the elements are located
	**	y[] = array of values measured at the elements
	*/
	
	class XYData
	{
		// Arrays
		
		private double[] x = null;
		private double[] y = null;
		private String[] elementType = null;
	
		/*
		** Constructor
		**	type = (horz,vert)Orbit or LossOrbit types
		**	orbit = the orbit to fill in xy data for
		*/
	
		public XYData(int type, TotalOrbit orbit)
		{
			// Initialize empty arrays
			
			x = new double[0];
			y = new double[0];
			elementType = new String[0];
			
			// Fill in xy values for whatever type of data is being displayed
			
			if (type == LOSSORBIT)
			{
				// Handle the loss orbit
				
				BLMOrbit blmOrbit = orbit.getLoss();
				// Returning here leaves the zero-length arrays, so nothing is plotted.
				if (blmOrbit == null) return;
				int nBLM = blmOrbit.numBLM();
				this.x = new double[nBLM];
				this.y = new double[nBLM];
				this.elementType = new String[nBLM];
			
				// Fill in the values
			
				for (int index = 0; index < nBLM; index++)
				{
					this.x[index] = blmOrbit.getZPosition(index);
					this.y[index] = blmOrbit.getLoss(index);
					this.elementType[index] = blmOrbit.getElementType(index);
				}
			}
			else
			{
				// Handle the BPM orbits
			
				BPMOrbit bpmOrbit = null;
				if (type == HORZORBIT) bpmOrbit = orbit.getHorzBPMOrbit();
				else if (type == VERTORBIT) bpmOrbit = orbit.getVertBPMOrbit();
				else if (type == INTENSITYORBIT) bpmOrbit = orbit.getIntensity();
				if (bpmOrbit == null) return;
				int nBPM = bpmOrbit.numBPM();
				this.x = new double[nBPM];
				this.y = new double[nBPM];
				this.elementType = new String[nBPM];
			
				// Fill in the values
			
				for (int index = 0; index < nBPM; index++)
				{
					this.x[index] = bpmOrbit.getZPosition(index);
					this.y[index] = bpmOrbit.getPosition(index);
					this.elementType[index] = bpmOrbit.getElementType(index);
				}
			}
		}
	
		/*
		** Return xy plotting arrays
		*/
		
		public double[] getX() { return this.x; }
		public double[] getY() { return this.y; }
		public String[] getElementTypes() { return this.elementType; }
	}
}
