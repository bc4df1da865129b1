/*
 * Gathers one asynchronous return per device into index-aligned arrays of readings, exceptions and
 * timestamps, where a zero timestamp marks an empty slot. A set is handed on once every slot is
 * filled, or early when a slot receives a second return. Before handing it on, it copies the
 * arrays and flags late and missing devices. An AutotuneDispatcher thread then takes the set and
 * passes it through the exported DispositionCallback to the ClientCallback. The lifecycle calls
 * must come in order: jobBegin exports the callback, schedulerBegin starts the dispatcher,
 * completionParameters sizes the arrays, receiveData fills them, schedulerEnd stops the dispatcher
 * and jobEnd unexports the callback. The static counters are shared by every instance and
 * summarized by reportStatistics.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.items.fermidata.ScaledDataHolder;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.util.AcnetErrorException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * AutotuneDisposition asynchronously receives data, collects the returns of a data set and passes complete sets on to a
 * {@link ClientCallback}.
 */
public class AutotuneDisposition extends DataSource
{
    static final long serialVersionUID = 2517359192205612252L;

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case; it turns on the per-call trace messages.
     */
    public static boolean classBugs = Boolean.getBoolean("AutotuneDisposition.classBugs");
    /**
     * These counters are static, so they add up events from every instance in the JVM.
     */
    private static int numRemoteException = 0;
    private static int numSchedulerBegin = 0;
    private static int numSchedulerCanceling = 0;
    private static int numSchedulerEnd = 0;
    private static int numCompletionParameters = 0;
    private static int numClearRepetitiveComplete = 0;
    private static int numReceiveData = 0;
    private static int numBadWhatDaqId = 0;
    private static int numDuplicateData = 0;
    private static int numScalingErrors = 0;
    private static int numDataDispatched = 0;
    private static int numTardyData = 0;
    private static int numMissingData = 0;
    private static int numReceiveDataComplete = 0;
    private static int numReceiveDataRepetitiveComplete = 0;
    private static int numReportStatistics = 0;

    private final String idString;
    /**
     * Milliseconds a return may trail the earliest return of its set; the same limit is used as
     * the maximum age when purging stale slots.
     */
    private final int tardyTime;

    /**
     * This field is not transient, while clientCallback is. When RMI serializes this object, the
     * exported callback is replaced by its stub, so calls made through a copy come back to this
     * JVM.
     */
    private DispositionRMI callback = null;

    private final transient ClientCallback clientCallback;
    /**
     * A new dispatcher exists only between schedulerBegin and schedulerEnd; dispatchData needs it
     * to be non-null.
     */
    private transient AutotuneDispatcher dispatcher = null;

    /**
     * Creates an AutotuneDisposition. A return that arrives later than the tardy time after the earliest return of its data set
     * gets an exception, unless it already has one.
     *
     * @param idString contains a string identifying the client making this data acquisition (mostly for debug messages)
     * @param tardyWait returns an exception after this period (in milliseconds)
     * @param clientCallback receives the dispatched data sets
     */
    public AutotuneDisposition(String idString, int tardyWait, ClientCallback clientCallback)
    {
        super(21);
        this.clientCallback = clientCallback;
        this.idString = idString;
        tardyTime = tardyWait;
    }

    @Override
    public void jobBegin(DaqJob job)
    {
        super.jobBegin(job);
        // Each job wraps clientCallback in a fresh callback and exports it on port 0, meaning any
        // free port. An export failure is only printed.
        callback = new DispositionCallback(clientCallback);
        try
        {
            UnicastRemoteObject.exportObject(callback, 0);
        }
        catch (RemoteException e)
        {
            System.out.println("Unable to export DispositionCallback: " + e);
        }
    }

    @Override
    public void jobEnd()
    {
        super.jobEnd();
        try
        {
            // force=true unexports the callback even while calls on it are still in progress.
            UnicastRemoteObject.unexportObject(callback, true);
        }
        catch (NoSuchObjectException e)
        {
            System.out.println("Unable to unexport DispositionCallback: " + e);
        }
    }

