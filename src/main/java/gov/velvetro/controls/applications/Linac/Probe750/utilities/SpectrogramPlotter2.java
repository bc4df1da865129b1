package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ContourChartRenderer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class makes a png image of a plot of x vs y vs z. The x axis holds 
 * data parameters and the y axis holds the response parameters.
 * 
 */
public class SpectrogramPlotter2 {
	private Font titleFont = new Font("SansSerif", java.awt.Font.BOLD, 16);
	DefaultDataSet3D dataSet;
	private double zmax;
	private double zmin;
	/**
	 * Step units for the x and y scales, default 1.0.
	 */
	private double dx = 1.0;
	private double dy = 1.0;

	private String sfileName = "test.png";
	private String xAxisTitle;
	private String yAxisTitle;
	private String chartTitle;
	/**
	 * Used both for the image buffer and for the print rectangle in makePngChart, so the chart
	 * fills the image exactly.
	 */
	private int chartPixelWidth = 800; // chart width in pixels
	private int chartPixelHeight = 600; // chart height in pixels
	boolean displayLegend = true;

	/**
	 * Creates the chart in memory and writes the file.
	 * 
	 */
	public void makePngChart() throws IOException {
		// Create Plot
		Chart c = createSpectrogramChart();

		// Create Chart in memory from my plot
		BufferedImage bufferedImage = new BufferedImage(chartPixelWidth,
				chartPixelHeight, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics g = bufferedImage.getGraphics();
		// Scales are recalculated from the data before the chart is printed into the buffer.
		c.rescale();
		c.print(g, new Rectangle(chartPixelWidth, chartPixelHeight));

		// Write Chart in memory annd create the file
		ImageIO.write(bufferedImage, "png", new File(sfileName));
	}

	/**
	 * This is a convenience method for creating a dataset.
	 * This method allows the x and y arrays to be in ascending or
	 * descending order.
	 * 
	 * @param x
	 *            the x vector (x-axis) data parameters.
	 * @param y
	 *            the y vector (y-axis) for resposes
	 * @param z
	 *            the responses z.length = y.length, z[].length = x.length
	 */
	public void createDataSet(double[] x, double[] y, double z[][]) {
		// Reverse descending data into ascending order. If data already
		// ascending they do not change.
		int xLength = x.length;
		// Order is judged only by the first and last elements, so each array must be monotonic.
		// Empty arrays fail on the index checks below. Equal end values, including length 1, count
		// as ascending.
		int yLength = y.length;
		double[] xNew = new double[xLength];
		double[] yNew = new double[yLength];
		int checkX = 0;
		int checkY = 0;
		// tz holds z with columns flipped for x, then zNew flips rows for y, so each axis is
		// reversed on its own. The caller's arrays are never modified.
		double[][]tz = new double[yLength][xLength];
		double[][]zNew = new double[yLength][xLength];
		
		
		if (x[0] > x[xLength-1])
			checkX = 1;
		if (y[0] > y[yLength-1])
			checkY = 1;
			
		if (checkX != 0) {
			/* The X values are in descending order */
			for (int nIndex = 0; nIndex < xLength; nIndex++) {
				xNew[nIndex] = x[xLength - 1 - nIndex];
				for (int mIndex = 0; mIndex < yLength; mIndex++) {
					// Reversing x reverses every row: with xLength 3, new column 0 takes old
					// column 2.
					tz[mIndex][nIndex] = z[mIndex][xLength - 1 - nIndex];
				}
			}			
		} else {
			for (int nIndex = 0; nIndex < xLength;nIndex++) {
				xNew[nIndex] = x[nIndex];
				for (int mIndex = 0; mIndex < yLength; mIndex++) {
					tz[mIndex][nIndex] = z[mIndex][nIndex];
				}
			}						
		}
		// Now do Y coordinate
		
		if (checkY != 0) {
			/* The Y values are in descending order */
			for (int nIndex = 0; nIndex < yLength; nIndex++) {
				yNew[nIndex] = y[yLength - 1 - nIndex];
				for (int mIndex = 0; mIndex < xLength; mIndex++) {
					// Reversing y reverses the row order of tz.
					zNew[nIndex][mIndex] = tz[yLength - 1 - nIndex][mIndex];
				}
			}			
		} else {
			for (int nIndex = 0; nIndex < yLength;nIndex++) {
				yNew[nIndex] = y[nIndex];
				for (int mIndex = 0; mIndex < xLength; mIndex++) {
					zNew[nIndex][mIndex] = tz[nIndex][mIndex];
				}
			}						
		}

		// At this point ythe X and Y values must 
		// be in ascending order.
		dataSet = new DefaultDataSet3D("Image");
		dataSet.set(xNew, yNew, zNew, false, true);

	}

	/**
	 * This is used to do the logistics of creating the spectrogram.
	 * @return Chart
	 */
	public Chart createSpectrogramChart() {

		// create a new chart with an image renderer
		Chart chart = new Chart();

		// set contour chart
		ContourChartRenderer renderer = new ContourChartRenderer();
		// zmin and zmax must be set before this call. Both default to 0 and auto range is off, so
		// the palette does not follow the data.
		renderer.getColorPalette().setValueRange(zmin, zmax);
		renderer.setColorPaletteAutoRange(false);

		// createDataSet must run first; until then dataSet is null.
		renderer.setDataSet(dataSet);
		chart.addRenderer(renderer);

		// add interactors
		DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
		dataPickerInteractor.setCursorCoordPainted(false);
		dataPickerInteractor.setDisplayDataSetName(false);
		chart.addInteractor(dataPickerInteractor);
		chart.addInteractor(201);

		// set the step unit of the scales
		chart.getXScale().setStepUnit(null, new Double(dx));
		chart.getYScale().setStepUnit(null, new Double(dy));

		// set axis titles
		chart.setXScaleTitle(xAxisTitle);
		chart.setYScaleTitle(yAxisTitle);

		return chart;
	}

	/**
	 * Method for finding the minimum and maximum of z.
	 * @return double[2] 
	 */
	public double[] findZminZmax() {
		double[] m = new double[2];
		double[] zError;		
		// Requires createDataSet to have run. Reversal does not change the min and max. Empty data
		// fails at zError[0].
		zError = dataSet.getZValues();
		m[0] = zError[0];
		m[1] = zError[0];
		for (int mln = 0; mln < zError.length; mln++) {
			if (m[0] > zError[mln])
				m[0] = zError[mln];
			if (m[1] < zError[mln])
				m[1] = zError[mln];
		}
		return m;
	}

	/**
	 * 
	 * Method used for setting the max and min of z
	 * @param mm
	 */
	public void setZminZmax(double[] mm) {
		// mm[0] is the minimum and mm[1] the maximum, the order findZminZmax returns.
		this.setZmin(mm[0]);
		this.setZmax(mm[1]);
	}

	/**
	 * Method used Get Chart title font.
	 * @return Font
	 */
	public Font getTitleFont() {
		return titleFont;
	}

	/**
	 *  Method used Set Chart title font.
	 * @param titleFont
	 */
	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	/**
	 * This method flags if we are to dusplay the legend.
	 * @param displayLegend
	 */
	public void setDisplayLegend(boolean displayLegend) {
		this.displayLegend = displayLegend;
	}

	/**
	 * Method used to the color on the z axis.
	 * @return
	 */
	public double getZmax() {
		return zmax;
	}

	/**
	 * Method used to the color on the z axis (top end).
	 * @param zmax
	 */

	public void setZmax(double zmax) {
		this.zmax = zmax;
	}

	/**
	 * This method returns the file name plot will be written to. 
	 * @return String
	 */
		public String getSfileName() {
		return sfileName;
	}

	/**
	 * This method set the file name the plot will be written to.
	 * @param sfileName
	 */
	public void setFileName(String sfileName) {
		this.sfileName = sfileName;
	}

	/**
	 * returns the x-axis title.
	 * @return String
	 */
	public String getXAxisTitle() {
		return xAxisTitle;
	}

	/**
	 *  Method used to set the x-axis title.
	 * @param axisTitle
	 */
	
	public void setXAxisTitle(String axisTitle) {
		xAxisTitle = axisTitle;
	}

	/**
	 * This method returns the y-axis title.
	 * @return String
	 */
	public String getYAxisTitle() {
		return yAxisTitle;
	}

	/**
	 * This method set the y axis title.
	 * @param axisTitle
	 */
	public void setYAxisTitle(String axisTitle) {
		yAxisTitle = axisTitle;
	}

	/**
	 *  Method used to set the z axis minimum.
	 * @param zmin
	 */
	public void setZmin(double zmin) {
		this.zmin = zmin;
	}

	/**
	 *  Method used to get the chart title.
	 * @return String
	 */
	public String getChartTitle() {
		return chartTitle;
	}

	/**
	 *  Method used to set the chart title.
	 * @param chartTitle
	 */
	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	/**
	 * This method returns the image width in pixels. The default is 800.
	 * @return int
	 */
	public int getChartPixelWidth() {
		return chartPixelWidth;
	}

	/**
	 * This method sets the image width in pixels.
	 * @param chartPixelWidth
	 */
	public void setChartPixelWidth(int chartPixelWidth) {
		this.chartPixelWidth = chartPixelWidth;
	}

	/**
	 * This method returns the image height in pixels. The default is 600.
	 * @return int
	 */
	public int getChartPixelHeight() {
		return chartPixelHeight;
	}

	/**
	 * This method returns the increment in x between adjacent data cells.  
	 * @return double
	 */
	public double getDx() {
		return dx;
	}

	/**
	 * This method sets the increment in x between adjacent data cells
	 * @param dx
	 */
	public void setDx(double dx) {
		this.dx = dx;
	}

	/**
	 * This method returns the increment in y between adjacent data cells
	 * @return double
	 */
	public double getDy() {
		return dy;
	}

	/**
	 * This method sets the increment in y between adjacent data cells
	 * @param Dy
	 */
	public void setDy(double Dy) {
		dy = Dy;
	}

	/**
	 *  Method used to set the image height in pixels.
	 * @param chartPixelHeight
	 */
	public void setChartPixelHeight(int chartPixelHeight) {
		this.chartPixelHeight = chartPixelHeight;
	}


	/**
	 * This method is used for simple class testing.
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		double[] x = new double[100];
		double[] y = new double[100];
		double[][] z = new double[100][100];
		double max = 0;
		for (int i = 0, r = 100; i < r; i++) {
			x[i] = -1 + 2.0 * i / (x.length - 1);
			for (int j = 0, s = 100; j < s; j++) {
				y[j] = -1 + 2.0 * j / (y.length - 1);

				double d = Math.sqrt(x[i] * x[i] + y[j] * y[j]);
				// Row is y and column is x, the layout createDataSet expects.
				z[j][i] = Math.exp(-d);
				if (max < z[j][i])
					max = z[j][i];
			}
		}
		SpectrogramPlotter2 sp = new SpectrogramPlotter2();
		sp.setFileName("Testy.png");
		sp.setChartTitle("Test");
		sp.setXAxisTitle("X axis");
		sp.setYAxisTitle("Y axis");
		sp.setDx(0.1);
		sp.setDy(0.1);
		sp.setZmax(max);
		sp.createDataSet(x, y, z);
		sp.setDisplayLegend(false);
		// Must follow createDataSet. Replaces the zmax set above and raises zmin from 0 to about
		// 0.243, the corner value exp(-sqrt(2)).
		sp.setZminZmax(sp.findZminZmax());
		sp.makePngChart();
	}
}
