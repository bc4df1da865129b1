/*
 * Renders a two-dimensional histogram of paired device readings as a colored grid, with the point
 * count, means and standard deviations drawn as text over it. Incoming points are clamped into a
 * grid of Bin objects indexed [y][x], and each bin keeps its own time-ordered samples. Each bin
 * drops samples older than the save time and keeps running sums only for samples newer than a
 * slider-chosen window, both measured back from the newest point's time. Painting reads those sums
 * to color cells by count relative to the busiest cell, and totals them for the statistics.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimpleHistogramPanel extends BeamPositionPanel
{
	static final long serialVersionUID = 3935083386846033084L;

	private final int sliderRes = 60000;	// minutes
	private int xNumBins, yNumBins;
	private ColorIndex colorIndex;
	private float sumFontSize;
	private int sumFontStyle;
	private NumberFormat sumFormat;
	private Insets sumInsets;
	private float yMeanFontSize;
	private int yMeanFontStyle;
	private NumberFormat yMeanFormat;
	private Insets yMeanInsets;
	private float xMeanFontSize;
	private int xMeanFontStyle;
	private NumberFormat xMeanFormat;
	private Insets xMeanInsets;
	private float yDevFontSize;
	private int yDevFontStyle;
	private NumberFormat yDevFormat;
	private Insets yDevInsets;
	private float xDevFontSize;
	private int xDevFontStyle;
	private NumberFormat xDevFormat;
	private Insets xDevInsets;
	/**
	 * Oldest age kept in any bin, taken from the data's save time; the slider's upper limit.
	 */
	private final int maxDeltaTime;
	/**
	 * Time of the newest point received, the reference both trimming windows count back from;
	 * MIN_VALUE until points arrive or after a control-file change.
	 */
	private long maxTime = Long.MIN_VALUE;
	/**
	 * Age of the window that counts, colors and statistics use; starts at half of maxDeltaTime.
	 */
	private int deltaTime;
	private final Bin[/*y*/][/*x*/] bins;

	public SimpleHistogramPanel(HistogramData data, HistogramProperties props)
	{
		super(data, props);

		maxDeltaTime = data.getSaveTime();
		deltaTime = maxDeltaTime/2;
		// Must run before the grid is allocated, since it sets xNumBins and yNumBins.
		extractProperties(props);
		bins = new Bin[yNumBins][];
		for (int y = 0; y < bins.length; y++)
			bins[y] = new Bin[xNumBins];
		// Slider units are times divided by sliderRes, so a save time of 600000 gives a maximum of
		// 10 and a starting value of 5.
		SliderPanel slider = new SliderPanel(maxDeltaTime/sliderRes, deltaTime/sliderRes);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				sliderMoved(slider.getValue(), slider.getValueIsAdjusting());
			}
		});
		add(slider);
	}
	/**
	 * Converts the slider value back into deltaTime and makes every bin rebuild its running sums
	 * for the new window, since purge can only move the window start forward.
	 */
	private void sliderMoved(int value, boolean valueIsAdjusting)
	{
		deltaTime = value*sliderRes;
		for (Bin[] xBins : bins) {
			for (Bin bin : xBins) {
				if (bin != null)
					bin.resetDelta();
			}
		}
		redraw();
	}

	private void extractProperties(HistogramProperties props)
	{
		xNumBins = props.getInt("xNumBins");
		yNumBins = props.getInt("yNumBins");
		colorIndex = new ColorIndex(props.getColorList("colors"));

		sumFontSize = (float)props.getDouble("sumFontSize");
		sumFontStyle = props.getInt("sumFontStyle");
		sumFormat = props.getDecimalFormat("sumFormat");
		sumInsets = props.getInsets("sumInsets");

		yMeanFontSize = (float)props.getDouble("yMeanFontSize");
		yMeanFontStyle = props.getInt("yMeanFontStyle");
		yMeanFormat = props.getDecimalFormat("yMeanFormat");
		yMeanInsets = props.getInsets("yMeanInsets");

		xMeanFontSize = (float)props.getDouble("xMeanFontSize");
		xMeanFontStyle = props.getInt("xMeanFontStyle");
		xMeanFormat = props.getDecimalFormat("xMeanFormat");
		xMeanInsets = props.getInsets("xMeanInsets");

		yDevFontSize = (float)props.getDouble("yDevFontSize");
		yDevFontStyle = props.getInt("yDevFontStyle");
		yDevFormat = props.getDecimalFormat("yDevFormat");
		yDevInsets = props.getInsets("yDevInsets");

		xDevFontSize = (float)props.getDouble("xDevFontSize");
		xDevFontStyle = props.getInt("xDevFontStyle");
		xDevFormat = props.getDecimalFormat("xDevFormat");
		xDevInsets = props.getInsets("xDevInsets");
	}
	/**
	 * Adds the grid dimensions to the inherited settings so they are written out with them.
	 */
	public Properties getProperties()
	{
		Properties props = super.getProperties();
		props.setProperty("xNumBins", String.valueOf(xNumBins));
		props.setProperty("yNumBins", String.valueOf(yNumBins));
		return props;
	}

	protected boolean doColorBar()
	{
		return true;
	}

	protected void paintData()
	{
		Graphics2D g2d = getImage().createGraphics();
		g2d.setPaint(getImageBackground());
		g2d.fillRect(0, 0, getImage().getWidth(), getImage().getHeight());
		g2d.transform(getTransform());
		g2d.translate(getXMin(), getYMin());
		
		// Reading counts here calls purge, so every bin's sums already match the current window
		// before the statistics pass below.
		int maxCount = 0;
		for (Bin[] xBins : bins) {
			for (Bin bin : xBins) {
				maxCount = Math.max((bin == null? 0 : bin.getCount()), maxCount);
			}
		}
		AffineTransform orig = g2d.getTransform();
		Rectangle2D binRect =
			new Rectangle2D.Double(0, 0, (getXMax()-getXMin())/xNumBins, (getYMax()-getYMin())/yNumBins);
		int total = 0;
		double sumX = 0.0, sumY = 0.0, sumSqX = 0.0, sumSqY = 0.0;
		// Bins whose samples have all passed the save time are released, and the next point
		// landing in that cell makes a new Bin.
		for (int y = 0, yMax = bins.length; y < yMax; y++) {
			for (int x = 0, xMax = bins[y].length; x < xMax; x++) {
				if (bins[y][x] != null)
				{
					if (bins[y][x].isEmpty())
					{
						bins[y][x] = null;
					}
					else
					{
						Bin bin = bins[y][x];
						int count = bin.getCount();
						total += count;
						sumX += bin.getXSum();
						sumY += bin.getYSum();
						sumSqX += bin.getXSumSq();
						sumSqY += bin.getYSumSq();
						if (count > 0)
						{
							// Shade is count over maxCount, so the busiest cell maps to 1.0;
							// maxCount is at least count here, hence greater than zero.
							g2d.setPaint(colorIndex.getColor((double)count/(double)maxCount));
							g2d.setTransform(orig);
							// Resetting to the saved transform before each translate keeps cell
							// offsets from accumulating.
							g2d.translate(binRect.getWidth()*x, binRect.getHeight()*y);
							g2d.fill(binRect);
						}
					}
				}
			}
		}
		g2d.dispose();
		
		g2d = getImage().createGraphics();
		g2d.setPaint(getImageForeground());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// draw sum
		String text = "N = " + sumFormat.format(total);
		Font font = getFont().deriveFont(sumFontStyle, sumFontSize);
		Rectangle2D sumRect = font.getStringBounds(text, g2d.getFontRenderContext());
		g2d.setFont(font);
		g2d.drawString(text,
			getImage().getWidth() - (int)(sumRect.getWidth()+0.5) - sumInsets.right,
			(int)(-sumRect.getY()+0.5) + sumInsets.top);
		// draw xMean
		text = "x\u0304 = " + xMeanFormat.format(sumX/total);
		font = getFont().deriveFont(xMeanFontStyle, xMeanFontSize);
		Rectangle2D xMeanRect = font.getStringBounds(text, g2d.getFontRenderContext());
		// draw xDev
		double dev = Math.sqrt((sumSqX - sumX*sumX/total) / (total-1));
		String text2 = "\u03C3 = " + xDevFormat.format(dev);
		Font font2 = getFont().deriveFont(xDevFontStyle, xDevFontSize);
		Rectangle2D xDevRect = font2.getStringBounds(text2, g2d.getFontRenderContext());
		// render xMean
		g2d.setFont(font);
		// The x mean sits directly above its sigma line at the bottom right, and both lines share
		// a left edge set by the wider of the two strings.
		g2d.drawString(text,
			getImage().getWidth() - (int)(Math.max(xMeanRect.getWidth(), xDevRect.getWidth())+0.5) - xMeanInsets.right,
			getImage().getHeight() - (int)(xMeanRect.getHeight() + xMeanRect.getY() + 0.5) - xMeanInsets.bottom - xDevInsets.top -
				(int)(xDevRect.getHeight()+0.5) - xDevInsets.bottom);
		// render xDev
		g2d.setFont(font2);
		g2d.drawString(text2,
			getImage().getWidth() - (int)(Math.max(xMeanRect.getWidth(), xDevRect.getWidth())+0.5) - xDevInsets.right,
			getImage().getHeight() - (int)(xDevRect.getHeight() + xDevRect.getY() + 0.5) - xDevInsets.bottom);
		// draw yMean
		text = "y\u0304 = " + yMeanFormat.format(sumY/total);
		font = getFont().deriveFont(yMeanFontStyle, yMeanFontSize);
		Rectangle2D yMeanRect = font.getStringBounds(text, g2d.getFontRenderContext());
		// draw yDev
		dev = Math.sqrt((sumSqY - sumY*sumY/total) / (total-1));
		text2 = "\u03C3 = " + yDevFormat.format(dev);
		font2 = getFont().deriveFont(yDevFontStyle, yDevFontSize);
		Rectangle2D yDevRect = font2.getStringBounds(text2, g2d.getFontRenderContext());
		// render yMean
		g2d.setFont(font);
		// The y mean and its sigma are stacked at the top left, the sigma placed below the mean's
		// height plus both sets of insets.
		g2d.drawString(text,  yMeanInsets.left, (int)(-yMeanRect.getY()+0.5) + yMeanInsets.top);
		// render yDev
		g2d.setFont(font2);
		g2d.drawString(text2,
			yDevInsets.left,
			(int)(yMeanRect.getHeight()+0.5) + yMeanInsets.top + yMeanInsets.bottom + yDevInsets.top +
			(int)(-yDevRect.getY()+0.5));

		g2d.dispose();
	}

	/**
	 * Clears the grid and the newest time before the superclass handles the new file, so no
	 * samples or trimming reference carry over.
	 */
	protected void newControlFile()
	{
		maxTime = Long.MIN_VALUE;
		for (Bin[] btBins : bins)
			Arrays.fill(btBins, null);
		super.newControlFile();
	}

	protected void newPoints(HistogramPoint[] toAdd)
	{
		final int xDevice = getXDevice(), yDevice = getYDevice();
		final double x2 = getXMax(), x1 = getXMin(), y2 = getYMax(), y1 = getYMin();
		// The last point's time becomes the reference, so callers are expected to pass points in
		// time order.
		if (toAdd.length > 0)
			maxTime = toAdd[toAdd.length-1].getTime();
		for (HistogramPoint point : toAdd)
		{
			final float x = point.getReading(xDevice);
			final float y = point.getReading(yDevice);
			// Points with a missing reading on either axis are not binned.
			if ((Double.isNaN(x)) || (Double.isNaN(y)))
				continue;
			// Maps a reading to a cell by its fraction of the axis range: y1 = 0, y2 = 10 and 5
			// bins put y = 7.3 at 3.65, truncated to row 3.
			final int by = (int)((y-y1)/(y2-y1)*yNumBins);
			final int bx = (int)((x-x1)/(x2-x1)*xNumBins);
			// Readings outside the axis range are clamped into the edge rows and columns instead
			// of being dropped.
			final int yb = Math.min(Math.max(by, 0), bins.length-1);
			final int xb = Math.min(Math.max(bx, 0), bins[0].length-1);
			if (bins[yb][xb] == null)
				bins[yb][xb] = new Bin();
			bins[yb][xb].add(point.getTime(), x, y);
		}
		super.newPoints(toAdd);
	}
	protected void stalePoints(HistogramPoint[] toRemove)
	{
	}

	public String toString()
	{
		return displayName();
	}
	public static String displayName()
	{
		return "Simple 2D Histogram";
	}
	public static JComponent getEditor(HistogramData data, HistogramProperties props)
	{
		return new SimpleHistogramEditPanel(data, props);
	}
	/**
	 * Holds one cell's samples in parallel arrays in arrival order. Slots from minIndex to
	 * maxIndex are retained, and the running sums cover only those from deltaIndex on.
	 */
	private class Bin
	{
		private long[] times = new long[10];
		private float[] xValues = new float[10];
		private float[] yValues = new float[10];
		private int minIndex = 0, deltaIndex = 0, maxIndex = 0;
		private double xSum = 0, ySum = 0, xSumSq = 0, ySumSq = 0;
		
		public Bin()
		{
		}
		public void add(long t, float x, float y)
		{
			// When the arrays are full, live samples shift to the front; if they fill more than
			// 80% of capacity the arrays grow by 20% instead. Capacity 10 with minIndex 3 compacts
			// seven samples in place, while minIndex 1 copies nine into arrays of 12.
			if (maxIndex == times.length) {
				long[] newTimes;
				float[] newPoints;
				float[] newDeltaPoints;
				if (maxIndex-minIndex <= times.length*0.8) {
					newTimes = times;
					newPoints = xValues;
					newDeltaPoints = yValues;
				} else {
					newTimes = new long[(int)(times.length*1.2)];
					newPoints = new float[newTimes.length];
					newDeltaPoints = new float[newTimes.length];
				}
				// Overlapping copies within one array are handled by System.arraycopy as if
				// through a temporary buffer.
				System.arraycopy(times, minIndex, newTimes, 0, maxIndex-minIndex);
				System.arraycopy(xValues, minIndex, newPoints, 0, maxIndex-minIndex);
				System.arraycopy(yValues, minIndex, newDeltaPoints, 0, maxIndex-minIndex);
				maxIndex -= minIndex;
				deltaIndex -= minIndex;
				minIndex = 0;
				times = newTimes;
				xValues = newPoints;
				yValues = newDeltaPoints;
			}
			times[maxIndex] = t;
			xValues[maxIndex] = x;
			yValues[maxIndex] = y;
			maxIndex++;
			xSum += x;
			ySum += y;
			xSumSq += x*x;
			ySumSq += y*y;
		}
		/**
		 * Trims any values in the list that have expired.
		 * 
		 * @return true if after trimming there is no data in the list.
		 */
		public boolean isEmpty()
		{
			// Advances only minIndex; samples at or older than maxTime minus maxDeltaTime drop out
			// of storage.
			while ((minIndex < maxIndex) && (times[minIndex] <= maxTime-maxDeltaTime))
				minIndex++;

			return (minIndex == maxIndex);
		}
		/**
		 * private method used to trim any points before the delta start 
		 * time.
		 */
		private void purge()
		{
			// Moves the window start forward, subtracting each sample that has aged past deltaTime
			// from the running sums.
			while ((deltaIndex < maxIndex) && (times[deltaIndex] <= maxTime-deltaTime))
			{
				xSum -= xValues[deltaIndex];
				ySum -= yValues[deltaIndex];
				xSumSq -= xValues[deltaIndex]*xValues[deltaIndex];
				ySumSq -= yValues[deltaIndex]*yValues[deltaIndex];
				deltaIndex++;
			}
		}

		/**
		 * @return number of points within the delta time.
		 */
		public int getCount()
		{
			purge();
			return maxIndex-deltaIndex;
		}
		public double getXSum()
		{
			purge();
			return xSum;
		}
		public double getYSum()
		{
			purge();
			return ySum;
		}
		public double getXSumSq()
		{
			purge();
			return xSumSq;
		}
		public double getYSumSq()
		{
			purge();
			return ySumSq;
		}
		public void resetDelta()
		{
			if (isEmpty())
				return;
			// Sentinels outside the live range keep the whole array sorted so the binary search
			// can run over it.
			Arrays.fill(times, 0, minIndex, Long.MIN_VALUE);
			Arrays.fill(times, maxIndex, times.length, Long.MAX_VALUE);
			// A missing key yields -(insertion point) - 1, which the next line turns into the
			// index of the first time greater than the key.
			deltaIndex = Arrays.binarySearch(times, maxTime-deltaTime);
			if (deltaIndex < 0)
				deltaIndex = -deltaIndex - 1;
			// Sums are rebuilt from scratch because a wider window brings back samples that purge
			// had already subtracted.
			xSumSq = 0.0;
			ySumSq = 0.0;
			ySum = 0.0;
			xSum = 0.0;
			for (int i = deltaIndex; i < maxIndex; i++) {
				xSum += xValues[i];
				ySum += yValues[i];
				xSumSq += xValues[i]*xValues[i];
				ySumSq += yValues[i]*yValues[i];
			}
		}
	};
}
