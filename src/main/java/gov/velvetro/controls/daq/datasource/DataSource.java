package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.GenericRMI;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.AcceleratorPoolScheduler;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 *  Base class defining the data collection characteristics for an agent seeking 
 *  <code>DaqPacket</code> collection.
 */

public class DataSource implements Serializable, ReceiveData, DaqJobStatusInterface, SchedulerState {
    /**
     * Fields marked transient, including the scheduler and all completion state, are not
     * serialized. A deserialized copy needs completionParameters() again before it counts returns.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Static, so a single setting turns debug printing on or off for every instance.
     */
    private static transient boolean classBugs = false;
    
    /**
     * These counters are static, so they total calls across every DataSource instance.
     * reportStatistics() reads them and clearStatistics() resets them.
     */
    private static transient int numClearRepetitiveComplete = 0;
    private static transient int numCompletionParameters = 0;
    private static transient int numConnectionLost = 0;
    private static transient int numConnectionLostException = 0;
    private static transient int numConnectionLostSchedulerCancel = 0;
    private static transient int numEmptyCompletionCheck = 0;
    private static transient int numReceiveData = 0;
    private static transient int numReceiveDataComplete = 0;
    private static transient int numReceiveDataRepetitiveComplete = 0;
    private static transient int numSchedulerBegin = 0;
    private static transient int numSchedulerCanceling = 0;
    private static transient int numSchedulerEnd = 0;
    private static transient int numSetGenericNoRMICallback = 0;
    private static transient int numSetGenericRMICallback = 0;
    private static transient int numSetIncludeCollectionContext = 0;
    private static transient int numSetObjectRMICallback = 0;
    private static transient int numSetReportCallback = 0;
    private static transient int numSetSuppressRMICallback = 0;
    private static transient int numDispostionRepetitiveCompleteException = 0;
    private static transient int numDispositionCompleteException = 0;
    private static transient int numJobStatusException = 0;
    private static transient int numEmptyCompletionCheckException = 0;
    private static transient int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    
    protected int dsid;	// data source id
    protected transient DataScheduler scheduler = null;
    protected transient boolean repetitive = false;
    /**
     * Null until completionParameters(); completionCheck and clearRepetitiveComplete do nothing
     * while it is null.
     */
    protected transient volatile boolean[] completed = null;
    /**
     * Counts down from numReturns to 0 as distinct ids are returned.
     */
    protected transient volatile int numRemaining = 0;
    protected transient volatile int numReturns = 0;
    protected int priority = 1;
    protected GenericRMI genericRMI = null;
    protected Vector<Object> genericNoRMICallbacks = null;
    /**
     * Not transient, so the setting travels with a serialized DataSource. Once set, nothing shown
     * clears it.
     */
    private boolean includeCollectionContext = false;
    protected boolean suppressRMI = false;
    protected ObjectRMI objectCallbackRMI = null;
    protected ReportItem reportItem = null;
    protected transient ReportCallback reportCallback = null;
    protected transient boolean jobAttached = false;
    protected transient boolean repetitiveBugs = false;

    // disposition status
    protected transient boolean isRepetitiveDataComplete = false;
    private transient boolean isReceiveDataComplete = false;
    private transient boolean isSchedulerDispositionComplete = false;
    private transient boolean isSchedulerException = false;
    private transient boolean isConnectionLostProcessing = false;
    
    // class names of the known data sources, kept as strings to defer class loading
    
    private static final String[] dataSourceClasses = {
        "gov.velvetro.controls.daq.datasource.AcceleratorSource",
        "gov.velvetro.controls.daq.datasource.ClockScopeSource",
        "gov.velvetro.controls.daq.datasource.CompareSources",
        "gov.velvetro.controls.daq.datasource.DataLoggerSource",
        "gov.velvetro.controls.daq.datasource.DownloadSource",
        "gov.velvetro.controls.daq.datasource.ModelSource",
        "gov.velvetro.controls.daq.datasource.SavedDataSource",
        "gov.velvetro.controls.daq.datasource.TestSource",
        "gov.velvetro.controls.daq.datasource.UserSettingSource"
    };
    
    // class names of the known dispositions, kept as strings to defer class loading
 
