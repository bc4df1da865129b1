/*
 * Receives plot data through PlotCallback, converts the samples to differences from the previous
 * sample, and writes them to an ObjectOutputStream that other instances may share. Each batch is
 * written as the instance number, then the values, then the times. A socket failure cancels the
 * job given through setMyJob.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.util.Date;

public class PlotToStreamDisposition
	implements PlotCallback
{
  protected transient ObjectOutputStream oos = null;
  protected transient int myNumber = -1;

  public PlotToStreamDisposition( int myNumber, ObjectOutputStream oos )
  {
    this.myNumber = myNumber;
    this.oos = oos;
  }

  protected transient DaqJob myJob = null;
  public void setMyJob( DaqJob myJob )
  { this.myJob = myJob; }

  public void plotData( Object request, Date jobDate, CollectionContext cctx,
			int xStatus, int fmtSize, long[] times, short[] statuses, double[] values )
  {
    if ((xStatus != 0) || (values == null) || (times == null))
      return;
  
    if (fmtSize == 0)
      return;
  
    if ((times == null) || (values == null))
      return;
  
    double[] vals = null;
    long[] tims = null;
    // Only the first fmtSize samples are sent. Arrays no longer than that are used as they are, so
    // the delta step then changes the caller's arrays.
    if (fmtSize < values.length) 
    {
      vals = new double[fmtSize];
      System.arraycopy(values, 0, vals, 0, fmtSize);
      tims = new long[fmtSize];
      System.arraycopy(times, 0, tims, 0, fmtSize);
    }
    else
    {
      vals = values;
      tims = times;
    }

    // make times and values deltas
    for (int i=fmtSize-1; i>0; --i) 
    {
      // Going backwards means each sample has the still-unchanged previous one subtracted. Element
      // 0 stays absolute, e.g. times 100,150,175 become 100,50,25.
      tims[i] -= tims[i-1];
      vals[i] -= vals[i-1];
    }
    try
    {
      // The lock keeps one batch's three writes together on a shared stream.
      synchronized (oos) 
      {
	try
	{
          oos.writeInt( myNumber );
          oos.writeObject( vals );
          oos.writeObject( tims );
	  oos.flush();
	}
	catch (SocketException e)
	{
	  System.out.println( "Broken pipe - I need to kill the job!" );
	  if (myJob != null)
	  {
	    try
	    {
  	      myJob.cancel( 1 );
	    }catch (Exception ee) {System.out.println("cancel job fail!!!"); ee.printStackTrace();}
	  }
	}
      }
    }catch (IOException e) { e.printStackTrace(); }
  }
}
