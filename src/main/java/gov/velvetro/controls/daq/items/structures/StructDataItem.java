/*
 * Ties an accelerator device to a structure directory entry, sdd, so a data acquisition job can
 * return that structure for the device. The constructors resolve sdd either from a device request
 * string, through the device index and property, or from a class name and structure name, and then
 * register sdd as the disposition interface. oneShotRead builds a one-time immediate job around
 * this item and waits for it, with results reaching the callback that was registered on sdd.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.QuietDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.RawDataItem;

import java.util.Date;

/**
 * DataItem used for requesting acnet Generic Structure (consisting of converted values)
 * return. This enables an application to request data specific to a
 * device and its specific data request identifier.
 *
 */
public class StructDataItem extends RawDataItem {

	private static final long serialVersionUID = 1L;

	// Members
	private static transient boolean classBugs = false;
	private static transient int numConstructor = 0;
	private static transient Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;

	// the request itself
	StructDirData sdd;

	/**
	 * Class constructor for acnet device names and properties.
	 *
	 * @param deviceRequestString
	 *            String which names a device and its property, valid acnet device
	 *            names include <I>deviceName</I>
	 * .Property.
	 */
	public StructDataItem(final String deviceRequestString) {
		super(new AcceleratorDevice(deviceRequestString));
		// A null or empty request dumps every structure pool to standard output, and construction
		// still continues.
		if((deviceRequestString == null) || (deviceRequestString.length() == 0)) {
			System.out.println(StructDirData.dumpPools(true, true, true, true, true, true, true, true));
		}
		DeviceRequest dr = new DeviceRequest(deviceRequestString);
		// Looks up the entry by the numeric device index and the property parsed from the request.
		sdd = StructDirData.getStructDirData(DeviceNameIndex.deviceNameToIndex(dr.getDeviceName()), dr.getProperty());
		setDispositionInterface(sdd);
	}
	public StructDataItem(final String className, final String structureName, final String deviceName) {
		super(new AcceleratorDevice(deviceName));
		// Null when the class or structure is not found; setCallback and
		// getStructDirDataForSetting dereference sdd, so they need a match here.
		sdd = StructClassData.getByClassNameAndStructureName(className, structureName);
		setDispositionInterface(sdd);
		// The argument check runs after the lookup, so empty names still reach
		// getByClassNameAndStructureName before the dump is printed.
		if((className == null) || (structureName == null) || (deviceName == null) ||
		   (className.length() == 0) || (structureName.length() == 0) || (deviceName.length() == 0)) {
			System.out.println(StructDirData.dumpPools(true, true, true, true, true, true, true, true));
		}
	}
	/**
	 * Takes a ready device and skips the empty-argument dump that the name-based constructor does.
	 */
	public StructDataItem(final String className, final String structureName, final AcceleratorDevice device) {
		super(device);
		sdd = StructClassData.getByClassNameAndStructureName(className, structureName);
		setDispositionInterface(sdd);
	}

	/**
	 * Reads this item's own device and structure once,
	 * then blocks until the job completes. Any exception is printed and swallowed.
	 */
	public void oneShotRead(final StructCallback sc) {
		AcceleratorSource source = new AcceleratorSource();
		QuietDisposition disposition = new QuietDisposition("NotReallyUsed", true);
		StructDataItem item = this;
		// A null callback keeps the callback this item already has.
		if (sc != null)
			item.setCallback(sc);
		OnceImmediateEvent event = new OnceImmediateEvent();

	    DaqJob job = null;
	    DaqJobControl jobControl = new DaqJobControl();
	    DaqUser user = DaqUser.get();
	    try {
	      // The job is built around this item, whose sdd carries the callback set above.
	      job =
	          new DaqJob(
	              source,
	              disposition,
	              item,
	              event,
	              user,
	              jobControl
	            );
	      job.start();
	      job.waitForCompletion();
	    } catch (final Exception e) {
	      System.err.println("StructDataItem, startJob() err: " + e);
	    }
	}
	/**
	 * Registers sc on sdd together with this item, so sdd must be non-null.
	 */
	public void setCallback(final StructCallback sc) {
		sdd.setUserCallback(this, sc);
	}
	public StructDirData getStructDirData() {
		return sdd;
	}
	public void setStructDirData(final StructDirData sdd) {
		this.sdd = sdd;
	}
    public StructDirData getStructDirDataForSetting() {
    	return sdd.getStructDirDataForSetting();
    }
	@Override
	public String toString() {
		// Gives only the class name; toVerboseString includes sdd.
		return "StructDataItem";
	}
	public String toVerboseString() {
		return "StructDataItem [sdd=" + sdd + "]";
	}

	/**
	 * sdd stays null here, so the callback and setting methods need setStructDirData first.
	 */
	public StructDataItem(final AcceleratorDevice device) {
		super(device);
		System.out.println("StructDataItem, must implement discovery of className and structureName");
	}

	// Methods

	public static String reportStatistics() {
		// This call is counted before the text is built; zero counters and an unset clear date are
		// left out.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nStructDataItem:");
		if (numConstructor != 0)
			sb.append("\r\n\tnumConstructor: " + numConstructor);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets only numConstructor and records the time; numReportStatistics is kept.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numConstructor = 0;
	}

	public static void setClassBugs(boolean classBugs) {
		StructDataItem.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
}