    private static final String[] dataDispositionClasses = {
        "gov.velvetro.controls.daq.datasource.AcceleratorDisposition",
        "gov.velvetro.controls.daq.datasource.BroadcastPoolDisposition",
        "gov.velvetro.controls.daq.datasource.ClockScopeDisposition",
        "gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition",
        "gov.velvetro.controls.daq.datasource.DataLoggerDisposition",
        "gov.velvetro.controls.daq.datasource.ModelDisposition",
        "gov.velvetro.controls.daq.datasource.MonitorChangeDisposition",
        "gov.velvetro.controls.daq.datasource.ParameterPageDisposition",
        "gov.velvetro.controls.daq.datasource.PlotDisposition",
        "gov.velvetro.controls.daq.datasource.GenericDisposition",
        "gov.velvetro.controls.daq.datasource.SavedDataDisposition",
        "gov.velvetro.controls.daq.datasource.SDAUserViewDisposition",
        "gov.velvetro.controls.daq.datasource.SlowPlotDisposition",
        "gov.velvetro.controls.daq.datasource.TestDisposition"
    };
    
    /**
     * Constructor for a DataSource with the passed identification number.
     * <p>
     * @param dsid  the identification number for the desired <code>DataSource</code>.
     */
    
    public DataSource(final int dsid) {
        this.dsid = dsid;
    }
    
    /**
     * Get the data source identification number for this <code>DataSource</code>.
     * @return  the data source indentification number.
     */
    
    public int getDataSourceId() {
        return dsid;
    }
    
    /**
     * Get the priority of use for this data source.
     * @return  priority level.
     */
    
    public int getPriority() {
        return priority;
    }

    /**
     * Set the priority level for this data source.
     * @param priority   priority level.
     */
    
    public void setPriority(final int priority) {
        this.priority = priority;
    }
    
    /**
     * Called when a connection is lost. Calling this method cancels any
     * ongoing data collection with the scheduler.
     * <p>
     */
    
