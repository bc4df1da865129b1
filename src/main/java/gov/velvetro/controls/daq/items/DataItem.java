/*
 * Defines the abstract base for data requests: each request carries an integer item id, a debug
 * switch with an optional writer, and a collection priority. It also tracks whether an acquisition
 * job is attached, using a single flag that jobBegin sets and jobEnd clears. The scheduler
 * callbacks do nothing here, and whatDaqs only prints a notice and returns null, so concrete
 * requests supply their own behaviour by overriding these methods. A static list of fully
 * qualified request class names is kept for callers that need to know the concrete request types.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * The base type of this family is the DataItem. An actual request for data is always some 
 * decendent of this base class.
 */

public abstract class DataItem implements DaqJobStatusInterface, SchedulerState, Serializable, ObjectRMIObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the int constructor or setDataItemId; the no-argument constructor leaves it at the
	 * default 0.
	 */
	int diid;

	boolean bugs = false;

	/**
	 * This is one boolean, not a count: two jobBegin calls followed by one jobEnd leave it false.
	 */
	boolean jobAttached = false;

	/**
	 * Starts at 1, and setCollectionPriority stores any int without a range check.
	 */
	int collectionPriority = 1;

	/**
	 * The writer is transient, so after deserialization it is null again until setBugsPrintWriter
	 * is called.
	 */
	transient PrintWriter bugsPrintWriter = null;
	/**
	 * Being transient, this flag comes back false after deserialization even if hasBeenWhacked()
	 * was called before.
	 */
	transient boolean hasBeenWhacked = false;
	
	/**
	 * Holds fully qualified class names as plain strings, so a renamed or moved class is not
	 * caught at compile time.
	 */
	final static String[] dataItemClasses = {
		"gov.velvetro.controls.daq.items.AcceleratorDevicesItem",
		"gov.velvetro.controls.daq.items.AcnetNodeStatusItem",
		"gov.velvetro.controls.daq.items.BeamPositionMonitorScalingItem",
		"gov.velvetro.controls.daq.items.BigPingItem",
		"gov.velvetro.controls.daq.items.ColliderShotItem",
		"gov.velvetro.controls.daq.items.CompDeviceItem",
		"gov.velvetro.controls.daq.items.CompoundDaqItem",
		"gov.velvetro.controls.daq.items.CompoundFTPItem",
		"gov.velvetro.controls.daq.items.CompoundSnapItem",
		"gov.velvetro.controls.daq.items.CompSetDeviceItem",
		"gov.velvetro.controls.daq.items.DaqAllItem",
		"gov.velvetro.controls.daq.items.DaqDataItem",
		"gov.velvetro.controls.daq.items.DaqJobsItem",
		"gov.velvetro.controls.daq.items.DataLoggerListItem",
		"gov.velvetro.controls.daq.items.DataLoggerRetrievalItem",
		"gov.velvetro.controls.daq.items.DefaultDaqItem",
		"gov.velvetro.controls.daq.items.DeviceNameArrayItem",
		"gov.velvetro.controls.daq.items.FrontEndNodeItem",
		"gov.velvetro.controls.daq.items.ParameterPageItem",
		"gov.velvetro.controls.daq.items.PbarTransferShotItem",
		"gov.velvetro.controls.daq.items.PlotDataItem",
		"gov.velvetro.controls.daq.items.ReportItem",
		"gov.velvetro.controls.daq.items.SDADataItem",
		"gov.velvetro.controls.daq.items.SDAUserViewItem",
		"gov.velvetro.controls.daq.items.SaveFileReportItem",
		"gov.velvetro.controls.daq.items.SaveListIdItem"
	};

	/**
	 * @param diid the data item id
	 */
	
	public DataItem(int diid) {
		this.diid = diid;
	}

	protected DataItem() {
	}

	public int getDataItemId() {
		return diid;
	}

	/**
	 * @param diid
	 */
	protected void setDataItemId(int diid) {
		this.diid = diid;
	}

	/**
	 * Controls the bugs switch for the lifetime of the DataItem
	 * 
	 * @param state
	 */
	public void setBugs(boolean state) {
		bugs = state;
	}

	public void setCollectionPriority(int p) {
		this.collectionPriority = p;
	}

	public int getCollectionPriority() {
		return collectionPriority;
	}

	public void setBugsPrintWriter(PrintWriter w) {
		this.bugsPrintWriter = w;
	}

	public PrintWriter getBugsPrintWriter() {
		return bugsPrintWriter;
	}

	public boolean isBugs() {
		return bugs;
	}

	/**
	 * Subclasses are expected to override this; the default prints a notice and returns null.
	 * 
	 * @param element
	 * @param datastore
	 * @param scheduler
	 * @return null
	 */
	public Vector<Serializable> whatDaqs(int element, ReceiveData datastore, DataSchedulerInterface scheduler) {
		// Callers that use this default get null rather than an empty Vector, so they must check
		// for null before iterating.
		System.out.println("Overload whatDaqs for this DataItem");
		return null;
	}

	@Override
	public void jobBegin(DaqJob daqjob) {
		// The DaqJob argument is not kept; only the attached state is recorded.
		jobAttached = true;
	}

	@Override
	public void jobEnd() {
		jobAttached = false;
	}

	@Override
	public boolean isJobAttached() {
		return jobAttached;
	}

	@Override
	public void schedulerBegin(DataScheduler scheduler) {
	}

	@Override
	public void schedulerCanceling(boolean readyEntryCanceled, int before) {
	}

	@Override
	public void schedulerEnd(int when) {
	}

	public void hasBeenWhacked() {
		this.hasBeenWhacked = true;
	}

	/**
	 * Returns the static array field itself.
	 */
	public final static String[] getDataItemClasses() {
		return dataItemClasses;
	}
}
