/*
 * Builds a time-axis chart of data logger readings for a recent window and writes it to disk as a
 * PNG. run calls the superclass run and then, if isChartUpdateTime agrees, updateChart.
 * updateChart fixes a window ending at the current minute and passes it to getErrorChart.
 * getErrorChart configures the axes and gives each request its own scatter series, filled by
 * addDataLoggerData. addDataLoggerData runs a blocking DaqJob whose DataLoggerCallback adds points
 * to that series. The finished chart is then rendered through toImage to chartFilePath.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.HiLoRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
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
import javax.swing.SwingConstants;

/**
 * Chart thread whose series come only from data logger requests; the slip-stack and missed-beam
 * arguments are just passed on to the superclass.
 */
public class MIChartsErrorChartThread extends MIChartsChartThread {
	private static final Logger	logger	= Logger.getLogger(MIChartsErrorChartThread.class.getName());

	/**
	 * Each element becomes one scatter series on the left Y axis; when null, the chart is drawn
	 * with axes and header only.
	 */
	private MIChartsDataLoggerRequest[]					dataLoggerRequests;

	public MIChartsErrorChartThread(String name, String chartTitle, int[] slipStackBeamDestinations, int[] slipStackBeamIntensityDeviceIndexes,
			int[] booster_Missed_Beam_flag_DeviceIndexes, Boolean stack, Dimension chartSize, String chartFilePath, Long chartTimeSpan,
			MIChartsDataLoggerRequest[] dataLoggerRequests) {
		super(name, chartTitle, slipStackBeamDestinations, slipStackBeamIntensityDeviceIndexes, booster_Missed_Beam_flag_DeviceIndexes, stack, chartSize,
				chartFilePath, chartTimeSpan);

		this.dataLoggerRequests = dataLoggerRequests;
	}

	/**
	 * Convenience constructor for charts that need no slip-stack data: the three index arrays are
	 * null and stack is false.
	 */
	public MIChartsErrorChartThread(String name, String chartTitle, Dimension chartSize, String chartFilePath, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests) {
		this(name, chartTitle, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, dataLoggerRequests);
	}

	/**
	 * Returns a fully populated chart, because every data logger job has finished before it
	 * returns; the caller only has to render it. Throws whatever the retrieval jobs or chart setup
	 * throw.
	 */
	private Chart getErrorChart(Dimension chartSize, Date chartBeginTime, Date chartEndTime) throws Exception, Error {
		Chart chart = new Chart();
		JPanel bleachPanel = null;
		JLabel updated = null;
		JLabel title = null;
		// Paired with setAdjusting(false) just before the return, so the whole build happens
		// inside one adjusting section.
		chart.setAdjusting(true);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");

		// Picks the tick label format from the span length. A 3-day span (259,200,000 ms) falls
		// within 7 days and above 1 day, giving "MM/dd HH:mm". A span of exactly one day gives
		// "HH:mm", one hour or less gives "HH:mm:ss", and anything over a week keeps "MM/dd/yy
		// HH:mm". The products stay within int range (604,800,000).
		if (chartEndTime.getTime() - chartBeginTime.getTime() <= 1000 * 60 * 60 * 24 * 7 && chartEndTime.getTime() - chartBeginTime.getTime() > 1000 * 60 * 60 * 24) {
			dateFormat = new SimpleDateFormat("MM/dd HH:mm");
		} else if (chartEndTime.getTime() - chartBeginTime.getTime() <= 1000 * 60 * 60 * 24 && chartEndTime.getTime() - chartBeginTime.getTime() > 1000 * 60 * 60) {
			dateFormat = new SimpleDateFormat("HH:mm");
		} else if (chartEndTime.getTime() - chartBeginTime.getTime() <= 1000 * 60 * 60) {
			dateFormat = new SimpleDateFormat("HH:mm:ss");
		}

		TimeStepsDefinition timeStepsDef = new TimeStepsDefinition();
		timeStepsDef.setDateFormat(dateFormat);

		chart.setPreferredSize(chartSize);

		chart.setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);

		// Adds the Y axis that the code below configures as index 1.
		chart.addYAxis(true, false);

