package gov.velvetro.controls.applications.RealTimePlotter;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Creates a new plot with the information from creatIndividualPlotEvent variable. Specific to the repeating chart
 */
public class PlotterEventRepeatingChart implements PlotCallback, DataEventObserver{

    //global variables generally used throughout
    private PlotterChart chart;

    //Global variables for the ftpscope portion of the chart
    private CompoundFTPItem item;

    //formatting of numbers
    private DecimalFormat normalDecimalFormat = new DecimalFormat("#0.00");
    /**
     * Values outside the normal band are shown in this form, e.g. 250000 gives "2.5E5" and 0.005
     * gives "5E-3".
     */
    private DecimalFormat scientificDecimalFormat = new DecimalFormat("0.##E0");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public SimpleDateFormat timeFormatSmall = new SimpleDateFormat("HH:mm:ss.SS");
    //time of the last received clock event, plotted times are relative to it
    private double startTime;

    /**
     * This is one of the most important methods, it creates a new plot with all the information from the
     * createIndividualPlotEvent class, performing all operations to actually attain the corresponding data.
     * An update timer is also initiated here, rendering this plot as real time.
     *
     * @param chartSettings
     */
    public PlotterEventRepeatingChart(final PlotterChart chartSettings){

        //take the global chart variable and set it equal to the one when you initiated the event
        chart = chartSettings;
        // If the user lookup throws, user stays null and construction goes on, passing that null
        // to the DaqJob below.
        DaqUser user = null;
        try{
            user = (DaqUser)ApplicationManager.getDaqUser();
        }
        catch(Exception e){
            e.printStackTrace();
            RealTimePlotter.plotterLogger.warning("Message: "+e.toString());
        }

        //initially set the x axis to the range from the createIndividualPlotEvent initialization
        chart.getXAxis().setRange(((Double)chart.plotHashMap.get("plotTimeRangeMin")).doubleValue(),((Double)chart.plotHashMap.get("plotTimeRangeMax")).doubleValue());
        // The visible range is set equal to the full range, so the first view shows the whole
        // configured time window.
        chart.getXAxis().setVisibleRange(((Double)chart.plotHashMap.get("plotTimeRangeMin")).doubleValue(),((Double)chart.plotHashMap.get("plotTimeRangeMax")).doubleValue());

        //instantiate the style array to traceHashMaps array size (will be var "styles" initially) by 10 (max number of data sets), corresponding with dataSets
        chart.traceStyles = new Style[chart.traceHashMaps.length][10];

        //fill up the total size of the number of data sources with a new default data source
        chart.dataSources = new DefaultDataSource[chart.traceHashMaps.length];

        //fill up the styles and datasets
        for(int i=0;i<chart.traceHashMaps.length;i++){

            //make a datasource based on the given number of datasources (corresponds to traces)
            chart.dataSources[i] = new DefaultDataSource();

            //each of the renderers are set to each of the corresponding datasources
            chart.getRenderer(i).setDataSource(chart.dataSources[i]);

            //fill up the datasets and styles from the datasources' to accommodate for the 10 max data sets
            for (int j = 0; j < 10; j++){

                //set the datasets as the plot names initially, styles are based on the number of points specified
                DefaultDataSet newDataSet = new DefaultDataSet(chart.traceHashMaps[i].get("traceDevice").toString());

                //indicating that it is in time
                newDataSet.setUsingXValues(true);
                // Every source starts with exactly ten sets. Index 9 is the current pass that
                // plotData fills and the timer reads, and 0 to 8 hold older passes.
                chart.dataSources[i].addDataSet(j, newDataSet);

                // Older passes use the trace colour at alpha 50 of 255, so they draw faint behind
                // the current one.
                if(j<9){//the first 9 or fainter colors
                    chart.traceStyles[i][j] = new Style(new BasicStroke(((Integer)chart.traceHashMaps[i].get("traceStrokeSize")).intValue()), new Color(((Color)chart.traceHashMaps[i].get("traceColor")).getRed(),((Color)chart.traceHashMaps[i].get("traceColor")).getGreen(),((Color)chart.traceHashMaps[i].get("traceColor")).getBlue(),50),new Color(((Color)chart.traceHashMaps[i].get("traceColor")).getRed(),((Color)chart.traceHashMaps[i].get("traceColor")).getGreen(),((Color)chart.traceHashMaps[i].get("traceColor")).getBlue(),50));
                }

                else{//the final point or the brightest color
                    // Only index 9 gets full alpha 255. Style index j matches data set index j
                    // because update() reapplies this array after each new pass.
                    chart.traceStyles[i][j] = new Style(new BasicStroke(((Integer)chart.traceHashMaps[i].get("traceStrokeSize")).intValue()),new Color(((Color)chart.traceHashMaps[i].get("traceColor")).getRed(),((Color)chart.traceHashMaps[i].get("traceColor")).getGreen(),((Color)chart.traceHashMaps[i].get("traceColor")).getBlue(),255), new Color(((Color)chart.traceHashMaps[i].get("traceColor")).getRed(),((Color)chart.traceHashMaps[i].get("traceColor")).getGreen(),((Color)chart.traceHashMaps[i].get("traceColor")).getBlue(),255));
                }
            }
        }

        //**************************************************************************************************************
        //get data from daq for the plot, ie. submit daq request
        //**************************************************************************************************************

        //instantiate the daq job components
        AcceleratorSource just = new AcceleratorSource();
        DaqJobControl control = new DaqJobControl();
        OnceImmediateEvent immediate = new OnceImmediateEvent();

        //sets the sampling frequency for the daq scope
        FTPScope scope = new FTPScope(Double.parseDouble(chart.plotHashMap.get("plotFrequency").toString()));

        //instantiate the compound ftp scope
        item = new CompoundFTPItem();

        //set and establish the disposition callback, callback to update monitor with the data ie. plotData()
        GenericPlotDisposition disposition = new GenericPlotDisposition();
        // The callback is attached before the requests are built, so every request below shares it
        // and data arrives in plotData.
        disposition.establishCallback(this);

        //loops through the specified number of traces (starting from the first one)
        for(int i=0; i<chart.traceHashMaps.length; i++){
             //add a new ftp request to the "compounded ftp" item and include the device name as well as the scope and disposition
            item.addCompoundFTPItem(new FTPRequest(chart.traceHashMaps[i].get("traceDevice").toString(), null, scope, disposition));
            //set device by getting the juststampeddata, specifically the ith one (supply for all devices)
            WhatDaq device = ((FTPRequest)item.getPlotRequests().get(i)).getDevice();
            //set all the y axis titles of the trace panel initially
            chart.plotterLegendTable.setValueAt(" "+device.getUnitsString(null),i, 3);
        }

        //submit the daq job with the proper specifications
        try{
            // If creation or start throws, the error is only logged and construction carries on
            // with the event and timer setup.
            chart.daqJob = new DaqJob(just, new MonitorChangeDisposition(), item, immediate, user, control);
            //start the monitoring
            chart.daqJob.start();
        }
        catch(Exception a){
            a.printStackTrace();
            RealTimePlotter.plotterLogger.warning("Class: "+this.getClass().getName()+", Line: "+Thread.currentThread().getStackTrace()[2].getLineNumber()+", Message: "+a.getMessage());
        }

        //*****************************************************************************************************************
        //repeating daq events, this has been added to take care of the trailing lines drawn (specifically for repeating chart)
        //*****************************************************************************************************************

        //parse string and register each event
        try{
            chart.daqEventJob = new EventDataItem();
            // plotEvents is split on whitespace, commas are stripped, and each token is read as
            // hex. For example "0f, 8F" registers events 15 and 143.
            StringTokenizer st = new StringTokenizer((chart.plotHashMap.get("plotEvents")).toString().trim());
            while(st.hasMoreTokens()){
                String token = st.nextToken();
                String correspondingEvent = token.replaceAll(",", "").trim();
                //exclude any others like leading white spaces
                ClockEvent humanEvent = new ClockEvent(Integer.parseInt(correspondingEvent,16));
                // Every registered event calls update() on this object.
                chart.daqEventJob.add(humanEvent,this);
            }
            // Observing starts only after every token has parsed. One bad token throws here first,
            // so events added before it are never observed.
            chart.daqEventJob.startObserving(new AcceleratorSource(),66);
        }catch(Exception e){
            e.printStackTrace();
            RealTimePlotter.plotterLogger.warning("Message: "+e.getMessage());
        }

        //start the timer
        //every time the timer fires, run the below event handler code
        final ChartUpdater chartUpdateTask = new ChartUpdater();
        //create a new java.util.timer and schedule it to run
        chart.updateTimer = new Timer();
        //set the timer to a given delay and period
        chart.updateTimer.schedule(chartUpdateTask,1000,500);
    }

