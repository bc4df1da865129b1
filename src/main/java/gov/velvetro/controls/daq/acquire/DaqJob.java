/*
 * Describes one data acquisition job: a source, a disposition, an item, an event and the
 * requesting user, plus transient client-side wiring that is not serialized. start() first decides
 * whether the job is local, then wires one callback arrangement chosen by the runtime types of the
 * disposition and item, wires a separate report callback if the disposition carries its own report
 * item, and only then hands the job to user.startJob. stop and cancel go through user.stopJob
 * unless jobCompleted is already signaled. Observers added through addJobCompletingObserver are
 * called once by notifyJobCompletingObservers. notifyElementsOfJobEnd and clearReferences drop the
 * job's references, and static counters shared by every job record how often each operation ran.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.daq.callback.AcnetClientCallback;
import gov.velvetro.controls.daq.callback.CallbackFinish;
import gov.velvetro.controls.daq.callback.ClientLoggingCallback;
import gov.velvetro.controls.daq.callback.EventEstablishCallback;
import gov.velvetro.controls.daq.callback.EventRMI;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.GenericEstablishCallback;
import gov.velvetro.controls.daq.callback.GenericRMI;
import gov.velvetro.controls.daq.callback.ObjectEstablishCallback;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.ReportEstablishCallback;
import gov.velvetro.controls.daq.callback.ReportRMI;
import gov.velvetro.controls.daq.datasource.AcnetClientConnection;
import gov.velvetro.controls.daq.datasource.CallbackDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.datasource.ZongUserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.DaqAllItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.FermiDataItem;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.LatchedSignaler;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serializable description of a data acquisition job, made of a <B>DataSource</B>, a disposition
 * <B>DataSource</B>, a <B>DataItem</B>, a <B>DataEvent</B> and the <B>DaqUser</B> that started it.
 * 
 * @see DataItem
 */