    @Override
    public void schedulerBegin(DataScheduler scheduler)
    {
        ++numSchedulerBegin;
        logMessage("schedulerBegin " + scheduler);
        // Remote delivery runs on the dispatcher thread, so receiveData never waits on the RMI
        // call.
        dispatcher = new AutotuneDispatcher(new AutotuneDispatcher.Callback()
        {
            public void dispatch(double[] readings, AcnetException[] exceptions, long[] timestamps)
            {
                AutotuneDisposition.this.dispatch(readings, exceptions, timestamps);
            }
        });
        dispatcher.start();
        super.schedulerBegin(scheduler);
    }

    @Override
    public void schedulerCanceling(boolean active, int status)
    {
        ++numSchedulerCanceling;
        logMessage("schedulerCanceling " + active + " " + status);
        super.schedulerCanceling(active, status);
    }

    @Override
    public void schedulerEnd(int status)
    {
        ++numSchedulerEnd;
        logMessage("schedulerEnd  status=" + status);
        super.schedulerEnd(status);
        // stop() blocks until the dispatcher thread exits, unless it is called from that thread. A
        // set handed over but not yet taken is dropped, because getData returns null once stopped.
        dispatcher.stop();
        dispatcher = null;
    }

    private transient int devicesExpected = 0;
    /**
     * whatDaqs is sized only in completionParameters and is not reset by initializeReadings, so
     * device descriptions carry over between sets.
     */
    private transient WhatDaq[] whatDaqs = null;
    private transient double[] readings = null;
    private transient AcnetException[] exceptions = null;
    private transient long[] timestamps = null;

    @Override
    public void completionParameters(DataScheduler scheduler, int devicesExpected, boolean isRepetitive)
    {
        ++numCompletionParameters;
        if (classBugs)
            logMessage("completionParameters()  numReturns=" + devicesExpected + "  Repetitive: " + isRepetitive);
        this.devicesExpected = devicesExpected;
        // completionParameters must run before the first receiveData, because timestamps is null
        // until initializeReadings sizes it.
        whatDaqs = new WhatDaq[this.devicesExpected];
        initializeReadings();
        super.completionParameters(scheduler, devicesExpected, isRepetitive);
    }

    @Override
    public void clearRepetitiveComplete()
    {
        ++numClearRepetitiveComplete;
        if (classBugs)
            logMessage("clearRepetitiveComplete()");
        // The arrays are replaced rather than zeroed; sets already dispatched are copies, so they
        // are unaffected.
        initializeReadings();
        super.clearRepetitiveComplete();
    }

    @Override
    public void receiveData(WhatDaq whatDaq, int id, int status, int extra, byte[] data, Date timestamp, CollectionContext context,
            boolean isRepetitive)
    {
        ++numReceiveData;
        if (classBugs)
            logMessage("|" + whatDaq + "| id: " + id + "," + whatDaq.getReceiveDataId() + " " + timestamp);
        // An id outside 0 to devicesExpected-1 is only logged and counted; nothing is stored for
        // it.
        if (id >= 0 && id < timestamps.length)
        {
            whatDaqs[id] = whatDaq;

            // A second return for a filled slot means a new cycle began before the set completed.
            // The partial set is dispatched with its empty slots marked missing, then stale slots
            // are purged against the new time. For example, with tardyTime 100, slots [1000, 0,
            // 1050] and a new return for slot 0 at 1200, the expiration is 1200. Slot 0 (age 200)
            // and slot 2 (age 150) are both cleared.
            if (timestamps[id] != 0L)
            {
                logMessage("Incomplete data return: " + id);
                ++numDuplicateData;
                dispatchData();
                purgeStaleData(timestamp.getTime());
            }

            // The slot is taken over by this return whether or not the purge cleared it.
            timestamps[id] = timestamp.getTime();
            try
            {
                // On a scaling failure the reading keeps its previous value, which is 0.0 after
                // initializeReadings or a purge, and the slot carries the exception.
                readings[id] = scaleData(whatDaq, status, extra, data);
            }
            catch (AcnetException e)
            {
                ++numScalingErrors;
                exceptions[id] = e;
            }

            // After a complete set is dispatched, the purge uses the newest stored timestamp as
            // its expiration. For example, with tardyTime 100 and timestamps [1000, 1020, 1150],
            // slots 0 and 1 are cleared and slot 2 is kept as the start of the next set. If
            // nothing is purged, all arrays are reset.
            if (gotAllData(timestamps))
            {
                dispatchData();
                if (!purgeStaleData())
                    initializeReadings();
            }
            completionCheck(id);
        }
        else
        {
            logMessage("Bad Id: " + id + ", numReturns: " + timestamps.length);
            ++numBadWhatDaqId;
        }
    }

