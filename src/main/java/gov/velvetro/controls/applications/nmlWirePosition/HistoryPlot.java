/*
 * Shows a two-hour history and a live trace of one quantity for seven wires on a single chart. The
 * constructor derives seven device names from the prefix and creates seven placeholder data sets.
 * It then starts seven data-logger jobs, whose results replace each wire's data set through
 * plotData with times ending at zero, and one live job, whose periodic readings reach reading and
 * are appended at seconds past the moment the last logger request was built. The shared field now
 * links the two time axes, and dispose stops the first logger job and the live job before closing
 * the frame.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import cern.jdve.Chart;
import cern.jdve.InteractorsToolbar;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HistoryPlot extends JControlsFrame implements PlotCallback, ReadingCallback, DaeConnectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Length of each all-zero placeholder data set shown before logged data arrives.
	 */
	private static final int NUMBER_OF_POINTS = 100;
    private Chart chart;
    /**
     * Slot w holds wire w+1; plotData and reading address the chart's data sets by the same
     * wire-minus-one index.
     */
    private DefaultDataSet[] datasets = new DefaultDataSet[7];
    private DaqJob job;
    private DaqJob rtJob;
    /**
     * Millisecond time at which the latest logger request was built; reading measures live x
     * values from it, so it must be set before live readings arrive, which the constructor does by
     * building the logger jobs first.
     */
    private Long now;
    
    public HistoryPlot(String prefix, String logger)
    {
        super();
        
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Registers for connection events so daeException can report them on the message line.
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
        
        String[] device = new String[7];
         
        // With a prefix of P this gives P01 through P07; the zero is fixed in the name.
        for(int i=1; i<8; i++)
            device[i-1] = new String(prefix + "0" + i );
        
        JPanel plotPanel = new JPanel( new BorderLayout() );
        chart = new Chart();
        chart.setRenderingType( 1 );
        chart.setMinimumSize(new Dimension(400,200));
        chart.setYScaleTitle("degrees");
        chart.setBorder( BorderFactory.createRaisedBevelBorder() ); 
        chart.setXScaleTitle("Time in seconds");
        DefaultDataSource dataSource = new DefaultDataSource();
        ZoomInteractor zoom = new ZoomInteractor();
        zoom.setOutOfRangeZoomAllowed(true);
        chart.addInteractor(zoom);
        InteractorsToolbar autoScale = chart.getInteractorsToolbar();  
        
        chart.setDataSource( dataSource );
        // The order of data sets in the source follows wire order, which is why setDataSet and
        // getDataSet use wire-1.
        for( int i=0; i<7; i++ )
        {
             datasets[i] = myDefaultDataSet( i);
             dataSource.addDataSet(datasets[i]);
        }
        chart.getLegend().setBackground(Color.WHITE);
        chart.getLegend().setVisible(true);
        
        JPanel tempPanel = new JPanel( new BorderLayout() );
        // The header shows only the first device's name, next to the interactors toolbar.
        tempPanel.add( new JLabel(device[0]), BorderLayout.EAST );
        tempPanel.add( autoScale, BorderLayout.WEST );
        chart.setHeader( tempPanel );
        chart.getHeader().setVisible( true );
        tempPanel = new JPanel();
        tempPanel.add(new JLabel(" "));
        chart.setFooter( tempPanel );
        
              
        DataPickerInteractor dpi = new DataPickerInteractor();
        chart.addInteractor(dpi);
        
        chart.setVisible( true );
        plotPanel.add(chart, BorderLayout.CENTER);
 
        try
        {
            // Only the first logger job is held in a field; the other six are started at once and
            // not held, and the first starts only after the live job has been built.
            job = initJob(device[0], logger);
            initJob(device[1], logger).start();
            initJob(device[2], logger).start();
            initJob(device[3], logger).start();
            initJob(device[4], logger).start();
            initJob(device[5], logger).start();
            initJob(device[6], logger).start();
            
            rtJob = initJob(device);
  
            job.start();
            rtJob.start();
        }
        catch(Exception e)
        {
            NmlWirePosition.setMessage(e.getMessage(), Color.red);
        }
       
        this.getContentPane().setLayout(new BorderLayout() );
        this.getContentPane().add(plotPanel, BorderLayout.CENTER);
    }
    
    /**
     * Same construction as the live job in the spectrum window, but the DAQ user comes from
     * getDaqUser(true); readings come back through reading.
     */
    private DaqJob initJob(String[] device) throws Exception
    {
        DaqUser user;
        user = (DaqUser) ApplicationManager.getDaqUser(true);
  
        if (user == null)
        {
            throw new Exception("connection is unavailable");
        }
        
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        
        for(int i=0; i<device.length; i++)
            item.addDevice(new AcceleratorDevice(device[i]));
        
        AcceleratorSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(1000);
        DaqJobControl control = new DaqJobControl();
        
        return new DaqJob(from, to, item, event, user, control);
    }

    public void dispose()
    {
    	System.out.println("disposing");
    	// Each job is stopped in its own try, so a failure on the first still lets the second stop
    	// and the frame be disposed.
    	if ( job != null )
        {
            try
            {
                job.stop();
                System.out.println("stopping job");
            }
            catch(AcnetException e)
            {
            	NmlWirePosition.setMessage(e.getMessage(), Color.red);
            }
            catch(RemoteException e2)
            {
            	NmlWirePosition.setMessage(e2.getMessage(), Color.red);
            }
        }
    	
    	if ( rtJob != null )
        {
            try
            {
                rtJob.stop();
                System.out.println("stopping rtJob");
            }
            catch(AcnetException e)
            {
            	NmlWirePosition.setMessage(e.getMessage(), Color.red);
            }
            catch(RemoteException e2)
            {
            	NmlWirePosition.setMessage(e2.getMessage(), Color.red);
            }
        }
        
        super.dispose();
    }
    
    private DefaultDataSet myDefaultDataSet( int wire)
    {
        double[] data = new double[NUMBER_OF_POINTS];
        for( int i=0; i<NUMBER_OF_POINTS; i++ )
            data[i] = 0;
        DefaultDataSet startingDataset = new DefaultDataSet( "wire "+(wire), data);
        
        return startingDataset;
    }
  
    /**
     * Builds an unstarted data-logger request for one device over a window that ends at the
     * current time. Results reach plotData through the plot disposition, and each call also
     * overwrites now.
     */
    private DaqJob initJob( String device, String logger ) throws Exception
    {
        DaqUser user;
        user = (DaqUser) ApplicationManager.getDaqUser(true);

        if (user == null)
        {
            throw new Exception("connection is unavailable");
        }
        DataLoggerSource from = new DataLoggerSource(logger);
        GenericPlotDisposition to = new GenericPlotDisposition();
        to.establishCallback(this);
        DataLoggerPlotRequest item = new DataLoggerPlotRequest(device, to);
        now = System.currentTimeMillis();
        // request the last two hours of logged data
        Date start = new Date( now.longValue() - 7200000 );
        Date stop = new Date( now.longValue() );
        DeltaTimeEvent event = new DeltaTimeEvent(start, stop);
        DaqJobControl control = new DaqJobControl();
        return new DaqJob(from, to, item, event, user, control);
    }
    
    /**
     * Blocks the calling thread until the first logger job has been set up and has finished;
     * errors go to the message line.
     */
    public void startJob()
    {
        try
        {
            job.start();
            job.waitForSetup();
            job.waitForCompletion();
        }
        catch(Exception e)
        {
        	NmlWirePosition.setMessage(e.getMessage(), Color.red);
        }     
    }
    
    public void plotData(Object object, Date accStamp, CollectionContext ctx, int status, int len, long[] tm, short[] ns, double[] values )
    {
        if ( status == 0 && values != null )
        {
            // The wire number is read from the text after character 29 of the request's string
            // form, so it depends on that string's layout, and it must be 1 to 7 to address a data
            // set.
            int wire = new Integer(object.toString().substring(29)).intValue();
            DefaultDataSet loggedDataset = new DefaultDataSet( "wire"+wire );
            double[] xValues = new double[ values.length ];
            // tm is long, so the time span is divided as whole numbers before it becomes a double.
            // Example: four values with tm spanning 3,000,000 give a delta of 750000 and x values
            // of -3.0, -2.25, -1.5 and -0.75, so the logged trace ends just left of zero.
            double delta = (tm[ values.length - 1 ] - tm[ 0 ])/(values.length);
            for ( int i=0; i<values.length; i++ )
                xValues[i] = ( ((double)i)*delta/1e6 - delta*values.length/1e6);
            loggedDataset.add( xValues, values );
            // Replacing the set, rather than appending to it, drops that wire's placeholder zeros.
            chart.getDataSource().setDataSet(wire-1, loggedDataset);
        }
        else
        {
        	NmlWirePosition.setMessage( "no datalogger data " + AcnetError.getText(status), Color.red);
        }
        
    }
    
    public void daeException(Exception e)
    {
    	NmlWirePosition.setMessage(e.getMessage(), Color.red);
    }

    public void daeStatusChange(short oldStatus, short newStatus)
    {
    }
    
    public void settingsLockChange(boolean flag)
    {
    }
    
    /**
     * Live points use seconds since now as x, so they continue to the right of the logged trace.
     * The wire number is the digits from index 6 of the reading's name onward.
     */
    public void reading( WhatDaq whatDaq, int readingIndex, int status, Date acceleratorTimeStamp, CollectionContext collectionContext, double datum )
    {
        if ( status == 0 )
        {    
            double moreXs = (acceleratorTimeStamp.getTime() - now.longValue())/1000.0;
            int wire = ( new Integer( whatDaq.getNameString().substring(6)) ).intValue();
            
            // Skips a reading whose wire has no data set instead of throwing.
            if( chart.getDataSource().getDataSetsCount() > wire-1 )
                chart.getDataSource().getDataSet(wire-1).add(moreXs,datum);
        }
        else
        {
            NmlWirePosition.setMessage( "error reading " + whatDaq.getDeviceName() + AcnetError.getText(status), Color.red);
        }
    }
}
