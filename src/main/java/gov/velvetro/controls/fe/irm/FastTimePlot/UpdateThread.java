/*
 * Keeps the saved per-channel samples of an FTPFrame plot and replays them through the Plot when
 * the view is redrawn. setDataSize sizes the sample buffer, redrawData walks a window of it
 * through firstPoint and updatePlot, and cancel stops the acquisition job and clears the frame's
 * received-data label. setFrame must be called before scalePlot, setXMinXMax or a MemoryPlot
 * redraw, since each of these goes through the frame.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Hashtable;
import java.util.Vector;

public class UpdateThread extends Thread
{
    Plot plot;
    static int listNumber;
    boolean update = true;
    boolean firstTime;
    int deviceCount = 0;
	boolean meter = false;
	int count;
	double[] data;
	Hashtable<String,?> nameHT;
    int deviceMap;
    int status;
    DaqJob job = null; // DaqJob
    FTPFrame frame = null;

    // for shift.
    double [][] savedData = null;
    /**
     * savedWave is indexed [channel][wave]; savedWaveCount, which all instances share, sets how
     * many waves redrawData replays.
     */
    double [][][] savedWave = null;
    int dataIndex = 0;
    boolean timePlot = false;
    int snapCount;
    int blinkCount;
    int blinkRate;
    int[] waveIndex;
    final static int MAXWAVES = 20;
    static int savedWaveCount = 0;
    static int savedWaveIndex = 0;
    DataEvent event = null;

    public UpdateThread( Plot plot )
    {
        this.plot = plot;
        // Time and XY plots set timePlot; every other Plot leaves it false.
        if( plot instanceof TimePlot || plot instanceof XYPlot )
            timePlot = true;
        else
            timePlot = false;
    }

    public void getDevices( Vector<String> names, String deviceOrder )
    throws Exception
    {
    }

	public Hashtable<String,?> getNameHT()
	{
		return nameHT;
	}

    public void setFrame( FTPFrame frame )
    {
        this.frame = frame;
    }

    public void scalePlot()
    {
        frame.scalePlot();
    }

    public void setXMinXMax( double xmin, double xmax )
    {
        frame.setXMinXMax( xmin, xmax );
    }

    public void startRequest(int deviceGroup, int snapInterval)
    {
    }

    public void setDataSize( int snapCount, double xScale, double timeLength )
    {
        if ( snapCount > 0 )
        {
            // The xy plot data x values are always updated in an xy plot (sequential counting).
            if ( plot instanceof XYPlot )
                snapCount++;
            // Rows are channels; the columns cover the time span plus one xScale per row, times
            // five. Example: snapCount 2, xScale 100 and timeLength 1 give (100 + 200) * 5 = 1500
            // samples, while an XY plot raises the count to 3 and the width to (100 + 300) * 5 =
            // 2000.
            this.savedData = new double[ snapCount ][ ( (int) ( timeLength * xScale ) + (int) ( xScale * snapCount ) ) * 5 ];
        }
    }

    public void redrawData( int snapCount, double debugMode, double xmax, double xmin )
    {
        double [] value = new double[ snapCount ];
        // debugMode acts as samples per x unit, and 0 is treated as 1. Example: xmin 1, xmax 5 and
        // debugMode 100 start at sample 100 and draw 400 more after the first point.
        if ( debugMode == 0 ) debugMode = 1.;
        int m = (int) ( ( xmax - xmin ) * debugMode );
        int ii = (int) ( xmin * debugMode );

        // savedData stays null until setDataSize receives a positive count, and until then nothing
        // is redrawn.
        if ( savedData != null )
        {
            // Failures inside, such as a row shorter than the window, end the redraw without an
            // error.
            try
            {
                if ( plot instanceof MemoryPlot )
                {
                    // Saved waves are replayed only once the grid has been drawn completely.
                    if ( frame.gridPanel.onceComplete )
                    {
                        for ( int i = 0; i < snapCount; i++ )
                        {
                            for ( int j = 0; j < savedWaveCount; j++ )
                            {
                                plot.updatePlot( savedWave[ i ][ j ], i, false );
                            }
                        }
                    }
                }
                else
                {
                    // Sample ii starts the trace, and each later step reads the next column for
                    // every channel.
                    for ( int i = 0; i < snapCount; i++ )
                    {
                        value[ i ] = savedData[ i ][ ii ];
                    }
                    ii++;
                    plot.firstPoint( value );
                    for ( int i = 0; i < m; i++ )
                    {
                        for ( int j = 0; j < snapCount; j++ )
                        {
                            // Past the end of a row the copy stops, so the remaining channels keep
                            // their previous values for that step.
                            try{ value[ j ] = savedData[ j ][ ii ];
                            }catch ( Exception e1 ) {break;}
                        }
                        plot.updatePlot( value );
                        ii++;
                    }
                }
            }catch ( Exception e ) { }
        }
    }

    public void startRequest( int snapCount, int snapInterval, double xmin, double xmax )
    {}
    
/*  run()
**///////
    public void run()
//////
    {
    }

    public void cancel()
    {
        // Nothing is stopped while job is null.
        if ( job != null )
        {
            try{ job.stop(); }
            catch ( Exception e ) { e.printStackTrace(); }
        }
        if ( frame != null )
            frame.rcvDataLabel.setText( "" );
    }
}