    private void dispatchData()
    {
        // The copies keep later receiveData calls from changing the arrays the dispatcher thread
        // reads. The exception array is copied shallowly.
        double[] readings = copyOf(this.readings);
        AcnetException[] exceptions = copyOf(this.exceptions);
        long[] timestamps = copyOf(this.timestamps);

        // Get the earliest timestamp for the set of returns
        final long baselineTimestamp = min(timestamps);

        // Check for tardy returns
        for (int id = 0; id < timestamps.length; ++id)
        {
            // min ignores zero slots; those are left to the missing-return loop below.
            if (timestamps[id] != 0L)
            {
                // Convert the timestap to an offset (in milliseconds) from the baseline
                long executionTime = (timestamps[id] - baselineTimestamp);
                // For example, with tardyTime 100 and timestamps [1000, 1080, 1150], the offsets
                // are 0, 80 and 150, so only slot 2 is tardy.
                if (executionTime > tardyTime)
                {
                    ++numTardyData;
                    logMessage("Device responding too slowly: " + executionTime + " ms " + getDeviceInfo(id));
                    // An exception already in the slot, from a bad status or a scaling failure,
                    // takes precedence over the tardy one.
                    if (exceptions[id] == null)
                        exceptions[id] = new SimpleAcnetException("Device responding too slowly: " + executionTime + " ms");
                }
            }
        }

        // Check for missing returns
        for (int id = 0; id < timestamps.length; ++id)
        {
            if (timestamps[id] == 0L)
            {
                ++numMissingData;
                logMessage("Device not responding: " + getDeviceInfo(id));
                exceptions[id] = new SimpleAcnetException("Device not responding");
                // A missing slot gets the current time, so every dispatched timestamp is non-zero.
                timestamps[id] = System.currentTimeMillis();
            }
        }
        ++numDataDispatched;
        // The dispatcher holds only one pending set; a set it has not yet taken is overwritten by
        // this one.
        dispatcher.dispatch(readings, exceptions, timestamps);
    }

    private String getDeviceInfo(int deviceIndex)
    {
        // No return has arrived yet for this slot, so only the index can be shown.
        if (whatDaqs[deviceIndex] == null)
            return "(" + deviceIndex + ")";
        AcnetNodeInfo node = whatDaqs[deviceIndex].getNodeInfo();
        if (node != null)
        {
            return whatDaqs[deviceIndex].getNameString() + " " + node.getName() + " " + node.getMaintainer() + " "
                    + node.getDescription();
        }
        return whatDaqs[deviceIndex].getNameString() + " di=" + whatDaqs[deviceIndex].getDeviceIndex() + " pi="
                + whatDaqs[deviceIndex].getPropertyIndex() + " len=" + whatDaqs[deviceIndex].getLength() + " offset="
                + whatDaqs[deviceIndex].getOffset();
    }

    private boolean purgeStaleData(long maxTimestamp)
    {
        // The expiration is the largest of all stored timestamps and maxTimestamp. Zero slots
        // cannot raise it, and they are skipped by the test below.
        final long expirationTime = max(timestamps, maxTimestamp);
        boolean dataPurged = false;
        for (int i = 0; i < timestamps.length; i++)
        {
            if (timestamps[i] != 0L && expirationTime - timestamps[i] > tardyTime)
            {
                readings[i] = 0.0;
                exceptions[i] = null;
                timestamps[i] = 0L;
                dataPurged = true;
            }
        }
        return dataPurged;
    }

