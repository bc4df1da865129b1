/*
 * Each instance runs one DAQ job that reads a device every period. The readings arrive in
 * queuedRawDataDelivery, which updates the pulse counts in an IRMJobStats object and forwards each
 * reading to the client's XML-RPC callback. A job is registered by id in the static active map
 * when it is built, and the completion observer moves it to the completed map; both maps are
 * guarded by the class lock. Statistics are read through the job: getStats posts GetJobStats,
 * messagePost answers with the live object, and jobCompleting keeps a final snapshot. The static
 * lookup helpers resolve a device request for the scaling, device and audit queries, and the show
 * methods render both maps as HTML.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.db.DeviceInfo;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClientLite;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Reads the pulse register of an IRM every period and hands each reading to the client's XML-RPC
 * callback (device name, raw data, time of the reading), counting the pulses received and missed
 * as MiniBooNE's test of the register does.
 */
class IRMJob
extends QueuedRawDataEngineDisposition
implements
    DaqJobCompleting,
    DaqJobCompletion,
    MessagePostInterface
{

    private static final long serialVersionUID = 1L;

    /**
     * Active jobs by id. Every access in this class goes through the IRMJob.class lock, either in
     * a synchronized block or in a static synchronized method.
     */
    static transient HashMap<String,IRMJob> jobs = new HashMap<String,IRMJob>();

    /**
     * Filled by jobCompleted. This class never removes entries from it, so the completed list
     * shows every job finished since the class was loaded.
     */
    static transient HashMap<String,IRMJob> completedJobs =
        new HashMap<String,IRMJob>();

    String deviceRequest;
    int period;
    URL callbackURL;
    String methodName;
    /**
     * Made on the first delivery and reused for later callbacks.
     */
    XmlRpcClientLite callback = null;
    Date startTime;
    Date stopTime = null;
    String jobId;
    /**
     * Created by schedulerBegin and replaced by the snapshot taken in jobCompleting.
     */
    IRMJobStats stats = null;

    IrmData prev = null;
    /**
     * The register counter value that the next reading is expected to carry.
     */
    long pulseCounter;

    transient DaqUser daqUser;
    transient DaqJob daqJob;
    transient DataScheduler scheduler = null;

    public IRMJob(
        XmlRpcServletRequest servletRequest,
        String deviceRequest,
        int period,
        String callbackURL,
        String methodName
        ) throws Exception
    {
        super(false);

        this.deviceRequest = deviceRequest;
        this.period = period;
        // A malformed callback URL throws here, before any DAQ job is made or registered.
        this.callbackURL = new URL(callbackURL);
        this.methodName = methodName;

        startTime = new Date();

        // Start time in hex plus the client's host name; e.g. 1000 ms from host "h" gives "3e8_h".
        jobId = Long.toHexString(System.currentTimeMillis())
            + "_" + servletRequest.getClientHostName();

        daqUser = servletRequest.getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDevice(deviceRequest));

        System.out.println(
            "Creating the job: "+deviceRequest+", period: "+period+" ms, callback["+callbackURL+"."+methodName+"]");
        daqJob = new DaqJob(
            new AcceleratorSource(), this, item, new DeltaTimeEvent(period),
            daqUser,
            new DaqJobControl(this, null, null, true)
            );

        daqJob.start();
        daqJob.addJobCompletingObserver(this);

        // Only from this point do isAlive and stop see the job.
        synchronized (IRMJob.class) { jobs.put(jobId, this); }
    }

    public static synchronized boolean isAlive(String jobId) {
        return jobs.containsKey(jobId);
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Returns 0 when the stop request was made, -1 for an id that is not active (completed jobs
     * included), and -2 when stopping threw.
     */
    public static int stop(String jobId) {
        IRMJob irmJob;
        synchronized (IRMJob.class) { irmJob = jobs.get(jobId); }
        if (irmJob != null) {
            try {
                irmJob.daqJob.stop();
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }
        return -1;
    }

    public void schedulerBegin(DataScheduler sch) {
        super.schedulerBegin(sch);
        scheduler = sch;
        // Fresh statistics for each scheduler start; deliveries write into this object.
        stats = new IRMJobStats();
    }

    static final int GetJobStats = 0;

    /**
     * Answers GetJobStats with the live statistics and any other value with null; a message that
     * is not an Integer is printed and also gives null.
     */
    public Message messagePost(Object message) {
        try {
            if (((Integer)message).intValue() == GetJobStats) {
                return stats;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void queuedRawDataDelivery(WhatDaq whatDaq, int error,
        byte[] data, java.util.Date timestamp,
        CollectionContext context, boolean isChanged)
    {
        Exception callbackException = null;
        long callbackStart = System.currentTimeMillis();

        // Pulses are counted on good readings only, and the first reading sets the expected
        // counter. Later, a reading with pulses whose counter differs from the expected one counts
        // the gap as missed and resynchronizes. For example, with 100 expected, a reading with
        // counter 105 and 3 pulses adds 5 missed and 3 received, and the expected counter becomes
        // 108. Readings with no pulses skip the check.
        if (error == 0 && data != null) {
            IrmData current = new IrmData(data, timestamp);
            if (prev == null) {
                pulseCounter = current.pulseCounter;
            } else if (current.pulseCount > 0 && pulseCounter != current.pulseCounter) {
                stats.missedPulses += current.pulseCounter - pulseCounter;
                pulseCounter = current.pulseCounter;
            }
            pulseCounter += current.pulseCount;
            stats.receivedPulseCount += current.pulseCount;
            // Total is recomputed as received plus missed on each good reading.
            stats.totalPulseCount = stats.receivedPulseCount + stats.missedPulses;
            prev = current;
        }

        // The callback runs for every delivery, errors included; a missing reading is sent as an
        // empty byte array.
        try {
            if (callback == null) {
                callback = new XmlRpcClientLite(callbackURL);
            }

            Vector<Object> params = new Vector<Object>();

            params.add(whatDaq.getDeviceName());
            params.add(data == null ? new byte[0] : data);
            params.add(timestamp);

            // Counted before the call so that failed calls are counted too.
            ++stats.callbackCount;
            callback.execute(methodName, params);
        } catch (MalformedURLException e) {
            ++stats.callbackExceptionCount;
            callbackException = e;
            connectionLost();
        } catch (IOException e) {
            ++stats.callbackExceptionCount;
            callbackException = e;
            connectionLost();
        } catch (XmlRpcException e) {
            ++stats.callbackExceptionCount;
            callbackException = e;
            connectionLost();
        } catch (Exception e) {
            ++stats.callbackExceptionCount;
            callbackException = e;
        }
        // Every delivery is recorded with its start time, duration in ms, the exception or null,
        // and the DAQ error code.
        stats.addCallback(
            callbackStart, (int)(System.currentTimeMillis() - callbackStart), callbackException, error);
    }

    public void jobCompleting(DaqJob job, int status) {
        // Takes a final snapshot through the job. Once stopTime is set, showJobInfo shows this
        // copy instead of asking the job.
        stats = getStats();
        stopTime = new Date();
    }

    public void jobCompleted(DaqJob job, int status) {
        System.out.println("Removing job: "+jobId);
        // Moves the entry under the same lock as every other map access.
        synchronized (IRMJob.class) { completedJobs.put(jobId, jobs.remove(jobId)); }
    }

    /**
     * The device of a request, looked up in the database (null when it is not found).
     */
    static WhatDaq lookup(String deviceRequestStr) {
        // Builds a one-device item only to resolve the request. Only the first WhatDaq is used,
        // and any failure is printed and gives null.
        try {
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            item.addDevice(new AcceleratorDevice(deviceRequestStr));
            Vector<?> whatDaqs = item.whatDaqs(0, null, null);
            if (whatDaqs != null && whatDaqs.size() > 0) {
                return (WhatDaq)whatDaqs.get(0);
            }
        } catch (Exception e) {
            System.out.println("IRMJob, lookup " + deviceRequestStr + ": " + e);
        }
        return null;
    }

    /**
     * The scaling of the requested property: transform indices, units and constants.
     */
    public static Hashtable<String,Object> getScalingData(String deviceRequestStr) {
        // Callers get an empty table when the device is not found, and a partial one if scaling
        // fails midway.
        Hashtable<String,Object> h = new Hashtable<String,Object>();
        WhatDaq whatDaq = lookup(deviceRequestStr);
        if (whatDaq == null) {
            return h;
        }
        try {
            ReadSetScaling scaling = new ReadSetScaling(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex());
            h.put("name", whatDaq.getDeviceName());
            h.put("primaryIndex", new Integer(scaling.getPrimaryIndex()));
            h.put("commonIndex", new Integer(scaling.getCommonIndex()));
            // Units are left out when null. Constants are added whenever scaling succeeds, as an
            // empty list if there are none.
            if (scaling.getPrimaryUnits() != null) {
                h.put("primaryUnits", scaling.getPrimaryUnits());
            }
            if (scaling.getCommonUnits() != null) {
                h.put("commonUnits", scaling.getCommonUnits());
            }
            Vector<Double> constants = new Vector<Double>();
            if (scaling.getConstants() != null) {
                for (double c : scaling.getConstants()) {
                    constants.add(new Double(c));
                }
            }
            h.put("constants", constants);
        } catch (Exception e) {
            System.out.println("IRMJob, getScalingData " + deviceRequestStr + ": " + e);
        }
        return h;
    }

    /**
     * Where the requested property lives and how long it is.
     */
    public static Hashtable<String,Object> getDeviceInfo(String deviceRequestStr) {
        Hashtable<String,Object> h = new Hashtable<String,Object>();
        WhatDaq whatDaq = lookup(deviceRequestStr);
        if (whatDaq == null) {
            return h;
        }
        h.put("name", whatDaq.getDeviceName());
        h.put("di", new Integer(whatDaq.getDeviceIndex()));
        h.put("pi", new Integer(whatDaq.getPropertyIndex()));
        h.put("length", new Integer(whatDaq.getLength()));
        h.put("offset", new Integer(whatDaq.getOffset()));
        h.put("trunk", new Integer(whatDaq.getTrunk()));
        h.put("node", new Integer(whatDaq.getNode()));
        h.put("units", whatDaq.getUnitsString(""));
        // The description is added only when the device info cache has the index.
        DeviceInfo info = DeviceInfoCache.get(whatDaq.getDeviceIndex());
        if (info != null) {
            h.put("description", info.description);
        }
        return h;
    }

    /**
     * The newest entry of the device's database audit trail, column by column.
     */
    public static Hashtable<String,Comparable> getMostRecentAuditInfo(String deviceRequestStr) {
        Hashtable<String,Comparable> h = new Hashtable<String,Comparable>();
        WhatDaq whatDaq = lookup(deviceRequestStr);
        if (whatDaq == null) {
            return h;
        }
        // Both resources close on exit. Only the first row is read, and only Comparable column
        // values are kept, so null columns are left out.
        try (Connection connection = DbServer.getDbServer("adbs").getConnection();
             PreparedStatement statement = connection.prepareStatement("select * from accdb.dbaudit_by_device ( ? )")) {
            statement.setString(1, whatDaq.getDeviceName());
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int ii = 1; ii <= md.getColumnCount(); ++ii) {
                        Object value = rs.getObject(ii);
                        if (value instanceof Comparable) {
                            h.put(md.getColumnName(ii), (Comparable)value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("IRMJob, getMostRecentAuditInfo " + deviceRequestStr + ": " + e);
        }
        return h;
    }

    public static void showActiveJobList(DataOutputStream out)
        throws IOException
    {
        // Newest first; see the comparators below.
        IRMJob[] j = sort(jobs, new SortByStartTime());

        out.writeBytes("<h4>"+j.length+" Active IRM Jobs</h4>\r\n");
        for (int ii = 0; ii < j.length; ++ii) {
            j[ii].showJobInfo(out);
        }
    }

    public static void showCompletedJobList(DataOutputStream out)
        throws IOException
    {
        IRMJob[] j = sort(completedJobs, new SortByStopTime());

        out.writeBytes("<h4>"+j.length+" Completed IRM Jobs</h4>\r\n");
        for (int ii = 0; ii < j.length; ++ii) {
            j[ii].showJobInfo(out);
        }
    }

    /**
     * Copies the values into an array and sorts that copy, all under the class lock that guards
     * both maps.
     */
    static synchronized IRMJob[] sort(HashMap<String, IRMJob> jobs, Comparator<IRMJob> c)
    {
        Collection<IRMJob> v = jobs.values();
        IRMJob[] j = v.toArray(new IRMJob[v.size()]);
        Arrays.sort(j, c);
        return j;
    }

    static class SortByStartTime
    implements
        Comparator<IRMJob>
    {
        public int compare(IRMJob o1, IRMJob o2) {
            // Arguments are reversed, so later start times sort first.
            return o2.startTime.compareTo(o1.startTime);
        }
    }

    static class SortByStopTime
    implements
        Comparator<IRMJob>
    {
        public int compare(IRMJob o1, IRMJob o2) {
            // Arguments are reversed, so the most recently stopped job comes first.
            return o2.stopTime.compareTo(o1.stopTime);
        }
    }

    public void showJobInfo(DataOutputStream out)
        throws java.io.IOException
    {
        out.writeBytes("<b>"+html(jobId)+"</b>\r\n");
        out.writeBytes(html(deviceRequest)+"\r\n");
        out.writeBytes("Period: "+period+" ms\r\n");
        out.writeBytes("Started: "+startTime+"\r\n");
        if (stopTime != null) {
            out.writeBytes("Stopped: "+stopTime+"\r\n");
        }
        out.writeBytes("Callback URL: "+html(callbackURL)+"\r\n");
        out.writeBytes("Callback Method: "+html(methodName)+"\r\n");
        // Active jobs are asked for fresh statistics; if that fails, stats becomes null and the
        // counts are skipped.
        if (stopTime == null) {
            stats = getStats();
        }
        if (stats != null) {
            out.writeBytes("Callback count: "+stats.callbackCount+"\r\n");
            out.writeBytes("Callback exception count: "+stats.callbackExceptionCount+"\r\n");
            out.writeBytes("Pulses received: "+stats.receivedPulseCount+"\r\n");
            out.writeBytes("Pulses missed: "+stats.missedPulses+"\r\n");
            out.writeBytes("Pulses total: "+stats.totalPulseCount+"\r\n");
            Iterator<IRMJobStats.CallbackData> iter = stats.callbacks.iterator();
            for ( ; iter.hasNext(); ) {
                out.writeBytes(iter.next().toString()+"\r\n");
            }
        }
        out.writeBytes("<p>\r\n");
    }

    /**
     * Escapes & first so that the entities added after it are not escaped again: "a<b&c" becomes
     * "a&lt;b&amp;c", and null prints as "null".
     */
    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    IRMJobStats getStats() {
        IRMJobStats stats;
        try {
            // Posts GetJobStats to the job's disposition component, which the constructor set to
            // this object, and messagePost answers it; any failure is printed and gives null.
            stats = (IRMJobStats)daqJob.postMessage(
                DaqJob.DISPOSITION_JOB_COMPONENT, new MessageHolder(new Integer(GetJobStats))
                );
        } catch (Exception e) {
            System.out.println("Unable to get stats: "+e);
            stats = null;
        }
        return stats;
    }
}
