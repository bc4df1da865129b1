package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BoosterEffData;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotLimits400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * Graphicswindow for the booster transmission plotting panel.
 * 
 */
public class BoosterEffPlotGWindow extends GraphicsWindow{

	/**
	 * Size multiplier for the booster efficiency plot window.
	 */
	public static final double BOOSTEREFFPLOTFRAC 		= 1.2;

	/**
	 * Normal plot type.
	 */
	static public final int NORMALTYPE                   = 1;

	/**
	 * Scatter plot type; uses a different position for the value label.
	 */
	static public final int SCATTERPLOTTYPE              = 2;

	/**
	 * Holder for the name of the booster display device.
	 */
	private String boosterEffDevice							= "";
	

	/**
	 * Bar Display axis.
	 */
	private GWAxisLayer barDisplayVertAxis 				= null;

	/**
	 * Built only in initPlot. writeBoosterDevice must not be called before initPlot.
	 */
	private GWLayer boosterEffLabelLayer                      = null;
    /**
     * Position of the value label in device units. yData is fixed in initPlot. xData is recomputed
     * on each labelled plotNext and kept so the next call can find the old text and erase it.
     */
    private double xData;
    private double yData;
		
	/**
	 * Data area bounds for defining areas to be cleared with clear areas
	 */
	private Rectangle2D dataBounds                              = null;
	
	/** font render context for data areas */
    private FontRenderContext frcData;
    
    /** font for data areas */
	private Font fontData;

    /** min value for the plot axis */
    private double effMin 							= 50.0;

    /** max value for the plot axis */
    private double effMax 							= 100.0;
    
    /** plot type; can be normal or scatter plot */
    private int plotType                            = NORMALTYPE;
    

	/**
	 * Constructor for the booster efficiency plot GW.
     * @param name the GW name
	 * @param _dxLeft dxLeft of the <code>GraphicsWindow</code>.
	 * @param _dxRight dxRight of the <code>GraphicsWindow</code>.
	 * @param _dyBottom dyBottom of the <code>GraphicsWindow</code>.
	 * @param _dyTop dyTop of the <code>GraphicsWindow</code>.
	 * @param _xMin xMim of the <code>GraphicsWindow</code>.
	 * @param _xMax xMax of the <code>GraphicsWindow</code>.
	 * @param _yMin yMin of the <code>GraphicsWindow</code>.
	 * @param _yMax yMax of the <code>GraphicsWindow</code>.
	 * @param options the <code>PlotOptions400Mev</code> class.
	 */
	public BoosterEffPlotGWindow(String name,
	                            double _dxLeft,
	                            double _dxRight,
	                            double _dyBottom,
	                            double _dyTop,
	                            double _xMin,
	                            double _xMax,
	                            double _yMin,
	                            double _yMax, 
	                            PlotOptions400Mev options) {
		// call the superclass constructor
		super(name, _dxLeft, _dxRight, _dyBottom, _dyTop, _xMin, _xMax, _yMin, _yMax);

		// setup the booster display device
		boosterEffDevice        = options.getBoosterEffDevice();
		
		// get the efficiency plot min and max
		PlotLimits400Mev pLimits = options.getLimits();
		// These become the y range of the plot scale in initPlot. Bars whose value is not above
		// the plot bottom are not drawn.
		effMin = pLimits.getBoosterEffPlotMin();
		effMax = pLimits.getBoosterEffPlotMax();
		
		plotType = NORMALTYPE;
		
	}

	/**
     * Constructor for the Booster Eff plot GW.
     * @param name the GW name
     * @param _dxLeft dxLeft of the <code>GraphicsWindow</code>.
     * @param _dxRight dxRight of the <code>GraphicsWindow</code>.
     * @param _dyBottom dyBottom of the <code>GraphicsWindow</code>.
     * @param _dyTop dyTop of the <code>GraphicsWindow</code>.
     * @param _xMin xMim of the <code>GraphicsWindow</code>.
     * @param _xMax xMax of the <code>GraphicsWindow</code>.
     * @param _yMin yMin of the <code>GraphicsWindow</code>.
     * @param _yMax yMax of the <code>GraphicsWindow</code>.
     * @param options the <code>PlotOptions400Mev</code> class.
     * @param plotType the plot type; NORMALTYPE or SCATTERPLOTTYPE
     * @param boosterEffDevice booster display device
     */
    public BoosterEffPlotGWindow(String name,
                            double _dxLeft,
                            double _dxRight,
                            double _dyBottom,
                            double _dyTop,
                            double _xMin,
                            double _xMax,
                            double _yMin,
                            double _yMax, 
                            PlotOptions400Mev options, 
                            int plotType, 
                            String boosterEffDevice)
    {
		// call the basic constructor first
		this(name, _dxLeft,_dxRight,_dyBottom,_dyTop,_xMin,_xMax,_yMin,_yMax,options);
		
		// set the plot type
		if(plotType != NORMALTYPE && plotType != SCATTERPLOTTYPE)
		    plotType = NORMALTYPE;
		// Any plot type other than the two known ones falls back to NORMALTYPE.
		this.plotType = plotType;
		
		// set the device for putting up labels
        if(LineElementArrays.boosterEffArray.getFromName(boosterEffDevice) != null){
            // The device is replaced only if boosterEffArray knows its name. Otherwise the device
            // from options stays.
            this.boosterEffDevice = boosterEffDevice;
        } 
    }


