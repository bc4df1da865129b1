/*
 * Runs a long-lived acquisition that reads a device in fixed-size pages, each page triggered by
 * its own value of a state device, and forwards each page to a client through an XML-RPC callback.
 * Construction first runs a blocking one-shot read (GetPageInfo) to learn the page count and size,
 * then builds one paged request per page, starts the job and registers it in the static jobs map
 * under a generated id. Deliveries reach queuedRawDataDelivery, which makes the call and records
 * it in stats created by schedulerBegin. When the job ends, jobCompleting snapshots the stats and
 * jobCompleted moves the entry to completedJobs.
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
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletRequest;
import gov.velvetro.controls.service.proto.Dbnews;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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

class MultiwireJob
extends QueuedRawDataEngineDisposition
implements
    DaqJobCompleting,
    DaqJobCompletion,
    MessagePostInterface,
    DeviceDatabaseListObserver
{

    private static final long serialVersionUID = 1L;

    /**
     * Active jobs keyed by jobId; every access in this file locks this map, including the accesses
     * to completedJobs.
     */
    static transient HashMap<String,MultiwireJob> jobs = new HashMap<String,MultiwireJob>();

    /**
     * Completed jobs, filled by jobCompleted and read by showCompletedJobList, both under the jobs
     * lock.
     */
    static transient HashMap<String,MultiwireJob> completedJobs =
        new HashMap<String,MultiwireJob>();

    String deviceName;
    String stateDeviceName;
    /**
     * Written by GetPageInfo.setting from element 0 of the page-info read, or -1 when that read
     * reported an error; pageSize comes from element 1 the same way.
     */
    int pageCount;
    int pageSize;
    String[] deviceRequests;
    int di;
    int pi;
    URL callbackURL;
    String methodName;
    /**
     * Created lazily on the first StateEvent delivery and reused for every later callback.
     */
    XmlRpcClientLite callback = null;
    Date startTime;
    /**
     * Stays null while the job runs; showJobInfo uses null to decide whether to fetch live stats.
     */
    Date stopTime = null;
    String jobId;
    MultiwireJobStats stats = null;

    transient DaqUser daqUser;
    transient DaqJob daqJob;
    transient DataScheduler scheduler = null;

    transient Hashtable scaling = new Hashtable();
    boolean readScaling = true;


    public MultiwireJob(
        XmlRpcServletRequest servletRequest,
        String deviceName,
        String stateDeviceName,
        String callbackURL,
        String methodName
        ) throws Exception
    {
        super(false);

        this.deviceName = deviceName;
        this.stateDeviceName = stateDeviceName;
        // new URL throws MalformedURLException for a bad callback address, so the job is rejected
        // before any acquisition starts.
        this.callbackURL = new URL(callbackURL);
        this.methodName = methodName;
        classBugs = true;

        startTime = new Date();

        // Id is the current time in milliseconds as hex, an underscore and the client host name; a
        // time of 255 ms from host h would give ff_h.
        jobId = Long.toHexString(System.currentTimeMillis())
            + "_" + servletRequest.getClientHostName();

        daqUser = servletRequest.getDaqUser();
        // Blocks until the one-shot read finishes; if nothing is written the counts stay 0 and no
        // pages are requested, while a -1 page count makes the array allocation below throw
        // NegativeArraySizeException.
        new GetPageInfo();

        deviceRequests = new String[pageCount];

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        // Page ii asks for pageSize elements starting at ii*pageSize and fires on state value
        // ii+1; with pageSize 100 and pageCount 3 the requests are name{0:100}, name{100:100} and
        // name{200:100} on states 1, 2 and 3.
        for (int ii = 0; ii < pageCount; ++ii) {
            int offset = ii * pageSize;
            deviceRequests[ii] = deviceName + "{" + offset + ":" + pageSize + "}";

            System.out.println("MultiwireJob: "+deviceRequests[ii]+", "+stateDeviceName+" = "+(ii+1));
            item.addDevice(
                new AcceleratorDeviceOnEvent(
                    deviceRequests[ii],
                    new StateEvent(stateDeviceName, ii+1, 0, (byte)1)
                    )
                );
        }

        System.out.println(
            "Creating the job: "+deviceName+", "+stateDeviceName+", pageSize: "+pageSize+", pageCount: "+pageCount+
            ", callback["+callbackURL+"."+methodName+"]");
        // This object is both the disposition that receives the page data and the target named in
        // the job control.
        daqJob = new DaqJob(
            new AcceleratorSource(), this, item, new EmptyDataEvent(),
            daqUser,
            new DaqJobControl(this, null, null, true)
            );

        // A start failure is printed and rethrown, so the caller gets the exception and the job
        // never enters the jobs map.
        try {
            System.out.println("Job start...");
            daqJob.start();
        } catch (Exception e) {
            System.out.println(e);
            throw e;
        }
        // The completing observer is added only after start succeeds, and the jobs entry comes
        // last, so isAlive and stop only find started jobs.
        daqJob.addJobCompletingObserver(this);

        synchronized (jobs) {
            jobs.put(jobId, this);
        }
    }

    /**
     * True only while the job is in the active map; once jobCompleted moves it, this returns
     * false.
     */
    public static boolean isAlive(String jobId) {
        synchronized (jobs) {
            return jobs.containsKey(jobId);
        }
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Returns 0 after a successful stop request, -1 when the id is not active (unknown or already
     * completed) and -2 when daqJob.stop throws; removal from jobs happens later in jobCompleted.
     */
    public static int stop(String jobId) {
        MultiwireJob mwJob;
        synchronized (jobs) {
            mwJob = jobs.get(jobId);
        }
        if (mwJob != null) {
            try {
                mwJob.daqJob.stop();
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }
        return -1;
    }

    /**
     * The stats object is created here, when the scheduler begins, and is the one getStats later
     * reads back through messagePost.
     */
    public void schedulerBegin(DataScheduler sch) {
        super.schedulerBegin(sch);
        scheduler = sch;
        stats = new MultiwireJobStats();
    }

    /**
     * Message codes accepted by messagePost; callers wrap them in an Integer.
     */
    static final int GetJobStats = 0;
    static final int ReadScaling = 1;
    static final int ReadScalingDone = 2;

    /**
     * GetJobStats returns the live stats, ReadScaling and ReadScalingDone set or clear readScaling
     * and return null; unknown codes, or a non-Integer message whose ClassCastException is
     * printed, also return null.
     */
    public Message messagePost(Object message) {
        MultiwireJobStats stats;
        try {
            int msg = ((Integer)message).intValue();
            switch (msg) {
            case GetJobStats:
                stats = this.stats;
                break;
            case ReadScaling:
                readScaling = true;
                stats = null;
                break;
            case ReadScalingDone:
                readScaling = false;
                stats = null;
                break;
            default:
                stats = null;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stats = null;
        }
        return stats;
    }

    public void queuedRawDataDelivery(WhatDaq whatDaq, int error, 
        byte[] data, java.util.Date timestamp,
        CollectionContext context, boolean isChanged)
    {
        Exception callbackException = null;
        int stateValue = -1;
        // Only deliveries whose event is a StateEvent make a callback; others are dropped without
        // being counted.
        DataEvent event = whatDaq.getEvent();
        if (event instanceof StateEvent) {
            stateValue = ((StateEvent)event).state();
            long callbackStart = System.currentTimeMillis();
            try {
                if (callback == null) {
                    callback = new XmlRpcClientLite(callbackURL);
                }

                // Callback arguments in order: the device request string, the raw page bytes and
                // the state value that triggered the page.
                Vector<Object> params = new Vector<Object>();

                params.add(whatDaq.getDeviceName());
                params.add(data);
                params.add(new Integer(stateValue));

                // Counted before execute, so callbackCount includes calls that then fail.
                ++stats.callbackCount;
                callback.execute(methodName, params);
                readScaling = false;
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
            // Each StateEvent delivery is logged, success or not, with its start time, elapsed
            // milliseconds, exception or null, state value and acquisition error.
            stats.addCallback(
                callbackStart,(int)(System.currentTimeMillis() - callbackStart), callbackException, stateValue, error);
        }
    }

    public void jobCompleting(DaqJob job, int status) {
        // Fetches stats through the job before it finishes; once stopTime is set, showJobInfo
        // shows this copy instead of asking the job again.
        stats = getStats();
        stopTime = new Date();
        MulticastNews.deleteDatabaseEditObserver(this);
    }

    public void jobCompleted(DaqJob job, int status) {
        System.out.println("Removing job: "+jobId);
        synchronized (jobs) {
            // If the id is no longer in jobs, remove returns null and that null is stored under
            // the id in completedJobs.
            completedJobs.put(jobId, jobs.remove(jobId));
        }
    }

    public static void showActiveJobList(DataOutputStream out)
        throws IOException
    {
        MultiwireJob[] j;
        // Only the sort runs under the lock; the HTML is written after the lock is released, from
        // the sorted copy.
        synchronized (jobs) {
            j = sort(jobs, new SortByStartTime());
        }

        out.writeBytes("<h4>"+j.length+" Active Multiwire Jobs</h4>\r\n");
        for (int ii = 0; ii < j.length; ++ii) {
            j[ii].showJobInfo(out);
        }
    }

    public static void showCompletedJobList(DataOutputStream out)
        throws IOException
    {
        MultiwireJob[] j;
        synchronized (jobs) {
            j = sort(completedJobs, new SortByStopTime());
        }

        out.writeBytes("<h4>"+j.length+" Completed Multiwire Jobs</h4>\r\n");
        for (int ii = 0; ii < j.length; ++ii) {
            j[ii].showJobInfo(out);
        }
    }

    /**
     * toArray fills j because j is exactly the collection's size, so sorting the returned array
     * sorts j in place.
     */
    static MultiwireJob[] sort(HashMap<String, MultiwireJob> jobs, Comparator c)
    {
        Collection<MultiwireJob> v = jobs.values();
        MultiwireJob[] j = new MultiwireJob[v.size()];
        Arrays.sort(v.toArray(j), c);
        return j;
    }

    /**
     * Compares o2 to o1 for newest first: jobs started at 10:00 and 10:05 are listed 10:05, then
     * 10:00.
     */
    static class SortByStartTime
    implements
        Comparator
    {
        public int compare(Object o1, Object o2) {
            return ((MultiwireJob)o2).startTime.compareTo(((MultiwireJob)o1).startTime);
        }
    }

    /**
     * Same descending order on stopTime, which jobCompleting sets for every job that reaches
     * completedJobs through the completion callbacks.
     */
    static class SortByStopTime
    implements
        Comparator
    {
        public int compare(Object o1, Object o2) {
            return ((MultiwireJob)o2).stopTime.compareTo(((MultiwireJob)o1).stopTime);
        }
    }
    
    public void showJobInfo(DataOutputStream out)
        throws java.io.IOException
    {
        out.writeBytes("<b>"+html(jobId)+"</b>\r\n");
        out.writeBytes(html(deviceName)+"\r\n");
        out.writeBytes(html(stateDeviceName)+"\r\n");
        out.writeBytes("Page Size: "+pageSize+"\r\n");
        out.writeBytes("Page Count: "+pageCount+"\r\n");
        out.writeBytes("Started: "+startTime+"\r\n");
        if (stopTime != null) {
            out.writeBytes("Stopped: "+stopTime+"\r\n");
        }
        out.writeBytes("Callback URL: "+html(callbackURL)+"\r\n");
        out.writeBytes("Callback Method: "+html(methodName)+"\r\n");
        // Running jobs fetch fresh stats through the job; completed ones keep the jobCompleting
        // snapshot, and a null result skips the counters.
        if (stopTime == null) {
            stats = getStats();
        }
        if (stats != null) {
            out.writeBytes("Callback count: "+stats.callbackCount+"\r\n");
            out.writeBytes("Callback exception count: "+stats.callbackExceptionCount+"\r\n");
            Iterator<MultiwireJobStats.CallbackData> iter = stats.callbacks.iterator();
            for ( ; iter.hasNext(); ) {
                out.writeBytes(iter.next().toString()+"\r\n");
            }
        }
        out.writeBytes("<p>\r\n");
    }

    /**
     * Escapes & first so the entities added afterward are not escaped again; a<b becomes a&lt;b,
     * and null becomes the text null.
     */
    private static String html(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    MultiwireJobStats getStats() {
        MultiwireJobStats stats;
        try {
            // The stats come back as messagePost's answer to GetJobStats, not from the field
            // directly; any failure is printed and yields null.
            stats = (MultiwireJobStats)daqJob.postMessage(
                ReadScalingDone, new MessageHolder(new Integer(GetJobStats))
                );
        } catch (Exception e) {
            System.out.println("Unable to get stats: "+e);
            stats = null;
        }
        return stats;
    }

    /**
     * For each changed entry whose di equals this job's di, posts ReadScaling to the scheduler and
     * sets readScaling; a failed post is printed and the flag is still set.
     */
    public void deviceDatabaseListChange(Dbnews.Info[] dbnews) {
        for (int ii = 0; ii < dbnews.length; ++ii) {
            if (di == dbnews[ii].di) {
                try {
                    scheduler.postMessage(ReadScalingDone, new MessageHolder(new Integer(ReadScaling)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readScaling = true;
            }
        }
    }

    /**
     * Used only during construction: its constructor runs a one-shot job and waits for it, and
     * setting writes into the enclosing job's pageCount and pageSize.
     */
    class GetPageInfo
    implements
        SettingCallback
    {
        public GetPageInfo() {
            AcceleratorDevicesItem items = new AcceleratorDevicesItem();
            items.addDevice(new AcceleratorDevice(deviceName, 13, 0));
            items.addDevice(new AcceleratorDevice(deviceName, 13, 1));
            DaqJob job = new DaqJob(new AcceleratorSource(),
                new DelegatingCallbackDisposition(this),
                items, new OnceImmediateEvent(), daqUser, new DaqJobControl(null, null, null, true)
                );
            try {
                job.start();
                // A start or wait failure is only printed, so construction continues with whatever
                // values setting wrote.
                job.waitForCompletion();
            } catch (Exception e) {
                System.out.println("GetPageInfo: job.start failed - "+e);
            }
        }
        
        public void setting(WhatDaq device, int element, int error, 
            Date timestamp, CollectionContext context, double setting)
        {
            System.out.println(
                "GetPageInfo.setting: error = "+error+", element = "+element+", setting = "+setting);
            // A nonzero error yields -1 instead of the setting; setting 12.0 with error 0 yields
            // 12, truncated to int.
            int value = (int)((error == 0)?setting:-1);
            if (element == 0) {
                pageCount = value;
            } else if (element == 1) {
                pageSize = value;
            }
        }
    }
}
