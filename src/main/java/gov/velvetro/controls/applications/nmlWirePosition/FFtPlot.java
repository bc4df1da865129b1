/*
 * Opens a window of fourteen live spectrum charts, seven horizontal and seven vertical, fed by one
 * data-acquisition job that reads the fourteen named devices on a periodic event. The constructor
 * starts the job first and then builds the 7-by-2 chart grid. Each array reading arrives through
 * readings, which chooses the chart and buffer slot from the device index, swaps in a new data set
 * and copies the samples into the shared DataBuffer. Acquisition errors go to the application
 * message line in red, and dispose stops the job before the window closes.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.interactor.DataPickerInteractor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.rmi.RemoteException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FFtPlot extends JControlsFrame implements ReadingArrayCallback
{
	private static final long serialVersionUID = 1L;
	private static final int NUMBER_OF_POINTS = 1024;
    /**
     * Kept so dispose can stop the acquisition; it stays null if initJob threw.
     */
    DaqJob fJob;
    /**
     * Each createFFTPlot call overwrites this, so after construction it holds the last chart's
     * starting data set.
     */
    DefaultDataSet dataset;
    
    /**
     * This order only sets the job's device list; readings are routed by device index, not by
     * position in this array.
     */
    private String[] fftNames =
    {"N:WMHF01", "N:WMHF02", "N:WMHF03", "N:WMHF04", "N:WMHF05", "N:WMHF06", "N:WMHF07",
    "N:WMVF01", "N:WMVF02", "N:WMVF03", "N:WMVF04", "N:WMVF05", "N:WMVF06", "N:WMVF07"};
    
   /**
    * The first index is 0 for horizontal and 1 for vertical; the second is the wire slot 0 to 6,
    * matching DataBuffer's waveform indexes.
    */
   private Chart[][] fftCharts = new Chart[2][7];
    
    public FFtPlot()
    {
        super();
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // A failure to start is reported but not rethrown, so the window still opens with empty
        // charts and fJob may stay null.
        try
        {
            // display fft
            fJob = initJob(fftNames);
            fJob.start();
        }
        catch(AcnetException e)
        {
            NmlWirePosition.setMessage(e.getMessage(), Color.red);
        }
        catch(Exception e2)
        {
            NmlWirePosition.setMessage(e2.getMessage(), Color.red);
        }
        
        //   Initialize the plot panels
        JPanel plotPanel = new JPanel();
        // Adding the horizontal chart before the vertical one on each pass puts horizontals in the
        // left column and verticals in the right.
        plotPanel.setLayout( new GridLayout(7,2));

        for( int i=0; i<7; i++ )
        {
            // Chart labels number the wires 0 to 6, the same as the array slot.
            fftCharts[0][i] = createFFTPlot( "Horz "+i );    // Horizontals
            fftCharts[1][i] = createFFTPlot( "Vert "+i );    // Verticals
            plotPanel.add( fftCharts[0][i] );
            plotPanel.add( fftCharts[1][i] );
        }
        this.getContentPane().setLayout(new BorderLayout() );
        this.getContentPane().add(plotPanel, BorderLayout.CENTER );
    }
    
    /**
     * Builds an unstarted job that reads every named device from the accelerator source on a
     * DeltaTimeEvent of 1000. The delegating disposition passes each array back to this frame's
     * readings method.
     */
    private DaqJob initJob(String[] devices) throws Exception
    {
        DaqUser user;
        user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
  

        // Without a DAQ user no job can be built, so this message reaches the constructor's catch
        // and the message line.
        if (user == null)
        {
            throw new Exception("connection is unavailable");
        }
        
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        
        for(int i=0; i<devices.length; i++)
            item.addDevice(new AcceleratorDevice(devices[i]));
        
        AcceleratorSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(1000);
        DaqJobControl control = new DaqJobControl();
        
        return new DaqJob(from, to, item, event, user, control);
    }

    /**
     * Each chart starts with a 1024-point all-zero data set, so it has something to draw before
     * the first reading.
     */
    private Chart createFFTPlot( String label )
    {
        Chart chart = new Chart();
        chart.setRenderingType( 1 );
        chart.setBorder( BorderFactory.createRaisedBevelBorder() );
        dataset = myDefaultDataSet();
        chart.setDataSet(dataset);
        JPanel tempPanel = new JPanel();
        tempPanel.add(new JLabel(label));
        chart.setHeader( tempPanel );
        chart.getHeader().setVisible( true );
        tempPanel = new JPanel();
        tempPanel.add(new JLabel(" "));
        chart.setFooter( tempPanel );
        
        DataPickerInteractor dpi = new DataPickerInteractor();
        chart.addInteractor(dpi);
        
        return chart;
    }
    
    public void dispose()
    {
        try
        {
            // stillExists avoids stopping a job that is already gone; a failed stop is reported,
            // and the frame is still disposed afterwards.
            if ( fJob != null && fJob.stillExists() )
            {
                fJob.stop();
            }
        }
        catch(AcnetException e)
        {
            NmlWirePosition.setMessage(e.getMessage(), Color.red);
        }
        catch(RemoteException e)
        {
            NmlWirePosition.setMessage(e.getMessage(), Color.red);
        }
       
        super.dispose();
    }
    
    private DefaultDataSet myDefaultDataSet()
    {
        double[] data = new double[NUMBER_OF_POINTS];
        DefaultDataSet startingDataset = new DefaultDataSet( "start", data );
        
        return startingDataset;
    }

    
