/*
 * Fetches logged data from data logger sources for the plotting server, and lists the loggers,
 * lists and devices a client can choose from. Each retrieval runs as a DaqJob whose LoggerCallback
 * fills a map keyed by plot name, while the calling thread polls a JobCompletion flag; the map is
 * then flattened into one Vector. A caller-supplied status array is shared by every retrieval in a
 * request: status[0] holds the running point count, status[1] an index or "-1" once
 * MAX_DATA_POINTS is passed, and status[2] a plot key. status[0] and status[1] must start as
 * integer strings. A list is named by a string "logger collection ( n )", built by getListNames
 * and parsed back by the other methods.
 */
package gov.velvetro.controls.webapps.DataPlotter.server;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DataLogger {

  /* 
   * Retrieves logged data for a single plot from the given logger list
   */
  public static Vector getLoggedData (DaqUser user, String[] status, String logger, String plot, String mode,  Date start, Date end) throws Exception {
    try {
      // Wraps the single plot and mode into arrays and uses the one-logger retrieval.
      return DataLogger.getLoggedData(user, status, logger, new String[]{plot}, new String[]{mode}, start, end);
    }
    catch (Exception e) {
      throw e;
    }
  }

  /*
   * Retrieves logged data from several loggers, stopping once the point limit has been exceeded
   */
  public static Vector getLoggedData (DaqUser user, String[] status, String[] loggers, String[][] plots, String[][] modes,  Date start, Date end) throws Exception {
    try {
      Vector data = new Vector();
      boolean more = true;
      // plots[p] and modes[p] belong to loggers[p]. Once a retrieval leaves status[1] at "-1", the
      // point limit has been passed and later loggers are not queried, but the data gathered so
      // far is still returned.
      for (int p = 0; more && p < loggers.length; p++) {
        Vector points = getLoggedData(user, status, loggers[p],  plots[p], modes[p], start, end);
        for (int i = 0; i < points.size(); i++)
          data.add(points.get(i));
        more = Integer.parseInt(status[1]) != -1;
      }
      return data;
    }
    catch (Exception e) {
      throw e;
    }
  }
  
  /*
   * Get names of available data loggers -- used for selection lists on client side
   */
  public static String[] getLoggerNames () {
    // Stays empty if the iteration throws, because the array is only replaced after every name has
    // been collected.
    String[] loggerNames = new String[0];
    
    try {
      Iterator loggers = DataLoggerSource.loggerNodesByName();
      Vector temp = new Vector();
      while (loggers.hasNext()) {
        DataLoggerSource logger = (DataLoggerSource)loggers.next();
        temp.add(logger.getName());
      }
      loggerNames = new String[temp.size()];
      for (int n = 0; n < loggerNames.length; n++)
        loggerNames[n] = ((String)temp.get(n)).trim();
    }
    catch (Exception e2) {
      e2.printStackTrace();
    }
    
    return loggerNames;
  }
  
  /*
   * Get names of available lists for selected logger -- used for selection lists on client side
   */
  public static String[] getListNames (String logger) throws Exception {
    // There are eighteen slots, one per list id, and a missing list gives an empty string so slot
    // i always stands for id i. A filled entry looks like "LOG1 SomeList ( 4 )".
    String[] listNames = new String[18];
    
    try {
      DataLoggerSource l = new DataLoggerSource(logger);
      for (int i = 0; i < listNames.length; i++)
        listNames[i] = (l.getList(i) != null)?logger + " " + l.getList(i).getCollectionName().trim() + " ( " + i + " )":"";
    }
    catch (Exception e2) {
      throw e2;
    }
     
    return listNames;
  }
  
  /*
   * Get names of available devices for selected list -- used for selection lists on client side
   */
  public static String[] getDeviceNames (String list, String device) throws Exception {
    String[] deviceNames = new String[0];
    
    try {
      // The first space-separated token is the logger name. The remaining tokens are joined
      // without spaces and the id is read between the first "(" and the first ")". For example,
      // "LOG1 Some List ( 4 )" gives "SomeList(4)" and id 4.
      String[] splitstuff = list.split(" ");
      String loggerName = splitstuff[0];
      String temp = "";
      for (int i = 1; i < splitstuff.length; i++)
        temp += splitstuff[i];
      
      int listID = Integer.parseInt(temp.substring(temp.indexOf("(") + 1, temp.indexOf(")")).trim());
      
      DataLoggerSource l = new DataLoggerSource(loggerName);
      // An id outside 0..17, or one with no list, gives an empty array.
      if (listID < 0 || listID >= 18 || l.getList(listID) == null)
        return deviceNames;
      
      Iterator iterator = l.getList(listID).getSortedDevices();
      Vector devices = new Vector();
      Vector matchedDevices = new Vector();
      while (iterator.hasNext()) {
        DataLoggerDevice ldev = (DataLoggerDevice)iterator.next();
        devices.add(ldev.getLoggedName());
        // device is a substring filter on the logged names. When nothing matches, every device of
        // the list is returned instead of none.
        if (ldev.getLoggedName().indexOf(device) >= 0)
          matchedDevices.add(ldev.getLoggedName());
      }
  
      deviceNames = new String[(matchedDevices.size() == 0)?devices.size():matchedDevices.size()];
      for (int i = 0; i < deviceNames.length; i++) 
        deviceNames[i] = (matchedDevices.size() == 0)?(String)devices.get(i):(String)matchedDevices.get(i);
      
    }
    catch (Exception e) {
      throw e;
    }
    
    return deviceNames;
  }
  
  /*
   * Runs a retrieval job for the given plots on one logger list and waits until it has completed
   */
  public static Vector getLoggedData (DaqUser user, String[] status, String logger, String[] plots, String[] modes, Date start, Date end) throws Exception {
    // Blocks the caller with no time limit until the job reports completion. It returns one
    // Object[]{key, times, data} per callback batch, grouped by plot key in HashMap order, not in
    // request order.
    Vector data = new Vector();
    
    try {
      HashMap map = new HashMap();
      String[] splitstuff = logger.split(" ");
      String temp = "";
      for (int i = 1; i < splitstuff.length; i++)
        temp += splitstuff[i];
      
      // list id is given as "( n )" after the logger name, -1 if absent
      int listID = (splitstuff.length > 1 && !"".equals(temp.trim()) && temp.indexOf("(") != -1 && temp.indexOf(")") != -1)?Integer.parseInt(temp.substring(temp.indexOf("(") + 1, temp.indexOf(")")).trim()):-1;
      
      DataLoggerSource source = new DataLoggerSource(splitstuff[0]);
      LoggerCallback callback = new LoggerCallback(map, status);
      DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
      DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
      for (int i = 0; i < plots.length; i++) {
        // For a mode starting with "1", each ":" in the plot name is sent as "_". The callback
        // turns "_" back into ":" so both forms are collected under the same key.
        String name = new String(plots[i]).replaceAll(":", modes[i].startsWith("1")?"_":":");
        item.add(new DataLoggerPlotRequest(name, null));
      }
      
      LoggerRetrievalEvent event = new LoggerRetrievalEvent(start, end, false, 0, 0, 0, listID, null);
      JobCompletion completion = new JobCompletion();
      DaqJobControl control = new DaqJobControl(completion, null, null, true);
      DaqJob job = new DaqJob(source, disposition, item, event, user, control);
      job.start();
      
      // isCompleted is volatile, so this loop sees the write made when the job completes. The loop
      // checks every 50 ms and ignores an interrupted sleep, so the wait continues.
      while (!completion.isCompleted) {
        try {
          Thread.sleep(50);
        }
        catch (Exception e) {
        }
      }
      
      for (Vector points : (Collection<Vector>)map.values()) {
        int size = points.size();
        for (int i = 0; i < size; i++)
          data.add(points.get(i));
      }
      
      job.stop();
      return data;
    }
    catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * jobCompleted sets the flag whatever status it is given, so a job that ends with an error also
   * ends the wait.
   */
  public static class JobCompletion implements DaqJobCompletion {
    protected volatile boolean isCompleted = false;
    
    public void jobCompleted (DaqJob job, int status) {
      isCompleted = true;
    }    
  }
  
  /*
   * Callback used for collecting all data requested before returning to waiting client
   */
  public static class LoggerCallback implements PlotCallback {
    /**
     * This field is public and not final, so a change to it applies to every callback.
     */
    public static int MAX_DATA_POINTS = 500000;
    private HashMap map = null;
    private String[] status = null;
    
    public LoggerCallback (HashMap map, String[] status) {
      this.map = map;
      this.status = status;
    }
    
    /**
     * points is added to status[0] first, so the batch that crosses MAX_DATA_POINTS is counted but
     * dropped, and so is every later batch. Past the limit status[1] becomes "-1". Otherwise,
     * while status[1] is still "0", the first nonzero index is written there and its key goes into
     * status[2]. For example, status {"0","0",x} with batches (300 points, index 0) and then (200
     * points, index 5) ends as {"500","5",key}.
     */
    public void plotData(Object source, Date requestedStart, CollectionContext context, int index, int points, long[] times, short[] statuses, double[] data) {
      String key = ("" + source).replaceAll("_", ":");
      
      int pointsSoFar = Integer.parseInt(status[0]);
      int overflowIndex = Integer.parseInt(status[1]);
      pointsSoFar += points;
      status[0] = "" + pointsSoFar;
      status[1] = (pointsSoFar > MAX_DATA_POINTS)?"-1":((overflowIndex == 0 && index != 0)?("" + index):status[1]);
      status[2] = (overflowIndex == 0 && index != 0)?key:status[2];
      
      if (pointsSoFar > MAX_DATA_POINTS)
        return;
      
      Vector v;
      
      // Batches for one key build up in arrival order in a single Vector.
      if (!map.containsKey(key))
        v = new Vector();
      else
        v = (Vector)map.get(key);

      v.add(new Object[]{key, times, data});
      
      map.remove(key);
      map.put(key, v);
    }
  }
}
