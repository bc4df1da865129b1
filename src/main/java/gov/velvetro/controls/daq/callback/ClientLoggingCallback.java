/*
 * Receives batches of ACNET status entries from the server over RMI and hands them, one entry at a
 * time, to the AcnetErrorCallback taken from the item, using a dedicated delivery thread. The
 * constructor exports the object and starts that thread. statusReturns appends each incoming array
 * to the callbacks queue and wakes the thread, which drains the queue in arrival order.
 * callbackFinish unexports the object, waits through jobCompleting until the queue has drained,
 * then sets jobOver so the thread exits. Static counters shared by all instances tally each path;
 * reportStatistics reads them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.LinkedList;

/**
 * ClientLoggingCallback provides an RMI connection from the server back to
 * the client for callbacks which inform the client about ACNET errors that
 * occur while scheduling requests for that client.
 * 
 *
 */
public class ClientLoggingCallback implements ClientLoggingRMI, DaqJobCompleting, CallbackFinish, Serializable {
    
    private static final transient long serialVersionUID = 1L;

    /**
     * When true, each step prints a trace line to standard output. The flag is set through
     * setClassBugs and shared by every instance.
     */
    private static transient boolean classBugs = false;

    /**
     * These counters are shared across all instances and only tally calls. clearStatistics zeroes
     * every one of them except numReportStatistics.
     */
    private static transient int numClientLoggingCallback = 0;
    private static transient int numCallbackFinish = 0;
    private static transient int numCallbackFinishException = 0;
    private static transient int numJobCompleting = 0;
    private static transient int numJobCompletingDone = 0;
    private static transient int numUnexportException = 0;
    private static transient int numCheckStatus = 0;
    private static transient int numClientLoggingCallbackException = 0;
    private static transient int numDeliverStatus = 0;
    private static transient int numSetSchedulerInterface = 0;
    private static transient int numStatusReturns = 0;
    private static transient int numReportStatistics = 0;
    /**
     * Time of the last clearStatistics call. It is null until that method first runs, and while
     * null reportStatistics leaves it out.
     */
    private static Date lastClearedStatistics = null;

    private ClientLoggingItem item;
    private AcnetErrorCallback errorCallback;
    /**
     * Copied from the item. When false, entries whose error status is 0 are skipped rather than
     * delivered.
     */
    private boolean doReportSuccess;
    // callbacks is filled by statusReturns and emptied by the deliverCallbacks thread
    private transient LinkedList<ClientLoggingItem.ClientLoggingEntry[]> callbacks 
    = new LinkedList<ClientLoggingItem.ClientLoggingEntry[]>();
    /**
     * Set by callbackFinish after the queue has drained. The delivery thread returns once it finds
     * the queue empty with this set.
     */
    private transient boolean jobOver = false;
    
    /**
     * Appended to the delivery thread's name.
     */
    private transient int nextThreadId = 0;

    /**
     * Volatile so that jobCompleting, which runs on another thread, sees the started thread. It
     * stays null if export fails.
     */
    private transient volatile Thread deliveryThread = null;

    private transient DataSchedulerInterface scheduler = null;

