/*
 * Keeps server-side plots keyed by request id, creating a Plot on the first getPlot call and
 * serving its latest points on later calls. The plots map and the lastRequested timestamps are
 * shared state, and each is guarded by locking on the map itself. Removals from getLastError,
 * stopPlot, completion and timeouts all go through removePlot, which stops the plot and clears
 * both maps. getHistory also starts a sweep that drops plots not polled for five minutes, and
 * query forwards name lookups to DataLogger under one lock.
 */
package gov.velvetro.controls.webapps.DataPlotter.server;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DataPlotterBean {
  /*
   * Configurables
   */
  public static boolean IS_OPERATIONAL = true;
  
  /*
   * Mutexes
   */
  protected Boolean LOGGER = new Boolean (true);
  
  /*
   * Plot history information
   */
  protected HashMap plots = new HashMap ();           // plots cache
  /**
   * Values are System.currentTimeMillis() stored as decimal strings; getPlot refreshes them and
   * processTimeouts parses them back with Long.parseLong.
   */
  protected HashMap lastRequested = new HashMap ();   // timestamp of plot requests

  /*
   * Misc housekeeping
   */
  private HashMap lastUpdate = new HashMap ();  // time of last timeout sweep
  /**
   * Stays null if initialize fails, and then each new Plot is built with a null user.
   */
  private DaqUser user = null;                  // DAQ user for accessing data sources
  
  /**
   * Creates the bean and sets up the DAQ user.
   */
  public DataPlotterBean () {
    initialize();
  }
  
  /*
   * Stops the selected plot and removes it
   */
  public String stopPlot (String key) {
    // Code 4 makes removePlot log nothing. The result is the removed Plot's string form, or "null"
    // if no plot had that key.
    return removePlot(4, key);
  }
  
  /*
   * Returns last error for selected plot and removes the plot
   */
  public String getLastError (String key) {
    String message = "";
    
    try {
      synchronized (plots) {
        if (plots.containsKey(key))
          message = ((Plot)plots.get(key)).error();
      }
      
      // Runs even when the key was absent; code 3 logs the key as failed, so reading the error
      // also ends the plot.
      removePlot(3, key);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return message;
  }
  
  /*
   * Returns last set of points for selected plot
   */
  public float[][] getPlot (String key, String[] data) {
    float plot[][] = new float[0][];
    
    try {
      boolean inProgress = false;
      synchronized (plots) {
        // A plot still busy with an earlier fetch yields an empty array rather than making this
        // request wait.
        inProgress = (plots.containsKey(key))?((Plot)plots.get(key)).inProgress():inProgress;
      }
      if (inProgress) return plot;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    try {
      boolean done = false;
      boolean error = false;
      
      synchronized (plots) {
        boolean plotExists = plots.containsKey(key);
        // The first call for a key builds the plot from data; on every call data[2] is parsed as a
        // long for getData, so data needs at least three entries.
        Plot p = (plotExists)?(Plot)plots.get(key):new Plot(user, key, data);
        plot = p.getData(Long.parseLong(data[2]));
        done = p.isDone();
        error = p.inError();
        if (!plotExists)
          plots.put(key, p);      
      }
      
      // track last request time for timeouts
      synchronized (lastRequested) {
        // Recorded even when the plot finishes below; removePlot then deletes the entry again.
        lastRequested.put(key, "" + System.currentTimeMillis());
      }
      
      // Sentinel rows signal state: an error replaces all points with one {-2} row, and completion
      // keeps the points and appends {-1}. For example, three rows on completion become four, the
      // last being {-1}.
      if (error) 
        plot = new float[][]{new float[]{-2}};
      else if (done) {
        // Removed before returning, so the next call with this key starts a new Plot.
        removePlot(2, key);
        float[][] temp = new float[plot.length + 1][];
        int i = 0;
        for (; i < plot.length; i++)
          temp[i] = plot[i];
        temp[i] = new float[]{-1};
        plot = temp;
      }
      
      for (int i = 0; plot != null && i < plot.length; i++)
        ;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return plot;
  }
  
  /*
   * Returns history of plots on server side
   */
  public String[] getHistory (String key) {
    String[] history = new String[0];
    
    try {    
      synchronized (plots) {
        Vector temp = new Vector();
        Iterator iterator = plots.values().iterator();
        while (iterator.hasNext())
          temp.add(((Plot)iterator.next()).getRequest());
        
        history = new String[temp.size()];
        for (int p = 0; p < history.length; p++) {
          String plot[] = (String[])temp.get(p);
          history[p] = "";
          for (int i = 0; i < 2; i++) {
            history[p] += plot[i] + "!";
          }
          // Each entry from index 16 on, stepping by two, is added if not blank and is tagged with
          // entry 2. For example, {"A","B","500",…,"X" at 16,"" at 18} gives "A!B!X @500ms!".
          for (int i = 16; i < plot.length; i += 2) {
            if (!"".equals(plot[i].trim()))
              history[p] += plot[i] + " @" + plot[2] + "ms!";
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // Only history polling runs the sweep, so idle plots time out only when some client asks for
    // history.
    processTimeouts();
    return history;
  }
  
  /*
   * Server admin queries to retrieve logger names, list names and device names for selection
   */
  public String[] query (String key, String q) {
    String[] queries = new String[0];
    // Formats are "LoggerNames", "ListNames!x", or "other!a!b" for device names. Missing parts
    // throw inside the try and leave the zero-length array.
    String[] splitstuff = q.split("!");
    try {
      synchronized (LOGGER) {
        queries = (splitstuff[0].startsWith("LoggerNames"))?DataLogger.getLoggerNames():((splitstuff[0].startsWith("ListNames"))?DataLogger.getListNames(splitstuff[1]):DataLogger.getDeviceNames(splitstuff[1], splitstuff[2]));
        // An empty lookup becomes the single entry "empty", unlike the zero-length array returned
        // when the lookup throws.
        queries = (queries == null || queries.length == 0)?new String[]{"empty"}:queries;
      }
    }
    catch (Exception e3) {
      e3.printStackTrace();
    }
      
    return queries;
  }
  
  // ----------------------------------------------------------------------------------------------
  // Initialization
  // ----------------------------------------------------------------------------------------------
  
  private void initialize () {
    try {  
      // Seeds the sweep clock, so the first sweep can run no sooner than five minutes after
      // construction.
      lastUpdate.put("Timeout", "" + System.currentTimeMillis());
      // The DAE the server is started with (-Ddae.name, WebappsServer) stands in for the fixed ones.
      user = new DaqUser("DataPlotterServer", System.getProperty("dae.name", IS_OPERATIONAL?"dce43":"dpe04"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void processTimeouts () {
    try {
      String session = "Timeout"; 
      // 300000 ms is five minutes; it is both the sweep interval and each plot's idle limit.
      long to = 300000;
      long now = System.currentTimeMillis();
      boolean timeout = false;
      synchronized (lastUpdate) {
        timeout = now - Long.parseLong((String)lastUpdate.get(session)) >= to;
      }
      
      if (timeout) {
        synchronized (lastUpdate) {
          lastUpdate.put(session, "" + now);
        }
        
        // Keys are gathered first because removePlot edits lastRequested, which would break this
        // iterator if done during the loop.
        Vector keysToRemove = new Vector();
        synchronized (lastRequested) {
          Iterator iterator = lastRequested.keySet().iterator();
          while (iterator.hasNext()) {
            String key = (String)iterator.next();
            if (now - Long.parseLong((String)lastRequested.get(key)) >= to)
              keysToRemove.add(key);
          }
        } 
        
        for (int i = 0; i < keysToRemove.size(); i++)
          removePlot(1, (String)keysToRemove.get(i));
      }
    }
    catch (Exception e) {
      pln("ERROR: Timing out clients: " + e);
    }
  }
  
  private String removePlot (int code, String key) {
    String message = "";
    
    try {
      synchronized (plots) {
        Plot p = (Plot)plots.get(key);
        if (p != null) p.stopPlot();
        
        message = "" + plots.remove(key);
      }
      
      synchronized (lastRequested) {
        lastRequested.remove(key);
      }
      
      // Logs only timeouts (1) and failures (3); completions and client stops stay quiet.
      if (code == 1 || code == 3)
        pln(key + " " + ((code == 1)?"Has Timed Out":((code == 2)?"Has Completed":((code == 3)?"Has Failed":"Has Been Stopped"))));  
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return message;
  }
  
  private void pln (String s) {
    System.out.println("" + new Date() + " : " + s);
  }
}
