package gov.velvetro.controls.webapps.Elog.Threads;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.DataBase.ElogResultSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Use JDVE to create and update a rates time chart.
 * 
 */
public class ElogRatesTimeChartThread extends ElogChartThread {

	private final static Logger logger = Logger.getLogger(ElogRatesTimeChartThread.class.getName());

	/** Rates chart rate types to display.
	 * @see ElogRatesTimeChartThread#ElogRatesTimeChartThread(String, String, Dimension, String, Long, Integer, TimeUnit, Integer)
	 * @see ElogRatesTimeChartThread#setRateType(Integer)
	 */
	/** Rate of total entries. */
    final public static int RATE_TYPE_ENTRIES = 0;
    /** Rate of total comments. */
    final public static int RATE_TYPE_COMMENTS = 1;
    /** Rate of total files. */
    final public static int RATE_TYPE_FILES = 2;
    /** Rate of total user logins. */
    final public static int RATE_TYPE_LOGINS = 3;
    /** Rate of total entries text characters. */
    final public static int RATE_TYPE_ENTRIES_TEXT = 4;
    /** Rate of total comments text characters. */
    final public static int RATE_TYPE_COMMENTS_TEXT = 5;
    /** Rate of file sizes. */
    final public static int RATE_TYPE_FILES_SIZE = 6;

	/** Chart showing rates. */
	private Chart chart;
	
	/** Type of rate to display.
	 * @see #RATE_TYPE_ENTRIES
	 * @see #RATE_TYPE_LOGINS
	 */
	private Integer rateType = RATE_TYPE_ENTRIES;
	
	/** Rate time units.
	 * @see java.util.concurrent.TimeUnit
	 */
	private TimeUnit rateUnit = TimeUnit.HOURS;
	
	/** Rate time intervals.
	 * @see java.util.concurrent.TimeUnit
	 */
	private Integer rateInterval = 1;
	
	/** Chart's date updated label. */
	private JLabel dateLabel;

	/**
	 * Create rates time chart. 
     *
	 * @param name
	 *        Self-reference thread name.
     *
	 * @param chartFilePath
	 *            Path to chart image file.
     *
	 * @param chartSize
	 *            Size of the chart image.
     *
	 * @param chartTitle
	 *            Title of the chart.
     *
	 * @param chartTimeSpan
	 *            Amount of time in milliseconds to include in chart.
     *
	 * @param rateType
	 *           Type of rate to display. 
     *
	 * @param rateUnit
	 *           Rate time units.
     *
	 * @param rateInterval
	 *           Rate time intervals.
     *
	 * @see ElogRatesTimeChartThread#RATE_TYPE_ENTRIES
	 * @see ElogRatesTimeChartThread#RATE_TYPE_LOGINS 
	 */
	public ElogRatesTimeChartThread(String name, String chartFilePath, Dimension chartSize, String chartTitle, Long chartTimeSpan, Integer rateType, TimeUnit rateUnit, Integer rateInterval) {
		// Leaves the update day, hour and minute arrays null and chartOnly false, so when this
		// chart updates depends on how the superclass treats null schedules.
		this(name, chartFilePath, null, null, null, false, chartSize, chartTitle, chartTimeSpan, rateType, rateUnit, rateInterval);
	}

	/**
	 * Create rates time chart. 
     *
	 * @param chartUpdateDays 
	 * 			Realtime chart update on this days (0-all days).
     *
	 * @param chartUpdateHours 
	 * 			Realtime chart update on this hours (0-all hours).
     *
	 * @param chartUpdateMinutes 
	 * 			Realtime chart update on this minutes (0-all minutes).
     *
	 * @param chartOnly
	 *         	Do not perform any actual actions, just display or write results. For testing. 
     *
	 * @param name
	 *        Self-reference thread name.
     *
	 * @param chartFilePath
	 *            Path to chart image file.
     *
	 * @param chartSize
	 *            Size of the chart image.
     *
	 * @param chartTitle
	 *            Title of the chart.
     *
	 * @param chartTimeSpan
	 *            Amount of time in milliseconds to include in chart.
     *
	 * @param rateType
	 *           Type of rate to display. 
     *
	 * @param rateUnit
	 *           Rate time units.
     *
	 * @param rateInterval
	 *           Rate time intervals.
     *
	 * @see ElogRatesTimeChartThread#RATE_TYPE_ENTRIES
	 * @see ElogRatesTimeChartThread#RATE_TYPE_LOGINS 
	 */
	public ElogRatesTimeChartThread(String name, String chartFilePath, int[] chartUpdateDays, int[] chartUpdateHours, int[] chartUpdateMinutes, Boolean chartOnly, Dimension chartSize, String chartTitle, Long chartTimeSpan, Integer rateType, TimeUnit rateUnit, Integer rateInterval) {

		super(name, chartFilePath, chartUpdateDays, chartUpdateHours, chartUpdateMinutes, chartOnly, chartSize, chartTitle, chartTimeSpan);
		
        // These fields must be set before createChart runs, because the legend and y axis title
        // are built there from rateType, rateUnit and rateInterval.
        this.rateType = rateType;
        this.rateUnit = rateUnit;
        this.rateInterval = rateInterval;

		// Create and initialize chart.
		this.chart = createChart(chartSize, chartTimeSpan);
		
	}

