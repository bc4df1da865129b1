/*
 * Builds a panel with a title strip on top and one stacked plot window for each selected mean
 * plot, horizontal and/or vertical. When booster efficiency is selected, it adds a narrow
 * efficiency window to the right of the last plot. The constructor sizes the panel from the plot
 * options, draws the fixed title and creation date, records baselines for the per-orbit labels,
 * and creates and initialises every window. Each addOrbit call blanks the previous timestamp, data
 * label and orbit-count texts with white boxes and draws new ones. It then forwards the orbit data
 * to each plot window, with a flag that is true only on the first call.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Date;

public class PlotOrbitStatPlotGWJPanel extends GWJPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel sizes used by getPanelHeight; topLabelHeight also fixes the label window's share of
	 * the normalized height.
	 */
	private static int topLabelHeight = 70;
	private static int heightperPlot = 250;
	private static int minHeightPlot = 500;
	private static int bottomLabelHeight = 60;

	/**
	 * Slots in gwPlot, effPlot and plotGWID.
	 */
	private static int horzIndex = 0;
	private static int vertIndex = 1;
	private static int numIndex = 2;

    private static String[] plotGWID = new String[]{"Horz", "Vert"};

	private GraphicsWindow gwLabel = null;	
	private PlotOrbitStatPlotGWindow[] gwPlot;
	private BoosterEffPlotGWindow[] effPlot;

	/**
	 * Maps drawing order to a slot: horizontal comes first when enabled, then vertical.
	 */
	private int[] gwIndexArray;

	private int numPlots;
	
	private double height = 0;

	/**
	 * Baseline origins of the texts that addOrbit redraws; each matching rectangle holds the
	 * bounds of the last drawn text and stays null until the first draw.
	 */
	private double xDataLabel;
	private double yDataLabel;
	private Rectangle2D dataLabelRec = null;
	
	private double xNumOrbit;
	private double yNumOrbit;
	private Rectangle2D numOrbitRec = null;
	
	private double xTimestamp;
	private double yTimestamp;
	private Rectangle2D timestampRec = null;

	private Font fLabel;
	private FontRenderContext fLabelContext;
	/**
	 * Average character width of the date string in the label font, used as a margin and to place
	 * the orbit-count label.
	 */
	private double avgCharWidth = 0;

	private boolean first = true;
	
	public PlotOrbitStatPlotGWJPanel(PlotOptions400Mev plotOptions) {
		// Example: 2 plots without efficiency give 720 x (500 + 130) = 720 x 630 px.
		super(getPanelWidth(plotOptions), getPanelHeight(plotOptions));
		
		this.height = getPanelHeight(plotOptions);
		
		this.gwPlot = new PlotOrbitStatPlotGWindow[numIndex];
		this.effPlot = new BoosterEffPlotGWindow[numIndex];
		for (int i = 0; i < numIndex; i++) {
			this.gwPlot[i] = null;
			this.effPlot[i] = null;
		}

		this.numPlots = plotOptions.numStatPlots();
		this.gwIndexArray = new int[this.numPlots];
	
		int iIndex = 0;
		
		if (plotOptions.getPlotHorzMean()) {
			this.gwIndexArray[iIndex] = horzIndex;
			iIndex++;
		}
		
		if (plotOptions.getPlotVertMean()) {
			this.gwIndexArray[iIndex] = vertIndex;
			iIndex++;
		}
		
		// Bottom of the label window in normalized height: a 630 px panel gives 560/630 ≈ 0.889.
		double topLabelY = (this.height - topLabelHeight) / this.height;
		
		// Label window on top of the plots: title, timestamp, data label and number of orbits.
	    this.gwLabel = new GraphicsWindow("label", 0.0, topLabelY, 1.0, 1.0, 0.0, topLabelY, 1.0, 1.0);
	    addGraphicsWindow(this.gwLabel);
	    this.gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
	    GWBufferedImage owner = this.gwLabel.getOwner();
		this.fLabel = owner.getDefaultFont();
		Font fTitle = this.fLabel.deriveFont(this.fLabel.getSize2D() + 10f);
		this.fLabel = this.fLabel.deriveFont(this.fLabel.getSize2D() + 6f);
		this.fLabelContext = owner.getFontRenderContext(this.fLabel);
		TextLayout textLayout = new TextLayout( "400 Mev Line BPM Orbit Mean", fTitle, owner.getFontRenderContext(fTitle));
		Rectangle2D bounds = textLayout.getBounds(); 
		// deltaY increases until baseline of next text string
		double deltaY = this.gwLabel.getDyTop() + textLayout.getLeading() + bounds.getHeight();
		double dX = this.gwLabel.getDxLeft()
				+ (this.gwLabel.getDxRight() - this.gwLabel.getDxLeft() - bounds
						.getWidth()) / 2;
		GWLayerStringDC layerString = new GWLayerStringDC(textLayout, dX,
				deltaY);
		this.gwLabel.addGWLayer(layerString);
		
		deltaY = deltaY
				+ (textLayout.getLeading() + textLayout.getDescent());
		textLayout = new TextLayout((new Date()).toString(),
				this.fLabel, this.fLabelContext);
		bounds = textLayout.getBounds();
		deltaY += bounds.getHeight();
		this.avgCharWidth = bounds.getWidth()
				/ (textLayout.getCharacterCount());
		// Right-aligns the creation date, one average character in from the right edge.
		dX = this.gwLabel.getDxRight() - bounds.getWidth() - this.avgCharWidth;
		layerString = new GWLayerStringDC(textLayout, dX, deltaY);
		this.gwLabel.addGWLayer(layerString);
		this.yTimestamp = deltaY;
		// The timestamp reuses the date's baseline but starts at the left margin.
		this.xTimestamp = 0.0 + this.avgCharWidth;
		
		// The data label sits one line lower; the orbit count shares that baseline and starts 26
		// average characters from the right edge.
		this.yDataLabel = this.yTimestamp + textLayout.getLeading() + textLayout.getDescent() + textLayout.getAscent();
		this.xDataLabel = 0.0 + this.avgCharWidth;
		
		this.yNumOrbit = this.yDataLabel;
		this.xNumOrbit = this.gwLabel.getDxRight() - 26 * this.avgCharWidth;
		
		double yWindowSep = 0.02;

		// Example at 630 px with 2 plots: 0.889 - 60/630 = 0.794, minus 0.04 = 0.754, halved gives
		// about 0.377 for each plot.
		double dyPlot = topLabelY - bottomLabelHeight / this.height;
		if (this.numPlots > 0) {
			dyPlot -= this.numPlots * yWindowSep;
			dyPlot /= this.numPlots;
		}
		
	    double xTop = 0.0;
	    double gwLeft = 0.0;
	    double gwRight = 0.0;
	    double gwTop = topLabelY;
	    double gwBottom = 0.0;
        boolean lastWindow;
		int orbit;
		double dxPlot;
		
		for (int i = 0; i < this.numPlots; i++) {

			orbit = this.gwIndexArray[i];
			// The last window extends to the panel bottom and covers the bottom label band; the
			// others end two separations below their top.
			if (i == this.numPlots-1)
				gwBottom = 0.0;
			else
				gwBottom = (gwTop-dyPlot) - 2*yWindowSep; 
			lastWindow = false;
			if (i == this.numPlots - 1)
				lastWindow = true;

			int plot = PlotOrbitStatPlotGWindow.HORZORBIT;
			if (orbit == horzIndex)
				plot = PlotOrbitStatPlotGWindow.HORZORBIT;
			else if (orbit == vertIndex)
				plot = PlotOrbitStatPlotGWindow.VERTORBIT;

			// With efficiency, 0.95 / 1.2 ≈ 0.792 of an 864 px panel is still about 684 px, the
			// same as 0.95 of 720.
			dxPlot = 0.95;
			if (plotOptions.getPlotBoosterEfficiency())
 			  dxPlot /= 1.20;
			this.gwPlot[orbit] = new PlotOrbitStatPlotGWindow(plot,
					 plotGWID[orbit], 0.1, gwTop - yWindowSep
							- dyPlot, dxPlot, gwTop - yWindowSep,
								0.0, gwBottom, 1.0, gwTop, plotOptions);
			addGraphicsWindow(this.gwPlot[orbit]);
			this.gwPlot[orbit].initPlot(lastWindow, plotOptions, 2f, 6f);
			// Records the first plot's area top and window top; these become the top edges of the
			// efficiency window, so it spans from the last plot up to the first.
			if (i == 0) {
				gwRight = gwTop - yWindowSep;
				gwLeft = gwTop;
			}
			
			// Only the last plot gets an efficiency window: xTop = 0.792 + 0.02 ≈ 0.812, and its
			// width is (1 - 0.792)/4 ≈ 0.052.
			if (plotOptions.getPlotBoosterEfficiency() && (i == (this.numPlots - 1))) {
					xTop += dxPlot + yWindowSep;
					this.effPlot[orbit] = new BoosterEffPlotGWindow("Eff"
							+ plotGWID[orbit], xTop, gwTop - yWindowSep
							- dyPlot, xTop + (1.0-dxPlot)/4, gwRight, 0.0,
							gwBottom, 1.0, gwLeft, plotOptions);
					addGraphicsWindow(this.effPlot[orbit]);
					lastWindow = true;
					if (i == this.numPlots - 1) {
						lastWindow = true;
					}
					this.effPlot[orbit].initPlot(lastWindow);
			}
				
			// Moves down by one plot height plus two separations for the next window.
			gwTop = gwTop - 2*yWindowSep - dyPlot;
			
		}

		// Font and character size for the orbit statistics list
		this.poListFont = owner.getDefaultFont();
		this.poListFont = this.poListFont.deriveFont(this.poListFont.getSize2D() + this.poListFontSizeIncrement);
		String sTest = "abcdefABCDEF";
		Rectangle2D box = new TextLayout(sTest, this.poListFont, owner.getFontRenderContext(this.poListFont)).getBounds();
		this.poListCharHeight = box.getHeight();
		this.poListCharWidth = box.getWidth() / sTest.length();
	}
	
	public void addOrbit(TotalOrbit horzTotalOrbit, TotalOrbit vertTotalOrbit,
			BPMOrbitStat horzOrbitStat, BPMOrbitStat vertOrbitStat,
				PlotOptions400Mev plotOptions) {
	  		  	    		    							
		// Labels refresh only with a horizontal orbit; horzOrbitStat must then be non-null, since
		// its orbit count is printed.
		if (horzTotalOrbit != null) {
			
			double x, y, h, w;
			
			// Blanks the previous text: its bounds are shifted to the draw origin and padded one
			// pixel on each side.
			if (this.timestampRec != null) {
				w = this.timestampRec.getWidth();
				h = this.timestampRec.getHeight();
				x = this.timestampRec.getX() - 1.0 + this.xTimestamp;
				y = this.timestampRec.getY() - 1.0 + this.yTimestamp;
				this.timestampRec.setRect(x, y, w+2, h+2);
				GWLayer rectangle = new GWLayerShapeDC(this.timestampRec);
				rectangle.setPaint(Color.white);
				rectangle.setFill(new Boolean(true));
				this.gwLabel.addGWLayer(rectangle, false);
				this.timestampRec = null;
			 }
			
			if (this.dataLabelRec != null) {
				w = this.dataLabelRec.getWidth();
				h = this.dataLabelRec.getHeight();
				x = this.dataLabelRec.getX() - 1.0 + this.xDataLabel;
				y = this.dataLabelRec.getY() - 1.0 + this.yDataLabel;
				this.dataLabelRec.setRect(x, y, w+2, h+2);
				GWLayer rectangle = new GWLayerShapeDC(this.dataLabelRec);
				rectangle.setPaint(Color.white);
				rectangle.setFill(new Boolean(true));
				this.gwLabel.addGWLayer(rectangle, false);
				this.dataLabelRec = null;
			 }
			
			if (this.numOrbitRec != null) {
				w = this.numOrbitRec.getWidth();
				h = this.numOrbitRec.getHeight();
				x = this.numOrbitRec.getX() - 1.0 + this.xNumOrbit;
				y = this.numOrbitRec.getY() - 1.0 + this.yNumOrbit;
				this.numOrbitRec.setRect(x, y, w+2, h+2);
				GWLayer rectangle = new GWLayerShapeDC(this.numOrbitRec);
				rectangle.setPaint(Color.white);
				rectangle.setFill(new Boolean(true));
				this.gwLabel.addGWLayer(rectangle, false);
				this.numOrbitRec = null;
			 }

		    String str = "Micro Timestamp:  " + horzTotalOrbit.getTimestamp();
		    TextLayout textLayout = new TextLayout(str, this.fLabel, this.fLabelContext); 
		    this.timestampRec = textLayout.getBounds();
		    GWLayerStringDC layerString = new GWLayerStringDC(textLayout, this.xTimestamp, this.yTimestamp);
		    layerString.setPaint(Color.blue);
		    this.gwLabel.addGWLayer(layerString);

		    // orbit data label
		    String title = horzTotalOrbit.getTitle();
			// Titles longer than 50 characters are cut to 50 so the label stays on one line.
			int maxChars = 50;
			int max = title.length();
			if (max > maxChars)
				max = maxChars;
			str = title.substring(0, max);
			textLayout = new TextLayout(str, this.fLabel, this.fLabelContext);
			this.dataLabelRec = textLayout.getBounds();
			layerString = new GWLayerStringDC(textLayout, this.xDataLabel, this.yDataLabel);
			this.gwLabel.addGWLayer(layerString);
	    	
			// write number of orbits label
			str = "Number of Orbits: " + horzOrbitStat.numOrbits();
			textLayout = new TextLayout(str, this.fLabel, this.fLabelContext);
			this.numOrbitRec = textLayout.getBounds();
			layerString = new GWLayerStringDC(textLayout, this.xNumOrbit, this.yNumOrbit);
			this.gwLabel.addGWLayer(layerString);
	 }
	
	  // Plot windows update even when horzTotalOrbit is null, and first is true only on the first
	  // call.
	  for (int i = 0; i < this.numPlots; i++) {
			this.gwPlot[gwIndexArray[i]].plotOrbit(horzTotalOrbit,
					vertTotalOrbit, horzOrbitStat, vertOrbitStat, plotOptions, this.first);
			// Only the last plot's slot has an efficiency window, and the booster device is
			// written there before plotting.
			if (this.effPlot[gwIndexArray[i]] != null) {
				if (i == this.numPlots-1)
				  this.effPlot[gwIndexArray[i]].writeBoosterDevice();
				boolean lastWindow = false;
				if (i == this.numPlots - 1)
					lastWindow = true;
				this.effPlot[gwIndexArray[i]].plotNext(horzTotalOrbit, vertTotalOrbit, true, lastWindow);
			}
		}

	  	this.first = false;
	}

	
	/**
	 * Example: 1 plot gives 250, raised to the 500 minimum, plus 130 = 630.
	 */
	private static int getPanelHeight(PlotOptions400Mev plotOptions) {
		int i = plotOptions.numStatPlots() * heightperPlot;
		if (i < minHeightPlot)
			i = minHeightPlot;
		return i + (topLabelHeight + bottomLabelHeight);
	}

	private static int getPanelWidth(PlotOptions400Mev plotOptions) {
		int i = 720;
		if (plotOptions.getPlotBoosterEfficiency())
			i = (int) (i * 1.20);
		
		return i;
	}
	
	public java.awt.Font getPOListFont() {
		return this.poListFont;
	}
	
	public double getPOListCharHeight() {
		return this.poListCharHeight;
	}
	
	public double getPOListCharWidth() {
		return this.poListCharWidth;
	}
	

    /**
     * The constructor overwrites these defaults with measured values.
     */
    private float poListFontSizeIncrement = 0f;
    private double poListCharHeight = 10;
    private double poListCharWidth = 5;
    private java.awt.Font poListFont = null;
}
