/*
 * Lays out a multi-column table of BPM names, each followed by a red ± sign, and then fills in
 * mean and sigma values beside the names. initList must run first, after the window has an owner.
 * It measures the font, works out how many columns fit, gives each name a cell in column-major
 * order and records the pixel positions that listOrbit uses later. Each listOrbit call first
 * paints white filled boxes over the previously drawn numbers through clearData. It then draws new
 * right-justified means and left-aligned sigmas and keeps their text bounds for the next erase.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class PlotOrbitStatListGWindow extends GraphicsWindow {
	/**
	 * Selects which line element array and which statistics object, horizontal or vertical, the
	 * list shows; any other value behaves as HORZ_BPM.
	 */
	public static final int HORZ_BPM = 1;
	public static final int VERT_BPM = 2;

	/**
	 * These margins are public and mutable, so a change affects every instance laid out
	 * afterwards; horzMargin enters only the column count, not the centering.
	 */
	public static int horzMargin = 2; // (units of average character width)
	public static int vertMargin = 1; // (units of line space)
	public static double lineSpacing = 0.25; // (units of average char height)

	private static int ncColSep = 6; // (units of average character width)
	private static int ncLabelSep = 2; // (units of average character width)
	private static int ncData = 6; // number character for data field
	private static int ncPlusMinus = 3; // " " for "+/-" text
	/**
	 * Width of the value field group (mean, ± and sigma): 6 + 3 + 6 = 15 characters, computed once
	 * at class load from the fields above.
	 */
	private static int ncDataTotal = 2 * ncData + ncPlusMinus;

	// Data Members
	private int type = HORZ_BPM;
	private Font font = null;
	FontRenderContext frc;

	private double[] xMean;
	private double[] xSigma;
	private double[] yData;

	/**
	 * Left x of each mean string after right-justifying it against xMean; clearData needs it to
	 * place the erase box.
	 */
	private double[] xMeanActual;

	/**
	 * Text bounds of the last drawn value, relative to its baseline origin; null means nothing is
	 * drawn in that cell, and clearData relies on that.
	 */
	private Rectangle2D[] meanBounds;
	private Rectangle2D[] sigmaBounds;
	private LineElementArray lineElementArray;
	double charWidth;
	double charHeight;

	public PlotOrbitStatListGWindow(int type, Font font,
			LineElementArray lineElementArray, double panelHeight) {
		super("data", 0.0, 0.0, 1.0, panelHeight, 0.0, 0.0, 1.0, panelHeight);
		setPlotScale(0.0, 0.0, 1.0, 1.0);
		this.type = type;
		this.font = font;
		// The list content is chosen by type from LineElementArrays, and is horizontal unless type
		// is VERT_BPM.
		this.lineElementArray = getLineElementArray(type, lineElementArray);
	}

	/**
	 * Needs getOwner() to return the owning image, so the window must already be attached; a
	 * fontSizeIncrease of 0 keeps the font size.
	 */
	public void initList(float fontSizeIncrease) {
		GWBufferedImage owner = getOwner();
		if (this.font == null)
			this.font = owner.getDefaultFont();
		if (fontSizeIncrease != 0f)
			this.font = this.font.deriveFont(this.font.getSize2D()
					+ fontSizeIncrease);
		// frc must be set before determineCharacterSize, which measures text with it.
		this.frc = owner.getFontRenderContext(this.font);

		// Determine Window parameters
		double windowWidth = owner.getWidth();
		determineCharacterSize();

		// determine list parameters
		LineElementArray lineElementArr = this.lineElementArray;
		int maxName = maxNameLength(lineElementArr);
		int numCol = numColumns(lineElementArr, this.charWidth, windowWidth);
		int maxLines = maxLines(lineElementArr, this.charWidth, windowWidth);

		// column title x position and line title y position
		double[] columnTitleX = new double[numCol];
		double[] lineTitleY = new double[maxLines];

		// create box for each column
		double x = (windowWidth - ((numCol * (maxName + ncLabelSep + ncDataTotal) + ((numCol - 1) * ncColSep)) * this.charWidth)) / 2.0;
		double boxWidth = (maxName + ncLabelSep + ncDataTotal + ncColSep)
				* this.charWidth;
		for (int i = 0; i < numCol; i++) {
			columnTitleX[i] = x;
			x += boxWidth;
		}

		// create list of y title values for each line
		double y = (vertMargin + 1) * this.charHeight + getDyTop();
		double deltaY = (lineSpacing + 1.0) * this.charHeight;

		for (int i = 0; i < maxLines; i++) {
			lineTitleY[i] = y;
			y += deltaY;
		}

		// number BPMs
		int n = lineElementArr.size();

		// create data cell positions
		this.xMean = new double[n];
		this.xMeanActual = new double[n];
		this.xSigma = new double[n];
		this.yData = new double[n];
		this.meanBounds = new Rectangle2D[n];
		this.sigmaBounds = new Rectangle2D[n];

		for (int i = 0; i < n; i++) {
			this.xMean[i] = 0.0;
			this.xMeanActual[i] = 0.0;
			this.xSigma[i] = 0.0;
			this.yData[i] = 0.0;
			this.meanBounds[i] = null;
			this.sigmaBounds[i] = null;
		}

		// Create BPM name labels and data boxes add data bounds

		double xMeanBase = (maxName + ncLabelSep + ncData) * this.charWidth;
		double xSigmaBase = (maxName + ncLabelSep + ncData + ncPlusMinus)
				* this.charWidth;

		GWLayers layersLeft = new GWLayers();
		GWLayers layerPlusMinus = new GWLayers();

		layerPlusMinus.setPaint(Color.red);

		String str;
		TextLayout textLayout;
		int countLine = 0;
		int countCol = 0;

		// The ± is placed (3-1)/2 = 1 character into its gap, centering it between mean and sigma.
		TextLayout plusMinus = new TextLayout("\u00B1", this.font, this.frc);
		for (int i = 0; i < n; i++) {
			str = lineElementArr.get(i).getName();
			textLayout = new TextLayout(str, this.font, this.frc);
			layersLeft.addGWLayer(new GWLayerStringDC(textLayout,
					columnTitleX[countCol], lineTitleY[countLine]));
			layerPlusMinus
					.addGWLayer(new GWLayerStringDC(plusMinus,
							columnTitleX[countCol]
									+ (maxName + ncLabelSep + ncData + (ncPlusMinus - 1) / 2)
									* this.charWidth, lineTitleY[countLine]));
			this.xMean[i] = columnTitleX[countCol] + xMeanBase;
			this.xSigma[i] = columnTitleX[countCol] + xSigmaBase;
			this.yData[i] = lineTitleY[countLine];
			// if list flows to another column then reset countLine
			// and increment countColumn
			if (++countLine >= maxLines) {
				countCol++;
				countLine = 0;
			}
		}

		// Add name label and plus/minus graphics layers
		addGWLayer(layersLeft, false);
		addGWLayer(layerPlusMinus, false);
	}

	public void listOrbit(TotalOrbit horzTotalOrbit,
			TotalOrbit vertTotalOrbit, BPMOrbitStat horzOrbitStat,
			BPMOrbitStat vertOrbitStat) {
		// Erasing happens before the null check, so a call with missing statistics still blanks
		// the previous values.
		clearData();
		if (horzTotalOrbit == null || horzOrbitStat == null
				|| vertOrbitStat == null)
			return;

		// numBPM() must not exceed the element count used by initList, because it indexes the
		// per-cell arrays created there.
		BPMOrbitStat orbitStat = getData(horzOrbitStat, vertOrbitStat);

		// Create mean and sigma layers
		GWLayers layersMean = new GWLayers();
		layersMean.setPaint(Color.red);
		GWLayers layersSigma = new GWLayers();
		layersSigma.setPaint(Color.red);

		for (int i = 0; i < orbitStat.numBPM(); i++) {
			// cvg8 formats each value at width ncData; the result is trimmed so the measured
			// bounds cover only the characters drawn.
			String sMean = ClibNumericFormater.cvg8(orbitStat.mean(i), ncData)
					.trim();
			String sSigma = ClibNumericFormater.cvg8(orbitStat.sigma(i), ncData)
					.trim();
			TextLayout textLayoutMean = new TextLayout(sMean, this.font,
					this.frc);
			this.meanBounds[i] = textLayoutMean.getBounds();
			// Right-justify: a mean 40 px wide with xMean 300 starts at 260.
			this.xMeanActual[i] = this.xMean[i] - this.meanBounds[i].getWidth();
			layersMean.addGWLayer(new GWLayerStringDC(textLayoutMean,
					this.xMeanActual[i], this.yData[i]));
			TextLayout textLayoutSigma = new TextLayout(sSigma, this.font,
					this.frc);
			this.sigmaBounds[i] = textLayoutSigma.getBounds();
			layersSigma.addGWLayer(new GWLayerStringDC(textLayoutSigma,
					this.xSigma[i], this.yData[i]));
		}

		addGWLayer(layersMean);
		addGWLayer(layersSigma);
	}

	public static LineElementArray getLineElementArray(int type,
			LineElementArray lineElementArray) {
		LineElementArray lineElementArr = lineElementArray;
		if (type == HORZ_BPM)
			lineElementArr = LineElementArrays.horzBPMArray;
		else if (type == VERT_BPM)
			lineElementArr = LineElementArrays.vertBPMArray;
		else
			lineElementArr = LineElementArrays.horzBPMArray;

		return lineElementArr;
	}

	// ===============================================================================
	// == Private Methods
	// ===============================================================================
	private static int maxNameLength(LineElementArray lineElementArray) {
		int max = 0;
		for (int i = 0; i < lineElementArray.size(); i++) {
			int n = lineElementArray.get(i).getName().length();
			if (n > max) {
				max = n;
			}
		}
		return max;
	}

	/**
	 * Fits columns in the width minus both margins, with one separator per column beyond a leading
	 * one. Example: 720 px and charWidth 8 give 86 positions; with maxName 10, (86 - 6) / (27 + 6)
	 * floors to 2 columns.
	 */
	private static int numColumns(LineElementArray lineElementArray,
			double charWidth, double windowWidth) {
		int maxName = maxNameLength(lineElementArray);
		double numPos = (windowWidth - 2.0 * horzMargin * charWidth)
				/ charWidth;
		int colNumber = maxName + ncDataTotal + ncLabelSep;
		return (int) Math.floor((numPos - ncColSep)
				/ (colNumber + ncColSep));

	}

	public static int maxLines(LineElementArray lineElementArray,
			double charWidth, double windowWidth) {
		int numCols = numColumns(lineElementArray, charWidth, windowWidth);
		// Lines per column, rounded up: 25 names over 2 columns gives 13.
		double dmax = (double) lineElementArray.size() / numCols;
		return (int) Math.ceil(dmax);
	}

	private void clearData() {
		// When slot 0 holds no bounds, nothing is treated as drawn and the method returns; the
		// arrays must already exist from initList.
		if (this.meanBounds[0] == null && this.sigmaBounds[0] == null)
			return;

		double x;
		double y;
		double h;
		double w;
		GWLayer rect;

		// Add additional pixel to box rectangle
		int n = this.meanBounds.length;
		GWLayers meanBoxLayer = new GWLayers();
		for (int i = 0; i < n; i++) {
			if (this.meanBounds[i] != null) {
				w = this.meanBounds[i].getWidth();
				h = this.meanBounds[i].getHeight();
				// Bounds are relative to the text origin, so the method adds the draw position and
				// pads one pixel on each side. Example: bounds (0.5, -9, 30, 10) drawn at (260,
				// 50) become (259.5, 40, 32, 12).
				x = this.meanBounds[i].getX() - 1.0 + this.xMeanActual[i];
				y = this.meanBounds[i].getY() - 1.0 + this.yData[i];
				this.meanBounds[i].setRect(x, y, w + 2, h + 2);
				GWLayer layer = new GWLayerShapeDC(this.meanBounds[i]);
				layer.setPaint(Color.white);
				layer.setFill(new Boolean(true));
				meanBoxLayer.addGWLayer(layer);
			}
			// Reset to null so the same area is not erased again and listOrbit can store fresh
			// bounds.
			this.meanBounds[i] = null;
		}

		n = this.sigmaBounds.length;
		GWLayers sigmaBoxLayer = new GWLayers();
		for (int i = 0; i < n; i++) {
			if (this.sigmaBounds[i] != null) {
				w = this.sigmaBounds[i].getWidth();
				h = this.sigmaBounds[i].getHeight();
				x = this.sigmaBounds[i].getX() - 1.0 + this.xSigma[i];
				y = this.sigmaBounds[i].getY() - 1.0 + this.yData[i];
				this.sigmaBounds[i].setRect(x, y, w + 2, h + 2);
				rect = new GWLayerShapeDC(this.sigmaBounds[i]);
				rect.setPaint(Color.white);
				rect.setFill(new Boolean(true));
				sigmaBoxLayer.addGWLayer(rect);
			}
			this.sigmaBounds[i] = null;
		}

		// The white boxes are added before listOrbit adds the new value layers, so the new values
		// are drawn over the blanked areas.
		addGWLayer(meanBoxLayer, false);
		addGWLayer(sigmaBoxLayer, false);
	}

	private BPMOrbitStat getData(BPMOrbitStat horzOrbitStat,
			BPMOrbitStat vertOrbitStat) {

		if (this.type == HORZ_BPM)
			return horzOrbitStat;
		else
			return vertOrbitStat;
	}

	/**
	 * Averages the width over twelve mixed-case letters; the height is the bounding height of that
	 * string, which has capitals but no descenders.
	 */
	private void determineCharacterSize() {
		String sTest = "abcdefABCDEF";
		TextLayout textLayoutTest = new TextLayout(sTest, this.font, this.frc);
		Rectangle2D box = textLayoutTest.getBounds();
		this.charHeight = box.getHeight();
		this.charWidth = box.getWidth() / sTest.length();
	}

}