/**
 * Called by the job for each array reading; status 0 marks success, and any other value is turned
 * into error text.
 */
public void readings( WhatDaq device, int readingIndex, int status, Date timeStamp, CollectionContext ctx, double[] data)
{
        if(status == 0)
        {
            // route each device index to its chart and buffer slot
            switch(device.getDeviceIndex())
            {
                // Each device index is tied to one chart and to the same type and wire slot in
                // DataBuffer, so chart [t][w] always shows what setFFtWaveform(t, w) stores. An
                // index with no case is ignored without a message.
                case 234790:
                    // A new data set, named by the reading's time stamp, replaces the old one, so
                    // the chart holds only the newest array.
                    fftCharts[0][0].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 0, data);
                    break;
                    
                case 242996:
                    fftCharts[1][3].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 3, data);
                    break;
                    
                case 242997:
                    fftCharts[0][3].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 3, data);
                    break;
                
                case 234799:
                    fftCharts[0][1].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 1, data);
                    break;
                    
                case 234798:
                    fftCharts[1][1].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 1, data);
                    break;
                    
                case 234812:
                    fftCharts[0][2].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 2, data);
                    break;
                    
                case 234811:
                    fftCharts[1][2].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 2, data);
                    break;
                
                case 234789:
                    fftCharts[1][0].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 0, data);
                    break;
                    
                case 234820:
                    fftCharts[0][4].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 4, data);
                    break;
                  
                case 234819:
                    fftCharts[1][4].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 4, data);
                    break;
                
                case 234830:
                    fftCharts[0][6].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 6, data);
                    break;
                  
                case 234829:
                    fftCharts[1][6].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 6, data);
                    break;
                    
                case 234825:
                    fftCharts[0][5].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(0, 5, data);
                    break;
                    
                case 234824:
                    fftCharts[1][5].setDataSet(new DefaultDataSet(timeStamp.toString(), data));
                    NmlWirePosition.myDataBuffer.setFFtWaveform(1, 5, data);
                    break;    
            }      
        }
        else
        {
            // Reports the failing device and the text for its status; neither the chart nor the
            // buffer is touched.
            NmlWirePosition.setMessage( device.getDeviceName() + " error = " + AcnetError.getText(status), Color.red);
        }
    }
}
