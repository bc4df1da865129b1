/*
 * Draws one plane of BPM orbit statistics along the beam line. The constructor fixes the data
 * scale from that plane's limits and collects quad positions and tick names. initPlot sets the
 * fonts and builds the axes and the optional aperture outline. plotOrbit rebuilds that same frame,
 * then adds mean points, sigma error bars and the current BPM readings. initPlot has to run before
 * plotOrbit, because plotOrbit reuses the fonts and label flag that initPlot stores. Per-point
 * values come from the inner XYData, which picks the plane's statistics and orbit and fills
 * parallel arrays indexed by BPM.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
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
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

public class PlotOrbitStatPlotGWindow extends GraphicsWindow
{
	/**
	 * Plane codes double as indexes into plotVertLabel, so HORZORBIT and VERTORBIT must stay 0 and
	 * 1 and NUMTYPES must match the label count.
	 */
	public static int HORZORBIT = 0;
	public static int VERTORBIT = 1;
	public static int NUMTYPES = 2;

	private int orbitType       = HORZORBIT;	
	private static String[] plotVertLabel = {"Horizontal BPM (mm)", "Vertical BPM (mm)"};
	/**
	 * Quads with these names keep their tick but get an empty label.
	 */
	private static String[] noPlotLabel   = {"Q10", "Q14"};

	private Stroke aperatureStroke = new BasicStroke(3.0f);

	// positions of quads
	private double quadPos[];
	/**
	 * Parallel to quadPos: entry i labels the tick at quadPos[i].
	 */
	private String quadName[];

	// font for labels of axis
	private Font fLabel;

	// font for ticks on axis
	private Font fTick;

	// do quads labels
	private boolean quadLabels;

	public PlotOrbitStatPlotGWindow( int orbitType,
									 String name, 
									 double pixelx0, double pixely0, double pixelx1, double pixely1, 
									 double datax0, double datay0, double datax1, double datay1,
									 PlotOptions400Mev plotOptions)
	{
		super(name, pixelx0, pixely0, pixelx1, pixely1, datax0, datay0, datax1, datay1);
		this.orbitType = orbitType;
		if ( orbitType<0 || orbitType>=NUMTYPES ) orbitType = HORZORBIT;

		// get plot limits
		PlotLimits400Mev limits = plotOptions.getLimits();

		// set plot scale
		double xmin = 0.0;
		// The horizontal span is fixed at 0 to 70.5 in data units for both planes; only the
		// vertical range depends on the plane.
		double xmax = 70.5;
		double ymin = 0.0;
		double ymax = 1.0;
		if ( orbitType == HORZORBIT )
		{
 			ymin = limits.getHorzMin(); 
 			ymax = limits.getHorzMax(); 
		}
		else if ( orbitType == VERTORBIT )
		{
 			ymin = limits.getVertMin(); 
 			ymax = limits.getVertMax(); 
		}
		setPlotScale (xmin, ymin, xmax, ymax);

		// Both arrays take the quad list's size and order, so the tick positions and tick labels
		// line up one to one.
		QuadArray quadArray = LineElementArrays.quadArray;
		int n = quadArray.size();
		quadPos = new double[n];
		quadName = new String[n];
		for (int i=0; i < n; i++)
		{
			LineElement quad = quadArray.get( i );
			quadPos[i]  = quad.getPosition();
			quadName[i] = quad.getName();
			for ( int j=0; j < noPlotLabel.length; j++ )
			{
				// Blanking the name, rather than dropping the entry, keeps quadName the same
				// length as quadPos.
				if ( quadName[i].equals( noPlotLabel[j] ) ) quadName[i] = "";
			}
		}
	}

	public void initPlot( boolean quadLabels,
						  PlotOptions400Mev mev,
						  float  tickFontSize,
						  float labelFontSize)

	{
		this.quadLabels = quadLabels;
		Font defaultFont = getOwner().getDefaultFont();
		fLabel = defaultFont;
		// Font sizes are offsets from the owner's default size, not absolute sizes: with a default
		// of 12 and tickFontSize of -2, ticks use 10.
		fTick = fLabel.deriveFont(fLabel.getSize2D()+tickFontSize);
		fLabel = fLabel.deriveFont(fLabel.getSize2D()+labelFontSize);

		// draw the horizontal axis
		GWAxisLayer haxis = new GWHorzAxisLayer (this);

		// set positions of axis ticks
		haxis.getAxisTickLayer().setTickPositions(quadPos);
		// With labels on, the quad names are written rotated under each tick; with labels off,
		// only the tick marks at the quad positions remain.
		if ( quadLabels )
		{
			haxis.getAxisTickLabelLayer().setTickLabels(quadName);
			haxis.getAxisTickLabelLayer().setTickLabelRotate(true);
			haxis.getAxisTickLabelLayer().setFont(fTick);
		}
		else
		{
			haxis.getAxisTickLabelLayer().setWriteTickLabels(false);
		}
		addGWLayer(haxis);

		// draw the vertical axis
		GWAxisLayer vaxis = new GWVertAxisLayer (this);
		// orbitType picks the label text, for example 1 gives "Vertical BPM (mm)".
		vaxis.getAxisLabelLayer().setLabel(plotVertLabel[orbitType]);
		vaxis.getAxisLabelLayer().setPaint(Color.blue);
		vaxis.getAxisLabelLayer().setFont(fLabel);
		vaxis.getAxisTickLabelLayer().setFont(fTick);
		vaxis.getAxisMinorTickLayer().setNTicks(2);
		addGWLayer(vaxis);

		// plot the aperature
		if ( mev.getPlotAperature() )
		{
			if ( orbitType == HORZORBIT )
			{
				plotAperature ( mev.getAperature().getHorz() );
			}
			else if ( orbitType == VERTORBIT )
			{
				plotAperature ( mev.getAperature().getVert() );
			}
		}
	}

	public void plotOrbit( TotalOrbit orbit,
	                       TotalOrbit orbitToPlot,
			               BPMOrbitStat totalStat, 
						   BPMOrbitStat sectionStat, 
						   PlotOptions400Mev mev,
						   boolean symbols
			             )
	{
		// Each redraw starts from erase() and then repeats initPlot's axis and aperture setup, so
		// the frame is rebuilt on every call.
		erase();

		// draw the horizontal axis
		GWAxisLayer haxis = new GWHorzAxisLayer (this);

		// set positions of axis ticks
		haxis.getAxisTickLayer().setTickPositions(quadPos);
		if ( quadLabels )
		{
			haxis.getAxisTickLabelLayer().setTickLabels(quadName);
			haxis.getAxisTickLabelLayer().setTickLabelRotate(true);
			haxis.getAxisTickLabelLayer().setFont(fTick);
		}
		else
		{
			haxis.getAxisTickLabelLayer().setWriteTickLabels(false);
		}
		addGWLayer(haxis);

		// draw the vertical axis
		GWAxisLayer vaxis = new GWVertAxisLayer (this);
		vaxis.getAxisLabelLayer().setLabel(plotVertLabel[orbitType]);
		vaxis.getAxisLabelLayer().setPaint(Color.blue);
		vaxis.getAxisLabelLayer().setFont(fLabel);
		vaxis.getAxisTickLabelLayer().setFont(fTick);
		vaxis.getAxisMinorTickLayer().setNTicks(2);
		addGWLayer(vaxis);

		// plot the aperature
		if ( mev.getPlotAperature() )
		{
			if ( orbitType == HORZORBIT )
			{
				plotAperature ( mev.getAperature().getHorz() );
			}
			else if ( orbitType == VERTORBIT )
			{
				plotAperature ( mev.getAperature().getVert() );
			}
		}

		Shape bigCircle   = GWPlotShape.CIRCLE;
		Shape smallCircle = GWPlotShape.SMALL_CIRCLE;

		// if no orbit then only the axes are drawn
		if ( orbit == null ) return;

		// get the x, y, etc values to plot
		XYData xyData = new XYData( orbitType, orbit, totalStat, sectionStat );

		// All four arrays come from one XYData and share its BPM count, so index i refers to the
		// same BPM in each.
		double x[] = xyData.getX();
		double y1[] = xyData.getYMean();
		double y2[] = xyData.getYSigma();
		double y3[] = xyData.getY();

		// create layers
		GWLayers connectLayers = null;
		GWLayers symbolLayers = null;
		// Error bars and BPM readings are always drawn. Connecting lines and mean symbols are
		// optional, controlled by the plot options.
		GWLayers errorbarLayers = new GWLayers();
		errorbarLayers.setPaint( Color.red );
		errorbarLayers.setStroke(new BasicStroke(2.0f));
		errorbarLayers.setCliptoDataArea();	

		GWLayers bpmLayers = new GWLayers();
		bpmLayers.setPaint( Color.blue );
		bpmLayers.setCliptoDataArea();	
		bpmLayers.setFill ( new Boolean(true) );

		// create layers for lines if connecting dots
		if ( mev.getConnectPoints() )
		{
			connectLayers = new GWLayers();
			connectLayers.setCliptoDataArea();	
			connectLayers.setPaint( Color.red );
		}
		if ( mev.getPlotSymbols() )
		{
			symbolLayers = new GWLayers();
			symbolLayers.setFill ( new Boolean(true) );
			symbolLayers.setCliptoDataArea();	
			symbolLayers.setPaint( Color.red );
		}

		double prevx = 0.0;
		double prevy = 0.0;
		double deltax = 0.0;
		double deltay = 0.0;
		double ytemp1 = 0.0;
		double ytemp2 = 0.0;
		// prevx and prevy carry the last mean point, so a line segment joins points i-1 and i
		// starting at i=1. With n BPMs this gives n-1 segments.
		for (int i=0; i < x.length; i++)
		{
			// create data point
			if ( symbolLayers != null ) symbolLayers.addGWLayer( new GWLayerShapeDC ( bigCircle, x[i], y1[i] ) );
			
			// add line if points are connected
			if ( i != 0 && connectLayers != null )
			{
				connectLayers.addGWLayer( new GWLayerShapePC (new Line2D.Double( prevx, prevy, x[i], y1[i] )) );
			}
			
			// add errorbars at point
			ytemp2 = y1[i] + y2[i];
			// Each bar spans mean ± sigma at the BPM's z position: a mean of 1.2 and a sigma of
			// 0.3 give a vertical line from 0.9 to 1.5.
			ytemp1 = y1[i] - y2[i];
			errorbarLayers.addGWLayer( new GWLayerShapePC (new Line2D.Double( x[i], ytemp1, x[i], ytemp2)) );

			// add bpm value
			bpmLayers.addGWLayer( new GWLayerShapeDC ( smallCircle, x[i], y3[i] ) );

			// Updated after the segment is built, so the next iteration connects from this point.
			prevx = x[i];
			prevy = y1[i];
		}
		// add connect layers if needed
		if ( connectLayers != null ) addGWLayer( connectLayers, false );

		// add symbol layers if needed
		if ( symbolLayers != null ) addGWLayer( symbolLayers, false );

		// add error bars
		addGWLayer( errorbarLayers, false );

		// data point
		addGWLayer( bpmLayers, false );

		// add an empty layer
		addGWLayer( new GWLayers() );
	}

	private void plotAperature( PlaneAperature aperature )
	{
		// An empty aperture adds no layers. A single entry passes this check, but the loop below
		// then runs zero times and two empty layers are added.
		if ( aperature.getSize() <= 0 ) return;
		int n = aperature.getSize();

		GWLayers upperAperatureLayers = new GWLayers();
		upperAperatureLayers.setCliptoDataArea();
		upperAperatureLayers.setPaint(Color.red);
		upperAperatureLayers.setStroke(aperatureStroke);

		GWLayers lowerAperatureLayers = new GWLayers();
		lowerAperatureLayers.setCliptoDataArea();
		lowerAperatureLayers.setPaint(Color.red);
		lowerAperatureLayers.setStroke(aperatureStroke);

		// Draws a step outline, one step per interval between table entries. Each bound is flat
		// from z(i) to z(i+1) at the value of entry i, then vertical at z(i+1) up or down to the
		// value of entry i+1. For z={0,10} and lower={-5,-3} this gives the lines (0,-5)-(10,-5)
		// and (10,-5)-(10,-3).
		for (int i=0; i < n-1; i++)
		{
			double z1   = aperature.getZ(i);
			double z2   = aperature.getZ(i+1);
			double y1   = aperature.getLower(i);
			double y2   = aperature.getLower(i+1);
			Line2D.Double line1 = new Line2D.Double (z1, y1, z2, y1);
			lowerAperatureLayers.addGWLayer(new GWLayerShapePC (line1));
			Line2D.Double line2 = new Line2D.Double (z2, y1, z2, y2);
			lowerAperatureLayers.addGWLayer(new GWLayerShapePC (line2));
			double y3   = aperature.getUpper(i);
			double y4   = aperature.getUpper(i+1);
			Line2D.Double line3 = new Line2D.Double (z1, y3, z2, y3);
			upperAperatureLayers.addGWLayer(new GWLayerShapePC (line3));
			Line2D.Double line4 = new Line2D.Double (z2, y3, z2, y4);
			upperAperatureLayers.addGWLayer(new GWLayerShapePC (line4));
		}
		// lower aperature
		addGWLayer( lowerAperatureLayers );

		// upper aperature
		addGWLayer( upperAperatureLayers );
		
	}

	/**
	 * Collects the per-BPM values for one plane into arrays of equal length. The length and z
	 * positions come from the chosen statistics object.
	 */
	class XYData
	{
		private double x[]         = null;
		private double y[]         = null;
		private double yMean[]     = null;
		private double ySigma[]    = null;
		private String elementType[] = null;

		public XYData( int orbitType, TotalOrbit orbit, BPMOrbitStat totalStat, BPMOrbitStat sectionStat )
		{
			// The arrays start empty and are replaced below once the BPM count is known.
			x         = new double[0];
			y         = new double[0];
			yMean     = new double[0];
			ySigma    = new double[0];
			elementType = new String[0];
			
			BPMOrbitStat orbitStat = null;
			BPMOrbit planeOrbit = null;
			
			// The horizontal plane reads totalStat with the horizontal orbit; any other type reads
			// sectionStat with the vertical orbit. orbit must be non-null here, which plotOrbit
			// ensures before constructing this class.
			if ( orbitType == HORZORBIT )
			{
				orbitStat = totalStat;
				planeOrbit = orbit.getHorzBPMOrbit();
			}
			else
			{
				orbitStat = sectionStat;
				planeOrbit = orbit.getVertBPMOrbit();
			}

			// planeOrbit is read with the same indexes 0 to n-1, so it must hold at least as many
			// positions as the statistics object has BPMs.
			int n = orbitStat.numBPM();
			x = new double[n];
			y = new double[n];
			yMean = new double[n];
			ySigma = new double[n];
			elementType = new String[n];

			for (int i=0; i < n; i++)
			{
				x[i]  = orbitStat.getZPosition(i);
				y[i]  = planeOrbit.getPosition(i);
				yMean[i] = orbitStat.mean(i);
				ySigma[i] = orbitStat.sigma(i);
				elementType[i] = orbitStat.getElementType(i);
			}
		}

		/**
		 * Returns the internal array itself, so changes made by a caller show in this object.
		 */
		public double[] getX()
		{
			return x;
		}

		public double[] getY()
		{
			return y;
		}

		public double[] getYMean()
		{
			return yMean;
		}

		public double[] getYSigma()
		{
			return ySigma;
		}

		public String []getElementTypes()
		{
			return elementType;
		}
	}
}
