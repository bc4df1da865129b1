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

/**
 * Implements java.lang.Runnable to generate humidity chart loggers to file
 * 
 * @see java.lang.Runnable
 */
public class MIChartsHumiditiesLineChartThread extends MIChartsChartThread {

	// Private Members
	private static final Logger logger = Logger.getLogger(MIChartsHumiditiesLineChartThread.class.getName());
	private MIChartsDataLoggerRequest [] dataLoggerRequests;
	private Double yMinimum;
	private Double yMaximum;
	
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param chartTitle
	 * @param chartPlotLineColors
	 * @param chartPlotPointColors
	 * @param chartPlotPointSize
	 * @param chartPlotPointShow
	 * @param chartSize
	 * @param chartFilePath
	 * @param chartTimeSpan
	 * @param dataLoggerRequests
	 * @param yMinimum
	 * @param yMaximum
	 */
	public MIChartsHumiditiesLineChartThread(String name, String chartTitle, int [] chartPlotLineColors, int [] chartPlotPointColors,
			int [] chartPlotPointSize, Boolean chartPlotPointShow,  Dimension chartSize, String chartFilePath, Long chartTimeSpan, 
			MIChartsDataLoggerRequest [] dataLoggerRequests, Double yMinimum, Double yMaximum) {
		
		super(name, chartTitle, chartPlotLineColors, chartPlotPointColors, chartPlotPointSize, chartPlotPointShow, 
				chartSize, chartFilePath, chartTimeSpan);
		this.dataLoggerRequests = dataLoggerRequests;
		this.yMinimum = yMinimum;
		this.yMaximum = yMaximum;
	}

