package gov.velvetro.controls.applications.PelletronProtection;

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

/**
This class is a wrapper class that allows simplified access to the
Data Logger system for clients.
@see    gov.velvetro.controls.daq.datasource.DataLoggerSource
@see      DaqJob
@see      DaqJobControl
*/

public class DataLogger {

  /**
  * @param status status information of this job (status[0]=nPoints, status[1]=error code, -1 if more than
  *               LoggerCallback.MAX_DATA_POINTS points were returned, status[2]=name that generated the error).
  * @param logger The logger node to read from.
  * @param device The name of the device.
  * @param pi The name of the field (e.g., <I>Setting</i>); for settings ':' in the device name is replaced by '_'.
  * @param t1 Starting date
  * @param t2 Stop date
  * @return Return the logged values as a vector of arrays which contain the
            request name, the time stamps, and the corresponding
            double precision data values.
  * @see  DataLoggerSource
  * @see  DaqJob
  * @see  DaqJobControl
  */		
  public static Vector getLoggedData(String[] status, String logger, String device, String pi, Date t1, Date t2) {
    // Wraps the single device and field into one-element arrays so the request goes through the
    // same path as a multi-device read.
    String[] devices = { device } ; 
    String[] pis = { pi } ; 
    return getLoggedData(status, logger, devices, pis, t1, t2);
  }		


  /**
  * Reads the logged data from several loggers; stops as soon as status[1] becomes -1.
  * @param status status information of this job (status[0]=nPoints, status[1]=error code, -1 if more than
  *               LoggerCallback.MAX_DATA_POINTS points were returned, status[2]=name that generated the error).
  * @param loggers The logger nodes to read from.
  * @param devices The names of the devices, one list per logger.
  * @param pis The names of the fields, one list per logger.
  * @param t1 Starting date
  * @param t2 Stop date
  * @return Return the logged values as a vector of arrays which contain the
            request name, the time stamps, and the corresponding
            double precision data values.
  * @see  DataLoggerSource
  * @see  DaqJob
  * @see  DaqJobControl
  */		
  public static Vector getLoggedData(String[] status, String[] loggers, String[][] devices, String[][] pis, Date t1, Date t2) {
     Vector out = new Vector();
     boolean getData = true;
     // The status array is shared by every logger, so the point count adds up across loggers. Once
     // status[1] is -1 the remaining loggers are never queried. status[0] and status[1] must hold
     // integer text before the call, or parsing fails.
     for(int ii = 0; getData && ii< loggers.length; ii++) {
        Vector found = getLoggedData(status, loggers[ii], devices[ii], pis[ii], t1, t2);
        for(int jj = 0; jj < found.size(); jj++) {
           out.add(found.get(jj));
        }
        getData = (Integer.parseInt(status[1]) == -1) ? false : true;
     }
     return out;
  }		


  /**
  * @param status status information of this job (status[0]=nPoints, status[1]=error code, -1 if more than
  *               LoggerCallback.MAX_DATA_POINTS points were returned, status[2]=name that generated the error).
  * @param logger The logger node to read from.
  * @param devices The names of the devices.
  * @param pis The names of the fields (e.g., <I>Setting</i>); for settings ':' in the device name is replaced by '_'.
  * @param t1 Starting date
  * @param t2 Stop date
  * @return Return the logged values as a vector of arrays which contain the
            request name, the time stamps, and the corresponding
            double precision data values.
  * @see  DataLoggerSource
  * @see  DaqJob
  * @see  DaqJobControl
  */		
  public static Vector getLoggedData(String[] status, String logger, String[] devices, String[] pis, Date t1, Date t2) {
   Vector out = new Vector();
   try {
    HashMap map = new HashMap();
    final DaqUser user = (DaqUser) ApplicationManager.getDaqUser(true);
    final DataLoggerSource source = new DataLoggerSource(logger);
    final PlotCallback callback = new LoggerCallback(map, status);
    final DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
    DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
    for (int ii = 0; ii < devices.length; ii++) {
      // For fields starting with "Setting", every ':' becomes '_' (for example "A:B" is requested
      // as "A_B"). The callback turns '_' back into ':' for its keys.
      String device = new String(devices[ii]).replaceAll(":", (pis[ii].startsWith("Setting")) ? "_" : ":");
      item.add(new DataLoggerPlotRequest(device, null));
    }
    LoggerRetrievalEvent event = new LoggerRetrievalEvent(t1, t2);
    final JobCompletion cmp = new JobCompletion();
    final DaqJobControl jcl = new DaqJobControl(cmp, null, null, true);
    final DaqJob job = new DaqJob(source, disposition, item, event, user, jcl);
    job.start();

    // Blocks the calling thread, polling every 50 ms, until jobCompleted sets the flag. There is
    // no time limit.
    while (!cmp.isCompleted) {
     try { Thread.sleep(50); } catch (Exception ex) { }
    }

    // Output order follows the map's iteration order, not the request order. Each element is an
    // Object[] of {key, micro, values}.
    Iterator iter = map.values().iterator();
    while (iter.hasNext()) {
      Vector data = (Vector)iter.next();
      int size = data.size();
      for (int ii = 0; ii < size; ii++) {
        out.add(data.get(ii));
      }
    }
    job.stop();
   } catch (Exception ex) {
      ex.printStackTrace();
   }
   return out;
  }

  public static class JobCompletion implements DaqJobCompletion {
   protected volatile boolean isCompleted = false;
    public void jobCompleted(DaqJob job, int status) {
      isCompleted = true;
    }
  } 


  /**
   * Collects data batches per request name into the caller's map and keeps a running count and the
   * first error in the caller's status array.
   */
  public static class LoggerCallback implements PlotCallback {
    public static int  MAX_DATA_POINTS = 500000;
    private HashMap map = null;
    private String[] status = null;

    public LoggerCallback(HashMap map, String[] status) {
       this.map = map;
       this.status = status;
    }
    public void plotData(Object request, Date timestamp, CollectionContext context,
            int error, int nPoints, long[] micro, short[] nano, double[] values) {

        String key = (request+"").replaceAll("_", ":");
        int nDataPoints = Integer.parseInt(status[0]);
        int lastError = Integer.parseInt(status[1]);
        nDataPoints += nPoints;
        status[0] = "" + nDataPoints; // update data points.
        // Once the total passes MAX_DATA_POINTS, status[1] becomes "-1". Otherwise only the first
        // non-zero error is stored, and later errors leave it unchanged.
        status[1] = (nDataPoints > MAX_DATA_POINTS) ? "-1" : (lastError == 0 && error != 0) ? ""+error : status[1]; 
        status[2] = (lastError == 0 && error != 0) ? key : status[2]; 
        // The batch that crosses the limit is counted but not stored. For example, 499,000 + 2,000
        // = 501,000 sets "-1" and drops those 2,000 points.
        if(nDataPoints > MAX_DATA_POINTS) return; // bail out if too many data points are requested.

        // Each request keeps a vector of batches, one entry per callback, in arrival order.
        Vector data = (!map.containsKey(key)) ? new Vector() : (Vector) map.get(key);
        Object add[] = {key, micro, values };
        data.add(add);
        map.remove(key);
        map.put(key, data);
    }
  }

} // end of DataLogger class
