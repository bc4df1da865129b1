/*
 * Builds a time-line chart for a span ending at the current minute and writes it as a PNG to a
 * configured path. When the base class reports that an update is due, run calls updateChart, which
 * computes the window, builds the chart and streams it to the file. For each downtime request, a
 * step series on the right axis counts concurrent downtimes found by a database query, and a
 * statistics box is added beside it. For each data-logger request, a scatter series on the left
 * axis is filled by a blocking acquisition job. Each series is addressed by its renderer index and
 * data set 0; the callback that fills a series uses the same pair.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.IOUtils;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MIChartsDownTimeLineChartThread extends MIChartsChartThread {
	private static final Logger logger = Logger.getLogger(MIChartsDownTimeLineChartThread.class.getName());
	/**
	 * Each entry yields one red step series on the right axis; null adds none.
	 */
	private MIChartsDownTimeRequest[] downTimeRequests;
	/**
	 * Each entry yields one scatter series on the left axis; null adds none.
	 */
	private MIChartsDataLoggerRequest[] dataLoggerRequests;
	
	public MIChartsDownTimeLineChartThread(String name, String chartTitle,
			int[] requestTypes, int[] requestMachines, int[] requestIncludes,
			Boolean isDownTimeDebug, Dimension chartSize, String chartFilePath,
			Long chartTimeSpan, MIChartsDownTimeRequest[] downTimeRequests,
			MIChartsDataLoggerRequest[] dataLoggerRequests) {
		super(name, chartTitle, requestTypes, requestMachines, requestIncludes, isDownTimeDebug, chartSize, chartFilePath, chartTimeSpan);
		this.downTimeRequests = downTimeRequests;
		this.dataLoggerRequests = dataLoggerRequests;
	}
	
	public MIChartsDownTimeLineChartThread(String name, String chartTitle,
			Dimension chartSize, String chartFilePath, Long chartTimeSpan,
			MIChartsDownTimeRequest[] downTimeRequests,
			MIChartsDataLoggerRequest[] dataLoggerRequests) {
		// Passes null type, machine and include arrays and false for debug to the full
		// constructor.
		this(name, chartTitle, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, downTimeRequests, dataLoggerRequests);
	}
	
	/**
	 * Downtime series are added before data logger series, and each helper gets the index of the
	 * renderer just added as getRenderersCount() - 1, so the add and the helper call must stay
	 * paired.
	 */
	private Chart getDownTimeLineChart(Dimension chartSize, Date startDate,
			Date endDate) throws Exception, Error {
		
		Chart chart = new Chart();
		
		// The whole build is bracketed between setAdjusting(true) here and setAdjusting(false)
		// just before returning.
		chart.setAdjusting(true);
		
		// The label format follows the window length. Spans over 7 days keep MM/dd/yy HH:mm, over
		// 1 day up to 7 days use MM/dd HH:mm, over 1 hour up to 1 day use HH:mm, and 1 hour or
		// less use HH:mm:ss. For example, a 3-day window of 259,200,000 ms gets MM/dd HH:mm.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		
		// define date formats for timeline
		if (endDate.getTime() - startDate.getTime() <= Long
				.valueOf(604800000) // (((1000 * 60) * 60) * 24) * 7
				&& endDate.getTime() - startDate.getTime() > Long.valueOf(86400000)) {
			simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
		} else if (endDate.getTime() - startDate.getTime() <= Long
				.valueOf(86400000) // ((1000 * 60) * 60) * 24
				&& endDate.getTime() - startDate.getTime() > Long
					.valueOf(3600000)) {
			simpleDateFormat = new SimpleDateFormat("HH:mm");
		} else if (endDate.getTime() - startDate.getTime() <= Long
				.valueOf(3600000)) {
			simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		}
		
		TimeStepsDefinition stepsDefinition = new TimeStepsDefinition();
		stepsDefinition.setDateFormat(simpleDateFormat);
		
		// set chart preferences
		chart.setPreferredSize(chartSize);
		chart.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);
		
		// define and add axis to the chart
		chart.addYAxis(true, false); // add second Y-axis
		
		// set up X-axis
		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(stepsDefinition);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(
			new Font(Font.SANS_SERIF, Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(
			new Font(Font.SANS_SERIF, Font.BOLD, 12));
		// The X axis spans the window in epoch milliseconds, the unit used for the downtime
		// points.
		chart.getXAxis().setRange(startDate.getTime(), endDate.getTime());
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		// set up left Y-axis
		chart.getYScale(0).setTitle("Intensity (E12)");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(
				new Font(Font.SANS_SERIF, Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(
				new Font(Font.SANS_SERIF, Font.BOLD, 12));
		// The left axis, used by the data logger scatter series, is fixed at 0 to 60.
		chart.getYAxis(0).setRange(0, 60);
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		
		// set up right Y-axis
		chart.getYScale(1).setTitle("Concurrent Downtimes");
		chart.getYScale(1).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(1).getTitleRenderer().setFont(
				new Font(Font.SANS_SERIF, Font.BOLD, 12));
		chart.getYScale(1).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(1).getLabelRenderer().setFont(
				new Font(Font.SANS_SERIF, Font.BOLD, 12));
		((DefaultStepsDefinition)chart.getYScale(1).getStepsDefinition()).setStepUnit(1.0);
		// The right axis counts concurrent downtimes, with whole-number steps set on the line
		// above and a fixed maximum of 3.5, half a step above a count of 3.
		chart.getYAxis(1).setAutoMax(false);
		chart.getYAxis(1).setMax(3.5);
		chart.getYAxis(1).setAutoVisibleRange(true);
		
		// set background, borders and colors
		chart.getArea().setMargins(new Insets(5, 50, 50, 50));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		chart.getLegend().setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
		chart.setLegendVisible(true);
		
		// generate beam downtime data series
		if (downTimeRequests != null) {
			// Machine code 5 names the series MI and any other code names it RR; the renderer is
			// attached to the right axis before addDownTimeData fills its data set 0.
			for (int i = 0; i < downTimeRequests.length; i++) {
				
				// create line renderer
				StairsChartRenderer downTimeRenderer = new StairsChartRenderer();
				downTimeRenderer.setDataSet(new DefaultDataSet((5 == downTimeRequests[i].getMachine() ? "MI" 
						: "RR") + " Downtime"));
				downTimeRenderer.setStyle(0, new Style(new BasicStroke(1.5f),
						Color.RED, Color.RED));
	
				// add line renderer to the chart
				chart.addRenderer(1, downTimeRenderer);
				
				// add downtime data set
				addDownTimeData(chart, chart.getRenderersCount() - 1, 0, downTimeRequests[i], new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 150), new Point(625, 5), startDate, endDate);
			}
		}
		
		logger.log(Level.INFO, String.format("Chart downtime data added. Heap %1$d used, %2$d free", 
				Long.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024), 
				Long.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		
		// generate data logger data series
		if (dataLoggerRequests != null) {
			// Each scatter series uses marker 2 at size 1; the device-only name set here is
			// replaced in addDataLoggerData with device, logger and event.
			for (int i = 0; i < dataLoggerRequests.length; i++) {
				
				// create scatter renderer
				ScatterChartRenderer dataLoggerRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				dataLoggerRenderer.setMarkerSize(1);
				dataLoggerRenderer.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
				
				// add scatter renderer to the chart
				chart.addRenderer(0, dataLoggerRenderer);
				
				// add data logger data set
				addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, dataLoggerRequests[i], startDate, endDate);
			}
		}
		
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free", 
				Long.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024), 
				Long.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		
		// generate update time label
		JLabel chartTitleLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", 
				new Date()));
		chartTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		chartTitleLabel.setForeground(Color.BLACK);
		chartTitleLabel.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		
		// create title sub-header
		JLabel chartHeaderLabel = new JLabel(String.format("%1$s", 
				chartTitle));
		chartHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		chartHeaderLabel.setForeground(Color.BLACK);
		chartHeaderLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		
		// create chart titles panel
		JPanel chartTitlesPanel = new JPanel(new BorderLayout(0, 0));
		// The title panel takes the plot area background and the same 50-pixel side insets as the
		// plot margins, so the titles line up with the plot.
		chartTitlesPanel.setBackground(chart.getArea().getBackground());
		chartTitlesPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 50));
		chartTitlesPanel.add(chartHeaderLabel, BorderLayout.CENTER);
		chartTitlesPanel.add(chartTitleLabel, BorderLayout.EAST);
		
		// add chart titles panel to the chart
		chart.add(chartTitlesPanel, BorderLayout.NORTH);
		
		chart.setAdjusting(false);
		
		return chart;
	}
	
	@Override
	public void run() {
		try {
			// The base run executes first. setIsComplete(true) is reached only when nothing is
			// thrown; any Throwable, including an Error, is logged and not rethrown.
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", 
					name));
			
			// The chart is rebuilt only when the base class reports that an update is due.
			if (isChartUpdateTime())
				updateChart();
			setIsComplete(true);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
			t.printStackTrace();
		}
	}
	
	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");
		
		// generate start and end dates
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// The end is now truncated to the minute, and the start is chartTimeSpan ms earlier. For
		// example, 14:37:42.500 with a span of 86,400,000 gives an end of 14:37:00.000 today and a
		// start of 14:37:00.000 yesterday.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date endDate = calendar.getTime();
		Date startDate = new Date(endDate.getTime() - chartTimeSpan);

		Chart timeLineChart = getDownTimeLineChart(chartSize, startDate, endDate);
		
		// create file and file output stream for image
		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", 
				Long.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024), 
				Long.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		// The file at chartFilePath is overwritten, and the stream is closed in finally even if
		// rendering fails.
		File chartImageFile = new File(chartFilePath);
		FileOutputStream chartImageFileStream = new FileOutputStream(
				chartImageFile);
		try {
			toImage(timeLineChart, chartImageFileStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free", chartImageFile, 
					Long.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024), 
					Long.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		} finally {
			chartImageFileStream.close();
		}
	}
	
	/**
	 * Names the series DEVICE (logger EVENT), with %S upper-casing device and event, then runs one
	 * acquisition job over startDate to endDate and blocks until it finishes. Samples arrive
	 * through a DataLoggerCallback bound to the same renderer and data set indexes.
	 */
	private void addDataLoggerData(Chart chart, Integer renderer, Integer dataSet, MIChartsDataLoggerRequest request, Date startDate, Date endDate) throws Exception, Error {
		// set data set name
		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setName(String.format("%1$S (%2$s %3$S)", request.getDevice(), request.getLogger(), request.getEvent()));
		
		// create data logger job to fill the data set
		// set the Daq user
		DaqUser daqUser = DaqUser.get(getName());
		
		// set the Daq data source
		DataLoggerSource dataSource = new DataLoggerSource(request.getLogger());
		
		// set the callback disposition
		DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition(new DataLoggerCallback(chart, renderer, dataSet));
		
		// set the plot request
		DataLoggerPlotRequest plotRequest = new DataLoggerPlotRequest(request.getDevice(), null);
		
		// set the Daq job control
		DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
		
		// set the logger retrieval event
		LoggerRetrievalEvent retrievalEvent = new LoggerRetrievalEvent(startDate, endDate, false, 0, 0, 0, -1, request.getEvent().toString());
		
		// set the retrieval item
		DataLoggerRetrievalItem retrievalItem = new DataLoggerRetrievalItem();
		// The retrieval item holds one plot request for the device. After the job is built, setup
		// is awaited before start, completion before stop, and references are cleared after stop;
		// the data set's adjusting flag spans the wait for completion.
		retrievalItem.add(plotRequest);
		
		// create the job
		DaqJob job = new DaqJob(dataSource, callbackDisposition, retrievalItem, retrievalEvent, daqUser, daqJobControl);
		
		// wait for the job setup
		job.waitForSetup();
		// start the job
		job.start();
		// tell chart renderer we are adding data
		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(true);
		// wait for job completion
		job.waitForCompletion();
		// stop the job
		job.stop();
		job.clearReferences();
		// tell chart renderer we're done adding data
		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(false);
		
		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", request.getDevice(), request.getLogger(), request.getEvent()));
	}
	
	/**
	 * Queries the downtimes for the request's machine and type that overlap the window and clips
	 * each one to the window. It then plots a step count of concurrent downtimes into the given
	 * data set. Last, it adds a box showing the row count, the summed duration in hours and that
	 * sum's share of the window.
	 */
	private void addDownTimeData(Chart chart, Integer renderer, Integer dataSet, MIChartsDownTimeRequest request, Color annotationBoxColor, Point annotationPosition, Date startDate, Date endDate) throws Exception, Error {

		// generate downtime plot data
		Connection adbConnection = DbServer.ADBS.getConnection();
		try {
			// A row matches if it starts in [start, end), ends in (start, end], or starts before
			// start and ends after end or is still open. Rows are ordered
			// by start_date, which the overlap logic below depends on.
			PreparedStatement pStatement = adbConnection
					.prepareStatement(
							"SELECT text, start_date, end_date FROM appdb.dtowner.acc_dwtime_entries "
									+ "INNER JOIN appdb.dtowner.acc_dwtime_entries_times_types ON appdb.dtowner.acc_dwtime_entries_times_types.entry_id = appdb.dtowner.acc_dwtime_entries.entry_id "
									+ "INNER JOIN appdb.dtowner.acc_dwtime_entries_machines ON appdb.dtowner.acc_dwtime_entries_machines.entry_id = appdb.dtowner.acc_dwtime_entries.entry_id "
									+ "INNER JOIN appdb.dtowner.acc_dwtime_entries_systems ON appdb.dtowner.acc_dwtime_entries_systems.entry_id = appdb.dtowner.acc_dwtime_entries.entry_id "
									+ "INNER JOIN appdb.dtowner.acc_dwtime_machines ON appdb.dtowner.acc_dwtime_machines.machine_id = appdb.dtowner.acc_dwtime_entries_machines.machine_id "
									+ "INNER JOIN appdb.dtowner.acc_dwtime_types ON appdb.dtowner.acc_dwtime_types.type_id = appdb.dtowner.acc_dwtime_entries_times_types.type_id "
									+ "WHERE appdb.dtowner.acc_dwtime_entries_machines.machine_id = ? AND appdb.dtowner.acc_dwtime_entries_times_types.type_id = ? AND ((start_date >= ? AND start_date < ?) OR "
									+ "(end_date > ? AND end_date <= ?) OR (start_date < ? AND (end_date > ? OR end_date = ?))) ORDER BY start_date ASC",
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			pStatement.setInt(1, request.getMachine());
			pStatement.setInt(2, request.getType());
			// get plot data within range
			pStatement
					.setTimestamp(3, new java.sql.Timestamp(startDate.getTime()));
			pStatement
					.setTimestamp(4, new java.sql.Timestamp(endDate.getTime()));
			// get dangling end dates
			pStatement
					.setTimestamp(5, new java.sql.Timestamp(startDate.getTime()));
			pStatement
					.setTimestamp(6, new java.sql.Timestamp(endDate.getTime()));
			pStatement
					.setTimestamp(7, new java.sql.Timestamp(startDate.getTime()));
			pStatement
					.setTimestamp(8, new java.sql.Timestamp(endDate.getTime()));
			// Parameter 9 is the epoch timestamp, matched as an open downtime's end_date; the loop
			// below treats an end_date with the same value as open.
			pStatement
					.setTimestamp(9, Timestamp.valueOf("1970-01-01 00:00:00.0"));
			ResultSet rs = pStatement.executeQuery();

			// Holds the sum of clipped durations in ms, reduced only for overlap with the last
			// kept range.
			Double downTimeSumMs = Double.valueOf(0);

			// for each beam downtime dataset plot result from the database
			Double totalDurationTest = 0.0;
			Integer downTimeDatesCount = 0;
			DataRange lastRange = null;
			ArrayList<DownTimeDate> downTimeDates = new ArrayList<DownTimeDate>();
			while (rs.next()) {
				// get downtime start and end date to plot
				Timestamp startDownTimeDate = rs.getTimestamp("start_date")
						.getTime() >= startDate.getTime() ? rs
						.getTimestamp("start_date") : new Timestamp(startDate
						.getTime());
				// The start is clipped up to the window start. The end is clipped down to the
				// window end when it is later or equals the epoch open marker. For example, window
				// 08:00-12:00 and a row from 07:00 that is still open gives 08:00-12:00.
				Timestamp endDownTimeDate = (rs.getTimestamp("end_date").getTime() == Timestamp
						.valueOf("1970-01-01 00:00:00.0").getTime() || rs
						.getTimestamp("end_date").getTime() > endDate.getTime()) ? new Timestamp(
						endDate.getTime())
						: rs.getTimestamp("end_date");

				// Each row contributes one start event and one end event to the sweep below.
				downTimeDates.add(new DownTimeDate(startDownTimeDate, true));
				downTimeDates.add(new DownTimeDate(endDownTimeDate, false));

				DataRange currentRange = new DataRange(startDownTimeDate.getTime(), endDownTimeDate.getTime());
				
				// increment downtime check counter
				downTimeDatesCount++;
				totalDurationTest += currentRange.getLength();

				// add downtime duration to sum
				downTimeSumMs += currentRange.getLength();
				// Overlap is checked against lastRange alone. If the current range lies inside it,
				// its whole length is taken back and lastRange stays. If it starts inside but ends
				// past it, lastRange.max - current.min is taken back and the current range becomes
				// lastRange. For example, with last [0,10], current [2,5] adds 0 net and current
				// [5,15] adds 15 - 10 = 5 net.
				if (lastRange != null) {
					if (lastRange.contains(startDownTimeDate.getTime())
							&& lastRange.contains(endDownTimeDate.getTime())) {
						downTimeSumMs -= currentRange.getLength();
					} else if (lastRange.contains(startDownTimeDate.getTime())
							&& !lastRange.contains(endDownTimeDate.getTime())) {
						// subtract the overlap with the previous range
						downTimeSumMs -= (lastRange.getMax() - currentRange.getMin());
						lastRange = currentRange;
					} else {
						lastRange = currentRange;
					}
				} else {
					lastRange = currentRange;
				}
			}

			// calculate and plot concurrent downtimes
			Integer countTest = 0;
			// Events sort by time in Timestamp order; the sort is stable, so events at the same
			// instant keep their insertion order.
			Collections.sort(downTimeDates);
			((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(true);
			// A zero point is added at the window start unless some event lies exactly at that
			// instant. contains matches because a DownTimeDate compares equal to a Timestamp with
			// the same time.
			if (!downTimeDates.contains(new Timestamp(startDate.getTime()))) {
				chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)
						.add(startDate.getTime(), 0);
			}
			// The count rises at each start and falls at each end, and each new count is plotted
			// at the event time for the stairs renderer. For example, ranges [1,5] and [3,8] give
			// points (1,1), (3,2), (5,1), (8,0).
			for (DownTimeDate downTimeDate : downTimeDates) {
				if (downTimeDate.isStartDate()) {
					countTest++;
					chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)
							.add(downTimeDate.getTime(), countTest);
				} else {
					countTest--;
					chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)
							.add(downTimeDate.getTime(), countTest);
				}
			}
			// Closes the series at zero at the window end unless an event falls exactly there.
			if (!downTimeDates.contains(new Timestamp(endDate.getTime()))) {
				chart.getRenderer(renderer).getDataSource().getDataSet(dataSet).add(endDate.getTime(), 0);
			}
			((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(false);

			// create annotation with downtime stats
			ChartAnnotation statisticsLabel = new ChartAnnotation(
					String.format(
							"  Downtimes: %1$d\n  Sum: %2$.2f hr\n  Percentage: %3$.2f %%",
							downTimeDatesCount,
							Double.valueOf(downTimeSumMs
									/ 60
									/ 60
									/ 1000),
							(double) 100
									* ((double) (downTimeSumMs) / (Long.valueOf(
											endDate.getTime()).doubleValue() - Long
											.valueOf(startDate.getTime())
											.doubleValue()))), chart
							.getPreferredSize().width - 107, 5, false);
			// The sum shown is ms / 60 / 60 / 1000 hours, and the percentage is 100 × sum / window
			// ms. For example, 5,400,000 ms in an 86,400,000 ms window shows 1.50 hr and 6.25 %.
			// The box sits at preferred width minus 107 and 5 pixels from the top.
			statisticsLabel.getLabelRenderer().setHorizontalAlignment(
					SwingConstants.RIGHT);
			statisticsLabel.getLabelRenderer().setVerticalAlignment(
					SwingConstants.TOP);
			statisticsLabel.getLabelRenderer().setTextAlignment(
					SwingConstants.LEFT);
			statisticsLabel.getLabelRenderer().setBorder(
					BorderFactory.createCompoundBorder(BorderFactory
							.createLineBorder(Color.BLACK), BorderFactory
							.createEmptyBorder(2, 2, 2, 2)));
			statisticsLabel.getLabelRenderer().setBackground(
					new Color(255, 255, 196, 128));
			statisticsLabel.getLabelRenderer().setFont(
					new Font(Font.SANS_SERIF, Font.PLAIN, 11));

			// add annotation to chart
			chart.addDecoration(statisticsLabel);
		} finally {
			// The connection is closed in finally whether the query or the plotting fails.
			adbConnection.close();
		}
	}
	
	/**
	 * Receives data logger samples for one series, found by renderer and data set index, and
	 * appends them to that data set.
	 */
	private class DataLoggerCallback implements PlotCallback {
		private Chart chart;
		private Integer renderer;
		private Integer dataSet;
		
		DataLoggerCallback(Chart chart, Integer renderer, Integer dataSet) {
			this.chart = chart;
			this.renderer = renderer;
			this.dataSet = dataSet;
		}
		
		@Override
		public void plotData(Object callback, Date callbackDate,
				CollectionContext collectionContext, int status, int nSamples,
				long[] dataTimes, short[] statusBytes, double[] data) {
			// Exceptions are logged and swallowed, so a failed batch does not propagate out of the
			// callback.
			try {
				// Status 0 adds samples only when both arrays are present and of equal length. Any
				// other status is logged with the device name read from the callback object, cast
				// to WhatDaq.
				if (status == 0) {
					if (data != null && dataTimes != null && data.length == dataTimes.length)
						for (int i = 0; i < data.length; i++) {
							chart.getRenderer(renderer).getDataSource()
								.getDataSet(dataSet)
								.add(dataTimes[i] / 1000, data[i]);
						}
				} else {
					logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)callback).getDeviceName(), AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToText(status)));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * A Timestamp tagged as the start or end of a downtime. Sorting and equality follow the
	 * inherited Timestamp behaviour, so start and end events share one list.
	 */
	private class DownTimeDate extends Timestamp {
		private static final long serialVersionUID = 1L;

		private boolean isStartDate;

		public DownTimeDate(Timestamp t, boolean isStartDate) {
			super(t.getTime());
			this.isStartDate = isStartDate;
		}

		public boolean isStartDate() {
			return isStartDate;
		}
	}
	
	@Override
	protected boolean isChartUpdateTime() {
		// Delegates to the base check and only adds a log line when an update is due.
		boolean isChartUpdateTime = super.isChartUpdateTime();
		if (isChartUpdateTime)
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", 
				name));
		return isChartUpdateTime;
	}
}
