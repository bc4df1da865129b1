package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.ScatterChartRenderer;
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
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BasicStroke;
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

public class MIChartsNuMIBeamPowerLineChartThread extends MIChartsChartThread {
  private static final Logger logger = Logger.getLogger(MIChartsNuMIBeamPowerLineChartThread.class.getName());
  
  private Double goalBeamPower;
  
  private Integer beamPowerDataCount = 0;
  private Integer beamSumDataCount = 0;
  private Integer meanCycleSpacingDataCount = 0;
  
  private Double sumBeamPower = 0.0;
  private Double sumBeamSum = 0.0;
  private Double sumMeanCycleSpacing = 0.0;
  private Double maxBeamPower = 0.0;
  private Double maxBeamSum = 0.0;
  private Date maxBeamPowerDate;
  
  private MIChartsDataLoggerRequest beamPowerDataLoggerRequest;
  private MIChartsDataLoggerRequest beamSumDataLoggerRequest;
  private MIChartsDataLoggerRequest meanCycleSpacingDataLoggerRequest;
  
  public MIChartsNuMIBeamPowerLineChartThread(String name, String chartTitle,
                                              int[] threadStartTime, 
                                              int[] threadRunInterval,
                                              int[] channelWrites, 
                                              Boolean enableChannelWrites, 
                                              Dimension chartSize, 
                                              String chartFilePath,
                                              Long chartTimeSpan,
                                              MIChartsDataLoggerRequest beamPowerDataLoggerRequest, 
                                              MIChartsDataLoggerRequest beamSumDataLoggerRequest, 
                                              MIChartsDataLoggerRequest meanCycleSpacingDataLoggerRequest, 
                                              Double goalBeamPower) {
    super(name, chartTitle, threadStartTime, threadRunInterval, channelWrites, enableChannelWrites, chartSize, chartFilePath, chartTimeSpan);
    
    // DataLogger Requests 
    this.beamPowerDataLoggerRequest = beamPowerDataLoggerRequest;
    this.beamSumDataLoggerRequest = beamSumDataLoggerRequest;
    this.meanCycleSpacingDataLoggerRequest = meanCycleSpacingDataLoggerRequest;
    
    // Goal Beam Power for reference line
    this.goalBeamPower = goalBeamPower;    
  }
  
  public MIChartsNuMIBeamPowerLineChartThread(String name, String chartTitle,
                                              Dimension chartSize, 
                                              String chartFilePath,
                                              Long chartTimeSpan,
                                              MIChartsDataLoggerRequest beamPowerDataLoggerRequest, 
                                              MIChartsDataLoggerRequest beamSumDataLoggerRequest, 
                                              MIChartsDataLoggerRequest meanCycleSpacingDataLoggerRequest, 
                                              Double goalBeamPower) {
    this(name, chartTitle, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, beamPowerDataLoggerRequest, beamSumDataLoggerRequest, meanCycleSpacingDataLoggerRequest, goalBeamPower);
  }
  
