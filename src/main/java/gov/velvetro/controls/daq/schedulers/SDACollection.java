/*
 * Ties one collection alias to a set of data events and turns their deliveries into calls on a
 * SequencedScheduler coordinator. The constructor stores the arm, disarm, set, end, no-op and
 * set-alias events. When simpleSave is false it also reads the SDADataItem's snapshot and
 * fast-time-plot lists, picks out video recording requests, and for scalar collections builds one
 * CollectionEvent per distinct device event. monitor(true) subscribes to the events, and update
 * routes each delivery by object identity, using armTime as the lower bound for later events.
 * setCompletion signals waiters, reports completion and drops the finished set, and release clears
 * every reference.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.SDADataItem;
import gov.velvetro.controls.daq.items.SDAScalarDevice;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.util.Signaler;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SDACollection implements DataEventObserver {

    /**
     * Shared by every instance and checked before most trace output; the per-instance bugs flag
     * adds more tracing only in update.
     */
    static boolean classBugs = false;
    boolean bugs;
    DataItem dataItem;
    int collectionAlias;
    String aliasDescription;
    Date armTime;

    DataEvent armEvent1;
    DataEvent disArmEvent1;
    DataEvent endEvent1;
    DataEvent armEvent2;
    DataEvent disArmEvent2;
    DataEvent endEvent2;
    DataEvent noopEvent;
    DataEvent setEvent1;
    DataEvent setEvent2;
    StateEvent setAliasEvent;
    /**
     * Last state delivered by setAliasEvent; when that event is configured it becomes the subset
     * number of the next set, and 0 falls back to the running set count.
     */
    int nextSetAlias = 0;

    boolean closed;
    boolean concurrentActive = false;

    /**
     * When true, monitor(false) without force keeps the arm subscriptions, and arm events are
     * accepted even after start has been set.
     */
    final boolean retryCollection;
    boolean retrySets = true;

    /**
     * if true, transient file saves (show panels, plots . . .) the file is saved
     * to DaqSDA as fileIndex and deleted from DaqSDA. If false, the file is saved
     * to output device as 1 of 1 and remains in DaqSDA for retrieval
     */
    boolean simpleSave = true;
    int disableClose = 120;
    SequencedScheduler coordinator;

    List<SDACollectSet> collectionSets;
    boolean snapCollector = false;
    boolean anySnaps = false;
    boolean ftpCollector = false;
    boolean anyFtps = false;

    /**
     * Signalled on every setCompletion call so that a thread waiting on this collection can go on;
     * transient keeps it out of serialized state.
     */
    transient Signaler waitSignal = null;

    Date start = null;
    Date stop = null;

    int numSets = 0;

    boolean active = false;
    boolean disArmed = false;

    /**
     * Set by setCompletion together with stop, the time the last set finished.
     */
    boolean bigSaveDone = false;
    FrontEndStatus frontEndStatus = null;

    List<SnapRequest> videoRecordingRequests;
    /**
     * Keyed by the event's terse string, so devices sharing an event share one CollectionEvent;
     * the device-name map below points at those same objects.
     */
    HashMap<String, CollectionEvent> collectionEvents = new HashMap<String, CollectionEvent>();
    HashMap<String, CollectionEvent> collectionEventDeviceNames = new HashMap<String, CollectionEvent>();
    /**
     * Milliseconds from the delayed timestamp of the latest arm or set event to the moment update
     * handled it; CollectionEvent reads it through getCaseOrSetEventDeliveryDelay.
     */
    long caseOrSetEventDeliveryDelay = 0;
    long collectionJobDelay = 0;

    public SDACollection(int collectionAlias, String aliasDescription,
            boolean retryCollection, boolean retrySets,
            DataEvent armEvent1, DataEvent disArmEvent1, DataEvent endEvent1,
            DataEvent armEvent2, DataEvent disArmEvent2, DataEvent endEvent2,
            DataEvent setEvent1, DataEvent setEvent2, StateEvent setAliasEvent,
            DataItem dataItem, boolean concurrentActive, boolean snapCollector, boolean ftpCollector,
            boolean simpleSave,
            SequencedScheduler coordinator) {

        this.retryCollection = retryCollection;
        this.retrySets = retrySets;

        // The coordinator's disposition must be a SavedDataSource, or this cast throws
        // ClassCastException before any field is set.
        SavedDataSource disposition = (SavedDataSource) coordinator.disposition;

        this.waitSignal = new Signaler();

        disposition.getFileIndex();
        disposition.getFileAlias();

        this.collectionAlias = collectionAlias;
        this.aliasDescription = aliasDescription;
        this.armEvent1 = armEvent1;
        this.armEvent2 = armEvent2;
        this.disArmEvent1 = disArmEvent1;
        this.disArmEvent2 = disArmEvent2;
        this.endEvent1 = endEvent1;
        this.endEvent2 = endEvent2;
        // Only an SDADataItem can supply a no-op event for this alias; any other item leaves
        // noopEvent null, so monitor and update skip it.
        if ((dataItem != null) && (dataItem instanceof SDADataItem)) {
            this.noopEvent = ((SDADataItem) dataItem).getNoOpEvent(collectionAlias);
        } else {
            this.noopEvent = null;
        }
        this.setEvent1 = setEvent1;
        this.setEvent2 = setEvent2;
        this.setAliasEvent = setAliasEvent;
        this.dataItem = dataItem;
        this.concurrentActive = concurrentActive;
        this.snapCollector = snapCollector;
        this.ftpCollector = ftpCollector;
        this.simpleSave = simpleSave;
        this.coordinator = coordinator;

        collectionSets = new LinkedList<SDACollectSet>();
        videoRecordingRequests = new LinkedList<SnapRequest>();

        // With simpleSave false, dataItem must be an SDADataItem or the cast throws. The sizes of
        // the snapshot and fast-time-plot lists set anySnaps and anyFtps, which monitor and
        // setCompletion use later.
        if (!simpleSave) {

            SDADataItem item = (SDADataItem) this.dataItem;

            List snapshotList = item.getSnapshotList(collectionAlias);
            if (snapshotList.size() > 0) {
                anySnaps = true;
            }

            if (snapCollector && anySnaps) {
                try {
                    Iterator iterator = snapshotList.iterator();
                    SnapRequest request;

                    while (iterator.hasNext()) {
                        request = (SnapRequest) iterator.next();
                        // Only snapshot requests whose device name starts with "G:VDR" count as
                        // video recordings. An exception during the scan is printed, and the
                        // requests found before it stay in the list.
                        if (request.getDevice().getDeviceName().startsWith("G:VDR")) {
                            videoRecordingRequests.add(request);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("SDACollection, videoRecordingRequests " + e);
                }
            }

            List fastTimePlotList = item.getFastTimePlotList(collectionAlias);
            if (fastTimePlotList.size() > 0) {
                anyFtps = true;
            }

            // no need to observe these for animation panels triggering
            if (!snapCollector && !ftpCollector) {
                prepareCollectionEvents(item);
            }
        }

    }

    /**
     * Builds a one-shot save under the description "SaveFile". A OnceImmediateEvent arms it, and
     * it has no disarm, set or end events and no retries. It is a scalar collector with simpleSave
     * true, so no snapshot, plot or per-device event lookups happen.
     */
    SDACollection(int collectionAlias, DataItem dataItem, SequencedScheduler coordinator) {
        this(collectionAlias, "SaveFile", false, false, new OnceImmediateEvent(), null, null, null, null, null, null, null,
                null, dataItem, false, false, false, true, coordinator);
    }

    /**
     * True only when this collection is neither the snap part nor the ftp part.
     */
    public boolean isScalarCollector() {
        return !(this.snapCollector || ftpCollector);
    }

    /**
     * With arm true it subscribes to the configured events. With arm false and either no retry or
     * force, it removes every subscription. With arm false and a retry collection, it removes only
     * the timer-type events and keeps the rest for the next arm. A snap or ftp collector with
     * nothing to collect does nothing at all.
     */
    public void monitor(boolean arm, boolean force) {
        // animation panels don't have snaps, so don't monitor for nothing
        if (snapCollector && !anySnaps) {
            return;
        }
        if (ftpCollector && !anyFtps) {
            return;
        }

        if (arm) {  // turn on?
            if (classBugs) {
                System.out.println(this + " adding arming events");
            }
            if (armEvent1 != null) {
                armEvent1.addObserver(this);
            }
            if (armEvent2 != null) {
                armEvent2.addObserver(this);
            }
            // DeltaTimeEvent disarm, set and end events are not subscribed here. The arm branch of
            // update replaces each with a fresh instance and subscribes that instead, so its
            // interval is counted from the arm.
            if ((disArmEvent1 != null) && !(disArmEvent1 instanceof DeltaTimeEvent)) {
                disArmEvent1.addObserver(this);
            }
            if ((disArmEvent2 != null) && !(disArmEvent2 instanceof DeltaTimeEvent)) {
                disArmEvent2.addObserver(this);
            }
            // Set events of type OnceImmediateEvent are also deferred to the arm branch of update,
            // so an immediate set can only arrive after armTime exists.
            if ((setEvent1 != null) && !(setEvent1 instanceof DeltaTimeEvent) && !(setEvent1 instanceof OnceImmediateEvent)) {
                setEvent1.addObserver(this);
            }
            if ((setEvent2 != null) && !(setEvent2 instanceof DeltaTimeEvent) && !(setEvent2 instanceof OnceImmediateEvent)) {
                setEvent2.addObserver(this);
            }
            if ((endEvent1 != null) && !(endEvent1 instanceof DeltaTimeEvent)) {
                endEvent1.addObserver(this);
            }
            if ((endEvent2 != null) && !(endEvent2 instanceof DeltaTimeEvent)) {
                endEvent2.addObserver(this);
            }

            if (noopEvent != null) {
                noopEvent.addObserver(this);
            }
            if (setAliasEvent != null) {
                setAliasEvent.addObserver(this);
            }

            // turn off
        } else {

            // force overrides retryCollection, so the caller can tear a retrying collection down
            // completely.
            if (!retryCollection || force) {

                if (armEvent1 != null) {
                    armEvent1.deleteObserver(this);
                }
                if (armEvent2 != null) {
                    armEvent2.deleteObserver(this);
                }
                if (disArmEvent1 != null) {
                    disArmEvent1.deleteObserver(this);
                }
                if (disArmEvent2 != null) {
                    disArmEvent2.deleteObserver(this);
                }
                if (setEvent1 != null) {
                    setEvent1.deleteObserver(this);
                }
                if (setEvent2 != null) {
                    setEvent2.deleteObserver(this);
                }
                if (endEvent1 != null) {
                    endEvent1.deleteObserver(this);
                }
                if (endEvent2 != null) {
                    endEvent2.deleteObserver(this);
                }
                if (noopEvent != null) {
                    noopEvent.deleteObserver(this);
                }
                if (setAliasEvent != null) {
                    setAliasEvent.deleteObserver(this);
                }
                if (classBugs) {
                    System.out.println(this + " removed events with monitor off and retryCollection false");
                }
                return;

            } else {

                // DeltaTimeEvents must be dynamically recreated when needed
                if ((disArmEvent1 != null) && (disArmEvent1 instanceof DeltaTimeEvent)) {
                    disArmEvent1.deleteObserver(this);
                }
                if ((disArmEvent2 != null) && (disArmEvent2 instanceof DeltaTimeEvent)) {
                    disArmEvent2.deleteObserver(this);
                }
                if ((setEvent1 != null) && ((setEvent1 instanceof DeltaTimeEvent) || (setEvent1 instanceof OnceImmediateEvent))) {
                    setEvent1.deleteObserver(this);
                }
                if ((setEvent2 != null) && ((setEvent2 instanceof DeltaTimeEvent) || (setEvent2 instanceof OnceImmediateEvent))) {
                    setEvent2.deleteObserver(this);
                }
                if ((endEvent1 != null) && (endEvent1 instanceof DeltaTimeEvent)) {
                    endEvent1.deleteObserver(this);
                }
                if ((endEvent2 != null) && (endEvent2 instanceof DeltaTimeEvent)) {
                    endEvent2.deleteObserver(this);
                }

            }
        }
    }

    /**
     * dataEvent is compared by reference with each configured event, and timing carries the time.
     * The branches are not exclusive: if one event object fills several roles, the set branch runs
     * first and then the arm branch. The disarm, end and no-op branches each compare the event
     * time with armTime, and set events compare it too.
     */
    public void update(DataEvent dataEvent, DataEvent timing) {

        // snap and ftp collections pause briefly before handling the event
        if (snapCollector || ftpCollector) {
            try {
                Thread.sleep(100);
            } catch (Exception exception) {
            }
        }

        if ((dataEvent == setEvent1) || (dataEvent == setEvent2)) {
            // A set counts only while active, not disarmed and armed; a set timed strictly before
            // armTime is dropped.
            if (!active || disArmed || (armTime == null)) {
                return;
            }

            if ((timing.getDate().getTime() < armTime.getTime())) {
                return;
            }

            // Subset numbering example: on the third accepted set numSets becomes 3. A StateEvent
            // timing with state 5 gives subset 5, and state 0 gives 3. If setAliasEvent exists,
            // nextSetAlias replaces that value, again with 0 falling back to 3. retrySets false
            // forces 0 whatever came before.
            int subSet;
            numSets++;
            subSet = numSets;
            if (timing instanceof StateEvent) {
                // event alias number
                subSet = ((StateEvent) timing).state();
                if (subSet == 0) {
                    subSet = numSets;
                }

                if (classBugs || bugs) {
                    System.out.println("state event setting set " + subSet);
                }
            }
            if (setAliasEvent != null) {
                subSet = nextSetAlias;
                if (subSet == 0) {
                    subSet = numSets;
                }
                if (classBugs || bugs) {
                    System.out.println("state setAliasevent setting set " + subSet);
                }
            }
            if (!retrySets) {
                subSet = 0;
            }
            if (classBugs || bugs) {
                System.out.println(this.toString() + " collecting set " + numSets + " as subSet " + subSet);
            }

            // Worked example: an event stamped 1000 ms and handled at 1250 ms stores a delay of
            // 250.
            caseOrSetEventDeliveryDelay = System.currentTimeMillis() - timing.getDateDelay(dataEvent).getTime();

            // no need to observe these for animation panels triggering
            if (!snapCollector && !ftpCollector && !simpleSave) {
                // Starts the per-device observers so that each device's own event time is recorded
                // while this set collects; setCompletion stops them.
                monitorCollectionEventsBegin();
            }
            
            coordinator.collectionSetEvent(this, dataEvent, timing.getDateDelay(dataEvent), subSet);
        }

        if ((dataEvent == armEvent1) || (dataEvent == armEvent2)) {
            
            // Once start is non-null, a collection that does not retry ignores further arms and
            // keeps its first armTime.
            if ((start != null) && !retryCollection) {
                if (classBugs || bugs) {
                    System.out.println("A non StoreOver case has already started " + this.toString());
                }
                return;
            }
            
            // armTime is the delayed date of this event and becomes the lower bound for set,
            // disarm, end and no-op events. The arm also clears disArmed.
            armTime = timing.getDateDelay(dataEvent);
            disArmed = false;
            caseOrSetEventDeliveryDelay = System.currentTimeMillis() - timing.getDateDelay(dataEvent).getTime();

            coordinator.collectionArmEvent(this, dataEvent, timing.getDateDelay(dataEvent));
            
            // Each timer event is rebuilt with the same repeat rate and false as its second
            // argument, and this collection subscribes to the new object. The field now points at
            // the new instance, so later identity checks in update match only it.
            if ((disArmEvent1 != null) && (disArmEvent1 instanceof DeltaTimeEvent)) {
                DeltaTimeEvent deltaTime1 = (DeltaTimeEvent) disArmEvent1;
                disArmEvent1 = new DeltaTimeEvent(deltaTime1.getRepeatRate(), false);

                disArmEvent1.addObserver(this);
            }
            if ((disArmEvent2 != null) && (disArmEvent2 instanceof DeltaTimeEvent)) {
                DeltaTimeEvent deltaTime2 = (DeltaTimeEvent) disArmEvent2;
                disArmEvent2 = new DeltaTimeEvent(deltaTime2.getRepeatRate(), false);

                disArmEvent2.addObserver(this);
            }
            // An immediate set event is kept as is and only subscribed, while a DeltaTimeEvent set
            // event is replaced first.
            if ((setEvent1 != null) && ((setEvent1 instanceof DeltaTimeEvent) || (setEvent1 instanceof OnceImmediateEvent))) {
                if (setEvent1 instanceof DeltaTimeEvent) {
                    DeltaTimeEvent deltaTime1 = (DeltaTimeEvent) setEvent1;
                    setEvent1 = new DeltaTimeEvent(deltaTime1.getRepeatRate(), false);
                }

                setEvent1.addObserver(this);
            }
            if ((setEvent2 != null) && ((setEvent2 instanceof DeltaTimeEvent) || (setEvent2 instanceof OnceImmediateEvent))) {
                if (setEvent2 instanceof DeltaTimeEvent) {
                    DeltaTimeEvent deltaTime2 = (DeltaTimeEvent) setEvent2;
                    setEvent2 = new DeltaTimeEvent(deltaTime2.getRepeatRate(), false);
                }

                setEvent2.addObserver(this);
            }
            if ((endEvent1 != null) && (endEvent1 instanceof DeltaTimeEvent)) {
                DeltaTimeEvent deltaTime1 = (DeltaTimeEvent) endEvent1;
                endEvent1 = new DeltaTimeEvent(deltaTime1.getRepeatRate(), false);

                endEvent1.addObserver(this);
            }
            if ((endEvent2 != null) && (endEvent2 instanceof DeltaTimeEvent)) {
                DeltaTimeEvent deltaTime2 = (DeltaTimeEvent) endEvent2;
                endEvent2 = new DeltaTimeEvent(deltaTime2.getRepeatRate(), false);

                endEvent2.addObserver(this);
            }

        }

        // A disarm counts only while active, not already disarmed and armed, and only if it falls
        // strictly after armTime; the coordinator handles the disarm itself.
        if (((dataEvent == disArmEvent1) || (dataEvent == disArmEvent2)) && active && !disArmed && (armTime != null)) {
            if ((timing.getDate().getTime() > armTime.getTime())) {

                if (classBugs || bugs) {
                    System.out.println(this.toString() + " disArmed");
                }

                coordinator.collectionDisArmEvent(this, dataEvent, timing.getDateDelay(dataEvent));
            }

        }

        // Unlike disarm, the end branch does not check disArmed, so an end after a disarm still
        // reaches the coordinator if it falls strictly after armTime.
        if (((dataEvent == endEvent1) || (dataEvent == endEvent2)) && active && (armTime != null)) {
            if ((timing.getDate().getTime() > armTime.getTime())) {

                if (classBugs) {
                    System.out.println("SDACollection, ending event: " + this.toString()
                        + ", endEvent: " + dataEvent.toTerseString() + ", " + timing.getDateDelay(dataEvent).toString()
                        + ", arm: " + armTime.toString());
                    if (timing instanceof StateEvent) {
                        StateEvent stateEvent = ((StateEvent) timing);
                        System.out.println(stateEvent + ", " + stateEvent.toTerseString() + ", state: " + stateEvent.state());
                    }
                }
                coordinator.collectionEndEvent(this, dataEvent, timing.getDateDelay(dataEvent), -8673);

            }

        }

        // A no-op event is passed on under the same active, armed and later-than-arm conditions as
        // the end event.
        if (dataEvent == noopEvent) {
            if (active && (armTime != null)) {
                if ((timing.getDate().getTime() > armTime.getTime())) {

                    if (classBugs) {
                        System.out.println("SDACollection, noop event: " + this.toString()
                            + ", noopEvent: " + dataEvent.toTerseString() + ", " + timing.getDateDelay(dataEvent).toString()
                            + ", arm: " + armTime.toString());
                        if (timing instanceof StateEvent) {
                            StateEvent stateEvent = ((StateEvent) timing);
                            System.out.println(stateEvent + ", " + stateEvent.toTerseString() + ", state: " + stateEvent.state());
                        }
                    }
                    coordinator.collectionNoOpEvent(this, dataEvent, timing.getDateDelay(dataEvent));

                }
            }
        }

        // Only records the delivered state for the next set's subset number and starts nothing
        // itself; a timing that is not a StateEvent leaves nextSetAlias unchanged.
        if (dataEvent == setAliasEvent) {
            if (classBugs) {
                System.out.println("SDACollection, setAlias event: " + this.toString()
                    + ", setAliasEvent: " + dataEvent.toTerseString() + ", " + timing.getDateDelay(dataEvent).toString()
                    + ", arm: " + armTime.toString());
            }
            if (timing instanceof StateEvent) {
                nextSetAlias = ((StateEvent) timing).state();
            }
        }
    }

    /**
     * Returns the snap, ftp or scalar variant of the item according to this collector's kind,
     * using the alias held by the disposition rather than collectionAlias; dataItem must be an
     * SDADataItem.
     */
    public DataItem cloneCollectionItem(SavedDataDisposition.SetDisposition disposition) {

        SDADataItem props = (SDADataItem) dataItem;
        DataItem dataItem;

        if (snapCollector) {
            dataItem = props.getSnapItem(disposition.getCollectionAlias(), disposition);

        } else if (ftpCollector) {
            dataItem = props.getFtpItem(disposition.getCollectionAlias(), disposition);

        } else {
            dataItem = props.getScalarItem(disposition.getCollectionAlias());
        }
        return dataItem;
    }

    /**
     * The signal comes first, so a waiter wakes even if stopping observers or reporting throws;
     * such exceptions are printed and do not stop the set from being removed below.
     */
    public void setCompletion(SDACollectSet set, int setDisposition) {
        if (classBugs) {
            System.out.println("SDACollection, setCompletion, set: " + set + ", status: " + setDisposition);
        }

        try {
            if (waitSignal != null) {
                waitSignal.signal();
            }

            if (!simpleSave) {
                monitorCollectionEventsEnd();
            }

            if (!simpleSave && (coordinator != null) && (set != null) && (set.setDisposition != null)) {
                coordinator.setCompletion(snapCollector, ftpCollector, set.setDisposition.getCollectionAlias(),
                    set.setDisposition.getSetAlias(), set.setDisposition);

                // a scalar collection also completes the snap and ftp parts when there are none

                if (!snapCollector && !ftpCollector) {
                    // A scalar collection with no snapshots reports the snap completion (true,
                    // false) for the same set itself, standing in for a snap part that has nothing
                    // to do.
                    if (!anySnaps) {
                        coordinator.setCompletion(true, false, set.setDisposition.getCollectionAlias(),
                            set.setDisposition.getSetAlias(), set.setDisposition);
                    }

                    // In the same way, with no fast-time plots it reports the ftp completion
                    // (false, true).
                    if (!anyFtps) {
                        coordinator.setCompletion(false, true, set.setDisposition.getCollectionAlias(),
                            set.setDisposition.getSetAlias(), set.setDisposition);
                    }
                }
            }

        } catch (Exception exception) {
            System.out.println(this + " dispositionComplete signal.signal() " + exception);
            exception.printStackTrace();
        }

        // A null set still signals and stops observers, but there is nothing to remove, and
        // bigSaveDone and stop are left unchanged.
        if (set == null) {
            return;
        }

        // The removal from collectionSets is guarded by this object's monitor.
        synchronized (this) {
            collectionSets.remove(set);
        }
        set.release();

        bigSaveDone = true;
        stop = new Date();
    }

    public List<SnapRequest> getVideoRecordingRequests() {
        return videoRecordingRequests;
    }

    public static void setClassBugs(boolean classBugs) {
        SDACollection.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public void setBugs(boolean bugs) {
        this.bugs = bugs;
    }

    public boolean isBugs() {
        return bugs;
    }

    public String bigSaveReport() {
        if (dataItem == null) {
            return "SDACollection: dataItem is null";
        } else {
            return "SDACollection: " + dataItem.toString();
        }
    }

    public String aliasDescription() {
        return aliasDescription;
    }

    public int alias() {
        return collectionAlias;
    }

    /**
     * For example, the one-shot constructor with alias 5 gives "SaveFile:5, scalar".
     */
    public String toString() {
        StringBuffer aString = new StringBuffer();
        aString.append(aliasDescription + ":" + collectionAlias + ", ");

        if (snapCollector) {
            aString.append("snap");
        } else if (ftpCollector) {
            aString.append("ftp");
        } else {
            aString.append("scalar");
        }

        return aString.toString();
    }

    public void setFeStatus(FrontEndStatus status) {
        frontEndStatus = status;
    }

    public FrontEndStatus getFeStatus() {
        return frontEndStatus;
    }

    /**
     * Releases each held set and removes it through the iterator, then nulls the events,
     * coordinator, signal and lists; after this the object is not meant to be used again.
     */
    public void release() {

        dataItem = null;
        frontEndStatus = null;
        coordinator = null;
        try {
            Iterator iterator = collectionSets.iterator();
            SDACollectSet set = null;
            while (iterator.hasNext()) {
                set = (SDACollectSet) iterator.next();
                set.release();
                iterator.remove();
            }
        } catch (Exception exception) {
            System.out.println("SDACollection release() " + exception);
        }
        collectionSets = null;
        waitSignal = null;
        armTime = null;
        armEvent1 = null;
        disArmEvent1 = null;
        endEvent1 = null;
        armEvent2 = null;
        disArmEvent2 = null;
        endEvent2 = null;
        noopEvent = null;
        setAliasEvent = null;
        setEvent1 = null;
        setEvent2 = null;
        coordinator = null;
        waitSignal = null;
        frontEndStatus = null;
        videoRecordingRequests = null;
    }


    /**
     * Resets and subscribes every CollectionEvent. For non-simple scalar collections update calls
     * it on each accepted set, and setCompletion pairs it with monitorCollectionEventsEnd.
     */
    public void monitorCollectionEventsBegin() {
        if (classBugs) {
            System.out.println("SDACollection, monitorCollectionEventsBegin()");
        }
        Iterator<CollectionEvent> iterator = collectionEvents.values().iterator();
        CollectionEvent event;

        while (iterator.hasNext()) {
            event = iterator.next();
            event.startObserver();
        }
    }

    /**
     * Unsubscribes every CollectionEvent but keeps their last observed times for readers until the
     * next begin.
     */
    public void monitorCollectionEventsEnd() {
        if (classBugs) {
            System.out.println("SDACollection, monitorCollectionEventsEnd()");
        }
        Iterator<CollectionEvent> iterator = collectionEvents.values().iterator();
        CollectionEvent event;

        while (iterator.hasNext()) {
            event = iterator.next();
            event.stopObserver();
        }
    }

    public void setJobDelay(long collectionJobDelay) {
        this.collectionJobDelay = collectionJobDelay;
    }

    /**
     * Rebuilds both maps from the scalar device list for this alias. Two devices whose events have
     * the same terse string give one entry in collectionEvents and two device-name entries
     * pointing at the same CollectionEvent.
     */
    public void prepareCollectionEvents(SDADataItem dataItem) {
        if (classBugs) {
            System.out.println("SDACollection, prepareCollectionEvents()");
        }
        collectionEvents = new HashMap<String, CollectionEvent>();
        collectionEventDeviceNames = new HashMap<String, CollectionEvent>();
        Iterator<SDAScalarDevice> iterator = dataItem.getScalarList(collectionAlias).iterator();
        SDAScalarDevice device;
        String eventString;
        CollectionEvent event;

        while (iterator.hasNext()) {
            device = iterator.next();
            eventString = device.getDataEvent().toTerseString();

            event = collectionEvents.get(eventString);
            if (event == null) {
                event = new CollectionEvent(eventString);
            }

            collectionEvents.put(eventString, event);
            collectionEventDeviceNames.put(device.getName(), event);
        }
    }

    /**
     * Returns null for a device not in the scalar list, or when prepareCollectionEvents never ran,
     * as for snap, ftp or simple-save collections.
     */
    public CollectionEvent getCollectionEvent(String deviceName) {
        return collectionEventDeviceNames.get(deviceName);
    }

    /**
     * Inner class that records when one device event last arrived; it also exposes the outer
     * collection's set and job delays so a single object carries all the timing.
     */
    public class CollectionEvent implements DataEventObserver {

        String eventString;
        DataEvent monitoredEvent = null;
        long observedEventTime = 0;
        long observedEventDeliveryDelay = 0;

        public CollectionEvent(String eventString) {
            super();
            if (classBugs) {
                System.out.println("SDACollection, new CollectionEvent, " + eventString);
            }
            this.eventString = eventString;

            // If the string cannot be turned into an event, the error is printed and
            // monitoredEvent stays null, so startObserver and stopObserver then do nothing.
            try {
                this.monitoredEvent = DataEventFactory.stringToEvent(this.eventString);
                this.monitoredEvent.setNotRepetitive();
            } catch (Exception exception) {
                System.out.println("SDACollection, " + this.eventString + " " + exception);
            }
        }

        public String getEventString() {
            return eventString;
        }

        /**
         * 0 means nothing was observed since the last start, and the current time is returned in
         * its place.
         */
        public long getObservedEventTime() {
            return observedEventTime == 0 ? System.currentTimeMillis() : observedEventTime;
        }

        public long getObservedEventDeliveryDelay() {
            return observedEventDeliveryDelay;
        }

        public long getCaseOrSetEventDeliveryDelay() {
            return caseOrSetEventDeliveryDelay;
        }

        public long getCollectionJobDelay() {
            return collectionJobDelay;
        }

        public void startObserver() {
            if (classBugs) {
                System.out.println("SDACollection, CollectionEvent startObserver() " + this);
            }

            // Each start clears the previous observation. An immediate event is treated as
            // happening now with no delay and is never subscribed.
            observedEventTime = observedEventDeliveryDelay = 0;
            
            if (monitoredEvent instanceof OnceImmediateEvent) {
                observedEventTime = System.currentTimeMillis();
                observedEventDeliveryDelay = 0;
            } else if (monitoredEvent != null) {
                monitoredEvent.addObserver(this);
            }
        }

        public void stopObserver() {
            if (classBugs) {
                System.out.println("SDACollection, CollectionEvent stopObserver() " + this);
            }

            // Mirrors startObserver: an immediate event was never subscribed, so it is not
            // removed.
            if ((monitoredEvent != null) && !(monitoredEvent instanceof OnceImmediateEvent)) {
                monitoredEvent.deleteObserver(this);
            }
        }

        public void update(DataEvent dataEvent, DataEvent timing) {
            if (classBugs) {
                System.out.println("SDACollection, CollectionEvent update() " + this);
            }

            // The observed time is the delayed date of the event; the delivery delay is how long
            // ago that was when this update ran.
            observedEventTime = timing.getDateDelay(dataEvent).getTime();
            observedEventDeliveryDelay = System.currentTimeMillis() - observedEventTime;
        }

        public String toString() {
            return "CollectionEvent " + this.eventString;
        }
    }
}
