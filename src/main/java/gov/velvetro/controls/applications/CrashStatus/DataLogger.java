package gov.velvetro.controls.applications.CrashStatus;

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
* Crash Status Data Logger retrieval data.
* System: gov.velvetro.controls.framework
* Subsystem: applications/CrashStatus
*
**/
public class DataLogger {
/**
* Get logger data
*
* @param status
*   Store data retrieval data:
*   status[0] - Total nof data points stored
*   status[1] - 0: data recording on status
*               > 0: = last device error code
*               -1: if nof points > max
*   status[2] - name of the first device with error
* @param logger Data Logger's name
* @param device Device name
* @param pi     Process indexes for the device
* @param t1     Start date
* @param t2     End date
*
* @return Vector(device, timestamps, values)
**/
public static Vector getLoggedData(String[] status, String logger, String device, String pi, Date t1, Date t2) {
  String[] devices = {device};
  String[] pis = {pi};
  return getLoggedData(status, logger, devices, pis, t1, t2);
}
/**
* Get all logger data
*
* @param status
*   Store data retrieval data:
*   status[0] -  Total data points stored
*   status[1] -  0: data recording on status
*                > 0: = last error code
*                -1: if nof points > max
*   status[2] - name of the first device with error
* @param loggers Data Loggers' names
* @param devices Device names per logger
* @param pis     Process indexes per logger
* @param t1     Start date
* @param t2     End date
*
* @return Vector(device, timestamps, values)
**/
public static Vector getLoggedData(String[] status, String[] loggers, String[][] devices, String[][] pis, Date t1, Date t2) {
  // Every logger gets the same status array, so the point count and the first error add up across
  // all of them.
  Vector out = new Vector();
  boolean getData = true;
  for (int ii = 0; getData && ii < loggers.length; ii++) {
    Vector v = getLoggedData(status, loggers[ii], devices[ii], pis[ii], t1, t2);
    for (int jj = 0; jj < v.size(); jj++)
      out.add(v.get(jj));
    // status[1] must hold a number here. Once the total has passed the maximum it is -1 and the
    // remaining loggers are skipped.
    getData = Integer.parseInt(status[1]) != -1;
  }
  return out;
}
/**
* Get logger data
*
* @param status
*   Store data retrieval data:
*   status[0] - Total nof data points stored
*   status[1] - 0: data recording on status
*               > 0: = last device error code
*               -1: if nof points > max
*   status[2] - name of the first device with error
* @param logger Data Logger's name
* @param devices Device names
* @param pis     Process indexes
* @param t1     Start date
* @param t2     End date
*
* @return Vector(device, timestamps, values)
**/
public static Vector getLoggedData(String[] status, String logger, String[] devices, String[] pis, Date t1, Date t2) {
  Vector out = new Vector();
  try {
    HashMap map = new HashMap();
    DaqUser user = (DaqUser) ApplicationManager.getDaqUser(true);
    DataLoggerSource source = new DataLoggerSource(logger);
    LoggerCallback callback = new LoggerCallback(map, status);
    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
    DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
    for (int ii = 0; ii < devices.length; ii++) {
      // underscore in place of colon when the PI starts with 1
      String device = new String(devices[ii]).replaceAll(":", pis[ii].startsWith("1") ? "_" : ":");
      item.add(new DataLoggerPlotRequest(device, null));
    }
    LoggerRetrievalEvent event = new LoggerRetrievalEvent(t1, t2);
    JobCompletion cmp = new JobCompletion();
    DaqJobControl jcl = new DaqJobControl(cmp, null, null, true);
    DaqJob job = new DaqJob(source, disposition, item, event, user, jcl);
    job.start();
    // No timeout: this returns only after jobCompleted runs, checked every 50 ms.
    while (!cmp.isCompleted) {
      try {
        Thread.sleep(50);
      }
      catch (Exception e) {}
    }
    // HashMap order is arbitrary, so devices come out in no fixed order, not request order.
    for (Iterator iter = map.values().iterator(); iter.hasNext(); ) {
      Vector data = (Vector) iter.next();
      int size = data.size();
      for (int ii = 0; ii < size; ii++)
        out.add(data.get(ii));
    }
    job.stop();
  }
  catch (Exception e) { e.printStackTrace(); }
  return out;
}
/**
* Job completion on the data read
**/
 public static class JobCompletion implements DaqJobCompletion {
  protected volatile boolean isCompleted = false;
  public JobCompletion() {}
  /**
   * Flags completion whatever the status is, so a failed job also ends the wait.
   */
  public void jobCompleted(DaqJob job, int status) {
    isCompleted = true;
  }
}
/**
* Callback on the data read
**/
 public static class LoggerCallback implements PlotCallback {
  /**
   * Limit on the running total in status[0], which may span several loggers.
   */
  public static int MAX_DATA_POINTS = 500000;
  private HashMap map = null;
  private String[] status = null;
  public LoggerCallback(HashMap map, String[] status) {
    this.map = map;
    this.status = status;
  }
  public void plotData(
      java.lang.Object jobId,
      java.util.Date startTime,
      CollectionContext context,
      int topError,
      int nPoints,
      long[] microsecs,
      short[] nanosecs,
      double[] data)
  {
    // Turns the underscores back into colons so keys match the requested device names.
    String key = ("" + jobId).replaceAll("_", ":");
    // Store data retrieval data:
    //   status[0] - Total nof data points retrived
    //   status[1] - 0: data recording on status
    //               -1: if nof points > max
    //               > 0: device error
    int nDataPoints = Integer.parseInt(status[0]);
    int lastError = Integer.parseInt(status[1]);
    nDataPoints += nPoints;
    status[0] = "" + nDataPoints;
    // Example: total 499990 plus 20 points gives 500010, over 500000, so status[1] becomes -1 and
    // stays -1. Only the first nonzero topError is kept.
    status[1] = (nDataPoints > MAX_DATA_POINTS) ? "-1" :
                (lastError == 0 && topError != 0) ? "" + topError : status[1];
    // Names the device of the first error, even when this same batch also pushes the total over
    // the limit.
    status[2] = (lastError == 0 && topError != 0) ? key : status[2];
    // Points past the limit are counted but not stored.
    if (nDataPoints > MAX_DATA_POINTS) // too many points
      return;
    // Store data by "device name : pi", data point (key, micros, values)
    Vector v = (!map.containsKey(key)) ? new Vector() : (Vector) map.get(key);
    // One entry per callback batch, so one device can yield several entries in the output.
    Object[] add = new Object[] {key, microsecs, data};
    v.add(add);
    map.remove(key);
    map.put(key, v);
  }
}
}
