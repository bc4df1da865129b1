/*
 * Builds a time-axis scatter chart of data-logger temperature readings and writes it as a PNG
 * file. run() calls the superclass run, then, when isChartUpdateTime() allows, updateChart() fixes
 * a time window ending at the current whole minute and hands it to getLineChart. getLineChart
 * styles the chart and, for each configured request, calls addDataLoggerData. That method runs one
 * DaqJob to completion while a DataLoggerCallback appends the returned points to that request's
 * data set. Once every job has finished, the chart is rendered to chartFilePath, and
 * setIsComplete(true) is reached only if nothing was thrown.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MIChartsTemperaturesLineChartThread extends MIChartsChartThread {

	private final static Logger logger =
			Logger.getLogger(MIChartsTemperaturesLineChartThread.class.getName());

	/**
	 * One entry per plotted series; when null, the chart is still built and written, just with no
	 * series.
	 */
	private MIChartsDataLoggerRequest[]					dataLoggerRequests;
	/**
	 * Lower and upper bounds handed to the first y axis in getLineChart.
	 */
	private Double										yMinimum;
	private Double										yMaximum;

	public MIChartsTemperaturesLineChartThread(String name,
			                                   String chartTitle,
			                                   int[] xChannelMap,
			                                   int[] yChannelMap,
			                                   int[] zChannelMap,
			                                   Boolean yAutoScale,
			                                   Dimension chartSize,
			                                   String chartFilePath,
			                                   Long chartTimeSpan,
			                                   MIChartsDataLoggerRequest[] dataLoggerRequests,
			                                   Double yMinimum,
			                                   Double yMaximum) {

		super(name, chartTitle, xChannelMap, yChannelMap, zChannelMap, yAutoScale,
				chartSize, chartFilePath, chartTimeSpan);

		this.dataLoggerRequests = dataLoggerRequests;
		this.yMinimum = yMinimum;
		this.yMaximum = yMaximum;
	}

	/**
	 * Convenience form for charts without channel maps: passes null maps and false auto-scale to
	 * the full constructor.
	 */
	public MIChartsTemperaturesLineChartThread(String name,
			                                   String chartTitle,
			                                   Dimension chartSize,
			                                   String chartFilePath,
			                                   Long chartTimeSpan,
			                                   MIChartsDataLoggerRequest[] dataLoggerRequests,
			                                   Double yMinimum,
			                                   Double yMaximum) {

		this(name, chartTitle, null, null, null, false,
				chartSize, chartFilePath, chartTimeSpan, dataLoggerRequests, yMinimum, yMaximum);
	}

	/**
	 * Creates the chart.
	 * 
	 * @param dimension       Preferred size of the chart.
	 * @param start           Start of the time range shown on the x-axis.
	 * @param end             End of the time range shown on the x-axis.
	 * @return                The chart.
	 */
	private Chart getLineChart(Dimension dimension, Date start, Date end) throws Exception, Error {

		Chart chart = new Chart();
		// The chart stays in adjusting mode for the whole build and is released just before it is
		// returned.
		chart.setAdjusting(true);

		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm");
		// Label format follows the span: a 3-day span (259,200,000 ms) takes the first branch and
		// gives "MM/dd HH:mm", a 2-hour span gives "HH:mm", one hour or less gives seconds, and
		// spans over 7 days keep the default that includes the year.
		if ((end.getTime() - start.getTime()) <= (7 * 24 * 60 * 60 * 1000)
				&& (end.getTime() - start.getTime()) > (1 * 24 * 60 * 60 * 1000)) {

			df = new SimpleDateFormat("MM/dd HH:mm");
		} else if ((end.getTime() - start.getTime()) <= (1 * 24 * 60 * 60 * 1000)
				&& (end.getTime() - start.getTime()) > (1 * 60 * 60 * 1000)) {

			df = new SimpleDateFormat("HH:mm");
		} else if ((end.getTime() - start.getTime()) <= (1 * 60 * 60 * 1000)) {

			df = new SimpleDateFormat("HH:mm:ss");
		}

		TimeStepsDefinition timeStepsDef = new TimeStepsDefinition();
		timeStepsDef.setDateFormat(df);

		chart.setPreferredSize(dimension);

		chart.setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);

		chart.addYAxis(true, false);

		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(timeStepsDef);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXAxis().setRange(start.getTime(), end.getTime());
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		chart.getYScale(0).setTitle("Degrees Farenheit");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		// The y range is fixed from the constructor values rather than taken from the data.
		chart.getYAxis(0).setRange(yMinimum, yMaximum);
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);

		chart.getArea().setMargins(new Insets(5, 50, 50, 25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		chart.setLegendVisible(true);

		// Each request gets its own renderer on y axis 0 holding a single data set (index 0) named
		// after the device. The renderer index passed on is getRenderersCount() - 1, which relies
		// on addRenderer appending the new renderer last.
		if (dataLoggerRequests != null) {
			for (int i = 0; i < dataLoggerRequests.length; i++) {
				ScatterChartRenderer renderer = null;
				renderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				renderer.setMarkerSize(2);
				renderer.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
				chart.addRenderer(0, renderer);
				// Blocks until this request's retrieval completes, so the requests load one after
				// another in array order.
				addDataLoggerData(chart, (chart.getRenderersCount() - 1), 0, dataLoggerRequests[i], start, end);
			}
		}

		// Heap figures are totalMemory and freeMemory in whole megabytes, truncated by integer
		// division, e.g. 268,435,456 bytes gives 256.
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free",
				((Runtime.getRuntime().totalMemory() / 1024) / 1024),
				((Runtime.getRuntime().freeMemory() / 1024) / 1024)));

		// Stamps the time the chart was built, which can be later than the window end rounded down
		// in updateChart.
		JLabel updated = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		updated.setHorizontalAlignment(JLabel.RIGHT);
		updated.setForeground(Color.BLACK);
		updated.setFont(new Font("SansSerif", Font.PLAIN, 10));

		JLabel title = new JLabel(String.format("%1$s", chartTitle));
		title.setHorizontalAlignment(JLabel.CENTER);
		title.setForeground(Color.BLACK);
		title.setFont(new Font("SansSerif", Font.BOLD, 12));
		// Header row placed above the plot, with the title centred and the update time on the
		// right; its left and right insets of 50 and 25 match the plot-area margins so the text
		// lines up with the axes.
		JPanel topPanel = new JPanel(new BorderLayout(0, 0));
		topPanel.setBackground(chart.getArea().getBackground());
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 25));
		topPanel.add(title, BorderLayout.CENTER);
		topPanel.add(updated, BorderLayout.EAST);
		chart.add(topPanel, BorderLayout.NORTH);

		chart.setAdjusting(false);

		return chart;
	}

	/**
	 * Any Throwable, Errors included, is logged and swallowed, so the thread ends quietly and
	 * isComplete is left unset when a failure occurs.
	 */
	public void run() {

		try {
			super.run();

			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));

			if (isChartUpdateTime()) {
				updateChart();
			}

			setIsComplete(true);

		} catch (Throwable t) {

			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
			t.printStackTrace();
		}
	}

	protected void updateChart() throws Exception, Error {

		logger.log(Level.INFO, "Updating chart...");

		// The window end is truncated to the whole minute, e.g. 14:37:42.519 becomes 14:37:00.000;
		// start is that end minus chartTimeSpan in milliseconds, so chartTimeSpan must be
		// non-null.
		Calendar now = Calendar.getInstance();

		now.setTime(new Date());
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		Date end = now.getTime();
		Date start = new Date(end.getTime() - chartTimeSpan);

		Chart lineChart = getLineChart(chartSize, start, end);

		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free",
				((Runtime.getRuntime().totalMemory() / 1024) / 1024),
				((Runtime.getRuntime().freeMemory() / 1024) / 1024)));

		// Overwrites any existing file at chartFilePath; the stream is closed in the finally block
		// even if rendering throws.
		File chartFile = new File(chartFilePath);
		FileOutputStream fileOutputStream = new FileOutputStream(chartFile);

		try {
			toImage(lineChart, fileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
					chartFile,
				    ((Runtime.getRuntime().totalMemory() / 1024) / 1024),
				    ((Runtime.getRuntime().freeMemory() / 1024) / 1024)));
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * Bound to one renderer index and one data set index of a chart; each plotData delivery
	 * appends its points to that data set.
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
		public void plotData(Object daqObject, Date date, CollectionContext ctx,
				int retStatus, int flags, long[] dataTimes, short[] enableBits,
				double[] dataValues) {

			try {
				// A retStatus of 0 means success; any other status only logs the device name and
				// the ACNET error code and text, and the cast assumes daqObject is a WhatDaq.
				if ((retStatus == 0)) { // No error
					// A delivery with a null array or with arrays of unequal length is skipped
					// without a log entry.
					if ((dataValues != null) && (dataTimes != null) && (dataValues.length == dataTimes.length)) {
						for (int i = 0; i < dataValues.length; i++) {
							// The x value is dataTimes[i] / 1000 using long division, so sub-unit
							// remainders are dropped, e.g. 12,345 becomes 12.
							chart.getRenderer(renderer).getDataSource().getDataSet(dataSet).add(dataTimes[i] / 1000,
									dataValues[i]);
						}
					}
				} else {
					logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.",
							((WhatDaq) daqObject).getDeviceName(),
						    AcnetError.errorCodeToNumericText(retStatus), AcnetError.errorCodeToText(retStatus)));
				}
			} catch (Exception e) {
				// Exceptions are logged and not rethrown, so one bad delivery does not abort the
				// job.
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Names the target data set "DEVICE (logger EVENT)", with %S upper-casing the device and
	 * event. It then runs a retrieval job for that single device over [start, end] and returns
	 * only after the job has completed and been released.
	 */
	private void addDataLoggerData(final Chart chart, final Integer renderer, final Integer dataSet,
			final MIChartsDataLoggerRequest req, Date start, Date end) throws Exception, Error {

		((DefaultDataSet) chart.getRenderer(renderer).getDataSource().getDataSet(dataSet))
			.setName(String.format("%1$S (%2$s %3$S)", req.getDevice(), req.getLogger(), req.getEvent()));

		// The DaqUser is looked up by this thread's name.
		DaqUser daqUser = DaqUser.get(getName());
		DataLoggerSource source = new DataLoggerSource(req.getLogger());
		DelegatingCallbackDisposition handler = new DelegatingCallbackDisposition(
				new DataLoggerCallback(chart, renderer, dataSet));
		DataLoggerPlotRequest deviceRequest = new DataLoggerPlotRequest(req.getDevice(), null);

		DaqJobControl control = new DaqJobControl(null, null, null, true);

		LoggerRetrievalEvent event = new LoggerRetrievalEvent(start, end, false, 0, 0, 0, -1, req.getEvent().toString());

		DataLoggerRetrievalItem items = new DataLoggerRetrievalItem();
		items.add(deviceRequest);
		final DaqJob job = new DaqJob(source, handler, items, event, daqUser, control);
		// Setup must finish before start; the job then delivers its data through the callback
		// built above.
		job.waitForSetup();
		job.start();

		((DefaultDataSet) chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(true);

		// After completion the job is stopped and its references cleared before the data set
		// leaves adjusting mode.
		job.waitForCompletion();
		job.stop();
		job.clearReferences();

		((DefaultDataSet) chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(false);

		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.",
				req.getDevice(), req.getLogger(), req.getEvent()));
	}

	/**
	 * The decision is left entirely to the superclass; this override only adds an INFO log line
	 * when the answer is true.
	 */
	@Override
	protected boolean isChartUpdateTime() {

		boolean isTime = super.isChartUpdateTime();

		if (isTime) {
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", name));
		}

		return isTime;
	}
}