    private boolean purgeStaleData()
    {
        // With 0 as the initial value, the expiration is simply the newest stored timestamp.
        return purgeStaleData(0L);
    }

    private void initializeReadings()
    {
        readings = new double[devicesExpected];
        exceptions = new AcnetException[devicesExpected];
        timestamps = new long[devicesExpected];
    }

    /**
     * A non-zero status fails before any scaling is tried. A BasicStatus result yields its raw
     * integer, and anything else must be a ScaledDataHolder holding a Double. Any other type
     * raises ClassCastException, which is rethrown as a SimpleAcnetException.
     */
    private Double scaleData(WhatDaq whatDaq, int status, int plusCycle, byte[] data) throws AcnetException
    {
        if (status != 0)
            throw new AcnetErrorException(status);
        ScaledData scaledData = null;
        try
        {
            scaledData = whatDaq.scaleForFermiDataDisposition(data, plusCycle);
            if (scaledData instanceof BasicStatus)
                return (double) ((BasicStatus) scaledData).getRawInt();
            return (Double) ((ScaledDataHolder) scaledData).getScaledData();
        }
        catch (ClassCastException e)
        {
            if (scaledData != null)
                logMessage("Bad scaled data: " + scaledData.getClass());
            throw new SimpleAcnetException("Data scaled to something other than a scaler", e);
        }
        catch (RuntimeException e)
        {
            throw new SimpleAcnetException("Unexpected exception scaling data", e);
        }
    }

    /**
     * Returns true for an empty array.
     */
    private static boolean gotAllData(long[] timestamps)
    {
        for (long timestamp : timestamps)
            if (timestamp == 0L)
                return false;
        return true;
    }

    private static double[] copyOf(double[] data)
    {
        return Arrays.copyOf(data, data.length);
    }

    private static long[] copyOf(long[] data)
    {
        return Arrays.copyOf(data, data.length);
    }

    private static <T> T[] copyOf(T[] data)
    {
        return Arrays.copyOf(data, data.length);
    }

    private static long min(long[] values)
    {
        return min(values, Long.MAX_VALUE);
    }

    /**
     * Zero entries are skipped, so an array of only zeros returns initial unchanged.
     */
    private static long min(long[] values, long initial)
    {
        long minimum = initial;
        for (long value : values)
            if (value != 0L)
                minimum = Math.min(minimum, value);
        return minimum;
    }

    private static long max(long[] values, long initial)
    {
        long maximum = initial;
        for (long value : values)
            maximum = Math.max(maximum, value);
        return maximum;
    }

    /**
     * Runs on the dispatcher thread. A RemoteException is counted and logged, and connectionLost
     * is called instead of rethrowing.
     */
    private void dispatch(double[] readings, AcnetException[] exceptions, long[] timestamps)
    {
        try
        {
            callback.receiveData(readings, exceptions, timestamps);
        }
        catch (RemoteException e)
        {
            ++numRemoteException;
            logMessage("Unable to send receiveData: " + e);
            connectionLost();
        }
    }

    @Override
    public void receiveDataComplete()
    {
        ++numReceiveDataComplete;
        if (classBugs)
            logMessage("receiveDataComplete()");
        super.receiveDataComplete();
    }

    @Override
    public void receiveDataRepetitiveComplete()
    {
        ++numReceiveDataRepetitiveComplete;
        if (classBugs)
            logMessage("receiveDataRepetitiveComplete()");
        super.receiveDataRepetitiveComplete();
    }

    @Override
    public void setSuppressRMICallback()
    {
        if (classBugs)
            logMessage("RMI callback suppressed");
        super.setSuppressRMICallback();
    }

    @Override
    public String toString()
    {
        return "AutotuneDisposition";
    }

