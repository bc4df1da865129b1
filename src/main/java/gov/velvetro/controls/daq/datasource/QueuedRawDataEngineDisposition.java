/*
 * Queues raw device readings and hands them, one at a time and in arrival order, to
 * queuedRawDataDelivery on a separate thread, which by default only logs them. schedulerBegin
 * creates the queue and starts that thread, completionParameters sizes the per-device
 * first-delivery flags, and receiveData copies each reading into the queue, dropping unchanged
 * repeats when monitorChange is set. schedulerEnd or receiveDataComplete stop intake, wait for the
 * queue to drain and then let the thread exit. Static counters, shared by all instances, feed
 * reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/** Collect some data and forward it to the
engine.
 */
public class QueuedRawDataEngineDisposition extends MonitorChangeDisposition implements SchedulerState {

    private static final long serialVersionUID = 1;

    /**
     * These counters are static, so they add up across every instance in the JVM until
     * clearStatistics resets them.
     */
    private static transient int numNoQueueRawMonitorChange = 0;
    private static transient int numQueueRaw = 0;
    private static transient int numDeliverRaw = 0;
    private static transient int numRawDeliveryQueueFull = 0;
    private static transient int numQueuedRawDataDelivery = 0;
    private static transient int numReportStatistics = 0;
    private static transient long lastQueueSizeReport = System.currentTimeMillis();
    private static Date lastClearedStatistics = null;
    /**
     * Per-instance drop count and time of the last queue-full message, which limits that message
     * to once per ten minutes.
     */
    private transient int countRawDeliveryQueueFull = 0;
    private transient long lastRawDeliveryQueueFull = 0;

    /**
     * Details are printed only when the gap since the last printed failure exceeds failCount times
     * ten seconds; e.g. the third failure needs more than 30 seconds, so repeated failures are
     * logged less and less often.
     */
    public void informRawDeliveryFailed(String what, Exception e) {
        deliverRawExceptionCount += 1;
        if (lastDeliverRawExceptionDetails == null
                || System.currentTimeMillis() - lastDeliverRawExceptionDetails.getTime() > (deliverRawExceptionCount * 10 * 1000L)) {
            System.out.println("QueuedRawDataEngineDisposition, " + what + ", failCount: " + deliverRawExceptionCount + ", " + e);
            lastDeliverRawExceptionDetails = new Date();
            Thread.dumpStack();
        }
    }

    // The read delivery queue.
    private transient int deliverRawExceptionCount = 0;
    /**
     * Time of the last printed failure; null means the next failure always prints.
     */
    private transient Date lastDeliverRawExceptionDetails = null;
    /**
     * Created by schedulerBegin and used as the lock and wait/notify monitor between receiveData,
     * the delivery thread and emptyRawDeliveryQueue.
     */
    private transient LinkedList<QueuedRawData> rawDeliveryQueue = null;
    /**
     * Complete tells the delivery thread to exit; shutdown makes receiveData ignore further data
     * and emptyRawDeliveryQueue return at once.
     */
    private transient boolean rawDeliveryQueueComplete = false;
    private transient boolean rawDeliveryQueueShutdown = false;
    // The Queued Raw flags get allocated to number of devices.
    private transient boolean[] onceDelivered = null;
    // if not true, we'll suppress monitorChanges
    private boolean monitorChange;

    /**
     * Keeps its own copy of monitorChange, which receiveData consults and setMonitorChange
     * changes, besides passing it to the superclass.
     */
    public QueuedRawDataEngineDisposition(boolean monitorChange) {
        super(10, monitorChange);
        this.monitorChange = monitorChange;
    }

