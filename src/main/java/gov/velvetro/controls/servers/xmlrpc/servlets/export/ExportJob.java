/*
 * Runs one data-acquisition job for each XML-RPC client and sends the collected device values back
 * to the client's own XML-RPC endpoint. The constructor wraps each requested device name in a
 * DeviceData holder and starts a DaqJob whose readings land in those holders. It then registers
 * the job in a static active-jobs map under a generated id. When every holder is fresh or in
 * error, dataReceived sends all holders' tables in one callback. A 250 ms timer forces that
 * callback when data has waited too long, or sends an empty ping on slow events. destroy() stops
 * the job and moves it to the completed map, and static methods render both maps as HTML status
 * text.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.export;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletRequest;
import gov.velvetro.controls.tools.debug.Debug;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcClientLite;
import org.apache.xmlrpc.XmlRpcException;

class ExportJob implements DaqJobCompletion, DataEventObserver, DaqJobTroubles
{
  /**
   * Milliseconds; update() pings only when this long has passed both since the last callback
   * attempt and since the last ping.
   */
  final static transient int PING_TIME           = 60000;    // will ping XML-RPC client at least every 60 seconds
  /**
   * Gates only stack traces in stackTraceOut; debugOut always prints.
   */
  static transient boolean classBugs             = true;
  /**
   * Active jobs keyed by id; the constructor adds an entry, destroy removes it, and the handler
   * looks jobs up here for stopList.
   */
  static transient HashMap<String, ExportJob>  exportJobs           = new HashMap<>();
  /**
   * Filled by destroy and listed by showCompletedJobList.
   */
  static transient HashMap<String, ExportJob>  completedExportJobs  = new HashMap<>();
  
  transient DaqUser                daqUser          = null;
  transient java.util.Date         startTime;
  transient java.util.Date         stopTime;
  transient java.lang.String       id;
  transient AcceleratorDevicesItem item;
  transient DaqJob                 job              = null;
  transient java.lang.String       callbackUrl;
  transient XmlRpcClient           callbackServer;
  transient java.lang.String       callbackMethodName;
  transient DataEvent              event;
  transient DeviceData[]           deviceData;
  transient long                   lastCallbackSuccess;           // time of last successful callback
  transient long                   lastCallbackStartTime;         // time started last callback (longestCallbackDuration set from this)
  transient long                   lastCallbackDuration;          // duration of last callback
  transient long                   longestCallbackDuration = 0;   // longest callback duration
  transient long                   shortestCallbackDuration = Integer.MAX_VALUE; // shortest callback duration
  transient java.lang.Exception    lastCallbackException;         // last callback exception
  /**
   * Milliseconds after the last callback attempt before the timer forces a data callback for
   * pending readings; set once in the constructor.
   */
  transient long                   forceCallbackDuration;
  /**
   * Drives update() every 250 ms until destroy detaches it.
   */
  transient DeltaTimeEvent         forceCallbackTimer;
  transient XmlRpcException        lastClientFaultException = null;
  transient long                   numClientFaultException = 0;
  transient long                   callbackCount = 0;
  transient long                   forceCallbackCount = 0;
  transient long                   lastPingTime = System.currentTimeMillis();
  transient long                   pingCallbackCount = 0;
  transient long                   retryCounter = 0;
  transient long                   successfulCallbackCount = 0;
  /**
   * When true, update() sends empty ping callbacks to check that the client's endpoint still
   * answers.
   */
  transient boolean                pingClient = false;
  transient int                    receiveCountSinceLastCallback = 0;  // number of data items received since last callback
  transient long                   timeOfFirstReceiveSinceLastCallback = System.currentTimeMillis();
  transient long                   repeatRate = 0;   // repeat rate of a DeltaTimeEvent, else 0
  transient XmlRpcServletRequest   servletRequest;