    //task to update the chart every half second
    private class ChartUpdater extends TimerTask {

        /**
         * These fields are shared by all traces. xMin, xMax and xRange stay 0.0 until some trace
         * has data, so the X labels read "0.00" until then.
         */
        private double yValue, yMax, yMin, yRange;
        private int yCount;
        private double xRange, xMax, xMin;
        private boolean traceFlash = false;

        public ChartUpdater(){
        }

        //everytime the timer fires, run the below code or update the chart
        public void run(){

            //only update the graph if it's not paused
            if(!chart.pausePlot){
                //loop to update each of the traces that's there
                for(int i=(chart.dataSources.length)-1;i>=0;i--){

                    //set the current dataset for the corresponding datasource
                    final DefaultDataSet currentDataSet = (DefaultDataSet)chart.dataSources[i].getDataSet(9);

                    // Only the current pass (index 9) is read. Traces with no samples yet keep
                    // their old labels and readout.
                    yCount = currentDataSet.getDataCount();

                    //run through all the dataset for each of the chart types
                    if(currentDataSet.getDataCount()>0 && !chart.pausePlot){
                        //grab the final yValue from the index of the array
                        yValue = currentDataSet.getY(currentDataSet.getDataCount()-1);

                        //ywinmax and ywinmin (maximum y value)
                        yMax = chart.getYScale(i).getAxis().getVisibleRange().getMax();
                        // The visible range is used rather than the full range, so the Y labels
                        // follow zoom on each trace's own scale.
                        yMin = chart.getYScale(i).getAxis().getVisibleRange().getMin();
                        yRange = chart.getYScale(i).getAxis().getVisibleRange().getLength();
                        // The X labels come from the configured window in plotHashMap, not from
                        // the axis.
                        xMax = Double.parseDouble((chart.plotHashMap.get("plotTimeRangeMax")).toString());
                        xMin = Double.parseDouble((chart.plotHashMap.get("plotTimeRangeMin")).toString());
                        // The X label values hold whatever the last trace with data set here,
                        // since they are written after the loop.
                        xRange = xMax - xMin;

                        //maxy/miny labeling of the plot
                        for(int k=0; k<5; k++){
                            // Five ticks run from yMax down to yMax - yRange in quarter steps,
                            // e.g. yMax 10 and range 8 give 10, 8, 6, 4, 2. Values in [0.01,
                            // 100000) or exactly 0 use two decimals, and all others use the
                            // scientific form.
                            if(yMax-k*(0.25*yRange)>=0){//positive
                                if((yMax-k*(0.25*yRange)>=0.01 && yMax-k*(0.25*yRange)<100000) || yMax-k*(0.25*yRange)==0 ){  //0.01 - 99999
                                    chart.layeredPane.plotterYScaleLabels[k][i].setText("  "+normalDecimalFormat.format(yMax-k*(0.25*yRange)));
                                }else{  //1e-5 - 1e5
                                    chart.layeredPane.plotterYScaleLabels[k][i].setText("  "+scientificDecimalFormat.format(yMax-k*(0.25*yRange)));
                                }
                            }
                            else if(yMax-k*(0.25*yRange)<=-0.01 && yMax-k*(0.25*yRange)>-100000){   //-0.01 - -99999
                                chart.layeredPane.plotterYScaleLabels[k][i].setText("  "+normalDecimalFormat.format(yMax-k*(0.25*yRange)));
                            }else{  //-1e-5     - -1e5
                                chart.layeredPane.plotterYScaleLabels[k][i].setText("  "+scientificDecimalFormat.format(yMax-k*(0.25*yRange)));
                            }
                        }

                        //for the readout if applicable and if the plot is actively running
                        if(yValue>=0){//positive
                            // The same band rule applies to the last sample, which is written to
                            // legend column 2. Column 3 holds the units.
                            if((yValue>=0.01 && yValue<100000) || yValue==0 ){  //0.01 - 99999
                                //set the legend to the normal form
                                chart.plotterLegendTable.setValueAt(" "+normalDecimalFormat.format(yValue), i, 2);
                            }else{  //1e-5 - 1e5
                                //set the legend to the scientific format
                                chart.plotterLegendTable.setValueAt(" "+scientificDecimalFormat.format(yValue), i, 2);
                            }
                        }
                        else if(yValue<=-0.01 && yValue>-100000){   //-0.01 - -99999
                            //set the legend to th normal format
                            chart.plotterLegendTable.setValueAt(" "+normalDecimalFormat.format(yValue), i, 2);
                        }else{  //-1e-5     - -1e5
                            //set the legend to the scientific form
                            chart.plotterLegendTable.setValueAt(" "+scientificDecimalFormat.format(yValue), i, 2);
                        }
                    }
                }

                //minx maxx labeling of the plot, do this outside the trace loop (only once for x min & x max)
                for(int j=0;j<5;j++){
                    // X ticks are xMin + j * xRange / 4, e.g. 0 to 10 gives 0.00, 2.50, 5.00,
                    // 7.50, 10.00. Only the first label gets a leading space.
                    if (j==0){
                        chart.layeredPane.plotterXScaleLabels[j].setText(" "+normalDecimalFormat.format(xMin));
                    }
                    else{
                        chart.layeredPane.plotterXScaleLabels[j].setText((normalDecimalFormat.format(xMin+j*(0.25*xRange))));
                    }
                }
            }
        }
    }

