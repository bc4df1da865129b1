/*
 * Builds a PNG chart of efficiency readings from the data logger over a window that ends at the
 * current whole minute, and writes it to chartFilePath. run asks the base schedule whether an
 * update is due; if so, updateChart computes the window and calls getLineChart. getLineChart adds
 * one scatter renderer per data logger request, and addDataLoggerData runs a blocking DaqJob for
 * it. That job's DataLoggerCallback appends the returned points to that renderer's data set, so
 * the series fill one after another before the image is written.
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
import javax.swing.SwingConstants;

public class MIChartsEfficienciesLineChartThread extends MIChartsChartThread  {
	
	private static final Logger logger = Logger.getLogger(MIChartsEfficienciesLineChartThread.class.getName());
	/**
	 * Each element becomes its own scatter series and legend entry; when null, the chart is still
	 * drawn, only without series.
	 */
	private MIChartsDataLoggerRequest[] dataLoggerRequests;
	
	public MIChartsEfficienciesLineChartThread(String chartName, String chartFilePath, int[] chartUpdateTimes, int[] chartTimeOffsets, int[] chartTimeSpans, 
			Boolean chartLogYAxis, Dimension chartSize, String chartTitle, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests) {
		super(chartName, chartFilePath, chartUpdateTimes, chartTimeOffsets, chartTimeSpans, chartLogYAxis, chartSize, chartTitle, chartTimeSpan);
		this.dataLoggerRequests = dataLoggerRequests;
	}
	
	public MIChartsEfficienciesLineChartThread(String chartName, String chartFilePath, Dimension chartSize, String chartTitle, Long chartTimeSpan,
			MIChartsDataLoggerRequest[] dataLoggerRequests) {
		// Leaves the base class's update time, offset and span arrays null and uses a linear Y
		// axis.
		this(chartName, chartFilePath, null, null, null, false, chartSize, chartTitle, chartTimeSpan, dataLoggerRequests);
	}
	
	private Chart getLineChart(Dimension chartSize, Date chartStart, Date chartEnd) throws Exception, Error {
		
		// Chart
		Chart chart = new Chart();
		// Chart updates are deferred while axes, renderers and data are built; this is paired with
		// setAdjusting(false) just before the return.
		chart.setAdjusting(true);
		
		// X Scale Format
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");
		// Picks the tick label format from the window length in milliseconds, with thresholds of 7
		// days (604800000), 1 day (86400000) and 1 hour (3600000). A 2 day span gives "MM/dd
		// HH:mm", a 6 hour span "HH:mm" and a 30 minute span "HH:mm:ss". Spans longer than 7 days
		// keep the initial format, which includes the year.
		if ((chartEnd.getTime() - chartStart.getTime()) <= 604800000L && (chartEnd.getTime() - chartStart.getTime()) > 86400000L) {
			sdf = new SimpleDateFormat("MM/dd HH:mm");
		} else
		if (((chartEnd.getTime() - chartStart.getTime()) <= 86400000L && (chartEnd.getTime() - chartStart.getTime()) > 3600000L)) {
			sdf = new SimpleDateFormat("HH:mm");
		} else 
		if ((chartEnd.getTime() - chartStart.getTime()) <= 3600000L) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		}
		TimeStepsDefinition dtd = new TimeStepsDefinition();
		dtd.setDateFormat(sdf);
		
		// Chart Properties
		chart.setPreferredSize(chartSize);
		chart.setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);
		
		// Y Axis Format
		chart.addYAxis(true, false);
		
		// X Axis
		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(dtd);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXAxis().setRange(chartStart.getTime(), chartEnd.getTime());
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		// Y Axis
		chart.getYScale(0).setTitle("Efficiency (%)");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		// The Y range is fixed at 90 to 100 percent rather than fitted to the retrieved values.
		chart.getYAxis(0).setRange(90.0, 100.0);
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		
		// Chart Background
		chart.getArea().setMargins(new Insets(5, 65, 50, 25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		
		// Chart Legend
		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		chart.setLegendVisible(true);
		
		// Add DataLogger Data
		if (dataLoggerRequests != null) {
			for (int i=0; i < dataLoggerRequests.length; i++) {
				// One marker renderer per request, with a single DefaultDataSet named after the
				// device that becomes data set index 0.
				ScatterChartRenderer dataLoggerRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				dataLoggerRenderer.setMarkerSize(1);
				dataLoggerRenderer.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
				chart.addRenderer(0, dataLoggerRenderer);
				// addRenderer appends, so getRenderersCount()-1 is the renderer added just above;
				// it must be added before the data is fetched because the callback looks it up by
				// that index.
				addDataLoggerData(chart, chart.getRenderersCount()-1, 0, dataLoggerRequests[i], chartStart, chartEnd);
			}
		}
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free",
			Runtime.getRuntime().totalMemory() / 1024 / 1024,
			Runtime.getRuntime().freeMemory() / 1024 / 1024
		));
		
		// Chart Status
		JLabel chartStatusLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		chartStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		chartStatusLabel.setForeground(Color.BLACK);
		chartStatusLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		
		// Chart Title
		JLabel chartTitleLabel = new JLabel(String.format("%1$s", this.chartTitle));
		chartTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		chartTitleLabel.setForeground(Color.BLACK);
		chartTitleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		
		// Chart Panel
		JPanel chartPanel = new JPanel(new BorderLayout(0, 0));
		// The header panel takes the chart area's white background; its empty border repeats the
		// area's side margins with no bottom gap.
		chartPanel.setBackground(chart.getArea().getBackground());
		chartPanel.setBorder(BorderFactory.createEmptyBorder(5, 65, 0, 25));
		chartPanel.add(chartTitleLabel, BorderLayout.CENTER);
		chartPanel.add(chartStatusLabel, BorderLayout.EAST);
		
		// Add Chart Panel to Chart
		chart.add(chartPanel, BorderLayout.NORTH);
		
		chart.setAdjusting(false);
		
		return chart;
		
	}
	
	@Override
	public void run() {
		try {
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));
			// The chart is rebuilt only when the schedule says an update is due, yet the thread is
			// still marked complete when it is skipped.
			if (isChartUpdateTime()) {
				updateChart();
			}
			setIsComplete(true);
		} catch (Throwable t) {
			// Anything thrown, including Errors from updateChart or the data jobs, is logged here;
			// setIsComplete(true) is then not reached.
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
			t.printStackTrace();
		}
	}

	@Override
	protected void updateChart() throws Exception, Error {
		
		logger.log(Level.INFO, "Updating chart...");
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Truncates now to the whole minute, so 14:37:52.431 becomes 14:37:00.000; the start is
		// that end minus chartTimeSpan, so 86400000 gives the same minute on the previous day.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date chartEnd = cal.getTime();
		Date chartStart = new Date(chartEnd.getTime() - this.chartTimeSpan);
		
		// Create Line Chart
		Chart lineChart = getLineChart(this.chartSize, chartStart, chartEnd);
		
		// Write Chart to File
		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free",
			Runtime.getRuntime().totalMemory() / 1024 / 1024,
			Runtime.getRuntime().freeMemory() / 1024 / 1024
		));
		File lineChartPngFile = new File(this.chartFilePath);
		// Opening without append replaces the previous image on each update; the stream is closed
		// in the finally block even if rendering fails.
		FileOutputStream lineChartPngFileOutputStream = new FileOutputStream(lineChartPngFile);
		try {
			toImage(lineChart, lineChartPngFileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
				lineChartPngFile,
				Runtime.getRuntime().totalMemory() / 1024 / 1024,
				Runtime.getRuntime().freeMemory() / 1024 / 1024
			));
		} finally {
			lineChartPngFileOutputStream.close();
		}

	}
	
	/**
	 * Callback bound to one renderer and data set index, so each request's job writes only into
	 * its own series.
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
		public void plotData(Object item, Date ts, CollectionContext info, int errorCode, int sampleCnt, long[] times, short[] uoms,
				double[] values) {
			try {
				// Error code 0 means the batch is usable; a batch whose times and values are
				// missing or differ in length is dropped without a log entry.
				if (errorCode == 0) {
					if (values != null && times != null && values.length == times.length) {
						for (int i=0; i < values.length; i++) {
							chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(times[i] / 1000, values[i]);
						}
					}
				} else {
					// On an ACNET error nothing is plotted for the batch; the device name comes
					// from casting item to WhatDaq.
					logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)item).getDeviceName(), AcnetError.errorCodeToNumericText(errorCode), AcnetError.errorCodeToText(errorCode)));
				}
			} catch (Exception e) {
				// Exceptions, including a failed lookup or cast, are logged and the batch is
				// skipped instead of being thrown out of plotData.
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Fetches one request's logged data for the chart window and blocks until the job finishes. It
	 * first sets the series' legend name as device and event in upper case with the logger name
	 * between them, e.g. "DEV (logger EVT)".
	 */
	private void addDataLoggerData(Chart chart, Integer rendererIndex, Integer dataSetIndex, MIChartsDataLoggerRequest dataLoggerRequest, Date chartStart, Date chartEnd) throws Exception, Error {
		
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setName(String.format("%1$S (%2$s %3$S)", 
			dataLoggerRequest.getDevice(),
			dataLoggerRequest.getLogger(),
			dataLoggerRequest.getEvent()
		));
		
		// The DAQ user is looked up by this thread's name.
		DaqUser daqUser = DaqUser.get(this.getName());
		
		// The data source is chosen by the request's logger name.
		DataLoggerSource dataLoggerSource = new DataLoggerSource(dataLoggerRequest.getLogger());
		DataLoggerCallback dataLoggerCallback = new DataLoggerCallback(chart, rendererIndex, dataSetIndex);
		DelegatingCallbackDisposition delegatingCallbackDisposition = new DelegatingCallbackDisposition(dataLoggerCallback);
		
		DataLoggerPlotRequest dataLoggerPlotRequest = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
		// Only the last of DaqJobControl's four arguments is set here.
		DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
	    // The retrieval covers exactly the chart's X range, and the request's event is passed as
	    // its text form.
	    LoggerRetrievalEvent loggerRetrievalEvent = new LoggerRetrievalEvent(chartStart, chartEnd, false, 0, 0, 0, -1, dataLoggerRequest.getEvent().toString());
	    DataLoggerRetrievalItem dataLoggerRetrievalItem = new DataLoggerRetrievalItem();
		dataLoggerRetrievalItem.add(dataLoggerPlotRequest);
		
		DaqJob dataLoggerDaqJob = new DaqJob(dataLoggerSource, delegatingCallbackDisposition, dataLoggerRetrievalItem, loggerRetrievalEvent, daqUser, daqJobControl);
		
		// Setup must be finished before the job is started.
		dataLoggerDaqJob.waitForSetup();
		dataLoggerDaqJob.start();
		
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(true);
		// Blocking here makes each request finish before the next renderer is created in
		// getLineChart; stop and clearReferences then release the job. The data set is held in
		// adjusting mode while points arrive.
		dataLoggerDaqJob.waitForCompletion();
		dataLoggerDaqJob.stop();
		dataLoggerDaqJob.clearReferences();
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(false);
		
		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
		
	}
	
	@Override
	protected boolean isChartUpdateTime() {
		// Scheduling is decided by the base class; this override only adds a log line when an
		// update is due.
		boolean chartUpdateTime = super.isChartUpdateTime();
		if (chartUpdateTime) {
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", this.name));
		}
		return chartUpdateTime;
	}
	
}
