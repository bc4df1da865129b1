/*
 * Builds a time-series line chart of data-logger values for a rolling window that ends at the
 * current whole minute, and writes it as a PNG to a configured path. run calls the superclass run,
 * then calls updateChart when isChartUpdateTime allows. updateChart computes the window, and
 * getLineChart sets up the axes and the title panel. For each request, addDataLoggerData runs a
 * DAQ job and blocks until it finishes, while a DataLoggerCallback appends the returned points
 * into that request's data set. Requests are therefore fetched one after another, and the chart is
 * complete before it is rendered; its Y range comes from the bounds given at construction.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.PolylineChartRenderer;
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

public class MIChartsLCWLeaksLineChartThread extends MIChartsChartThread {

    private static final Logger logger = Logger.getLogger(MIChartsLCWLeaksLineChartThread.class.getName());

    /**
     * One request per plotted series; when null, the chart is still drawn with axes and title but
     * no data.
     */
    private MIChartsDataLoggerRequest[] dataLoggerRequests;
    /**
     * Bounds of the single Y axis; both are unboxed in getLineChart, so a null value throws
     * NullPointerException when the chart is built, not when the thread is constructed.
     */
    private Double yMinimum;
    private Double yMaximum;

    public MIChartsLCWLeaksLineChartThread(String name, String title, int[] xLocations, int[] yLocations, int[] spans, Boolean active, Dimension chartSize, String chartFilePath, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum, Double yMaximum) {
        super(name, title, xLocations, yLocations, spans, active, chartSize, chartFilePath, chartTimeSpan);
        this.dataLoggerRequests = dataLoggerRequests;
        this.yMinimum = yMinimum;
        this.yMaximum = yMaximum;
    }

    /**
     * Shorter form for charts without grid placement: passes null for x locations, y locations and
     * spans, and false for active.
     */
    public MIChartsLCWLeaksLineChartThread(String name, String title, Dimension chartSize, String chartFilePath, Long chartTimeSpan, MIChartsDataLoggerRequest[] dataLoggerRequests, Double yMinimum, Double yMaximum) {
        this(name, title, null, null, null, false, chartSize, chartFilePath, chartTimeSpan, dataLoggerRequests, yMinimum, yMaximum);
    }

    
    // Create a line chart for a given chart size and the start and end times.
    private Chart getLineChart(Dimension chartSize, Date startTime, Date endTime) throws Exception, Error {

        // Adjusting stays on for the whole build and is switched off only at the end, after every
        // series and the title panel are attached.
        Chart chart = new Chart();
        chart.setAdjusting(true);

        // The label format follows the window length: over 7 days keeps the full date, over 1 day
        // and up to 7 days drops the year, over 1 hour and up to 1 day shows only hours and
        // minutes, and 1 hour or less adds seconds. Example: a 3-day window is 259,200,000 ms,
        // above 86,400,000 and not above 604,800,000, so labels read MM/dd HH:mm. The int products
        // stay below Integer.MAX_VALUE, so the constants do not overflow.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
        if (((endTime.getTime() - startTime.getTime()) <= (7 * 24 * 60 * 60 * 1000))
                && ((endTime.getTime() - startTime.getTime()) > (24 * 60 * 60 * 1000))) {
            simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        } else if (((endTime.getTime() - startTime.getTime()) <= (24 * 60 * 60 * 1000))
                && ((endTime.getTime() - startTime.getTime()) > (60 * 60 * 1000))) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        } else if ((endTime.getTime() - startTime.getTime()) <= (60 * 60 * 1000)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        }
        
        TimeStepsDefinition timeStepsDefinition = new TimeStepsDefinition();
        timeStepsDefinition.setDateFormat(simpleDateFormat);
         
        chart.setPreferredSize(chartSize);
        chart.setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.setAntiAliasing(true);
        chart.setAntiAliasingText(true);
        chart.setDoubleBuffered(false);

        chart.addYAxis(true, false);

        chart.getXScale().setTitle("Date");
        chart.getXScale().setStepsDefinition(timeStepsDefinition);
        chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
        chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
        chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        // X range is in epoch milliseconds, taken directly from the window's start and end.
        chart.getXAxis().setRange(startTime.getTime(), endTime.getTime());
        chart.getXGrid().setDrawOrder(2);
        chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
          
        chart.getYScale(0).setTitle("Gallons");
        chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
        chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
        chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getYAxis(0).setRange(yMinimum.doubleValue(), yMaximum.doubleValue());
        chart.getYGrid(0).setDrawOrder(2);
        chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);

        // Left and right margins of 50 and 25 match the title panel's empty border below, so the
        // title lines up with the plot area.
        chart.getArea().setMargins(new Insets(5, 50, 50, 25));
        chart.getArea().setBackground(Color.WHITE);

        chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));

        chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
        chart.setLegendVisible(true);

        // Add the data logger data to the chart renderers.
        if (dataLoggerRequests != null) {
            // Each request gets its own renderer on Y axis 0 with a fresh data set named after the
            // device, all drawn with the same blue stroke of width 1.5. The index passed on is the
            // renderer count minus one, which relies on the renderer just added being the last one
            // counted.
            for (int i = 0; i < dataLoggerRequests.length; i++) {
                PolylineChartRenderer cr = new PolylineChartRenderer();
                Style style = new Style(new BasicStroke(1.5f), Color.BLUE, Color.BLUE);
                cr.setStyle(0, style);

                cr.setDataSet(new DefaultDataSet(dataLoggerRequests[i].getDevice()));
                chart.addRenderer(0, cr);

                // Blocks until this request's retrieval job completes, so series are fetched
                // strictly in array order.
                addDataLoggerData(chart, chart.getRenderersCount() - 1, 0, dataLoggerRequests[i], startTime, endTime);
            }
        }

        // Heap figures are whole MiB from integer division of totalMemory and freeMemory.
        logger.log(Level.INFO, String.format("Chart datalogger data added. Heap %1$d used, %2$d free", (Runtime.getRuntime().totalMemory() / 1024 / 1024), (Runtime.getRuntime().freeMemory() / 1024 / 1024)));

        // Time at which this chart was built, not the end of the data window.
        JLabel date = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", new Date()));
        date.setHorizontalAlignment(JLabel.RIGHT);
        date.setForeground(Color.BLACK);
        date.setFont(new Font("SansSerif", Font.PLAIN, 10));

        JLabel title = new JLabel(String.format("%1$s", chartTitle));
        title.setHorizontalAlignment(JLabel.CENTER);
        title.setForeground(Color.BLACK);
        title.setFont(new Font("SansSerif", Font.BOLD, 12));

        JPanel chartTitlePanel = new JPanel(new BorderLayout(0, 0));
        chartTitlePanel.setBackground(chart.getArea().getBackground());
        chartTitlePanel.setBorder(BorderFactory.createEmptyBorder(5, 50, 0, 25));
        chartTitlePanel.add(title, BorderLayout.CENTER);
        chartTitlePanel.add(date, BorderLayout.EAST);
        chart.add(chartTitlePanel, BorderLayout.NORTH);
        
        chart.setAdjusting(false);

        return chart;
    }

    public void run() {

        try {

            // The superclass run happens before the update check and may itself throw into the
            // catch below.
            super.run();

            logger.log(Level.FINE, String.format("Thread \"%1$s\" started.", name));

            if (isChartUpdateTime()) {
                updateChart();
            }
            
            // Reached only when nothing above threw; a Throwable skips it, so after a failure the
            // thread is logged but not marked complete.
            setIsComplete(true);

        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, String.format("Throwable occured in thread \"%1$s\".", name), throwable);
            throwable.printStackTrace();;
        }

    }
    
    // Update (recreate) the chart.
    protected void updateChart() throws Exception, Error {
        
        logger.log(Level.INFO, "Updating chart...");
        
        // The end is the current time truncated to the whole minute, and the start is
        // chartTimeSpan milliseconds earlier. Example: at 10:37:42.500 with a span of 3,600,000
        // ms, the window runs from 09:37:00.000 to 10:37:00.000, so getLineChart picks HH:mm:ss. A
        // null chartTimeSpan throws NullPointerException here.
        Calendar endChartTime = Calendar.getInstance();
        endChartTime.setTime(new Date());
        endChartTime.set(Calendar.SECOND, 0);
        endChartTime.set(Calendar.MILLISECOND, 0);
         
        Date endTime = endChartTime.getTime();
        Date startTime = new Date(endTime.getTime() - chartTimeSpan.longValue());

        Chart chart = getLineChart(chartSize, startTime, endTime);
        
        logger.log(Level.INFO, String.format("Writting chart to file... Heap %1$d used, %2$d free", (Runtime.getRuntime().totalMemory() / 1024 / 1024), (Runtime.getRuntime().freeMemory() / 1024 / 1024)));
        
        // The stream is opened only after the chart and all its data are ready; FileOutputStream
        // truncates an existing file on open, so a failure during retrieval leaves the previous
        // image in place.
        File chartImageFile = new File(this.chartFilePath);
        FileOutputStream chartImageFileOutputStream = new FileOutputStream(chartImageFile);
        
        try {
            toImage(chart, chartImageFileOutputStream, IOUtils.ImageFormat.PNG);
            logger.log(Level.INFO, String.format("Chart image written to file: '%1$s'. Heap %2$d used, %3$d free", chartImageFile, (Runtime.getRuntime().totalMemory() / 1024 / 1024), (Runtime.getRuntime().freeMemory() / 1024 / 1024)));
        }
        finally {
            // Closed even when toImage throws.
            chartImageFileOutputStream.close();
        }
        
    }
    
    /**
     * Names the target data set, then runs one DAQ job for the device over the window and waits
     * for it; points arrive through DataLoggerCallback, which writes into the data set at
     * rendererNumber and dataSetNumber of this chart. In the name, device and event are forced to
     * upper case by %S and the logger is left as given.
     */
    private void addDataLoggerData(Chart chart, Integer rendererNumber, Integer dataSetNumber, MIChartsDataLoggerRequest dataLoggerRequest, Date startTime, Date endTime) throws Exception, Error {
        

        ((DefaultDataSet)chart.getRenderer(rendererNumber).getDataSource().getDataSet(dataSetNumber)).setName(String.format("%1$S (%2$s %3$S)", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
        

        // The DAQ user is looked up by getName(), and the retrieval event covers startTime to
        // endTime for the request's event string.
        DaqUser user = DaqUser.get(getName());
        DataLoggerSource dataLoggerData = new DataLoggerSource(dataLoggerRequest.getLogger());
        DelegatingCallbackDisposition delegatingCallbackDisposition = new DelegatingCallbackDisposition(new DataLoggerCallback(chart, rendererNumber, dataSetNumber));
        DataLoggerPlotRequest plotRequest = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
        DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
        LoggerRetrievalEvent loggerRetrievalEvent = new LoggerRetrievalEvent(startTime, endTime, false, 0, 0, 0, -1, dataLoggerRequest.getEvent().toString());
        DataLoggerRetrievalItem dataLoggerRetrievalItem = new DataLoggerRetrievalItem();
        dataLoggerRetrievalItem.add(plotRequest);
        DaqJob daqJob = new DaqJob(dataLoggerData, delegatingCallbackDisposition, dataLoggerRetrievalItem, loggerRetrievalEvent, user, daqJobControl);
        // Setup is awaited before start; the data set is marked adjusting after start and cleared
        // only after the job has completed, been stopped and released its references.
        daqJob.waitForSetup();
        daqJob.start();

        ((DefaultDataSet)chart.getRenderer(rendererNumber).getDataSource().getDataSet(dataSetNumber)).setAdjusting(true);
        
        daqJob.waitForCompletion();
        daqJob.stop();
        daqJob.clearReferences();

        ((DefaultDataSet)chart.getRenderer(rendererNumber).getDataSource().getDataSet(dataSetNumber)).setAdjusting(false);
        
        logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
        
    }
    
    /**
     * Receives retrieved points for one series; it keeps the chart and the two indices rather than
     * the data set, and looks the data set up again for every point.
     */
    private class DataLoggerCallback implements PlotCallback {

        private Chart chart;
        private Integer rendererNumber;
        private Integer dataSetNumber;
        
        DataLoggerCallback(Chart chart, Integer rendererNumber, Integer dataSetNumber) {
            this.chart = chart;
            this.rendererNumber = rendererNumber;
            this.dataSetNumber = dataSetNumber;
        }
        @Override
        public void plotData(Object plotRequesitId, Date jobStartTime, CollectionContext collectionContext, int returnStatus, int errorCode, long[] timeStamps, short[] alarmStatuses, double[] values) {
            
            try {
                
                // A zero return status means data was delivered; any other status is only logged,
                // and no points are added.
                if (returnStatus == 0) {
                    
                    if ((values != null) && (timeStamps != null)) {
                        // Null arrays, or arrays of different lengths, are dropped without any log
                        // entry.
                        if (values.length == timeStamps.length) {

                            for (int i = 0; i < values.length; i++) {
                                 // X is the timestamp divided by 1000 with integer division, so
                                 // 1,500 becomes 1; Y is the value as received.
                                 this.chart.getRenderer(this.rendererNumber).getDataSource().getDataSet(this.dataSetNumber).add(timeStamps[i] / 1000L, values[i]);
                            }
                            
                        }
                    }

                }
                 else {
                     // The request id is cast to WhatDaq for the device name; if the cast fails,
                     // the ClassCastException lands in the catch below.
                     logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)plotRequesitId).getDeviceName(), AcnetError.errorCodeToNumericText(returnStatus), AcnetError.errorCodeToText(returnStatus)));
                }
                
            }
            catch (Exception exception) {
                // Exceptions are logged and swallowed, so they never leave plotData.
                logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", exception);
                exception.printStackTrace();;
            }

        }
    }
    
    /**
     * Returns the superclass's decision unchanged, adding an INFO log entry when an update is due.
     */
    protected boolean isChartUpdateTime() {
        
        boolean isChartUpdateTime = super.isChartUpdateTime();
        
        if (isChartUpdateTime)
            logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", name));
        
        return isChartUpdateTime;
        
    }

}
