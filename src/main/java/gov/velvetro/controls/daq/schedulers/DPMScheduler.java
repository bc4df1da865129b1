/*
 * Runs one data acquisition job through a DPM list. run() expands the job's item into WhatDaq
 * requests, turns each into a DRF string with its event, adds it to the list, starts the list with
 * this object as the reply handler, and then blocks in the inherited finish(). DPM replies arrive
 * through the two handle methods, which look up the request by ref_id and pass its status or raw
 * data to that request's ReceiveData. A cancel stops the list and calls dispositionComplete, which
 * releases finish(); finish() then calls schedulerFinish to close the list. All instances share
 * one lazily opened ACNET connection.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.pool.DaqDefinitions;
import gov.velvetro.controls.daq.pool.OpenAccessClientDownloadPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.dpm.DPMDataHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DPM;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DPMScheduler extends AcceleratorPoolScheduler implements Serializable, Runnable, DPMDataHandler {
    private static final long serialVersionUID = 1L;

    /*
     * incremented as each instance is created
     */
    private static final AtomicLong nextId = new AtomicLong();
    /*
     * All instances share this connection.
     */
    private static AcnetConnection connection;

    /**
     * When true, the cancel and completion paths print extra diagnostics; setClassBugs also sets
     * the base class's bugs flag.
     */
    private static transient boolean classBugs = false;
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;

    final transient long id;
    /**
     * Requests built by run(); replies index into it by ref_id. It is volatile so that a list
     * assigned on the run thread is seen by threads calling handle() or whatDaqs().
     */
    transient volatile List<Serializable> whatDaqs;
    /**
     * Opened per instance in the constructor and closed in schedulerFinish, once finish() has been
     * released.
     */
    final transient DPMList dpmList;
    transient volatile Thread thread = null;

    public DPMScheduler(DaqUserInterface user, DataSource source, DataSource disposition, DaqDataItem item,
            DataEvent event, DaqWho dw) {
        super(user, source, disposition, item, event, dw);
        id = nextId.incrementAndGet();
        //
        // Open the shared connection
        //
        synchronized (DPMScheduler.class) {
            if (connection == null) {
                connection = AcnetConnection.open("DPMSCH");
            }
        }
        // If the system property dae.dpmnode is set, the list is opened on that node; otherwise
        // the one-argument open is used.
        String defaultNode = System.getProperty("dae.dpmnode");
        dpmList = defaultNode == null ? DPMList.open(connection) : DPMList.open(connection, defaultNode);
        print("constructor");
        // These properties label the list with the job type and the user's account and name; any
        // failure here is ignored and the scheduler is still built.
        try {
            dpmList.addProperty("TYPE", "DaqJob");
            dpmList.addProperty("USER", user.getUserAccountName());
            dpmList.addProperty("DAQUSER", user.getUserName());
        } catch (Exception e) {
            // Don't care about exceptions
        }
    }

    void print(String msg) {
        System.out.println("DPMScheduler(" + id + ") - " + msg);
    }

    @Override
    public void dispositionComplete() {
        print("dispositionComplete");
        if (classBugs) {
            System.out.println(toString() + "disposition complete, remove the whatDaqs" + ", events"
                    + ", and timing threads");
        }

        //
        // Release finish(), which then closes the DPM list.
        //
        if (waitSignal != null) {
            waitSignal.signal();
        }
    }

    @Override
    public void dispositionRepetitiveComplete() {
        // NOP
    }

    @Override
    public boolean cancelDataCollection(boolean forced, int errCode) {
        print("canceDataCollection");
        if (classBugs) {
            System.out.println(toString() + "cancelling" + ", forceError" + ": " + forced + ", err" + ": "
                    + Integer.toHexString(errCode & 0xFFFF));
        }
        dpmList.stop();
        dispositionComplete();
        return true;
    }

    @Override
    public void handle(DPM.Reply.DeviceInfo info, DPM.Reply.Status reply) {
        try {
            // ref_id is used as the index into whatDaqs; any exception here, such as an index
            // outside the list, drops the reply without a trace.
            WhatDaq daqItem = (WhatDaq) whatDaqs.get((int) reply.ref_id);
            Date timestamp = new Date(reply.timestamp);
            ReceiveData receiver = daqItem.getReceiveData();
            if (receiver != null) {
                // The reply does not tell whether more data follows for this ref_id,
                // so every reply is delivered as final.
                boolean finalData = true;
                // A status-only reply carries no data, so only the reply's status is passed on,
                // with null as the data argument.
                receiver.receiveData(daqItem, daqItem.getReceiveDataId(), reply.status, 0, null, timestamp, null,
                        finalData);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void handle(DPM.Reply.DeviceInfo info, DPM.Reply.Raw reply) {
        try {
            WhatDaq daqItem = (WhatDaq) whatDaqs.get((int) reply.ref_id);
            Date timestamp = new Date(reply.timestamp);
            ReceiveData receiver = daqItem.getReceiveData();
            if (receiver != null) {
                // The reply does not tell whether more data follows for this ref_id,
                // so every reply is delivered as final.
                boolean finalData = true;
                // Same path as the status handler, except that the raw bytes from the reply are
                // passed as the data.
                receiver.receiveData(daqItem, daqItem.getReceiveDataId(), reply.status, 0, reply.data, timestamp, null,
                        finalData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an event from the request's FTD when neither the scheduler nor the request supplies
     * one. With bit 0x8000 set, the low byte selects a ClockEvent, so 0x8002 gives ClockEvent(2).
     * Otherwise the FTD is scaled by 1000/60 with integer division, so 60 gives 1000 and 1 gives
     * 16.
     */
    private DataEvent defaultDataEvent(WhatDaq what) {
        int ftd = what.getFTD();
        if ((ftd & 0x8000) != 0) {
            return new ClockEvent(ftd & 0xFF);
        } else {
            return new DeltaTimeEvent((ftd * 1000) / 60);
        }
    }

    private DataEvent getEvent(WhatDaq what) {
        // Chooses the event per request. An EmptyDataEvent on the scheduler defers to the
        // request's own event, a DefaultDataEvent forces the FTD-derived event, and any other
        // scheduler event is used for every request. A null event from the request also falls back
        // to the FTD.
        DataEvent e = this.event;
        if (this.event instanceof EmptyDataEvent) {
            e = what.getEvent();
        } else if (this.event instanceof DefaultDataEvent) {
            e = null;
        }
        if (e == null) {
            e = defaultDataEvent(what);
        }
        return e;
    }

    @Override
    public void run() {
        // The thread name carries the instance id, so the threads of concurrent jobs can be told
        // apart.
        Thread.currentThread().setName("DPMScheduler_" + id);

        // Expands the item into WhatDaq requests, with the disposition and this scheduler
        // attached; a null result is treated as zero requests.
        whatDaqs = item.whatDaqs(0, disposition, this);
        //
        // Get the number of requests
        // Anything to do???
        //
        int numDaqs = whatDaqs == null ? 0 : whatDaqs.size();
        print(numDaqs + " requests");
        // With nothing to request, the disposition is told it is complete and waitSignal is
        // released before finish() is called, so finish() does not block and the job ends at once.
        if (numDaqs == 0) {
            System.out.println("DPMScheduler, nothing to gather for " + item);
            disposition.receiveDataComplete();
            dispositionComplete();
            finish();
            return;
        }

        //
        // For OAC downloads, shortcut
        //
        if (disposition instanceof OpenAccessClientDownload && event instanceof OnceImmediateEvent) {
            // An OpenAccessClientDownload disposition with a one-shot immediate event bypasses
            // DPM: the pool downloads all requests and puts failures into daqErrors, which are
            // delivered here before finish().
            OpenAccessClientDownloadPool.download(whatDaqs.iterator(), daqErrors);
            deliverErrors(new Date());
            finish();
            return;
        }

        //
        // Do we need to whack list?
        //
        if (source.whackList(whatDaqs)) {
            item.hasBeenWhacked();
        }

        //
        // Assemble the request
        //
        boolean isRepetitive = false;
        // Each request is added to the list under its receive-data id; a single repetitive event
        // is enough to mark the whole job as repetitive.
        for (Serializable whatDaq : whatDaqs) {
            WhatDaq daqItem = (WhatDaq) whatDaq;
            DataEvent devent = getEvent(daqItem);
            if (devent.isRepetitive()) {
                isRepetitive = true;
            }
            String drf = DaqDefinitions.toDRF(daqItem, devent);
            dpmList.addRequest(daqItem.getReceiveDataId(), drf);
        }

        // The list must be started before finish(), which blocks; replies then flow to handle()
        // until the disposition or a cancel signals completion.
        dpmList.start(this);
        // Tells the disposition how many requests to expect and whether they repeat.
        disposition.completionParameters(this, numDaqs, isRepetitive);
        finish();
    }

    @Override
    public void schedulerFinish() {
        print("schedulerFinish()");
        dpmList.close();
    }

    @Override
    public List<Serializable> whatDaqs() {
        return whatDaqs;
    }

    @Override
    public String toString() {
        return "DPMScheduler(" + id + "): " + dpmList;
    }

    /**
     * Also sets the static bugs flag inherited from DataScheduler, which turns on the base class
     * diagnostics for every scheduler type.
     */
    public static void setClassBugs(boolean flag) {
        classBugs = flag;
        bugs = flag;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static String reportStatistics() {
        StringBuffer s = new StringBuffer();

        // The count is incremented before the check below, so the count line is printed on every
        // call; lastClearedStatistics appears only after clearStatistics has run.
        numReportStatistics++;

        s.append("\nDPMScheduler statistics:");

        if (lastClearedStatistics != null) {
            s.append("\n\tlastClearedStatistics: " + lastClearedStatistics);
        }

        if (numReportStatistics != 0) {
            s.append("\n\tnumReportStatistics: " + numReportStatistics);
        }

        s.append("\n");

        return s.toString();
    }

    public static void clearStatistics() {
        // Only records the time; this class keeps no counters to reset.
        lastClearedStatistics = new Date();
    }
}