// ------------
// Constructors
// ------------
  public ExportJob(XmlRpcServletRequest servletRequest, java.lang.String callbackUrl, java.lang.String callbackMethodName, Vector deviceNames, java.lang.String eventSpec) throws java.lang.Exception
  {
    daqUser = servletRequest.getDaqUser();
    this.servletRequest = servletRequest;
    this.callbackMethodName = callbackMethodName;
    // Client host name plus the current time in hex, e.g. host "ws1" at 255 ms gives "ws1_ff"; the
    // client uses it as the handle for stopList.
    this.id             = servletRequest.getClientHostName() + "_" + Long.toHexString(System.currentTimeMillis());
    // Both times start at now so the first timer ticks do not count the job as overdue.
    this.lastCallbackSuccess  = System.currentTimeMillis();
    this.lastCallbackStartTime = System.currentTimeMillis();
    // The parsed event's type decides the force duration and whether pinging is used, below.
    this.event          = DataEventFactory.stringToEvent(eventSpec);
    this.callbackUrl    = callbackUrl;
    // One client object to the callback URL serves every data and ping callback of this job.
    this.callbackServer = new XmlRpcClientLite(callbackUrl);
    debugOut("Created: URL: " + callbackUrl + " Method: " + callbackMethodName + " " + deviceNames.size() + " devices  event: " + eventSpec + " user: " + daqUser);
    item        = new AcceleratorDevicesItem();
    // deviceData[i] matches deviceNames[i], so each callback's vector keeps the requested order.
    deviceData  = new DeviceData[deviceNames.size()];
    for (int i=0; i < deviceNames.size(); i++) {
      String requestedName = (String) deviceNames.get(i);
      deviceData[i] = new DeviceData(requestedName);
      try {
        // deviceData[i] is given to the device as the target of its reading and setting callbacks.
        item.addDevice(new DelegatingAcceleratorDevice(requestedName, deviceData[i]));
      } catch (Exception err) {
        // A rejected name gets a nonzero error and is marked fresh, so it never holds back
        // dataReceived and reports the error in each callback.
        deviceData[i].setError(-3312);  // bad device
      }
    }
    // This object handles job completion and troubles; the disposition is built around this
    // object.
    job = new DaqJob(new AcceleratorSource(), new DelegatingCallbackDisposition(this), item, event, daqUser, new DaqJobControl(this, this, null, true));
    try {
      // A start failure is rethrown with only its message; the timer and registration below are
      // skipped, so the job never appears in the status lists.
      job.start();
    } catch (Exception err) {
      throw new java.lang.Exception("Export job failure: " + err.getMessage());
    }
    if (event instanceof DeltaTimeEvent) {
      repeatRate = ((DeltaTimeEvent) event).getRepeatRate();
      // E.g. a 1000 ms repeat rate gives 1500 ms; any other event type uses 2000 ms.
      forceCallbackDuration = (repeatRate*3) / 2;      // 1.5 times the repeat rate
    } else
      forceCallbackDuration = 2000;
    debugOut("force callback duration = " + forceCallbackDuration);
    // Non-repeating events, or repeats slower than 180000 ms (e.g. 300000), may go minutes without
    // data, so pings are enabled.
    if ((repeatRate == 0) || (repeatRate > 180000))     // slow device  - ping client to verify callback connection
      pingClient = true;
    debugOut("ping client - " + pingClient);
    forceCallbackTimer = new DeltaTimeEvent(250);
    forceCallbackTimer.addObserver(this);
    startTime = new java.util.Date();
    // Registered last, so only fully started jobs are listed or stoppable.
    exportJobs.put(id, this);
  }
   
  void debugOut(java.lang.String s)
  {
    java.lang.System.out.println("Export(" + id + ") " + new java.util.Date() + ": " + s);
  }
  
  void stackTraceOut(java.lang.Exception err)
  {
    if (classBugs)
      err.printStackTrace(java.lang.System.out);
  }

  public java.lang.String getId()
  {
    return id;
  }
  
// ------------------------------
// Implements DaqJobCompletion
// ------------------------------
  public void jobCompleted(DaqJob job, int jobStatus)
  {
    debugOut("Export DaqJob job completed");
    // A job ending on its own gets the same teardown as stopList.
    destroy();
  }
    
