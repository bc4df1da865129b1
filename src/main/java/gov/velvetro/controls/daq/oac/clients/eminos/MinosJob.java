/*
 * Runs a data acquisition job over a list of device requests, triggered by one event, and pushes
 * each round of results to one client, either as text lines over a TCP socket or as an XML-RPC
 * method call. Each request gets a DeviceData that receives readings from the DaqJob, sorts them
 * against an acceptance window around the latest job event, and fires executeCallback once every
 * device has a value or an error; for clock events a second event 800 ms later forces a callback
 * with whatever has arrived. A database change to one of the job's devices sets restartNeeded,
 * which stops the job after the next callback; jobCompleted then schedules an immediate event
 * whose update starts the job again. Per-event state is guarded by the lock on the deviceData
 * array, and static maps hold running jobs and the 20 most recently completed ones for the status
 * pages.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.service.proto.Dbnews;
import gov.velvetro.controls.tools.debug.Debug;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcClientLite;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Three entry points drive the job: jobCompleted for DaqJob completion, update for the job,
 * force-callback and restart events, and deviceDatabaseListChange for database edits; all are
 * registered in start or jobCompleted.
 */
public class MinosJob
    implements
        DaqJobCompletion,
        DataEventObserver,
        DeviceDatabaseListObserver
{


    /**
     * Separates fields in every TCP line, including the connect greeting; getData replaces any
     * occurrence inside the units text with character code 7 so no field contains it.
     */
    static final char fieldSeparator = '!';
    /**
     * Shared by every job through msg; the leading and trailing spaces in the pattern separate the
     * id from the time and the time from the text, and SSSS prints milliseconds padded to four
     * digits.
     */
    static SimpleDateFormat msgDateFormat =
        new SimpleDateFormat(" MMM dd @ HH:mm:ss_SSSS ");
    /**
     * Passed to format only because that overload requires one; its result is never read.
     */
    static FieldPosition msgDatePos = new FieldPosition(0);
    /**
     * Gates debugMsg and stackTraceOut for every job at once; info and error messages print
     * regardless.
     */
    static boolean classBugs = false;

    /**
     * Running jobs keyed by id: added at the end of start(list, event) and removed only when a job
     * completes with no restart pending, so a restarting job stays listed.
     */
    static HashMap<String, MinosJob> jobs =
        new HashMap<String, MinosJob>();
    /**
     * Jobs that have shut down, keyed by id; jobCompleted trims it to the 20 with the latest
     * completedTime while synchronized on this map.
     */
    static HashMap<String, MinosJob> completedJobs =
        new HashMap<String, MinosJob>();

    Date startTime;
    Date lastRestartTime = null;
    /**
     * Set by deviceDatabaseListChange; executeCallback then stops the job and jobCompleted
     * restarts instead of tearing down. Only a successful restart clears it, so a failed restart
     * leaves it set.
     */
    boolean restartNeeded = false;
    long restartCount = 0;
    long restartFailCount = 0;
    long stopJobFailCount = 0;
    DataEvent restartTimerEvent = null;
    /**
     * Non-null only between jobCompleted scheduling a restart and update handling it; update
     * matches the incoming request against it by identity.
     */
    OnceImmediateEvent restartEvent = null;
    Date completedTime = null;
    String id;
    AcceleratorDevicesItem item;
    /**
     * Device index to name for each request that resolved to a device; deviceDatabaseListChange
     * consults only its keys.
     */
    HashMap<Integer, String> diMap = null;
    DaqJob job = null;
    /**
     * True from stop until the next start(); newData drops every arrival while it is set, so data
     * trickling in during shutdown cannot trigger callbacks.
     */
    boolean jobIsStopping = false;
    DataEvent  jobEvent;
    /**
     * One entry per device request in request order, which is also the order of device lines in a
     * TCP callback and of tables in an XML-RPC data list. The array object itself is the lock
     * shared by update, newData, newEvent and executeTcpCallback.
     */
    DeviceData[] deviceData;

    /**
     * A non-null host selects the TCP path in executeCallback; the XML-RPC constructor leaves host
     * null and sets callbackUrl instead.
     */
    String host;
    int    port;
    long connectCount = 0;
    /**
     * Stays null until the first sendLine fails on the unopened writer and calls connect; connect
     * uses null to choose between its connecting and reconnecting messages.
     */
    Socket socket = null;
    OutputStreamWriter callbackOut;

    String callbackUrl = null;
    String callbackMethodName = null;
    XmlRpcClient xmlrpcCallback = null;
    Exception lastCallbackException;
    Exception lastClientFaultException;
    long numClientFaultException = 0;

    // -------------------------------------------------------------------
    // For tracking timing and averages etc.
    // -------------------------------------------------------------------

    long retryCounter = 0;
    /**
     * Both times start at construction; each delivery path resets lastCallbackStartTime just
     * before sending, and executeCallback measures callback duration from it.
     */
    long lastCallbackSuccess = System.currentTimeMillis();
    long lastCallbackStartTime = System.currentTimeMillis();
    long lastCallbackDuration;
    /**
     * Cleared by each job event and set at the start of executeCallback; it keeps the force event
     * from sending a second time and tells newData that later arrivals in the window are late.
     */
    boolean didCallbackForCurrentEvent = false;
    /**
     * Clock event 800 ms after the job event; stays null when the job event is not a clock event.
     */
    DataEvent forceCallbackEvent = null;
    /**
     * Time of the latest job event with its delay applied, zero until the first one; update
     * derives the accept bounds below from it.
     */
    long currentEventTime = 0;
    /**
     * The window is (currentEventTime - 100, currentEventTime + 800]; both bounds stay zero before
     * the first event, so newData holds every earlier arrival as early data.
     */
    long currentEventAcceptMax = 0;
    long currentEventAcceptMin = 0;
    long repeatRate = 0;
    long callbackAfterEventLessThan25ms   = 0;
    long callbackAfterEventLessThan50ms   = 0;
    long callbackAfterEventLessThan100ms  = 0;
    long callbackAfterEventLessThan150ms  = 0;
    long callbackAfterEventLessThan200ms  = 0;
    long callbackAfterEventLessThan250ms  = 0;
    long callbackAfterEventLessThan500ms  = 0;
    long callbackAfterEventLessThan1000ms = 0;
    long callbackAfterEventLessThan2000ms = 0;
    long callbackAfterEventGreaterThan2000ms = 0;
    long callbackCount = 0;
    long forceCallbackCount = 0;
    long longestCallbackDuration = 0;
    /**
     * Starts at Integer.MAX_VALUE so the first measured duration always replaces it.
     */
    long shortestCallbackDuration = Integer.MAX_VALUE;
    long totalCallbackDuration;
    long callbackDurationLessThan25ms   = 0;
    long callbackDurationLessThan50ms   = 0;
    long callbackDurationLessThan100ms  = 0;
    long callbackDurationLessThan150ms  = 0;
    long callbackDurationLessThan200ms  = 0;
    long callbackDurationLessThan250ms  = 0;
    long callbackDurationLessThan500ms  = 0;
    long callbackDurationLessThan1000ms = 0;
    long callbackDurationLessThan2000ms = 0;
    long callbackDurationGreaterThan2000ms = 0;

    /**
     * Used to create and start a new MINOS data job where the data
     * specified by the given deviceRequestList will be returned to the
     * client in the given TCP/IP host and port.
     */
    public MinosJob(String host, int port, Vector<String> deviceRequestList,
        String eventStr)
        throws Exception
    {
        // The id is a prefix plus the current time in hexadecimal milliseconds, for example 255 ms
        // gives tcp_ff; it keys the static maps and prefixes every log line.
        id = "tcp_" + Long.toHexString(System.currentTimeMillis());
        this.host = host;
        this.port = port;
        infoMsg("Host: " + host + ":" + port + " " +
            deviceRequestList.size() + " devices " + " event: " + eventStr);
        // No socket is opened here; the first TCP callback connects through sendLine.
        start(deviceRequestList, eventStr);
    }

    /**
     * Used to create and start a new MINOS data job where the data
     * specified by the given deviceRequestList will be returned to the
     * client at the given callbackUrl.
     */
    public MinosJob(String callbackUrl, String callbackMethodName,
        Vector<String> deviceRequestList, String eventStr)
        throws Exception
    {
        id = "xmlrpc_" + Long.toHexString(System.currentTimeMillis());
        this.callbackUrl = callbackUrl;
        this.callbackMethodName = callbackMethodName;
        // Only the client object is created here; no request goes out until the first callback.
        xmlrpcCallback = new XmlRpcClientLite(callbackUrl);
        infoMsg("Callback URL: " + callbackUrl + " Method:" +
            callbackMethodName + " " + deviceRequestList.size() + " devices " +
            " event: " + eventStr);
        start(deviceRequestList, eventStr);
    }

    /**
     * Contains the common code used by both constructors to start
     * a job.
     */
    void start(Vector<String> deviceRequestList, String eventStr) throws Exception {
        // A clock event is rebuilt from its number and delay with both flag arguments forced to
        // true, replacing whatever flags the event string carried.
        jobEvent = DataEventFactory.stringToEvent(eventStr);
        if (jobEvent instanceof ClockEvent) {
            ClockEvent e = (ClockEvent)jobEvent;
            jobEvent = new ClockEvent(e.getClockEventNumber(), true,
                    e.getDelay(), true);
        }
        // Every request gets a DeviceData even when the device cannot be added, so positions in
        // deviceData always match the request list.
        item = new AcceleratorDevicesItem();
        deviceData = new DeviceData[deviceRequestList.size()];
        for (int ii=0; ii<deviceRequestList.size(); ii++) {
            String deviceRequest = deviceRequestList.get(ii);
            deviceData[ii] = new DeviceData(deviceRequest);
            try {
                item.addDevice(new DelegatingAcceleratorDevice(deviceRequest,
                    deviceData[ii]));
            }
            catch(Exception e) {
                // DBM_NOPROP is the one persistent error: getData never clears it and
                // allDataReceived counts it as received, so a device that could not be added never
                // holds back a callback and is reported with this error every round.
                deviceData[ii].setError(AcnetErrors.DBM_NOPROP);
            }
        }

        // Get the device names for the job that we are running.

        diMap = new HashMap<Integer, String>();
        // Only resolved requests are recorded; a device index of -1 is skipped, so unresolved
        // requests never trigger a restart.
        Vector<Serializable> whatDaqs = item.whatDaqs(0, null, null);
        for(int ii=0; ii<whatDaqs.size(); ii++) {
            int di = ((WhatDaq)whatDaqs.get(ii)).getDeviceIndex();
            if(di != -1)
            {
                // Remember resolved devices so database changes to them
                // trigger a job restart.
                diMap.put(new Integer(di), DeviceNameIndex.deviceIndexToName(di));
            }
        }
        // The DaqJob starts before any observer is added below; if it throws, nothing is
        // registered and the job never enters the jobs map.
        start();
        // For clock events, force a callback 800ms after the event in case
        // some of the data never arrives.

        if ((!jobEvent.isRepetitive() || !(jobEvent instanceof DeltaTimeEvent)) &&
            (jobEvent instanceof ClockEvent))
        {
            ClockEvent e = (ClockEvent)jobEvent;
            forceCallbackEvent = new ClockEvent(
                e.getClockEventNumber(), true, e.getDelay() + 800);
        }
        // The job event and the force event both arrive in update, told apart by identity.
        jobEvent.addObserver(this);
        if (forceCallbackEvent != null) {
            forceCallbackEvent.addObserver(this);
            infoMsg("force callback event = " + forceCallbackEvent);
        }
        startTime = new Date();
        jobs.put(id, this);
        // Database edits reach deviceDatabaseListChange until jobCompleted removes this observer
        // on shutdown.
        MulticastNews.addDatabaseEditObserver(this);
    }

    /**
     * Start or restart a Minos job.
     */
    void start() throws Exception {
        // A new DaqJob is built on every call, so a restart reuses the same item and jobEvent; the
        // disposition routes data to the DeviceData delegates, and DaqJobControl is given this
        // object, which implements DaqJobCompletion.
        job = new DaqJob(new AcceleratorSource(),
            new DelegatingCallbackDisposition(this),
            item, jobEvent, Eminos.thisClient.getDaqUser(),
            new DaqJobControl(
              this,
              null,
              null,
              true));

        try
        {
            // Cleared before starting so that data from the new job is accepted after a restart.
            jobIsStopping = false;
            job.start();
        }
        catch(Exception e) {
            // Only the message is kept: the original exception type and stack trace are dropped,
            // and update counts this as a failed restart.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Cleanup and any restart happen in jobCompleted, not here; once jobCompleted has cleared job,
     * calling this again does nothing.
     */
    public void stop() {
        if (job != null) {
            try {
                jobIsStopping = true;
                job.stop();
            }
            catch(Exception e) {
                stopJobFailCount++;
                errorMsg("Job stop failure: " + e);
            }
        }
    }

    // --------------------------------------------------------------------
    // The following method reacts to device name changes.
    // --------------------------------------------------------------------

    @Override
    public void deviceDatabaseListChange(Dbnews.Info[] dbnews) {
        // Only flags the restart; the job keeps running and executeCallback stops it after the
        // next delivery, so the client receives one more round first.
        infoMsg(dbnews.length + " device(s) changed @ " + new Date());
        for(int ii=0; ii<dbnews.length; ii++)
        {
            // Changes to devices this job never resolved are ignored.
            Object deviceName = diMap.get(new Integer(dbnews[ii].di));
            if(deviceName != null) {
                infoMsg(deviceName + " changed");
                restartNeeded = true;
            }
        }
    }

    void debugMsg(String msg) {
        if (classBugs) {
            msg("DEBUG", msg);
        }
    }

    void infoMsg(String msg) {
        msg(" INFO", msg);
    }

    void errorMsg(String msg) {
        msg("ERROR", msg);
    }

    /**
     * Prints Eminos, the type, an opening bracket, the id, the formatted time, the text and a
     * closing bracket to standard output.
     */
    void msg(String type, String msg) {
        StringBuffer buf = new StringBuffer("Eminos ");
        buf.append(type);
        buf.append('[');
        buf.append(id);
        msgDateFormat.format(new Date(), buf, msgDatePos);
        buf.append(msg);
        buf.append(']');
        System.out.println(buf);
    }

    /**
     * Stack traces from the XML-RPC retry loop appear only while classBugs is on.
     */
    void stackTraceOut(Exception e) {
        if (classBugs) {
            e.printStackTrace(System.out);
        }
    }

    public String getId() { return id; }

    // --------------------------------------------------------------------
    // The following method is called when the DaqJob running our Minos job
    // has completed.
    // --------------------------------------------------------------------

    @Override
    public void jobCompleted(DaqJob job, int status) {
        infoMsg("Job completed");
        // Cleared first so stop becomes a no-op and executeXmlRpcCallback skips sending while no
        // job runs.
        this.job = null;
        if (restartNeeded) {
            infoMsg("Attempting job restart");
            // The restart runs from update when this event fires rather than inside this
            // completion call.
            restartEvent = new OnceImmediateEvent();
            restartEvent.addObserver(this);
        } else {
            infoMsg("Job shutting down");
            // Teardown order: stop watching database edits, close the socket, detach from the job
            // event, record the completion time the eviction scan needs, then file the job.
            MulticastNews.deleteDatabaseEditObserver(this);
            if (socket != null) {
                try {
                    socket.close();
                }
                catch(Exception e) {
                    errorMsg(e.getMessage());
                }
            }
            jobEvent.deleteObserver(this);
            completedTime = new Date();
            synchronized(completedJobs) {
                completedJobs.put(id, this);
                // The put comes first, so the size exceeds 20 by one and one eviction brings it
                // back to 20. The scan starts from this job and keeps the earliest completedTime;
                // with jobs completed at 5 and 3 and this one at 9, the one at 3 is removed.
                if (completedJobs.size() > 20) {
                    MinosJob oldestJob = this;
                    Iterator<MinosJob> iter = completedJobs.values().iterator();
                    while (iter.hasNext()) {
                        MinosJob tmp = iter.next();
                        if (tmp.completedTime.getTime() < oldestJob.completedTime.getTime()) {
                            oldestJob = tmp;
                        }
                    }
                    completedJobs.remove(oldestJob.id);
                    oldestJob.infoMsg("Job removed from completed list");
                }
            }
            jobs.remove(id);
            if (forceCallbackEvent != null) {
                forceCallbackEvent.deleteObserver(this);
                forceCallbackEvent = null;
            }
        }
    }

    // --------------------------------------------------------------------
    // The following method is called when one of the observed events
    // (job event, force callback event or restart event) occurs.
    // --------------------------------------------------------------------

    @Override
    public void update(DataEvent request, DataEvent event) {
        // Same lock as newData, newEvent and executeTcpCallback, so a new event cannot move the
        // window while a device stores data or a callback is written.
        synchronized(deviceData) {
            if (request == jobEvent) {
                didCallbackForCurrentEvent = false;
                // The event's time with the request's delay applied becomes the reference for
                // every arrival check.
                long newEventTime = event.getDateDelay(request).getTime();
                if (currentEventTime != 0) {
                    debugMsg("Got Event: Time since last event: " +
                        (newEventTime - currentEventTime) + "ms");
                }
                currentEventTime = newEventTime;
                // Example: an event at 10,000 ms accepts arrivals timed after 9,900 and up to
                // 10,800; later arrivals are held for the next event.
                currentEventAcceptMax = currentEventTime + 800;
                currentEventAcceptMin = currentEventTime - 100;
                // Each device replays any held early arrival against the new window and may fire
                // the callback if that completes the set.
                for (int ii=0; ii<deviceData.length; ii++) {
                    deviceData[ii].newEvent();
                }
            }
            else if (request == forceCallbackEvent) {
                // Skipped when the data already completed and was sent, or before the first job
                // event.
                if (!didCallbackForCurrentEvent && currentEventTime != 0) {
                    forceCallbackCount++;

                    debugMsg("Forcing a callback : " +
                             (System.currentTimeMillis() - currentEventTime));

                    executeCallback();
                }
            }
            else if (request == restartEvent) {
                // Cleared first so that a second firing is not taken as another restart request.
                restartEvent = null;
                try {
                    start();
                    infoMsg("Job restart successful");
                    restartNeeded = false;
                    restartCount++;
                    lastRestartTime = new Date();
                }
                catch(Exception e) {
                    restartFailCount++;
                    errorMsg("Job restart failed");
                }
            }
        }
    }

    // --------------------------------------------------------------------
    // The following method is called to connect to the client's TCP socket
    // to send a Minos job callback.
    // --------------------------------------------------------------------

    void connect() throws IOException {
        // Up to five attempts with a 1.5 s pause after each failure, including the last, so giving
        // up takes at least 7.5 s plus any connect timeouts.
        int retry = 5;
        while (retry > 0) {
            try {
                infoMsg((socket == null ? "connecting" :
                         "attempting to reconnect") + " to " + host + ":" + port);

                socket = new Socket(host, port);
                // The writer is rebuilt with each connection; the 512 KiB buffer usually holds a
                // whole callback until the flush after endcallback, and text is encoded as ASCII.
                socket.setSoLinger(false, 0);
                socket.setKeepAlive(true);
                callbackOut = new OutputStreamWriter(
                    new BufferedOutputStream(
                        socket.getOutputStream(), 512 * 1024),"ASCII");

                // A greeting such as connect!tcp_ff tells the client which job the stream belongs
                // to.
                callbackOut.write("connect" + fieldSeparator + id + "\n");
                callbackOut.flush();
                connectCount++;
                return;
            }
            catch(IOException e) {
                errorMsg("unable to connect to " + host + ":" + port +
                    "  " + e);
                retry--;
                try {Thread.sleep(1500); } catch(Exception ignore) {}
            }
        }
        // Reached only after every attempt failed, so this condition always holds here.
        if (retry == 0) {
            throw new IOException("unable to connect to " + host + ":" +
                port + " ... giving up");
        }
    }

    /**
     * Write a line to the TCP socket and automatically reconnect it if
     * the first attempt fails.
     */
    void sendLine(String data) throws IOException {
        // The writer is null before the first connect, so the first call fails and opens the
        // connection. Only one reconnect is tried; a second failure propagates to
        // executeTcpCallback, which stops the job, and a broken connection that only shows at the
        // later flush gets no reconnect.
        try {
            callbackOut.write(data + "\n");
        }
        catch(Exception e) {
            connect();
            callbackOut.write(data + "\n");
        }
    }

    // --------------------------------------------------------------------
    // The following method is called to generate a Minos job callback.
    // --------------------------------------------------------------------

    public void executeCallback() {
        // Measured against the latest job event. When reached from update, newData or newEvent
        // this runs with the deviceData lock held, so delivery time blocks incoming data.
        long timeSinceEvent = System.currentTimeMillis() - currentEventTime;
        didCallbackForCurrentEvent = true;
        // Buckets use exclusive upper bounds; for example 120 ms counts under 150 ms.
        if (timeSinceEvent < 25) {
            callbackAfterEventLessThan25ms++;
        }
        else if (timeSinceEvent < 50) {
            callbackAfterEventLessThan50ms++;
        }
        else if (timeSinceEvent < 100) {
            callbackAfterEventLessThan100ms++;
        }
        else if (timeSinceEvent < 150) {
            callbackAfterEventLessThan150ms++;
        }
        else if (timeSinceEvent < 200) {
            callbackAfterEventLessThan200ms++;
        }
        else if (timeSinceEvent < 250) {
            callbackAfterEventLessThan250ms++;
        }
        else if (timeSinceEvent < 500) {
            callbackAfterEventLessThan500ms++;
        }
        else if (timeSinceEvent < 1000) {
            callbackAfterEventLessThan1000ms++;
        }
        else if (timeSinceEvent < 2000) {
            callbackAfterEventLessThan2000ms++;
        }
        else if (timeSinceEvent > 2000) {
            callbackAfterEventGreaterThan2000ms++;
        }
        debugMsg("Callback start : " + timeSinceEvent + "ms");
        callbackCount++;
        long callbackDuration = 0; // for statistics
        // The TCP constructor sets host and the XML-RPC constructor sets callbackUrl, which picks
        // the delivery path here.
        if (host != null) {
            executeTcpCallback();
        }
        else if (callbackUrl != null) {
            executeXmlRpcCallback();
        }
        // Duration runs from the start time the delivery path recorded, so for XML-RPC it covers
        // only the final attempt and what follows it.
        callbackDuration = System.currentTimeMillis() - lastCallbackStartTime;
        lastCallbackDuration = callbackDuration;
        if (lastCallbackDuration < shortestCallbackDuration) {
            shortestCallbackDuration = lastCallbackDuration;
        }
        if (lastCallbackDuration > longestCallbackDuration) {
            longestCallbackDuration = lastCallbackDuration;
        }
        totalCallbackDuration += callbackDuration;
        if (callbackDuration < 25) {
            callbackDurationLessThan25ms++;
        }
        else if (callbackDuration < 50) {
            callbackDurationLessThan50ms++;
        }
        else if (callbackDuration < 100) {
            callbackDurationLessThan100ms++;
        }
        else if (callbackDuration < 150) {
            callbackDurationLessThan150ms++;
        }
        else if (callbackDuration < 200) {
            callbackDurationLessThan200ms++;
        }
        else if (callbackDuration < 250) {
            callbackDurationLessThan250ms++;
        }
        else if (callbackDuration < 500) {
            callbackDurationLessThan500ms++;
        }
        else if (callbackDuration < 1000) {
            callbackDurationLessThan1000ms++;
        }
        else if (callbackDuration < 2000) {
            callbackDurationLessThan2000ms++;
        }
        else if (callbackDuration > 2000) {
            callbackDurationGreaterThan2000ms++;
        }
        // A pending database change stops the job only after this round is delivered; jobCompleted
        // then schedules the restart.
        if (restartNeeded) {
            stop();
        }
    }

    public void executeTcpCallback() {
        try {
            synchronized(deviceData) {
                // A round is a callback line, one line per device in request order and an
                // endcallback line; a device line looks like X!degF!0!1234!2!1.5!2.0 for two
                // values.
                lastCallbackStartTime = System.currentTimeMillis();
                sendLine("callback");
                // One buffer is reused and emptied after each device line.
                StringBuffer data = new StringBuffer();
                for (int ii=0; ii<deviceData.length; ii++) {
                    sendLine(deviceData[ii].getData(data).toString());
                    data.setLength(0);
                }
                sendLine("endcallback");
                // Nothing reaches the client until this flush unless the buffer fills first.
                callbackOut.flush();
                debugMsg(" Callback complete : " +
                    (System.currentTimeMillis() - currentEventTime) + "ms");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            errorMsg(host + ":" + port + " seems to be unavailable " + e);
            // Any failure after the reconnect attempt ends the job; with no restart pending,
            // jobCompleted then tears it down.
            stop();
        }
    }

    // --------------------------------------------------------------------
    // Execute the requested XmlRpc callback.
    // --------------------------------------------------------------------

    public void executeXmlRpcCallback() {

        // Device data is gathered once before the attempts and getData consumes each device's
        // values, so retries resend the same list and values are consumed even when no send
        // happens.
        int retryCount = 5;
        Vector<Hashtable<String, Serializable>> dataList =
            new Vector<Hashtable<String,Serializable>>(deviceData.length);

        for (int ii=0; ii<deviceData.length; ii++) {
                dataList.add(deviceData[ii].getData(
                    new Hashtable<String, Serializable>()));
        }
        // No send once the job has completed and job was cleared.
        if (job != null) {
            while (retryCount > 0) {
                retryCount--;
                try {
                    Vector<Serializable> params = new Vector<Serializable>();
                    // The remote method receives two parameters: the job id and the list of
                    // per-device tables.
                    params.add(id);
                    params.add(dataList);

                    lastCallbackStartTime = System.currentTimeMillis();

                    xmlrpcCallback.execute(callbackMethodName, params);

                    lastCallbackSuccess = System.currentTimeMillis();
                    debugMsg(" Callback complete : " +
                        (System.currentTimeMillis() - currentEventTime));
                    return;
                }
                catch(SocketTimeoutException e) {
                    if (retryCount == 0) {
                        stop();
                    }
                    lastCallbackException = e;
                    System.out.println("MINOS SOCKET TIMEOUT");
                    errorMsg("executeCallback() SocketTimeoutException = " + e);
                }
                catch(ConnectException e) {
                    if (retryCount == 0) {
                        stop();
                    }
                    lastCallbackException = e;
                    errorMsg("executeCallback() ConnectionException = " + e);
                }
                catch(SocketException e) {
                    if (retryCount == 0) {
                        stop();
                    }
                    lastCallbackException = e;
                    errorMsg("executeCallback() SocketException = " + e);
                }
                catch(IOException e) {
                    if (retryCount == 0) {
                        stop();
                    }
                    lastCallbackException = e;
                    errorMsg("executeCallback() IOException = " + e);
                }
                catch(XmlRpcException e) {
                    lastCallbackException = e;
                    lastClientFaultException = e;
                    numClientFaultException++;
                    errorMsg("executeCallback() Client fault exception - " + e);
                }
                catch(Exception e) {
                    if (retryCount == 0) {
                        stop();
                    }
                    lastCallbackException = e;
                    errorMsg("executeCallback() Exception - " + e);
                    stackTraceOut(e);
                }
                errorMsg("retry count: " + retryCount);
                retryCounter++;
                // 100 ms between attempts, also after the last one.
                try {Thread.sleep(100);} catch(Exception e) {}
            }
        }
    }

    // ---------------------------------------------------------------------
    // Class for implementing the various data collection callback interfaces
    // used to process data for a particular device.
    // ---------------------------------------------------------------------

    class DeviceData
        implements
            ReadingCallback,
            ReadingArrayCallback,
            SettingCallback,
            SettingArrayCallback,
            DigitalStatusCallback
    {

        /**
         * Current fields hold the arrival for the event in the window; the Hold fields keep one
         * arrival that came after the window, for newEvent to replay.
         */
        String deviceRequest;
        String nodeName = null;
        boolean holdingEarly = false;
        int error = 0;
        int errorHold = 0;
        /**
         * timestamp is the local receive time used for window checks; daeTimestamp is the time
         * delivered with the data, and it is the one clients receive.
         */
        long timestamp = 0;
        long timestampHold = 0;
        double[] values = null;
        double[] valuesHold = null;
        long  daeTimestamp = 0;
        long  daeTimestampHold = 0;
        String units = null;
        long receiveCount = 0;
        long errorCount = 0;
        long timeoutCount = 0;
        long emptySendCount = 0;
        long errorSendCount = 0;
        /**
         * Set by getData when a device had neither values nor an error; newData uses it to count
         * an arrival after that callback as late rather than multiple.
         */
        boolean lastCallbackWasEmpty = false;
        long maxDaeDelay = 0;
        long lastDaeDelayOver250ms = 0;
        long daeDelayOver100ms = 0;
        long delayLessThan25ms   = 0;
        long delayLessThan50ms   = 0;
        long delayLessThan100ms  = 0;
        long delayLessThan150ms  = 0;
        long delayLessThan200ms  = 0;
        long delayLessThan250ms  = 0;
        long delayLessThan500ms  = 0;
        long delayLessThan1000ms = 0;
        long delayLessThan2000ms = 0;
        long delayGreaterThan2000ms = 0;
        long earlySaveCount = 0;
        long multEarlyCount = 0;
        long useHeldDataCount = 0;
        long lateDataDiscardCount = 0;
        long lateErrorDiscardCount = 0;
        long oldDataDiscardCount = 0;
        long multDataDiscardCount = 0;
        long multErrorDiscardCount = 0;
        long wackyTimeDiscardCount = 0;

        public DeviceData(String deviceRequest) {
            this.deviceRequest = deviceRequest;
        }

        public void setError(int error) {
            this.error = error;
        }

        /**
         * Called with the local receive time. daeTime is the time from that timestamp to now, and
         * any value over 100 ms is counted and stored in lastDaeDelayOver250ms. The bucket uses
         * the offset from the current event: event 10,000 and timestamp 10,120 counts under 150
         * ms.
         */
        void calcStats(long dataTimestamp) {
            long daeTime = System.currentTimeMillis() - dataTimestamp;
            long timeSinceEvent = dataTimestamp - currentEventTime;
            if (daeTime > maxDaeDelay) {
                maxDaeDelay = daeTime;
            }
            if (daeTime > 100) {
                lastDaeDelayOver250ms = daeTime;
                daeDelayOver100ms++;
            }
            if (timeSinceEvent < 25) {
                delayLessThan25ms++;
            }
            else if (timeSinceEvent < 50) {
                delayLessThan50ms++;
            }
            else if (timeSinceEvent < 100) {
                delayLessThan100ms++;
            }
            else if (timeSinceEvent < 150) {
                delayLessThan150ms++;
            }
            else if (timeSinceEvent < 200) {
                delayLessThan200ms++;
            }
            else if (timeSinceEvent < 250) {
                delayLessThan250ms++;
            }
            else if (timeSinceEvent < 500) {
                delayLessThan500ms++;
            }
            else if (timeSinceEvent < 1000) {
                delayLessThan1000ms++;
            }
            else if (timeSinceEvent < 2000) {
                delayLessThan2000ms++;
            }
            else if (timeSinceEvent > 2000) {
                delayGreaterThan2000ms++;
            }
        }

        /**
         * Checks every device of the enclosing job, not just this one; a device counts once it has
         * values or a non-zero error, and an empty request list returns true.
         */
        boolean allDataReceived() {
            for (int ii=0; ii<deviceData.length; ii++) {
                if (deviceData[ii].values == null && deviceData[ii].error == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The parameter values hides the field, so the values = null on error clears only what
         * gets stored: an error arrival is stored with null values.
         */
        void newData(WhatDaq device, int error, long daeTimestamp, double values[])
        {
            long timestamp = System.currentTimeMillis();
            long daeTime = System.currentTimeMillis() - daeTimestamp;

            // Dropped before any counting while the job is stopping.
            if (jobIsStopping) {
                return;
            }
            // Units and node name come from the first arrival only, even an error arrival, and are
            // never refreshed.
            if (units == null) {
                units = device.getUnitsString("");
            }
            if (nodeName == null) {
                nodeName = AcnetNodeTables.getAcnetName(
                    (short)device.getTrunk(), (short)device.getNode());
            }

            synchronized (deviceData) {
                if (error != 0) {
                    errorCount++;
                    values = null;
                    if (error == AcnetErrors.ACNET_UTIME) {
                        timeoutCount++;
                    }
                }
                receiveCount++;
                // Arrivals after the window belong to the next event and only the latest one is
                // kept. Before the first event the bound is 0, so every arrival is held.
                if (timestamp > currentEventAcceptMax) {
                    if (!holdingEarly) {
                        earlySaveCount++;
                    }
                    else {
                        multEarlyCount++;
                        debugMsg("Multiple early " +
                            (error == 0 ? "data" : "error") +
                            " received for " + deviceRequest +
                            " device = " + device.getDeviceName() +
                            " daeTime = " + daeTime + "ms");
                    }
                    errorHold = error;
                    timestampHold = timestamp;
                    valuesHold = values;
                    daeTimestampHold = daeTimestamp;
                    holdingEarly = true;
                }
                else if (timestamp > currentEventAcceptMin) {
                    // Null values means nothing stored since the last callback consumed it; a
                    // stored error also leaves values null, so a later arrival before the callback
                    // replaces it.
                    if (this.values == null) {
                        if (!didCallbackForCurrentEvent) {
                            this.error = error;
                            this.timestamp = timestamp;
                            this.values = values;
                            this.daeTimestamp = daeTimestamp;
                            calcStats(timestamp);
                            if (allDataReceived()) {
                                executeCallback();
                            }
                        }
                        else if (lastCallbackWasEmpty) {
                            if (error == 0) {
                                lateDataDiscardCount++;
                            }
                            else {
                                lateErrorDiscardCount++;
                            }
                            debugMsg("Discarding late " +
                                (error == 0 ? "data" : "error") +
                                " just received for " + deviceRequest + " : " +
                                (timestamp - currentEventTime) + "ms" +
                                " device = " + device.getDeviceName() +
                                " daeTime = " + daeTime + "ms");
                        }
                        else {
                            if (error == 0) {
                                multDataDiscardCount++;
                            }
                            else {
                                multErrorDiscardCount++;
                            }
                            debugMsg("Discarding late multiple " +
                                (error == 0 ? "data" : "error") +
                                " just received for " + deviceRequest + " : " +
                                (timestamp - currentEventTime) + "ms" +
                                " device = " + device.getDeviceName() +
                                " daeTime = " + daeTime + "ms");
                        }
                    }
                    else {
                        // A second arrival before the callback replaces the first so the client
                        // gets the newest; it is counted as a multiple and then checked for
                        // completion like a first arrival.
                        if (error == 0) {
                            multDataDiscardCount++;
                        }
                        else {
                            multErrorDiscardCount++;
                        }
                        debugMsg("Discarding multiple " +
                            (error == 0 ? "data" : "error") +
                            " just received for " + deviceRequest + " : " +
                            (timestamp - currentEventTime) + "ms" +
                            " device = " + device.getDeviceName() +
                            " daeTime = " + daeTime + "ms");
                        this.error = error;
                        this.timestamp = timestamp;
                        this.values = values;
                        this.daeTimestamp = daeTimestamp;
                        calcStats(timestamp);
                        if (allDataReceived()) {
                            executeCallback();
                        }
                    }
                }
                else {
                    oldDataDiscardCount++;
                    debugMsg("Discarding old " +
                        (error == 0 ? "data" : "error") +
                        "  just received for " + deviceRequest + " : " +
                        (timestamp - currentEventTime) + "ms" +
                        " device = " + device.getDeviceName() +
                        " daeTime = " + daeTime + "ms");
                }
            }
        }

        /**
         * Called by update after the window moves. A held persistent error is adopted without
         * values; held data is adopted only if its receive time is inside the new window. Example:
         * held at 10,900 with the next event at 10,950 gives window (10,850, 11,750] and the data
         * is used; with the next event at 11,000 the lower bound 10,900 is not strictly exceeded,
         * so it is discarded as old.
         */
        void newEvent() {
            synchronized (deviceData) {
                if (holdingEarly) {
                    if (persistantError(errorHold)) {
                        error = errorHold;
                        timestamp = timestampHold;
                        daeTimestamp = daeTimestampHold;
                        useHeldDataCount++;
                    }
                    else if (timestampHold > currentEventAcceptMax) {
                        wackyTimeDiscardCount++;
                        debugMsg("Discarding wacky time " +
                            (error == 0 ? "data" : "error") +
                            " held for " + deviceRequest + " : " +
                            (timestampHold - currentEventTime) + "ms");
                    }
                    else if (timestampHold > currentEventAcceptMin) {
                        error = errorHold;
                        timestamp = timestampHold;
                        values = valuesHold;
                        daeTimestamp = daeTimestampHold;
                        useHeldDataCount++;
                    }
                    else {
                        oldDataDiscardCount++;
                        debugMsg("Discarding held " +
                            (error == 0 ? "data" : "error") +
                            " for " + deviceRequest);
                    }
                    // The hold is cleared whichever branch ran.
                    holdingEarly = false;
                    valuesHold = null;
                }

                // Persistent errors and adopted data can complete the set right at the event.
                if (allDataReceived()) {
                    executeCallback();
                }
            }
        }

        /**
         * Scalar readings and settings are wrapped in a one-element array so every callback shares
         * newData.
         */
        @Override
        public void reading(WhatDaq device, int element, int error,
            Date timestamp,
            CollectionContext context,
            double value)
        {
            newData(device, error, timestamp.getTime(), new double[]{value});
        }

        @Override
        public void setting(WhatDaq device, int element, int error,
            Date timestamp,
            CollectionContext context,
            double value)
        {
            newData(device, error, timestamp.getTime(), new double[]{value});
        }

        @Override
        public void readings(WhatDaq device, int element, int error,
            Date timestamp,
            CollectionContext context,
            double[] values)
        {
            newData(device, error, timestamp.getTime(), values);
        }

        @Override
        public void settings(WhatDaq device, int element, int error,
            Date timestamp,
            CollectionContext context,
            double[] values)
        {
            newData(device, error, timestamp.getTime(), values);
        }

        /**
         * Status is sent as its raw integer converted to double; on error 0 is passed, though
         * newData then stores no values.
         */
        @Override
        public void digitalStatus(WhatDaq device, int element, int error,
            Date timestamp,
            CollectionContext context,
            Object ds)
        {
            double value = 0;
            if (error == 0) {
                value = (double)((BasicStatus)ds)
                    .getRawInt();
            }
            newData(device, error, timestamp.getTime(), new double[]{value});
        }

        /**
         * Only DBM_NOPROP, set when a device could not be added, survives the reset in getData.
         */
        boolean persistantError(int error) {
            return error == AcnetErrors.DBM_NOPROP;
        }

        /**
         * Appends request, units, error, daeTimestamp and element count separated by the field
         * separator, then one field per value. Example: values {1.5, 2.0} with units degF give
         * X!degF!0!1234!2!1.5!2.0; an empty device sends a count of 0, and null units leave that
         * field empty.
         */
        public StringBuffer getData(StringBuffer data) {
            data.append(deviceRequest);
            data.append(fieldSeparator);
            if (units != null) {
                data.append(units.replace(fieldSeparator, (char)7));
            }
            data.append(fieldSeparator);
            data.append(error);
            data.append(fieldSeparator);
            data.append(daeTimestamp);
            data.append(fieldSeparator);
            // Reading consumes the device: values are cleared and the error reset, so each value
            // goes out in one callback only.
            lastCallbackWasEmpty = false;
            if (values != null) {
                data.append(values.length);
                for (int ii=0; ii<values.length; ii++) {
                    data.append(fieldSeparator);
                    data.append(values[ii]);
                }
            }
            else {
                data.append(0);
                if (error == 0) {
                    debugMsg("Empty send for " + deviceRequest + " (" + nodeName + ")");
                    emptySendCount++;
                    lastCallbackWasEmpty = true;
                }
                else {
                    errorSendCount++;
                }
            }
            values = null;
            if (!persistantError(error)) {
                error = 0;
            }
            return data;
        }

        /**
         * Same consumption rules as the text form. Every table has name and error; a device with
         * values adds units, timestamp as a Date, msec as the millisecond part, time as a decimal
         * string, and values as a Vector when there is more than one element or value otherwise.
         * An error adds only the time keys; daeTimestamp 1234 gives msec 234 and time 1234.
         */
        public Hashtable<String, Serializable> getData(
            Hashtable<String, Serializable> data)
        {
            data.put("name", deviceRequest);
            data.put("error", new Integer(error));
            lastCallbackWasEmpty = false;
            if (values != null) {
                data.put("units", (units != null ? units : ""));
                data.put("timestamp", new Date(daeTimestamp));
                data.put("msec", new Integer((int)(daeTimestamp % 1000)));
                data.put("time", Long.toString(daeTimestamp));
                if (values.length > 1) {
                    Vector<Double> arr = new Vector<Double>();
                    for (int ii=0; ii<values.length; ii++) {
                        arr.add(new Double(values[ii]));
                    }
                    data.put("values", arr);
                }
                else {
                    data.put("value", new Double(values[0]));
                }
            }
            else if (error == 0) {
                debugMsg("Empty send for " + deviceRequest + " (" + nodeName + ")");
                emptySendCount++;
                lastCallbackWasEmpty = true;
            }
            else {
                data.put("timestamp", new Date(daeTimestamp));
                data.put("msec", new Integer((int)(daeTimestamp % 1000)));
                data.put("time", Long.toString(daeTimestamp));
                errorSendCount++;
            }
            values = null;
            if (!persistantError(error)) {
                error = 0;
            }
            return data;
        }

        @Override
        public String toString() {
            return Debug.toString(this);
        }
    }

    /**
     * Format and return the statistics information of a particular Minos job
     * in an HTML format.
     */
    public String showJobDetails(boolean showDeviceList) {
        // Produces plain lines that showJobList wraps in a pre block; host or URL, events, node
        // names and device entries are escaped.
        StringBuffer buf = new StringBuffer();
        String lf = System.getProperty("line.separator");
        long up = System.currentTimeMillis() - startTime.getTime();
        // The period divides the span from start to the last callback start by forceCallbackCount
        // plus callbackCount, e.g. 60,000 ms over 40 gives 1,500; it shows 0 before any callback.
        long cc = forceCallbackCount + callbackCount;
        buf.append("<b>Job: " + id + " : " + htmlEscape(host == null ? callbackUrl : host) + "</b>" + lf);
        buf.append("Started: " + startTime + lf);
        if (lastRestartTime != null) {
            buf.append("Last Restart Time: " + lastRestartTime + lf);
            buf.append("Restart Count: " + restartCount + lf);
        }
        if (restartFailCount != 0) {
            buf.append("Restart Fail Count: " + restartFailCount + lf);
        }
        if (stopJobFailCount != 0) {
            buf.append("Job Stop Fail Count: " + stopJobFailCount + lf);
        }
        if (completedTime != null) {
            buf.append("Completed: " + completedTime + lf);
        }
        buf.append("Running: " + up/1000 + " secs" + lf);
        buf.append("Device Count: " + deviceData.length + lf);
        buf.append("Event: " + htmlEscape(jobEvent) + lf);
        buf.append("Force callback event: " + htmlEscape(forceCallbackEvent) + lf);
        buf.append("Retry Counter: " + retryCounter + lf);
        buf.append("Callback Actual Period: " +
            (cc > 0 ? (lastCallbackStartTime - startTime.getTime()) / cc : 0) + lf);
        buf.append("Force Callback Count: " + forceCallbackCount + lf);
        buf.append("Callback Count: " + callbackCount + lf);
        buf.append("Average Callback Duration: " +
            (callbackCount != 0 ? totalCallbackDuration / callbackCount : 0) + lf);
        buf.append("Longest Callback Duration: " + longestCallbackDuration + lf);
        buf.append("CallbackAfterEventLessThan 25ms: " +
            callbackAfterEventLessThan25ms + lf);
        buf.append("CallbackAfterEventLessThan 50ms: " +
            callbackAfterEventLessThan50ms + lf);
        buf.append("CallbackAfterEventLessThan 100ms: " +
            callbackAfterEventLessThan100ms + lf);
        buf.append("CallbackAfterEventLessThan 150ms: " +
            callbackAfterEventLessThan150ms + lf);
        buf.append("CallbackAfterEventLessThan 200m: " +
            callbackAfterEventLessThan200ms + lf);
        buf.append("CallbackAfterEventLessThan 250ms: " +
            callbackAfterEventLessThan250ms + lf);
        buf.append("CallbackAfterEventLessThan 500ms: " +
            callbackAfterEventLessThan500ms + lf);
        buf.append("CallbackAfterEventLessThan 1000ms: " +
            callbackAfterEventLessThan1000ms + lf);
        buf.append("CallbackAfterEventLessThan 2000ms: " +
            callbackAfterEventLessThan2000ms + lf);
        buf.append("CallbackAfterEventGreaterThan 2000ms: " +
            callbackAfterEventGreaterThan2000ms + lf);
        buf.append("CallbackDurationLessThan 25ms: " +
            callbackDurationLessThan25ms + lf);
        buf.append("CallbackDurationLessThan 50ms: " +
            callbackDurationLessThan50ms + lf);
        buf.append("CallbackDurationLessThan 100ms: " +
            callbackDurationLessThan100ms + lf);
        buf.append("CallbackDurationLessThan 150ms: " +
            callbackDurationLessThan150ms + lf);
        buf.append("CallbackDurationLessThan 200m: " +
            callbackDurationLessThan200ms + lf);
        buf.append("CallbackDurationLessThan 250ms: " +
            callbackDurationLessThan250ms + lf);
        buf.append("CallbackDurationLessThan 500ms: " +
            callbackDurationLessThan500ms + lf);
        buf.append("CallbackDurationLessThan 1000ms: " +
            callbackDurationLessThan1000ms + lf);
        buf.append("CallbackDurationLessThan 2000ms: " +
            callbackDurationLessThan2000ms + lf);
        buf.append("CallbackDurationGreaterThan 2000ms: " +
            callbackDurationGreaterThan2000ms + lf);
        buf.append(lf + "Missing data count by node:" + lf);

        // Node name to that device's empty-send count; devices with no arrival yet have no node
        // name and are left out.
        Hashtable<String, Long> nodes = new Hashtable<String, Long>();
        for (int ii=0; ii<deviceData.length; ii++) {
            if (deviceData[ii].nodeName != null) {
                nodes.put(deviceData[ii].nodeName,
                    new Long(deviceData[ii].emptySendCount));
            }
        }
        Iterator<String> iter = nodes.keySet().iterator();
        while (iter.hasNext()) {
            String node = iter.next();
            buf.append(htmlEscape(node));  buf.append("\t\t");
            buf.append(nodes.get(node).toString()); buf.append(lf);
        }
        buf.append(lf);
        if (showDeviceList) {
            for (int ii=0; ii<deviceData.length; ii++) {
                buf.append(htmlEscape(deviceData[ii]) + lf);
            }
        }
        buf.append(lf);
        return buf.toString();
    }

    /**
     * String.valueOf turns null into the text null, so the force event line reads null for
     * non-clock jobs. Example: a<b&c becomes a&lt;b&amp;c.
     */
    private static String htmlEscape(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int ii=0; ii<s.length(); ii++) {
            char c = s.charAt(ii);
            switch (c) {
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '&':  out.append("&amp;");  break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    // --------------------------------------------------------------------
    // Static methods for retrieving information about Minos jobs.
    // --------------------------------------------------------------------

    /**
     * Show a list of active or completed Minos jobs.
     */
    public static String showJobList(boolean showDeviceList,
        boolean showCompletedJobs)
    {
        String lf = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer("<html>" + lf);
        // Shows one map or the other, never both; HashMap iteration gives the jobs in no
        // particular order.
        HashMap<String, MinosJob> jobsToShow = showCompletedJobs ? completedJobs : jobs;
        buf.append("<title>MINOS Data Service</title>" + lf);
        buf.append("<h2>MINOS Data Service:</h2>");
        buf.append("<pre>");
        buf.append("Status as of " + new Date() + lf);
        buf.append(lf + "<b>" + jobsToShow.size() +
            (showCompletedJobs ? " completed" : " active") + " jobs</b>" + lf + lf);

        Iterator<MinosJob> iter = jobsToShow.values().iterator();

        while (iter.hasNext()) {
            MinosJob job = iter.next();
            buf.append(job.showJobDetails(showDeviceList));
        }
        buf.append("</pre></html>");
        return buf.toString();
    }


    //----------------------------------------------------------------------
    // Control the state of the diagnostic flag.
    //----------------------------------------------------------------------

    /**
     * Used to turn on and off "diagnostic" messages generated by this class.
     */
    public static void setClassBugs(boolean onOff) { classBugs = onOff; }

    /**
     * Returns the current diagnostic messages settings.
     */
    public static boolean isClassBugs() { return classBugs; }
}
