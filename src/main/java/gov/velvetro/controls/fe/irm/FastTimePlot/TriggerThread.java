/*
 * Runs one data-acquisition job that watches a single device on a chosen clock event and, on each
 * reading, resets the owning FTPFrame's plot so the next sweep starts from x = 0. run builds and
 * starts the job; reading is the callback the job delivers to, setPause gates it, and cancel stops
 * the job. The device name is static, so setDevice affects every instance and only takes effect at
 * the next startJob.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class TriggerThread extends Thread implements ReadingCallback
{
    FTPFrame ftpFrame;
    /**
     * Set through setPause; while it is true, readings leave the plot untouched.
     */
    boolean paused = false;
    int [] values;
    static int listNumber;
    final static String NODE = "508";
    static String deviceName = "G:S616UT";
    DaqUser user;
    DaqJob job;
    int event;

    public TriggerThread( int event, FTPFrame ftpFrame, DaqUser user )
    {
        this.ftpFrame = ftpFrame;
        this.event = event;
        this.user = user;
    }

    public void run()
    {
        startJob();
    }

    private void startJob()
    {
        if ( ClassBugs.isClassBugs() ) ClassBugs.printTrace( getClass(), "startJob" );

        DaqJobControl control = new DaqJobControl();
        AcceleratorSource dataSource = new AcceleratorSource();
        // The disposition routes the job's readings back to this object's reading method.
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition( this );
        AcceleratorDevicesItem aDeviceList = new AcceleratorDevicesItem();

        aDeviceList.addDevice( new AcceleratorDevice( deviceName, 12, 4, 0 ) );

        // 0x100 is the value the dialog uses for a zero event, and the clock event itself is built
        // with 0.
        if ( event == 0x100 ) event = 0;

         ClockEvent eventId = new ClockEvent( event );
         // job stays null if construction throws, and cancel checks for that before stopping it.
         try{job = new DaqJob( dataSource, disposition, aDeviceList, eventId, user, control);
            job.start();
            System.out.println("TriggerThread job start "+Integer.toHexString( event ).toUpperCase()+" "+deviceName );
        }catch ( Exception e ) { e.printStackTrace(); }
    }

    public void setDevice( String deviceName)
    {
        TriggerThread.deviceName = deviceName;
    }

    public void setPause(boolean paused)
    {
        if ( ClassBugs.isClassBugs() )
        {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = paused;
            ClassBugs.printTrace( getClass(), "setPause" );
        }
        this.paused = paused;
    }

    public void cancel()
    {
        if ( ClassBugs.isClassBugs() ) ClassBugs.printTrace( getClass(), "cancel" );
        try
        {
            if ( job != null ) job.stop();
            System.out.println("TriggerThread job stop");
        }
        catch ( Exception e ) { e.printStackTrace(); }
    }

    public void reading( WhatDaq item, int items, int sequence, Date timestamp, CollectionContext ctx, double cycle )
    {
        if ( ! paused )
        {
            // A range option only needs its accumulated data cleared; every other option gets a
            // full restart of the sweep.
            if ( ftpFrame.plotAdapter.getPlotOption() instanceof MtRangeOption )
            {
                ( (MtRangeOption) ftpFrame.plotAdapter.getPlotOption() ).clear();
            }
            else
            {
                GridPanel.setXValue( 0. );
                // Resetting dataIndex and firstTime makes the job control treat the next data as
                // the start of a new trace.
                ftpFrame.jobControl.dataIndex = 0;
                ftpFrame.jobControl.firstTime = true;

                if ( ftpFrame.gridPanel.once )
                {
                    ftpFrame.gridPanel.drawGrid();
                }
                GridPanel.setXValue( 0. );
                if ( ftpFrame.plotType == FTPConstants.FTP )
                {
                    long micros = 0;
                    // The x axis spans 0 to xMax seconds, expressed in microseconds; for example,
                    // xMax 0.5 gives 0 to 500000.
                    ftpFrame.gridPanel.setXMicros( micros, (long)( ftpFrame.xMax * 1e6 ) + micros );
                }
            }
        }
    }
}