// ------------------------
// destroy -- tear down job
// ------------------------    
  void destroy()
  {
    debugOut("Export job destroyed");
    // A stop failure is only logged, so the bookkeeping below still runs.
    try {
      if (job != null)
        job.stop();
    } catch (java.lang.Exception err) {
      debugOut("destroy: " + err);
    }
    stopTime = new java.util.Date();
    // Clearing job first makes any later executeCallback a no-op, since it checks job before using
    // callbackServer.
    job = null;
    exportJobs.remove(id);
    completedExportJobs.put(id, this);
    if (forceCallbackTimer != null) {
      forceCallbackTimer.deleteObserver(this);
      forceCallbackTimer = null;
    }
    callbackServer = null;
  }
  
// -------------------------------------------------
// Implements DataEventObserver -- forceCallbackTimer
// -------------------------------------------------
  public void update(DataEvent sender, DataEvent events)
  {
    // Uses the timer event's timestamp, e.g. force duration 1500, last attempt at 10000 and tick
    // at 11750 gives 1750 > 1500, so pending readings are sent.
    long eventTime = events.getDate().getTime();
    long timeSinceLast = eventTime - lastCallbackStartTime;
    // Data is forced only when readings are waiting; otherwise a ping may go out if pinging is
    // enabled and both 60 s gaps have passed.
    if ((timeSinceLast) > (forceCallbackDuration) && receiveCountSinceLastCallback > 0)
      forceDataCallback();
    else if ((pingClient) && (timeSinceLast > PING_TIME) && ((eventTime - lastPingTime) > PING_TIME))
      executePingCallback();
  }
  
// -----------------------------
// forceDataCallback ( );
// --------------------------
// There can be times when data has changed but the
// event doesn't force a callback. This routine is called
// to update serialized data and callback with whatever
// value is in the data
// -----------------------------
  public void forceDataCallback( )
  {
    // Counted separately, but executeCallback also adds to callbackCount.
    forceCallbackCount++;
    executeDataCallback();
  }
  
  public void executeDataCallback( )
  {
    // Reset before sending, so readings arriving during the send count toward the next callback.
    receiveCountSinceLastCallback = 0;
    Vector dataList = new Vector(deviceData.length);
    // getData clears each holder's fresh flag, so the next dataReceived waits for new values
    // again.
    for (int i=0; i < deviceData.length; i++)
      dataList.add(deviceData[i].getData());
    executeCallback(dataList);
  }

// -----------------------------
// executePingCallback ( );
// --------------------------
// Need to verify that the callback return path is OK
// theory is that callback try will timeout when return
// connection isn't present and indicate such via its
// exception
// -----------------------------
  public void executePingCallback( )
  {
    pingCallbackCount++;
    // Set before sending, so a slow or failing ping still spaces the next one by PING_TIME.
    lastPingTime = System.currentTimeMillis();
    // An empty data vector; only the id and a reply or failure matter.
    executeCallback(new Vector());
  }
     
           
