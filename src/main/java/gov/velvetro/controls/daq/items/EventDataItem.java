/*
 * Collects a client's list of data events, one observer per event, watches them through a data
 * acquisition job, and forwards each firing over an EventRMI callback as a pair of event index and
 * event. When monitoring begins, the item hooks itself onto every event, or hooks the client's
 * observers directly when RMI is suppressed. It also sizes a fixed queue, records which undelayed
 * clock numbers to watch, and runs a one-shot job for any requested initial states. Firings reach
 * update or firstOfMultipleEvents and are queued under the queuedEvents lock. sendRMIUpdates
 * flushes them at once, or, when throttled, on each DeltaTimeEvent tick or when the queue is full;
 * a failed remote call cancels the scheduler's collection. Static counters and a shared registry
 * of active items feed dumpPools and the statistics reports, and userUpdate and userInitialState
 * route incoming updates by index to the stored observers.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.EventRMI;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Acts both as the data item handed to the DaqJob and, unless RMI is suppressed, as the observer
 * registered on each event, so every firing passes through update.
 */
public class EventDataItem extends DataItem implements java.io.Serializable, DataEventObserver {

    private static final transient long serialVersionUID = 1L;

    /**
     * The static counters from here to lastClearedStatistics are shared by all instances, printed
     * by reportStatistics and zeroed by clearStatistics, except numReportStatistics.
     */
    private static transient int numRMIConnectionLost = 0;

    private static transient int numRMIOtherException = 0;

    private static transient int numJobs = 0;

    private static transient int numInitialStateJobs = 0;

    private static transient int numThrottleUpdates = 0;

    private static transient int numUnmatchedEvent = 0;

    private static transient int numRMIUpdates = 0;

    private static transient int numRMIMultipleUpdates = 0;

    private static transient int numInitialStateRequests = 0;

    private static transient int numJobInitialStatesStartFail = 0;

    private static transient int numInitialStateSuccess = 0;

    private static transient int numInitialStateInError = 0;

    private static transient int numEventUpdates = 0;

    private static transient int numReportStatistics = 0;

    private static transient Date lastClearedStatistics = null;

    /**
     * When true, many steps print trace lines to standard output; being static, setClassBugs
     * switches it for every instance at once.
     */
    private static transient boolean classBugs = false;

    /**
     * Holds the items between monitorBegin and monitorEnd; every access synchronizes on the list
     * itself, which is also what dumpPools iterates under.
     */
    private static List<EventDataItem> eventJobItems = new LinkedList<EventDataItem>();

    // user inputs

    private List<DataEvent> events = new LinkedList<DataEvent>();

    /**
     * Every flushed update and every initial state goes here; if it is still null at the first
     * flush, the call throws into sendRMIUpdates' generic handler, which cancels collection.
     */
    private EventRMI eventRMI = null;

    private boolean throttleUpdates = false; // collapse updates in time

    private boolean suppressRMI = false; // observers are attached directly
                                         // instead of the RMI callback

    private long throttleMilliSecs = 0; // interval of throttle - zero is none

    /**
     * suppressRMI points this at the very same list object as observers, so observers added after
     * that call also appear here, still aligned index for index with events.
     */
    private List<DataEventObserver> noRMIObservers = null;

    private String usage = null; // user name of job

    /**
     * Entry i observes entry i of events; every add path appends to both lists together, so a
     * position in events is the user index used by all callbacks.
     */
    private transient List<DataEventObserver> observers = new LinkedList<DataEventObserver>(); // parallel to "events"

    /**
     * Non-null while a main job exists; startObserving refuses to start a second one and
     * stopObserving clears it.
     */
    private transient DaqJob job;

    /**
     * Set in monitorBegin and cleared in monitorEnd; supplies the data source for the
     * initial-state job and is cancelled when a remote callback fails.
     */
    private transient DataScheduler scheduler = null;

    /**
     * Number of filled slots in queuedEvents and queuedIndices; it returns to zero after every
     * flush.
     */
    private transient int nextQueuedIndex;

    /**
     * Both queue arrays have this length, and a full queue is flushed before the next entry is
     * stored, so a write never indexes past the end.
     */
    public static final int MAX_QUEUED_EVENTS = 100; // if this number of events
                                                     // is reached, flush queue
    private transient DataEvent[] queuedEvents = null; // they fill up, then get
                                                      // flushed, one entry per
                                                      // event

    private transient int[] queuedIndices = null; // parallel to queuedEvents,
                                                  // this is the event's
                                                  // sequence number