	/**
	 * Method to init the plotting section of the window and the device label.
	 * @param writeBoosterEffDevice if true, write the booster eff device
	 */
	public void initPlot(boolean writeBoosterEffDevice)
    {

		// define the scale; scale is always the same
		setPlotScale(0.0,effMin,1.0,effMax); 
		
		// set up the font and font render context
		GWBufferedImage gwbi = this.getOwner();
		fontData = gwbi.getDefaultFont();
		frcData = gwbi.getFontRenderContext(fontData);

 		// set up label for the device name; be sure to
		// draw in color.

		TextLayout tl = new TextLayout(boosterEffDevice, fontData, gwbi.getFontRenderContext(fontData));
		Rectangle2D rect = tl.getBounds();
		// rect.getY() is the text top relative to the baseline. Example: dyBottom 100, rect y -10,
		// height 12 gives y = 100 + 10 + 36 = 146. The value label then sits at 146 - 24 = 122, or
		// 146 - 14.4 = 131.6 for a scatter plot.
		double y = getDyBottom() - rect.getY() + 3.0*rect.getHeight();
		// Centers the text between dxLeft and dxRight. Example: dxLeft 0, dxRight 100, width 40,
		// rect x 1 gives x = 0 - 1 + 30 = 29.
		double x = getDxLeft() - rect.getX() + (getDxRight() - getDxLeft() - rect.getWidth())/2.0;
		// position of the value label relative to the device label
		if(plotType == SCATTERPLOTTYPE) yData = y - 1.2*rect.getHeight();
		else yData = y - 2.0*rect.getHeight();
		boosterEffLabelLayer = new GWLayerStringDC(tl, x, y);
		boosterEffLabelLayer.setPaint(Color.blue);
		if(writeBoosterEffDevice)writeBoosterDevice();
		
	}

	/**
	 * Method to write the device name in the window.
	 *
	 */
	public void writeBoosterDevice()
	{ addGWLayer(boosterEffLabelLayer); }
	