// ------------------------------------------
// executeCallback ( data )
// ------------------------
// Send an XML-RPC call back to client
// ------------------------------------------
  void executeCallback(Vector args)
  {
    boolean reportFailureFlag = false;
    // Up to five attempts, and a success breaks out at once.
    int retryCount = 5;
    long tic = 0;
    
    // Null after destroy or after a final failure below, so no call is made then.
    if (job != null) {
      callbackCount++;
      // Post-decrement: the first attempt sees 4 in the body and the last sees 0, so failure is
      // flagged only when the fifth attempt throws.
      while (retryCount-- > 0) { 
        try {
          Vector parms = new Vector();
          parms.add(id);
          parms.add(args);
          // Set on every attempt, so update() measures from the latest try.
          lastCallbackStartTime = System.currentTimeMillis();
          Object obj = callbackServer.execute(callbackMethodName, parms);
          tic = System.currentTimeMillis() - lastCallbackStartTime;
          lastCallbackSuccess = System.currentTimeMillis();
          successfulCallbackCount++;
          break;
        } catch (java.net.ConnectException err) {
          if (retryCount == 0)
            reportFailureFlag = true;
          this.lastCallbackException = err;
          debugOut("executeCallback() ConnectionException = " + err);
        } catch (java.net.SocketException err) {
          if (retryCount == 0)
            reportFailureFlag = true;
          this.lastCallbackException = err;
          debugOut("executeCallback() SocketException = " + err);
        } catch (java.io.IOException err) {
          if (retryCount == 0)
            reportFailureFlag = true;
          this.lastCallbackException = err;
          debugOut("executeCallback() IOException = " + err);
        } catch (XmlRpcException err) {
          this.lastCallbackException = err;
          this.lastClientFaultException = err;
          this.numClientFaultException++;
          debugOut("executeCallback() Client fault exception - " + err);
        } catch (java.lang.Exception err) {
          if (retryCount == 0)
            reportFailureFlag = true;
          this.lastCallbackException = err;
          debugOut("executeCallback() Exception - " + err);
          stackTraceOut(err);
        }
        // Reached only after a failed attempt, since success breaks out.
        debugOut("retry count: " + retryCount);
        retryCounter++;
        try {
          // 100 ms pause after each failure, so five failures block this thread about 500 ms plus
          // call time.
          Thread.currentThread().sleep(100);
        } catch (Exception ee) {
        }
      }
      // After the fifth failure the DaqJob is stopped and job cleared; the entry stays in
      // exportJobs until destroy.
      if (reportFailureFlag) {
        try {
          job.stop();
          job = null;
        } catch (Exception err) {
        }
      }
      // ---------------------------------------
      // Set various timers for status monitoring
      // ---------------------------------------
      if (tic > 0) {
        lastCallbackDuration = tic;
        if (lastCallbackDuration < shortestCallbackDuration)
          shortestCallbackDuration = lastCallbackDuration;
        if (lastCallbackDuration > longestCallbackDuration)
          longestCallbackDuration = lastCallbackDuration;
      }
    }
  }
  
// -------------------------
// Data from device received
// -------------------------
  void dataReceived()
  {
    // Post-increment: only the first receive since the last callback records its time.
    if (receiveCountSinceLastCallback++ == 0)
      timeOfFirstReceiveSinceLastCallback = System.currentTimeMillis();
    // Returns while any holder without an error still lacks fresh data, e.g. two of three fresh
    // waits for the third; the timer forces the send later.
    for (int i=0; i < deviceData.length; i++)
      if ((deviceData[i].newData == false) && (deviceData[i].error == 0))
        return;
    // Every holder is fresh or in error, so all are sent together.
    executeDataCallback();
  }