	/**
	 * Configure and style chart.
	 *
	 * @param chartSize
	 *            Size of the chart image.
	 *
	 * @param chartTimeSpan
	 *            Amount of time in milliseconds to include in chart.
	 *
	 * @return Configured chart object.
	 *
	 * @see Chart
	 */
	private Chart createChart(Dimension chartSize, Long chartTimeSpan) {

		// Besides returning the chart, this method sets the dateLabel field that updateChart later
		// rewrites. The local chart shadows the field, which is assigned only from the return
		// value.
		Chart chart = new Chart();

		SimpleDateFormat xGridDateFormat = new SimpleDateFormat("MM/dd/yy");
		// Spans are in milliseconds. Over seven days, labels show the date only. Over one day up
		// to seven, they show date and time. Over one hour up to a day, they show HH:mm, and an
		// hour or less shows seconds. The largest product, 604800000 for seven days, fits in an
		// int. A null chartTimeSpan fails here on unboxing.
		if (chartTimeSpan <= (1000 * 60 * 60 * 24 * 7) && chartTimeSpan > (1000 * 60 * 60 * 24)) {
			xGridDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		} else if (chartTimeSpan <= (1000 * 60 * 60 * 24) && chartTimeSpan > (1000 * 60 * 60)) {
			xGridDateFormat = new SimpleDateFormat("HH:mm");
		} else if (chartTimeSpan <= (1000 * 60 * 60)) {
			xGridDateFormat = new SimpleDateFormat("HH:mm:ss");
		}
		TimeStepsDefinition xGridSteps = new TimeStepsDefinition();
		xGridSteps.setDateFormat(xGridDateFormat);

		chart.setPreferredSize(chartSize);
		chart.setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);

		chart.addYAxis(true, false);