public class DaqJob implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Job component id for the source, used by postEngineMessage
     */
    public static final int SOURCE_JOB_COMPONENT = 1;
    /**
     * Job component id for the disposition, used by postEngineMessage
     */
    public static final int DISPOSITION_JOB_COMPONENT = 2;
    /**
     * Job component id for the item, used by postEngineMessage
     */
    public static final int ITEM_JOB_COMPONENT = 3;
    /**
     * Job component id for the event, used by postEngineMessage
     */
    public static final int EVENT_JOB_COMPONENT = 4;

    /**
     * Call counters shared by every DaqJob in the JVM; each is incremented by the method it is
     * named after, printed by reportStatistics only when nonzero, and reset to zero by
     * clearStatistics.
     */
    private static int numReportStatistics = 0;
    /**
     * Time of the last clearStatistics call; it stays null until the first clear, and
     * reportStatistics omits it while null.
     */
    private static Date lastClearedStatistics = null;
    private static int numStartJob = 0;
    private static int numStopJob = 0;
    private static int numJobEnd = 0;
    private static int numCancelJob = 0;
    private static int numDataJob = 0;
    private static int numFermiDataJob = 0;
    private static int numEventJob = 0;
    private static int numPlotJob = 0;
    private static int numReportJob = 0;
    private static int numDispositionWithReportJob = 0;
    private static int numLocalDataJob = 0;
    private static int numLocalEventJob = 0;
    private static int numLocalPlotJob = 0;
    private static int numLocalReportJob = 0;
    private static int numObjectCallbackJob = 0;
    private static int numAcnetClientConnection = 0;
    private static int numAddJobCompletingObserver = 0;
    private static int numAddJobCompletingObserverOk = 0;
    private static int numClearReferences = 0;
    private static int numClientLoggingItem = 0;
    private static int numNotifyJobCompletingObservers = 0;
    private static int numNotifyJobCompletingObserversNotify = 0;
    private static int numPostEngineMessage = 0;
    private static int numPostMessage = 0;

    /**
     * Data source of the job.
     * @see #postEngineMessage(int, Object)
     * @serial
     */
    DataSource source;
    /**
     * Disposition of the acquired data.
     * @see #postEngineMessage(int, Object)
     * @serial
     */
    DataSource disposition;
    /**
     * Data to be acquired.
     * @see #postEngineMessage(int, Object)
     * @serial
     */
    DataItem item;
    /**
     * Event controlling the acquisition.
     * @see #postEngineMessage(int, Object)
     * @serial
     */
    DataEvent event;
    /**
     * @serial
     */
    DaqWho who;
    /**
     * User information from the client creating this DaqJob.
     * @serial
     */
    DaqUser user;
    /**
     * False when the job runs locally, in which case RMI callbacks are suppressed.
     * @serial
     */
    boolean remoteJob = true;
    /**
     * Job control of the client.
     */
    transient DaqJobControl control;
    /**
     * Scheduler the job is registered with.
     */
    transient DataSchedulerInterface scheduler;
    /**
     * From interface DaqJobCompleting.
     */
    transient List<DaqJobCompleting> jobCompletingObservers = null;
    /**
     * From interface CallbackFinish.
     */
    transient CallbackFinish callbackFinish = null;
    /**
     * From interface GenericRMI.
     */
    transient GenericRMI genericRMI = null;
    /**
     * From interface EventRMI.
     */
    transient EventRMI eventRMI = null;
    /**
     * status given on cancel.
     */
    transient int cancelStatus = 0;
    /**
     * From interface ReportRMI.
     */
    transient ReportRMI reportRMI = null;
    /**
     * signaled when the job is set up.
     */
    transient LatchedSignaler setupCompleted;
    /**
     * cancel this job now.
     */
    transient boolean cancelRequested = false;
    /**
     * signaled when the job has completed.
     */
    transient volatile LatchedSignaler jobCompleted;
    /**
     * job is completing.
     */
    transient volatile boolean jobCompleting = false;
    /**
     * list of WhatDaq's of this job.
     * @see WhatDaq
     */
    transient Map<WhatDaq, Integer> whatDaqList = null;
    /**
     * Shared by all jobs; when true, start and notifyJobCompletingObservers print trace lines to
     * standard output.
     */
    static transient boolean classBugs = false;

    /**
     * Enables debug output.
     * @param classBugs
     */
    public static void setClassBugs(boolean classBugs) {
        DaqJob.classBugs = classBugs;
    }

    /**
     * @return true if classBugs is set
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Create a DaqJob.
     * @param source
     * @param disposition
     * @param item
     * @param event
     * @param user
     * @param control
     * @see DaqJobControl
     */
    public DaqJob(DataSource source, DataSource disposition, DataItem item, DataEvent event, DaqUser user,
            DaqJobControl control) {
        this.source = source;
        this.disposition = disposition;
        // A null item is replaced by a DaqAllItem, so item is not null from construction until the
        // references are cleared.
        if (item == null) {
            this.item = new DaqAllItem(); // default item when none is given
        } else {
            this.item = item;
        }
        this.event = event;
        this.user = user;
        // A null control gets a default DaqJobControl, which is its own trouble handler with empty
        // methods, has no completion or statistics handler, and allows restarts.
        if (control == null) {
            this.control = new DaqJobControl();
        } else {
            this.control = control;
        }
        // Both signalers are created at construction because stop, cancel, waitForSetup and
        // addJobCompletingObserver call them without a null check.
        jobCompleted = new LatchedSignaler();
        setupCompleted = new LatchedSignaler();
    }

    /**
     * Sets up the callbacks of the job and starts it through the user.
     * @throws AcnetException
     * @throws RemoteException
     */
    public void start() throws AcnetException, RemoteException {
        numStartJob++;
        if (classBugs) {
            System.out.println("daqJob.start() 1.begin");
        }
        if (classBugs) {
            System.out.println("getDAE: " + user.getDAE() + ", getUserNode: " + user.getUserNode() + ", acnetUp: "
                    + AcnetInterface.isUp());
        }
        // The job becomes local only when it is still marked remote, Acnet is up, and the DAE
        // equals "localhost", the user's node name, or that node name with a fixed domain suffix.
        // For example, DAE "nodeA" with user node "nodeA" and Acnet up gives remoteJob false. A
        // job already made local by setLocalJob skips this test.
        if (remoteJob && (user.getDAE().equals("localhost") || user.getDAE().equals(user.getUserNode())
                || user.getDAE().equals(user.getUserNode() + ".site.example")) && AcnetInterface.isUp()) {
            if (classBugs) {
                System.out.println("DaqJob, forcing remoteJob to false, " + this);
            }
            remoteJob = false; // Acnet is up and the DAE is the user's own node
        }
        // For a local job, a disposition that is a CallbackDisposition is told to skip RMI
        // callbacks; the later branches read this back through getSuppressRMICallback to choose
        // their local paths.
        if (!remoteJob && (disposition instanceof CallbackDisposition)) { // local job: no RMI callback needed
            disposition.setSuppressRMICallback();
        }
        // The branches are tried in this order and only the first match runs: an
        // AcnetClientConnection disposition wins over any item type, and after that the item's
        // type decides. An item that matches none of them gets no callback here, but the
        // disposition report step below and user.startJob still run.
        if (disposition instanceof AcnetClientConnection) {
            numAcnetClientConnection++;
            AcnetClientCallback callback = new AcnetClientCallback((AcnetClientConnection) disposition);
            // Each branch that builds a finishing callback stores it in callbackFinish; the
            // disposition report step below can overwrite it, so the field holds the last one
            // assigned.
            callbackFinish = callback;
            ((AcnetClientConnection) disposition).setRMICallback(callback);
        } else if (item instanceof ObjectItem) {
            if (classBugs) {
                System.out.println("daqJob.start() 2.item is instance of ObjectItem");
            }
            numObjectCallbackJob++;
            ObjectEstablishCallback callback = new ObjectEstablishCallback(this);
            callbackFinish = callback;
            disposition.setObjectRMICallback(callback);
        } else if (item instanceof PlotDataItem) {
            if (classBugs) {
                System.out.println("daqJob.start() 3.item is instance of PlotDataItem");
            }
            numPlotJob++;
            // Plot requests are touched only when the disposition is local or implements
            // PlotCallback; havePlotCallback is a 0/1 flag for the second case.
            boolean localCallback = disposition.getSuppressRMICallback();
            int havePlotCallback = disposition instanceof PlotCallback ? 1 : 0;

            if (localCallback) {
                numLocalPlotJob++;
            }

            if (localCallback || havePlotCallback != 0) {
                // Each entry of the plot item's request list is cast to PlotDataItem; it is marked
                // local when the disposition is local, and it is given the disposition as its
                // PlotCallback when the disposition implements that interface.
                List plotRequests = ((PlotDataItem) item).getPlotRequests();
                for (int i = 0, n = plotRequests.size(); i < n; i++) {
                    PlotDataItem pPDI = (PlotDataItem) plotRequests.get(i);
                    if (localCallback) {
                        pPDI.setSuppressRMICallback();
                    }

                    if (havePlotCallback != 0) {
                        pPDI.ifDispositionCallback((PlotCallback) disposition);
                    }
                }
            }
        } else if (item instanceof DaqDataItem) {
            if (classBugs) {
                System.out.println("daqJob.start() 4.item is instance of DaqDataItem");
            }
            // A FermiDataDisposition requires a FermiDataItem; any other item type throws
            // ClassCastException before a callback is wired. A matching disposition sets up its
            // own callback, using the event's repetitive flag.
            if (disposition instanceof FermiDataDisposition) {
                numFermiDataJob++;
                if (!(item instanceof FermiDataItem)) {
                    throw new ClassCastException("Item for FermiDataDisposition must implement FermiDataItem interface");
                }

                ((FermiDataDisposition) disposition).establishCallback(this, (FermiDataItem) item, event
                        .isRepetitive());
            } else {
                if (classBugs) {
                    System.out.println("daqJob.start() 5.not a FermiDataDisposition");
                }
                // a user setting source takes the role of the disposition
                numDataJob++;
                // dispSource is the object that takes the data callbacks: normally the
                // disposition, but a UserSettingSource or ZongUserSettingSource source takes its
                // place and gets the same local suppression that the disposition got above.
                DataSource dispSource = disposition;
                if (source instanceof UserSettingSource) {
                    dispSource = source;
                    if (!remoteJob && (source instanceof CallbackDisposition)) { // local job: no RMI callback needed
                        source.setSuppressRMICallback();
                    }
                } else if (source instanceof ZongUserSettingSource) {
                    dispSource = source;
                    if (!remoteJob && (source instanceof CallbackDisposition)) { // local job: no RMI callback needed
                        source.setSuppressRMICallback();
                    }
                }

                if (dispSource instanceof GenericCallback) {
                    if (classBugs) {
                        System.out.println("daqJob.start() 6.is GenericCallback");
                    }
                    // One GenericEstablishCallback serves as both callbackFinish and genericRMI,
                    // built with the event's repetitive flag. When the source stands in for the
                    // disposition, the disposition is given the same callback as well.
                    GenericEstablishCallback callback = new GenericEstablishCallback(this,
                            (GenericCallback) dispSource, event.isRepetitive());
                    callbackFinish = callback;
                    genericRMI = callback;
                    dispSource.setGenericRMICallback(genericRMI);
                    if (dispSource != disposition) {
                        disposition.setGenericRMICallback(genericRMI);
                    }
                    // When dispSource is local, the callbacks held by the GenericEstablishCallback
                    // are also passed through setGenericNoRMICallbacks, and to the disposition too
                    // when it differs from dispSource.
                    if (dispSource.getSuppressRMICallback()) {
                        numLocalDataJob++;
                        GenericEstablishCallback e = (GenericEstablishCallback) genericRMI;
                        dispSource.setGenericNoRMICallbacks(e.getCallbacks());
                        if (dispSource != disposition) {
                            disposition.setGenericNoRMICallbacks(e.getCallbacks());
                        }
                    }
                } else if (dispSource instanceof CallbackDisposition) {
                    if (classBugs) {
                        System.out.println("daqJob.start() 7.is CallbackDisposition");
                    }
                    throw new AcnetException(
                            "CallbackDisposition or must implement GenericCallback or change to MonitorChangeDisposition");
                }
            }
        } else if (item instanceof EventDataItem) {
            numEventJob++;
            // The event callback is registered as a job-completing observer before the item
            // receives it, so notifyJobCompletingObservers will reach it.
            EventEstablishCallback callback = new EventEstablishCallback((EventDataItem) item);
            addJobCompletingObserver(callback);
            callbackFinish = callback;
            eventRMI = callback;
            EventDataItem pDI = (EventDataItem) item;
            pDI.setRMICallback(eventRMI);
            // The RMI callback is always set on the item; a local disposition additionally makes
            // the item call suppressRMI.
            if (disposition.getSuppressRMICallback()) {
                numLocalEventJob++;
                pDI.suppressRMI();
            }
        } else if (item instanceof ClientLoggingItem) {
            numClientLoggingItem++;
            ClientLoggingCallback callback = new ClientLoggingCallback((ClientLoggingItem) item); // job callback will
            // notify clients of
            // client logging
            // messages.
            callbackFinish = callback;
            ((ClientLoggingItem) item).setRMICallback(callback);
        } else if (item instanceof ReportItem) {
            numReportJob++;
            ReportCallback callback = null;
            // The report callback comes from the item if the item implements ReportCallback,
            // otherwise from the disposition; if neither implements it, AcnetException is thrown
            // and the job is never started.
            if (item instanceof ReportCallback) {
                callback = (ReportCallback) item;
            } else {
                if (disposition instanceof ReportCallback) { // otherwise disposition must implement ReportCallback
                    callback = (ReportCallback) disposition;
                } else {
                    throw new AcnetException("Either item or disposition must implement ReportCallback");
                }
            }
            // if we reach here callback must be not null
            ReportItem pDI = (ReportItem) item;
            // For a local disposition the callback is given straight to the item and no
            // ReportEstablishCallback is built, so callbackFinish and reportRMI keep their
            // previous values; otherwise the callback is wrapped for RMI.
            if (disposition.getSuppressRMICallback()) { // can be local callback
                numLocalReportJob++;
                pDI.suppressRMI(callback);
            } else {
                ReportEstablishCallback estCallback = new ReportEstablishCallback(callback);
                callbackFinish = estCallback;
                reportRMI = estCallback;
                pDI.setRMICallback(reportRMI);
            }
        }
        // Now handle disposition report item separately
        ReportItem dispRI = disposition.getReportItem();
        if (dispRI != null) { // ok, do separately from item and disposition
            numDispositionWithReportJob++;
            ReportCallback callback = disposition.getReportCallback();
            if (dispRI.getSuppressRMICallback()) { // can be local callback
                numLocalReportJob++;
                dispRI.suppressRMI(callback);
            } else {
                ReportEstablishCallback estCallback = new ReportEstablishCallback(callback);
                callbackFinish = estCallback;
                reportRMI = estCallback;
                dispRI.setRMICallback(reportRMI);
            }
        }
        // The job is handed to the user only after all callbacks are wired, so any exception
        // thrown above means startJob is never called.
        user.startJob(this);
    }

    public void stop() throws AcnetException, RemoteException {
        numStopJob++;
        // Nothing is sent once the job has completed, or when user is null after clearReferences
        // or notifyElementsOfJobEnd.
        if ((user != null) && (!jobCompleted.signaled())) {
            user.stopJob(this);
        }
    }

    public boolean addJobCompletingObserver(DaqJobCompleting observer) {
        numAddJobCompletingObserver++;
        // Returns false without adding anything when jobCompleting is set or jobCompleted is
        // signaled; otherwise the list is created on first use and the observer is appended.
        if (jobCompleting || (jobCompleted.signaled())) {
            return false; // cancelling
        }
        if (jobCompletingObservers == null) {
            jobCompletingObservers = new LinkedList<DaqJobCompleting>();
        }
        // Adding holds the same list lock that notifyJobCompletingObservers holds while it calls
        // the observers.
        synchronized (jobCompletingObservers) {
            if (jobCompletingObservers == null) {
                return false; // race condition protection
            }
            jobCompletingObservers.add(observer);
        }
        numAddJobCompletingObserverOk++;
        return true;
    }

    /**
     * tell all observers of a problem with this job. Still potentially a race condition.
     * @param status
     */
    public void notifyJobCompletingObservers(int status) {
        numNotifyJobCompletingObservers++;
        // Once the job has completed, observers are not called at all.
        if (jobCompleted.signaled()) { // too late now
            return; // cancelling
        }
        if (jobCompletingObservers != null) {
            synchronized (jobCompletingObservers) {
                // Observers are called in the order they were added, each with this job and the
                // given status.
                for (DaqJobCompleting observer : jobCompletingObservers) {
                    if (classBugs) {
                        System.out.println("DaqJob, notify jobCompletingObservers " + observer);
                    }
                    numNotifyJobCompletingObserversNotify++;
                    observer.jobCompleting(this, status);
                }
                // Clearing and dropping the list means a second call finds no observers, so each
                // observer is told at most once.
                jobCompletingObservers.clear();
                jobCompletingObservers = null; // nobody should add job completing observers now.
            }
        }
    }

    /**
     * Drops every component, callback and observer reference but calls no jobEnd, unlike
     * notifyElementsOfJobEnd. Afterwards stop and cancel send nothing and stillExists returns
     * false, because user is null.
     */
    public void clearReferences() {
        numClearReferences++;
        source = null;
        disposition = null;
        item = null;
        event = null;
        user = null;
        control = null;
        scheduler = null;
        genericRMI = null;
        eventRMI = null;
        reportRMI = null;
        callbackFinish = null;
        jobCompletingObservers = null;
        whatDaqList = null;
    }

    public boolean stillExists() throws AcnetException {
        if (user != null) {
            // Asks the user whether the server still has this job; the result is false once user
            // has been cleared.
            return user.jobExistsOnServer(this);
        }
        return false;
    }

    /**
     * This is cancellation by the client application.
     * @param status
     * @throws AcnetException
     * @throws RemoteException
     */
    public void cancel(int status) throws AcnetException, RemoteException {
        numCancelJob++;
        // The status is stored even when the job has already completed or user is null and no stop
        // request is sent.
        cancelStatus = status;
        if ((user != null) && (!jobCompleted.signaled())) {
            user.stopJob(this);
        }
    }

    /**
     * Wait for the job to complete.
     * @see #cancel(int)
     */
    public void waitForCompletion() {
        // Blocks the caller until jobCompleted is signaled; no method in this class signals it.
        jobCompleted.waitForSignal();
    }

    /**
     * Wait for the job to be set up, unless it is already completing or has no scheduler.
     */
    public void waitForSetup() {
        // The checks run in order: setup already signaled, job completing or completed, no
        // scheduler assigned; any of them returns at once instead of waiting on setupCompleted.
        if (setupCompleted.signaled()) {
            return;
        }
        if (jobCompleting || (jobCompleted.signaled())) {
            return;
        }
        if (scheduler == null) {
            return;
        }
        setupCompleted.waitForSignal();
    }

    /**
     * Change this job to a local job.
     */
    public void setLocalJob() {
        // start reads remoteJob when it chooses local suppression, so this must be called before
        // start to have any effect.
        remoteJob = false;
    }

    public DataSource getDisposition() {
        return disposition;
    }

    public DataItem getItem() {
        return item;
    }

    public DataEvent getEvent() {
        return event;
    }

    public DaqUser getUser() {
        return user;
    }

    public void setEventBegin(DataEvent event) {
        // Replaces the job's event outright; start reads the event that is set at the time it
        // runs.
        this.event = event;
    }

    public DataSource getSource() {
        return source;
    }

    /**
     * inform all job elements when job ends for any reason.
     * @see #clearReferences
     */
    void notifyElementsOfJobEnd() {
        // Each non-null component gets jobEnd in the order source, disposition, item, event, and
        // then the references are dropped. callbackFinish and the observer list are left in place,
        // unlike in clearReferences.
        if (source != null) {
            source.jobEnd();
        }
        numJobEnd++;
        if (disposition != null) {
            disposition.jobEnd();
        }

        if (item != null) {
            item.jobEnd();
        }

        if (event != null) {
            event.jobEnd();
        }

        genericRMI = null; // reduce object chains for GC
        eventRMI = null;
        reportRMI = null;
        scheduler = null;
        whatDaqList = null;
        source = null;
        disposition = null;
        item = null;
        event = null;
        user = null;
        control = null;
    }

    /**
     * Posts a client message to the scheduler of this job.
     * @param jobComponentId
     * @param message
     * @return reply from scheduler, unwrapped from a MessageHolder
     * @throws AcnetException
     * @throws RemoteException
     */
    public Object postMessage(int jobComponentId, Message message) throws AcnetException, RemoteException {
        numPostMessage++;
        // Requires a scheduler to be assigned; a MessageHolder reply is unwrapped to its message,
        // and any other reply is returned unchanged.
        Object reply = scheduler.postClientMessage(jobComponentId, message);
        if (reply instanceof MessageHolder) {
            reply = ((MessageHolder) reply).getMessage();
        }
        return reply;
    }

    /**
     * Posts an object to the job component given by its id, which must implement MessagePostInterface.
     * @param jobComponentId
     * @param o
     * @return reply of the component
     * @throws AcnetException
     */
    protected Message postEngineMessage(int jobComponentId, Object o) throws AcnetException {
        numPostEngineMessage++;
        MessagePostInterface mpi = null;
        // Every failure is rethrown as one AcnetException with a fixed prefix, including a
        // component that does not implement MessagePostInterface, a null component, and the
        // invalid-id exception itself. For example, id 5 produces "Exception trying to post
        // message: " followed by the inner exception's text naming "Invalid jobComponentId 5".
        try {
            switch (jobComponentId) {
                case SOURCE_JOB_COMPONENT:
                    mpi = (MessagePostInterface) source;
                    break;
                case DISPOSITION_JOB_COMPONENT:
                    mpi = (MessagePostInterface) disposition;
                    break;
                case ITEM_JOB_COMPONENT:
                    mpi = (MessagePostInterface) item;
                    break;
                case EVENT_JOB_COMPONENT:
                    mpi = (MessagePostInterface) event;
                    break;
                default:
                    throw new AcnetException("Invalid jobComponentId " + jobComponentId);
            }

            return mpi.messagePost(o);

        } catch (Exception e) {
            throw new AcnetException("Exception trying to post message: " + e.toString(), e);
        }
    }

    /**
     * debug string
     */
    @Override
    public String toString() {
        // Components are printed through their own toString, so after the references are cleared
        // they show as null.
        return ("DaqJob, " + source + ", " + disposition + ", " + item + ", " + event + ", " + user + ", remote: "
                + remoteJob + ", setup: " + setupCompleted + ", cancel: " + cancelRequested + ", complete: " + jobCompleted);
    }

    /**
     * Print information on the schedulers and, if requested, the statistics.
     * @param eE
     * @param eSS
     * @param iRI
     * @param dDI
     * @param pI
     * @param stats
     * @param device
     * @param rst
     * @return string of entries and statistics
     */
    public static String dumpPools(boolean eE, boolean eSS, boolean iRI, boolean dDI, boolean pI,
            boolean stats, boolean device, boolean rst) {
        // The scheduler listing is written first, then the counter report when stats is true;
        // every line ends with CRLF.
        StringBuffer sb = new StringBuffer();
        sb.append("DaqJob[entries][stats]\r\n");
        sb.append(DataAcquisitionSupport.listSchedulersEngine(pI, stats));
        if (stats) {
            sb.append(reportStatistics());
        }
        sb.append("\r\n");
        return sb.toString();
    }

    public static String reportStatistics() {
        // Counters at zero are left out. For example, right after clearStatistics the report shows
        // only lastClearedStatistics and numReportStatistics, which clearStatistics does not reset
        // and which already includes this call.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDaqJob statistics:");
        if (numStartJob != 0) {
            sb.append("\r\n\tnumStartJob: " + numStartJob);
        }
        if (numJobEnd != 0) {
            sb.append("\r\n\tnumJobEnd: " + numJobEnd);
        }
        if (numStopJob != 0) {
            sb.append("\r\n\tnumStopJob: " + numStopJob);
        }
        if (numCancelJob != 0) {
            sb.append("\r\n\tnumCancelJob: " + numCancelJob);
        }
        if (numDataJob != 0) {
            sb.append("\r\n\tnumDataJob: " + numDataJob);
        }
        if (numFermiDataJob != 0) {
            sb.append("\r\n\tnumFermiDataJob: " + numFermiDataJob);
        }
        if (numEventJob != 0) {
            sb.append("\r\n\tnumEventJob: " + numEventJob);
        }
        if (numPlotJob != 0) {
            sb.append("\r\n\tnumPlotJob: " + numPlotJob);
        }
        if (numReportJob != 0) {
            sb.append("\r\n\tnumReportJob: " + numReportJob);
        }
        if (numDispositionWithReportJob != 0) {
            sb.append("\r\n\tnumDispositionWithReportJob: " + numDispositionWithReportJob);
        }
        if (numLocalDataJob != 0) {
            sb.append("\r\n\tnumLocalDataJob: " + numLocalDataJob);
        }
        if (numLocalEventJob != 0) {
            sb.append("\r\n\tnumLocalEventJob: " + numLocalEventJob);
        }
        if (numLocalPlotJob != 0) {
            sb.append("\r\n\tnumLocalPlotJob: " + numLocalPlotJob);
        }
        if (numLocalReportJob != 0) {
            sb.append("\r\n\tnumLocalReportJob: " + numLocalReportJob);
        }
        if (numAcnetClientConnection != 0) {
            sb.append("\r\n\tnumAcnetClientConnection: " + numAcnetClientConnection);
        }
        if (numAddJobCompletingObserver != 0) {
            sb.append("\r\n\tnumAddJobCompletingObserver: " + numAddJobCompletingObserver);
        }
        if (numAddJobCompletingObserverOk != 0) {
            sb.append("\r\n\tnumAddJobCompletingObserverOk: " + numAddJobCompletingObserverOk);
        }
        if (numClearReferences != 0) {
            sb.append("\r\n\tnumClearReferences: " + numClearReferences);
        }
        if (numClientLoggingItem != 0) {
            sb.append("\r\n\tnumClientLoggingItem: " + numClientLoggingItem);
        }
        if (numNotifyJobCompletingObservers != 0) {
            sb.append("\r\n\tnumNotifyJobCompletingObservers: " + numNotifyJobCompletingObservers);
        }
        if (numNotifyJobCompletingObserversNotify != 0) {
            sb.append("\r\n\tnumNotifyJobCompletingObserversNotify: " + numNotifyJobCompletingObserversNotify);
        }
        if (numPostEngineMessage != 0) {
            sb.append("\r\n\tnumPostEngineMessage: " + numPostEngineMessage);
        }
        if (numPostMessage != 0) {
            sb.append("\r\n\tnumPostMessage: " + numPostMessage);
        }
        if (lastClearedStatistics != null) {
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * clear all the DaqJob statistics.
     */
    public static void clearStatistics() {

        // Records when the statistics were cleared and zeroes the operation counters;
        // numReportStatistics keeps counting across clears.
        lastClearedStatistics = new Date();
        numStartJob = 0;
        numJobEnd = 0;
        numStopJob = 0;
        numCancelJob = 0;
        numDataJob = 0;
        numFermiDataJob = 0;
        numEventJob = 0;
        numPlotJob = 0;
        numReportJob = 0;
        numDispositionWithReportJob = 0;
        numLocalDataJob = 0;
        numLocalEventJob = 0;
        numLocalPlotJob = 0;
        numLocalReportJob = 0;
        numObjectCallbackJob = 0;
        numAcnetClientConnection = 0;
        numAddJobCompletingObserver = 0;
        numAddJobCompletingObserverOk = 0;
        numClearReferences = 0;
        numClientLoggingItem = 0;
        numNotifyJobCompletingObservers = 0;
        numNotifyJobCompletingObserversNotify = 0;
        numPostEngineMessage = 0;
        numPostMessage = 0;
    }

}
