/*
 * Renders a chart of pressure readings (PSI) for a time window and writes it to a PNG file. run
 * asks the superclass whether an update is due, and if so updateChart computes a window that ends
 * at the current whole minute and calls getLineChart. getLineChart adds one series per data logger
 * request and fills each series by running a data logger job to completion, one request at a time.
 * A DataLoggerCallback pushes the returned points into that series' data set. The window length,
 * size, title, output path and thread name come from fields held by the superclass.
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

public class MIChartsPreassuresLineChartThread extends MIChartsChartThread {

	private static final Logger logger = Logger.getLogger(MIChartsPreassuresLineChartThread.class.getName());
	/**
	 * Each element supplies a device, logger and event and becomes one series, in array order. A
	 * null array draws the axes and labels with no series.
	 */
	private MIChartsDataLoggerRequest[] dataLoggerRequests;
	/**
	 * The bounds are unboxed when the Y axis range is set, so both must be non-null before a chart
	 * is built.
	 */
	private Double yMinimum;
	private Double yMaximum;

	public MIChartsPreassuresLineChartThread(String chartThreadName, String chartTitle, int[] chartUpdateHours,
			int[] chartUpdateMinutes, int[] chartUpdateSeconds, Boolean chartUpdateEveryTime, Dimension chartSize,
			String chartFilePath, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum,
			Double yMaximum) {
		super(chartThreadName, chartTitle, chartUpdateHours, chartUpdateMinutes, chartUpdateSeconds,
				chartUpdateEveryTime, chartSize, chartFilePath, chartTimeSpan);
		this.dataLoggerRequests = dataLoggerRequests;
		this.yMinimum = yMinimum;
		this.yMaximum = yMaximum;
	}

	/**
	 * Passes null update hours, minutes and seconds and false for update-every-time; the
	 * superclass decides what those values mean for scheduling.
	 */
	public MIChartsPreassuresLineChartThread(String chartThreadName, String chartTitle, Dimension chartSize,
			String chartFilePath, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum,
			Double yMaximum) {
		this(chartThreadName, chartTitle, null, null, null, false, chartSize, chartFilePath, chartTimeSpan,
				dataLoggerRequests, yMinimum, yMaximum);
	}

	/**
	 * Builds the chart in memory and blocks while every data logger job runs. The chart stays in
	 * adjusting mode from the start until it is fully assembled.
	 */
	private Chart getLineChart(Dimension chartSize, Date startDate, Date endDate) throws Exception, Error {

		Chart chart = new Chart();
		chart.setAdjusting(true);

		// The tick label format depends on the span: over 7 days (604800000 ms) it includes the
		// year, over 1 day it shows month/day and time, over 1 hour only HH:mm, otherwise seconds
		// too. For example, a 12-hour span (43200000 ms) falls in the HH:mm branch.
		SimpleDateFormat stringSetFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		if (endDate.getTime() - startDate.getTime() <= 604800000l
				&& endDate.getTime() - startDate.getTime() > 86400000l) {
			stringSetFormat = new SimpleDateFormat("MM/dd HH:mm");
		} else if (endDate.getTime() - startDate.getTime() <= 86400000l
				&& endDate.getTime() - startDate.getTime() > 3600000l) {
			stringSetFormat = new SimpleDateFormat("HH:mm");
		} else if (endDate.getTime() - startDate.getTime() <= 3600000l) {
			stringSetFormat = new SimpleDateFormat("HH:mm:ss");
		}
		TimeStepsDefinition stepsDefinition = new TimeStepsDefinition();
		stepsDefinition.setDateFormat(stringSetFormat);
		chart.setPreferredSize(chartSize);

		chart.setFont(new Font("SansSerif", Font.BOLD, 12));

		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);

		chart.addYAxis(true, false);

		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(stepsDefinition);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		// The axis is in epoch milliseconds from Date.getTime. The callback adds each x value
		// divided by 1000, so points appear only if that quotient is in milliseconds.
		chart.getXAxis().setRange(startDate.getTime(), endDate.getTime());
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		chart.getYScale(0).setTitle("PSI");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYAxis(0).setRange(this.yMinimum, this.yMaximum);
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);

		// The left inset of 50 and right inset of 25 match the border of the labels panel below,
		// so the title lines up with the plot area.
		chart.getArea().setMargins(new Insets(5, 50, 50, 25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		chart.setLegendVisible(true);

		if (this.dataLoggerRequests != null) {
			for (int i = 0; i < dataLoggerRequests.length; i++) {
				// Each request gets its own renderer on Y axis 0, holding a single data set named
				// after the device. The name is replaced with a fuller one in addDataLoggerData.
				ScatterChartRenderer rendererIndex = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				rendererIndex.setMarkerSize(2);
				rendererIndex.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
				chart.addRenderer(0, rendererIndex);

				// The renderer just added is taken to be the last one, at index count - 1. Data
				// set 0 is its only set.
				addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, dataLoggerRequests[i], startDate, endDate);
			}
		}

		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free",
				Runtime.getRuntime().totalMemory() / 1024 / 1024, Runtime.getRuntime().freeMemory() / 1024 / 1024));

		// Labels
		JLabel updatedLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		// Shows when the image was rendered, not the end of the data window.
		updatedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		updatedLabel.setForeground(Color.BLACK);
		updatedLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));

		JLabel dateLabel = new JLabel(String.format("%1$s", this.chartTitle));
		dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dateLabel.setForeground(Color.BLACK);
		dateLabel.setFont(new Font("SansSerif", Font.BOLD, 12));

		JPanel labelsPanel = new JPanel(new BorderLayout(0, 0));
		labelsPanel.setBackground(chart.getArea().getBackground());
		labelsPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 25));
		labelsPanel.add(dateLabel, BorderLayout.CENTER);
		labelsPanel.add(updatedLabel, BorderLayout.EAST);

		// The title and timestamp panel sits in the NORTH slot of the chart component, above the
		// plot area.
		chart.add(labelsPanel, BorderLayout.NORTH);
		chart.setAdjusting(false);
		return chart;
	}

	@Override
	public void run() {
		try {
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", this.name));

			if (this.isChartUpdateTime()) {
				this.updateChart();
			}
			super.setIsComplete(true);
		} catch (Throwable throwable) {
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", this.name), throwable);
			throwable.printStackTrace();
		}
	}

	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date endDate = calendar.getTime();
		Date startDate = new Date(endDate.getTime() - this.chartTimeSpan);
		Chart lineChart = this.getLineChart(chartSize, startDate, endDate);
		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free",
				Runtime.getRuntime().totalMemory() / 1024 / 1024, Runtime.getRuntime().freeMemory() / 1024 / 1024));

		File outFile = new File(this.chartFilePath);
		// Opening the stream truncates any existing file before rendering starts. The finally
		// block closes the stream even if toImage throws, which can leave a partial or empty
		// image.
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			this.toImage(lineChart, out, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
					outFile, Runtime.getRuntime().totalMemory() / 1024 / 1024,
					Runtime.getRuntime().freeMemory() / 1024 / 1024));
		} finally {
			out.close();
		}
	}

	/**
	 * Names the series "DEVICE (logger EVENT)", with device and event upper-cased by %S. It then
	 * runs one data logger job synchronously, so the series is complete before the caller moves on
	 * to the next request.
	 */
	private void addDataLoggerData(Chart chart, Integer rendererIndex, Integer dataSetIndex,
			MIChartsDataLoggerRequest dataLoggerRequest, Date startDate, Date endDate) throws Exception, Error {
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setName(String
				.format("%1$S (%2$s %3$S)", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));

		DaqUser daqUser = DaqUser.get(this.getName());
		DataLoggerSource src = new DataLoggerSource(dataLoggerRequest.getLogger());
		// The callback is bound to this renderer and data set index, so every batch the job
		// delivers lands in this series only.
		DelegatingCallbackDisposition cb = new DelegatingCallbackDisposition(
				new DataLoggerCallback(chart, rendererIndex, dataSetIndex));
		DataLoggerPlotRequest dataLoggerPlotRequest = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
		final DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
		final LoggerRetrievalEvent retrievalEvent = new LoggerRetrievalEvent(startDate, endDate, false, 0, 0, 0, -1,
				dataLoggerRequest.getEvent().toString());
		final DataLoggerRetrievalItem retrievalItem = new DataLoggerRetrievalItem();
		retrievalItem.add(dataLoggerPlotRequest);
		DaqJob job = new DaqJob(src, cb, retrievalItem, retrievalEvent, daqUser, jobControl);
		// Setup must finish before start. waitForCompletion then blocks this thread until all
		// callbacks for the job have run.
		job.waitForSetup();
		job.start();
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(true);
		job.waitForCompletion();
		// Stopping and clearing references after completion releases the job, and through it the
		// callback's reference to the chart.
		job.stop();
		job.clearReferences();
		((DefaultDataSet) chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(false);
		logger.log(Level.INFO,
				String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
	}

	/**
	 * Receives the batches of points from one data logger job and appends them to a single data
	 * set of the chart. It is identified by renderer index and data set index.
	 */
	private class DataLoggerCallback implements PlotCallback {

		private Chart chart;
		private Integer rendererIndex;
		private Integer dataSetIndex;

		DataLoggerCallback(Chart chart, Integer rendererIndex, Integer dataSetIndex) {
			this.chart = chart;
			this.rendererIndex = rendererIndex;
			this.dataSetIndex = dataSetIndex;
		}

		@Override
		public void plotData(Object userData, Date collectionDate, CollectionContext context, int errorCode,
				int dataCount, long[] xValues, short[] statusValues, double[] yValues) {
			try {
				// Only errorCode 0 adds points. Any other code is logged with its ACNET numeric
				// and text forms, and the batch is dropped.
				if (errorCode == 0) {
					// A batch is added only when both arrays are present and the same length.
					// Otherwise the whole batch is skipped without a log entry.
					if (yValues != null && xValues != null && yValues.length == xValues.length) {
						for (int i = 0; i < yValues.length; i++) {
							chart.getRenderer(this.rendererIndex).getDataSource().getDataSet(this.dataSetIndex).add(xValues[i] / 1000, yValues[i]);
						}
					}
				} else {
					logger.log(Level.WARNING,
							String.format("Acnet error: %1$s <%2$S> %3$s.", chart.getRenderer(this.rendererIndex).getDataSource().getDataSet(this.dataSetIndex).getName(),
									AcnetError.errorCodeToNumericText(errorCode), AcnetError.errorCodeToText(errorCode)));
				}
			} catch (Exception exception) {
				// Exceptions are logged and swallowed, so one bad batch does not end the job or
				// the chart build.
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", exception);
				exception.printStackTrace();
			}
		}
	}

	@Override
	protected boolean isChartUpdateTime() {
		boolean isUpdateTime = super.isChartUpdateTime();
		if (isUpdateTime) {
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", this.name));
		}
		return isUpdateTime;
	}
}
