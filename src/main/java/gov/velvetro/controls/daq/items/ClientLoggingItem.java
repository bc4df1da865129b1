/*
 * Buffers named, timestamped double values and hands them in batches to a data scheduler as
 * Setting objects. Each ClientLoggingEntry appends itself to its owning item's toLog list in its
 * constructor, so queue only has to build one, and queue calls flush once 200 or more entries are
 * pending. flush waits until setSchedulerInterface has supplied a scheduler, moves the pending
 * entries into arrayToLog under the toLog lock and passes them to processSettings. jobBegin makes
 * the same move when a job attaches, and getArrayList returns that snapshot until jobEnd drops it.
 * Static counters record calls for reportStatistics and are reset by clearStatistics.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ClientLoggingRMI;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ClientLoggingItem
extends DataItem
implements    Serializable,
	           DaqJobStatusInterface
{
	private static final long	   serialVersionUID = 1L;
	// Usage counters reported by reportStatistics().
    private static transient int   numClientLoggingItem   = 0;
    private static transient int   numFlush               = 0;
    private static transient int   numJobBegin            = 0;
    private static transient int   numJobEnd              = 0;
    private static transient int   numQueue               = 0;
    private static transient int   numReportStatistics    = 0;
    /**
     * Stays null until clearStatistics first runs, and reportStatistics leaves out its line while
     * it is null.
     */
    private static transient Date  lastClearedStatistics = null;

	/**
	 * Gates every debug println in this class; it is static, so one switch covers all instances.
	 */
	private static transient boolean classBugs = false;

	/**
	 * Holds the batch most recently moved out of toLog by flush or jobBegin; jobEnd sets it back
	 * to null.
	 */
	private ArrayList<ClientLoggingEntry>  arrayToLog = null;
	/**
	 * Only stored and returned here; nothing in this class calls it.
	 */
	private ClientLoggingRMI clientLoggingRMI = null;
	private boolean doReportSuccess;

	/**
	 * Entries waiting to be sent; every add, copy and clear of it happens while holding this
	 * list's own monitor.
	 */
	private transient        List<ClientLoggingEntry> toLog = new LinkedList<ClientLoggingEntry>();
	/**
	 * Set by jobBegin and cleared by jobEnd; isJobAttached reports only whether it is non-null.
	 */
	private transient        DaqJob	                job = null;
	private transient        AcnetErrorCallback     logCallback;
	/**
	 * flush cannot proceed until this is set through setSchedulerInterface.
	 */
	private transient        DataSchedulerInterface scheduler = null;

	/**
	 * Counts each construction in numClientLoggingItem.
	 */
	public ClientLoggingItem(boolean     doReportSuccess,
			                 AcnetErrorCallback logCallback)
	{
		super(-1);
		++numClientLoggingItem;
		this.logCallback = logCallback;
		this.doReportSuccess = doReportSuccess;
		if(classBugs) {
		  System.out.println("ClientLoggingItem, reportSuccess: "  + doReportSuccess +
		      ", AcnetErrorCallback: " + logCallback);
		}
	}

	public AcnetErrorCallback getCallback()
	{
		return logCallback;
	}

	public boolean doReportSuccess()
	{
		return doReportSuccess;
	}

	public void setRMICallback(ClientLoggingRMI clientLoggingRMI)
	{
		this.clientLoggingRMI = clientLoggingRMI;
		if(classBugs) {
			System.out.println("ClientLoggingItem, setRMICallback: " + clientLoggingRMI);
		}
	}

	public ClientLoggingRMI getRMICallback()
	{
		return clientLoggingRMI;
	}

	/**
	 * Building the entry is what queues it, because its constructor adds it to toLog. With 199
	 * pending, the 200th call brings the size to 200 and triggers flush. An exception from flush
	 * is printed and swallowed, so queue itself never throws.
	 */
	public void queue(String name, Date date, double value)
	{
		++numQueue;
		// The local is never read; the entry stays reachable only through toLog.
		@SuppressWarnings("unused")
		ClientLoggingEntry c = new ClientLoggingEntry(name, date, value);
		if(classBugs) {
			System.out.println("ClientLoggingItem, name: " + name +
				", date: " + date + ", value: " + value);
		}
		if(toLog.size() >= 200) {
			try {
				flush();
			} catch(Exception e) {
				System.out.println("ClientLoggingItem, flush " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends everything queued so far as one batch and resets the pending list.
	 */
	public void flush()
	throws AcnetException,
           RemoteException
	{
		++numFlush;
		if(classBugs) {
			System.out.println("ClientLoggingItem, flush(), entries: " + toLog.size());
		}
		// Polls every 50 ms and ignores interruption, so a caller blocks here until
		// setSchedulerInterface supplies a scheduler.
		while(this.scheduler == null) {
			try {
				Thread.sleep(50);
			} catch(Exception e) {
			}
		}
		ArrayList<ClientLoggingEntry> batch;
		// Copying and clearing under one lock means an entry added concurrently lands either in
		// this batch or in the next one.
		synchronized(toLog) {
			batch = new ArrayList<ClientLoggingEntry>(toLog);
			toLog.clear();
			arrayToLog = batch;
		}
		// Runs outside the lock so other threads can keep queuing while the scheduler works; the
		// first argument is always null here.
		scheduler.processSettings(null, batch.toArray(new ClientLoggingEntry[batch.size()]));
	}

	public void setSchedulerInterface(DataSchedulerInterface scheduler)
	{
		this.scheduler = scheduler;
	}

	/**
	 * Copies arrayToLog into a new array while locking that list. arrayToLog must be non-null,
	 * which holds after flush or jobBegin and before jobEnd.
	 */
	public gov.velvetro.controls.daq.schedulers.Setting[] getArrayList()
	{
		ClientLoggingEntry[] entrys;
		synchronized(arrayToLog) {
			entrys = new ClientLoggingEntry[arrayToLog.size()];
		    arrayToLog.toArray(entrys);
		}
		return entrys;
	}

	/**
	 * Records the job and moves the pending entries into arrayToLog, the same way flush does but
	 * without sending them.
	 */
	@Override
	public void jobBegin(DaqJob job)
	{
		++numJobBegin;
		if(classBugs) {
		  System.out.println("ClientLoggingItem, jobBegin(), entries: " + toLog.size());
		}
		this.job = job;
		synchronized(toLog) {
			arrayToLog = new ArrayList<ClientLoggingEntry>(toLog);
			toLog.clear();
		}
	}

	/**
	 * Drops the job and the snapshot; entries still in toLog are kept for a later batch.
	 */
	@Override
	public void jobEnd()
	{
		++numJobEnd;
		if(classBugs) {
		  System.out.println("ClientLoggingItem, jobEnd()");
		}
		job = null;
		arrayToLog = null;
	}

	@Override
	public boolean isJobAttached()
	{
		if(job != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ClientLoggingItem");
		// Shows each list's size and its first element, and only for lists that are non-null and
		// non-empty.
		if(toLog != null && !toLog.isEmpty()) {
			sb.append(", toLog: " + toLog.size() +" entries including " + toLog.get(0));
		}
		if(arrayToLog != null && !arrayToLog.isEmpty()) {
			sb.append(", arrayToLog: " + arrayToLog.size() +" entries including " + arrayToLog.get(0));
		}
		return sb.toString();
	}

	/**
	 * The class is inner and not static, so every entry belongs to one ClientLoggingItem and
	 * registers in that item's toLog.
	 */
	public class ClientLoggingEntry
	implements Serializable,
	           gov.velvetro.controls.daq.schedulers.Setting
	{
		private static final long serialVersionUID = -8867600865150554206L;
		String logName;
		long   logTime;
		double logValue;
		int    errorStatus;

		public ClientLoggingEntry(String loggingName, Date time, double value)
		{
			logName  = loggingName;
			// time must be non-null; it is stored as epoch milliseconds.
			logTime  = time.getTime();
			logValue = value;
			// Starts at zero; setErrorStatus lets whoever processes the setting record an outcome.
			errorStatus = 0;
			synchronized(toLog) {
				toLog.add(this);
			}
		}

		public String getName()
		{
			return logName;
		}

		public long getTime()
		{
			return logTime;
		}

		// This value hides what type it really is.
		// Use Double.longBitsToDouble(getValue()) to convert to a double.
		public long getValue()
		{
			// The bits round-trip exactly, so 1.0 travels as 0x3FF0000000000000L and converts back
			// to 1.0.
			return Double.doubleToLongBits(logValue);
		}

		public void setErrorStatus(int status)
		{
			errorStatus = status;
		}

		public int getErrorStatus()
		{
			return errorStatus;
		}

		@Override
		public String toString()
		{
			return logName + ", " + new Date(logTime) + ", " + logValue;
		}
	}

	public static void setClassBugs(boolean bugs)
	{
		classBugs = bugs;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

    /**
     * Adds a line only for counters that are non-zero. numReportStatistics is incremented before
     * the checks, so its own line always appears.
     */
    public static String reportStatistics()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nClientLoggingItem: ");
        ++numReportStatistics;
        if(!(numClientLoggingItem == 0)) {
            sb.append("\r\nnumClientLoggingItem: " + numClientLoggingItem);
        }
        if(!(numFlush == 0)) {
            sb.append("\r\nnumFlush: " + numFlush);
        }
        if(!(numJobBegin == 0)) {
            sb.append("\r\nnumJobBegin: " + numJobBegin);
        }
        if(!(numJobEnd == 0)) {
            sb.append("\r\nnumJobEnd: " + numJobEnd);
        }
        if(!(numQueue == 0)) {
            sb.append("\r\nnumQueue: " + numQueue);
        }
        if(lastClearedStatistics != null) {
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if(!(numReportStatistics == 0)) {
            sb.append("\r\nnumReportStatistics: " + numReportStatistics);
        }
        return sb.toString();
    }

    /**
     * numReportStatistics is not reset here, so it keeps counting across clears.
     */
    public static void clearStatistics()
    {
        lastClearedStatistics = new Date();
           numClientLoggingItem = 0;
                       numFlush = 0;
                    numJobBegin = 0;
                      numJobEnd = 0;
                       numQueue = 0;
    }
}