    /**
     * Must run before receiveData, since receiveData locks on the queue made here; each call
     * starts a fresh queue, clears both flags and starts one delivery thread.
     */
    public void schedulerBegin(DataScheduler ds) {
        rawDeliveryQueue = new LinkedList<QueuedRawData>();
        rawDeliveryQueueComplete = false;
        rawDeliveryQueueShutdown = false;
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        if (QueuedRawDataEngineDisposition.classBugs) {
                            System.out.println("QueuedRawDataEngineDisposition, allocated rawDeliveryQueue");
                        }
                        Thread.currentThread().setName("QueuedRawDataEngineDispositionDelivery");
                        // Each pass takes one item under the lock; wait releases the lock until
                        // receiveData or emptyRawDeliveryQueue notifies, after which the
                        // completion flag is rechecked before looping.
                        while (true) {
                            QueuedRawData qrd = null;
                            synchronized (rawDeliveryQueue) {
                                if (rawDeliveryQueueComplete) {
                                    break;
                                }
                                if (rawDeliveryQueue.isEmpty()) {
                                    try {
                                        rawDeliveryQueue.wait();
                                    }
                                    catch (Exception e) {
                                        System.out.println(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (rawDeliveryQueueComplete) {
                                        break;
                                    }
                                    continue;
                                }
                                numDeliverRaw++;
                                qrd = rawDeliveryQueue.removeFirst();
                            }
                            // Delivery runs outside the lock so a slow callback does not block
                            // receiveData; a thrown exception is counted and logged and the loop
                            // carries on with the next item.
                            try {
                                if (qrd != null) {
                                    queuedRawDataDelivery(qrd.device, qrd.error, qrd.data, qrd.timestamp, qrd.context, qrd.isChanged);
                                }
                            }
                            catch (Exception e) {
                                informRawDeliveryFailed("callback", e);
                            }
                        }
                    }
                }
                ).start();
    }

    /**
     * Future implementations can do other things with queued, raw data
     * values.
     *
     * @param timeStamp Date associate with the data.
     */
    public void queuedRawDataDelivery(WhatDaq deviceListRequested, int status, byte[] rawData, Date timeStamp, CollectionContext context, boolean isChanged) {
        // With classBugs on, logs the status as up to four hex digits (status -1 gives "ffff") and
        // at most the first 20 data bytes, each masked to 0..255 so a byte -1 prints as "ff".
        numQueuedRawDataDelivery++;
        if (classBugs) {
            StringBuffer sb = new StringBuffer();
            sb.append("QueuedRawDataDelivery, " + deviceListRequested);
            sb.append("\r\n\terr: " + Integer.toHexString(status & 0xffff) + ", at: " + timeStamp + ", from: " + context + ", changed: " + isChanged + "\r\n\t");
            int d = rawData.length;
            if (d > 20) {
                d = 20;
            }
            for (int i = 0; i < d; i++) {
                sb.append(" " + Integer.toHexString(rawData[i] & 0xff));
            }
            System.out.println(sb.toString());
        }
    }

    /**
     * Draining first means every queued item reaches queuedRawDataDelivery before the queuedRawEnd
     * hook runs.
     */
    public void schedulerEnd(int count) {
        if (classBugs) {
            System.out.println("QueuedRawDataEngineDisposition, schedulerEnd holding up until rawDeliveryQueueComplete");
        }
        emptyRawDeliveryQueue();
        queuedRawEnd(count);
    }

    /**
     * Hook called once the queue has drained; by default it only logs.
     */
    public void queuedRawEnd(int count) {
        if (classBugs) {
            System.out.println("QueuedRawDataEngineDisposition, queuedRawEnd");
        }
    }

    /**
     * onceDelivered gets one flag per expected return, so the device index given to receiveData
     * must lie in 0..count-1; the device list comes from casting the scheduler's item to
     * DaqDataItem.
     */
    public void completionParameters(DataScheduler ds, int count, boolean repetitive) {
        super.completionParameters(ds, count, repetitive);
        onceDelivered = new boolean[count];
        Arrays.fill(onceDelivered, false);
        queuedRawBegin(ds, ((DaqDataItem) ds.getItem()).whatDaqs(0, this, ds), count, repetitive);
    }

    /**
     * Hook given the requested devices before data arrives; by default it only lists them when
     * classBugs is on.
     */
    public void queuedRawBegin(DataScheduler ds, Vector<Serializable> deviceList, int count, boolean repetitive) {
        if (classBugs) {
            System.out.println("QueuedRawDataEngineDisposition, queuedRawBegin, numReturns: " + count + ", repetitive: " + repetitive);
            Iterator i = deviceList.iterator();
            while (i.hasNext()) {
                System.out.println("\t" + i.next());
            }
        }
    }

    /**
     * Same draining as schedulerEnd but without the queuedRawEnd hook.
     */
    public void receiveDataComplete() {
        if (classBugs) {
            System.out.println(toString() + "receiveDataComplete");
        }
        emptyRawDeliveryQueue();
    }

    public void emptyRawDeliveryQueue() {
        // The shutdown flag makes this run once; a later schedulerEnd after receiveDataComplete
        // returns here at once and goes straight to queuedRawEnd.
        if (rawDeliveryQueueShutdown) {
            return;
        }
        if (classBugs) {
            System.out.println(toString() + "emptyRawDeliveryQueue-->begin");
        }
        rawDeliveryQueueShutdown = true;
        // While items remain, the delivery thread is nudged and this thread sleeps 30 ms; once the
        // queue is empty, complete is set and the thread woken so it exits, which also ends this
        // loop. A null queue skips the loop.
        while (rawDeliveryQueue != null && (rawDeliveryQueue.size() > 0 || !rawDeliveryQueueComplete)) {
            try {
                if (rawDeliveryQueue.size() > 0) {
                    synchronized (rawDeliveryQueue) {
                        rawDeliveryQueue.notify();
                    }
                    Thread.sleep(30);
                }
                else {
                    if (classBugs) {
                        System.out.println("QueuedRawDataEngineDisposition, setting rawDeliveryQueueComplete");
                    }
                    rawDeliveryQueueComplete = true;
                    synchronized (rawDeliveryQueue) {
                        rawDeliveryQueue.notify();
                    }
                    if (classBugs) {
                        System.out.println("QueuedRawDataEngineDisposition, finished waiting on rawDeliveryQueueRMIComplete");
                    }
                }
            }
            catch (Exception e) {
            }
        }
        if (classBugs) {
            System.out.println(toString() + "emptyRawDeliveryQueue-->finish");
        }
    }

    /**
     * Every call that gets past the shutdown check ends in completionCheck, whether its reading
     * was queued, suppressed or dropped.
     */
    public void receiveData(WhatDaq deviceListRequested, int device,
            int status, int offset, byte[] data,
            Date timeStamp, CollectionContext context, boolean isChanged) {
        if (rawDeliveryQueueShutdown) {
            return; // ignore data after completion.
        }
        // A reading is suppressed only if it is unchanged, monitorChange is on and this device has
        // already delivered once, so each device's first reading always goes through.
        if (!isChanged && monitorChange && onceDelivered[device]) {
            System.out.println(" " + numReturns);
            if (classBugs) {
                System.out.println("QueuedRawDataEngineDisposition could suppress " + deviceListRequested);
            }
            numNoQueueRawMonitorChange++;
        }
        else {
            if (classBugs) {
                System.out.println(toString() + deviceListRequested + " id: " + device + ',' + deviceListRequested.getReceiveDataId() + " err: " + Integer.toHexString(status) + " " + timeStamp);
            }
            byte[] qdata;
            // Status 0 copies getLength() bytes starting at offset, e.g. offset 8 and length 4
            // copy data[8..11]; any error status queues an empty array instead.
            if (status == 0) {
                qdata = new byte[deviceListRequested.getLength()];
                System.arraycopy(data, offset, qdata, 0, deviceListRequested.getLength());
            }
            else {
                qdata = new byte[0];
            }
            synchronized (rawDeliveryQueue) {
                // The cap scales with the expected returns: numReturns 3 gives 300, so a reading
                // arriving while more than 300 are waiting is dropped and counted.
                int nominalMaxRawDelivery = numReturns * 100;
                if (rawDeliveryQueue.size() > nominalMaxRawDelivery)
                {
                    numRawDeliveryQueueFull += 1;
                    countRawDeliveryQueueFull += 1;
                    // lastRawDeliveryQueueFull starts at 0, so the first overflow prints and later
                    // ones print at most every 600,000 ms.
                    if (System.currentTimeMillis() - lastRawDeliveryQueueFull > 1000 * 60 * 10) {
                        lastRawDeliveryQueueFull = System.currentTimeMillis();
                        System.out.println("QueuedRawData, queueFull including: " + deviceListRequested + " at " + new Date());
                    }
                }
                else {
                    // The report timestamp advances when the queue is over half the cap or a
                    // minute has passed, but the size prints only when classBugs is on.
                    if (rawDeliveryQueue.size() > nominalMaxRawDelivery / 2
                            || System.currentTimeMillis() - lastQueueSizeReport > 60 * 1000L) {
                        lastQueueSizeReport = System.currentTimeMillis();
                        if (classBugs) {
                            System.out.println("QueuedRawData rawDeliveryQueue.size(): " + rawDeliveryQueue.size() + " at " + new Date());
                        }
                    }
                    // A device's first queued reading is always marked changed; later ones carry
                    // the caller's isChanged.
                    rawDeliveryQueue.add(new QueuedRawData(deviceListRequested, status, qdata, timeStamp, context,
                            (onceDelivered != null && onceDelivered[device]) ? isChanged : true));
                    rawDeliveryQueue.notify();
                }
            }
            // Marked after queuing, and also when the reading was dropped for a full queue.
            if (onceDelivered != null) {
                onceDelivered[device] = true;
            }
        }
        completionCheck(device);
    }

    public void setMonitorChange(boolean yesno) {
        monitorChange = yesno;
    }

    public boolean isMonitorChange() {
        return monitorChange;
    }

    public static void setClassBugs(boolean yesno) {
        classBugs = yesno;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }
    /**
     * One switch for all instances that turns on the diagnostic printing throughout this class.
     */
    public static boolean classBugs = false;

    public String toString() {
        return "QueuedRawDataEngineDisposition";
    }

    /**
     * Lists only non-zero counters; numReportStatistics is incremented first, so it always
     * appears.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nQueuedRawDataEngineDisposition:");
        if (numNoQueueRawMonitorChange != 0) {
            sb.append("\r\n\tnumNoQueueRawMonitorChange: " + numNoQueueRawMonitorChange);
        }
        if (numQueueRaw != 0) {
            sb.append("\r\n\tnumQueueRaw: " + numQueueRaw);
        }
        if (numDeliverRaw != 0) {
            sb.append("\r\n\tnumDeliverRaw: " + numDeliverRaw);
        }
        if (numQueuedRawDataDelivery != 0) {
            sb.append("\r\n\tnumQueuedRawDataDelivery: " + numQueuedRawDataDelivery);
        }
        if (numRawDeliveryQueueFull != 0) {
            sb.append("\r\n\tnumRawDeliveryQueueFull: " + numRawDeliveryQueueFull);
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
     * Resets the delivery counters and records when, but leaves numReportStatistics running.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numNoQueueRawMonitorChange = 0;
        numQueueRaw = 0;
        numDeliverRaw = 0;
        numQueuedRawDataDelivery = 0;
        numRawDeliveryQueueFull = 0;
    }

    /**
     * One queued delivery; as an inner class each item also holds a reference to its disposition.
     */
    class QueuedRawData implements Serializable {

        private static final long serialVersionUID = 0x5ede58a683a0d8dfL;
        WhatDaq device;
        int error;
        byte[] data;
        Date timestamp;
        CollectionContext context;
        boolean isChanged;

        public QueuedRawData(WhatDaq device, int error, byte[] data, Date timestamp, CollectionContext context, boolean isChanged) {
            this.device = device;
            this.data = data;
            this.timestamp = timestamp;
            this.error = error;
            this.context = context;
            this.isChanged = isChanged;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("QueuedRawData, ");
            sb.append("\r\n\tdevice: " + device);
            sb.append("\r\n\tdata length: " + data.length);
            sb.append("\r\n\ttimestamp: " + timestamp);
            sb.append("\r\n\terror: " + error);
            sb.append("\r\n\tcontext: " + context);
            sb.append("\r\n\tisChanged: " + isChanged);
            return sb.toString();
        }
    }

    /**
     * More than one argument prints usage and exits; no argument keeps the default engine, and one
     * argument names it.
     */
    public static void main(String[] argv) {
        String engine = "daq-engine.example";
        if (argv.length > 1) {
            System.out.println("Usage: java QueuedRawDataEngineDisposition <engine name>");
            System.out.println("\tDefault engine = " + engine);
            System.exit(0);
        }
        if (argv.length < 1) {
            // use default engine;
        }
        else {
            engine = argv[0];
        }
        System.out.println("Using engine = " + engine);

        AcceleratorSource source = new AcceleratorSource();
        // Built with monitorChange false, so no unchanged readings are suppressed in this run.
        QueuedRawDataEngineDisposition disposition = new QueuedRawDataEngineDisposition(false);

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new AcceleratorDeviceOnEvent("G_SYBSET[0:1]", new StateEvent("V:PING", (byte) 4)));
        item.addDevice(new AcceleratorDeviceOnEvent("m:outtmp", new StateEvent("V:PING", (byte) 4)));
        item.addDevice(new AcceleratorDeviceOnEvent("G_SYBSET[0:1]", new StateEvent("V:PING", 0, 0L, (byte) 1)));
        item.addDevice(new AcceleratorDeviceOnEvent("G_SYBSET[1:2]", new StateEvent("V:PING", 1, 0L, (byte) 1)));
        item.addDevice(new AcceleratorDeviceOnEvent("G_SYBSET[0:10]", new DeltaTimeEvent(5000L)));
        item.addDevice(new AcceleratorDeviceOnEvent("m:outtmp", new StateEvent("V:PING", 1, 0L, (byte) 1)));
        DaqJobControl control = new DaqJobControl(null, null, null, true);

        // The engine user name is this class name joined to the current OS user name.
        DaqUser user = DaqWho.getEngineDaqUser("QueuedRawDataEngineDisposition_" + System.getProperty("user.name"), engine);

        // job.start and waitForCompletion drive the disposition's callbacks; waitForCompletion
        // blocks until the job finishes, and any failure is printed with its stack trace.
        DaqJob job = new DaqJob(source, disposition, item, new EmptyDataEvent(), user, control);
        try {
            job.start();
            job.waitForCompletion();
        }
        catch (Exception e) {
            System.out.println("QueuedRawDataEngineDisposition " + e);
            e.printStackTrace();
        }
    }
}