    /**
     * Every time the data acquisition process collects a device's values, it will call
     * this "plot data" callback with a collection of given parameters, this will set time delay relative to the server
     * (to the millisecond), as well as check for the specific plot that it belongs to. The idea here is that each
     * plot is unique an individual entity and that the power supplies acquired my be used in several plots
     * however, for each of the individual plots a separate power supply must be acquired. Also only added for specific
     * case of individual plot created from createIndividualPlotEvent.
     *
     * @param request
     * @param ts timestamp obtained from server
     * @param ctx
     * @param exCode
     * @param exProblem
     * @param times
     * @param states
     * @param samples
     */
    public void plotData(Object request, java.util.Date ts, CollectionContext ctx, int exCode, int exProblem, long[] times, short[] states, double[] samples) {

        //this is solely to wait until it is a "real" exception, 0 indicates no exception
        if(exCode==0){

            //initiate the temporary time array
            double[] tempTimes = new double[exProblem];
            samples = Arrays.copyOf(samples, exProblem);

            //use initial timestamp relative to the server time (when the event occured)
            double mainStartTime = startTime;

            //iterating through the alloted/the number of times obtained
            for(int k=0;k<exProblem;k++){
                //set the temp time to the one collected minus the startTime
                tempTimes[k] = ((Double.valueOf(times[k]/1000.0)-startTime)/1000);
            }

            //set device by getting the juststampeddata, specifically the ith one (supply for all devices)
            int currentPowerSupply = 0;
            // exProblem, the point count, must be at least one, because the checks below read
            // tempTimes[length - 1].
            WhatDaq device = ((FTPRequest)request).getDevice();

            //iterate through each of the selected power supplies ie. 1,2,3, etc up to 8
            for(int i=0;i<chart.dataSets.length;i++){
                // Devices are matched by reference against the requests in trace order. With no
                // match, currentPowerSupply stays 0 and the samples go to the first trace.
                if (((FTPRequest)item.getPlotRequests().get(i)).getDevice() == device){
                    //set the current power supply number based on the power supply name
                    currentPowerSupply = i;
                    // The first matching trace wins.
                    break;
                }
            }

            //initialize the DataSet Object to add the times values to (given the above index i)
            DefaultDataSet currentDataSet = (DefaultDataSet)chart.dataSources[currentPowerSupply].getDataSet(9);

            //add to a new one or add to an already existing one (this is solely for the first initial plot)
            if(tempTimes[tempTimes.length-1]<=mainStartTime+chart.getXAxis().getRange().getLength()){//if entire range falls within all one plot
                currentDataSet.add(tempTimes,samples);
            }
            //if data is partially on first half of plot and second portion is on the next plot
            else if(tempTimes[0]<=mainStartTime+chart.getXAxis().getRange().getLength() && tempTimes[tempTimes.length-1]>mainStartTime+chart.getXAxis().getRange().getLength()){
                //loop through the data based on the number of points received and add those that fit into the first graph
                for(int k=0;k<tempTimes.length;k++){
                    //add the timestamp and sample to the corresponding plots
                    if(tempTimes[k]<mainStartTime+chart.getXAxis().getRange().getLength()){
                        // Samples before the boundary go into the current pass. Samples from the
                        // boundary on are handled in the else branch.
                        currentDataSet.add(tempTimes[k],samples[k]);
                    }else{
                        currentDataSet = (DefaultDataSet)chart.dataSources[currentPowerSupply].getDataSet(9);
                        currentDataSet.add(tempTimes[k],samples[k]);
                    }
                }
            }

        }else {
            // A nonzero exCode drops the whole batch and prints the code in hex, e.g. 255 prints
            // "ff" and -1 prints "ffffffff".
            System.out.println(Integer.toHexString(exCode));
        }
    }