    private final static Format dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    private void logMessage(String message)
    {
        System.out.println(dateFormat.format(new Date()) + " " + this + " (" + idString + ") " + message);
    }

    /**
     * Sets the class debug flag
     *
     * @param classBugs the new value of the class debug flag
     */
    public static void setClassBugs(boolean classBugs)
    {
        AutotuneDisposition.classBugs = classBugs;
    }

    /**
     * Returns the class debug flag
     *
     * @return the class debug flag
     */
    public static boolean isClassBugs()
    {
        return classBugs;
    }

    /**
     * Reports the non-zero event counters of all AutotuneDispositions.
     *
     * @return the statistics report
     */
    public static synchronized String reportStatistics()
    {
        ++numReportStatistics;
        StringBuilder message = new StringBuilder("AutotuneDisposition statistics:");
        if (numRemoteException != 0)
            message.append("\n\tnumRemoteException: " + numRemoteException);
        if (numSchedulerBegin != 0)
            message.append("\n\tnumSchedulerBegin: " + numSchedulerBegin);
        if (numSchedulerCanceling != 0)
            message.append("\n\tnumSchedulerCanceling: " + numSchedulerCanceling);
        if (numSchedulerEnd != 0)
            message.append("\n\tnumSchedulerEnd: " + numSchedulerEnd);
        if (numCompletionParameters != 0)
            message.append("\n\tnumCompletionParameters: " + numCompletionParameters);
        if (numClearRepetitiveComplete != 0)
            message.append("\n\tnumClearRepetitiveComplete: " + numClearRepetitiveComplete);
        if (numReceiveData != 0)
            message.append("\n\tnumReceiveData: " + numReceiveData);
        if (numBadWhatDaqId != 0)
            message.append("\n\tnumBadWhatDaqId: " + numBadWhatDaqId);
        if (numDuplicateData != 0)
            message.append("\n\tnumDuplicateData: " + numDuplicateData);
        if (numScalingErrors != 0)
            message.append("\n\tnumScalingErrors: " + numScalingErrors);
        if (numDataDispatched != 0)
            message.append("\n\tnumDataDispatched: " + numDataDispatched);
        if (numTardyData != 0)
            message.append("\n\tnumTardyData: " + numTardyData);
        if (numMissingData != 0)
            message.append("\n\tnumMissingData: " + numMissingData);
        if (numReceiveDataComplete != 0)
            message.append("\n\tnumReceiveDataComplete: " + numReceiveDataComplete);
        if (numReceiveDataRepetitiveComplete != 0)
            message.append("\n\tnumReceiveDataRepetitiveComplete: " + numReceiveDataRepetitiveComplete);
        if (numReportStatistics != 0)
            message.append("\n\tnumReportStatistics: " + numReportStatistics);
        return message + "\n";
    }

    /**
     * This is the object exported in jobBegin; receiveData forwards each set unchanged to the
     * ClientCallback given to the constructor.
     */
    private static class DispositionCallback implements DispositionRMI
    {
        private final ClientCallback clientCallback;

        public DispositionCallback(ClientCallback clientCallback)
        {
            this.clientCallback = clientCallback;
        }

        /**
         * The body is empty; only whether the remote call returns or throws RemoteException
         * carries information.
         */
        public void ping() throws RemoteException
        {
        }

        public void receiveData(double[] readings, AcnetException[] exceptions, long[] timestamps) throws RemoteException
        {
            clientCallback.receiveData(readings, exceptions, timestamps);
        }
    }

    /**
     * Extending Remote and declaring RemoteException on each method is what RMI requires to export
     * the interface.
     */
    private interface DispositionRMI extends Remote
    {
        void ping() throws RemoteException;

        void receiveData(double[] readings, AcnetException[] exceptions, long[] timestamps) throws RemoteException;
    }

    /**
     * Implemented by the user of this class; from dispatch it is called on the dispatcher thread.
     */
    public interface ClientCallback
    {
        void receiveData(double[] readings, AcnetException[] exceptions, long[] timestamps);
    }
}
