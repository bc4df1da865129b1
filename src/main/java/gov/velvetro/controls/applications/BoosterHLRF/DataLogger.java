/*
 * Fetches archived values from data loggers over a time range and returns them as one flat Vector
 * of entries, each holding a key, a timestamp array and a value array. Each retrieval builds one
 * DAQ job per logger, starts it and polls a completion flag every 50 ms, so the calling thread
 * blocks until the job finishes. LoggerCallback appends each device's data chunks to a map, which
 * is then flattened into the result. A shared three-slot status array carries the running point
 * count and the first error across calls, and the multi-logger form stops early once the point
 * limit is exceeded.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DataLogger
   {

    public static Vector getLoggedData(String[] status, String logger, String device, 
            String pi, Date t1, Date t2)
	{
	String[] devices = new String[]{device};
	String[] pis = new String[]{pi};
	return(getLoggedData(status, logger, devices, pis, t1, t2));
	}

    /**
     * Slots 0 and 1 of status must already hold integers, for example {"0","0",""}, because both
     * this loop and the callback parse them. devices[i] and pis[i] pair with loggers[i].
     */
    public static Vector getLoggedData(String[] status, String[] loggers, String[][] devices, 
            String[][] pis, Date t1, Date t2)
	{
	Vector out = new Vector();
	int ii = 0;
	boolean getData = true;
	for(; getData && ii < loggers.length; ii++)
	   { 
	   Vector found = getLoggedData( status, loggers[ii], devices[ii], pis[ii], t1, t2);
	   for(int jj = 0; jj < found.size(); jj++)
	      { out.add(found.get(jj)); }
	   // A status[1] of -1 means the point limit was passed, so the remaining loggers are skipped.
	   getData = (Integer.parseInt(status[1]) != -1);
	   }
	return(out);
        }

    public static Vector getLoggedData(String[] status, String logger, String[] devices, 
            String[] pis, Date t1, Date t2)
	{
	Vector out = new Vector();
	try
	    {
	    HashMap                                map = new HashMap();
	    DaqUser                               user = (DaqUser)ApplicationManager.getDaqUser(true);
	    DataLoggerSource                    source = new DataLoggerSource(logger);
	    LoggerCallback                    callback = new LoggerCallback( map, status );
	    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
	    DataLoggerRetrievalItem             item = new DataLoggerRetrievalItem();
	    for(int ii = 0; ii < devices.length; ii++)
	       {
	       // A pi starting with "1" turns every colon in the device name into an underscore. The
	       // callback turns underscores back into colons when it builds its map key.
	       String device = new String(devices[ii]).replaceAll(":", (pis[ii].startsWith("1") ? "_" : ":" ));
	       item.add(new DataLoggerPlotRequest(device, null));
	       }
	    LoggerRetrievalEvent event = new LoggerRetrievalEvent(t1, t2);
	    JobCompletion cmp = new JobCompletion();
	    DaqJobControl jcl = new DaqJobControl(cmp,null,null, true);
	    DaqJob                                job = new DaqJob(source, disposition, 
		item, event, user, jcl);
	    job.start();
	    // No timeout applies, so this thread waits until jobCompleted is called.
	    while(!cmp.isCompleted)
	       { try{ Thread.sleep(50); }catch(Exception ex){} }
	    // HashMap gives no fixed order across devices. Within one device, chunks stay in arrival
	    // order.
	    Iterator iter = map.values().iterator();
	    while( iter.hasNext() )
	       {
	       Vector data = (Vector) iter.next();
	       int size = data.size();
	       for(int ii = 0; ii < size; ii++)
		  { out.add(data.get(ii)); }
	       }
	    job.stop();
	    }
	catch(Exception ex){ ex.printStackTrace(); }

	// If anything above threw, the result holds only entries added before the failure, which is
	// usually none.
	return(out);
	}

    public static class JobCompletion implements DaqJobCompletion
	{
	/**
	 * Volatile so that the polling thread sees the update made in jobCompleted.
	 */
	protected volatile boolean isCompleted = false;
	public void jobCompleted(DaqJob job, int status)
	   { isCompleted = true; }
	}


    public static class LoggerCallback implements PlotCallback
	{
	/**
	 * Once the running total exceeds this many points, status[1] becomes -1 and further chunks are
	 * dropped.
	 */
	public static int MAX_DATA_POINTS = 500000;
	private HashMap map = null;
	// status[0]: points received, status[1]: first error (-1 once the point limit is exceeded), status[2]: device of the first error
	private String[] status = null;
	public LoggerCallback(HashMap map, String[] status)
	    { this.map = map; this.status = status; }

	/**
	 * Example: with status {"499900","0",""}, a chunk of 200 points brings the total to 500100,
	 * which is over the limit, so status[1] becomes "-1" and the chunk is discarded. The first
	 * non-zero error and its key are recorded only while status[1] is still 0.
	 */
	public void plotData(Object request, Date timestamp, CollectionContext context, 
                int error, int nPoints, long[] micro, short[] nano, double[] values)
	   {
	   String key = ("" + request).replaceAll("_", ":");
	   int nDataPoints = Integer.parseInt( status[0] );
	   int lastError = Integer.parseInt( status[1] );
	   nDataPoints += nPoints; status[0] = "" + nDataPoints;
	   status[1] = (nDataPoints > MAX_DATA_POINTS) ? "-1" : 
		(lastError == 0 && error != 0) ? "" + error : status[1];
	   status[2] = (lastError == 0 && error != 0) ? key : status[2];
	   if(nDataPoints > MAX_DATA_POINTS){ return; }
	   // The same Vector is put back, so each key keeps one entry whose chunks stay in arrival
	   // order.
	   Vector data = (!map.containsKey(key)) ? new Vector() : (Vector)map.get(key);
	   Object[] add = new Object[]{key, micro, values};
	   data.add(add);
	   map.remove(key);
	   map.put(key, data);
	   }
        }
   }