	/**
	 * Method to plot orbit data in the window.
	 * @param orbit 	            the <code>TotalOrbit</code> to display
	 * @param referenceOrbit        the referenace <code>TotalOrbit</code> to use
	 * @param writeTickLabels 		write the tick labels
	 * @param writeValueLabel       write the value label
	 */
	public void plotNext(TotalOrbit orbit, TotalOrbit referenceOrbit, boolean writeTickLabels, boolean writeValueLabel)
	{
		
		// erase the data area of the image
		eraseDataArea(false);
		
		// erase the the old text out of the image
		if(dataBounds != null){
			GWLayers clearLayers = new GWLayers();
	        double width = dataBounds.getWidth();
	        double height = dataBounds.getHeight();
	        // dataBounds are relative to the text origin. Adding xData and yData moves them to
	        // where the last label was drawn, and the box grows by one unit on each side. Example:
	        // bounds (0.5, -9, 30, 10) with xData 35 and yData 122 becomes (34.5, 112, 32, 12).
	        double x = dataBounds.getX() - 1.0 + xData;
	        double y = dataBounds.getY() - 1.0 + yData;
	        dataBounds.setRect(x, y, width+2, height+2);
			GWLayer clr = new GWLayerShapeDC(dataBounds);
			clr.setPaint(Color.white);
			clr.setFill(new Boolean(true));
			clearLayers.addGWLayer(clr);
			// The old text is erased once. dataBounds is set again only when a new value label is
			// drawn.
			dataBounds = null;
	        addGWLayer(clearLayers, false);
	    }
		
		// setup colors
		Color dataColor = Color.green;
		
		// setup helpful definitions
		double data1 = 0.0;
		// The bar spans x from 0.3 to 0.7 on the 0 to 1 x scale set in initPlot.
		double xMid = 0.50;
		double hWidth = 0.2;
		double xLow = xMid - hWidth;
		double xHigh = xMid + hWidth;
		double yMin = getYPlotBottom();
		
		// determine whether or not a reference data set is being displayed
		boolean reference = false;
		// A reference orbit that is all zero counts as no reference.
		if(!referenceOrbit.isZero())reference = true;

		// get the measured data point
		BoosterEffData bEffData = orbit.getBoosterEffData();
		// These returns come after the data area was erased, so the window then shows no bar, axis
		// or value label.
		if(bEffData == null)return;
		if(bEffData.getOrigEfficiency(boosterEffDevice) == null)return;
		double data2 = bEffData.getOrigEfficiency(boosterEffDevice).doubleValue();

		// get the reference data point
		if(reference && (referenceOrbit.getBoosterEffData() == null
				|| referenceOrbit.getBoosterEffData().getOrigEfficiency(boosterEffDevice) == null))
			reference = false;
		if(reference)
			data1 = referenceOrbit.getBoosterEffData().getOrigEfficiency(boosterEffDevice).doubleValue();
		
		// draw the reference data
		GWLayers ref = null;
		GWLayers min = null;
		if(reference){
			ref = new GWLayers();
			ref.setPaint(Color.red);
			ref.setFill(new Boolean(true));
			ref.setCliptoDataArea();
			// The bar runs from the plot bottom up to the value. A value at or below the bottom
			// draws nothing.
			if(data1 > yMin)
				ref.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(xLow,yMin,xHigh-xLow,data1- yMin)));					
		}
			
		// draw the data
		GWLayers cur = new GWLayers();
		cur.setPaint(dataColor);
		cur.setFill(new Boolean(true));
		cur.setCliptoDataArea();
		if(data2 > yMin){
			cur.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(xLow,yMin,xHigh-xLow,data2 - yMin)));				}

		if(reference){
			// redraw the part shared by data and reference in yellow
			min =  new GWLayers();
			min.setPaint(Color.yellow);
			min.setFill(new Boolean(true));
			min.setCliptoDataArea();
			// The shared part of both bars is drawn yellow on top. Example: data 90, reference 80,
			// bottom 50 shows yellow from 50 to 80 and green from 80 to 90. If the reference is
			// higher, red shows above the yellow instead.
			double minimum = data2;
			if(minimum > data1)
				minimum = data1;
			if(minimum > yMin){
				min.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(xLow,yMin,xHigh-xLow,minimum - yMin)));
				}
		}
        // The layers are added in order reference, data, overlap, so each one draws over the one
        // before.
        addGWLayer(ref, false); 
		addGWLayer(cur, false); 
		addGWLayer(min);
		
		// The axis is built once and reused on every later plot.
		if(barDisplayVertAxis ==  null){
		 	barDisplayVertAxis = new GWVertAxisLayer(this);	
		 	barDisplayVertAxis.getAxisTickLayer().setTickInsideLength(0.15);
		 	barDisplayVertAxis.getAxisTickLayer().setDrawBeginningTick(true);
		 	barDisplayVertAxis.setPosition(1);
		 	barDisplayVertAxis.getAxisTickLabelLayer().setWriteTickLabels(true);
		 }		
		  
		// add the axis last so it draws on top.
		if(barDisplayVertAxis != null) {
			addGWLayer(barDisplayVertAxis);
			barDisplayVertAxis.getAxisTickLabelLayer().setWriteTickLabels(writeTickLabels);
		}
		
		// add the value listing at the botton of the picture
		if(writeValueLabel){
			String sdata = ClibNumericFormater.cvg8(data2, 6).trim();
			TextLayout tl = new TextLayout(sdata, fontData, frcData);
			// Kept so the next plotNext can erase this text.
			dataBounds = tl.getBounds();
			xData = getDxLeft() - dataBounds.getX() + (getDxRight() - getDxLeft() - dataBounds.getWidth())/2.0;
			GWLayer dataLayer = new GWLayerStringDC(tl, xData, yData);
			dataLayer.setPaint(dataColor);
			addGWLayer(dataLayer);
		}
 	} 	
		
 }