	/**
	 * Constructor - Computed Defaults
	 * 
	 * @param name
	 * @param chartTitle
	 * @param chartSize
	 * @param chartFilePath
	 * @param chartTimeSpan
	 * @param dataLoggerRequests
	 * @param yMinimum
	 * @param yMaximum
	 */
	public MIChartsHumiditiesLineChartThread(String name, String chartTitle, Dimension chartSize, String chartFilePath, Long chartTimeSpan, 
			MIChartsDataLoggerRequest [] dataLoggerRequests, Double yMinimum, Double yMaximum) {
	
		// Colors and point sizes are left null and point markers are turned off.
		this(name, chartTitle, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, dataLoggerRequests, yMinimum, yMaximum);
	}

	
	/**
	 * getLineChart
	 * 
	 * @param size
	 * @param startDate
	 * @param endDate
	 * @return the configured chart
	 * @throws Error
	 */
	private Chart getLineChart(Dimension size, Date startDate, Date endDate) throws Exception, Error {
		
		Chart chart = new Chart();
		// Keeps the chart in adjusting mode while axes, renderers and data are set up. It is
		// switched off just before returning.
		chart.setAdjusting(true);
		
		
		// Set date format to use with time axis based on overall time span
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MM/dd/yy HH:mm");
		// Picks the axis date format from the window length: over 1 day and up to 7 days uses
		// "MM/dd HH:mm", over 1 hour and up to 1 day uses "HH:mm", and up to 1 hour (including
		// zero or negative spans) uses "HH:mm:ss". Longer windows keep the full "MM/dd/yy HH:mm".
		// The products are int milliseconds; 7 days is 604,800,000, which fits in an int.
		if(((endDate.getTime() - startDate.getTime()) <= (7 * 24 * 60 * 60 * 1000)) 
				&& ((endDate.getTime() - startDate.getTime()) > (24 * 60 * 60 * 1000))) {
			
			dateFormat = new java.text.SimpleDateFormat("MM/dd HH:mm");
			
		}
		else if(((endDate.getTime() - startDate.getTime()) <= (24 * 60 * 60 * 1000)) 
				&& ((endDate.getTime() - startDate.getTime()) > (60 * 60 * 1000))) {
			
			dateFormat = new java.text.SimpleDateFormat("HH:mm");
		}
		else if((endDate.getTime() - startDate.getTime()) <= (60 * 60 * 1000)) {
			dateFormat = new java.text.SimpleDateFormat("HH:mm:ss");
		}
		
		
		// Create a time stepped definition & apply to time axis
		TimeStepsDefinition definition = new TimeStepsDefinition();
		definition.setDateFormat(dateFormat);

		
		//Setup the chart properties
		chart.setPreferredSize(size);
		chart.setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.setAntiAliasing(true);
		chart.setAntiAliasingText(true);
		chart.setDoubleBuffered(false);
		
		
		// Add a y axis
		chart.addYAxis(true, false);
		
		
		// Setup the x axis
		chart.getXScale().setTitle("Date");
		chart.getXScale().setStepsDefinition(definition);
		chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
		chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
		chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getXAxis().setRange(startDate.getTime(), endDate.getTime());
		chart.getXGrid().setDrawOrder(2);
		chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
		
		
		// Setup the y axes
		chart.getYScale(0).setTitle("Percentage Relative Humidity");
		chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
		chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
		chart.getYAxis(0).setRange(yMinimum, yMaximum);
		chart.getYGrid(0).setDrawOrder(2);
		chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
		
		
		// Set Chart Area
		chart.getArea().setMargins(new Insets(5, 50, 50, 25));
		chart.getArea().setBackground(Color.WHITE);
		chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
		
		
		// Set Chart Legend Properties
		chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
		chart.setLegendVisible(true);
		
		
		// Iterate through data logger requests and add a renderer with its data for each
		if(this.dataLoggerRequests != null) {
			
			// With a null request array the chart is still drawn, with axes and no series.
			for(int i = 0; i < this.dataLoggerRequests.length; i++) {
				ScatterChartRenderer scatterRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
				scatterRenderer.setMarkerSize(2);
				scatterRenderer.setDataSet(new DefaultDataSet(this.dataLoggerRequests[i].getDevice()));
				chart.addRenderer(0, scatterRenderer);
				// The renderer index is taken as the last position, which assumes addRenderer
				// appends. Data set index 0 is valid because each renderer is given exactly one
				// DefaultDataSet.
				addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, this.dataLoggerRequests[i], startDate, endDate);
			}
		}
		
		
		logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free", 
				Runtime.getRuntime().totalMemory()/1024/1024, Runtime.getRuntime().freeMemory()/1024/1024));
		

		
		
		// Generate top panel
		JLabel lastUpdateLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
		lastUpdateLabel.setHorizontalAlignment(JLabel.RIGHT);
		lastUpdateLabel.setForeground(Color.BLACK);
		lastUpdateLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));

		JLabel titleLabel = new JLabel(String.format("%1$s", chartTitle));
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		titleLabel.setForeground(Color.BLACK);
		titleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		
		JPanel topPanel = new JPanel(new BorderLayout(0,0));
		// Uses the same background as the chart area so the title strip blends with the chart.
		topPanel.setBackground(chart.getArea().getBackground());
		// The left and right border widths of 50 and 25 match the chart area margins, so the title
		// lines up with the plot area.
		topPanel.setBorder(BorderFactory.createEmptyBorder(5,50,0,25));
		topPanel.add(titleLabel, BorderLayout.CENTER);
		topPanel.add(lastUpdateLabel, BorderLayout.EAST);
		chart.add(topPanel, BorderLayout.NORTH);

		
		chart.setAdjusting(false);

		return chart;
	}

	
	/**
	 * Runs the thread
	 */
	@Override
	public void run() {

		try {
			
			// Set Thread running 
			super.run();
			logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", this.name));

			
			// If thread run time then run
			if(this.isChartUpdateTime()) {
				
				// Create and write chart
				this.updateChart();
			}
			
			
			//Set threads complete
			this.setIsComplete(true);

		} 	
		
		
		// Catch general error
		catch (Throwable e) {
			
			// Catches Throwable, including Errors, so a failed update is logged and the thread
			// ends without propagating.
			logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", this.name), e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Updates chart
	 * 
	 * @throws Exception
	 * @throws Error
	 */
	@Override
	protected void updateChart() throws Exception, Error {
		
		logger.log(Level.INFO, "Updating chart...");
		

		// Create the chart and write to the specified chart file
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Truncates the end of the window to a whole minute, so 10:15:42.731 becomes 10:15:00.000.
		// The start is then exactly chartTimeSpan milliseconds earlier.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date endDate = calendar.getTime();
		// chartTimeSpan is a Long and is unboxed here, so a null span fails with a
		// NullPointerException.
		Date startDate = new Date(endDate.getTime() - this.chartTimeSpan);
		Chart lineChart = this.getLineChart(this.chartSize, startDate, endDate);


		// Write chart to file
		logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", 
				Runtime.getRuntime().totalMemory()/1024/1024, Runtime.getRuntime().freeMemory()/1024/1024));
		File imageFile = new File(this.chartFilePath);
		// Opening the stream truncates any existing file, so if toImage fails the previous chart
		// is already gone and the file may be empty or partial.
		FileOutputStream chartFileOutputStream = new FileOutputStream(imageFile);
		
		try {
			this.toImage(lineChart, chartFileOutputStream, IOUtils.ImageFormat.PNG);
			logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free", 
					imageFile, Runtime.getRuntime().totalMemory()/1024/1024, Runtime.getRuntime().freeMemory()/1024/1024));
		} 
		finally {
			// Closed in finally so the file handle is released even when image writing throws.
			chartFileOutputStream.close();
		}
	}

	
	/**
	 * Adds data from Datalogger to chart
	 * 
	 * @param chart (jdve.Chart)
	 * @param rendererIndex (Integer)
	 * @param dataSetIndex (Integer)
	 * @param dataLoggerRequest (MIChartsDataLoggerRequest)
	 * @param startDate (Date)
	 * @param endDate (Date)
	 */
	private void addDataLoggerData(Chart chart, Integer rendererIndex, Integer dataSetIndex, MIChartsDataLoggerRequest dataLoggerRequest,
			Date startDate, Date endDate) throws Exception, Error {
		
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource()
				.getDataSet(dataSetIndex)).setName(String.format("%1$S (%2$s %3$S)", 
						dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));


		// Submit data logger retrieval job
		DaqUser job_user = DaqUser.get(this.getName());
		DataLoggerSource dl_source = new DataLoggerSource(dataLoggerRequest.getLogger());
		DelegatingCallbackDisposition dl_dispo = new DelegatingCallbackDisposition(new DataLoggerCallback(chart, rendererIndex, dataSetIndex));
		DataLoggerPlotRequest dl_request = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
		DaqJobControl job_control = new DaqJobControl(null, null, null, true);
		LoggerRetrievalEvent retr = new LoggerRetrievalEvent(startDate, endDate, false, 0, 0, 0, -1, dataLoggerRequest.getEvent().toString());
		DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
		item.add(dl_request);
		
		DaqJob dl_job = new DaqJob(dl_source, dl_dispo, item, retr, job_user, job_control);
		// Setup must finish before start. waitForCompletion then blocks, so the requests are
		// retrieved one after another and each series is complete before the next renderer is
		// added.
		dl_job.waitForSetup();
		dl_job.start();
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource()
				.getDataSet(dataSetIndex)).setAdjusting(true);
		
		// Wait for completion
		dl_job.waitForCompletion();
		
		// Stop the request
		dl_job.stop();
		// Releases the job's references once it has stopped, after all callbacks for this request
		// have been handled.
		dl_job.clearReferences();
		((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource()
				.getDataSet(dataSetIndex)).setAdjusting(false);
			
		logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", 
				dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
	}
	
	
	/**
	 * Data logger acquisition result callback class
	 */
	private class DataLoggerCallback implements PlotCallback {

		
		// Private members
		private Chart chart;
		private Integer rendererIndex;
		private Integer dataSetIndex;
		
		/**
		 * Constructor
		 * 
		 * @param chart (jdve.Chart)
		 * @param rendererIndex (Integer)
		 * @param dataSetIndex (Integer)
		 */
		DataLoggerCallback(Chart chart, Integer rendererIndex, Integer dataSetIndex) {
		
			this.chart = chart;
			this.rendererIndex = rendererIndex;
			this.dataSetIndex = dataSetIndex;
		}

	
		/**
		 * Callback method
		 * 
		 * @see PlotCallback
		 */
		@Override
		public void plotData(Object device, Date validDate, CollectionContext context, int status, int shape, long[] timeStamps,
				short[] history, double[] values) {
			
			try {
				
				// If good data status
				if(status == 0) {
					
					// If data looks ok
					if(values != null && timeStamps != null && values.length == timeStamps.length) {
						// Points are added one at a time in array order. A batch whose values and
						// timeStamps lengths differ, or where either is null, is dropped without a
						// log entry.
						for(int i = 0; i < values.length; i++) {
			
							this.chart.getRenderer(this.rendererIndex).getDataSource().getDataSet(
									this.dataSetIndex)
									.add(timeStamps[i]/1000, values[i]);
						}
					}
				}
				
				// Error getting data
				else {
					// Assumes the device object is a WhatDaq. A failed cast is caught below and
					// logged, and is not passed back to the caller.
					logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)device).getDeviceName(), 
							AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToText(status)));
				}
			}
			
			// Catch general error
			catch(Exception e) {
				logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", e);
				e.printStackTrace();
			}
		}
		
	}


    /**
     * isChartUpdateTime Overrides the supers functionality.
     * <p>
     * Determines if it's time to update the chart.
     * 
     * @see MIChartsChartThread#isChartUpdateTime
     */
    @Override
    protected boolean isChartUpdateTime() {
        
    	// Default to false
        boolean returnVal = false;
        

        // Call super to check for chart update thread time
        if (super.isChartUpdateTime()) {
        	// This override only adds logging; the decision itself is the parent's.
        	returnVal = true;
            logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", this.name));
        }

        return returnVal;
    }

}
