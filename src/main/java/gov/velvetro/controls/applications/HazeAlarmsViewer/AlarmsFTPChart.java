/*
 * Plots live readings of several devices as scrolling time traces, with one renderer, data set and
 * Y axis per device. The constructor sizes each shifting data set to hold timeLength seconds at
 * ftpRate points per second, sets up the axes and a legend label, then creates one UpdateChart per
 * device. Each UpdateChart starts a periodic acquisition job. Its reading callback appends each
 * timestamped value to its data set, titles the Y axis with units on the first point, and shows
 * the latest value in the shared legend label.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.AbstractDataSet;
import cern.jdve.data.ShiftingDataSet;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class AlarmsFTPChart extends Chart {
    
    /**
     * Reassigned by every UpdateChart, so after construction it holds the job of the last device;
     * AlarmsInternalFrame stops this job when the frame closes.
     */
    public DaqJob         DaqJob;
    public String[]       Devices;
    /**
     * Shared by all traces, so it shows the value of whichever device reported most recently.
     */
    private JTextArea     Label;
    public int            Time;
    /**
     * Points per second for each trace; UpdateChart divides by it to derive the acquisition
     * period.
     */
    public long           FTP_RATE;
    
    /**
     * traceColors needs at least devices.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public AlarmsFTPChart (String[] devices, int timeLength, long ftpRate, Color[] traceColors) {

        Time = timeLength;
        
        ShiftingDataSet[] dataSet = new ShiftingDataSet[devices.length];

        Devices  = devices;
        
        FTP_RATE = ftpRate;
        
        for (int d = 0; d < devices.length; d++) {
            
            PolylineChartRenderer renderer = new PolylineChartRenderer();
            
            // Device 0 uses the chart's default Y axis, and each further device gets its own axis
            // at index d so the scales stay independent.
            if (d != 0) {
                addYAxis(true, false);
                addRenderer(d,renderer);
            } else {
                addRenderer(renderer);
            }
            // Capacity is timeLength*ftpRate plus one more second of points. For 600 s at 5 per
            // second that is 3005 points, after which the oldest points shift out.
            dataSet[d] = new ShiftingDataSet(devices[d],(int) (timeLength*ftpRate+ftpRate),true);
            dataSet[d].setUsingXValues(true);
            renderer.setStyle(0,new Style(new BasicStroke(1f), traceColors[d],null));
            renderer.setDataSet(dataSet[d]);
            // Colouring each axis like its trace lets the user match a scale to its line.
            getYScale(d).getTitleRenderer().setRotation(90);
            getYScale(d).getTitleRenderer().setFont(new Font("Arial", Font.BOLD, 12));
            getYScale(d).setVisible(true);
            getYScale(d).setLabelOffset(5);
            getYScale(d).setForegroundColor(traceColors[d]);
            getYScale(d).getLabelRenderer().setForeground(traceColors[d]);
        }
        
        setXScaleVisible(true);
        setXGridVisible(true);
            
        TimeStepsDefinition t = new TimeStepsDefinition();
        // one hour in milliseconds
        t.setSubStepUnit(3600000L);
        getXScale().setStepsDefinition(t);
        
        Date date = new Date();

        // timeLength is in seconds, hence the factor 1000 against millisecond timestamps; 600
        // gives a ten-minute window starting now.
        getXAxis().setRange(date.getTime() , date.getTime()+timeLength*1000);
        getXAxis().setVisibleRange(date.getTime() , date.getTime()+timeLength*1000);
        // The full range follows the data, while the visible window keeps its width and moves by
        // shift-scrolling.
        getXAxis().setAutoRange(true);
        getXAxis().setAutoVisibleRange(false);

        setShiftScroll(true);
        setDoubleBuffered(false);
        

        Label = new JTextArea(" ");
        
        Label.setBackground(new Color(255,255,196,128));
        Label.setBorder    (new LineBorder(Color.BLACK, 1));
        Label.setOpaque(false);
        Label.setFont(new Font("Arial", Font.BOLD, 16));
        getLegend().setTitle("Data");
        getLegend().add(Label);
        setLegendVisible(true);

        
        // Each UpdateChart starts its job in its constructor, so acquisition begins before the
        // chart is shown.
        for (int i=0; i<dataSet.length; i++) {
            new UpdateChart(dataSet[i],i);
        }
        
        // combined interactor flags
        addInteractor(207);

        
        setVisible(true);
        
    }
    
    /**
     * Binds one data set and one Y axis index to one device's periodic readings.
     */
    private class UpdateChart implements ReadingCallback {
        
        private AbstractDataSet DataSets;
        private int             Num;
        
        public UpdateChart (AbstractDataSet dataSets, int num) {
            
            DataSets  = dataSets;
            Num       = num;
            DaqJobControl jobControl       = new DaqJobControl();
            AcceleratorSource as           = new AcceleratorSource();
            // The period is 1000/FTP_RATE, which is 200 for a rate of 5. Because this is long
            // division, a rate above 1000 gives 0 and a rate of 0 throws ArithmeticException.
            DeltaTimeEvent eventdeltaFTP   = new DeltaTimeEvent(1000/FTP_RATE,true);
            DelegatingCallbackDisposition disposition  = new DelegatingCallbackDisposition(this);
            AcceleratorDevicesItem adv     = new AcceleratorDevicesItem();
            adv.addDevice(new AcceleratorDevice(Devices[num], (short) 12, 0, 0));
            
            try {
                // Any failure to create, start or set up the job is printed, and that trace then
                // stays empty.
                DaqJob = new DaqJob(as, disposition, adv, eventdeltaFTP, HazeAlarmsViewer.User, jobControl);
                DaqJob.start();
                // Blocks until the job is set up, so the chart constructor waits on each device in
                // turn.
                DaqJob.waitForSetup();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
        @Override
        public void reading(WhatDaq what, int tag, int status, Date timeStamp, CollectionContext ctx, double value) {
            
            // A reading with a non-zero status is printed in hex and not plotted.
            if (status == 0) {
                // The add and the axis title update sit inside adjusting mode, followed by an
                // explicit fireDataAdded for the newest point.
                DataSets.setAdjusting(true);
                // The units title is set only on the first point, while the set is still empty.
                if (DataSets.getDataCount() == 0) getYScale(Num).setTitle(what.getUnitsString(null));
                DataSets.add(timeStamp.getTime(), value);
                // For example, 3.14159 shows as 3.142 and 0.5 as 0.500.
                Label.setText(new DecimalFormat("#0.000").format(value));
                DataSets.setAdjusting(false);
                DataSets.fireDataAdded(DataSets.getDataCount()-2, DataSets.getDataCount()-1);
            } else {
                System.out.println("alarmsFTPChart.reading");
                System.out.println(Integer.toHexString(status));
            }
        }
    }
}