    /**
     * Runs for each registered clock event. The event's time becomes the new zero for plotted
     * times, and a fresh current pass is opened for every trace.
     */
    public void update(DataEvent de,DataEvent de1) {

        // While paused, events are ignored: startTime does not move and no new pass is started.
        if(!chart.pausePlot){

            //throw this in order to initialize the date calculations
            startTime = de1.getDate().getTime();

            // traceHashMaps and dataSources have the same length, since the constructor sized one
            // from the other.
            for(int i=0; i<chart.traceHashMaps.length; i++){

                //make sure only 10 maximum datasets exist per power supply ie. 10 max number of events receivable within period
                if(chart.dataSources[i].getDataSetsCount()==10){
                    // Dropping the oldest set before adding keeps the count at ten, so index 9 is
                    // always the newest pass.
                    chart.dataSources[i].removeDataSet(0);
                }

                //set the dataSetName variable (at index i) to that of the power supply name
                String dataSetName = chart.traceHashMaps[i].get("traceDevice").toString();

                //add the dataset table for each of the corresponding power supplies
                DefaultDataSet newDataSet = new DefaultDataSet(dataSetName);

                //indicate that is a trace (not a axis line)
                newDataSet.setUsingXValues(true);

                // The new empty set takes index 9, where plotData and the timer look for the
                // current pass.
                chart.dataSources[i].addDataSet(9, newDataSet);
                // The styles are reapplied so the opaque style at index 9 lands on the new pass
                // and older passes draw faint.
                chart.getRenderer(i).setStyles(chart.traceStyles[i]);
            }

            //make a change in the monitor data set name, bring down all traces minus the last one to the next one above
            chart.setRedrawAll(true);

        }
    }
}
