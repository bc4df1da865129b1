/*
 * Fetches one accelerator device's reading, setting, basic status and alarm blocks in one
 * data-acquisition job and keeps the results for the getters. The constructor normalises the name
 * and calls begin, which asks Device which of the five properties exist, adds one request per
 * present property to an AcceleratorDevicesItem, and starts a DaqJob whose callbacks land in the
 * inner OnceImmediateScalarDisposition. Those callbacks write straight into the outer object's
 * fields, keeping the first nonzero error code in anyError. Static counters track constructor,
 * begin, end and failure counts for reportStatistics.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.ReadSetFormats;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;

public class OnceImmediateScalar implements Serializable, Property.Constants {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Turns on console tracing of property discovery and of every callback value, for all
	 * instances at once.
	 */
	private static transient boolean classBugs = false;
	
	/**
	 * Static counts shared by every instance; clearStatistics zeroes all of them except
	 * numReportStatistics.
	 */
	private static transient int numBegin = 0;
	private static transient int numEnd = 0;
	private static transient int numException = 0;
	private static transient int numConstructor = 0;
	private static transient int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	
	private String deviceName;
	/**
	 * Holds the first nonzero error reported by any callback; later errors are only printed, and
	 * zero means none was reported.
	 */
	private int anyError = 0;
	private double deviceReading = 0.0;
	private String deviceReadingString = null;
	private double deviceSetting = 0.0;
	private String deviceSettingString = null;
	private BasicStatus deviceStatus = null;
	private BasicStatusScaling deviceStatusScaling = null;
	private AnalogAlarmScaling analogAlarmBlock = null;
	private DigitalAlarmScaling digitalAlarmBlock = null;

	/**
	 * Set by begin from the device's property list; they decide which requests the job carries.
	 */
	private boolean hasReading = false;
	private boolean hasSetting = false;
	private boolean hasBasicStatus = false;
	private boolean hasAnalogAlarmBlock = false;
	private boolean hasDigitalAlarmBlock = false;

	/**
	 * Not serialized, so a deserialized copy holds null in these fields.
	 */
	private transient DataSource dataSource;
	private transient DataEvent dataEvent;
	private transient DaqJob clientJob= null;

	private final transient ReadSetFormats rsf = new ReadSetFormats(); 

	public OnceImmediateScalar(String deviceName) {
		// The public form always uses the default accelerator source and a once-immediate event,
		// so construction takes begin's waiting path.
		this(deviceName, new AcceleratorSource(), new OnceImmediateEvent());
	}
	
	private OnceImmediateScalar(String deviceName, DataSource source, DataEvent event) {
		numConstructor++;
	
		// Upper-cases the name and turns each ';' into ':', so "m;abc" becomes "M:ABC" before the
		// device lookup; a null name throws NullPointerException here.
		this.deviceName = deviceName.toUpperCase().replace(';', ':');
		dataSource = source;
		// A null source or event falls back to the same defaults the public constructor uses.
		if (dataSource == null)
			dataSource = new AcceleratorSource();
		dataEvent = event;
		if (dataEvent == null)
			dataEvent = new OnceImmediateEvent();
		// Acquisition starts inside construction, so no separate call to begin is needed after
		// new.
		begin();
	}
	
	public void begin() {
		numBegin++;
		
		try {
			Device device = Device.getDevice(deviceName);
		
			hasSetting = device.hasProperty(PRSET);
			hasReading = device.hasProperty(PRREAD);
			hasBasicStatus = device.hasProperty(PRBSTS);
			hasAnalogAlarmBlock = device.hasProperty(PRANAB);
			hasDigitalAlarmBlock = device.hasProperty(PRDABL);
			
			AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
			devices.setUseDefaultLength(true);
			
			if (hasReading)
				devices.addDevice(new AcceleratorDevice(deviceName, PRREAD.asInt(), 0, 0));
			if (hasSetting)
				devices.addDevice(new AcceleratorDevice(deviceName, PRSET.asInt(), 0, 0));
			if (hasBasicStatus)
				devices.addDevice(new AcceleratorDevice(deviceName, PRBSTS.asInt(), 0, 0));
			// Alarm blocks are requested with 20 in the third argument, where the scalar
			// properties pass 0.
			if (hasAnalogAlarmBlock)
				devices.addDevice(new AcceleratorDevice(deviceName, PRANAB.asInt(), 20, 0));
			if (hasDigitalAlarmBlock)
				devices.addDevice(new AcceleratorDevice(deviceName, PRDABL.asInt(), 20, 0));

			if (classBugs)
				System.out.println("device " + deviceName + ", reading: " + hasReading + ", setting: " + hasSetting + ", sts: " + hasBasicStatus + ", analogAlarm: " + hasAnalogAlarmBlock + ", digitalAlarm: " + hasDigitalAlarmBlock);
			
			// Calling begin again stops the earlier job first, so one object holds only its latest
			// job.
			if (clientJob != null)
				clientJob.stop();
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			// The disposition is created as an inner instance of this object, so its callbacks
			// fill this object's fields.
			clientJob = new DaqJob(dataSource, new OnceImmediateScalarDisposition(this, classBugs), devices, dataEvent, DaqUser.get(), control);
			clientJob.start();
			// Only the once-immediate event is waited on; with any other event begin returns right
			// after start and the values arrive later through the callbacks.
			if (dataEvent instanceof OnceImmediateEvent)
				clientJob.waitForCompletion();
		} catch (Exception e) {
			// Any failure in lookup or job start is counted and printed but not rethrown, and
			// anyError stays unchanged, so the caller sees default values with no error code.
			numException++;
			System.out.println(this.toString() + ", jobStart: " + e);
			e.printStackTrace();
		}
	}

	public void end() {
		numEnd++;
		
		try {
			if (clientJob != null)
				clientJob.stop();
			// Nulling the job makes a repeated end call do nothing beyond bumping the counter.
			clientJob = null;
		} catch (Exception e) {
			System.out.println(this.toString() + ", jobStop: " + e);
			e.printStackTrace();
		}	
	}
	
	public String getName() {
		return deviceName;
	}
	
	/**
	 * True for any nonzero code, negative ones included.
	 */
	public boolean isAnyError() {
		if (anyError != 0)
			return true;
		return false;
	}

	public double getReading() {
		return deviceReading;
	}

	public String getReadingString() {
		return deviceReadingString;
	}
	
	public double getSetting() {
		return deviceSetting;
	}

	public String getSettingString() {
		return deviceSettingString;
	}
	
	public BasicStatus getBasicStatus() {
		return deviceStatus;
	}

	public String getStatusString() {
		// Null until a status callback delivers a non-null status.
		return (deviceStatus == null) ? null : deviceStatus.toString();
	}
	
	public BasicStatusScaling getBasicStatusScaling() {
		return deviceStatusScaling;
	}

	public AnalogAlarmScaling getAnalogAlarmScaling() {
		return analogAlarmBlock;
	}
	
	public DigitalAlarmScaling getDigitalAlarmScaling() {
		return digitalAlarmBlock;
	}
	
	public int getAnyError() {
		return anyError;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("OnceImmediateScalar: " + deviceName);
		
		return sb.toString();
	}

	public static void setClassBugs(boolean classBugs) {
		OnceImmediateScalar.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		numReportStatistics++;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("\r\nOnceImmediateScalar statistics:");
		// Counters at zero are left out of the report, so the first call on a fresh class lists
		// only numReportStatistics: 1.
		if (numBegin != 0)
			sb.append("\r\n\tnumBegin: " + numBegin);
		if (numEnd != 0)
			sb.append("\r\n\tnumEnd: " + numEnd);
		if (numException != 0)
			sb.append("\r\n\tnumException: " + numException);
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
	 * numReportStatistics is not reset, so the report count keeps running across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numBegin = 0;
		numEnd = 0;
		numException = 0;
		numConstructor = 0;
	}

	public class OnceImmediateScalarDisposition extends MonitorChangeDisposition {
		private static final long	serialVersionUID	= 1L;

		/**
		 * Used only by toString; the callbacks write the enclosing instance's fields directly.
		 */
		OnceImmediateScalar OnceImmediateScalar;
		boolean innerBugs;
		
		public OnceImmediateScalarDisposition(OnceImmediateScalar OnceImmediateScalar, boolean innerBugs) {
			this.OnceImmediateScalar = OnceImmediateScalar; 
			this.innerBugs = innerBugs;
		}
		
		public String toString() {
			return OnceImmediateScalar.toString();
		}

		public void reading(
				WhatDaq whatDaq, int index, int error, 
				Date timestamp, CollectionContext collectionContext, double value) {
			if (error != 0) {
				// First error wins: a reading error 5 followed by a setting error 7 leaves
				// anyError at 5.
				if (anyError == 0)
					anyError = error;
				// The code is masked to its low 16 bits, so -1 prints as 0xffff.
				System.out.println(this + ", readingError: 0x" + Integer.toHexString(error & 0x0ffff));
			}
			// The value is stored and formatted even when error is nonzero.
			deviceReading = value;
			// Formatting follows the decimal format ReadSetFormats gives for this request, so
			// reading and setting strings can differ in precision.
			NumberFormat formatter = rsf.getDecimalFormat(whatDaq);
			deviceReadingString = formatter.format(value);
			if (classBugs)
				System.out.println(this + ", reading: " + deviceReadingString);
		}
		public void setting(
				WhatDaq whatDaq, int index, int error, 
				Date timestamp, CollectionContext collectionContext, double value) {
			if (error != 0) {
				if (anyError == 0)
					anyError = error;
				System.out.println(this + ", settingError: 0x" + Integer.toHexString(error & 0x0ffff));
			}
			deviceSetting = value;
			NumberFormat formatter = rsf.getDecimalFormat(whatDaq);
			deviceSettingString = formatter.format(value);
			if (classBugs)
				System.out.println(this + ", setting: " + deviceSettingString);
		}
		public void digitalStatus(
				WhatDaq whatDaq, int index, int error, 
				Date timestamp, CollectionContext collectionContext, Object statusI) {
			// A null status leaves the previous status and scaling in place, while any error is
			// still recorded.
			if (statusI != null) {
				deviceStatus = (BasicStatus)statusI;
				deviceStatusScaling = (BasicStatusScaling)whatDaq.getScaling();
			}
			if (error != 0) {
				if (anyError == 0)
					anyError = error;
				System.out.println(this + ", digitalStatusError: 0x" + Integer.toHexString(error & 0x0ffff));
			}
			if (classBugs)
				System.out.println(this + ", digitalStatus: " + deviceStatus);
		}
		public void analogAlarm(
				WhatDaq whatDaq, int index, int error, 
				Date timestamp, CollectionContext collectionContext, Object analogAlarmI) {
			// As with status, a null block keeps the earlier one; the digital alarm callback below
			// follows the same rule.
			if (analogAlarmI != null)
				analogAlarmBlock = (AnalogAlarmScaling)analogAlarmI;
			if (error != 0) {
				if (anyError == 0)
					anyError = error;
				System.out.println(this + ", analogAlarmError: 0x" + Integer.toHexString(error & 0x0ffff));
			}
			if (classBugs)
				System.out.println(this + ", analogAlarmBlock: " + analogAlarmBlock);
		}
		public void digitalAlarm(
				WhatDaq whatDaq, int index, int error, 
				Date timestamp, CollectionContext collectionContext, Object digitalAlarmI) {
			if (digitalAlarmI != null)
				digitalAlarmBlock = (DigitalAlarmScaling)digitalAlarmI;
			if (error != 0) {
				if (anyError == 0)
					anyError = error;
				System.out.println(this + ", digitalAlarmError: 0x" + Integer.toHexString(error & 0x0ffff));
			}
			if (classBugs)
				System.out.println(this + ", digitalAlarmBlock: " + digitalAlarmBlock);
		}
	}
}
