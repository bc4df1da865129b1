/*
 * Rebuilds a fixed dashboard of charts on every update. The method clears the inherited chart
 * panel and adds a title band holding the chart title and an update timestamp. It then fills the
 * space below with time-series and histogram charts that MIChartsChartFactory builds from
 * data-logger requests. Every chart uses the same start and end date, taken from the current time
 * minus the inherited chartTimeSpan. The area under the 35-pixel title band is split into five
 * equal rows and four quarter-width columns: time charts take two columns and histograms take one.
 * Only the first time chart gets an annotation, and the parent's updateChart runs last.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsDataLoggerRequest;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The panel layout and data sources are fixed inside updateChart; the constructors only forward
 * settings to the parent thread class.
 */
public class MIChartsMuonPeformanceChartThread extends MIChartsChartThread {

	private static final Logger logger = Logger
			.getLogger(MIChartsMuonPeformanceChartThread.class.getName());

	/**
	 * Every argument goes unchanged to the parent, which holds the fields that updateChart reads,
	 * such as chartTitle and chartTimeSpan.
	 */
	public MIChartsMuonPeformanceChartThread(String chartTitle,
			String chartSubtitle, int[] chartIndex, int[] chartWeight,
			int[] chartFormat, Boolean chartZoomable, Dimension chartLayout,
			String chartImageName, Long chartTimeSpan) {
		super(chartTitle, chartSubtitle, chartIndex, chartWeight, chartFormat,
				chartZoomable, chartLayout, chartImageName, chartTimeSpan);
	}

	/**
	 * Leaves chart index, weight and format null and turns zooming off, so only the title,
	 * subtitle, layout, image name and time span need to be given.
	 */
	public MIChartsMuonPeformanceChartThread(String chartTitle,
			String chartSubtitle, Dimension chartLayout, String chartImageName,
			Long chartTimeSpan) {
		this(chartTitle, chartSubtitle, null, null, null, false, chartLayout,
				chartImageName, chartTimeSpan);
	}

	/**
	 * Rebuilds the panel from scratch on each call. Nothing here catches exceptions, so a failure
	 * in the factory, a cast or a null data set reaches the caller and leaves the panel partly
	 * filled.
	 */
	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");
		// Clearing first stops repeated updates from stacking new labels and charts on top of
		// those from the previous run.
		getChartPanel().removeAll();

		// Both dates are taken once and passed to every chart, so all plots cover the same window
		// even though loading them takes time. chartTimeSpan is in milliseconds because it is
		// subtracted from getTime(); a span of 86400000 puts startDate one day before endDate.
		Date endDate = new Date();
		Date startDate = new Date(endDate.getTime() - chartTimeSpan);

