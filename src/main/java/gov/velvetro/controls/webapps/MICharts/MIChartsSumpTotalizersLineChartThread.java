/*
 * Builds a scatter chart of data logger readings over a recent time window and writes it to a PNG
 * file. run asks the base class whether an update is due, and if so updateChart picks a window
 * that ends at the current minute and spans chartTimeSpan, then builds the chart with
 * getLineChart. getLineChart adds one renderer and data set for each request and calls
 * addDataLoggerData for it. addDataLoggerData starts a DaqJob whose callback pushes readings into
 * that data set, then blocks until the job completes. Requests are therefore fetched one after
 * another, and the image is written only after every job has finished.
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

public class MIChartsSumpTotalizersLineChartThread extends MIChartsChartThread {
	/** class logger */
	private static final Logger logger = Logger.getLogger(MIChartsSumpTotalizersLineChartThread.class.getName());
	
	/**
	 * Each entry becomes one series with its own renderer; when null, the chart gets axes, grid,
	 * legend and title but no series.
	 */
	private MIChartsDataLoggerRequest[] 	dataLoggerRequests;
	/**
	 * Together with yMaximum, passed unchanged as the fixed range of Y axis 0, so the vertical
	 * scale does not follow the data.
	 */
	private Double 							yMinimum;
	private Double							yMaximum;
	
	public MIChartsSumpTotalizersLineChartThread(String name, String title, int[] refreshTimes, int[] refreshAlarmTimes, int[] allowedRefreshDelays, 
			Boolean notifyOnFailure, Dimension chartSize, String chartFilePath, Long chartTimeSpan, 
			MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum, Double yMaximum) {
		super(name, title, refreshTimes, refreshAlarmTimes, allowedRefreshDelays, notifyOnFailure, chartSize, chartFilePath, chartTimeSpan);
		this.dataLoggerRequests = dataLoggerRequests;
		this.yMinimum = yMinimum;
		this.yMaximum = yMaximum;
	}
	
	/**
	 * Delegates with null for all three refresh arrays and false for notifyOnFailure.
	 */
	public MIChartsSumpTotalizersLineChartThread(String name, String title, Dimension chartSize, String chartFilePath, Long chartTimeSpan, 
			MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum, Double yMaximum) {
		this(name, title, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, dataLoggerRequests, yMinimum, yMaximum);
	}

	/**
	 * Constructs a line xyChart.
	 */
	private Chart getLineChart(Dimension chartSize, Date startDate, Date endDate) throws Exception, Error {
		Chart xyChart = new Chart();
		// Kept in the adjusting state while scales, series and labels are added, and switched back
		// off just before the chart is returned.
		xyChart.setAdjusting(true);
		
		// digits on the date/time axis
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm");
		
		// chart's time span is more than 1 day, but not more than 1 week
		if((endDate.getTime() - startDate.getTime() <= 7 * 24 * 60 * 60 * 1000) &&
		   (endDate.getTime() - startDate.getTime() > 1 * 24 * 60 * 60 * 1000)) {
			dateFormatter = new SimpleDateFormat("MM/dd HH:mm");
		}
		
		// chart's time span is more than 1 hour, but not more than 1 day
		else if((endDate.getTime() - startDate.getTime() <= 1 * 24 * 60 * 60 * 1000) &&
		   (endDate.getTime() - startDate.getTime() > 60 * 60 * 1000)) {
			dateFormatter = new SimpleDateFormat("HH:mm");
		}
		
		// chart's time span is not more than 1 hour
		else if(endDate.getTime() - startDate.getTime() <= 60 * 60 * 1000) {
			dateFormatter = new SimpleDateFormat("HH:mm:ss");	
		}
		
		// setup time formatter
		TimeStepsDefinition customTimeDefinition = new TimeStepsDefinition();
		customTimeDefinition.setDateFormat(dateFormatter);
		
		// setup the xyChart
		xyChart.setPreferredSize(chartSize);
		xyChart.setFont(new Font("SansSerif", Font.BOLD, 12));
		xyChart.setAntiAliasing(true);
		xyChart.setAntiAliasingText(true);
		xyChart.setDoubleBuffered(false);
		xyChart.addYAxis(true, false);
		
		xyChart.getXScale().setTitle("Date");
		xyChart.getXScale().setStepsDefinition(customTimeDefinition);
		xyChart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		xyChart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		xyChart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		xyChart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		
		// The X range is in epoch milliseconds, taken straight from the window dates.
		xyChart.getXAxis().setRange(startDate.getTime(), endDate.getTime());

		xyChart.getXGrid().setDrawOrder(2);
		xyChart.getXGrid().setMajorColor(Color.LIGHT_GRAY);

		xyChart.getYScale(0).setTitle("Hours Per  Day");
		xyChart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		xyChart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		xyChart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		xyChart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		
		xyChart.getYAxis(0).setRange(yMinimum, yMaximum);

		xyChart.getYGrid(0).setDrawOrder(2);
		xyChart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		
		// Left and right margins of 50 and 25 match the empty border of the title panel below, so
		// the title lines up with the plot area.
		xyChart.getArea().setMargins(new Insets(5, 50, 50, 25));
		xyChart.getArea().setBackground(Color.WHITE);
		xyChart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		
		xyChart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		xyChart.setLegendVisible(true);
		
		// creates a chart renderer and adds it to the xyChart
		if(dataLoggerRequests != null) {
			for(int i = 0; i < dataLoggerRequests.length; i++) {
				// Each request gets a fresh renderer on Y axis 0 that draws 2-pixel markers,
				// holding a single data set named after the device.
				ScatterChartRenderer currentDataSetRender = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				currentDataSetRender.setMarkerSize(2);
				currentDataSetRender.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
				xyChart.addRenderer(0, currentDataSetRender);
				// The renderer just added is always the last one, so its index is count minus one;
				// its only data set is index 0.
				addDataLoggerData(xyChart, xyChart.getRenderersCount() - 1, 0, dataLoggerRequests[i], startDate, endDate);	
			}
		}
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free", 
					(Runtime.getRuntime().totalMemory() / 1024 / 1024),
					(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
    
		// updated label
		JLabel updatedLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		updatedLabel.setHorizontalAlignment(JLabel.RIGHT);
		updatedLabel.setForeground(Color.BLACK);
		updatedLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		
		// chart title label
		JLabel chartTitleLabel = new JLabel(String.format("%1$s", chartTitle));
		chartTitleLabel.setHorizontalAlignment(JLabel.CENTER);
		chartTitleLabel.setForeground(Color.BLACK);
		chartTitleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		
		// panel for chart title and updated label
		JPanel titleLabelPanel = new JPanel(new BorderLayout(0,0));
		titleLabelPanel.setBackground(xyChart.getArea().getBackground());
		titleLabelPanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 25));
		titleLabelPanel.add(chartTitleLabel, BorderLayout.CENTER);
		titleLabelPanel.add(updatedLabel, BorderLayout.EAST);
		xyChart.add(titleLabelPanel, BorderLayout.NORTH);
    
    	xyChart.setAdjusting(false);
		
		return xyChart;
	}
	
	@Override
	public void run() {
		// Any Throwable, including Error, is logged here and not rethrown; in that case
		// setIsComplete(true) is not reached.
		try {
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));
			
			if(isChartUpdateTime())
				updateChart();
				
			setIsComplete(true);
		} 
		catch (Throwable t) {
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), t);
			t.printStackTrace();
		}
	}
	
	@Override
	protected void updateChart() throws Exception, Error {
		logger.log(Level.INFO, "Updating chart...");
		
		Calendar endDateTimeCal = Calendar.getInstance();
		endDateTimeCal.setTime(new Date());
		// Truncates to the whole minute, so 14:37:52.481 becomes 14:37:00.000. The start is that
		// instant minus chartTimeSpan milliseconds, which means a one-hour span gives 13:37:00 to
		// 14:37:00.
		endDateTimeCal.set(Calendar.SECOND, 0);
		endDateTimeCal.set(Calendar.MILLISECOND, 0);
		Date endDateTime = endDateTimeCal.getTime();
		Date startDateTime = new Date(endDateTime.getTime() - chartTimeSpan);
			
		Chart chart = getLineChart(chartSize, startDateTime, endDateTime);
		
		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", 
				(Runtime.getRuntime().totalMemory() / 1024 / 1024),
				(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		File chartFile = new File(chartFilePath);
		// The stream is closed in the finally block even when toImage throws, but an exception
		// from opening the file propagates before any close is needed.
		FileOutputStream chartFileOutputStream = new FileOutputStream(chartFile);
		try {
			toImage(chart, chartFileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
						chartFile, (Runtime.getRuntime().totalMemory() / 1024 / 1024), (Runtime.getRuntime().freeMemory() / 1024 / 1024)));
		} finally {
			chartFileOutputStream.close();
		}
	}
	
	/**
	 * Names the target data set, runs one blocking retrieval job for the request over [start,
	 * end], and returns only after its callbacks have delivered the data.
	 */
	private void addDataLoggerData(Chart chart, Integer renderer, Integer dataSet, MIChartsDataLoggerRequest dataRequest, Date start, Date end) 
			throws Exception, Error {
		
		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setName(
				String.format("%1$S (%2$s %3$S)", dataRequest.getDevice(), dataRequest.getLogger(), dataRequest.getEvent())
				);
		
		// The DAQ user is looked up by this thread's name.
		DaqUser user = DaqUser.get(getName());
		DataLoggerSource src = new DataLoggerSource(dataRequest.getLogger());
		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
				new DataLoggerCallback(chart, renderer, dataSet));
		// Each job carries exactly one plot request, for this request's device.
		DataLoggerPlotRequest plotRequest = new DataLoggerPlotRequest(dataRequest.getDevice(), null);
		DaqJobControl jobCtrl = new DaqJobControl(null, null, null, true);
		LoggerRetrievalEvent evt = new LoggerRetrievalEvent(start, end,
			false, 0,
			0, 0, -1,
			dataRequest.getEvent().toString());
		DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
		item.add(plotRequest);

		DaqJob plotJob = new DaqJob(
			src,
			disposition,
			item,
			evt, user, jobCtrl);

		// Setup must finish before start is called. waitForCompletion then blocks this thread,
		// which is what serializes the requests in getLineChart.
		plotJob.waitForSetup();
		plotJob.start();

		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(true);
		plotJob.waitForCompletion();
		plotJob.stop();
		plotJob.clearReferences();
		((DefaultDataSet)chart.getRenderer(renderer).getDataSource().getDataSet(dataSet)).setAdjusting(false);
		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataRequest.getDevice(), dataRequest.getLogger(), dataRequest.getEvent()));
	}
	
	/**
	 * A datalogger plot request callback.
	 */
	private class DataLoggerCallback implements PlotCallback {
		/**
		 * Identifies the target data set by its renderer and data set index in the chart, not by a
		 * direct reference.
		 */
		private Chart xyChart;
		private Integer rendererIndex;
		private Integer dataSetIndex;

		/**
		 * Constructor.
		 */
		DataLoggerCallback(Chart xyChart, Integer rendererIndex, Integer dataSetIndex) {
			this.xyChart = xyChart;
			this.rendererIndex = rendererIndex;
			this.dataSetIndex = dataSetIndex;
		}
		
		@Override
		public void plotData(Object tag, Date timestamp, CollectionContext context, int errCode, int intervID, long[] readingTimes, short[] data_status, double[] data) {
			try {
				if (errCode == 0) {
					// A batch is skipped without a log entry when either array is null or their
					// lengths differ.
					if (data != null && readingTimes != null && data.length == readingTimes.length) {
						for (int i = 0; i < data.length; i++) {
							// adds the point to the chart
							xyChart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(readingTimes[i] / 1000, data[i]);
						}
					}
				}
				else {
					// Assumes the tag is the WhatDaq of the request, in order to name the device
					// in the warning.
					logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)tag).getDeviceName(), AcnetError.errorCodeToNumericText(errCode), AcnetError.errorCodeToText(errCode)));
				}
			} catch (Exception e) {
            	// Exceptions are logged here instead of propagating back into the DAQ job's
            	// callback delivery.
            	logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
	}
	

	@Override
	protected boolean isChartUpdateTime() {
		// The decision comes entirely from the base class; this override only adds an INFO log
		// when an update is due.
		boolean isChartUpdateTime = super.isChartUpdateTime();
		if(isChartUpdateTime) {
			logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", name));
		}
		return isChartUpdateTime;
	}

}
