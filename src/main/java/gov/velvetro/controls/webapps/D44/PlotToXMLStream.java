/*
 * Formats plot data as XML value elements and writes them to a PrintWriter, either directly under
 * a lock on the writer or as a task on an optional ExecutorService. Each sample whose time,
 * divided by 1000, lies within the start and end bounds becomes one element carrying that time
 * scaled by 0.001 and the sample value. The constructor's channel index decides whether elements
 * carry an index attribute, which plotData then reads from the request's logged name. Calls after
 * setJobEnded(true) are dropped.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;

import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class PlotToXMLStream
	implements PlotCallback, Serializable
{
  private transient PrintWriter pw = null;
  private transient DecimalFormat timeDF = null;
  private transient long t0 = -1, t1 = Long.MAX_VALUE;
  private transient String startOfTag = null;
  private transient ExecutorService qe = null;

  public PlotToXMLStream( int channelIndex, PrintWriter pw, long start ) 
  { this( channelIndex, pw, start, Long.MAX_VALUE, null ); }

  public PlotToXMLStream( int channelIndex, PrintWriter pw, long start, long end ) 
  { this( channelIndex, pw, start, end, null ); }

  public PlotToXMLStream( int channelIndex, PrintWriter pw, long start, ExecutorService qe ) 
  { this( channelIndex, pw, start, Long.MAX_VALUE, qe ); }

  public PlotToXMLStream( int channelIndex, PrintWriter pw, long start, long end, ExecutorService qe ) 
  { 
    this.qe = qe;
    this.pw = pw;
    t0 = start;
    t1 = end;
    // Prints at most six decimals, drops trailing zeros and uses no grouping, so 1.5 prints as 1.5
    // and 1234 as 1234.
    timeDF = new DecimalFormat( "#.######" );
    timeDF.setGroupingUsed( false );
    timeDF.setMaximumFractionDigits( 6 );
    timeDF.setMinimumFractionDigits( 0 );
    timeDF.setMaximumIntegerDigits( Integer.MAX_VALUE );
    // An index of -1 or -2 means no index attribute; any other value turns on needIndex.
    if (channelIndex == -1)
    {
      startOfTag = "<value ts=\"";
      needIndex = false;
    }
    else if (channelIndex == -2)
    {
      startOfTag = null;
    }
    else
    {
      startOfTag = "<value index=\"" + channelIndex + "\" ts=\"";
      needIndex = true;
    }
  }

  private boolean jobEnded = false;
  private boolean iDidIt = false;
  private boolean needIndex = false;
  public void setJobEnded( boolean newval ) { jobEnded = newval; }

  // Takes the channel index from the "[n]" part of the logged name.
  private int extractIndex( Object request )
  {
    String logName = ((DataLoggerPlotRequest) request).getLoggedName();
    int ret = 0;
    // A '[' at position 0 is ignored; "ABC[3]" gives 3 and a name without brackets gives 0.
    if (logName.indexOf( '[' ) > 0)
      ret = Integer.parseInt( logName.substring( logName.indexOf( '[' ) + 1, logName.indexOf( ']' ) ) );
    return ret;
  }

  public void plotData( Object request, Date jobDate, CollectionContext cctx,
			int xStatus, int fmtSize, long[] times, short[] statuses, double[] values )
  {
  
    if (jobEnded)
    {
      System.out.println( "Disaster! Job already ended!" );
      return;
    }
  
    if (xStatus != 0)
      return;
  
    if (fmtSize == 0)
      return;
  
    String sotT = startOfTag;
    if (needIndex)
    {
      int index = extractIndex( request );
      sotT = "<value index=\"" + index + "\" ts=\"";
    }
    else
    {
      sotT = "<value ts=\"";
    }
  
    StringBuffer strs = new StringBuffer();
    for (int i=0; i<fmtSize; ++i) 
    {
      // E.g. times[i] of 1500250 gives time 1500, which is kept if it lies within t0..t1 and is
      // printed as ts 1.5.
      long time = times[i] / 1000;
      if ((time < t0) || (time > t1))
	continue;
      strs.append( sotT ).append( timeDF.format( 0.001 * time ) ).append( "\">" )
	  .append( values[i] ).append( "</value>" );
    }
  
    final String str = strs.toString();
  
    if (qe == null)
    {
      synchronized (pw) 
      {
        pw.write( str );
	pw.flush();
      }
    }
    else
    {
      try
      {
        // The captured final string is written by the executor rather than on the calling thread.
        qe.execute( new Runnable() { public void run() { pw.write( str ); } } );
      }catch (Exception e) {e.printStackTrace();}
    }
  }

  /**
   * Prints the current time minus one day and minus two days, in milliseconds.
   */
  public static void main( String[] args )
  {
    System.out.println( System.currentTimeMillis() - 24*60*60*1000 );
    System.out.println( System.currentTimeMillis() - 2*24*60*60*1000 );
  }

}