// --------------------------------------------
// DeviceData internal class.
// --------------------------------------------
  class DeviceData implements ReadingCallback, ReadingArrayCallback, SettingCallback, SettingArrayCallback
  {
    String          deviceRequest;
    int             error;
    java.util.Date  timestamp = new java.util.Date();
    double          value;
    double[]        values;
    java.lang.String units = null;
    boolean         newData = false;
    long            receiveCount = 0;
    /**
     * One table per device, reused across callbacks; "name" is set once and getData updates or
     * removes the other keys.
     */
    Hashtable       data = new Hashtable();
    
    public DeviceData(java.lang.String deviceRequest)
    {
      this.deviceRequest = deviceRequest;
      this.data.put("name", deviceRequest);
    }

    public void setError(int errno)
    {
      this.error = errno;
      // Marked fresh so this holder counts as ready in dataReceived.
      newData = true;
    }

  // ---------------------------------------------
  // implements ReadingCallback & SettingCallback
  // ---------------------------------------------
    public synchronized void reading(WhatDaq daq, int handle, int error, java.util.Date timestamp, CollectionContext context, double scaledValue)
    {
      this.error = error;
      this.timestamp = timestamp;
      value = scaledValue;
      // Cleared so getData sends a scalar "value" rather than an earlier array.
      values = null;
      // Units are fetched once, from the first reading.
      if (units == null)
        units = daq.getUnitsString("");
      // The first fresh value counts and may complete a set; a value arriving while the last one
      // is still unsent forces an immediate callback of all holders instead.
      if (newData != true) {
        newData = true;
        receiveCount++;
        dataReceived();
      } else
        forceDataCallback();
    }
    
    public synchronized void setting(WhatDaq daq, int handle, int error, java.util.Date timestamp, CollectionContext context, double scaledValue)
    {
      // Settings are handled exactly like readings.
      reading(daq, handle, error, timestamp, context, scaledValue);
    }
    
  // --------------------------------------------------------
  // Impliments ReadingArrayCallback & SettingArrayCallback
  // --------------------------------------------------------
    public synchronized void readings(WhatDaq daq, int handle, int error, java.util.Date timestamp, CollectionContext context, double[] scaledValues)
    {
      this.error = error;
      this.timestamp = timestamp;
      // value is left as is; getData sends "values" whenever this array is non-null.
      this.values = scaledValues;
      if (units == null)
        units = daq.getUnitsString("");
      if (newData != true) {
        newData = true;
        receiveCount++;
        dataReceived();
      } else
        forceDataCallback();
    }
    
    public synchronized void settings(WhatDaq daq, int handle, int error, java.util.Date timestamp, CollectionContext context, double[] scaledValues)
    {
      readings(daq, handle, error, timestamp, context, scaledValues);
    }

    public synchronized Hashtable getData( )
    {
      // The error code is refreshed on every call, fresh or not.
      data.put("error", new Integer(error));
      if (newData == true) {
        newData = false;
        // A fresh error adds no units, timestamp or value keys.
        if (error == 0) {
          data.put("units", units);
          data.put("timestamp", timestamp);
          if (values != null) {
          // convert double [] to Vector
            Vector valuesVector = new Vector();
            for (int i=0; i < values.length; i++)
              valuesVector.add(new Double(values[i]));
            data.put("values", valuesVector);
          }
          else
            data.put("value", new Double(value));
        }
      } else {
        // A holder with nothing new sends only name, error and any units already stored, e.g.
        // {name, error, units}.
        data.remove("value");
        data.remove("values");
        data.remove("timestamp");
      }
      return data;
    }
    
    public java.lang.String toString()
    {
      // Shown per device in detailed status output.
      return Debug.toString(this);
    }
    
  }     // end if DeviceData


