/*
 * Receives event updates and initial states from the server over RMI and replays them, in arrival
 * order, to an EventDataItem on a dedicated delivery thread. The constructor exports the object
 * and starts that thread. update, updates and initialState each wrap their arguments in an Object
 * array, append it to callbackEvents and wake the thread. deliverEvents tells the two array shapes
 * apart by length and calls userUpdate or userInitialState. jobCompleting waits for the queue to
 * empty and then calls callbackFinish, which unexports the object and sets jobOver so the thread
 * exits.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.LinkedList;

public class EventEstablishCallback implements EventRMI, DaqJobCompleting, CallbackFinish, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * When true, each step prints a trace line to standard output. The flag is shared by every
     * instance.
     */
    private static transient boolean classBugs = false;

    /**
     * These counters are shared by all instances. clearStatistics resets all of them except
     * numReportStatistics.
     */
    private static transient int numUnexportException = 0;
    private static transient int numReportStatistics = 0;
    private static transient Date lastClearedStatistics = null;

    private static transient int numEventEstablishCallback = 0;
    private static transient int numCallbackFinish = 0;
    private static transient int numPing = 0;
    private static transient int numUpdate = 0;
    private static transient int numJobCompleting = 0;
    private static transient int numCallbackFinishException = 0;
    private static transient int numInitialState = 0;
    private static transient int numRMIUpdates = 0;
    private static transient int numDeliverEventsUserInitialState = 0;
    private static transient int numDeliverEventsUserUpdate = 0;
    private static transient int numEventEstablishCallbackException = 0;

    /**
     * Every queued entry is delivered here, through userUpdate or userInitialState.
     */
    EventDataItem events;

    //callbackEvents is filled by the RMI callback methods and emptied by the deliverEvents thread
    private transient LinkedList<Object[]> callbackEvents = new LinkedList<Object[]>();
    /**
     * Set by callbackFinish. The thread returns only when it finds the queue empty with this set,
     * so entries queued before that point are still delivered.
     */
    private transient boolean jobOver = false;

    private transient int nextThreadId = 0;

    /**
     * Volatile so that jobCompleting, on another thread, sees the started thread. It stays null if
     * export fails.
     */
    private transient volatile Thread deliveryThread = null;

    public EventEstablishCallback(EventDataItem events) {
        super();

        if(classBugs)System.out.println("EventEstablishCallback, constructor");

        numEventEstablishCallback++;
        this.events = events;

        try {
            // If export throws, no delivery thread is started and deliveryThread stays null.
            // jobCompleting then skips its wait and goes straight to callbackFinish.
            UnicastRemoteObject.exportObject(this,0);

            Thread t = new Thread(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("EventCallback_" + nextThreadId);
                    deliverEvents();
                }
            });
            deliveryThread = t;
            t.start();
        }
        catch(Exception e) {
            numEventEstablishCallbackException++;
            System.out.println("Cannot export EventEstablishCallback "+e);
        }
    }

    public void callbackFinish() {
        numCallbackFinish++;

        if(classBugs)System.out.println("EventEstablishCallback, callbackFinish");

        try {
            try {
                // Passing true forces the unexport even with calls in progress. Failures are
                // counted and ignored, so jobOver is still set.
                UnicastRemoteObject.unexportObject(this,true);
            }
            catch(Exception ignore) { numUnexportException++; }
            jobOver = true;
            // Wakes the delivery thread. It keeps delivering whatever remains and returns once it
            // finds the queue empty.
            synchronized (callbackEvents) {callbackEvents.notify();}
        }
        catch(Exception e) {
            numCallbackFinishException++;
            System.out.println("EventEstablishCallback "+e);
        }
    }

    public void ping() {
        if(classBugs)System.out.println("EventEstablishCallback, ping");
        numPing++;
    }

    public void update(int eventIndex, DataEvent lastEvent) {
        if(classBugs)System.out.println("EventEstablishCallback, update, index: " + eventIndex + ", event: " + lastEvent);
        numUpdate++;
        synchronized (callbackEvents) {
            // A length-2 array marks an update: the index boxed as an Integer, then the DataEvent.
            callbackEvents.add(new Object[] {new Integer(eventIndex), lastEvent});
            callbackEvents.notify();
        }
    }

    public void updates(int[] eventIndexs, DataEvent[] lastEvents) {
        if(classBugs)System.out.println("EventEstablishCallback, updates");
        numRMIUpdates++;
        synchronized (callbackEvents) {
            // lastEvents must be at least as long as eventIndexs, because each index i is paired
            // with lastEvents[i]; any extra events are ignored. Example: indexes [3, 5] with
            // events [a, b] queue {3, a} and then {5, b}, followed by one notify. One notify is
            // enough because the delivery thread is the only waiter.
            for(int i=0; i<eventIndexs.length; i++) {
                callbackEvents.add(new Object[] {new Integer(eventIndexs[i]), lastEvents[i]});
            }
            callbackEvents.notify();
        }
    }

    public void initialState(int eventIndex, StateEvent state, int status) {
        if(classBugs)System.out.println("EventEstablishCallback, initialState");
        numInitialState++;
        synchronized (callbackEvents) {
            // A length-3 array marks an initial state: the index, the StateEvent, then the status.
            callbackEvents.add(new Object[] {new Integer(eventIndex), state, new Integer(status)});
            callbackEvents.notify();
        }
    }

    private void deliverEvents() {
        if(classBugs)System.out.println("EventEstablishCallback, deliverEvents");
        Object[] pair;
        while(true) {
            synchronized(callbackEvents) {
                while(callbackEvents.isEmpty()) {
                    // Returns only with an empty queue, so nothing queued before jobOver was set
                    // is dropped.
                    if(jobOver) return;
                    try {
                        callbackEvents.wait();
                    }
                    catch(InterruptedException e) {
                        try {
                            Thread.sleep(100);   
                        }
                        catch(Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                // The entry is removed under the lock but delivered outside it, so RMI calls can
                // keep queuing while userUpdate runs. It also means an empty queue seen by
                // jobCompleting may still have its last entry being delivered.
                pair = callbackEvents.removeFirst();
            }
            // Example: {4, event} becomes userUpdate(4, event), while {4, state, 0} becomes
            // userInitialState(4, state, 0).
            if(pair.length == 2) {
                numDeliverEventsUserUpdate++;
                events.userUpdate(((Integer)pair[0]).intValue(),(DataEvent)pair[1]);
            }
            else {
                numDeliverEventsUserInitialState++;
                events.userInitialState(((Integer)pair[0]).intValue(),(StateEvent)pair[1], ((Integer)pair[2]).intValue());
            }
        }
    }

    /**
     * Ignores job and status. It yields until the queue is empty or the delivery thread has ended,
     * then finishes the callback.
     */
    public void jobCompleting(DaqJob job, int status) {
        if(classBugs)System.out.println("EventEstablishCallback, job completing");
        numJobCompleting++;
        while (true) {
            synchronized (callbackEvents) {
                if (callbackEvents.isEmpty()) break;
            }
            Thread d = deliveryThread;
            // A null or dead thread ends the wait, so a failed export or a delivery thread that
            // stopped on an exception cannot spin this loop forever.
            if (d == null || !d.isAlive()) break;
            Thread.yield();
        }
        // callbackFinish sets jobOver and wakes the thread, so the thread returns once the
        // remaining entries are handled.
        callbackFinish();
    }

    /**
     * Lists only nonzero counters, each on a tab-indented CRLF line, and ends with a CRLF.
     * numReportStatistics is bumped first, so its line appears.
     */
    public static String reportStatistics() {

        numReportStatistics++;

        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nEventEstablishCallback:");

        if(numEventEstablishCallback != 0)buffer.append("\r\n\tnumEventEstablishCallback: " +numEventEstablishCallback);
        if(numPing != 0)buffer.append("\r\n\tnumPing: " +numPing);
        if(numUpdate != 0)buffer.append("\r\n\tnumUpdate: " +numUpdate);
        if(numCallbackFinish != 0)buffer.append("\r\n\tnumCallbackFinish: " +numCallbackFinish);
        if(numUnexportException != 0)buffer.append("\r\n\tnumUnexportException: " +numUnexportException);
        if(numCallbackFinishException != 0)buffer.append("\r\n\tnumCallbackFinishException: " +numCallbackFinishException);
        if(numInitialState != 0)buffer.append("\r\n\tnumInitialState: " +numInitialState);
        if(numRMIUpdates != 0)buffer.append("\r\n\tnumRMIUpdates: " +numRMIUpdates);
        if(numDeliverEventsUserInitialState != 0)buffer.append("\r\n\tnumDeliverEventsUserInitialState: " +numDeliverEventsUserInitialState);
        if(numDeliverEventsUserUpdate != 0)buffer.append("\r\n\tnumDeliverEventsUserUpdate: " +numDeliverEventsUserUpdate);
        if(numEventEstablishCallbackException != 0)buffer.append("\r\n\tnumEventEstablishCallbackException: " +numEventEstablishCallbackException);

        if(lastClearedStatistics != null)buffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics );
        if(numReportStatistics != 0)buffer.append("\r\n\tnumReportStatistics: " +numReportStatistics);

        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Stamps the clear time and zeroes the per-path counters. numReportStatistics is kept, so it
     * counts reports across clears.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();

        numUnexportException = 0;
        numEventEstablishCallback = 0;
        numCallbackFinish = 0;
        numPing = 0;
        numUpdate = 0;
        numJobCompleting = 0;
        numCallbackFinishException = 0;
        numInitialState = 0;
        numRMIUpdates = 0;
        numDeliverEventsUserInitialState = 0;
        numDeliverEventsUserUpdate = 0;
        numEventEstablishCallbackException = 0;
    }

    public static void setClassBugs(boolean bool) {
        EventEstablishCallback.classBugs = bool;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

}
