/*
 * Shows a live bar chart of cell voltages in millivolts, eight series over eight category labels.
 * A DaqJob reads eight array devices, and its readings callback stores each successful array in
 * Qpm.data. A separate java.util.Timer task pulls the summary array from Qpm.data every second and
 * rebuilds the chart's data sets, so acquisition and display run independently of each other. DAE
 * connection changes either start a new job or stop the current one, and dispose stops the job,
 * the timer and the listener. The isDisposed flag is static, so every instance of the plot shares
 * it.
 */
package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CellVoltagePlot extends JSimpleControlsFrame implements ReadingArrayCallback, DaeConnectionListener  {
    
    private static final long    serialVersionUID = 1L;
    private static final  Logger cvLogger         = Logger.getLogger("gov.velvetro.controls.applications.lbqpm"); 
    /**
     * initJob adds every name to one AcceleratorDevicesItem, so a single job reads all eight
     * arrays.
     */
    private static String[]      cellDevices      = {"C:BAQPMV[]", "C:BBQPMV[]", "C:BCQPMV[]", "C:BDQPMV[]",
                                                     "C:DAQPMV[]", "C:DBQPMV[]", "C:DCQPMV[]", "C:DDQPMV[]"};
    /**
     * The current acquisition job; replaced on each DAE_CONNECTED status change, stopped by
     * dispose, and left null if the first initJob call in the constructor throws.
     */
    private DaqJob               read;
    private String[]             categories;
    private String[]             series;
         
    private Chart                chart;
    private BarChartRenderer     barRenderer;
    private String               dateTime;
    private JLabel               title;    
    /**
     * Static, so one plot's constructor or dispose changes the value every instance sees; it holds
     * true until a plot is constructed.
     */
    private static boolean       isDisposed       = true; 
    private  DateFormat          defaultDate;
    private  DateFormat          shortTime;
    private Timer                displayTimer; 
    
    @Override
    public void readings(WhatDaq device, int element, int error,
            Date timestamp, CollectionContext daqContext, double[] readings) {
        // Error 0 means the read succeeded, and only then is the array handed to Qpm.data; after a
        // failed read the next chart update redraws the previous values.
        if ( error == 0 ) {
            Qpm.data.setQpmReadData(device, readings);
        } else {
            System.out.println(AcnetError.getText(error));
            cvLogger.warning(AcnetError.getText(error));
        }
    }

    /***************************************************************************
     * initJob - build a DaqJob reading the given devices once a second
     * @param devices - A list of devices to read
     * 
     **************************************************************************/
    private DaqJob initJob(String[] devices) throws Exception {
        
        DaqUser                        user          = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
        AcceleratorDevicesItem        items       = null;
        DataSource                    acceptFrom  = null;
        DaqJobControl                control           = null;
        DelegatingCallbackDisposition acceptTo  = null;
        DeltaTimeEvent                stageEvent    = null;
        DaqJob                        job           = null;
        AcceleratorDevice           name          = null;
        
        // The job cannot be built without a DAQ user, so a missing connection surfaces as an
        // Exception that the callers catch and log.
        if ( user == null ) {
            throw new Exception("connection is unavailable");
        }
        
        items = new AcceleratorDevicesItem();
        for (int i = 0;i < devices.length; i++) {
            name = new AcceleratorDevice(devices[i]);
            items.addDevice(name);
        }
        acceptFrom = new AcceleratorSource();
        // The disposition routes each reading back to this object's readings method.
        acceptTo   = new DelegatingCallbackDisposition(this);
        stageEvent = new  DeltaTimeEvent(1000L);
        control  = new DaqJobControl();
        
        job = new DaqJob(
                acceptFrom, 
                acceptTo,
                items,
                stageEvent,
                user,
                control);
        return job;
    }

    /***************************************************************************
     * startJob - start the DaqJob
     */    
    private void startJob(DaqJob anyJob) {
        
        // waitForSetup blocks the caller until the job is set up; any failure is printed and
        // logged rather than thrown, so the constructor and the status handler carry on without a
        // running job.
        try {
            anyJob.start();
            anyJob.waitForSetup();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            cvLogger.warning(e.getMessage());
        }
    }
    
    /***************************************************************************
     * stopJob - stop the DaqJob
     * @param anyJob
     */
    private void stopJob(DaqJob anyJob) {
        try {
            // waitForCompletion blocks until the stopped job has finished, and failures are logged
            // rather than thrown, as in startJob.
            anyJob.stop();
            anyJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            cvLogger.warning(e.getMessage());
        }
    }

    
     /**************************************************************************
     * class to update the cell voltage chart every second. 
     */
    class Updater extends TimerTask {
        
        @Override
        public void run() {
            // Runs on the Timer's own thread each second and redraws from whatever summary array
            // Qpm.data holds at that moment.
            updateCellVoltages(Qpm.data.getCellVoltsSummaryData());
        }
    }
    
    /**************************************************************************
     * updateCellVoltages
     */
    public void updateCellVoltages(double cellVolts[]) {

        // The input must hold at least 64 values. Series i takes element i + j*8 for category j,
        // so series 1 (U2) in category 2 (B0Q5) reads cellVolts[17]. Each value is multiplied by
        // 1000 to match the millivolt Y axis.
        for (int i=0; i<8; i++) {
            DefaultDataSet set = new DefaultDataSet(series[i]);
            for(int j=0; j<8; j++) {
                set.add(j, cellVolts[i+j*8] * 1000.0);
            }
            set.setDataLabels(categories);
            // Replacing data set i by index keeps each series in the slot created for it in the
            // constructor.
            barRenderer.getDataSource().setDataSet(i, set);
        }
        dateTime = new String(shortTime.format(new Date()) + "    " + defaultDate.format(new Date()));
        title.setText("<html><font size=+2>Cell Voltage Summary Chart</font>" +
                      "<center>" + dateTime  + "</center></html>");
    }
    
     /**************************************************************************
     * isDisposed() - return true once the plot has been disposed
     */
    public boolean isDisposed() {
        return isDisposed;
    }
    
    /**************************************************************************
     * dispose - prepare to shut down.
     */
    @Override
    public void dispose() {
        isDisposed = true;   
        // The listener is removed before the job is stopped, so no later status change can start a
        // fresh job after dispose.
        ApplicationManager.getDaeSupport().removeDaeConnectionListener(this);
         try {
            if ( read != null ) stopJob(read); 
         } catch (Exception e) {
             System.out.println(e.getMessage());
             cvLogger.warning(e.getMessage());
         }
         // Cancelling the timer stops Updater, which would otherwise keep calling
         // updateCellVoltages after the frame is gone.
         displayTimer.cancel();
         super.dispose();
    }
    
/**********************************************************************************************************
 * Displays the cell voltage summary chart
 */
    public CellVoltagePlot() {
        setDefaultCloseOperation(JSimpleControlsFrame.DISPOSE_ON_CLOSE);
        
        
        isDisposed        = false;
        shortTime         = DateFormat.getTimeInstance();   
        defaultDate       = DateFormat.getDateInstance();
        dateTime          = new String(shortTime.format(new Date()) + "    " + defaultDate.format(new Date()));
        barRenderer       = new BarChartRenderer();
        barRenderer.setDataSource(new DefaultDataSource());

        series     = new String[] {"U1","U2","U3","U4","D1","D2","D3","D4"};
        categories = new String[] {"B0Q2","B0Q3","B0Q5","B0Q6","D0Q2","D0Q3","D0Q5","D0Q6"};
        double[] initialx = { 0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0 };
        double[] initialy = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

        // Eight placeholder sets with zero heights give the renderer one data set per index for
        // updateCellVoltages to replace; until then each set is named after a category rather than
        // a series.
        for(int i = 0; i< 8; i ++) {
            DefaultDataSet set = new DefaultDataSet(categories[i], initialx, initialy);
            set.setDataLabels(categories);
            barRenderer.getDataSource().addDataSet(set);
        }
        
        chart = new Chart();
        
        chart.getXScale().setTitle("Auto Zero if out of bounds");
        // A category scale labels the X positions 0 to 7 with the data labels instead of numbers.
        chart.getXScale().setCategory(true);
        chart.getYScale().setTitle("Voltage (millivolts)");
        chart.getArea().getInsets().set(0,20,0,20);
        chart.addRenderer(barRenderer);
        chart.addInteractor(new DataPickerInteractor());
        ZoomInteractor zoom = new ZoomInteractor(false, true);
        zoom.setOutOfRangeZoomAllowed( true );
        chart.addInteractor(zoom);
        
        title = new JLabel("<html><font size=+2>Cell Voltage Summary Chart</font><br>" +
                "<center>" + dateTime + "</center></html>");
        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(Color.lightGray);
        headerPanel.add(title);
        chart.setHeader(headerPanel);
        chart.getArea().setBackground(Color.lightGray);
        chart.getArea().setStyle(new Style(new Color(240, 240, 240)));
        // A fixed range of -20 to 20 mV keeps both marker lines at plus and minus 10 in view.
        chart.getYAxis().setRange(-20.0, 20.0);
        
        // The marker lines run from x = -1 to x = 8, past both ends of the category positions 0 to
        // 7, so they cross the whole width of the bars.
        double[] markerHigh = {10,10,10,10,10,10,10,10,10,10};
        double[] markerLow  = {-10, -10, -10, -10, -10, -10, -10, -10, -10, -10};
        double[] initialLine  = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 8};
        PolylineChartRenderer polyRenderer = new PolylineChartRenderer();
        polyRenderer.setDataSource( new DefaultDataSource() );
        DefaultDataSet set = new DefaultDataSet("MarkerHigh", initialLine, markerHigh);
        polyRenderer.getDataSource().addDataSet(set);
        set = new DefaultDataSet("MarkerLow", initialLine, markerLow);
        polyRenderer.getDataSource().addDataSet(set);
        polyRenderer.setVisibleInLegend(false);
        
        // Style indexes 0 and 1 follow the order in which MarkerHigh and MarkerLow were added.
        polyRenderer.setStyle(0, new Style(new BasicStroke(new Float(3.0).floatValue()), Color.red, Color.red));
        polyRenderer.setStyle(1, new Style(new BasicStroke(new Float(3.0).floatValue()), Color.red, Color.red));
        chart.addRenderer(polyRenderer);
        
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(chart, BorderLayout.CENTER);
        validate();
        
        // If initJob throws, read stays null and no job starts, but the timer below still runs and
        // draws whatever Qpm.data holds.
        try {
            read = initJob(cellDevices);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            cvLogger.warning(e.getMessage());
        }
        if ( read != null ) startJob(read);
        
        displayTimer = new Timer();       
        // The first update comes after one second, then one every second.
        displayTimer.schedule(new Updater(), 1000L, 1000L);   
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
    }
    
    @Override
    public void settingsLockChange(boolean newVal) {
        ;      
    }
    
    @Override
    public void daeException(Exception exception) {
        ;
    }
    
    // Respond to a loss or restoration of connection to the DAE (status DAE_CONNECTED = ready)
    @Override
    public void daeStatusChange(short oldStatus, short newStatus) {
        
        // Each DAE_CONNECTED report builds and starts a new job and stores it in read. Any other
        // status stops the current job.
        if ( newStatus == AbstractDaeSupport.DAE_CONNECTED) {
            try {
                read = initJob(cellDevices);
                startJob(read);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                cvLogger.info(e.getMessage());
            }
        } else if ( newStatus != AbstractDaeSupport.DAE_CONNECTED) {
            if (read != null ) stopJob(read);
        }
    }
}