    public void connectionLost() {
        // The counter is bumped on every call, even when the cancel is skipped below.
        ++numConnectionLost;
        if (classBugs)
            System.out.println("DataSource, connection lost - canceling scheduler");
        // Only the first lost connection on an instance starts a cancel thread, because nothing
        // shown clears this flag.
        if (isConnectionLostProcessing)
            return;
        isConnectionLostProcessing = true;
        try {
            (new Thread(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("DataSourceCancelDataCollection");
                    if (scheduler != null) {
                        ++numConnectionLostSchedulerCancel;
                        scheduler.cancelDataCollection();
                    }
                }
            })).start();
        } catch (Exception e) {
            ++numConnectionLostException;
            System.out.println("ConnectionLost processing " + e);
        }
    }

    /**
     * Set the RMI dispostion callback reference.  The purpose of this callback interface
     * is to allow the dispostion of the collected data.
     * <p>
     * @param genericRMI  the callback interface reference.
     * @see gov.velvetro.controls.daq.datasource.DataSource#setGenericNoRMICallbacks(Vector)
     */
    
    public void setGenericRMICallback(final GenericRMI genericRMI) {
        // Each setter counts its calls for reportStatistics().
        ++numSetGenericRMICallback;
        this.genericRMI = genericRMI;
    }
    
    /**
     * The genericNoRMICallbacks implement possibly multiple callbacks
     * similar to GenericRMI, but the callback interface may be implemented
     * with non-RMI objects.
     * <p>
     * @param genericNoRMICallbacks  a vector of callback interface references.
     * @see gov.velvetro.controls.daq.datasource.DataSource#setGenericRMICallback(GenericRMI)
     */
    
    public void setGenericNoRMICallbacks(final Vector<Object> genericNoRMICallbacks) {
        ++numSetGenericNoRMICallback;
        this.genericNoRMICallbacks = genericNoRMICallbacks;
    }
    
    /**
     * Set for <code>DataSource</code>'s that do not wish to use the RMI mechanism
     * for interaction with the client side display.
     */
    
    public void setSuppressRMICallback() {
        // There is no setter to clear this flag once it is set.
        ++numSetSuppressRMICallback;
        suppressRMI = true;
    }
    
    /**
     * Get the internal flag for suppressing the client RMI callback.
     * @return  state of the flag to suppress the disposition callback.
     */
    
    public boolean getSuppressRMICallback() {
        return suppressRMI;
    }

    /**
     * Set the reference pointers for a <code>ReportCallback</code> implementation.
     * @param reportItem  which report item to use.
     * @param reportCallback  the interface reference.
     */
    
    public void setReportCallback(final ReportItem reportItem, final ReportCallback reportCallback) {
        ++numSetReportCallback;
        this.reportItem = reportItem;
        this.reportCallback = reportCallback;
    }
    
    /**
     * Get the report item which is associated with the callback.
     * @return the reportItem.
     */
    
    public ReportItem getReportItem() {
        return reportItem;
    }

    /**
     * Get the report callback interface reference.
     * @return  the reportCallback.
     */
    
    public ReportCallback getReportCallback() {
        return reportCallback;
    }
    
    /**
     * Set the object RMI callback reference.  This serves the same purpose as
     * <code>setGenericRMICallback</code>, except that the callback interface is 
     * restricted to the <code>ObjectRMI</code> implementation.
     * <p>
     * @param objectCallbackRMI  the callback interface reference.
     * @see gov.velvetro.controls.daq.datasource.DataSource#setGenericRMICallback(GenericRMI)
     * @see gov.velvetro.controls.daq.datasource.DataSource#setGenericNoRMICallbacks(Vector)
     */

    public void setObjectRMICallback(final ObjectRMI objectCallbackRMI) {
        ++numSetObjectRMICallback;
        this.objectCallbackRMI = objectCallbackRMI;
    }

    /**
     * Get the object callback interface reference.
     * @return the callback interface.
     */
    
    public ObjectRMI getObjectRMICallback() {
        return objectCallbackRMI;
    }

    /**
     * Method called to indicate that data collection is complete and 
     * the responsibilitiy for the collected data belongs the the data consumer.
     * <p>
     * This method is also called, by default, from completionCheck() when the
     * data has been collected.
     */
    
    public void receiveDataComplete() {
        // The default only counts the call; subclasses override it to hand off the collected data.
        ++numReceiveDataComplete;
    }

    /**
     * Method to indicate that this transaction may be repeating, and therefore the disposition interface should be reset in 
     * preparation for a possible repeat of this transaction.  This method is by default
     * called from completionCheck() in the case of repetitive transactions.
     */
    
    public void receiveDataRepetitiveComplete() {
        // The default only counts the call. When it runs, the completion flags have already been
        // reset for the next cycle.
        ++numReceiveDataRepetitiveComplete;
    }

    /**
     * Default receiveData; dispositions are expected to override it to send the
     * collected data to their destination.
     * <p>
     * @param daq          the node-crate-slot that sent the data.
     * @param id           what the cointext list says should be returned.
     * @param index        context list or element index.
     * @param count        number of events/words.
     * @param data         the collected data.
     * @param date         date when the data was acquired.
     * @param context      the context from the Pool (timing, sampling)
     * @param complete     flag indicating whether this is the last record of a complete sequence
     */

    public void receiveData(final WhatDaq daq, final int id, final int index, final int count, final byte[] data, final Date date, 
            final CollectionContext context, final boolean complete) {
        ++numReceiveData;
        // Reaching this default means the subclass did not override receiveData, so the data is
        // dropped after the warning.
        System.out.println("This disposition's receiveData is not overloaded");
    }

    /**
     * Set up completion checking: how many channels must be returned before
     * the collection is complete, and whether completions repeat.
     * @param scheduler   the reporting <code>DataScheduler</code>.
     * @param numRemaining    the number of channels to count down to complete receiveData context.
     * @param repetitive      repetitive completions.
     */

    public void completionParameters(final DataScheduler scheduler, final int numRemaining, final boolean repetitive) {
        // Sets the expected number of returns; ids 0..numRemaining-1 are then valid in
        // completionCheck. A count of 0 gives an empty array that accepts no id, so completion
        // must then come from emptyCompletionCheck(). For example, numRemaining 4 gives
        // completed[4], numRemaining 4 and numReturns 4.
        ++numCompletionParameters;
        this.repetitive = repetitive;
        this.scheduler = scheduler;
        completed = new boolean[numRemaining];
        for (int i = 0; i < numRemaining; ++i)
            completed[i] = false;
        this.numRemaining = numRemaining;
        // numReturns keeps the original count so repetitive cycles can reset numRemaining to it.
        numReturns = numRemaining;
        if (classBugs)
            System.out.println("DataSource completion parameters, num: " + numRemaining + ", repetitive: " + repetitive);
    }

    /**
     * Clear the boolean[] of completed channels.
     */

    public void clearRepetitiveComplete() {
        // Acts only on repetitive collections that have completion parameters. It resets every
        // slot and restores numRemaining to numReturns.
        ++numClearRepetitiveComplete;
        if (repetitive  && completed != null) {
            if (classBugs)
                System.out.println("DataSource clearRepetitiveComplete, num: " + numReturns);
            for (int i = 0; i < numReturns; ++i)
                completed[i] = false;
            numRemaining = numReturns;
        }
    }

    /**
     * Called when a completion channel has been returned.
     * @param id	index to check for completion.
     */

    public void completionCheck(final int id) {
        // Returns are ignored until completionParameters() has run, which includes any time after
        // deserialization because the completion state is transient. Each id counts once per
        // cycle. Ids outside 0..numReturns-1 are logged and dropped. For example, with numReturns
        // 3, ids 0, 2 and 1 bring numRemaining to 2, 1 and then 0, which fires completion.
        if (completed == null)
            return;
        if (id >= numReturns || id < 0) {
            System.out.println("DataSource, completionCheck() id: " + id + ", numReturns: " + numReturns);
            return;
        }
        final int remaining;
        // The duplicate test, the mark, the decrement and any repetitive reset are done together
        // under the array's monitor so they are never split between threads.
        synchronized(completed) {
            if (completed[id])  {
                if (classBugs) {
                    if (!repetitive)
                        System.out.println("OneShotRepetitive duplicate id: " + id);
                    else
                        System.out.println("duplicate returned id ignored: " + id);
                }
                return;
            }
            if (classBugs)
                System.out.println("DataSource completed: " + id + ", remaining: " + (numRemaining - 1));
            completed[id] = true;
            remaining = --numRemaining;
            if (remaining <= 0 && repetitive) {
                for (int i = 0; i < numReturns; ++i)
                    completed[i] = false;
                numRemaining = numReturns;
            }
        }
        // The test is <= rather than ==, so a count that went negative still completes; the
        // negative case is only logged.
        if (remaining <= 0) {
            if (remaining < 0)
                System.out.println("DataSource, completion check went negative");
            if (classBugs)
                System.out.println(this + " completed without missing elements");
            // For repetitive collections the flags and count are reset before the disposition is
            // told, so returns that arrive during the callbacks count toward the next cycle. This
            // path runs on the caller's thread, unlike the one-shot path below.
            if (repetitive) {
                if (classBugs)
                    System.out.println("DataSource completionCheck, repetitiveComplete, numReturns " + numReturns + ", boolean[] size " + completed.length);
                receiveDataRepetitiveComplete();
                try {
                    // The flag is set before the scheduler call so jobStatus shows how far
                    // disposition got even if the call throws. A null scheduler also ends up in
                    // the catch and is counted as a scheduler exception.
                    isRepetitiveDataComplete = true;
                    scheduler.dispositionRepetitiveComplete();
                } catch (Exception e) {
                    ++numDispostionRepetitiveCompleteException;
                    isSchedulerException = true;
                    System.out.println("Cannot reach scheduler, repetitive completionCheck()");
                }
                return;
            }
            // One-shot completion runs on its own thread, so completionCheck returns without
            // waiting for receiveDataComplete() or the scheduler.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (classBugs)
                            System.out.println(this + " disposition complete");
                        // Each status flag is set before its step, so jobStatus reports the last
                        // step that was started.
                        isReceiveDataComplete = true;
                        receiveDataComplete();
                        isSchedulerDispositionComplete = true;
                        scheduler.dispositionComplete();
                    } catch (Exception e) {
                        ++numDispositionCompleteException;
                        isSchedulerException = true;
                        System.out.println("Cannot reach scheduler, completionCheck()");
                        e.printStackTrace();
                    } 
                }
            } ).start();
        }
    }
    
    /**
     * Method called when the number of completion entries is zero.  It simply informs the top level 
     * disposition interface.
     * <p>
     */
    
    public void emptyCompletionCheck() {
        // The caller is expected to use this in place of completionCheck when there are no
        // completion channels. Unlike the one-shot path of completionCheck, it calls the scheduler
        // on the caller's thread.
        ++numEmptyCompletionCheck;
        try {
            if (classBugs)
                System.out.println(this + " disposition complete on 0 completion parameters");
            isReceiveDataComplete = true;
            receiveDataComplete();
            isSchedulerDispositionComplete = true;
            scheduler.dispositionComplete();
        } catch (Exception e) {
            ++numEmptyCompletionCheckException;
            isSchedulerException = true;
            System.out.println("Cannot reach scheduler, emptyCompletionCheck()");
        }
    }
    
    /**
     * Return the numRemaining variable.  If it is 0, it means the collection
     * is finished.
     * @return Number of completion channels still outstanding.
     */
    
    public int completionCheckNumRemaining() {
        // The value is also 0 before completionParameters() and after deserialization. A
        // repetitive collection is reset to numReturns as soon as it reaches 0, so the 0 is seen
        // only during the reset.
        return numRemaining;
    }
    
    /**
     * Implements a informational string for the disposition interface.
     * @return string for client presentation.
     */

    public String jobStatus() {
        // Builds a one-line status: the outstanding count, the first missing id and the
        // disposition flags reached.
        final StringBuffer buffer = new StringBuffer();
        buffer.append("Need " + numRemaining +" of " + numReturns +", repetitive:" + repetitive);
        if (completed != null) {
            for (int i = 0; i < numReturns; ++i) {
                if (!completed[i]) {
                    buffer.append(", first:" + i);
                    break;
                }
            }
        } else {
            buffer.append(", no completion parameters");
        }
        if (numRemaining != 0) {
            try {
                int numFound = 0;
                // Only an AcceleratorPoolScheduler can name the missing items. Its whatDaqs() list
                // is indexed by the same ids as completed[].
                if (scheduler instanceof AcceleratorPoolScheduler) {
                    final List list = ((AcceleratorPoolScheduler) scheduler).whatDaqs();
                    for (int j = 0; j < numReturns; ++j) {
                        if (!completed[j]) {
                            ++numFound;
                            buffer.append(", " + list.get(j));
                        }
                    }
                    // If fewer missing slots are found than numRemaining says, the full table is
                    // dumped so the mismatch can be seen.
                    if (numFound < numRemaining) {
                        buffer.append("\r\nDataSource, numRemaining: " + numRemaining +", numFound: " + numFound + ", numReturns: " + numReturns + ", item.size: " + list.size());
                        for (int j = 0; j < numReturns; ++j) 
                            buffer.append("\r\n\tcompleted: " + completed[j] + list.get(j));
                    }
                } 
            } catch (Exception e) {
                ++numJobStatusException;
                e.printStackTrace();
            }
        }
        if (isRepetitiveDataComplete)
        	buffer.append(", repetitiveComplete");
        if (isReceiveDataComplete)
        	buffer.append(", receiveDataComplete");
        if (isSchedulerDispositionComplete)
        	buffer.append(", schedulerDispositionComplete");
        if (isSchedulerException)
        	buffer.append(", schedulerException");
        return buffer.toString();
    }
    
    /**
     * Set the class debug flag.
     * @param classBugs     the debug flag.
     */
    
    public static void setClassBugs(final boolean classBugs) {
        // Changes debug output for every instance, including ones already running.
        DataSource.classBugs = classBugs;
    }
    
    /**
     * Get the state of the debug flags.
     * @return  status of the debug flag.
     */
    
    public static boolean isClassBugs() {
        return classBugs;
    }
    
    /**
     * Implements the DaqJobStatusInterface to show user status.
     * <p>
     * Called when the remote job has begun.
     */
    
    public void jobBegin(final DaqJob job) {
        // Only records attachment. Subclasses that need to act on job start must override this.
        jobAttached = true;
        if (classBugs)
            System.out.println("Overload jobBegin for this DataSource");
    }

    /**
     * Implements the DaqJobStatusInterface to show user status.
     * <p>
     * Called when the remote job has ended.
     */
    
    public void jobEnd() {
        // Clears the attachment flag that isJobAttached() reports.
        jobAttached = false;
        if (classBugs)
            System.out.println("Overload jobEnd for this DataSource");
    }
    
    /**
     * Is this <code>DataSource</code> attached to a job.
     * <p>
     */
    
    public boolean isJobAttached() {
        return jobAttached;
    }
    
    /**
     * Signals the <code>DataSource</code> that the <code>DataScheduler</code> has begun.
     * @param  scheduler  reporting scheduler.
     */

    public void schedulerBegin(final DataScheduler scheduler) {
        ++numSchedulerBegin;
    }

    /**
     * Signals the <code>DataSource</code> that the <code>DataScheduler</code> has cancelled.
     * @param  force  force cancel of the collection.
     * @param  reason  reason as defined under <code>SchedulerState</code>
     */
    
    public void schedulerCanceling(final boolean force, final int reason) {
        ++numSchedulerCanceling;
    }

    /**
     * Signals the <code>DataSource</code> that the <code>DataScheduler</code> has ended.
     * @param  reason end status as defined under <code>SchedulerState</code>.
     */
    
    public void schedulerEnd(final int reason) {
        ++numSchedulerEnd;
    }
    
    /**
     * Required setting to serialize the CollectionContext object back to the
     * <code>DataDispostion</code> interface on the client.
     */
    
    public void setIncludeCollectionContext() {
        ++numSetIncludeCollectionContext;
    	includeCollectionContext = true;
    }
    
    /**
     * Is the collection context enabled for this <code>DataSource</code>?
     * @return  state of the includedCollectionContext flag.
     */
    
    public boolean isIncludeCollectionContext() {
    	return includeCollectionContext;
    }

    /**
     * If a data collection will associate with the BroadcastPool, then return "true".  The default return
     * is "false".
     * <p>
     * @return  participation in the broadcast pool.
     */
    
    public boolean isBroadcastPoolOk() {
    	// Subclasses that take part in the broadcast pool override this to return true.
    	return false;
    }
    
    /**
     * Whack the passed list of items.  By default return false.
     * @param list  list of items to whack.
     */
    
    public boolean whackList(final List<Serializable> list) {
        // The default does nothing and reports false.
        return false;
    }
    
    /**
     * Method to support whackList.  By default return false.
     * @param daq  whackOne on this WhatDaq.
     */
    
    public boolean whackOne(final WhatDaq daq) {
        return false;
    }
    
    /**
     * Method to issue the node whack for a device.
     * <p>
     * @param daq   which device must whack.
     * @param node  reference node.
     * @param channel  reference channel.
     * @param slot   reference slot.
     */
    
    public void whack(final WhatDaq daq, final int node, final int channel, final int slot) {
        // Node and channel are narrowed to byte, so values above 127 wrap; for example, node 200
        // is passed as -56.
        daq.whackNode((byte) node, (byte) channel);
    }
    
    /**
     * Every element of the list must be a WhatDaq; any other element raises ClassCastException in
     * the loop, after the earlier elements have been whacked.
     */
    public void whackAll(final List<Serializable> list, final int node, final int channel, final int slot) {
        Object addr = null;
        // The cast is unchecked; element types are checked only as each element is taken.
        for (WhatDaq daq : (List<WhatDaq>) (List) list)
            whack(daq, node, channel, slot);
    }
    
    /**
     * Return deferred class definitions for the datasources which can 
     * be used with the DataSource constructor.
     * @return array of deferred dataSource class strings.
     */
    
    public static final String[] getDataSourceClasses () {
        // The array itself is returned, so a caller that changes an entry changes it for every
        // later caller.
        return dataSourceClasses;
    }
    
    
    /**
     * Return deferred class definitions for dispositions taking a DataSource
     * as the only argument in the constructor.
     * @return array of dataDisposition class strings.
     */
    
    public static final String[] getDataDispositionClasses() {
        // The array itself is returned, so a caller that changes an entry changes it for every
        // later caller.
        return dataDispositionClasses;
    }
    
    /**
     * Return statistics recorded since startup or the last clearStatistics().
     * @return  String with statustics.
     */
    
    public static String reportStatistics() {
        // This call counts itself first, so numReportStatistics is always at least 1 and always
        // listed. Other counters appear only when nonzero.
        ++numReportStatistics;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nDataSource statistics:");
        if (numClearRepetitiveComplete != 0)
            buffer.append("\r\n\tnumClearRepetitiveComplete: " + numClearRepetitiveComplete);
        if (numCompletionParameters != 0)
            buffer.append("\r\n\tnumCompletionParameters: " + numCompletionParameters);
        if (numConnectionLost != 0)
            buffer.append("\r\n\tnumConnectionLost: " + numConnectionLost);
        if (numConnectionLostException != 0)
            buffer.append("\r\n\tnumConnectionLostException: " + numConnectionLostException);
        if (numConnectionLostSchedulerCancel != 0)
            buffer.append("\r\n\tnumConnectionLostSchedulerCancel: " + numConnectionLostSchedulerCancel);
        if (numEmptyCompletionCheck != 0)
            buffer.append("\r\n\tnumEmptyCompletionCheck: " + numEmptyCompletionCheck);
        if (numReceiveData != 0)
            buffer.append("\r\n\tnumReceiveData: " + numReceiveData);
        if (numReceiveDataComplete != 0)
            buffer.append("\r\n\tnumReceiveDataComplete: " + numReceiveDataComplete);
        if (numReceiveDataRepetitiveComplete != 0)
            buffer.append("\r\n\tnumReceiveDataRepetitiveComplete: " + numReceiveDataRepetitiveComplete);
        if (numSchedulerBegin != 0)
            buffer.append("\r\n\tnumSchedulerBegin: " + numSchedulerBegin);
        if (numSchedulerCanceling != 0)
            buffer.append("\r\n\tnumSchedulerCanceling: " + numSchedulerCanceling);
        if (numSchedulerEnd != 0)
            buffer.append("\r\n\tnumSchedulerEnd: " + numSchedulerEnd);
        if (numSetGenericNoRMICallback != 0)
            buffer.append("\r\n\tnumSetGenericNoRMICallback: " + numSetGenericNoRMICallback);
        if (numSetGenericRMICallback != 0)
            buffer.append("\r\n\tnumSetGenericRMICallback: " + numSetGenericRMICallback);
        if (numSetIncludeCollectionContext != 0)
            buffer.append("\r\n\tnumSetIncludeCollectionContext: " + numSetIncludeCollectionContext);
        if (numSetObjectRMICallback != 0)
            buffer.append("\r\n\tnumSetObjectRMICallback: " + numSetObjectRMICallback);
        if (numSetReportCallback != 0)
            buffer.append("\r\n\tnumSetReportCallback: " + numSetReportCallback);
        if (numSetSuppressRMICallback != 0)
            buffer.append("\r\n\tnumSetSuppressRMICallback: " + numSetSuppressRMICallback);

        if (numDispostionRepetitiveCompleteException != 0)
            buffer.append("\r\n\tnumDispostionRepetitiveCompleteException: " + numDispostionRepetitiveCompleteException);
        if (numDispositionCompleteException != 0)
            buffer.append("\r\n\tnumDispositionCompleteException: " + numDispositionCompleteException);
        if (numJobStatusException != 0)
            buffer.append("\r\n\tnumJobStatusException: " + numJobStatusException);
        if (numEmptyCompletionCheckException != 0)
            buffer.append("\r\n\tnumEmptyCompletionCheckException: " + numEmptyCompletionCheckException);
        if (lastClearedStatistics != null)
            buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        buffer.append("\r\n");
        return buffer.toString();
    }
    
    public static void clearStatistics() {
        // Stamps the time of the reset, which reportStatistics then shows. numReportStatistics is
        // not reset, so it counts reports since startup.
        lastClearedStatistics = new Date();
        numClearRepetitiveComplete = 0;
        numCompletionParameters = 0;
        numConnectionLost = 0;
        numConnectionLostException = 0;
        numConnectionLostSchedulerCancel = 0;
        numEmptyCompletionCheck = 0;
        numReceiveData = 0;
        numReceiveDataComplete = 0;
        numReceiveDataRepetitiveComplete = 0;
        numSchedulerBegin = 0;
        numSchedulerCanceling = 0;
        numSchedulerEnd = 0;
        numSetGenericNoRMICallback = 0;
        numSetGenericRMICallback = 0;
        numSetIncludeCollectionContext = 0;
        numSetObjectRMICallback = 0;
        numSetReportCallback = 0;
        numSetSuppressRMICallback = 0;
        numDispostionRepetitiveCompleteException = 0;
        numDispositionCompleteException = 0;
        numJobStatusException = 0;
        numEmptyCompletionCheckException = 0;
    }

}
