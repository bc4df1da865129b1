/*
 * Lays out a fixed set of line element names as a centered, multi-column text list and, for each
 * orbit, writes one formatted value beside each name. initList must run once the window has an
 * owner image and before listOrbit, because it measures the font, picks the column and row counts,
 * records where each value goes, allocates the arrays listOrbit uses and adds the static name
 * layer. Each listOrbit call first paints white over the values drawn last time (using the bounds
 * kept in dataBounds), then draws the new values right-justified in a rotating or caller-given
 * color. The type code chooses both the name list and which orbit quantity getData reads.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BLMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbit;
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
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class PlotOrbitListGWindow extends GraphicsWindow {

	/**
	 * Type codes: getLineElementArray uses them to choose the name list and getData uses them to
	 * choose which orbit quantity is listed.
	 */
	public static final int HORZ_BPM = 1;
	public static final int VERT_BPM = 2;
	public static final int INTENSITY = 3;
	public static final int LOSS = 4;

	public static int horzMargin = 2;
	public static int vertMargin = 1;
	public static double lineSpacing = .25;
	private static Paint[] plotColors = new Paint[] { Color.red, Color.blue,
			Color.green, Color.orange, Color.pink, Color.magenta };

	/**
	 * Widths counted in characters: the gap between columns, the gap between a name and its value,
	 * and the field width given to each formatted value.
	 */
	private static int ncColSep = 6;
	private static int ncLabelSep = 2;
	private static int ncData = 6;

	private int type = HORZ_BPM;
	private Font f = null;
	FontRenderContext frc;
	/**
	 * xData is the right edge each value is aligned to, xDataActual is the left start actually
	 * used, and dataBounds holds the last drawn value's bounds, or null when there is nothing to
	 * erase.
	 */
	private double[] xData;
	private double[] yData;
	private double[] xDataActual;
	private Rectangle2D[] dataBounds;
	private LineElementArray lineElementArray;
	double charWidth;
	double charHeight;
	/**
	 * Position in plotColors for the next listOrbit call made without a flashing color; it wraps
	 * to 0 after the sixth color.
	 */
	private int indexPlotColor = 0;

	public PlotOrbitListGWindow(int type, Font f,
			LineElementArray lossArr, double height) {
		super("data", 0.0, 0.0, 1.0, height, 0.0, 0.0, 1.0, height);
		this.setPlotScale(0.0, 0.0, 1.0, 1.0);
		this.type = type;
		this.f = f;
		lineElementArray = getLineElementArray(type, lossArr);
	}

	public void initList(float poListFontSizeIncrement) {
		// get some needed objects, data, and initialize
		GWBufferedImage gwBuff = this.getOwner(); // GWBufferedImage

		// determine font and font size
		if (this.f == null)
			this.f = gwBuff.getDefaultFont();
		// An increment of 0 keeps the font as given.
		if (poListFontSizeIncrement != 0)
			f = f.deriveFont(f.getSize2D() + poListFontSizeIncrement);

		// frc is wrapper for font et.al.
		this.frc = gwBuff.getFontRenderContext(f);
		double width = gwBuff.getWidth();

		// determine character size using a sample string
		determineCharacterSize();

		// find maximum name and vertical lines taken up by list

		LineElementArray lela = lineElementArray; 
		int maxNameLength = maxNameLength(lela);
		// Example: width 720, charWidth 6, longest name 10 gives (720-24)/6 = 116 usable
		// characters and floor((116-6)/(10+6+2+6)) = 4 columns; 30 names then need ceil(30/4) = 8
		// lines.
		int numColumns = numColumns(lela, charWidth, width);
		int maxLines = maxLines(lela, charWidth, width);

		// determine the starting x for each column
		// and the starting y for the lines in each column
		double[] xColStart = new double[numColumns];
		double[] lineYStart = new double[maxLines];

		xData = new double[lela.size()];
		xDataActual = new double[lela.size()];
		yData = new double[lela.size()];
		dataBounds = new Rectangle2D[lela.size()];

		// initialize data locations and bounds
		for (int i = 0; i < xData.length; i++) {
			xData[i] = 0.0;
			xDataActual[i] = 0.0;
			yData[i] = 0.0;
			dataBounds[i] = null;
		}

		// determine x limits for Columns
		// the columns are centered on the window

		double xTxtStart = (width - (numColumns
				* (maxNameLength + ncLabelSep + ncData) + (numColumns - 1)
				* ncColSep) * charWidth)
				/ 2.0;
		// Continuing the example, 4 columns take 4*18+3*6 = 90 characters = 540 pixels, so the
		// first column starts at (720-540)/2 = 90 and each later one is 24*6 = 144 further right.
		double colWidth = (maxNameLength + ncLabelSep + ncData + ncColSep)
				* charWidth;
		for (int i = 0; i < numColumns; i++) {
			xColStart[i] = xTxtStart;
			xTxtStart = xTxtStart + colWidth;
		}

		// now y value of the lines for each Column
		double yTxtStart = (0.0 + (vertMargin + 1)) * charHeight
				+ this.getDyTop();
		// Each following line is one character height plus a quarter of one below the previous
		// line.
		double lineHeight = (1.0 + lineSpacing) * charHeight;
		for (int i = 0; i < maxLines; i++) {
			lineYStart[i] = yTxtStart;
			yTxtStart = yTxtStart + lineHeight;
		}

		// add static name labels to GWLayers
		double deltaXData = (ncData + ncLabelSep + maxNameLength) * charWidth;
		GWLayers gwls = new GWLayers();
		int line = 0; // Line counter
		int col = 0; // Column counter
		// Names fill one column from top to bottom before moving to the next column, and each
		// value position lies a full name field plus the separator and data width to the right of
		// its column start.
		for (int i = 0; i < lela.size(); i++) {
			String data = lela.get(i).getName();
			TextLayout aTextLayout = new TextLayout(data, this.f, this.frc);
			GWLayer gwl = new GWLayerStringDC(aTextLayout, xColStart[col],
					lineYStart[line]);
			gwls.addGWLayer(gwl);
			// get location for data values
			xData[i] = xColStart[col] + deltaXData;
			yData[i] = lineYStart[line];
			line++;
			if (line >= maxLines) { // next column
				col++;
				line = 0;
			}
		}
		this.addGWLayer(gwls, false);
	}

	public void listOrbit(TotalOrbit totalOrbit, Paint aColorFlashing) {
		// Clearing happens before the null check, so passing a null orbit still erases the
		// previous values.
		clearData();
		if (totalOrbit == null) {
			return;
		}

		Paint aColor = null;
		// With no flashing color, successive calls cycle through red, blue, green, orange, pink
		// and magenta.
		if (aColorFlashing == null) {
			aColor = plotColors[indexPlotColor];
			indexPlotColor++;
			if (indexPlotColor >= plotColors.length)
				indexPlotColor = 0;
		} else {
			aColor = aColorFlashing;
		}

		double[] data = getData(totalOrbit);

		GWLayers gwls = new GWLayers();
		gwls.setPaint(aColor);
		// Values are matched to list entries by position, so value i is drawn beside name i.
		for (int i = 0; i < data.length; i++) {
			String dataStr = ClibNumericFormater.cvg8(data[i], ncData).trim();
			TextLayout aTextLayout = new TextLayout(dataStr, this.f, this.frc);
			dataBounds[i] = aTextLayout.getBounds();

			// right justify values, get bounds to clear later
			xDataActual[i] = xData[i] - dataBounds[i].getWidth();
			// Right-justifies the value: a value 30 pixels wide with xData 240 starts at 210.
			GWLayer gwl = new GWLayerStringDC(aTextLayout, xDataActual[i],
					yData[i]);
			gwls.addGWLayer(gwl);
		}
		this.addGWLayer(gwls);
	}

	public static LineElementArray getLineElementArray(int type,
			LineElementArray loss) {
		if (type == HORZ_BPM) {
			return LineElementArrays.horzBPMArray;
		} else if (type == VERT_BPM) {
			return LineElementArrays.vertBPMArray;
		} else if (type == INTENSITY) {
			return LineElementArrays.intensityBPMArray;
		} else if (type == LOSS) {
			// A loss list supplied by the caller takes precedence over the default BLM list.
			if (loss != null)
				return loss;
			else
				return LineElementArrays.getBLMArray();
		} else {
			// An unrecognised type falls back to the horizontal BPM list.
			return LineElementArrays.horzBPMArray;
		}
	}

	private static int maxNameLength(LineElementArray lela) {
		// return maximum length of the names in a LineElementArray
		int iret = 0;
		for (int ii = 0; ii < lela.size(); ii++) {
			String name = lela.get(ii).getName();
			if (name.length() > iret)
				iret = name.length();
		}
		return iret;
	}

	private static int numColumns(LineElementArray lela, double charWidth,
			double width) {
		// return number of columns list should be divided into
		int maxNameLength = maxNameLength(lela);
		double availableChars = (width - horzMargin * 2.0 * charWidth)
				/ charWidth;
		double totalCharsInSource = 
			maxNameLength + ncData + ncLabelSep;
		int numColumns = (int) Math
				.floor((availableChars - ncColSep)
						/ (totalCharsInSource + ncColSep));
		return numColumns;
	}

	public static int maxLines(LineElementArray lela, double charWidth,
			double width) {
		// return maximum lines needed for list
		int numColumns = numColumns(lela, charWidth, width);
		return (int) Math.ceil(lela.size() / (double) (numColumns));
	}

	private void clearData() {
		// If the first entry has no recorded bounds, nothing was drawn since the last clear, so no
		// erase layer is added.
		if (dataBounds[0] == null)
			return;
		int num = dataBounds.length;
		GWLayers gwls = new GWLayers();
		for (int i = 0; i < num; i++) {
			if (dataBounds[i] == null)
				continue;
			// get bounds, draw erase layer to cover old data
			double width = dataBounds[i].getWidth();
			double height = dataBounds[i].getHeight();
			// TextLayout bounds are relative to the text origin, so they are shifted to the drawn
			// position and grown by one pixel on every side to cover edge pixels.
			double x = (dataBounds[i].getX() - 1.0) + xDataActual[i];
			double y = (dataBounds[i].getY() - 1.0) + yData[i];
			dataBounds[i].setRect(x, y, width + 2.0, height + 2.0);
			GWLayer gwl = new GWLayerShapeDC(dataBounds[i]);
			gwl.setPaint(Color.white);
			gwl.setFill(new Boolean(true));
			gwls.addGWLayer(gwl);
			// Dropping the bounds keeps the next clear from painting over the same area again.
			dataBounds[i] = null;
		}
		this.addGWLayer(gwls, false);
	}

	private double[] getData(TotalOrbit torb) {
		double[] data = new double[0];
		if (type == LOSS) {
			BLMOrbit blmOrb = torb.getLoss();
			if (blmOrb == null)
				return data;
			int num = blmOrb.numBLM();
			data = new double[num];
			for (int i = 0; i < num; i++) {
				data[i] = blmOrb.getLoss(i);
			}
		} else { // must be BPM
			BPMOrbit bpmOrb = null;
			if (type == HORZ_BPM)
				bpmOrb = torb.getHorzBPMOrbit();
			else if (type == VERT_BPM)
				bpmOrb = torb.getVertBPMOrbit();
			else if (type == INTENSITY)
				bpmOrb = torb.getIntensity();
			// A missing orbit component yields an empty array, so listOrbit only erases and draws
			// no values.
			if (bpmOrb == null)
				return data;
			int num = bpmOrb.numBPM();
			data = new double[num];
			for (int i = 0; i < num; i++) {
				data[i] = bpmOrb.getPosition(i);
			}
		}
		return data;
	}

	private void determineCharacterSize() {

		String sampleStr = "abcdefABCDEF";
		TextLayout aTextLayout = new TextLayout(sampleStr, this.f, this.frc);
		Rectangle2D bounds = aTextLayout.getBounds();
		charHeight = bounds.getHeight();
		// Character width is averaged over a mixed-case sample, and charHeight is the height of
		// that sample's bounds.
		charWidth = bounds.getWidth() / sampleStr.length(); // average
	}
}
