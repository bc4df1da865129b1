/*
 * Builds and rebuilds a time chart for a rolling window that ends at the current time. It draws
 * stair-step series counting how many database downtimes overlap at each moment on the second y
 * axis, and scatter series of logged device readings on the first. updateChart clears the panel,
 * then calls addDownTimeData for each downtime request and addDataLoggerData for each logger
 * request. addDownTimeData runs an SQL query, clamps the rows, counts overlaps and adds a summary
 * box; addDataLoggerData runs a blocking DAQ job whose DataLoggerCallback appends points. Both
 * helpers find their data set by renderer index, so each renderer is added to the chart just
 * before its helper runs.
 */
package gov.velvetro.controls.webapps.MICharts.Threads;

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
import gov.velvetro.controls.webapps.MICharts.MIChartsChartFactory;
import gov.velvetro.controls.webapps.MICharts.MIChartsDataLoggerRequest;
import gov.velvetro.controls.webapps.MICharts.MIChartsDownTimeRequest;
import gov.velvetro.controls.webapps.MICharts.MIChartsNoHeaderLegend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MIChartsDownTimeLineChartThread extends MIChartsChartThread
  {
    private static final Logger logger = Logger.getLogger(MIChartsDownTimeLineChartThread.class.getName());

    /**
     * Either array may be null, which skips that kind of series; each entry becomes one renderer
     * with one data set.
     */
    private MIChartsDownTimeRequest[] downTimeRequests;
    private MIChartsDataLoggerRequest[] dataLoggerRequests;
    
    public MIChartsDownTimeLineChartThread(String name, String chartTitle, int[] requestColumns, int[] requestRows,
            int[] requestSpans, Boolean requestMerged, Dimension chartSize, String chartLogFormat, Long chartTimeSpan,
            MIChartsDownTimeRequest[] downTimeRequests, MIChartsDataLoggerRequest[] dataLoggerRequests)
      {
        super(name, chartTitle, requestColumns, requestRows, requestSpans, requestMerged, chartSize, chartLogFormat, chartTimeSpan);
        
        this.downTimeRequests = downTimeRequests;
        this.dataLoggerRequests = dataLoggerRequests;
      }
    
    /**
     * Convenience form that passes null column, row and span arrays and an unmerged flag, leaving
     * those layout settings to the superclass.
     */
    public MIChartsDownTimeLineChartThread(String name, String chartTitle, Dimension chartSize, String chartLogFormat, Long chartTimeSpan,
            MIChartsDownTimeRequest[] downTimeRequests, MIChartsDataLoggerRequest[] dataLoggerRequests)
      {
        this(name, chartTitle, null, null, null, false, chartSize, chartLogFormat, chartTimeSpan, downTimeRequests, dataLoggerRequests);
      }
      
    /**
     * Rebuilds the whole chart from nothing on every call, so earlier series and annotations never
     * carry over. The window is [now - chartTimeSpan, now], and every query, clamp and axis range
     * below uses these same two Date objects.
     */
    @Override
    protected void updateChart() throws Exception, Error
      {
        logger.log(Level.INFO, "Updating chart...");
        
        // Both labels and the chart are added back below, so the panel must be emptied first or
        // the old components would stay under the new ones.
        this.getChartPanel().removeAll();
        
        Date endTimestamp = new Date();
        Date beginTimestamp = new Date(endTimestamp.getTime() - this.chartTimeSpan);
             
        JLabel chartTitleLabel = new JLabel(this.chartTitle);
        chartTitleLabel.setVerticalAlignment(SwingConstants.CENTER);
        chartTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        chartTitleLabel.setOpaque(false);
        chartTitleLabel.setForeground(Color.BLACK);
        chartTitleLabel.setFont(MIChartsChartFactory.getFont().deriveFont(Font.BOLD, 16.0f));
        chartTitleLabel.setSize(new Dimension(this.getChartPanel().getSize().width, 35));
        // Both labels are placed at the origin with the same 35 pixel height, so they overlap: the
        // title is centred and the update time is right-aligned, kept 25 pixels from the edge by
        // its empty border.
        this.getChartPanel().add(chartTitleLabel, new Point(0, 0));
        
        JLabel updateTimeLabel = new JLabel(String.format("Updated %1$tm/%1$td/%1$tY %1$tH:%1$tM:%1$tS", endTimestamp));
        updateTimeLabel.setVerticalAlignment(SwingConstants.CENTER);
        updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        updateTimeLabel.setOpaque(false);
        updateTimeLabel.setForeground(Color.BLACK);
        updateTimeLabel.setFont(MIChartsChartFactory.getFont().deriveFont(12.0f));
        updateTimeLabel.setSize(new Dimension(this.getChartPanel().getSize().width, 35));
        updateTimeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
        this.getChartPanel().add(updateTimeLabel, new Point(0, 0));
        
        // The tick label format narrows as the window shrinks. A span over 7 days keeps this full
        // default, over 1 day to 7 days drops the year, over 1 hour to 1 day shows only HH:mm, and
        // 1 hour or less adds seconds. For example a 12 hour span gives "HH:mm".
        SimpleDateFormat labelFormat = new SimpleDateFormat("MM/dd/yy HH:mm");        
              
        if ((endTimestamp.getTime() - beginTimestamp.getTime()) <= (24 * 3600 * 7 * 1000L) && (endTimestamp.getTime() - beginTimestamp.getTime()) > (24 * 3600 * 1000L))
          labelFormat = new SimpleDateFormat("MM/dd HH:mm");
        else if ((endTimestamp.getTime() - beginTimestamp.getTime()) <= (24 * 3600 * 1000L) && (endTimestamp.getTime() - beginTimestamp.getTime()) > (3600 * 1000L))
          labelFormat = new SimpleDateFormat("HH:mm");
        else if ((endTimestamp.getTime() - beginTimestamp.getTime()) <= (3600 * 1000L))
          labelFormat = new SimpleDateFormat("HH:mm:ss");
        
        Chart chart = new Chart();
        // Adjusting mode brackets all of the configuration and series loading; it is turned off
        // only after the legend is replaced.
        chart.setAdjusting(true);
        TimeStepsDefinition stepsDefinition = new TimeStepsDefinition();
        stepsDefinition.setDateFormat(labelFormat);
        // The chart takes the panel height minus the 35 pixel title strip and is later placed
        // directly below that strip.
        chart.setSize(new Dimension(this.getChartPanel().getSize().width, this.getChartPanel().getSize().height - chartTitleLabel.getSize().height));
        chart.setFont(MIChartsChartFactory.getFont());
        chart.setAntiAliasing(true);
        chart.setAntiAliasingText(true);
        chart.setDoubleBuffered(false);
        chart.getXScale().setTitle("Date");
        chart.getXScale().setStepsDefinition(stepsDefinition);
        chart.getXScale().getTitleRenderer().setForeground(Color.BLACK);
        chart.getXScale().getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getXScale().getLabelRenderer().setForeground(Color.BLACK);
        chart.getXScale().getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        // The x axis is in epoch milliseconds, which is the unit used for the downtime points and
        // the range checks below.
        chart.getXAxis().setRange(beginTimestamp.getTime(), endTimestamp.getTime());
        chart.getXGrid().setDrawOrder(2);
        chart.getXGrid().setMajorColor(Color.LIGHT_GRAY);
        chart.getYScale(0).setTitle("Intensity (E12)");
        chart.getYScale(0).getTitleRenderer().setForeground(Color.BLACK);
        chart.getYScale(0).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getYScale(0).getLabelRenderer().setForeground(Color.BLACK);
        chart.getYScale(0).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12)); 
        // Y axis 0 holds the logged intensity readings and is fixed to 0 to 60.
        chart.getYAxis(0).setRange(0.0, 60.0);
        chart.getYGrid(0).setDrawOrder(2);
        chart.getYGrid(0).setMajorColor(Color.LIGHT_GRAY);
        chart.getYScale(1).setTitle("Concurrent Downtimes");
        chart.getYScale(1).getTitleRenderer().setForeground(Color.BLACK);
        chart.getYScale(1).getTitleRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        chart.getYScale(1).getLabelRenderer().setForeground(Color.BLACK);
        chart.getYScale(1).getLabelRenderer().setFont(new Font("SansSerif", Font.BOLD, 12));
        ((DefaultStepsDefinition)chart.getYScale(1).getStepsDefinition()).setStepUnit(1.0);
        chart.getYAxis(1).setAutoMax(false);
        chart.getYAxis(1).setMax(3.5);
        chart.getYAxis(1).setAutoVisibleRange(true);
        chart.getArea().setMargins(new Insets(5, 50, 50, 50));
        chart.getArea().setBackground(Color.WHITE);
        chart.getArea().setStyle(new Style(Color.BLACK, Color.WHITE));
        chart.getLegend().setFont(new Font("SansSerif", Font.PLAIN, 11));
        chart.setLegendVisible(true);
        
        if (downTimeRequests != null)
          {
            for (int index = 0; index < downTimeRequests.length; index++)
              {
                StairsChartRenderer dataRenderer = new StairsChartRenderer();
                // Machine id 5 names the series "MI Downtime"; every other machine id gets "RR
                // Downtime".
                dataRenderer.setDataSet(new DefaultDataSet((5 == downTimeRequests[index].getMachine()) ? "MI Downtime" : "RR Downtime"));
                dataRenderer.setStyle(0, new Style(new BasicStroke(1.5f), Color.RED, Color.RED));
                
                // Renderer count minus one is taken as this renderer's index, which depends on
                // addRenderer appending to the end of the chart's renderer list.
                chart.addRenderer(1, dataRenderer);
                
                this.addDownTimeData(chart, (chart.getRenderersCount() - 1), 0, downTimeRequests[index],
                        new Color(Color.RED.getRed(), Color.RED.getGreen(), Color.RED.getBlue(), 150), 
                        new Point(625, 5), beginTimestamp, endTimestamp);
              }
          }
        
        logger.log(Level.INFO, String.format("Chart downtime data added. Heap %1$d used, %2$d free", (Runtime.getRuntime().totalMemory() / 1024 / 1024), (Runtime.getRuntime().freeMemory() / 1024 / 1024)));
        
        if (dataLoggerRequests != null)
          {
            for (int index = 0; index < dataLoggerRequests.length; index++)
              {
                // Logger series use one-pixel markers on y axis 0, so dense readings show as a
                // thin trace under the downtime stairs.
                ScatterChartRenderer dataRenderer = new ScatterChartRenderer(MarkerFactory.getMarker(2));
                dataRenderer.setMarkerSize(1);
                dataRenderer.setDataSet(new DefaultDataSet(dataLoggerRequests[index].getDevice()));
                
                chart.addRenderer(0, dataRenderer);
                
                this.addDataLoggerData(chart, (chart.getRenderersCount() - 1), 0, dataLoggerRequests[index], beginTimestamp, endTimestamp);
              }
          }
        
        // The default legend set up above is replaced with a floating legend that has no header,
        // shown in the monospace font.
        MIChartsNoHeaderLegend noHeaderLegend = new MIChartsNoHeaderLegend();
        noHeaderLegend.setFont(MIChartsChartFactory.getMonoFont().deriveFont(12.0f));
        noHeaderLegend.setSymbolSize(10);
        chart.setLegend(noHeaderLegend, "Floating");
        chart.setLegendVisible(true);
        
        chart.setAdjusting(false);
        
        // The chart sits at the title label's height (35 pixels), below the overlapping title and
        // update-time labels.
        this.getChartPanel().add(chart, new Point(0, chartTitleLabel.getSize().height));
        
        super.updateChart();
      }
    /**
     * Renames the data set to "DEVICE (logger EVENT)", with device and event upper-cased by %S. It
     * then runs one data logger retrieval for the window and blocks this thread until the job
     * completes. Points arrive through DataLoggerCallback, which writes into the same renderer and
     * data set indices.
     */
    private void addDataLoggerData(Chart chart, Integer rendererIndex, Integer 
            dataSetIndex, MIChartsDataLoggerRequest dataLoggerRequest, Date beginTimestamp, Date endTimestamp) 
            throws Exception, Error
      {
        ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setName(String.format("%1$S (%2$s %3$S)", 
                dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
        
        // The DAQ user is looked up by this thread's name.
        DaqUser daqUser = DaqUser.get(this.getName());
        
        DataLoggerSource source = new DataLoggerSource(dataLoggerRequest.getLogger());                
        DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition(new DataLoggerCallback(chart, rendererIndex, dataSetIndex));
        DataLoggerPlotRequest plotRequest = new DataLoggerPlotRequest(dataLoggerRequest.getDevice(), null);
        DaqJobControl jobControl = new DaqJobControl(null, null, null, true);

        // The retrieval covers exactly the chart window, and the request's event is passed in as
        // its string form.
        LoggerRetrievalEvent event = new LoggerRetrievalEvent(beginTimestamp, endTimestamp, false, 0, 0, 0, -1, dataLoggerRequest.getEvent().toString());
        DataLoggerRetrievalItem retrievalItem = new DataLoggerRetrievalItem();
        retrievalItem.add(plotRequest);
        
        DaqJob dataLoggerJob = new DaqJob(source, callbackDisposition, retrievalItem, event, daqUser, jobControl);
        
        // Setup must finish before start; after start, data can flow into the callback at any
        // time.
        dataLoggerJob.waitForSetup();
        
        dataLoggerJob.start();
        
        ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(true);
        
        // Blocks until the retrieval ends, so updateChart does not move on to the next request or
        // reveal the chart while this series is still filling.
        dataLoggerJob.waitForCompletion();
        
        dataLoggerJob.stop();
        
        // After stop, clearReferences releases the job's references, including the callback that
        // holds the chart.
        dataLoggerJob.clearReferences();
        
        ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(false);
        
        logger.log(Level.INFO, String.format("%1$S (%2$s %3$S) data logger job complete.", dataLoggerRequest.getDevice(), dataLoggerRequest.getLogger(), dataLoggerRequest.getEvent()));
      }
    /**
     * Queries downtimes for one machine and type that overlap the window and clamps each one to
     * the window. It builds a step series of the running overlap count and adds a text box with
     * the count, the summed hours and the share of the window. The connection is closed in the
     * finally block even when the query or the chart calls throw.
     */
    private void addDownTimeData(Chart chart, Integer rendererIndex, Integer 
            dataSetIndex, MIChartsDownTimeRequest downTimeRequest, Color downTimeAreaColor, Point annotationLocation, 
            Date beginTimestamp, Date endTimestamp) throws Exception, Error
      {
        DbServer dbServer = DbServer.getDbServer("adbs");
        Connection connection = dbServer.getConnection(); 
        
        try
          {
            // A row is returned when its start or its end falls inside the window, or when it
            // began before the window and is still open or ends after it. The ascending
            // start_date order is required by the overlap arithmetic below.
            PreparedStatement stmt = connection.prepareStatement("SELECT text, start_date, end_date "
                                                   + "FROM schemauser.acc_dwtime_entries "
                                                   + "INNER JOIN schemauser.acc_dwtime_entries_times_types ON schemauser.acc_dwtime_entries_times_types.entry_id = schemauser.acc_dwtime_entries.entry_id "
                                                   + "INNER JOIN schemauser.acc_dwtime_entries_machines ON schemauser.acc_dwtime_entries_machines.entry_id = schemauser.acc_dwtime_entries.entry_id "
                                                   + "INNER JOIN schemauser.acc_dwtime_entries_systems ON schemauser.acc_dwtime_entries_systems.entry_id = schemauser.acc_dwtime_entries.entry_id "
                                                   + "INNER JOIN schemauser.acc_dwtime_machines ON schemauser.acc_dwtime_machines.machine_id = schemauser.acc_dwtime_entries_machines.machine_id "
                                                   + "INNER JOIN schemauser.acc_dwtime_types ON schemauser.acc_dwtime_types.type_id = schemauser.acc_dwtime_entries_times_types.type_id "
                                                   + "WHERE schemauser.acc_dwtime_entries_machines.machine_id = ? "
                                                   + "AND schemauser.acc_dwtime_entries_times_types.type_id = ? "
                                                   + "AND ((start_date >= ? AND start_date < ?) OR (end_date > ? AND end_date <= ?) "
                                                   + "OR (start_date < ? AND (end_date > ? OR end_date = ?))) "
                                                   + "ORDER BY start_date ASC",
                                                      ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Parameters 3 to 8 repeat the window bounds for the three overlap conditions in the
            // query.
            stmt.setInt(1, downTimeRequest.getMachine());
            stmt.setInt(2, downTimeRequest.getType());
            stmt.setTimestamp(3, new Timestamp(beginTimestamp.getTime()));
            stmt.setTimestamp(4, new Timestamp(endTimestamp.getTime()));
            stmt.setTimestamp(5, new Timestamp(beginTimestamp.getTime()));
            stmt.setTimestamp(6, new Timestamp(endTimestamp.getTime()));
            stmt.setTimestamp(7, new Timestamp(beginTimestamp.getTime()));
            stmt.setTimestamp(8, new Timestamp(endTimestamp.getTime()));
            // An end_date equal to the epoch marks a downtime with no end yet. The clamp below
            // checks for the same value.
            stmt.setTimestamp(9, Timestamp.valueOf("1970-01-01 00:00:00.0"));
            
            ResultSet stmtResultSet = stmt.executeQuery();
            
            Double downTimeTotal = 0.0;
            Double downTimeRawTotal = 0.0;
            Integer downTimeCount = 0;
            DataRange lastDataRange = null;
            ArrayList<DownTimeDate> downTimeDates = new ArrayList<DownTimeDate>();

            while (stmtResultSet.next())
              {
                // A start before the window is moved to the window start. For example, with a
                // 08:00–20:00 window, a row starting at 06:00 plots from 08:00.
                Timestamp downTimeBegin = ((stmtResultSet.getTimestamp("start_date").getTime() >= beginTimestamp.getTime()) ? 
                        stmtResultSet.getTimestamp("start_date") : new Timestamp(beginTimestamp.getTime()));
                // An end at the epoch (still open) or after the window is replaced by the window
                // end, so an open 06:00 entry becomes 08:00–20:00.
                Timestamp downTimeEnd = ((stmtResultSet.getTimestamp("end_date").getTime() != 
                        Timestamp.valueOf("1970-01-01 00:00:00.0").getTime()) && (stmtResultSet.getTimestamp("end_date").getTime() <= 
                        endTimestamp.getTime())) ? stmtResultSet.getTimestamp("end_date") : new Timestamp(endTimestamp.getTime());
                
                // Each downtime adds two markers, one for its start and one for its end, which
                // later drive the running overlap count.
                downTimeDates.add(new DownTimeDate(downTimeBegin, true));
                downTimeDates.add(new DownTimeDate(downTimeEnd, false));
                
                DataRange currentDataRange = new DataRange(downTimeBegin.getTime(), downTimeEnd.getTime());
                downTimeCount++;
                downTimeRawTotal += currentDataRange.getLength();
                // The total first adds the full clamped length, and the block below takes back the
                // overlap. Only lastDataRange is compared, and it stays on the earlier range
                // whenever the current one lies wholly inside it.
                downTimeTotal += currentDataRange.getLength();
                
                // Exclude time overlapping the previous downtime from the total
                if (lastDataRange != null)
                  {
                    // Example: A is 10:00–12:00. B at 11:00–13:00 starts inside A, so 12:00 −
                    // 11:00 = 1 h is removed, giving a 3 h total, and B becomes the new comparison
                    // range. C at 11:30–11:45, checked against A, lies fully inside it, so all
                    // 0.25 h is removed and A stays.
                    if (lastDataRange.contains(downTimeBegin.getTime()) && lastDataRange.contains(downTimeEnd.getTime()))
                      downTimeTotal -= currentDataRange.getLength();
                    else
                      {
                        if (lastDataRange.contains(downTimeBegin.getTime()) && (!lastDataRange.contains(downTimeEnd.getTime())))
                          downTimeTotal -= (lastDataRange.getMax() - currentDataRange.getMin());
                        
                        lastDataRange = currentDataRange;
                      }
                  }
                else
                  lastDataRange = currentDataRange;
              }
            
            Integer downTimeOverlaps = 0;
            
            // DownTimeDate inherits Timestamp ordering, so this sorts markers chronologically.
            // Equal times keep their insertion order because the sort is stable.
            Collections.sort(downTimeDates);
            
            ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(true);
            
            // Timestamp equality compares time, so if any downtime was clamped to the window
            // start, the zero anchor is skipped and the first point is that start. Otherwise the
            // series begins at 0 on the left edge.
            if (!downTimeDates.contains(new Timestamp(beginTimestamp.getTime())))
             chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(beginTimestamp.getTime(), 0.0);
            
            // Running count: +1 at each start and −1 at each end, plotted after the change.
            // Downtimes 10–12 and 11–13 give points 10→1, 11→2, 12→1, 13→0.
            for (DownTimeDate downTimeDate : downTimeDates)
              {
                if (downTimeDate.isStartDate())
                  {
                    downTimeOverlaps++;
                    chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(downTimeDate.getTime(), downTimeOverlaps);
                  }
                else
                  {
                    downTimeOverlaps--;
                    chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(downTimeDate.getTime(), downTimeOverlaps);
                  }
              }
            
            // The closing zero is added only when no marker already sits on the window end, so an
            // open downtime clamped to the end is not followed by a duplicate point.
            if (!downTimeDates.contains(new Timestamp(endTimestamp.getTime())))
              chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add(endTimestamp.getTime(), 0.0);
            
            ((DefaultDataSet)chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex)).setAdjusting(false);

            // Sum converts milliseconds to hours, and percentage divides the overlap-corrected
            // total by the window length. For example, 3 h in a 12 h window prints 3.00 hr and
            // 25.00 %. The box is anchored 107 pixels left of the chart's preferred width and 5
            // pixels down.
            ChartAnnotation dowTimeAnnotation = new ChartAnnotation(String.format("  Downtimes: %1$d\n  Sum: %2$.2f hr\n  Percentage: %3$.2f %%",
                    downTimeCount, (downTimeTotal / 60 / 60 / 1000), 100 * (downTimeTotal / (new Long(endTimestamp.getTime()).doubleValue() - 
                    new Long(beginTimestamp.getTime()).doubleValue()))), ((chart.getPreferredSize().width - 107)), 5.0, false);
            dowTimeAnnotation.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);
            dowTimeAnnotation.getLabelRenderer().setVerticalAlignment(SwingConstants.TOP);
            dowTimeAnnotation.getLabelRenderer().setTextAlignment(SwingConstants.LEFT);
            dowTimeAnnotation.getLabelRenderer().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            dowTimeAnnotation.getLabelRenderer().setBackground(new Color(255, 255, 196, 128));
            dowTimeAnnotation.getLabelRenderer().setFont(new Font("SansSerif", Font.PLAIN, 11));
            
            chart.addDecoration(dowTimeAnnotation);
          }
        finally
          {
            connection.close();
          }
      }

    /**
     * A Timestamp carrying a start or end flag. Because it is still a Timestamp, sorting and the
     * contains checks against plain Timestamps work on its time alone.
     */
    private class DownTimeDate extends Timestamp
      {
        private static final long serialVersionUID = 1L;
        
        private boolean isStartDate;

        public DownTimeDate(Timestamp source, boolean isStartDate)
          {
            // Only the millisecond time of the source is copied; the flag is the only extra state.
            super(source.getTime());
            
            this.isStartDate = isStartDate;
          }
        public boolean isStartDate()
          {
            return isStartDate;
          }
      }
    
    /**
     * Receives data logger batches for one series and appends them to the data set at the stored
     * renderer and data set indices of the chart it was given.
     */
    private class DataLoggerCallback implements PlotCallback
      {
        private Chart chart;
        private Integer rendererIndex;
        private Integer dataSetIndex;
            
        DataLoggerCallback(Chart chart, Integer rendererIndex, Integer dataSetIndex)
          {
            this.chart = chart;
            this.rendererIndex = rendererIndex;
            this.dataSetIndex = dataSetIndex;
          }

        /**
         * Called by the DAQ layer as readings arrive, possibly several times per job. Status 0
         * means good data; any other status is logged as an ACNET error using the device name of
         * the WhatDaq source.
         */
        @Override
        public void plotData(Object source, Date lastUpdate, CollectionContext context, int status, int lastStamp, long[] timeStampArray, short[] whatDaqStatus, double[] yValues)
          {
            try
              {
                if (status == 0)
                  {
                    // Arrays that are null or differ in length are dropped without logging,
                    // because values and stamps are paired by position.
                    if (yValues != null && timeStampArray != null && yValues.length == timeStampArray.length)
                      {
                        // Each time stamp is divided by 1000 before plotting against the x axis,
                        // whose range is in epoch milliseconds.
                        for(int i = 0; i < yValues.length; i++)
                          chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex).add((timeStampArray[i] / 1000L), yValues[i]);
                      }
                  }
                else
                  logger.log(Level.WARNING, String.format("Acnet error: %1$S <%2$S> %3$s.", ((WhatDaq)source).getDeviceName(), AcnetError.errorCodeToNumericText(status), AcnetError.errorCodeToText(status)));
              }
            catch (Exception exOrError)
              {
                // Exceptions are logged and not rethrown, so a failed batch leaves earlier points
                // in place and does not propagate into the DAQ caller.
                logger.log(Level.WARNING, "Exception occured trying to add datalogger data.", exOrError);
                
                exOrError.printStackTrace();
              }
          }
      }

    /**
     * Keeps the superclass decision unchanged and only logs when it returns true.
     */
    @Override
    protected boolean isChartUpdateTime()
      {
        boolean isChartUpdateTime = super.isChartUpdateTime();
        
        if (isChartUpdateTime)
          logger.log(Level.INFO, String.format("Is %1$s Thread chart update time.", this.name));
        
        return isChartUpdateTime;
      }
  }