    private transient boolean[] isClockNoDelay = null; // non-deferred clocks
                                                       // get sent unqueued; at
                                                       // the right time
                                                       // anyway

    private transient int[] multipleScanClockNumber = null; // the clock number

    /**
     * Indexed directly by clock event number, so those numbers must lie in 0..255; an entry is
     * true when some undelayed ClockEvent in events uses that number.
     */
    private transient boolean[] watchingClockNumber = null; // if user watching
                                                            // a given clock
                                                            // number

    private transient int lastScanNumber = 0; // scan number of last ungrouped
                                              // scan

    private transient DeltaTimeEvent throttleEvent;

    // initial states, only if desired

    private List<Serializable> initialStates = new Vector<Serializable>();

    /**
     * Makes both the main job and the initial-state job local, even when this is not the engine.
     */
    private transient boolean localJob = false;

    // statistics & debugging

    private transient int thisRMIOtherException = 0;

    /**
     * These per-item counters mirror the static ones; poolStats prints them, and clearStatistics
     * never resets them.
     */
    private transient int thisUnmatchedEvent = 0;

    private transient int thisRMIUpdates = 0;

    private transient int thisEventUpdates = 0;

    private transient int thisRMIMultipleUpdates = 0;

    private transient int thisInitialStateSuccess = 0;

    private transient int thisInitialStateInError = 0;

    public EventDataItem() {
        super(17);
    }

    /**
     * Registers a StateEvent with no initial-state request attached.
     */
    public void add(StateEvent event, DataEventObserver observer) {
        another(event, observer);
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }

    /**
     * Makes monitorBegin attach the client's observers straight to the events, so firings bypass
     * the queue and eventRMI entirely. It must be called before monitorBegin and left alone until
     * monitorEnd, which detaches whichever observers the flag selects.
     */
    public void suppressRMI() {
        suppressRMI = true;
        noRMIObservers = observers;
    }

    /**
     * An InitialState is built on every call, so numInitialStateRequests counts it. It is only
     * kept when there is somewhere to deliver the result: an observer, an error callback, or both.
     */
    public void add(StateEvent event, DataEventObserver observer, DataEventObserver initialStateObserver,
            AcnetErrorCallback err) {
        InitialState request = new InitialState(event, initialStateObserver, err);
        if (initialStateObserver != null || err != null) {
            initialStates.add(request);
        }
        another(event, observer);
    }

    public void add(ClockEvent event, DataEventObserver observer) {
        another(event, observer);
    }

    /**
     * Only the flag is decided here; monitorBegin recomputes it from throttleMilliSecs and applies
     * its own lower bound.
     */
    public void setThrottleCallback(long throttleMilliSecs) {
        this.throttleMilliSecs = throttleMilliSecs;
        if (this.throttleMilliSecs <= 0) {
            throttleUpdates = false;
        } else {
            throttleUpdates = true;
        }
    }

    /**
     * Both parallel lists grow together, which keeps the event's position usable as its user
     * index.
     */
    private void another(DataEvent event, DataEventObserver observer) {
        events.add(event);
        observers.add(observer);
    }

    public void setLocalJob() {
        localJob = true;
    }

    // returns successful start