		// Configure x axis.
		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(xGridSteps);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));

		// Configure x axis grid.
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		// Configure left y axis.
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYAxis(0).setAutoRange(true);
		// Lets the y range follow the values added on each update instead of a fixed scale.
		chart.getYAxis(0).setAutoVisibleRange(true);

		// Configure left y axis grid.
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		chart.getYGrid(0).setVisible(false);

		// Format chart area.
		chart.getArea().setMargins(new Insets(5, 25, 50, 75));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		// Format chart legend area.
		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		chart.setLegendVisible(true);

		// Configure renderer.
		DefaultDataSet dataSet = new DefaultDataSet("Rates");
		// A stairs renderer holds each rate level until the next timestamp, which suits one value
		// per rate interval.
		StairsChartRenderer renderer = new StairsChartRenderer();
		renderer.setDataSet(dataSet);
		// addChartRatesData and setRatesRendererStyle both look this renderer up by index 0.
		chart.addRenderer(0, renderer);
		
		// rateType is unboxed in each comparison, so it must not be null. Any value other than the
		// listed types is labelled as entries. The unit word keeps its plural when rateInterval
		// exceeds 1 and otherwise has every "s" removed. For example, 4 with HOURS gives "Entries
		// Per 4 Hours", and 1 with HOURS gives "Entries Per 1 Hour".
		if (RATE_TYPE_COMMENTS == rateType) {
			// Configure legend.
			dataSet.setName(String.format("Comments Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Comments Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		} else if (RATE_TYPE_FILES == rateType) {
			// Configure legend.
			dataSet.setName(String.format("Files Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Files Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		} else if (RATE_TYPE_LOGINS == rateType) {
			// Configure legend.
			dataSet.setName(String.format("%1$s Per %2$d %3$s", "Logins", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("%1$s Per %2$d %3$s", "Logins", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		} else if (RATE_TYPE_ENTRIES_TEXT == rateType) {
			// Configure legend.
			dataSet.setName(String.format("Entries Text Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Entries Text Per %1$d %2$s (Chars)", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		} else if (RATE_TYPE_COMMENTS_TEXT == rateType) {
			// Configure legend.
			dataSet.setName(String.format("Comments Text Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Comments text Per %1$d %2$s (Chars)", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));				
		} else if (RATE_TYPE_FILES_SIZE == rateType) {
			// Configure legend.
			dataSet.setName(String.format("Files Size Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Files Size Per %1$d %2$s (MBs)", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		} else {
			// Configure legend.
			dataSet.setName(String.format("Entries Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
			// Configure y axis title.
			chart.getYScale(0).setTitle(String.format("Entries Per %1$d %2$s", rateInterval, rateInterval > 1 ? StringUtils.capitalize(rateUnit.toString().toLowerCase()) : StringUtils.capitalize(rateUnit.toString().toLowerCase().replaceAll("s", ""))));
		}

		// Add date label.
		dateLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		dateLabel.setForeground(Color.BLACK);
		dateLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));

		// Add chart title.
		JLabel chartTitleLabel = new JLabel(String.format("%1$s", chartTitle));
		chartTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		chartTitleLabel.setForeground(Color.BLACK);
		chartTitleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));

		// Create label panel.
		JPanel topPanel = new JPanel(new BorderLayout(0, 0));
		// Uses the chart area's white background so the title strip matches it.
		topPanel.setBackground(chart.getArea().getBackground());
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 50));
		topPanel.add(chartTitleLabel, BorderLayout.CENTER);
		// The title sits centred with the update time on the right; updateChart changes only the
		// date label's text afterwards.
		topPanel.add(dateLabel, BorderLayout.EAST);

		// Add labels to panel.
		chart.add(topPanel, BorderLayout.NORTH);

		return chart;

	}

	/**
	 * Read logger rates data and add to chart.
	 *
	 * @param startDate
	 *            Start date/time to start reading latest data.
	 *
	 * @param endDate
	 *            End date/time to end reading latest data.
	 *
	 * @throws SQLException
	 *             an exception that provides information on a database access error or other errors.
	 */
	private void addChartRatesData(Timestamp startDate, Timestamp endDate) throws SQLException {
		
		// Relies on createChart having placed the single Rates data set at renderer 0, data set 0.
		// setAdjusting(true), together with the false call after the refill, groups the clear and
		// the new points into one adjustment of the data set.
		DefaultDataSet dataSet = (DefaultDataSet)chart.getRenderer(0).getDataSource().getDataSet(0);
		dataSet.setAdjusting(true);
		dataSet.clear();

		ElogResultSet elogResultSet = null;
		// Same dispatch order as the labels in createChart; a type not listed here queries entries
		// rates.
		if (RATE_TYPE_COMMENTS == rateType) {
			elogResultSet = ElogDataBase.getCommentsRates(startDate, endDate, rateUnit, rateInterval);
		} else if (RATE_TYPE_FILES == rateType) {
			elogResultSet = ElogDataBase.getFilesRates(startDate, endDate, rateUnit, rateInterval);
		} else if (RATE_TYPE_LOGINS == rateType) {
			// No database query for login rates.
		} else if (RATE_TYPE_ENTRIES_TEXT == rateType) {
			elogResultSet = ElogDataBase.getEntriesTextRates(startDate, endDate, rateUnit, rateInterval);
		} else if (RATE_TYPE_COMMENTS_TEXT == rateType) {
			elogResultSet = ElogDataBase.getCommentsTextRates(startDate, endDate, rateUnit, rateInterval);
		} else if (RATE_TYPE_FILES_SIZE == rateType) {
			elogResultSet = ElogDataBase.getFilesSizeRates(startDate, endDate, rateUnit, rateInterval);
		} else  {
			elogResultSet = ElogDataBase.getEntriesRates(startDate, endDate, rateUnit, rateInterval);
		} 
		
		Timestamp dataTimestamp;
		Double dataRate = 0.0;
		// With no rows, dataRate stays 0.0, so the chart still gets one point at endDate with a
		// rate of zero. Otherwise the point added after the loop repeats the last row's rate at
		// endDate, so the final stair reaches the right edge.
		while (elogResultSet.next()) {
			// These column names must match those returned by every ElogDataBase rates query used
			// above.
			dataTimestamp = elogResultSet.getTimestamp("date_truncated");
			dataRate = elogResultSet.getDouble("rate");
			dataSet.add(dataTimestamp.getTime(), dataRate);
		}
		// Extend the last rate to the end of the chart.
		dataSet.add(endDate.getTime(), dataRate);
		
		dataSet.setAdjusting(false);
		
		// Set the x axis range to the requested period.
		chart.getXAxis().setRange(startDate.getTime(), endDate.getTime());

		// Heap figures are converted from bytes to megabytes by dividing by 1024 twice.
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free", (Runtime.getRuntime().totalMemory() / 1024L / 1024L), (Runtime.getRuntime().freeMemory() / 1024L / 1024L)));

	}

	/**
	 * Set the style of the rates rendered.
	 *
	 * @param style
	 *        The style of the rates rendered.
	 *
	 * @see Style
	 */
    public void setRatesRendererStyle(Style style) {
    	
    	// Index 0 is the single Rates data set on the only renderer.
    	chart.getRenderer(0).setStyle(0, style);
    	
    }
		
	/**
	 * Get the chart object.
	 *
	 * @return Chart object.
	 * 
	 * @see Chart
	 */
    private Chart getChart() {
    	
    	return this.chart;
    	
    }

	/**
	 * Update chart. 
	 */
	@Override
	public void run() {

		try {

			// The base class run executes first, and the chart is rebuilt only when
			// isChartUpdateTime allows it. setIsComplete(true) is reached only if nothing was
			// thrown. Any Throwable, including Errors, is logged and printed here and not
			// rethrown.
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));
			
	    	// Update this thread's chart.
	    	if (isChartUpdateTime())
	    		updateChart();

			setIsComplete(true);
	    	
   	    }
   	    catch (Throwable t) {
   	        logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
   	        t.printStackTrace();

   	   }

	}

	/**
	 * Update chart object and write to png file. 
	 */
	private void updateChart() throws Exception, Error {
		
		logger.log(Level.INFO, "Updating chart..." );
		
		// Round timestamp down to the minute.
		Calendar truncatedCalendar = Calendar.getInstance();
		// Only seconds and milliseconds are zeroed, so 14:37:52.118 becomes 14:37:00.000. The
		// start is this end minus chartTimeSpan, so a one day span starts at 14:37:00.000 the
		// previous day.
		truncatedCalendar.setTime(new Date());
		truncatedCalendar.set(Calendar.SECOND,0);
		truncatedCalendar.set(Calendar.MILLISECOND,0);
		Timestamp chartEndTimestamp = new Timestamp(truncatedCalendar.getTime().getTime());
		// Subtract chart's time span to get start timestamp.
		Timestamp chartStartTimestamp = new Timestamp(chartEndTimestamp.getTime() - chartTimeSpan);
		
		addChartRatesData(chartStartTimestamp, chartEndTimestamp);
		
		// Update chart's date label.
		dateLabel.setText(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));

		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", (Runtime.getRuntime().totalMemory() / 1024L / 1024L), (Runtime.getRuntime().freeMemory() / 1024L / 1024L)));

		File chartImageFile = new File(chartFilePath);
		// Opening the stream truncates any existing image at this path. The finally block closes
		// it even if writing fails, and in that case the file may be left empty or partly written.
		FileOutputStream chartImageFileOutputStream = new FileOutputStream(chartImageFile);
		try {
			toImage(chart, chartImageFileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free", chartImageFile, (Runtime.getRuntime().totalMemory() / 1024L / 1024L), (Runtime.getRuntime().freeMemory() / 1024L / 1024L)));
		} finally {
			chartImageFileOutputStream.close();
		}
		
	}

	/**
	 * Get the type of rate value to display in the chart.
	 *
	 * @return The type of rate value to display in the chart.
	 *
	 * @see ElogRatesTimeChartThread#RATE_TYPE_ENTRIES
	 * @see ElogRatesTimeChartThread#RATE_TYPE_LOGINS 
	 */
	public Integer getRateType() {
		return rateType;
	}

	/**
	 * Set the the type of rate value to display in the chart.
	 *
	 * @param rateType
	 *            The type of rate value to display in the chart.
	 *
	 * @see ElogRatesTimeChartThread#RATE_TYPE_ENTRIES
	 * @see ElogRatesTimeChartThread#RATE_TYPE_LOGINS 
	 */
	public void setRateType(Integer rateType) {
		// The legend and axis title were fixed when the chart was built in the constructor, so
		// changing the type here only changes which query later updates run.
		this.rateType = rateType;
	}

	/**
	 * Get the rate time units.
	 *
	 * @return Rate time units.
	 *
 	 * @see java.util.concurrent.TimeUnit
	 */
	public TimeUnit getRateUnit() {
		return rateUnit;
	}

	/**
	 * Set the rate time units.
	 *
	 * @param rateUnit
	 *            Rate time units.
	 *
 	 * @see java.util.concurrent.TimeUnit
	 */
	public void setRateUnit(TimeUnit rateUnit) {
		// The unit is passed to later queries, but the labels built at construction keep the old
		// unit.
		this.rateUnit = rateUnit;
	}

	/**
	 * Get the rate time interval.
	 *
	 * @return Rate time interval.
	 *
 	 * @see java.util.concurrent.TimeUnit
	 */
	public Integer getRateInterval() {
		return rateInterval;
	}

	/**
	 * Set the rate time interval.
	 *
	 * @param rateInterval
	 *            Rate time interval.
	 *
 	 * @see java.util.concurrent.TimeUnit
	 */
	public void setRateInterval(Integer rateInterval) {
		// The interval is passed to later queries, but the labels built at construction keep the
		// old interval.
		this.rateInterval = rateInterval;
	}

}