		// X axe configuration
		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(timeStepsDef);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));

		// X values are compared against millisecond Date values, so points must use the same time
		// base to land inside this range.
		chart.getXAxis().setRange(chartBeginTime.getTime(), chartEndTime.getTime());

		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		// Y axe configuration
		chart.getYScale(0).setTitle("Intensity E12");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));

		// The left axis is pinned to 0–50; readings outside this range are drawn off-scale rather
		// than rescaling the axis.
		chart.getYAxis(0).setRange(0.0, 50.0);

		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);

		// Y1 axe configuration
		chart.getYScale(1).setTitle("Concurrent Downtimes");
		chart.getYScale(1).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(1).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(1).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(1).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		((DefaultStepsDefinition) chart.getYScale(1).getStepsDefinition()).setStepUnit(1.0);
		chart.getYAxis(1).setAutoMax(false);
		chart.getYAxis(1).setMax(3.5);
		chart.getYAxis(1).setAutoVisibleRange(true);

		// setup chart area
		chart.getArea().setMargins(new Insets(5, 50, 50, 50));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

		// setup legend
		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 10));
		chart.setLegendVisible(true);

		logger.log(Level.INFO,
				String.format("Chart downtime data added. Heap %1$d used, %2$d free",
						Runtime.getRuntime().totalMemory() / 1024 / 1024,
						Runtime.getRuntime().freeMemory() / 1024 / 1024));

		// Series are fetched one request at a time, because each addDataLoggerData call waits for
		// its job to finish before the loop advances.
		if (dataLoggerRequests != null) for (int dI = 0; dI < dataLoggerRequests.length; dI++) {
			ScatterChartRenderer dataLoggerRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
			dataLoggerRenderer.setMarkerSize(1);
			// The data set starts named after the device; addDataLoggerData renames it with the
			// logger and event as well.
			dataLoggerRenderer.setDataSet(new DefaultDataSet(dataLoggerRequests[dI].getDevice()));
			chart.addRenderer(0, dataLoggerRenderer);

			HiLoRenderer dataLoggerBarRenderer = new HiLoRenderer();

			// data goes into the renderer just added
			addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, dataLoggerRequests[dI], chartBeginTime, chartEndTime);
		}

		logger.log(Level.INFO,
				String.format("Chart datalogger data added. Heap %1$d used, %2$d free",
						Runtime.getRuntime().totalMemory() / 1024 / 1024,
						Runtime.getRuntime().freeMemory() / 1024 / 1024));

		// Header stamp taken at build time, formatted as month/day/four-digit year and 24-hour
		// time with seconds.
		updated = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		updated.setHorizontalAlignment(SwingConstants.RIGHT);
		updated.setForeground(Color.BLACK);
		updated.setFont(new Font("SansSerif", Font.PLAIN, 10));

		title = new JLabel(String.format("%1$s", chartTitle));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setForeground(Color.BLACK);
		title.setFont(new Font("SansSerif", Font.BOLD, 12));

		// The header strip uses the chart area's background and 50-pixel side borders to match the
		// area's side margins; the title is centred and the update stamp is pushed to the right.
		bleachPanel = new JPanel(new BorderLayout(0, 0));
		bleachPanel.setBackground(chart.getArea().getBackground());
		bleachPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 50));
		bleachPanel.add(title, BorderLayout.CENTER);
		bleachPanel.add(updated, BorderLayout.EAST);

		chart.add(bleachPanel, BorderLayout.NORTH);

		chart.setAdjusting(false);

		return chart;
	}

	@Override
	public void run() {
		// Any Throwable is logged here rather than escaping the thread; setIsComplete(true) is
		// reached only when the whole update succeeded or was skipped.
		try {
			super.run();

			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));

			if (isChartUpdateTime()) updateChart();

			setIsComplete(true);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
			t.printStackTrace();
		}
	}

	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");

		Chart newSlipStackBeamIntensityChart = null;

		Calendar chartTimeCalendar = Calendar.getInstance();

		Date chartEndTime = null;
		Date chartBeginTime = null;

		// The end time is truncated to the whole minute and the start is end minus chartTimeSpan.
		// For example, 14:07:42 with a span of 3,600,000 ms gives 13:07:00 to 14:07:00. A null
		// chartTimeSpan fails on unboxing, and run logs the failure.
		chartTimeCalendar.setTime(new Date());
		chartTimeCalendar.set(Calendar.SECOND, 0);
		chartTimeCalendar.set(Calendar.MILLISECOND, 0);
		chartEndTime = chartTimeCalendar.getTime();
		chartBeginTime = new Date(chartEndTime.getTime() - chartTimeSpan);

		newSlipStackBeamIntensityChart = getErrorChart(chartSize, chartBeginTime,
				chartEndTime);

		logger.log(Level.INFO,
				String.format("Writting chart to file... Heap %1$d used, %2$d free",
						Runtime.getRuntime().totalMemory() / 1024 / 1024,
						Runtime.getRuntime().freeMemory() / 1024 / 1024));

		// write chart image to disk
		File chartImageFile = new File(chartFilePath);
		// Opening the stream creates or truncates the file before rendering, so a failed render
		// can leave it empty. The finally block closes the stream whether or not toImage throws.
		FileOutputStream writeChartFileOutputStream = new FileOutputStream(chartImageFile);

		try {
			toImage(newSlipStackBeamIntensityChart, writeChartFileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO,
					String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
							chartImageFile,
							Runtime.getRuntime().totalMemory() / 1024 / 1024,
							Runtime.getRuntime().freeMemory() / 1024 / 1024));
		} finally {
			writeChartFileOutputStream.close();
		}
	}

	/**
	 * Names the target data set, upper-casing device and event through %S. It then runs one DaqJob
	 * over the same window as the chart, under a DaqUser named after this thread, with a callback
	 * that writes into the given renderer's data set. The method blocks until the job completes.
	 */
	private void addDataLoggerData(final Chart chart, final Integer rendererIndex, final Integer dataSourceIndex, final MIChartsDataLoggerRequest dataLoggerRequest,
			final Date beginTime, final Date endTime) throws Exception, Error {
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceIndex))
				.setName(String.format("%1$S (%2$s %3$S)", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
		DaqUser thisDaqUser;
		DataLoggerSource dataLoggerSource;

		thisDaqUser = DaqUser.get(getName());
		dataLoggerSource = new DataLoggerSource(dataLoggerRequest.getLogger());

		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new DataLoggerCallback(chart, rendererIndex, dataSourceIndex));
		// The request carries only the device; the retrieval window and event come from the
		// LoggerRetrievalEvent below.
		DataLoggerPlotRequest plotRequest = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);

		DaqJobControl daqJobControl = new DaqJobControl(null,
				null,
				null,
				true);

		// The retrieval window is exactly the chart's X range; the event string comes from the
		// request.
		LoggerRetrievalEvent plotContext = new LoggerRetrievalEvent(
				beginTime, // Date begin,
				endTime, // Date end,
				false, // boolean onDuty,
				0, // int front,
				0, // int middle,
				0, // int back,
				-1, // int tclk,
				dataLoggerRequest.getEvent().toString()); // String event

		DataLoggerRetrievalItem plotRequestItem = new DataLoggerRetrievalItem();

		plotRequestItem.add(plotRequest);

		DaqJob job = new DaqJob(dataLoggerSource,
				dcd,
				plotRequestItem,
				plotContext,
				thisDaqUser,
				daqJobControl);

		// The job lifecycle runs in order: wait for setup, start, block until completion, stop,
		// then clear references. The data set's adjusting flag is set only between the start and
		// the completion wait.
		job.waitForSetup();
		job.start();

		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceIndex)).setAdjusting(true);

		job.waitForCompletion();
		job.stop();
		job.clearReferences();

		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceIndex)).setAdjusting(false);

		logger.log(Level.INFO,
				String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
	}

	/**
	 * Receives retrieved batches and appends them to the one data set identified by the chart,
	 * renderer index and data source index it was built with.
	 */
	private class DataLoggerCallback implements PlotCallback {
		private Chart		chart;
		private Integer		rendererIndex;
		private Integer		dataSourceIndex;

		DataLoggerCallback(final Chart chart, final Integer rendererIndex, final Integer dataSourceIndex) {
			this.chart = chart;
			this.rendererIndex = rendererIndex;
			this.dataSourceIndex = dataSourceIndex;
		}

		@Override
		public void plotData(Object daqObject, Date stamp, CollectionContext ctx, int primaryStatus, int collectionStatus, long[] timestamps, short[] buffer50Hz, double[] scaledDataBuffer) {
			try {
				// A primary status of 0 accepts the batch. Any other value logs the device name
				// and the ACNET error code text instead, which requires daqObject to be a WhatDaq.
				if (primaryStatus == 0) {
					// Points are added only when both arrays are present and equal in length;
					// otherwise the whole batch is dropped without a log entry.
					if (scaledDataBuffer != null && timestamps != null && scaledDataBuffer.length == timestamps.length) for (int dI = 0; dI < scaledDataBuffer.length; dI++) {
						// Each timestamp is divided by 1000 using long division, which discards
						// the remainder; for example, 1,500,999 becomes 1,500.
						chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceIndex).add(timestamps[dI] / 1000, scaledDataBuffer[dI]);
					}
				} else logger.log(Level.WARNING,
						String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq) daqObject).getDeviceName(),
								AcnetError.errorCodeToNumericText(primaryStatus),
								AcnetError.errorCodeToText(primaryStatus)));
			} catch (Exception e) {
				// An exception stops only the rest of the current batch; later batches from the
				// same job are still processed.
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean isChartUpdateTime() {
		boolean isChartTime = super.isChartUpdateTime();

		if (isChartTime) logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", name));

		return isChartTime;
	}
}