    public boolean startObserving(DataSource source, long throttleTime) {
        // Only one main job per item: a second call prints a note and returns false without
        // touching the running job.
        if (job != null) {
            System.out.println("EventDataItem, already observing");
            return false;
        }
        // Replaces any value from setThrottleCallback; the 250 ms floor is applied later in
        // monitorBegin.
        throttleMilliSecs = throttleTime;

        DaqUser user = DaqUser.get("EventDataItem", DaqUser.get().getDAENodeName());

        MonitorChangeDisposition changeDisposition = new MonitorChangeDisposition();

        DefaultDataEvent defaultEvent = new DefaultDataEvent();

        DaqJobControl control = new DaqJobControl();

        // This item is passed as the job's data item. A true result only means start returned
        // without throwing, not that any data has arrived.
        job = new DaqJob(source, changeDisposition, this, defaultEvent, user, control);
        // Engine processes, and items marked with setLocalJob, run the job locally.
        if (DataAcquisitionSupport.isEngine() || localJob) {
            job.setLocalJob();
        }
        // A failed start leaves job assigned, so later startObserving calls keep returning false
        // until stopObserving clears it.
        try {
            job.start();
        } catch (Exception e) {
            System.out.println(job + " EventDataItem job.start failed " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The name argument is ignored; updateTime becomes the throttle interval.
     */
    public boolean startObserving(DataSource source, long updateTime, String name) {
        return startObserving(source, updateTime);
    }

    /**
     * Called at the end of monitorBegin, so scheduler is already set. An empty request list is
     * replaced by null, which makes userInitialState return false at once and userUpdate deliver
     * directly.
     */
    private void getInitialStates() {
        if (initialStates == null || initialStates.size() == 0) {
            initialStates = null;
            return;
        }

        numInitialStateJobs++;

        DaqUser user = DaqUser.get("EventDataItem");

        DataSource source = scheduler.getSource();

        MonitorChangeDisposition changeDisposition = new MonitorChangeDisposition();

        OnceImmediateEvent once = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();

        // The cast relies on initialStates still being the Vector it was created as; the pending
        // InitialState requests themselves form the device list.
        AcceleratorDevicesItem data = new AcceleratorDevicesItem((Vector) initialStates);

        DaqJob initialJob = new DaqJob(source, changeDisposition, data, once, user, control);
        if (DataAcquisitionSupport.isEngine() || localJob) {
            initialJob.setLocalJob();
        }
        try {
            // Start and wait run back to back, so monitorBegin does not return until
            // waitForCompletion does.
            initialJob.start();
            initialJob.waitForCompletion();
        } catch (Exception e) {
            numJobInitialStatesStartFail++;
            System.out.println(job + " EventDataItem job.start/wait failed " + e.getMessage());
            return;
        }
    }

    /**
     * Does nothing when there is no job. The job is cleared even when stop throws, so
     * startObserving can run again afterwards.
     */
    public void stopObserving() {
        if (job == null) {
            return;
        }
        try {
            job.stop();
        } catch (Exception e) {
            System.out.println(job + " EventDataItem job.stop failed " + e.getMessage());
        }
        job = null;
    }

    // Delivers a pending initial state (or its error) to the matching
    // observer; returns true if something was delivered.

    public boolean userInitialState(int userIndex, StateEvent event, int err) {
        // Null means nothing is pending, because none was requested or the last one was already
        // answered.
        if (initialStates == null) {
            return false;
        }

        boolean retVal = false;

        StateEvent initial = (StateEvent) events.get(userIndex); // exception -
                                                                 // bad
                                                                 // programming
                                                                 // or someone
                                                                 // meddling
                                                                 // with
                                                                 // internals

        DataEventObserver observer = observers.get(userIndex);

        // Requests match by identity on both the StateEvent and the observer, so the same event
        // registered twice with different observers gets separate requests.
        Iterator it = initialStates.iterator();
        while (it.hasNext()) {
            InitialState is = (InitialState) it.next();

            if (initial == is.state && observer == is.observer) {
                // Removing before delivering means each request is answered at most once, and the
                // list becomes null when its last entry goes, which also short-circuits later
                // calls.
                it.remove();

                if (initialStates.size() == 0) {
                    initialStates = null;
                }
                // A nonzero error code goes only to the error callback. With err 0, the state goes
                // to the observer if both events are non-null. For example, err 5 with both
                // callbacks set reaches only acnetError, while a matched request that fits neither
                // branch is removed with nothing delivered.
                if (is.err != null && err != 0) {
                    is.err.acnetError(initial, err);
                    retVal = true;
                    continue;
                }

                if (is.observer != null && (event != null) && (initial != null)) {
                    is.observer.update(initial, event);
                    retVal = true;
                    continue;
                }
            }

        }
        if (classBugs) {
            System.out.println("userInitialState delivering " + retVal + " " + event);
        }
        return retVal;
    }

    /**
     * The observer is looked up first, so an out-of-range index throws before anything is
     * delivered. A StateEvent that answers a pending initial-state request is delivered only
     * through that request.
     */
    public void userUpdate(int userIndex, DataEvent event) {
        DataEventObserver observer = observers.get(userIndex);

        if (classBugs) {
            System.out.println("userUpdate considering " + event);
        }

        if (initialStates != null && event instanceof StateEvent) {
            if (userInitialState(userIndex, (StateEvent) event, 0)) { // something
                                                                      // delivered,
                                                                      // stop
                                                                      // here
                return;
            }
        }

        if (classBugs) {
            System.out.println("userUpdate delivering " + event);
        }

        // The observer gets the registered event from events as its subject, paired with the
        // incoming event.
        observer.update(events.get(userIndex), event);
    }

    /**
     * Builds all per-job state and must run before update, firstOfMultipleEvents or
     * sendRMIUpdates, which lock on queuedEvents and index the arrays created here.
     */
    public void monitorBegin(DataScheduler scheduler) {
        numJobs++;

        throttleUpdates = false;
        // Any nonzero interval below 250 ms is raised to 250, negative values included: 100
        // becomes 250, -5 becomes 250 with throttling on, and 500 stays 500.
        if (throttleMilliSecs != 0) {
            if (throttleMilliSecs < 250) {
                throttleMilliSecs = 250;
            }
            throttleUpdates = true;
        }

        // register so dumpPools can list it

        synchronized (eventJobItems) {
            // Registered here so that dumpPools can list it until monitorEnd removes it.
            eventJobItems.add(this);
        }

        int throttleSize = MAX_QUEUED_EVENTS; // default is never more than this
                                              // number of events

        if (throttleUpdates) {
            numThrottleUpdates++;
            // Each tick arrives in update as a DeltaTimeEvent argument, and that is what flushes a
            // throttled queue.
            throttleEvent = new DeltaTimeEvent(throttleMilliSecs);
            throttleEvent.addObserver(this);
        }

        // The queue has MAX_QUEUED_EVENTS slots whether or not throttling is on.
        queuedEvents = new DataEvent[throttleSize];
        queuedIndices = new int[throttleSize];
        nextQueuedIndex = 0;

        this.scheduler = scheduler;

        // These arrays are sized to the event count at this moment, so every event must be added
        // before this call for update and firstOfMultipleEvents to index them.
        isClockNoDelay = new boolean[events.size()];
        watchingClockNumber = new boolean[256];
        for (int i = 0; i < 256; i++) {
            watchingClockNumber[i] = false;
        }
        multipleScanClockNumber = new int[events.size()];
        for (int i = 0; i < events.size(); i++) {
            isClockNoDelay[i] = false;
            multipleScanClockNumber[i] = -1;
        }
        // Only ClockEvents with zero delay are marked. update does not queue them;
        // firstOfMultipleEvents queues them, keyed by clock number.
        for (int i = 0; i < events.size(); i++) {
            DataEvent event = events.get(i);
            if (event instanceof ClockEvent) {
                ClockEvent ce = (ClockEvent) event;
                if (ce.getDelay() == 0) {
                    isClockNoDelay[i] = true;
                    multipleScanClockNumber[i] = ce.getClockEventNumber();
                    watchingClockNumber[multipleScanClockNumber[i]] = true;

                }

            }
            if (classBugs) {
                System.out.println("Adding observed event " + event);
            }
            // With RMI suppressed, observer i is attached to event i; otherwise this item observes
            // every event and relays through the queue.
            if (suppressRMI) {
                event.addObserver(noRMIObservers.get(i));
            } else {
                event.addObserver(this);
            }
        }

        // Runs last so that scheduler is set, and it may block until the one-shot initial-state
        // job finishes.
        getInitialStates();
    }

    /**
     * Reverses monitorBegin: detaches the event observers, stops listening to the throttle tick,
     * unregisters from the pool and drops the scheduler. Entries still queued are not flushed
     * here.
     */
    public void monitorEnd() {
        for (int i = 0; i < events.size(); i++) {
            DataEvent event = events.get(i);
            if (classBugs) {
                System.out.println("Deleting observed event " + event);
            }
            if (suppressRMI) {
                event.deleteObserver(noRMIObservers.get(i));
            } else {
                event.deleteObserver(this);
            }
        }
        if (throttleEvent != null) {
            throttleEvent.deleteObserver(this);
            throttleEvent = null;
        }

        synchronized (eventJobItems) {
            eventJobItems.remove(this);
        }
        scheduler = null;
    }

    public void setRMICallback(EventRMI eventRMI) {
        this.eventRMI = eventRMI;
    }

    // returns true if it was not previously scanned

    public boolean firstOfMultipleEvents(int currentScanNumber, ClockEvent[] newClocks) {

        // queue the undelayed clock events the user watches, once per scan

        if (lastScanNumber == currentScanNumber) { // first one already seen
            return false;
        }

        // Recording the scan number makes later calls with the same number return false at once,
        // so each scan's clocks are queued a single time. Because lastScanNumber starts at 0, a
        // first call with scan number 0 is also treated as already seen.
        lastScanNumber = currentScanNumber; // should treat these all as though
                                            // instantaneous

        // is there anything here that cares?

        for (int i = 0; i < newClocks.length; i++) { // check on all of those
                                                     // which occurred together
            int clkNum = newClocks[i].getClockEventNumber();
            // This lookup is outside the try, so a clock number outside 0..255 throws to the
            // caller instead of reaching the diagnostic handler.
            if (watchingClockNumber[clkNum]) {
                // queue the event
                int userIndex = 0;
                // Walks every event by position because one clock number can belong to several
                // registered ClockEvents, each queued under its own user index.
                Iterator it = events.iterator();
                try {
                    while (it.hasNext()) {
                        it.next(); // go to the next one before adding to index,
                                   // otherwise is off by one
                        if (multipleScanClockNumber[userIndex] == clkNum) {
                            if (isClockNoDelay[userIndex]) { // only those with
                                                             // no delay at all
                                                             // are queued
                                if (classBugs) {
                                    System.out.println("queuing " + newClocks[i] + ", userIndex " + userIndex
                                            + ", queueIndex " + nextQueuedIndex);
                                }
                                // The check inside the lock flushes a full queue before storing;
                                // the check after it flushes as soon as the last slot fills. For
                                // example, 99 entries plus this one sends all 100.
                                synchronized (queuedEvents) {
                                    if (nextQueuedIndex >= MAX_QUEUED_EVENTS) {
                                        sendRMIUpdates();
                                    }
                                    queuedEvents[nextQueuedIndex] = newClocks[i];
                                    queuedIndices[nextQueuedIndex] = userIndex;
                                    nextQueuedIndex++;
                                }
                                if (nextQueuedIndex >= MAX_QUEUED_EVENTS) { // flush
                                                                            // it
                                    sendRMIUpdates();
                                }
                            }
                        }
                        userIndex++;
                    }
                } catch (Exception e) { // dump state for diagnosis
                    System.out.println("EDIx: " + e);
                    System.out.println("ii " + i);

                    System.out.println(" multipleScanClockNumber.size "
                            + multipleScanClockNumber.length);
                    System.out.println(" queuedEvents.size " + queuedEvents.length);
                    System.out.println(" isClockNoDelay.size " + isClockNoDelay.length);
                    System.out.println(" userIndex " + userIndex);
                    System.out.println(" queueIndex " + nextQueuedIndex);
                    System.out.println(" scannedEvents.length " + newClocks.length);
                    System.out.println(" events.size " + events.size());
                    return false;
                }
            }

        }

        // True means this scan number was new, whether or not anything was queued.
        return true;
    }

    @Override
    public void update(DataEvent subject, // the DataEvent that has changed
            DataEvent arg) // the argument
    {
        // A throttle tick only flushes; it is neither counted nor looked up in events.
        if ((arg instanceof DeltaTimeEvent) && throttleUpdates) {
            sendRMIUpdates(); // throttle interval elapsed, flush the queue
            return;
        }

        if (classBugs) {
            System.out.println("update " + arg);
        }

        numEventUpdates++;
        thisEventUpdates++;

        // indexOf uses equals, so the first index wins when equal events were registered twice; an
        // event not in the list is counted and dropped.
        int eventIndex = events.indexOf(subject);
        if (eventIndex == -1) {
            numUnmatchedEvent++;
            thisUnmatchedEvent++;

            System.out.println("EventDataItem, no match for " + subject);
            return;
        }

        // Undelayed clocks are not queued here, because firstOfMultipleEvents queues them.
        // Afterwards an unthrottled item flushes on every firing, while a throttled one waits for
        // the tick or a full queue.
        if (!isClockNoDelay[eventIndex]) { // others get queued
            synchronized (queuedEvents) {
                if (nextQueuedIndex >= MAX_QUEUED_EVENTS) {
                    sendRMIUpdates();
                }
                queuedEvents[nextQueuedIndex] = arg;
                queuedIndices[nextQueuedIndex] = eventIndex;
                nextQueuedIndex++;
            }
        }

        // check if its time to send, or if to buffer

        if (nextQueuedIndex >= MAX_QUEUED_EVENTS || !throttleUpdates) { // if
                                                                        // maxQueued
                                                                        // reached,
                                                                        // or
                                                                        // not
                                                                        // "throttled"
            sendRMIUpdates();
        }
    }

    /**
     * Copies the queue and resets it under the lock, then makes the remote call outside it, so
     * firings that arrive meanwhile start a new batch. One entry goes through update; two or more
     * go through updates with parallel index and event arrays. For example, three queued entries
     * produce one updates call and bump both RMI counters.
     */
    private void sendRMIUpdates() {
        boolean single = true;
        DataEvent[] myEvents = null;
        int[] myIndices = null;
        synchronized (queuedEvents) {
            if (nextQueuedIndex == 0) {
                return; // nothing to send, happens when DeltaTimeEvent and no
                        // data events
            }
            numRMIUpdates++;
            thisRMIUpdates++;

            if (nextQueuedIndex > 1) {
                numRMIMultipleUpdates++;
                thisRMIMultipleUpdates++;
                single = false; // send a batch
            }
            myIndices = new int[nextQueuedIndex];
            myEvents = new DataEvent[nextQueuedIndex];
            for (int i = 0; i < nextQueuedIndex; i++) {
                myIndices[i] = queuedIndices[i];
                myEvents[i] = queuedEvents[i];
            }

            nextQueuedIndex = 0;

        }

        try {
            if (single) {
                if (classBugs) {
                    System.out.println("sendRMIUpdates " + myEvents[0]);
                }
                eventRMI.update(myIndices[0], myEvents[0]);
            }

            else {
                if (classBugs) {
                    System.out.println("sendRMIUpdates, multiple ");
                }

                eventRMI.updates(myIndices, myEvents);
            }
        } catch (ConnectException e) {
            // A lost connection cancels collection, or, with no scheduler, detaches the item
            // through monitorEnd.
            numRMIConnectionLost++;
            if (classBugs) {
                System.out.println("EventRMI connection lost " + this + ", sch: " + scheduler);
            }
            try {
                if (scheduler != null) {
                    scheduler.cancelDataCollection();
                } else {
                    if (classBugs) {
                        System.out.println("no scheduler, try monitor.end()");
                    }
                    monitorEnd();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        catch (ConnectIOException e) {
            // Counted as a lost connection, but without a scheduler nothing else happens.
            numRMIConnectionLost++;
            if (classBugs) {
                System.out.println("EventRMI IO Exception " + this + ", sch: " + scheduler);
            }
            try {
                if (scheduler != null) {
                    scheduler.cancelDataCollection();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        catch (Exception e) {
            // Any other failure, including a null eventRMI, is counted separately and cancels
            // collection when a scheduler exists.
            numRMIOtherException++;
            thisRMIOtherException++;

            if (classBugs) {
                System.out.println("event callback failed " + e);
                System.out.println("EventRMI Other Exception " + this + ", sch: " + scheduler);
            }
            try {
                if (scheduler != null) {
                    scheduler.cancelDataCollection();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * The count appears only when it is above one; three events give "Event job: 3 events,
     * including " followed by the first event's terse form, then the usage name if set.
     */
    @Override
    public String toString() {
        StringBuffer text = new StringBuffer();

        text.append("Event job: ");

        if (events != null) {
            int count = events.size();
            if (count > 0) {
                DataEvent event = events.get(0);

                if (count > 1) {
                    text.append(count + " events, including ");
                }
                text.append(event.toTerseString());
            }
        }

        if (usage != null) {
            text.append(" " + usage);
        }

        return text.toString();

    }

    // an initial state request for a StateEvent, answered by a one-shot reading

    public class InitialState extends AcceleratorDevice implements java.io.Serializable, GenericCallback {

        private static final long serialVersionUID = 9181518603043515966L;

        /**
         * userInitialState compares this by identity, while reading finds it with indexOf, which
         * uses equals.
         */
        StateEvent state;

        /**
         * Both callbacks are transient, so serializing a request drops them and keeps only the
         * state; as an inner class, it also writes its enclosing item.
         */
        transient DataEventObserver observer;

        transient AcnetErrorCallback err;

        /**
         * The device index comes from the StateEvent; each construction counts as a request, even
         * when add then discards it.
         */
        public InitialState(StateEvent state, DataEventObserver observer, AcnetErrorCallback err) {
            super(state.deviceIndex(), 12, 0, 0);
            this.state = state;
            this.observer = observer;
            this.err = err;
            numInitialStateRequests++;
        }

        /**
         * Answers one request: if it is still pending and its event is still registered, the value
         * or the error locus is sent to eventRMI.initialState under that event's user index.
         */
        @Override
        public void reading(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext, double readValue) {
            // The double is truncated toward zero, so 3.7 becomes 3 and -2.9 becomes -2.
            int value = new Double(readValue).intValue();
            if (initialStates.indexOf(this) == -1) {
                System.out.println("InitialState: could not match a reading");
                return;
            }

            int userIndex = events.indexOf(state);

            if (userIndex == -1) {
                System.out.println("InitialState: could not match request list");
                return;
            }

            StateEvent gotEvent = null;

            // Locus 0 counts as success and yields a new StateEvent; any other locus is passed on
            // as the error code with a null event.
            if (locus == 0) {
                numInitialStateSuccess++;
                thisInitialStateSuccess++;

                gotEvent = new StateEvent((short) 1, (state.deviceIndex()), value,
                        cycleTimeStamp.getTime(), 0, (byte) 0);
            } else {
                numInitialStateInError++;
                thisInitialStateInError++;
            }

            try {
                // Flushing first makes queued updates reach the callback before this initial state
                // does.
                sendRMIUpdates(); // flush backlog first

                eventRMI.initialState(userIndex, gotEvent, locus);
            } catch (ConnectException e) {
                // Failures are handled as in sendRMIUpdates: counted, then collection is cancelled
                // through the scheduler.
                numRMIConnectionLost++;
                if (classBugs) {
                    System.out.println("EventRMI reading connection lost " + this + ", sch: " + scheduler);
                }
                try {
                    if (scheduler != null) {
                        scheduler.cancelDataCollection();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                scheduler.cancelDataCollection();

            }

            catch (ConnectIOException e) {
                numRMIConnectionLost++;
                if (classBugs) {
                    System.out.println("EventRMI reading IO Exception " + this + ", sch: " + scheduler);
                }
                try {
                    if (scheduler != null) {
                        scheduler.cancelDataCollection();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            catch (Exception e) {
                numRMIOtherException++;
                thisRMIOtherException++;

                if (classBugs) {
                    System.out.println("EventRMI reading other exception " + this + ", sch: " + scheduler);
                }
                try {
                    if (scheduler != null) {
                        scheduler.cancelDataCollection();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        /**
         * Only readings matter to an initial-state request, so the remaining callbacks do nothing.
         */
        @Override
        public void setting(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext, double readValue) {
        }

        @Override
        public void analogAlarm(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext, Object analog) {
        }

        @Override
        public void digitalAlarm(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext, Object status) {
        }

        @Override
        public void digitalStatus(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext, Object status) {
        }

        @Override
        public void settingComplete(WhatDaq whatDaq, int devIndex, int locus, Date cycleTimeStamp,
                CollectionContext collectionContext) {
        }

        @Override
        public void ping() {
        }

    }

    /**
     * Three events give a line break and tab, then "A, B, C" in terse form; an empty list gives an
     * empty string.
     */
    public String listEventJob() {
        StringBuffer b = new StringBuffer();
        boolean isFirst = true;
        String delimiter = null;
        DataEvent event;
        Iterator it = events.iterator();
        while (it.hasNext()) {
            event = (DataEvent) it.next();
            if (isFirst == true) {
                isFirst = false;
                delimiter = "\r\n\t";
            } else {
                delimiter = ", ";
            }
            b.append(delimiter + event.toTerseString());
        }

        return b.toString();
    }

    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    // static methods

    public static String dumpPools(boolean poolList, boolean poolItems, boolean reportStatistics, boolean itemData,
            boolean jobData, boolean jobStatistics, boolean eventData, boolean eventDetails) {
        // Items are listed only when itemData or jobData is set. For each item, eventDetails
        // appends its events and jobStatistics its per-item counters. jobStatistics also appends
        // the static report, which itself bumps numReportStatistics.
        StringBuffer b = new StringBuffer("EventDataItem[entries][details][stats];");
        int poolCount = 0;
        String delimiter = "\r\n\t";
        poolCount = eventJobItems.size();
        b.append("\r\nEventDataItem job count: " + poolCount);

        if (itemData || jobData) {
            synchronized (eventJobItems) { // better not take a long time in
                                           // here
                EventDataItem edi;
                Iterator finder = eventJobItems.iterator();
                while (finder.hasNext()) {
                    edi = (EventDataItem) finder.next();
                    b.append(delimiter);
                    b.append(edi);
                    if (eventDetails) {
                        b.append(edi.listEventJob());
                    }
                    if (jobStatistics) {
                        b.append(edi.poolStats());
                    }
                }
            }
        }

        if (jobStatistics) {
            b.append(reportStatistics());
        }

        b.append("\r\n");

        return b.toString();
    }

    /**
     * Only nonzero per-item counters are printed, while the throttle mode line always appears.
     */
    public String poolStats() {
        StringBuffer b = new StringBuffer();

        b.append("\r\n\tEvent job statistics:");

        if (thisInitialStateSuccess != 0) {
            b.append("\r\n\tthisInitialStateSuccess: " + thisInitialStateSuccess);
        }

        if (thisInitialStateInError != 0) {
            b.append("\r\n\tthisInitialStateInError: " + thisInitialStateInError);
        }

        if (thisRMIOtherException != 0) {
            b.append("\r\n\tthisRMIOtherException: " + thisRMIOtherException);
        }

        if (throttleUpdates) {
            b.append("\r\n\tupdates every " + throttleMilliSecs + " milliseconds");
        } else {
            b.append("\r\n\tupdates are not throttled");
        }

        if (thisRMIUpdates != 0) {
            b.append("\r\n\tthisRMIUpdates: " + thisRMIUpdates);
        }

        if (thisEventUpdates != 0) {
            b.append("\r\n\tthisEventUpdates: " + thisEventUpdates);
        }

        if (thisRMIMultipleUpdates != 0) {
            b.append("\r\n\tthisRMIMultipleUpdates: " + thisRMIMultipleUpdates);
        }

        if (thisUnmatchedEvent != 0) {
            b.append("\r\n\tthisUnmatchedEvent: " + thisUnmatchedEvent);
        }

        b.append("\r\n");

        return b.toString();

    }

    /**
     * Its own counter is incremented before the text is built, so the first report already shows
     * numReportStatistics: 1; zero counters are omitted.
     */
    public static String reportStatistics() {
        StringBuffer b = new StringBuffer();

        numReportStatistics++;

        b.append("\r\nEventPool statistics:");
        if (numRMIConnectionLost != 0) {
            b.append("\r\n\tnumRMIConnectionLost: " + numRMIConnectionLost);
        }

        if (numRMIOtherException != 0) {
            b.append("\r\n\tnumRMIOtherException: " + numRMIOtherException);
        }

        if (numJobs != 0) {
            b.append("\r\n\tnumJobs: " + numJobs);
        }

        if (numInitialStateJobs != 0) {
            b.append("\r\n\tnumInitialStateJobs: " + numInitialStateJobs);
        }

        if (numThrottleUpdates != 0) {
            b.append("\r\n\tnumThrottleUpdates: " + numThrottleUpdates);
        }

        if (numUnmatchedEvent != 0) {
            b.append("\r\n\tnumUnmatchedEvent: " + numUnmatchedEvent);
        }

        if (numRMIUpdates != 0) {
            b.append("\r\n\tnumRMIUpdates: " + numRMIUpdates);
        }

        if (numEventUpdates != 0) {
            b.append("\r\n\tnumEventUpdates: " + numEventUpdates);
        }

        if (numRMIMultipleUpdates != 0) {
            b.append("\r\n\tnumRMIMultipleUpdates: " + numRMIMultipleUpdates);
        }

        if (numInitialStateRequests != 0) {
            b.append("\r\n\tnumInitialStateRequests: " + numInitialStateRequests);
        }

        if (numJobInitialStatesStartFail != 0) {
            b.append("\r\n\tnumJobInitialStatesStartFail: " + numJobInitialStatesStartFail);
        }

        if (numInitialStateSuccess != 0) {
            b.append("\r\n\tnumInitialStateSuccess: " + numInitialStateSuccess);
        }

        if (numInitialStateInError != 0) {
            b.append("\r\n\tnumInitialStateInError: " + numInitialStateInError);
        }

        if (lastClearedStatistics != null) {
            b.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }

        if (numReportStatistics != 0) {
            b.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        b.append("\r\n");

        return b.toString();

    }

    /**
     * Zeroes the static counters and stamps the time, leaving numReportStatistics and every
     * per-item counter unchanged.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numRMIConnectionLost = 0;
        numRMIOtherException = 0;
        numJobs = 0;
        numInitialStateJobs = 0;
        numThrottleUpdates = 0;
        numUnmatchedEvent = 0;
        numRMIUpdates = 0;
        numRMIMultipleUpdates = 0;
        numInitialStateRequests = 0;
        numJobInitialStatesStartFail = 0;
        numInitialStateSuccess = 0;
        numInitialStateInError = 0;
        numEventUpdates = 0;
    }

}