		// The title and date labels both sit at (0,0) at full panel width. The title is centered
		// and the date is right-aligned, and both are non-opaque, so the label added second does
		// not paint over the first.
		JLabel titleLabel = new JLabel(chartTitle);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setOpaque(false);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD,
				16f));
		// This 35-pixel height is the title band that every later row height and y offset
		// subtracts, so changing it shifts the whole grid.
		titleLabel
				.setSize(new Dimension(getChartPanel().getSize().width, 35));

		getChartPanel().add(titleLabel, new Point(0, 0));

		// %1$ reuses endDate for every field, giving month/day/four-digit year and then 24-hour
		// hours:minutes:seconds in the JVM's default time zone.
		JLabel dateLabel = new JLabel(String.format(
				"Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", endDate));
		dateLabel.setVerticalAlignment(SwingConstants.CENTER);
		dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		dateLabel.setOpaque(false);
		dateLabel.setForeground(Color.BLACK);
		dateLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12f));
		dateLabel
				.setSize(new Dimension(getChartPanel().getSize().width, 35));
		// The empty right border keeps the right-aligned timestamp 25 pixels in from the panel
		// edge.
		dateLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));

		getChartPanel().add(dateLabel, new Point(0, 0));
		
		/**
		 * Cycle Intensities Time Domain Plots...
		 **/
		Chart chart = MIChartsChartFactory.createTimeChart(
				// Data Loggers
				new MIChartsDataLoggerRequest[] {
						new MIChartsDataLoggerRequest("R:SE9703", "Rcycl2",
								"E,9A,E,100"),
						new MIChartsDataLoggerRequest("B:TOR800", "BClk",
								"E,1C,E,38") },
				// Styles
				new Style[] {
						new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[0]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[0]),
						new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[9]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[9]) },
				new Integer[] { 0, 0 },
				// Labels
				new String[] { "Intensity (E12)" },
				// Ranges
				new DataRange[] { new DataRange(0d, 12d) },
				// Update Times (ms)
				new Long[] { 300000L, 1800000L },
				// Data Levels
				new Integer[] { 0, 0 },
				// Data Types
				new Integer[] { 1, 1 },
				// Y Scale Factors
				new Double[] { 1e0, 1e0 }, startDate, endDate,
				new Dimension(getChartPanel().getSize().width / 2,
						(getChartPanel().getSize().height - titleLabel.getSize().height) / 5));
		
		// The first time chart overlays R:SE9703 and B:TOR800 on one 0 to 12 intensity axis, using
		// palette colors 0 and 9, with update times of 300000 and 1800000 ms (5 and 30 minutes).
		// The styles, update times, data levels, data types and scale factors each hold one entry
		// per request. The annotation starts with empty text and is placed using the chart width
		// minus 70 and 5d.
		ChartAnnotation annotation = new ChartAnnotation("",
				chart.getSize().width - 70, 5d, false);
		annotation.getLabelRenderer().setHorizontalAlignment(
				SwingConstants.RIGHT);
		annotation.getLabelRenderer()
				.setVerticalAlignment(SwingConstants.TOP);
		annotation.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);
		// A black outline with 4 empty pixels at the bottom frames the two text lines.
		annotation.getLabelRenderer().setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.BLACK),
						BorderFactory.createEmptyBorder(0, 0, 4, 0)));
		// Pale yellow at alpha 128 of 255, so the plot stays about half visible through the box.
		annotation.getLabelRenderer().setBackground(
				new Color(255, 255, 196, 128));
		// A monospaced font keeps the Sum and Max values on the two lines aligned.
		annotation.getLabelRenderer().setFont(
				MIChartsChartFactory.getMonoFont().deriveFont(12f));
		// For Sum, the first data set of renderer 0 and of renderer 1 are each cast to
		// TimeBinDataSet, and their sums are added and multiplied by 1e12. For Max, the code takes
		// the larger of the two maxima, unscaled, to two decimals. %S prints the name in upper
		// case. The replaceAll removes "+0", then any other "+": 1.23e9 formats as 1.23E+09 and
		// becomes 1.23E9, and 4.56e13 becomes 4.56E13. A data set of another type throws
		// ClassCastException.
		annotation
				.setText(
						annotation.getText()
								+ String
										.format(" %1$S Sum: %2$3.3G\n %1$S Max: %3$.2f ",
												"R:SE9703",
												1e12 * (
														((TimeBinDataSet)chart.getRenderer(0).getDataSource().getDataSet(0)).getSum() +
														((TimeBinDataSet)chart.getRenderer(1).getDataSource().getDataSet(0)).getSum()
														),
												Math.max(
														((TimeBinDataSet)chart.getRenderer(0).getDataSource().getDataSet(0)).getMaximum().doubleValue(),
														((TimeBinDataSet)chart.getRenderer(1).getDataSource().getDataSet(0)).getMaximum().doubleValue()
														)
										).replaceAll("\\+0|\\+", ""));

		// The chart variable is reassigned below, so this is the last reference to the first time
		// chart and its annotation.
		chart.addDecoration(annotation);
		
		// Grid used by every add below: row k starts at y = k * (height - 35) / 5 + 35 and column
		// c starts near c * width / 4. A 1200 by 935 panel gives rows at y = 35, 215, 395, 575 and
		// 755, and columns at x = 0, 300, 600 and 900.
		getChartPanel().add(chart, new Point(0, titleLabel.getSize().height));

		/**
		 * Cycle Intensities Frequency Domain Plots...
		 **/
		
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:SE9703", "Rcycl2", "E,9A,E,100") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[0]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[0]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 12d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.1d,
						// Bin Range
						new DataRange(0.1d,12d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Row 0, column 2: a histogram of the same R:SE9703 request with the same color 0, so both
		// views match. Here x is width / 2, which can differ by a pixel from 2 * (width / 4): a
		// width of 1202 gives 601 versus 600.
		getChartPanel().add(
				chart,
				new Point(getChartPanel().getSize().width / 2,
						titleLabel.getSize().height));
		
		// Histogram of B:TOR800 in color 9, matching its time trace. Its value axis runs 0 to 6
		// and its bin range 0.1 to 10, while the R:SE9703 histogram uses 0 to 12 and 0.1 to 12.
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"B:TOR800", "BClk", "E,1C,E,38") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[9]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[9]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 6d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.1d,
						// Bin Range
						new DataRange(0.1d,10d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// 3 * width / 4 multiplies before dividing, so a width of 1202 puts this 300-pixel chart
		// at x = 901, with its right edge at 1201.
		getChartPanel().add(
				chart,
				new Point(3*getChartPanel().getSize().width / 4,
						titleLabel.getSize().height));

		/**
		 * Cycle Efficiencies Time Domain Plots...
		 **/
		chart = MIChartsChartFactory.createTimeChart(
				// Data Loggers
				new MIChartsDataLoggerRequest[] {
						new MIChartsDataLoggerRequest("R:EFF93", "Rcycl2",
								"E,E6,E,200"),
						new MIChartsDataLoggerRequest("R:EFF94", "Rcycl2",
								"E,E6,E,200") },
				// Styles
				new Style[] {
						new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[7]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[7]),
						new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[11]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[11]) },
				new Integer[] { 0, 0 },
				// Labels
				new String[] { "Efficiency (%)" },
				// Ranges
				new DataRange[] { new DataRange(94d, 102d) },
				// Update Times (ms)
				new Long[] { 300000L, 300000L },
				// Data Levels
				new Integer[] { 0, 0 },
				// Data Types
				new Integer[] { 1, 1 },
				// Y Scale Factors
				new Double[] { 1e0, 1e0 }, startDate, endDate,
				new Dimension(getChartPanel().getSize().width / 2,
						(getChartPanel().getSize().height - titleLabel.getSize().height) / 5));
		
		// Row 1, columns 0 and 1: R:EFF93 and R:EFF94 on a 94 to 102 axis in colors 7 and 11, both
		// refreshed every five minutes. Offsets multiply before dividing but heights divide first,
		// so rows can sit a pixel apart. With a height of 937 the row height is 180, yet row 3
		// starts at 3 * 902 / 5 + 35 = 576 rather than 575.
		getChartPanel().add(
				chart,
				new Point(0, 1 * ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		/**
		 * Cycle Efficiencies Frequency Domain Plots...
		 **/
		
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:EFF93", "Rcycl2", "E,E6,E,200") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[7]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[7]) },
						// Labels
						"Efficiency (%)",
						// Ranges
						new DataRange(94d, 102d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.1d,
						// Bin Range
						new DataRange(0d,105d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Row 1, column 2: R:EFF93 alone in color 7. Its 0 to 105 bin range is wider than the 94
		// to 102 axis shown.
		getChartPanel().add(
				chart,
				new Point(getChartPanel().getSize().width / 2,
						1 * ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// Same settings as the R:EFF93 histogram apart from the request and palette color 11.
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:EFF94", "Rcycl2", "E,E6,E,200") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[11]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[11]) },
						// Labels
						"Efficiency (%)",
						// Ranges
						new DataRange(94d, 102d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.1d,
						// Bin Range
						new DataRange(0d,105d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Column 3 of row 1, using the same 3 * width / 4 offset as row 0.
		getChartPanel().add(
				chart,
				new Point(3*getChartPanel().getSize().width / 4,
						1* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		

		/**
		 * Cycle Loss Time Domain Plots...
		 **/
		
		chart = MIChartsChartFactory.createTimeChart(
				// Data Loggers
				new MIChartsDataLoggerRequest[] {
						new MIChartsDataLoggerRequest("R:LXSUME9", "Rcycl2",
								"P,60000,TRUE")},
				// Styles
				new Style[] {
						new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[6]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[6])},
				new Integer[] { 0 },
				// Labels
				new String[] { "Loss (Rad)" },
				// Ranges
				new DataRange[] { new DataRange(0d, 1d) },
				// Update Times (ms)
				new Long[] { 300000L },
				// Data Levels
				new Integer[] { 0 },
				// Data Types
				new Integer[] { 1 },
				// Y Scale Factors
				new Double[] { 1e0 }, startDate, endDate,
				new Dimension(getChartPanel().getSize().width / 2,
						(getChartPanel().getSize().height - titleLabel.getSize().height) / 5));
		
		// Row 2, columns 0 and 1: a loss chart with a single request, so each per-request array
		// holds one entry. Its option string takes a different form from the others and is passed
		// unchanged to MIChartsDataLoggerRequest.
		getChartPanel().add(
				chart,
				new Point(0, 2 * ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		/**
		 * Cycle Loss Frequency Domain Plots...
		 **/
		
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:LXSUME9", "Rcycl2", "P,60000,TRUE") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[6]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[6]) },
						// Labels
						"Loss (Rad)",
						// Ranges
						new DataRange(0d, 1d), new DataRange(1e0,1e6),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,10d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Row 2, column 2: this histogram uses a 0.01 rebin and a count range capped at 1e6 rather
		// than 1e8. This method adds nothing at column 3 of this row.
		getChartPanel().add(
				chart,
				new Point(getChartPanel().getSize().width / 2,
						2 * ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		/**
		 * Pbar Intensities Frequency Domain Plots...
		 **/
		
		// TOR - Top
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon4", "E,9A,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Rows 3 and 4 hold eight one-column histograms of R:TOR703, all in palette color 12 with
		// identical ranges and differing only in channel and option string. This one takes column
		// 0 of row 3.
		getChartPanel().add(
				chart,
				new Point(0,
						3* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
				
		// TOR - Bottom
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon4", "E,9B,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Column 1 of row 3; x = width / 4, the same value that 1 * (width / 4) gives later.
		getChartPanel().add(
				chart,
				new Point(getChartPanel().getSize().width / 4,
						3* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// TOR - East
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon4", "E,9C,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Here x divides before multiplying, so this column-2 chart can sit a pixel left of the
		// width / 2 used in rows 0 to 2.
		getChartPanel().add(
				chart,
				new Point(2*(getChartPanel().getSize().width / 4),
						3* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// TOR - West
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon4", "E,9D,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// 3 * (width / 4) gives 900 for a width of 1202, one pixel left of the 901 used in rows 0
		// and 1.
		getChartPanel().add(
				chart,
				new Point(3*(getChartPanel().getSize().width / 4),
						3* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// The fifth Muon4 histogram, with option string E,9E,E,12, starts row 4.
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon4", "E,9E,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Row 4 starts at 4 * (height - 35) / 5 + 35. Its bottom edge never goes past the panel
		// height: it lands on it or falls a few pixels short (935 gives 935, 937 gives 936).
		getChartPanel().add(
				chart,
				new Point(0,
						4* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// TS - East
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon5", "E,96,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// The three Muon5 requests fill columns 1 to 3 of row 4, in the same color and with the
		// same ranges as the Muon4 histograms.
		getChartPanel().add(
				chart,
				new Point(1*(getChartPanel().getSize().width / 4),
						4* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// TS - West
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon5", "E,97,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// Column 2 of row 4, at the same x as column 2 of row 3.
		getChartPanel().add(
				chart,
				new Point(2*(getChartPanel().getSize().width / 4),
						4* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// TS - Bottom
		chart = MIChartsChartFactory.createHistogramChart(
				// Data Logger
				new MIChartsDataLoggerRequest[] { new MIChartsDataLoggerRequest(
						"R:TOR703", "Muon5", "E,98,E,12") },
						// Styles
						new Style[] { new Style(
								new BasicStroke(1f),
								MIChartsChartFactory.getDefaultColors()[12]
										.darker(),
								MIChartsChartFactory.getDefaultColors()[12]) },
						// Labels
						"Intensity (E12)",
						// Ranges
						new DataRange(0d, 2d), new DataRange(1e0,1e8),
						// Auto-Range Scale
						true,
						// Rebin
						0.01d,
						// Bin Range
						new DataRange(0.1d,2d),
						// StartDate / EndDate
						startDate, endDate,
						// Layout
						new Dimension(getChartPanel().getSize().width / 4,
								(getChartPanel().getSize().height - titleLabel
										.getSize().height) / 5));
		
		// The last chart added: row 4, column 3, which brings the total to 16 charts plus the two
		// labels.
		getChartPanel().add(
				chart,
				new Point(3*(getChartPanel().getSize().width / 4),
						4* ( getChartPanel().getSize().height - titleLabel.getSize().height)/5 + titleLabel.getSize().height));
		
		// The parent runs only once all 16 charts and both labels are on the panel, so it sees the
		// finished layout. An exception anywhere above skips it.
		super.updateChart();		
	}
}
