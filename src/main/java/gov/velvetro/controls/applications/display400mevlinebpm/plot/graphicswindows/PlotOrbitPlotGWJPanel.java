package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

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
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * Rectangular region where the orbit snapshot data is plotted.
 * <p>
 * PlotOrbitPlotGWJPanel is a gov.velvetro.controls.tools.graphicswindows.GWJPanel
 * which is a javax.swing.JPanel with methods and data which facilitate
 * displaying g2DPlots.
 *
 */
public class PlotOrbitPlotGWJPanel extends GWJPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel heights. The plot area gets heightperPlot per plot but at least minHeightPlot, and the
	 * label heights are added on top (see getPanelHeight).
	 */
	private static int topLabelHeight = 70; // shown at top of plot
	private static int heightperPlot = 250; // height per plot (a plot shows
	// total orbit for one type of quantity)
	private static int minHeightPlot = 500; // minimum plot height
	private static int bottomLabelHeight = 60; // shown at bottom of plot
	/**
	 * These indexes select entries of gwPlot, effPlot and plotGWID, so they must follow the order
	 * of plotGWID; numIndex equals its length.
	 */
	private static int horzIndex = 0; // index into gwPlot
	// for the horizontal plot
	private static int vertIndex = 1; // index into gwPlot
	// for the vertical plot
	private static int intensityIndex = 2; // for the intensity plot

	private static int lossIndex = 3; // for the loss plot

	private static int lossBarDisplayIndex = 4; // for the bar display plot

	private static int numIndex = 5; // number of elements in gwPlot
	private static String[] plotGWID = { "Horz", "Vert", "Intensity", "Loss",
			"Loss Bar Display" }; // names for each plot
	// displayed, same order as
	// switches for plot, etc.
	private GraphicsWindow gwLabel = null; // gw where title, timestamp et.al.
	// are written
	private PlotOrbitPlotGWindow[] gwPlot; // array where plot in each plot will
	// go
	// if not plotted it will be
	// null
	private BoosterEffPlotGWindow[] effPlot; // graphs booster efficiency, gets
	// position from gwPlot.
	private int[] gwIndexArray; // gwIndexArray(numPlots) containing indexes of
	// elements of gwPlot to display
	private int numPlots; // number of plots to display
	private double height = 0.0; // total height of panel (pixels)
	private double xDataLabel; // location for dataLabel
	private double yDataLabel;
	private Rectangle2D dataLabelRec = null; // to clear old dataLabel
	private double xTimestamp; // location of timestamp
	private double yTimestamp;
	private Rectangle2D timestampRec = null; // to clear old timestamp
	private Font fLabel; // font for timestamp and data labels
	private FontRenderContext fLabelContext; // font render context for labels
	private double avgCharWidth = 0.0; // average character width labels
	private boolean first = true; // true until first orbit is plotted
	private float poListFontSizeIncrement = 0; // used to increase/decrease
	// font size of list
	private double poListCharHeight = 10.0; // pixel chararacter height of list
	// characters
	private double poListCharWidth = 5.0; // average pixel width of characters
	// in list
	private Font poListFont = null; // font used for list characters

	/**
	 * Constructor used to construct the panel displaying the orbit snapshot
	 * data. The panel is divided into two parts: The top part displays the
	 * plot title, the date/time and the labels for the orbit. The bottom
	 * portion displays the plots of the quantities chosen in the plot
	 * options (horizontal, vertical, intensity, loss, loss bar display), in
	 * that order.
	 *
	 *@param plotOptions
	 *            PlotOptions400Mev which describes how to plot the data
	 */
	public PlotOrbitPlotGWJPanel(PlotOptions400Mev plotOptions) {
		// find height and width of panel from plot style
		super(getPanelWidth(plotOptions), getPanelHeight(plotOptions));

		// first save height
		height = (double) getPanelHeight(plotOptions);

		// now find layout parameters
		gwPlot = new PlotOrbitPlotGWindow[numIndex];
		effPlot = new BoosterEffPlotGWindow[numIndex];
		for (int i = 0; i < numIndex; i++) {
			gwPlot[i] = null;
			effPlot[i] = null;
		}
		// numPlots() must equal the number of enabled plot switches below. Otherwise gwIndexArray
		// overflows, or it keeps unfilled zero entries that select the horizontal plot.
		numPlots = plotOptions.numPlots();
		gwIndexArray = new int[numPlots];
		// The order of these checks sets the top-to-bottom order of the plots.
		int numGWPlots = 0; // number of plot graphics windows
		if (plotOptions.getPlotHorz()) {
			gwIndexArray[numGWPlots] = horzIndex;
			numGWPlots++;
		}
		if (plotOptions.getPlotVert()) {
			gwIndexArray[numGWPlots] = vertIndex;
			numGWPlots++;
		}
		if (plotOptions.getPlotIntensity()) {
			gwIndexArray[numGWPlots] = intensityIndex;
			numGWPlots++;
		}
		if (plotOptions.getPlotLoss()) {
			gwIndexArray[numGWPlots] = lossIndex;
			numGWPlots++;
		}
		if (plotOptions.getPlotLossBarDisplay()) {
			gwIndexArray[numGWPlots] = lossBarDisplayIndex;
			numGWPlots++;
		}

		// create the label graphics window
		// top graphics window is for title, timestamp and data label
		double fracHeight = (this.height - (double) topLabelHeight)
				/ (this.height);
		gwLabel = new GraphicsWindow("label", 0.0, fracHeight, 1.0, 1.0, 0.0,
				fracHeight, 1.0, 1.0);
		this.addGraphicsWindow(gwLabel);
		gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
		GWBufferedImage gwBuff = gwLabel.getOwner();
		fLabel = gwBuff.getDefaultFont();
		// The title is drawn 10 points above the default size; the timestamp and data labels use
		// +6.
		Font fi = fLabel.deriveFont(fLabel.getSize2D() + 10.0f);
		fLabel = fLabel.deriveFont(fLabel.getSize2D() + 6.0f);
		this.fLabelContext = gwBuff.getFontRenderContext(fLabel);
		String plotTitle = "400 Mev Line BPM Orbit";
		TextLayout aTextLayout = new TextLayout(plotTitle, fi,
				gwBuff.getFontRenderContext(fi));
		Rectangle2D aRect2D = aTextLayout.getBounds();
		// Lines are stacked downward from the window's top offset by adding leading, descent and
		// text height.
		double yLabel = gwLabel.getDyTop() + aTextLayout.getLeading()
				+ aRect2D.getHeight();
		double xLabel = gwLabel.getDxLeft()
				+ ((gwLabel.getDxRight() - gwLabel.getDxLeft()) - aRect2D
						.getWidth())
				/ 2.0;
		GWLayerStringDC gwl = new GWLayerStringDC(aTextLayout, xLabel, yLabel);
		gwLabel.addGWLayer(gwl);
		yLabel = yLabel
				+ (aTextLayout.getLeading() + aTextLayout.getDescent());

		// add timestamp current date and time
		aTextLayout = new TextLayout(new Date().toString(), fLabel,
				fLabelContext);
		aRect2D = aTextLayout.getBounds();
		yLabel = yLabel + aRect2D.getHeight();
		// Mean character width of the date text, used as the left and right indent.
		this.avgCharWidth = aRect2D.getWidth()
				/ aTextLayout.getCharacterCount();
		xLabel = gwLabel.getDxRight() - aRect2D.getWidth() - 1.0
				* this.avgCharWidth;
		gwl = new GWLayerStringDC(aTextLayout, xLabel, yLabel);
		gwLabel.addGWLayer(gwl);
		yTimestamp = yLabel;
		// The date is drawn at the right edge; the orbit timestamp later goes on the same line at
		// the left.
		xTimestamp = 0.0 + avgCharWidth;

		// add data lable for timestamp
		yLabel = yLabel
				+ (aTextLayout.getLeading() + aTextLayout.getDescent() + aTextLayout
						.getAscent());
		yDataLabel = yLabel;
		xLabel = 0.0 + avgCharWidth;
		xDataLabel = xLabel;

		double plotSeperation = 0.02; // fraction of label space between plots
		// height left for plots after top and bottom margins accounted for
		double yStartTop = fracHeight;
		// Space for plots after the bottom label, split evenly with one gap per plot. E.g. 0.889 -
		// 60/630 = 0.794, and two plots get (0.794 - 0.04) / 2 = 0.377 each.
		double ht = yStartTop - (double) bottomLabelHeight / this.height;
		// find height per plot
		if (numPlots > 0)
			ht = (ht - ((double) numPlots) * plotSeperation)
					/ (double) numPlots;

		// declare max and min value y's also used to calculate effPlot area
		double minY = 0.0;
		double maxY = 0.0;

		// add PlotOrbitPlotGWindow for each plot shown, slide them down panel
		// top to bottom starting under label window
		double yTo = yStartTop;
		for (int i = 0; i < numPlots; i++) {
			// determine plotArea for each plot
			int orbIndex = gwIndexArray[i];
			double yTop = yTo;
			// Each window reaches one gap below its plot area; the last one extends to the panel
			// bottom, so the bottom label space falls inside it.
			double yBot = yTo - ht - 2.0 * plotSeperation;
			if (i == numPlots - 1) // last plot take all space
				yBot = 0.0;
			boolean last = false;
			if (i == numPlots - 1)
				last = true;
			// determine orbitType to give to PlotOrbitPlotGWindow
			int orbitType = PlotOrbitPlotGWindow.HORZORBIT;
			if (orbIndex == horzIndex)
				orbitType = PlotOrbitPlotGWindow.HORZORBIT;
			else if (orbIndex == vertIndex)
				orbitType = PlotOrbitPlotGWindow.VERTORBIT;
			else if (orbIndex == intensityIndex)
				orbitType = PlotOrbitPlotGWindow.INTENSITYORBIT;
			else if (orbIndex == lossIndex)
				orbitType = PlotOrbitPlotGWindow.LOSSORBIT;
			else if (orbIndex == lossBarDisplayIndex)
				orbitType = PlotOrbitPlotGWindow.LOSSBARDISPLAY;

			// determine where the plot of each orbit will go
			double plotSegmentStartX = .10;
			double plotSegmentEndX = .95;
			// With efficiency plots the panel is 1.2 times wider, so dividing by 1.2 keeps the
			// right plot edge at the same pixel: 0.95 * 720 = 684 = 0.7917 * 864.
			if (plotOptions.getPlotBoosterEfficiency())
				plotSegmentEndX = .95 / 1.2;
			gwPlot[orbIndex] = new PlotOrbitPlotGWindow(orbitType,
					plotGWID[orbIndex], plotSegmentStartX, yTo - plotSeperation
							- ht, plotSegmentEndX, yTo - plotSeperation, 0.0,
							yBot, 1.0, yTop, plotOptions);

			// Add the plot the graphics window
			this.addGraphicsWindow(gwPlot[orbIndex]);
			gwPlot[orbIndex].initPlot(last, plotOptions, 2.0f, 6.0f);

			// set max,min for booster efficiency plot
			if (i == 0) {
				maxY = yTo - plotSeperation;
				minY = yTop;
			}

			// set up plot efficiencies is requested
			if ((plotOptions.getPlotBoosterEfficiency()) && (i == numPlots - 1)) {
				double upX = plotSegmentEndX + .02;
				// It starts 0.02 right of the plots and takes a quarter of the remaining width,
				// e.g. 0.812 to 0.864.
				double downX = upX + (1.0 - plotSegmentEndX) / 4.;
				effPlot[orbIndex] = new BoosterEffPlotGWindow("Eff"
						+ plotGWID[orbIndex], upX, yTo - plotSeperation - ht,
						downX, maxY, 0.0, yBot, 1.0, minY, plotOptions);
				this.addGraphicsWindow(effPlot[orbIndex]);

				last = false;
				if (i == numPlots - 1)
					last = true;
				effPlot[orbIndex].initPlot(last);
			}
			// put next plot below last.
			yTo = yTo - plotSeperation - ht;
		}

		// Uses the default size, since the increment is still 0 here; measured with the same
		// sample string as PlotOrbitListGWindow.
		poListFont = gwBuff.getDefaultFont();
		poListFont = poListFont.deriveFont(poListFont.getSize2D()
				+ poListFontSizeIncrement);
		String sampleStr = "abcdefABCDEF";
		aTextLayout = new TextLayout(sampleStr, poListFont,
				gwBuff.getFontRenderContext(poListFont));
		aRect2D = aTextLayout.getBounds();
		poListCharHeight = aRect2D.getHeight();
		poListCharWidth = aRect2D.getWidth() / sampleStr.length(); // average
		// width
	}

	/**
	 * Plots the data contained in the two TotalOrbits and labels
	 *
	 *@param orbh
	 *            TotalOrbit whose timestamp and title are shown in the label
	 *            area; it is passed to each plot
	 *@param orbv
	 *            second TotalOrbit passed to each plot
	 *@param aColor
	 *            the Paint used to draw the plot lines
	 *@param plotOptions
	 *            the PlotOptions which describe how the user chose to plot the
	 *            data
	 */
	public void addOrbit(TotalOrbit orbh, TotalOrbit orbv, Paint aColor,
			Shape aShape, PlotOptions400Mev plotOptions) {

		// Labels change only when orbh is non-null; orbv is only handed to the plots.
		if (orbh != null) {
			// clear old timestamp, dataLabel
			if (this.timestampRec != null) {
				double width = timestampRec.getWidth();
				double height = timestampRec.getHeight();
				double x = (this.timestampRec.getX() - 1.0) + this.xTimestamp;
				double y = (this.timestampRec.getY() - 1.0) + this.yTimestamp;
				timestampRec.setRect(x, y, width + 2.0, height + 2.0);
				GWLayer gwl = new GWLayerShapeDC(this.timestampRec);
				Paint white = Color.white;
				gwl.setPaint(white);
				gwl.setFill(new Boolean(true));
				gwLabel.addGWLayer(gwl, false);
				this.timestampRec = null;
			}
			// Same erase for the data label.
			if (this.dataLabelRec != null) {
				double width = this.dataLabelRec.getWidth();
				double height = this.dataLabelRec.getHeight();
				double x = (this.dataLabelRec.getX() - 1.0) + this.xDataLabel;
				double y = (this.dataLabelRec.getY() - 1.0) + this.yDataLabel;
				dataLabelRec.setRect(x, y, width + 2.0, height + 2.0);
				GWLayer gwl = new GWLayerShapeDC(this.dataLabelRec);
				Paint white = Color.white;
				gwl.setPaint(white);
				gwl.setFill(new Boolean(true));
				gwLabel.addGWLayer(gwl, false);
				this.dataLabelRec = null;
			}

			// show timestamp
			String timestamp = "Micro Timestamp:  " + orbh.getTimestamp();
			TextLayout aTextLayout = new TextLayout(timestamp, fLabel,
					fLabelContext);
			this.timestampRec = aTextLayout.getBounds();
			GWLayer gwl = new GWLayerStringDC(aTextLayout, this.xTimestamp,
					this.yTimestamp);
			gwl.setPaint(aColor);
			gwLabel.addGWLayer(gwl);

			// and show title for this plot
			aTextLayout = new TextLayout(orbh.getTitle(), fLabel, fLabelContext);
			this.dataLabelRec = aTextLayout.getBounds();
			gwl = new GWLayerStringDC(aTextLayout, this.xDataLabel,
					this.yDataLabel);
			gwLabel.addGWLayer(gwl);
		}

		// now plot the orbit in each plot shown
		int orbIndex;
		// Every index in gwIndexArray has a plot window from the constructor; only the last may
		// have an efficiency window.
		for (int i = 0; i < numPlots; i++) {
			orbIndex = gwIndexArray[i];
			gwPlot[orbIndex].plotOrbit(orbh, orbv, aColor, aShape,
					plotOptions, first);
			if (effPlot[orbIndex] != null) {
				boolean last = false;
				if (i == numPlots - 1)
					last = true;
				effPlot[orbIndex].plotNext(orbh, orbv, false, last);
			}
		}
		// first is true only for the first orbit added to this panel.
		first = false; // not the first plot
	}

	/**
	 * determines the total height of the system plot window based on the number
	 * of plots shown
	 */
	private static int getPanelHeight(PlotOptions400Mev plotOptions) {

		// E.g. one plot: 250 is raised to 500, plus 130 for labels gives 630. Three plots: 750 +
		// 130 = 880. No plots also gives 630.
		int ht = plotOptions.numPlots();

		ht = ht * heightperPlot;
		if (ht < minHeightPlot)
			ht = minHeightPlot;
		ht = ht + topLabelHeight + bottomLabelHeight;
		return ht;
	}

	/**
	 * determines the total width of the system plot window, wider when the
	 * booster efficiency is plotted
	 */
	private static int getPanelWidth(PlotOptions400Mev plotOptions) {
		// 864 px when booster efficiency is plotted.
		int wd = 720;
		if (plotOptions.getPlotBoosterEfficiency()) {
			wd = (int) (1.2 * wd);
		}
		return wd;

	}

	public Font getPOListFont() {
		return this.poListFont;
	}

	public double getPOListCharHeight() {
		return this.poListCharHeight;
	}

	public double getPOListCharWidth() {
		return this.poListCharWidth;
	}

}