  /*
   * The method that does the actual line chart creation 
   */  
  private Chart getLineChart(Dimension size, Date startDate, Date endDate) throws Exception, Error {
    /* 
     * Create a new line chart object
     */
    Chart lineChart = new Chart();
    
    // Turned back off just before the return, so the chart is not refreshed while axes, renderers
    // and decorations are being added.
    lineChart.setAdjusting(true); // Turn "off" auto refresh for the chart
    
    /*
     * Pick the x axis date format based on the time range (difference between 
     * startDate and endDate) so that the labels are easily human read.
     */   
    SimpleDateFormat time_format = new SimpleDateFormat("MM/dd/yy HH:mm");
    // Label format follows the span. Over 7 days it keeps "MM/dd/yy HH:mm". Over 1 day up to 7
    // days it uses "MM/dd HH:mm". Over 1 hour up to 1 day it uses "HH:mm". Up to 1 hour it uses
    // "HH:mm:ss". Upper bounds are inclusive, so a span of exactly 86,400,000 ms (one day) gets
    // "HH:mm".
    if((endDate.getTime() - startDate.getTime() <= (1000L * 3600 * 24 * 7)) && 
                    (endDate.getTime() - startDate.getTime() > (1000L * 3600 * 24))){
      time_format = new SimpleDateFormat("MM/dd HH:mm");
    }
    else if((endDate.getTime() - startDate.getTime() <= (1000L * 3600 * 24))&& 
                    (endDate.getTime() - startDate.getTime() > (1000L * 3600))){
      time_format = new SimpleDateFormat("HH:mm");
    }
    else if((endDate.getTime() - startDate.getTime() <= (1000L * 3600))){
      time_format = new SimpleDateFormat("HH:mm:ss");
    }
    
    /*
     * Create a new time steps definitions object and feed it time format so
     * that we can pass it back to the chart object when we draw the x axis
     * labels at the bottom of the chart
     */
    TimeStepsDefinition tsd = new TimeStepsDefinition();
    tsd.setDateFormat(time_format);
    
    /* Chart Properties */
    
    lineChart.setPreferredSize(size);
    
    /* Chart rendering properties */
    lineChart.setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
    lineChart.setAntiAliasing(true);
    lineChart.setAntiAliasingText(true);
    lineChart.setDoubleBuffered(false);
    
    /* Add the first Y axis */
    lineChart.addYAxis(true, false);
    
    /* Configure x-axis */
    lineChart.getXScale().setTitle("Date");
    lineChart.getXScale().setStepsDefinition(tsd);
    lineChart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
    lineChart.getXScale().getTitleRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
    lineChart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
    lineChart.getXScale().getLabelRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
    lineChart.getXAxis().setRange(startDate.getTime(), endDate.getTime());
    
    /* Configure x-axis grid */
    lineChart.getXGrid().setDrawOrder(2);
    lineChart.getXGrid().setMajorColor(Color.LIGHT_GRAY);   // Configure major tick line color
    
    /* Configure the chart area */
    lineChart.getArea().setMargins(new Insets(5, 65, 50, 55));
    lineChart.getArea().setBackground(Color.WHITE);     
    lineChart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
        
    /* Configure the chart legend */
    lineChart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));    
    lineChart.setLegendVisible(true);
       
    /* Counters for the statistics */
    this.beamPowerDataCount = 0;
    this.beamSumDataCount = 0;
    this.meanCycleSpacingDataCount = 0;
    
    this.sumBeamPower = 0.0;
    this.sumBeamSum = 0.0;
    this.sumMeanCycleSpacing = 0.0;
    
    this.maxBeamPower = 0.0;
    this.maxBeamSum = 0.0;
    this.maxBeamPowerDate = null;
    
    /* 
     * Add the beam power data to the chart 
     */
    if(this.beamPowerDataLoggerRequest != null){
      /* Configure first Y axis (power) labels and line colors */
      lineChart.getYScale(0).setTitle("One Hour Power (kW)");
      // Color index 0 is also used for the power markers, so the axis title matches its data.
      lineChart.getYScale(0).getTitleRenderer().setForeground(lineChart.getDefaultColors()[0].darker());
      lineChart.getYScale(0).getTitleRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
      lineChart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
      lineChart.getYScale(0).getLabelRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
      // The power axis has a fixed range of 0 to 1000 kW in ten steps of 100 kW. It is not fitted
      // to the data.
      lineChart.getYScale(0).setStepUnit(100.0, 0.0);
      lineChart.getYAxis(0).setRange(0, 1000);
      lineChart.getYGrid(0).setDrawOrder(2);
      lineChart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);      // Configure major tick line color
      
      /* Add points of beam power data to the chart */
      ScatterChartRenderer scatterChartRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
      scatterChartRenderer.setMarkerSize(1); 
      // The name given here is replaced by addDataLoggerData with device, logger and event for the
      // legend.
      DefaultDataSet chartDataSet_1 = new DefaultDataSet(this.beamPowerDataLoggerRequest.getDevice());
      scatterChartRenderer.setDataSet(chartDataSet_1);
      scatterChartRenderer.setStyle(0, new Style(lineChart.getDefaultColors()[0].darker(),lineChart.getDefaultColors()[0]));   
      /* Add the renderer to the first Y axis */
      lineChart.addRenderer(0, scatterChartRenderer);
      
      /* Fetch and add the data to the renderer */
      this.addDataLoggerData(lineChart, lineChart.getRenderersCount()-1, 0, this.beamPowerDataLoggerRequest, startDate, endDate);    
    }
    
    /* 
     * Add the beam sum data to the chart
     */
    if(this.beamSumDataLoggerRequest != null){
      /* No separate axis or renderer is created for the beam sum data; no
       * renderer is changed and only the beam sum statistics are collected.
       */
      
      /* Fetch and add the data to the renderer */   
      this.addDataLoggerData(lineChart, lineChart.getRenderersCount()-1, 0, this.beamSumDataLoggerRequest, startDate, endDate);
    }
    
    /*
     * Add the mean cycle spacing data to the chart 
     */
    if(this.meanCycleSpacingDataLoggerRequest != null){
      // A second Y axis exists only when a spacing request is set, so index 1 is valid only inside
      // this block.
      lineChart.addYAxis(true, false);
      /* Configure second Y axis (mean cycle spacing) labels and line colors */
      lineChart.getYScale(1).setTitle("Mean One Hour Cycle Spacing (S)");
      // Color index 2 is shared with the spacing markers below, so the axis title matches its
      // data.
      lineChart.getYScale(1).getTitleRenderer().setForeground(lineChart.getDefaultColors()[2].darker());
      lineChart.getYScale(1).getTitleRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
      lineChart.getYScale(1).getTitleRenderer().setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      lineChart.getYScale(1).getLabelRenderer().setForeground(Color.BLACK);
      lineChart.getYScale(1).getLabelRenderer().setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
      // The spacing axis also has a fixed range, 1.0 to 2.0 s.
      lineChart.getYAxis(1).setRange(1.0, 2.0);
      
      /* Add points to data to the line chart */
      ScatterChartRenderer scatterChartRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
      scatterChartRenderer.setMarkerSize(1); 
      DefaultDataSet chartDataSet_1 = new DefaultDataSet(this.meanCycleSpacingDataLoggerRequest.getDevice());
      scatterChartRenderer.setDataSet(chartDataSet_1);
      scatterChartRenderer.setStyle(0, new Style(lineChart.getDefaultColors()[2].darker(),lineChart.getDefaultColors()[2]));   
      /* Add the renderer to the second Y axis */
      lineChart.addRenderer(1, scatterChartRenderer);
      
      /* Fetch and add the data to the renderer */
      this.addDataLoggerData(lineChart, lineChart.getRenderersCount()-1, 0, this.meanCycleSpacingDataLoggerRequest, startDate, endDate);    
    }
    
    /* Create a line chart data indicator for the beam power goal line */
    DataIndicator beamGoalPowerDataIndicator = new DataIndicator(2, this.goalBeamPower, "");
    // The goal line is added whether or not any request is set. Its stroke below is 1.5 px wide,
    // dashed 5 px on and 5 px off.
    beamGoalPowerDataIndicator.setTextLocation(0.0);
    // Draw dashed red line
    beamGoalPowerDataIndicator.setStyle(new Style(
        new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 5.0f, 5.0f }, 5.0f),
        Color.RED,
        Color.RED));
    /* Add the line to the on screen chart */
    lineChart.addDecoration(beamGoalPowerDataIndicator);
        
    // Add a text area annotation box showing statistics of the one hour data
    if(this.maxBeamPowerDate != null){
      /* Creates a chart annotation box with some useful information */
      ChartAnnotation annotationBox = new ChartAnnotation(String.format("  Max 1 Hour Power: %1$.2f kW\n" +
                                                                        "  Max 1 Hour Sum: %2$.2f E16\n" +
                                                                        "  Avg 1 Hour Power: %3$.2f kW\n" +
                                                                        "  Avg 1 Hour Sum: %4$.2f E16\n" +
                                                                        "  Avg 1 Hour Mean Cycle Spacing: %5$.2f S\n" +
                                                                        "  Best Hour End: %6$tm/%6$td/%6$tY %6$tH:%6$tM:%6$tS ",
                                                                        this.maxBeamPower,
                                                                        this.maxBeamSum,
                                                                        (this.sumBeamPower/this.beamPowerDataCount),
                                                                        (this.sumBeamSum/this.beamSumDataCount),
                                                                        (this.sumMeanCycleSpacing/this.meanCycleSpacingDataCount),
                                                                        this.maxBeamPowerDate),
                                                   lineChart.getPreferredSize().width - 125,
                                                   5.0, false);
      annotationBox.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);  // Horizontally align text within the box
      annotationBox.getLabelRenderer().setVerticalAlignment(SwingConstants.TOP);      // Vertically align the text within box
      annotationBox.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);         // Align the text lines within the box
      annotationBox.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      annotationBox.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));  // RGBA pale yellow, transparent
      annotationBox.getLabelRenderer().setFont(this.getFont().deriveFont(11.0f));
      
      /* Add the annotation box to the on screen chart */
      lineChart.addDecoration(annotationBox);
      
      // Highlight the hour of data ending at the best hour
      DataIndicator hiliteDateIndicator = new DataIndicator(3,
                                                            new DataRange(Math.max(this.maxBeamPowerDate.getTime() - 1000L * 3600, startDate.getTime()),
                                                                          Math.min(this.maxBeamPowerDate.getTime(), endDate.getTime())), "");  
      // Set the highlight transparency
      hiliteDateIndicator.getStyle().setStrokeColor(
        new Color(hiliteDateIndicator.getStyle().getStrokeColor().getRed(), 
                  hiliteDateIndicator.getStyle().getStrokeColor().getBlue(), 
                  hiliteDateIndicator.getStyle().getStrokeColor().getGreen(), 100));
      
      // Set the highlight line thickness
      hiliteDateIndicator.getStyle().setStroke(new BasicStroke(0.0f));
      
      // Add the highlight box to the on screen chart
      lineChart.addDecoration(hiliteDateIndicator);
    }
    
    logger.log(Level.INFO, 
               String.format("Chart datalogger data added. Heap %1$d used, %2$d free", 
                             Runtime.getRuntime().totalMemory() / 1024 / 1024,
                             Runtime.getRuntime().freeMemory() / 1024 / 1024));
    
    /* Create the update time label */
    JLabel lblSaveImageInfo = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
    lblSaveImageInfo.setHorizontalAlignment(SwingConstants.RIGHT);
    lblSaveImageInfo.setForeground(Color.BLACK);
    lblSaveImageInfo.setFont(this.getFont().deriveFont(10.0f));
    
    /* Add a title */
    JLabel lblTitle = new JLabel(String.format("%1$s", this.chartTitle));
    lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
    lblTitle.setForeground(Color.BLACK);
    lblTitle.setFont(this.getFont().deriveFont(Font.BOLD, 12.0f));
    
    JPanel pnlChartTitlePanel = new JPanel(new BorderLayout(0, 0));
    pnlChartTitlePanel.setBackground(lineChart.getArea().getBackground());
    // The left and right padding match the chart area margins of 65 and 55, so the title is
    // centred over the plot rather than the whole component.
    pnlChartTitlePanel.setBorder(BorderFactory.createEmptyBorder(5, 65, 0, 55));
    pnlChartTitlePanel.add(lblTitle, BorderLayout.CENTER);
    pnlChartTitlePanel.add(lblSaveImageInfo, BorderLayout.EAST);
    		    
    /* Add the made title panel to north of the chart */
    lineChart.add(pnlChartTitlePanel, BorderLayout.NORTH);
    
    /* Turn "on" auto refresh for the chart */
    lineChart.setAdjusting(false);
    
    return lineChart;
  }

  @Override
  public void run() {  
    try {
      // Only when every step succeeds is the thread marked complete. Any throwable is logged and
      // swallowed, leaving the completion flag unset.
      super.run();
      logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", this.name));
      
      if(this.isChartUpdateTime()){
        this.updateChart();
      }
      
      this.setIsComplete(true); // Mark the worker thread as complete
    }  
    catch(Throwable t) {
      logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", this.name), t);
      t.printStackTrace();
    }    
  }
  
  @Override
  protected void updateChart() throws Exception, Error {
    logger.log(Level.INFO, "Updating chart...");  
    
    // The end time is truncated to the whole minute and the start is one chartTimeSpan earlier.
    // For example, a run at 14:37:42.512 with a span of 86,400,000 ms charts 14:37:00 yesterday to
    // 14:37:00 today.
    Calendar end_calendar = Calendar.getInstance();
    end_calendar.setTime(new Date());                             // Sets now date and time
    end_calendar.set(Calendar.SECOND, 0);                         // Clear the seconds
    end_calendar.set(Calendar.MILLISECOND, 0);                    // Clears the milliseconds
    Date endDate = end_calendar.getTime();                  // Declare the calculated end date
    Date startDate = new Date(endDate.getTime() - this.chartTimeSpan);
    
    /* Create the target chart */ 
    Chart beamPowerChart = this.getLineChart(this.chartSize, startDate, endDate);
    
    logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", 
                                 Runtime.getRuntime().totalMemory() / 1024 / 1024, 
                                 Runtime.getRuntime().freeMemory() / 1024 / 1024));    
  
    File imageFile = new File(this.chartFilePath);
    // Opening the stream creates or truncates the file before rendering. A failed render can
    // therefore leave an empty or partial image. The finally block still closes the stream.
    FileOutputStream outputStream = new FileOutputStream(imageFile);
    try {
      this.toImage(beamPowerChart, outputStream, IOUtils.ImageFormat.PNG);  
      logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free",
                                           imageFile,
                                           Runtime.getRuntime().totalMemory() / 1024 / 1024,
                                           Runtime.getRuntime().freeMemory() / 1024 / 1024));
    }
    finally {
      outputStream.close();
    }    
  }
  
  /**
   * Fetches one device's logged data for the window and feeds it to the data set at rendererIndex
   * and dataSetIndex. That data set must already exist and be a DefaultDataSet. The call blocks
   * until the DAQ job completes, so statistics are final once it returns.
   */
  private void addDataLoggerData(final Chart chart, 
                                 final Integer rendererIndex,
                                 final Integer dataSetIndex, 
                                 final MIChartsDataLoggerRequest dataLoggerRequest, 
                                 Date startDate, Date endDate) throws Exception, Error 
  {
    /* Set graph legend name */
    // The beam sum data is not plotted, so it has no data set of its own.
    final boolean plotted = (dataLoggerRequest != this.beamSumDataLoggerRequest);
    if (plotted) {
      DefaultDataSet renderer_dataset = (DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex);  
      // The legend label is built from device, logger and event, with %S upper-casing device and
      // event.
      renderer_dataset.setName(String.format("%1$S (%2$s %3$S)", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
    }
    
    /* DAQ job variables */
    DaqUser daqUser = ApplicationManager.isInitialized() ? (DaqUser)ApplicationManager.getDaqUser(true) : new DaqUser(this.getName());
    DaqJob job = null;   
    DaqJobControl jobCtl = new DaqJobControl(null, null, null, true);
    DataLoggerSource dls = null;
    LoggerRetrievalEvent lre = null;
    DataLoggerRetrievalItem drt = null;
    DataLoggerPlotRequest dpr = null;
    DelegatingCallbackDisposition dcd = null;
    
    dls = new DataLoggerSource(dataLoggerRequest.getLogger());
    
    /* 
     * Create a delegating callback disposition system. The DataLoggerCallback class will
     * add data to the specified renderer in a line chart.
     */
    dcd = new DelegatingCallbackDisposition(new MIChartsNuMIBeamPowerLineChartThread.DataLoggerCallback(chart, rendererIndex, dataSetIndex));
    
    /* Request a data logger job */
    dpr = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
    
    // The retrieval window is the same start and end as the chart's x axis range.
    lre = new LoggerRetrievalEvent(startDate, 
                                   endDate,
                                   false, 
                                   0, 
                                   0, 
                                   0, 
                                   -1, 
                                   dataLoggerRequest.getEvent().toString());
    
    drt = new DataLoggerRetrievalItem();
    /* Add the new plotter job request to the retrieval item */
    drt.add(dpr);
    job = new DaqJob(dls, dcd, drt, lre, daqUser, jobCtl);
    // The job is started only after setup finishes.
    job.waitForSetup();
    job.start();
    if (plotted) {
      ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(true);
    }
    
    // Wait for the job to complete while the data set is in adjusting mode
    job.waitForCompletion();
    // The job is stopped and its references cleared before the data set leaves adjusting mode.
    job.stop();          
    job.clearReferences();
    if (plotted) {
      ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(false);
    }
    logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));    
  } 
 
  /**
   *  This private class plots returned data from a logger and collects the
   *  beam power, beam sum and mean cycle spacing statistics of the outer class.
   */
  private class DataLoggerCallback implements PlotCallback {
    /**
     * These indices pick the data set that receives plotted points. The beam sum branch never uses
     * them.
     */
    private Chart chart;
    private Integer rendererIndex;
    private Integer dataSetIndex;
    
    DataLoggerCallback(Chart chart, Integer rendererIndex, Integer dataSetIndex) { 
      this.chart = chart; 
      this.rendererIndex = rendererIndex;
      this.dataSetIndex = dataSetIndex;
    }
    
    @Override
    public void plotData(final Object ref,              // object reference
                         final Date d,                  // reference event date
                         final CollectionContext ctx,   // collection context
                         final int status,              // Acnet status
                         final int meas_count,          // number of measurements
                         final long[] time,             // times of measurements
                         final short[] state,
                         final double[] data)           // data collected
    {
        try {
        // Only status 0 batches are used. Any other status logs the ACNET error and drops the
        // whole batch.
        if(status == 0) {
          // A batch where data and time are missing or differ in length is ignored without
          // logging.
          if (data != null && time != null && data.length == time.length) {      
            // Batches are routed by comparing the logged name, ignoring case, with the power and
            // sum device names. Any other name falls through to the mean cycle spacing branch.
            if (MIChartsNuMIBeamPowerLineChartThread.this.beamPowerDataLoggerRequest != null && ((DataLoggerPlotRequest)ref).getLoggedName().equalsIgnoreCase(MIChartsNuMIBeamPowerLineChartThread.this.beamPowerDataLoggerRequest.getDevice())) {
              MIChartsNuMIBeamPowerLineChartThread.this.beamPowerDataCount += data.length;
              
             for (int i = 0; i < data.length; i++) {
                MIChartsNuMIBeamPowerLineChartThread.this.sumBeamPower += data[i];
                
                // A strict comparison keeps the earliest time of a tied maximum. The maximum
                // starts at 0.0, so if no power value exceeds zero, maxBeamPowerDate stays null
                // and the annotation and highlight are not drawn.
                if (data[i] > MIChartsNuMIBeamPowerLineChartThread.this.maxBeamPower) {
                  MIChartsNuMIBeamPowerLineChartThread.this.maxBeamPower = data[i];
                  // The x axis range is in Date milliseconds, so each logged time is divided by
                  // 1000 to match.
                  MIChartsNuMIBeamPowerLineChartThread.this.maxBeamPowerDate = new Date(time[i]/1000);
                }
                
                // Each point is plotted at the same time/1000 value used for maxBeamPowerDate.
                this.chart.getRenderer(this.rendererIndex).getDataSource().getDataSet(this.dataSetIndex).add(time[i]/1000, data[i]);
              }
            }
             else if (MIChartsNuMIBeamPowerLineChartThread.this.beamSumDataLoggerRequest != null && ((DataLoggerPlotRequest)ref).getLoggedName().equalsIgnoreCase(MIChartsNuMIBeamPowerLineChartThread.this.beamSumDataLoggerRequest.getDevice())) {
              MIChartsNuMIBeamPowerLineChartThread.this.beamSumDataCount += data.length;
              
              for (int i = 0; i < data.length; i++) {
                MIChartsNuMIBeamPowerLineChartThread.this.sumBeamSum += data[i];
                
                if (data[i] > MIChartsNuMIBeamPowerLineChartThread.this.maxBeamSum) {
                  MIChartsNuMIBeamPowerLineChartThread.this.maxBeamSum = data[i];
                }
                // The beam sum data is not added to the chart, only to the statistics
              }
            }
            else {
              // Counts and sums every value in the batch. The mean spacing has no maximum tracked.
              MIChartsNuMIBeamPowerLineChartThread.this.meanCycleSpacingDataCount += data.length;
              
              for (int i = 0; i < data.length; i++) {
                MIChartsNuMIBeamPowerLineChartThread.this.sumMeanCycleSpacing += data[i];
                
                this.chart.getRenderer(this.rendererIndex).getDataSource().getDataSet(this.dataSetIndex).add(time[i]/1000, data[i]);
              }
            }
          }
        }
        else {
          logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.",((WhatDaq)ref).getDeviceName(), AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToText(status)));
        }
        } catch(Exception e) {
          // The exception is caught here, so it never reaches the DAQ job. Points added before the
          // failure stay in the data set.
          logger.log(Level.WARNING, "Exception occured trying to add datalogger data.",e);
          e.printStackTrace();      
        }
    } 
  }
  
  @Override
  protected boolean isChartUpdateTime() {
    boolean result = super.isChartUpdateTime();
    
    if(result) {
      // Logs only when an update is due, so idle checks stay silent at INFO level.
      logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.",this.name)); 
    }
    
    return result;
  }
}