    /**
     * Creates a new ClientLoggingCallback which will call the acnetError method of the provided
     * callback to inform the client about ACNET errors resulting from requests scheduled for
     * this callback through the provided item.
     * @param item
     */
    public ClientLoggingCallback(ClientLoggingItem item) {
        super();

        if(classBugs)System.out.println("ClientLoggingCallback, item: " + item);

        numClientLoggingCallback++;

        this.item = item;
        // errorCallback and doReportSuccess are read once here, and deliverCallbacks uses these
        // copies.
        this.errorCallback = item.getCallback();
        this.doReportSuccess = item.doReportSuccess();

        try {
            // Port 0 lets RMI choose an anonymous port. If export throws, the delivery thread is
            // never started, deliveryThread stays null, and jobCompleting returns at once.
            UnicastRemoteObject.exportObject(this, 0);

            Thread t = new Thread(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("ClientLoggingCallback_" + nextThreadId);
                    deliverCallbacks();
                }
            });
            deliveryThread = t;
            t.start();
        }
        catch(Exception e) {
            numClientLoggingCallbackException++;
            System.out.println("Cannot export ClientLoggingCallback " +e);
        }
    }

    /**
     * Clean up the callback by unexporting the remote object
     */
    public void callbackFinish() {
        numCallbackFinish++;

        try {
            if(classBugs)System.out.println("ClientLoggingCallback: unexporting remote object");
            try {
                // Passing true unexports even while remote calls are in progress. A failure is
                // only counted, so finishing continues.
                UnicastRemoteObject.unexportObject(this, true);
            }
            catch(Exception ignore) {numUnexportException++; }
            // Blocks until every queued batch has been handed to errorCallback, or until the
            // delivery thread has ended. Only after that is jobOver set.
            jobCompleting(null, 0);
            jobOver = true;
            // Wakes the delivery thread, which is waiting on the empty queue, so it sees jobOver
            // and returns.
            synchronized(callbacks) {
                callbacks.notify();
            }
        }
        catch(Exception e) {
            numCallbackFinishException++;
            System.out.println("ClientLoggingCallback " +e);
        }
    }

    /**
     * Ping method for remote diagnostics 
     */
    public void ping() {
    }

    /**
     * RMI interface to add errors to queue for ACNET callback 
     */
    public void statusReturns(ClientLoggingItem.ClientLoggingEntry[] e) {
        if(classBugs)System.out.println("ClientLoggingCallback, statusReturns");
        numStatusReturns++;
        // With no callback nothing is queued, so jobCompleting finds the queue empty and returns
        // at once.
        if(errorCallback == null) return; // nothing to deliver to
        synchronized(callbacks) {
            // The array is queued as one unit. If the delivery thread is in the middle of a batch,
            // this call waits for the lock until that whole batch has been delivered.
            callbacks.add(e);
            callbacks.notify();
        }
    }

    /* (non-Javadoc)
     * @see gov.velvetro.controls.daq.callback.ClientLoggingRMI#setSchedulerInterface(gov.velvetro.controls.daq.schedulers.DataSchedulerInterface)
     */
    public void setSchedulerInterface(DataSchedulerInterface scheduler) {
        numSetSchedulerInterface++;
        this.scheduler = scheduler;
        // Forwards the same reference to the item.
        item.setSchedulerInterface(this.scheduler);
    }

    /**
     * Method to remove errors from the queue and deliver the ACNET error
     * data to the errorCallback 
     */
    private void deliverCallbacks() {
        ClientLoggingItem.ClientLoggingEntry[] entries;
        while(true) {
            synchronized(callbacks) {
                // The loop re-checks after every wake-up, including the bare notify from
                // callbackFinish, which arrives with nothing queued.
                while(callbacks.isEmpty()) {
                    if(jobOver) return;
                    try {
                        callbacks.wait();
                    }
                    catch(InterruptedException e) {
                        // An interrupt does not end the thread. It pauses for 100 ms and then
                        // re-checks the queue.
                        try {
                            Thread.sleep(100);
                        }
                        catch(Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                // Batches come out in the same order that statusReturns added them.
                entries = callbacks.removeFirst();
                if(classBugs)System.out.println("ClientLoggingCallback, deliverCallbacks length: " + entries.length);
                // The whole batch is delivered while the lock is held. So jobCompleting, which
                // checks under the same lock, cannot see an empty queue until every entry removed
                // here has been passed on.
                for(int i=0; i<entries.length; i++) {
                    numCheckStatus++;
                    // Example: an array with statuses [0, 7, 0] delivers only the 7 when
                    // doReportSuccess is false, and all three entries when it is true.
                    if(doReportSuccess == false) {
                        int status = entries[i].getErrorStatus();
                        if(status == 0) continue;
                    }
                    // deliver error information to AcnetErrorCallback
                    numDeliverStatus++;
                    errorCallback.acnetError(entries[i], entries[i].getErrorStatus());
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see gov.velvetro.controls.daq.acquire.DaqJobCompleting#jobCompleting(gov.velvetro.controls.daq.acquire.DaqJob, int)
     */
    public void jobCompleting(DaqJob job, int reason) {
        // Ignores job and reason. It yields until the last array has been taken off the queue,
        // or the delivery thread has ended.
        numJobCompleting++;
        if(classBugs)System.out.println("ClientLoggingCallback, jobCompleting begin");
        while (true) {
            synchronized (callbacks) {
                // An empty queue seen under the lock also means no batch is mid-delivery, because
                // delivery holds this lock.
                if (callbacks.isEmpty()) break;
            }
            Thread d = deliveryThread;
            // A null or dead thread ends the wait. This covers a failed export and a delivery
            // thread that stopped on an exception, either of which would otherwise leave a
            // nonempty queue spinning here forever.
            if (d == null || !d.isAlive()) break;
            Thread.yield();
        }
        if(classBugs)System.out.println("ClientLoggingCallback, jobCompleting end");
        numJobCompletingDone++;
    }

    public static void setClassBugs(boolean bool) {
        ClientLoggingCallback.classBugs = bool;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Appends a CRLF line for each nonzero counter only. numReportStatistics is bumped first, so
     * its line appears. Example: after two constructions and a first report, the output is the
     * header, numClientLoggingCallback: 2 and numReportStatistics: 1.
     */
    public static String reportStatistics() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nClientLoggingCallback: ");

        numReportStatistics++;

        if(numClientLoggingCallback != 0)buffer.append("\r\nnumClientLoggingCallback: " +numClientLoggingCallback);
        if(numCallbackFinish != 0)buffer.append("\r\nnumCallbackFinish: " +numCallbackFinish);
        if(numCallbackFinishException != 0)buffer.append("\r\nnumCallbackFinishException: " +numCallbackFinishException);
        if(numJobCompleting != 0)buffer.append("\r\nnumJobCompleting: " +numJobCompleting);
        if(numJobCompletingDone != 0)buffer.append("\r\nnumJobCompletingDone: " +numJobCompletingDone);

        if(numUnexportException != 0)buffer.append("\r\nnumUnexportException: " +numUnexportException);
        if(numClientLoggingCallbackException != 0)buffer.append("\r\nnumClientLoggingCallbackException: " +numClientLoggingCallbackException);
        if(numSetSchedulerInterface != 0)buffer.append("\r\nnumSetSchedulerInterface: " +numSetSchedulerInterface);
        if(numStatusReturns != 0)buffer.append("\r\nnumStatusReturns: " +numStatusReturns);
        if(numCheckStatus != 0)buffer.append("\r\nnumCheckStatus: " +numCheckStatus);
        if(numDeliverStatus != 0)buffer.append("\r\nnumDeliverStatus: " +numDeliverStatus);

        if(lastClearedStatistics != null)buffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics );
        if(numReportStatistics != 0)buffer.append("\r\nnumReportStatistics: " +numReportStatistics);

        return buffer.toString();
    }

    /**
     * Stamps the clear time and zeroes the per-path counters. numReportStatistics is left alone,
     * so it keeps counting reports across clears.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();

        numClientLoggingCallback = 0;
        numCallbackFinish = 0;
        numCallbackFinishException = 0;
        numJobCompleting = 0;
        numJobCompletingDone = 0;

        numUnexportException = 0;
        numClientLoggingCallbackException = 0;
        numSetSchedulerInterface = 0;
        numStatusReturns = 0;
        numCheckStatus = 0;
        numDeliverStatus = 0;
    }
}