// ----------------------------------------
// showJobDetails( boolean showDeviceDetail)
// ------------------------------------------
  public java.lang.String showJobDetails(boolean detail)
  {
    StringBuffer b = new StringBuffer();
    java.lang.String line_separator = System.getProperty("line.separator");
    // Counts from start to the current time, including for completed jobs.
    long jobDuration = (System.currentTimeMillis() - startTime.getTime());    // msecs
    long count = this.forceCallbackCount + this.callbackCount;
    
    b.append("<p>" + line_separator);
    // The id holds the client host name and the URL and method come from the client, so they are
    // escaped before going into the HTML page.
    b.append("<b>Job: " + htmlEscape(id) + " : " + htmlEscape(callbackUrl) + "." + htmlEscape(callbackMethodName) + line_separator + "</b>");
    b.append("Started: " + this.startTime + line_separator);
    if (stopTime != null)
      b.append("Stopped: " + this.stopTime + line_separator);
    b.append("Running: " + (jobDuration / 1000) + " secs" + line_separator);
    b.append("Device Count: " + this.deviceData.length + line_separator);
    b.append("Event: " + htmlEscape(String.valueOf(this.event)) + line_separator);
    b.append("Retry Counter: " + this.retryCounter + line_separator);
    b.append("Last XmlRpc Callback Duration: " + this.lastCallbackDuration + line_separator);
    // The MAX_VALUE start value means no timed callback yet, shown as 0.
    b.append("Shortest XmlRpc Callback Duration: " + ((shortestCallbackDuration != Integer.MAX_VALUE) ? shortestCallbackDuration : 0) + line_separator);
    b.append("Longest XmlRpc Callback Duration: " + this.longestCallbackDuration + line_separator);
    b.append("Last Callback Exception: " + htmlEscape(String.valueOf(this.lastCallbackException)) + line_separator);
    b.append("Callback Count: " + callbackCount + line_separator);
    b.append("Successful Callback Count: " + successfulCallbackCount + line_separator);
    // Milliseconds from start to the last attempt divided by count, e.g. 60000 / 30 gives 2000; 0
    // when no callbacks happened.
    b.append("Callback Actual Period: " + ((count > 0) ? ((lastCallbackStartTime - startTime.getTime()) / (count)) : 0) + line_separator);
    b.append("Force Callback Count: " + forceCallbackCount + line_separator);
    b.append("Ping Callback Count: " + pingCallbackCount + line_separator);
    b.append("Last Client Fault Exception: " + htmlEscape(String.valueOf(this.lastClientFaultException)) + line_separator);
    b.append("Client Fault Exception Count: " + this.numClientFaultException + line_separator);
    if (detail) {
      for (int i=0; i < deviceData.length; i++)
        b.append(htmlEscape(String.valueOf(deviceData[i])) + line_separator);
    }
    b.append(line_separator);
    return b.toString();
  }

  /**
   * Null gives null; callers pass String.valueOf results, which are never null.
   */
  private static java.lang.String htmlEscape(java.lang.String s)
  {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '&':  sb.append("&amp;");  break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  
// -------------------------------------------------    
// Return a displayable list of the exported lists
// -------------------------------------------------      
  public static java.lang.String showJobList(XmlRpcServletRequest request)
  {
    java.lang.String line_separator = System.getProperty("line.separator");
    StringBuffer b = new StringBuffer("ExportXmlRpcServletHandler: " + new java.util.Date() + line_separator);
    // The query parameter type=long adds one line per device.
    boolean detail = "long".equals(request.request.getParameter("type"));
    
    b.append(line_separator + "<b>" + exportJobs.size() + " active jobs</b>" + line_separator + line_separator);
    // A relative link to the handler's completed page.
    b.append(line_separator + "<a href=\"completed\">View Completed Jobs</a>");
    Iterator i = exportJobs.values().iterator();
    while (i.hasNext()) {
      ExportJob exportJob = (ExportJob) i.next();
      b.append(exportJob.showJobDetails(detail));
    }
    return b.toString();
  }
  
  public static java.lang.String showCompletedJobList(XmlRpcServletRequest request)
  {
    java.lang.String line_separator = System.getProperty("line.separator");
    StringBuffer b = new StringBuffer("ExportXmlRpcServletHandler: " + new java.util.Date() + line_separator);
    boolean detail = "long".equals(request.request.getParameter("type"));
    
    b.append(line_separator + "<b>" + completedExportJobs.size() + " completed jobs</b>" + line_separator + line_separator);
    // A relative link back to the handler's status page.
    b.append(line_separator + "<a href=\"status\">View Active Jobs</a>");
    Iterator i = completedExportJobs.values().iterator();
    while (i.hasNext()) {
      ExportJob exportJob = (ExportJob) i.next();
      b.append(exportJob.showJobDetails(detail));
    }
    return b.toString();
  }
  
//-----------------------------------------------
  public void connectionLost( DaqJob job)
  {
  }
  
  /**
   * Only an RMI unmarshal failure restarts the server; other restart failures are ignored.
   */
  public void restartFailed( DaqJob job,
                             Throwable err)
    {if (err instanceof java.rmi.UnmarshalException)
        servletRequest.restartServer( "RMI unmarshal error with DAE") ;
    }
  
  public void connectionReestabilished( DaqJob job)
  {
  }
  
  public void restartSucceeded( DaqJob job)
  {
  }
}      // end of class ExportJob
