/*
 * Holds the latest raw bytes and error code for one device property and serves reads and writes of
 * them. Instances come from createOpenAccessClientData and are indexed in the repository's
 * poolDataByDiPi and poolDataByName maps. setData writes into the buffer with observers notified
 * before and after, may mirror the write onto a paired property through reflectSettings, and may
 * forward it with UploadRequest. returnData and pushPlotData hand the buffer to readers, with read
 * observers run before and after. When a virtual-machine device governs the property, update() and
 * returnData copy the active block to the front of the buffer, and a pair of swapped banks
 * accumulates and drains multi-point plot data.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.db.VirtualMachineDI;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.OneShotItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements DataEventObserver so that the state event of a governing virtual machine can call
 * update() on this entry.
 */
public class OpenAccessClientData implements DataEventObserver {

	// action codes
	public static final int BEFORE_READ = 0;
	/**
	 * Action codes name the notification points; each ClientDataWatch stores one as its kind, and
	 * notifyClientDataObservers calls only the watches whose kind equals the action being run.
	 */
	public static final int AFTER_READ = 1;
	public static final int BEFORE_SET = 2;
	public static final int AFTER_SET = 3;
	public static final int BEFORE_USER_SETTING = 4;
	public static final int AFTER_USER_SETTING = 5;
	public static final int BEFORE_POSTING_ALARM = 6;
	public static final int AFTER_MINUTE_READ = 7;
	public static final int AFTER_DATABASE_EDIT = 8;
	public static final int AFTER_VIRTUAL_MACHINE_CHANGE = 9;
	public static final int BEFORE_VIRTUAL_MACHINE_CHANGE = 10;

    /**
     * classBugs turns on general tracing to standard output and classBugsSetting turns on the
     * setting-path traces; setClassBugs sets both together.
     */
    private static boolean classBugs = false;
    protected static boolean classBugsSetting = false;

    /**
     * Class-wide counters shared by every instance; reportStatistics prints them and
     * clearStatistics resets part of them.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
	private static int numDevices = 0;
	private static int numUpdates = 0;
	private static int numDevicesNoData = 0;
	private static String lastDevicesNoData = null;
	private static int numSetData = 0;
	private static int numSetDataInError = 0;
	private static int numNoSetDataInError = 0;
	private static int numSetDataTooLong = 0;
	private static int numSetDataCheck = 0;
	private static int numSetDataCopy = 0;
	private static int numReturnData = 0;
	private static int numReturnPlotData = 0;
	private static int numReturnPlotDataError = 0;
	private static int numReturnDataInvalidLength = 0;
	private static int numPushClientLogger = 0;
	private static int numSettingUploads = 0;
	private static int numStatusUploads = 0;
	private static int numSetDatabaseChange = 0;
	private static int numClearDatabaseChange = 0;
	private static int numVirtualMachineAnnounce = 0;
	private static int numVirtualMachineDuplicate = 0;
	private static int numVirtualMachineForceOne = 0;
	private static int numVirtualMachineForceZero = 0;
	private static int numVirtualMachineReturnDataNoCopy = 0;
	private static int numVirtualMachineReturnDataCopy = 0;
	private static int numVirtualMachineSetDataCopy = 0;

	private OpenAccessClientDataRepository repository;
	private WhatDaq device;
	/**
	 * The raw buffer, null when the device request has length 0 or a nonzero offset. Under
	 * virtual-machine control it holds one block per state, and the active block is also copied to
	 * the front.
	 */
	private byte[] deviceData;
	private int deviceError;
	private Date lastRead;
	private Date lastChange;
	/**
	 * Derived from the lastChange time by FtpCollector.ftpTimestamp and sent, truncated to 16
	 * bits, with each plot point.
	 */
	private int ftpTimestamp;
	private Date lastSet;
	/**
	 * Taken from the reflect argument only for setting and control properties; for other
	 * properties it stays false unless setReflectSettings changes it.
	 */
	private boolean reflectSettings = false;

	/**
	 * Read from the repository once, in the constructor.
	 */
	private boolean uploadSettings = false;
	private boolean isAlarmMonitored = false;
	private boolean isAlarmScanWhenMonitored = false;
	/**
	 * Created when the first ClientDataWatch is built, and set back to null by
	 * removeFromRepository.
	 */
	private LinkedList<ClientDataWatch> clientDataObservers = null;
	private boolean ignoreAlarmCondition = false;
	private boolean checkMinuteRead = false;
	private boolean deliverNextCheckMinuteRead = true;
	private Integer diPiKey = null;
	private String nameKey = null;
	/**
	 * Filled by configureVirtualMachine; virtualMachineValue is the current state and selects
	 * which block of deviceData is active.
	 */
	private boolean isVirtualMachineControlled = false;
	private StateEvent virtualMachineEvent = null;
	private int virtualMachineValue = 0;
	private int virtualAtomicLength = 0;

	/**
	 * Class-wide cache of the last virtual-machine read, shared by all instances so that
	 * configurations repeated within 500 ms reuse a single reading.
	 */
	private static StateEvent lastReadVirtualMachineEvent = null;
	private static long lastReadVirtualMachineMillis = 0;
	private static int lastReadVirtualMachineValue = 0;

	/**
	 * Stores the initial buffer and error. For setting and control properties it may mirror the
	 * value onto the paired property, and it informs the repository's constructor observers last.
	 */
	public OpenAccessClientData(OpenAccessClientDataRepository repository,
	        WhatDaq device, int err, int off, byte[] data, Date timeStamp, boolean reflect) {

		numDevices += 1;
		this.repository = repository;

		uploadSettings = this.repository.isUploadSettings();

		this.device = device;
		deviceError = err;

		int len = this.device.getLength();
		// Bytes are copied only for a nonzero length at offset 0: length 4 with off 6 copies
		// data[6] to data[9]. A null data leaves the new buffer zero-filled.
		if (len != 0 && this.device.getOffset() == 0) {
			deviceData = new byte[len];
			if (data != null) {
				System.arraycopy(data, off, deviceData, 0, len);
			}
		} else {
			numDevicesNoData += 1;
			lastDevicesNoData = device.toString() + ", length: " + len + ", offset: " + this.device.getOffset();
			deviceData = null;
		}

		if (classBugs) {
			System.out.println("OpenAccessClientData, constructor, repository: "
			                   + repository + ", dev: " + device + ", err: " +
			                   Integer.toHexString(err & 0xffff) + ", upload: " +
			                   uploadSettings + ", reflect: " + reflect +
			                   ", " + this + ", len: " + ((data == null) ? 0 : data.length) +
			                   ", off: " + off);
		}

		// setting (13) or control (3) property
		if (this.device.getPropertyIndex() == 13 || this.device.getPropertyIndex() == 3) {
			this.reflectSettings = reflect;

			if (classBugs)
				System.out.println("Will reflect: " + reflectSettings + " for " + this.device);

			// The initial value is mirrored onto the paired property only when it is error-free
			// and reflect is on.
			if (err == 0 && this.reflectSettings)
				reflectSettings(0, deviceData, timeStamp);
		}

		// lastRead is the construction time, while lastSet and lastChange take the caller's
		// timestamp.
		lastRead = new Date();
		lastSet = timeStamp;
		lastChange = timeStamp;

		ftpTimestamp = FtpCollector.ftpTimestamp(timeStamp);

		if (classBugs) System.out.println("OpenAccessClientData constructor for " + this);

		// This call comes last in the constructor, after every field above has been set.
		this.repository.notifyClientDataConstructorObservers(this);

	}

	/**
	 * Picks the class from the property index: 4 gives OpenAccessClientStatusData, 12 and 13 give
	 * OpenAccessClientReadingSettingData, and any other index gives this class. All arguments pass
	 * through unchanged.
	 */
	public static OpenAccessClientData createOpenAccessClientData(
	        OpenAccessClientDataRepository repository, WhatDaq whatDaq,
		int error, int offset, byte[] data, Date timeStamp, boolean reflect) {

		switch (whatDaq.getPropertyIndex()) {
			case 4: return new OpenAccessClientStatusData(repository, whatDaq, error,
			                offset, data, timeStamp, reflect);

			case 12:
			case 13: return new OpenAccessClientReadingSettingData(
			                    repository, whatDaq, error, offset, data, timeStamp, reflect);

			default: return new OpenAccessClientData(repository, whatDaq, error, offset,
			                  data, timeStamp, reflect);
		}

	}

        /*
            If this device exists, update time, error code and data with
            arguments
         */
        public void updateOpenAccessClientData(WhatDaq device, int err, int off, byte[] data, Date timeStamp, boolean reflect) {

		numUpdates += 1;

		if (classBugs) System.out.println("updateClient: from " + this.device + " to " +
		    device + ", error: " + Integer.toHexString(err & 0xffff) + ", date: " + timeStamp);

		// The WhatDaq is replaced first, so the length and offset tests below use the new
		// request's values.
		this.device = device;
		deviceError = err;

		int len = this.device.getLength();
		if (len != 0 && this.device.getOffset() == 0) {
			// For property indexes 1 and 5 an existing non-empty buffer is kept and the incoming
			// bytes are ignored; a buffer is allocated and filled only when it is null or empty.
			// Every other property gets a fresh copy on each update.
			if (this.device.getPropertyIndex() == 1 || this.device.getPropertyIndex() == 5) {
				if (deviceData == null || deviceData.length == 0) {
					deviceData = new byte[len];
					if (data != null) {
						System.arraycopy(data, off, deviceData, 0, len);
					}
				}
			} else {
				deviceData = new byte[len];
				if (data != null) {
					System.arraycopy(data, off, deviceData, 0, len);
				}
			}
		} else {
			numDevicesNoData += 1;
			lastDevicesNoData = device.toString() + ", length: " + len + ", offset: " + this.device.getOffset();
			deviceData = null;
		}

		if (classBugs) {
			System.out.println("OpenAccessClientData, update repository: "
			                   + ", dev: " + device + ", err: " +
			                   Integer.toHexString(err & 0xffff) + ", upload: " +
			                   uploadSettings + ", reflect: " + reflect +
			                   ", " + this + ", len: " + ((data == null) ? 0 : data.length) +
			                   ", off: " + off);
		}

		if (this.device.getPropertyIndex() == 13 || this.device.getPropertyIndex() == 3) {
			this.reflectSettings = reflect;

			if (classBugs)
				System.out.println("Will reflect: " + reflectSettings + " for " + this.device);

			if (err == 0 && this.reflectSettings)
				reflectSettings(0, deviceData, timeStamp);
		}

		// Unlike the constructor, all three dates take the caller's timestamp, including lastRead.
		lastSet = timeStamp;
		lastChange = timeStamp;
		lastRead = timeStamp;

		ftpTimestamp = FtpCollector.ftpTimestamp(timeStamp);

		if (classBugs) System.out.println("OpenAccessClientData update for " + this);

	}

	/**
	 * Decides whether a virtual-machine device governs this property. When one does, this method
	 * reads the current state, chooses the block size and subscribes to the state event; otherwise
	 * it unsubscribes from any previous event and clears the flag.
	 */
	protected void configureVirtualMachine() {

		// VirtualMachineDI must give a nonzero device index, and the property mask must have this
		// property's bit set. Property index 13, for example, tests bit 1 << 13, which is 0x2000.
		if (VirtualMachineDI.getVirtualMachineDI(device.getDeviceIndex()) != 0
			&& (VirtualMachineDI.getVirtualMachinePropertyMask(device.getDeviceIndex())
			&(1 << device.getPropertyIndex())) != 0) {

			int vmdi = VirtualMachineDI.getVirtualMachineDI(device.getDeviceIndex());
			virtualMachineEvent = new StateEvent(vmdi, 0, 0l, (byte)4);
			// A value read less than 500 ms earlier for an event with the same terse string is
			// reused from the class-wide cache, so many devices tied to one virtual machine cost a
			// single read.
			if (lastReadVirtualMachineEvent != null &&
			     virtualMachineEvent.toTerseString().equals(lastReadVirtualMachineEvent.toTerseString()) &&
			     (System.currentTimeMillis() - lastReadVirtualMachineMillis) < 500) {

				virtualMachineValue = lastReadVirtualMachineValue;

			} else {

				OneShotItem oneShotItem = new OneShotItem(DeviceNameIndex.deviceIndexToName(vmdi));
				// The reading is truncated to int, so 2.9 becomes state 2. The result is then
				// cached together with the time and the event for the next caller.
				virtualMachineValue = new Double(oneShotItem.getReading()).intValue();

                		lastReadVirtualMachineValue = virtualMachineValue;
                		lastReadVirtualMachineMillis = System.currentTimeMillis();
                		lastReadVirtualMachineEvent = virtualMachineEvent;

			}

			// The block is 20 bytes for property indexes 1 and 5 and the device's default length
			// otherwise. State n then occupies bytes n*size through (n+1)*size-1 of deviceData.
			if (device.getPropertyIndex() == 1 || device.getPropertyIndex() == 5) {
				virtualAtomicLength = 20;
			} else {
				virtualAtomicLength = device.getDefaultLength();
			}

			// Subscribing routes each later state change of this event to update().
			virtualMachineEvent.addObserver(this);
			isVirtualMachineControlled = true;

			if (classBugs) System.out.println("configureVirtualMachine, " + this);

		} else {

			// A property that no longer has a virtual machine stops receiving update() calls from
			// its previous event.
			if (virtualMachineEvent != null) virtualMachineEvent.deleteObserver(this);
			isVirtualMachineControlled = false;

		}

	}

	/**
	 * Reacts to a state change of the governing virtual machine. An unchanged value is only
	 * counted. Otherwise the new value is clamped so its block fits the buffer,
	 * BEFORE_VIRTUAL_MACHINE_CHANGE observers are told, the new block is copied to the front, and
	 * AFTER_VIRTUAL_MACHINE_CHANGE observers follow. Events other than virtualMachineEvent are
	 * unsubscribed.
	 */
	@Override
	public void update(DataEvent event, DataEvent modevent) {

		if (event == virtualMachineEvent) {

			int oldVmVal = virtualMachineValue;
			// Only the low 16 bits of the new state count, so a state of 0x10002 is treated as 2.
			int newVmVal = ((StateEvent) modevent).state() & 0xffff;

			if (virtualMachineValue == newVmVal) {

				if (classBugs) System.out.println("No virtual machine change; ignoring");
				numVirtualMachineDuplicate++;

			} else {

				// This test uses the current (old) state's block: if that block overruns the
				// buffer, the new state is forced to 1 before the next test.
				if (((virtualMachineValue + 1) * virtualAtomicLength) > deviceData.length) {

					System.out.println("OpenAccessClientData, update, vmv: "
					                   + virtualMachineValue + ", dataLen: " +
					                   deviceData.length + ", forcing vm to 1");

					newVmVal = 1;
					numVirtualMachineForceOne++;

				}

				// Example: a 20-byte block and a 60-byte buffer hold states 0 to 2. A new state of
				// 3 needs (3+1)*20 = 80 bytes, so it is forced to 0.
				if (((newVmVal + 1) * virtualAtomicLength) > deviceData.length) {

					System.out.println("OpenAccessClientData, update, vmv: "
					                   + virtualMachineValue + ", dataLen: " +
					                   deviceData.length + ", forcing vm to 0");

					newVmVal = 0;
					numVirtualMachineForceZero++;

				}
				
				numVirtualMachineAnnounce++;
				// Observers receive oldVmVal in the callerError argument and the possibly forced
				// newVmVal in the offset argument; any error they return is ignored here.
				notifyClientDataObservers(event, BEFORE_VIRTUAL_MACHINE_CHANGE, 
				                          device, oldVmVal, newVmVal, null,
				                          modevent.getDateDelay(event));

				virtualMachineValue = newVmVal;

				// Copies the active block over the front of the buffer so that readers at offset 0
				// see the current state's values; for state 0 the block is copied onto itself.
				System.arraycopy(deviceData, virtualMachineValue*virtualAtomicLength,
				                 deviceData, 0, virtualAtomicLength);

				if (device.getPropertyIndex() == 1 && classBugsSetting && deviceData.length >= 80) {
					System.out.println("returnData, tries needed: "
						+ deviceData[11] + ", "
						+ deviceData[31] + ", "
						+ deviceData[51] + ", "
						+ deviceData[71] + ", now: "
						+ deviceData[10] + ", "
						+ deviceData[30] + ", "
						+ deviceData[50] + ", "
						+ deviceData[70]);
				}

				notifyClientDataObservers(event, AFTER_VIRTUAL_MACHINE_CHANGE, 
				                          device, oldVmVal, newVmVal, null,
				                          modevent.getDateDelay(event));
			}

		} else {

			// not our virtual machine event; stop observing it

			event.deleteObserver(this);

		}

	}

	/**
	 * Builds a one-line summary; any exception while formatting falls back to appending the bare
	 * WhatDaq string.
	 */
	@Override
	public String toString() {

		StringBuffer stringBuffer = new StringBuffer();

		try {
			stringBuffer.append(
			    "OacData, " + device.getDeviceName() +
			    ", prop: " + device.getPropertyIndex() +
			    ", err: " + Integer.toHexString(deviceError & 0xffff));

			if (isVirtualMachineControlled) {
				stringBuffer.append("\tVirtualMachine, " + virtualMachineEvent.deviceName() +
				                    ", value: " + virtualMachineValue +
				                    ", len: " + virtualAtomicLength);
			}

			if (deviceData != null) {
				stringBuffer.append(", 1st: " + deviceData[0]);
			}
		} catch (Exception e) {
			stringBuffer.append("OacData, whatDaq: " + device);
		}

		return stringBuffer.toString();
	}

	/**
	 * Finds the alarm monitor of the property that carries alarms. A reading (12) entry uses the
	 * repository entry for property 1 of the same device, a status (4) entry uses property 5, and
	 * any other property uses this object. The result may be null.
	 */
	public OpenAccessClientAlarmMonitor.AlarmMonitor getAlarmMonitor() {
		int deviceIndex = device.getDeviceIndex();
		int propertyIndex = device.getPropertyIndex();
		OpenAccessClientData oacData = this;

		if (propertyIndex == 12) oacData = repository.getClientData(deviceIndex, 1);
		else if (propertyIndex == 4) oacData = repository.getClientData(deviceIndex, 5);

		return repository.getClientStub().getClientAlarmMonitor().getMonitor(oacData);
	}

	public boolean ignoreAlarmCondition() {
		return ignoreAlarmCondition;
	}

	/**
	 * Changes the flag only when a monitor exists, then rescans so the alarm state reflects the
	 * new flag at once. With no monitor it returns false and leaves the flag unchanged.
	 */
	public boolean setIgnoreAlarmCondition(boolean ignoreAlarmCondition) {

		OpenAccessClientAlarmMonitor.AlarmMonitor alarmMonitor = getAlarmMonitor();

		if (alarmMonitor == null) return false;

		this.ignoreAlarmCondition = ignoreAlarmCondition;

		// scan the new alarm state
		alarmMonitor.scan();

		return true;

	}

	// Returns the date this device's data was last returned to a reader or updated
	public Date getLastRead() {
		return lastRead;
	}

	// Returns the date of the last data or error change of this device. (An
	// unchanged setData() does not change this date).
	public Date getLastChange() {
		return lastChange;
	}

	// Returns the timestamp used by the FTP Portal to determine if the device has changed
	// between the last two collection periods.
	public int getFtpTimestamp() {
		return ftpTimestamp;
	}

	// Returns the date of the last attempt to change this device's data by setData(),
	// whether or not the data actually changed.
	public Date getLastSet() {
		return lastSet;
	}

	// Returns the error member
	public int getDeviceError() {
		return deviceError;
	}

	public void setDeviceError(int err) {
		deviceError = err;
	}

	public byte[] getData() {
		return deviceData;
	}

	/**
	 * Throws NullPointerException when the constructor or update stored no buffer.
	 */
	public int getDataLength() {
		return deviceData.length;
	}

	/**
	 * While this error is set, setData returns it without storing anything, and read-observer
	 * results do not overwrite it; clearDatabaseChange puts the error back to 0.
	 */
	public void setDatabaseChange() {

		numSetDatabaseChange++;
		deviceError = AcnetErrors.DAE_DATABASE_CHANGE;

	}

	public void clearDatabaseChange() {

		numClearDatabaseChange++;
		deviceError = 0;

	}

	public ForeignDevice getForeignDevice() {
		return ForeignDevice.getForeignDevice(this);
	}

	public boolean isCheckMinuteRead() {
		return checkMinuteRead;
	}

	/**
	 * Starts true, is cleared by cancelDeliverNextCheckMinuteRead, and is set back to true after
	 * each AFTER_READ notification pass that finds observers.
	 */
	public boolean doDeliverNextCheckMinuteRead() {
		return deliverNextCheckMinuteRead;
	}

	public void cancelDeliverNextCheckMinuteRead() {
		deliverNextCheckMinuteRead = false;
	}

	public Integer getDiPiKey() {
		return diPiKey;
	}

	public void setDiPiKey(Integer diPiKey) {
		this.diPiKey = diPiKey;
	}

	public String getNameKey() {
		return nameKey;
	}

	public void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}

	/**
	 * Removes this entry from both repository maps using the keys set by setDiPiKey and
	 * setNameKey. A missing key is printed but does not stop the second removal, and dropping the
	 * observers makes later notifications return at once.
	 */
	public void removeFromRepository() {

		Object result = repository.poolDataByDiPi.remove(diPiKey);
		if (result == null)
			System.out.println("removeFromRepository fail for key: " + diPiKey + ", this: " + this);

		if (classBugs) System.out.println("nameKey for remove: " + nameKey + ".");

		result = repository.poolDataByName.remove(nameKey);
		if (result == null)
			System.out.println("removeFromRepository fail for key: " + nameKey + ", this: " + this);

		clientDataObservers = null;

	}

	/**
	 * Returns a copy of the index-th element, each element being default length bytes: default
	 * length 4 with index 2 copies bytes 8 to 11. An index past the buffer throws
	 * IndexOutOfBoundsException.
	 */
	public byte[] getData(int index) {

		int defaultLength = device.getDefaultLength();

		byte[] newData = new byte[defaultLength];
		System.arraycopy(deviceData, index*defaultLength, newData, 0, defaultLength);

		return newData;

	}

	/**
	 * Decodes that copied element through the static getRawInt, so that method's length rules
	 * apply.
	 */
	public int getRawInt(int index) {
		return getRawInt(getData(index));
	}

	/**
	 * Applies setData, then pushes the resulting buffer and error to the data logger whatever
	 * setData returned.
	 */
	public int setDataAndLog(DataLoggerClientLoggingDisposition disposition,
	                         boolean userSet, int error, int offset, byte[] data,
	                         Date timeStamp, boolean reflect) {

		int retval = setData(userSet, error, offset, data, timeStamp, reflect);
		pushClientLogger(disposition, timeStamp);

		return retval;
	}

	/**
	 * Writes data into the buffer at offset and returns the resulting error. In order, it
	 * redirects virtual-machine user settings to the active block, rejects writes past the maximum
	 * length, and refuses everything while a database change is pending. It then runs
	 * BEFORE_USER_SETTING observers (which can veto) and BEFORE_SET observers, copies the bytes
	 * only if they differ, reflects them, runs the after-observers, and uploads error-free user
	 * settings.
	 */
	public int setData(boolean userSet, int error, int offset, byte[] data,
	                   Date timeStamp, boolean reflect) {

		if (classBugsSetting) {
			System.out.println("OpenAccessClientData, setData() userSetting: " + userSet +
			    ", error: " + Integer.toHexString(error & 0xffff) + ", reflect: " + reflect +
			    ", " + this + ", len: " + ((data == null) ? 0 : data.length) +
			    ", off: " + offset);
			Thread.dumpStack();
		}

		/* if controlled by virtual machine, a user setting that fits in one atomic
		   block without an explicit offset goes to the current state's block */
		if (userSet && isVirtualMachineControlled) {

			// A user setting is redirected only when it fits in one block and the caller gave
			// offset 0: with state 2 and a 20-byte block the write lands at offset 40. Longer
			// writes keep their offset.
			if (data.length <= virtualAtomicLength) {

				numVirtualMachineSetDataCopy++;

				if (offset == 0) offset = virtualMachineValue * virtualAtomicLength;
				if (classBugsSetting) System.out.println("OpenAccessClientData, virtualMachine, "
					+ "set offset: " + offset + ", " + this);

			} else {
				if (classBugsSetting) System.out.println("OpenAccessClientData, virtualMachine, set: "
					+ data.length);
			}

			if (device.getPropertyIndex() == 1 && classBugsSetting && deviceData.length >= 80) {
				System.out.println("setData, tries needed: "
					+ deviceData[11] + ", "
					+ deviceData[31] + ", "
					+ deviceData[51] + ", "
					+ deviceData[71] + ", now: "
					+ deviceData[10] + ", "
					+ deviceData[30] + ", "
					+ deviceData[50] + ", "
					+ deviceData[70]);
			}

		}

		// length of data being set
		int setLength = 0;

		if (data != null) {
			setLength = data.length;
		}

		int setOffset = offset;

		// first: check for in range
		if (device.getMaxLength() < (setLength + setOffset)) {

			// Example: maximum length 8 with 4 bytes at offset 6 needs 10 bytes, so the call
			// returns DAE_OAC_INVALID_LENGTH and leaves the buffer, error and dates untouched.
			numSetDataTooLong++;
			if (classBugsSetting)
				System.out.println("OpenAccessClientData, setData() too long, maxLen: " +
				    device.getMaxLength() + ", setLength+setOffset: " + (setLength + setOffset) + ", " + this);

			return AcnetErrors.DAE_OAC_INVALID_LENGTH;

		}

		// next: if the database field has changed, do not process the request *and*
		// leave the error alone
		if (deviceError == AcnetErrors.DAE_DATABASE_CHANGE) return deviceError;

		// The caller's error is stored before any observer runs, so a BEFORE_USER_SETTING veto
		// still leaves this error in place.
		deviceError = error;

		int callBackErr = 0;

		// inform the BEFORE_USER_SETTING observers
		if (userSet) {

			// A non-zero return from any BEFORE_USER_SETTING observer vetoes the write: it is
			// returned to the caller and no bytes are copied.
			callBackErr = notifyClientDataObservers(null, BEFORE_USER_SETTING, 
			                                        device, error, offset, data, timeStamp);
			if (callBackErr != 0) {
				numNoSetDataInError++;
				return callBackErr;
			}

		}

		// inform the BEFORE_SET observers
		callBackErr = notifyClientDataObservers(null, BEFORE_SET, device, error, offset, data, timeStamp);

		// non-zero callBackErr can only modify deviceError
		if (callBackErr != 0) {
			deviceError = callBackErr;
		}

		numSetData++;

		if (classBugsSetting) System.out.println("OpenAccessClientData setData, error: " +
		    Integer.toHexString(error & 0xffff) + " " + device);

		// has the error changed?
		if (deviceError != error) {
			// deviceError differs from error only when a BEFORE_SET observer returned non-zero.
			// That case is counted, deviceError is set back to the caller's error, and lastChange
			// and ftpTimestamp move to timeStamp.
			numSetDataInError++;
			deviceError = error;
			lastChange = timeStamp;
			ftpTimestamp = FtpCollector.ftpTimestamp(timeStamp);
		}

		// lastSet moves on every call that gets this far, whether or not the data changed.
		lastSet = timeStamp;

		// Set bytes for the control property (3) are not stored here; they reach the status
		// property only through reflectSettings below.
		if (data != null && device.getPropertyIndex() != 3) {

			numSetDataCheck++;

			for (int index = 0; index < setLength; index++) {

				// Compares byte by byte and, at the first difference, copies the whole incoming
				// array at setOffset and stops, so identical data leaves lastChange untouched.
				// Example: buffer {1,2,3,4}, offset 2, data {3,5}: index 0 matches, index 1
				// differs, and the buffer becomes {1,2,3,5}.
				if (deviceData[index + offset] != data[index]) {

					numSetDataCopy++;
					lastChange = timeStamp;
					ftpTimestamp = FtpCollector.ftpTimestamp(timeStamp);

					if (classBugsSetting)
						System.out.println("OpenAccessClientData setData, changed data, setLength: " +
						    setLength + ", offset: " + offset);

					System.arraycopy(data, 0, deviceData, setOffset, setLength);

					break;
				}

			}

		}

		// Reflection needs both the caller's reflect flag and this object's reflectSettings, and
		// it mirrors only the bytes just written, at their offset.
		if (deviceError == error) {

			if (reflect && reflectSettings) reflectSettings(offset, data, timeStamp);

		}

		// notify the AFTER_SET observers
		callBackErr = notifyClientDataObservers(null, AFTER_SET, device, deviceError, offset, deviceData, timeStamp);

		// non-zero callBackErr can only modify deviceError
		if (callBackErr != 0) {
			// AFTER_SET observers get the whole stored buffer and the current deviceError; a
			// non-zero return replaces deviceError, which is what setData returns.
			deviceError = callBackErr;
		}

		// AFTER_USER_SETTING observers get the caller's error and the incoming bytes rather than
		// the stored buffer.
		if (userSet) {

			if (classBugsSetting) System.out.println("notify after user setting");

			// notify the AFTER_USER_SETTING observers
			callBackErr = notifyClientDataObservers(null, AFTER_USER_SETTING, 
			                                        device, error, offset, data, timeStamp);

			// non-zero callBackErr can only modify deviceError
			if (callBackErr != 0) {
				deviceError = callBackErr;
			}

		}

		// Uploads happen only for error-free user settings and only when the repository enabled
		// them at construction.
		if (userSet && uploadSettings && deviceError == 0) {

			// the reflection of the set data will have been done at this point. The
			// CNTRL property is handled as a special case interlocked with the STATUS
			// property.

			// special case for CNTRL property
			if (device.getPropertyIndex() == 3) {

				// For the control property, the status entry's whole buffer is uploaded at offset
				// 0 after reflectSettings has updated it; if there is no status entry, nothing is
				// uploaded.
				OpenAccessClientData clientData = repository.getClientData(device.getDeviceIndex(), 4);

				if (clientData != null) {

					numStatusUploads++;
					UploadRequest.setData(device, 0, clientData.getData());

				}

			} else {

				// Other properties upload just the incoming bytes at their offset.
				numSettingUploads++;
				UploadRequest.setData(device, offset, data);

			}

		}

		if (classBugsSetting) System.out.println("OpenAccessClientData, setData() finish: " + this);

		return deviceError;

	}

	public void setReflectSettings(boolean reflect) {
		reflectSettings = reflect;
	}

	public WhatDaq getDevice() {
		return device;
	}

	public boolean isReflectSettings() {
		return reflectSettings;
	}

	public boolean isAlarmMonitored() {
		return isAlarmMonitored;
	}

	public void setAlarmMonitor(boolean scanValue) {
		isAlarmMonitored = scanValue;
	}

	public boolean isAlarmScanWhenMonitored() {
		return isAlarmScanWhenMonitored;
	}

	public void setAlarmScanWhenMonitored(boolean scanValue) {
		isAlarmScanWhenMonitored = scanValue;
		if (classBugs) System.out.println("setAlarmScanWhenMonitored, state: "
		+ scanValue + ", " + this);
	}

	/**
	 * Mirrors a write onto the paired entry for the same device. A setting (13) write becomes a
	 * reading (12) write, rescaled when the scalings differ, and a control (3) write becomes a
	 * change of status (4) bits; other properties are ignored. The paired write uses setData with
	 * userSet and reflect false, so it neither uploads nor reflects again.
	 */
	public void reflectSettings(int offset, byte[] data, Date timeStamp) {

		if (classBugsSetting) System.out.println("reflectSettings() " + this + ", len: " +
		    ((data == null) ? 0 : data.length) + ", off: " + offset);

		if (data == null) return;

		int dataLength = data.length;

		// insure applicable buffer errors are handled before we can get here
		int defaultLength = device.getDefaultLength();
		// One default-length element must fit at offset within the maximum length; otherwise the
		// details are printed and nothing is mirrored. Example: default length 2 at offset 6 with
		// maximum length 6 fails because 8 > 6.
		if (defaultLength == 0 || data == null || data.length == 0 ||
		    (offset + defaultLength) > device.getMaxLength()) {

			System.out.println("OpenAccessClientData, workingLength is zero " + device);
			System.out.println("defaultLength: " + device.getDefaultLength());
			if (data == null) System.out.println("data is null");
			else System.out.println("dataLength is " + data.length);
			System.out.println("offset+workingLength: " + (offset + defaultLength) +
			    ", maxLen: " + device.getMaxLength());
			System.out.println("\t reflectSettings offset: " + offset + ", data: " + data);

			return;

		}

		// what to do depends on device
		// setting property: reflect onto the reading property
		if (device.getPropertyIndex() == 13) {

			// reflecting a set on a read
			// the device needs to be scaled
			OpenAccessClientData clientData =
			        repository.getClientData(device.getDeviceIndex(), 12);

			if (classBugsSetting) System.out.println(
			    "reflectSettings() " + this + ", readingData: " + clientData);

			if (clientData != null) {

				ReadSetScaling readingScale =
				        (ReadSetScaling) clientData.device.getScaling();

				ReadSetScaling settingScale =
				        (ReadSetScaling) device.getScaling();

				// Rescaling is used only when both scalings exist, they are not equal by
				// equalsPDB, and exactly one default-length element was written. The setting is
				// scaled to a value and then unscaled by the reading's scaling into data.length
				// raw bytes.
				if (readingScale != null && settingScale != null &&
				    !readingScale.equalsPDB(settingScale) && dataLength == device.getDefaultLength()) {

					try {

						int rawSetting = getRawInt(data);
						Object settingObject = settingScale.scaleRaw(data, 0, data.length);

						if (classBugs) System.out.println("raw setting: " +
						                                  Integer.toHexString(rawSetting) +
						                                  ", scaledSetting: " + settingObject);

						// The unscaled bytes are written into the reading entry at the same offset
						// as the setting.
						byte[] readingData = readingScale.unscaleRaw(settingObject, data.length);

						if (classBugs) {
							int rawReading = getRawInt(readingData);
							System.out.println("raw reading: " +
							                   Integer.toHexString(rawReading) +
							                   ", scaledReading: " + readingScale.scale(
							                       data, 0, data.length));
						}

						if (classBugsSetting) System.out.println(
						    "reflectSettings(), read scale/unscale: " + this + ", readingData: " + clientData);

						clientData.setData(
						    false, 0, offset, readingData, timeStamp, false);

					} catch (AcnetException acx) {

						// An AcnetException whose text says the device is not scalable leads to a
						// copy of the raw bytes unchanged. Any other AcnetException, and any other
						// exception, leaves the reading entry as it was.
						if (acx.toString().indexOf("Device is not scalable") != -1) {

							// not a dismal failure
							clientData.setData(
							    false, 0, offset, data, timeStamp, false);

						}

					} catch (Exception e) {    // dismal failure

						if (classBugsSetting)
							System.out.println(
							    "Reflected scaling error " + device + " " + e);

					}

				} else if (clientData.device.getMaxLength() >= (dataLength + offset)) {

					// otherwise copy the raw data without rescaling, if it fits

					if (classBugsSetting) System.out.println(
					    "reflectSettings(), read len >= set len: " + this + ", readingData: " + clientData +
					    "\r\nreadingData.device.getLength: " + clientData.device.getMaxLength() +
					    ", setLength: " + dataLength + ", offset: " + offset);

					// Without rescaling, the raw bytes are copied when they fit within the reading
					// device's maximum length at this offset; otherwise nothing is mirrored.
					clientData.setData(
					    false, 0, offset, data, timeStamp, false);

				}

			}

		} else if (device.getPropertyIndex() == 3) {

			// a set on the control property is reflected to the status property

			OpenAccessClientData clientData =
			        repository.getClientData(device.getDeviceIndex(), 4);

			if (classBugsSetting) {
				System.out.println("reflectSettings(), control: " + this + ", statusData: " + clientData);
			}

			if (clientData != null) {

				// for clients other than front ends (e.g. the model), the working
				// length is limited to the length of the status data

				if (!repository.getClientStub().client.isFrontEndClient() &&
				    clientData.deviceData != null && defaultLength > clientData.deviceData.length) {

					// For clients that are not front ends, the working length shrinks to the
					// status buffer length: a 4-byte control element against a 2-byte status
					// buffer is worked on as 2 bytes.
					System.out.println("Model is forcing workingLength to status length: " + clientData.getDevice());
					defaultLength = clientData.deviceData.length;

				}

				// The status buffer must hold the working length at offset, and the incoming data
				// must be at least the working length; otherwise the reason is printed and nothing
				// changes.
				if (clientData.deviceData == null ||
				    data == null || clientData.deviceData.length < (defaultLength + offset) ||
				    data.length < defaultLength) {

					System.out.println("OpenAccessClientData reflectSettings");
					System.out.println(clientData.getDevice() + ", defaultLength: " + clientData.getDevice().getDefaultLength());
					System.out.println(device.toString() + ", defaultLength: " + device.getDefaultLength());

					if (clientData.deviceData == null) {
						System.out.println("deviceData is null");
					} else if (clientData.deviceData.length < (defaultLength + offset)) {
						System.out.println("deviceData.length: " + clientData.deviceData.length +
						                   ", workingLength: " + defaultLength +
						                   ", offset: " + offset);
					} else if (data == null) {
						System.out.println("data is null");
					} else if (data.length < defaultLength) {
						System.out.println("data.length: " + data.length +
						                   ", workingLength: " + defaultLength);
					} else {
						System.out.println("do not know");
					}

					return;
				}

				// sbb collects hex dumps of the control bytes and the current status bytes; it is
				// printed only when classBugsSetting is on.
				StringBuffer sbb = new StringBuffer();

				sbb.append("BCNTRL: ");
				for (int i1 = 0; i1 < defaultLength; ++i1) sbb.append(Integer.toHexString(data[i1] & 0xff) + ",");

				// sv is the slice of the status buffer that this control write affects; it is
				// decoded below as the starting status.
				byte sv[] = new byte[defaultLength];
				for (int i1 = 0; i1 < defaultLength; ++i1) {
					sv[i1] = clientData.deviceData[i1 + offset];
				}
				sbb.append(" status: ");
				for (int i1 = 0; i1 < defaultLength; ++i1) sbb.append(Integer.toHexString(sv[i1] & 0xff) + ",");

				if (classBugsSetting) System.out.println(sbb.toString());

				// get ADs
				GenericRMITransferValueScalable statusScale =
				        clientData.device.getScaling();

				GenericRMITransferValueScalable controlScale =
				        device.getScaling();

				if (statusScale == null || controlScale == null) return;

				// The casts inside this try only check the scaling types: if either is not the
				// expected class, the ClassCastException is caught and nothing is mirrored.
				try {

					BasicControlScaling trystt = (BasicControlScaling) controlScale;
					BasicStatusScaling trycntrl = (BasicStatusScaling)statusScale;
					if (classBugs) System.out.println("OACD, cs: " + trystt + ", ss: " + trycntrl);

				} catch (Exception e) {

					if (classBugs) {
						System.out.println(this);
						System.out.println("OpenAccessClientData, scaleControl: " + controlScale);
						System.out.println("OpenAccessClientData, scaleStatus: " + statusScale);
						e.printStackTrace();
					}

					return;
				}

				BasicControlScaling scaleControl = (BasicControlScaling) controlScale;
				BasicStatusScaling scaleStatus = (BasicStatusScaling)statusScale;

				int controlOperation = -1;

				// Both values are decoded little-endian by getRawInt: 2 or 4 bytes decode fully,
				// and any other length uses only the first byte.
				int controlSetting = getRawInt(data);
				int initialStatus = getRawInt(sv);

				try {
					// getControlOperation maps the raw control word to an operation number; if it
					// throws, the value stays -1 and the method returns without touching the
					// status.
					controlOperation = scaleControl.getControlOperation(controlSetting);
				} catch (Exception e) {
					if (classBugsSetting)
						System.out.println(
						    "Unknown control operation " + Integer.toHexString(controlSetting) +
						    " for " + device);
				}

				if (controlOperation == -1) return;

				if (classBugsSetting)
					System.out.println("Returned operation is " + controlOperation
					                   + ", initialStatus is " + Integer.toHexString(initialStatus));

				// set up masks
				final int onsVectPostn = 0;
				final int trpsVectPostn = 1;
				final int posnVectPostn = 3;
				final int dacrVectPostn = 4;

				// The mask, defined and inverted arrays are indexed by the position constants
				// above. An undefined bit leaves newStatus unchanged, and an operation outside 0
				// to 6 keeps the initial status but still writes it back.
				int[] masks = scaleStatus.getMasks();
				boolean[] statusDefined = scaleStatus.getDefined();
				boolean[] statusInverted = scaleStatus.getInverted();

				// Example for ON with mask 0x01 not inverted: status 0x10 becomes 0x11. With that
				// bit inverted, the bit is cleared instead, leaving 0x10.
				int newStatus = initialStatus;

				// each operation drives its status bit, honoring the bit's inversion
				switch (controlOperation) {

					case 0: // RESET

						if (statusDefined[trpsVectPostn]) {
							if (!statusInverted[trpsVectPostn])
								newStatus = newStatus | masks[trpsVectPostn];
							else
								newStatus = newStatus & ~masks[trpsVectPostn];
						}

						if (classBugsSetting)
							System.out.println(
							    "RESET was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 1: // ON

						if (statusDefined[onsVectPostn]) {

							if (!statusInverted[onsVectPostn])
								newStatus = newStatus | masks[onsVectPostn];

							else
								newStatus = newStatus & ~masks[onsVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "ON was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 2: // OFF

						if (statusDefined[onsVectPostn]) {

							if (statusInverted[onsVectPostn])
								newStatus = newStatus | masks[onsVectPostn];

							else
								newStatus = newStatus & ~masks[onsVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "OFF was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 3: // POS

						if (statusDefined[posnVectPostn]) {

							if (!statusInverted[posnVectPostn])
								newStatus = newStatus | masks[posnVectPostn];

							else
								newStatus = newStatus & ~masks[posnVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "POS was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 4: // NEG

						if (statusDefined[posnVectPostn]) {

							if (statusInverted[posnVectPostn])
								newStatus = newStatus | masks[posnVectPostn];

							else
								newStatus = newStatus & ~masks[posnVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "NEG was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 5: // RAMP

						if (statusDefined[dacrVectPostn]) {

							if (!statusInverted[dacrVectPostn])
								newStatus = newStatus | masks[dacrVectPostn];

							else
								newStatus = newStatus & ~masks[dacrVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "RAMP was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					case 6: // DC

						if (statusDefined[dacrVectPostn]) {

							if (statusInverted[dacrVectPostn])
								newStatus = newStatus | masks[dacrVectPostn];

							else
								newStatus = newStatus & ~masks[dacrVectPostn];

						}

						if (classBugsSetting)
							System.out.println(
							    "DC was " + Integer.toHexString(initialStatus) + " will " + Integer.toHexString(newStatus));

						break;

					default:
						break;

				}

				// newStatus is written back little-endian over the working length: 0x0211 in two
				// bytes gives {0x11, 0x02}.
				data = new byte[defaultLength];

				// do not lose other front end defined masks
				for (int i = 0; i < defaultLength; ++i) {
					data[i] = (byte)(newStatus & 0xFF);
					newStatus >>= 8;
				}

				// The new bytes go into the status entry at the control write's offset, as a
				// non-user set without reflection.
				clientData.setData(false, 0, offset, data, timeStamp, false);

			}
		}
	}

	/**
	 * Applies a control operation number directly to this status entry's bits using its own
	 * BasicStatusScaling, then stores the result through setData. It throws for any property other
	 * than status (4). Codes 0 to 9 each drive one bit, so compared with reflectSettings it also
	 * handles LOCAL, REMOTE and TRIP.
	 */
	public void setStatus(int control) {

		if (device.getPropertyIndex() != 4)
			throw new RuntimeException(
			    "OpenAccessClientData, setStatus only on status property, " + this);

		// initialStatus refers to the live buffer rather than a copy, and its whole length is
		// decoded, so only 2- and 4-byte buffers decode beyond the first byte.
		byte[] initialStatus = deviceData;
		int oldStatus = getRawInt(initialStatus);

		if (classBugsSetting)
			System.out.println("setStatus " + this + ", operation: " + control);

		BasicStatusScaling linearScale = (BasicStatusScaling)device.getScaling();

		// set up masks
		final int onsVectPostn = 0;
		final int trpsVectPostn = 1;
		final int lcrmVectPostn = 2;
		final int posnVectPostn = 3;
		final int dacrVectPostn = 4;

		int[] masks = linearScale.getMasks();
		boolean[] statusDefined = linearScale.getDefined();
		boolean[] statusInverted = linearScale.getInverted();

		int newStatus = oldStatus;

		// each operation drives its status bit, honoring the bit's inversion
		switch (control) {

			case 0: // RESET

				if (statusDefined[trpsVectPostn]) {
					if (!statusInverted[trpsVectPostn])
						newStatus = newStatus | masks[trpsVectPostn];
					else
						newStatus = newStatus & ~masks[trpsVectPostn];
				}

				if (classBugsSetting)
					System.out.println(
					    "RESET was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 1: // ON

				if (statusDefined[onsVectPostn]) {

					if (!statusInverted[onsVectPostn])
						newStatus = newStatus | masks[onsVectPostn];

					else
						newStatus = newStatus & ~masks[onsVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "ON was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 2: // OFF

				if (statusDefined[onsVectPostn]) {

					if (statusInverted[onsVectPostn])
						newStatus = newStatus | masks[onsVectPostn];

					else
						newStatus = newStatus & ~masks[onsVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "OFF was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 3: // POS

				if (statusDefined[posnVectPostn]) {

					if (!statusInverted[posnVectPostn])
						newStatus = newStatus | masks[posnVectPostn];

					else
						newStatus = newStatus & ~masks[posnVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "POS was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 4: // NEG

				if (statusDefined[posnVectPostn]) {

					if (statusInverted[posnVectPostn])
						newStatus = newStatus | masks[posnVectPostn];

					else
						newStatus = newStatus & ~masks[posnVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "NEG was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 5: // RAMP

				if (statusDefined[dacrVectPostn]) {

					if (!statusInverted[dacrVectPostn])
						newStatus = newStatus | masks[dacrVectPostn];

					else
						newStatus = newStatus & ~masks[dacrVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "RAMP was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 6: // DC

				if (statusDefined[dacrVectPostn]) {

					if (statusInverted[dacrVectPostn])
						newStatus = newStatus | masks[dacrVectPostn];

					else
						newStatus = newStatus & ~masks[dacrVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "DC was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			// LOCAL sets the bit at position 2 only when that bit is inverted and clears it
			// otherwise; REMOTE below does the reverse.
			case 7: // LOCAL

				if (statusDefined[lcrmVectPostn]) {

					if (statusInverted[lcrmVectPostn])
						newStatus = newStatus | masks[lcrmVectPostn];

					else
						newStatus = newStatus & ~masks[lcrmVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "LOCAL was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			case 8: // REMOTE

				if (statusDefined[lcrmVectPostn]) {

					if (!statusInverted[lcrmVectPostn])
						newStatus = newStatus | masks[lcrmVectPostn];

					else
						newStatus = newStatus & ~masks[lcrmVectPostn];

				}

				if (classBugsSetting)
					System.out.println(
					    "REMOTE was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			// TRIP drives the same bit as RESET in the opposite direction: RESET sets it unless
			// inverted, while TRIP sets it only when inverted.
			case 9: // TRIP

				if (statusDefined[trpsVectPostn]) {
					if (statusInverted[trpsVectPostn])
						newStatus = newStatus | masks[trpsVectPostn];
					else
						newStatus = newStatus & ~masks[trpsVectPostn];
				}

				if (classBugsSetting)
					System.out.println(
					    "TRIP was " + Integer.toHexString(oldStatus) + " will " + Integer.toHexString(newStatus));

				break;

			default:
				break;

		}

		// A new array of the buffer's length receives newStatus little-endian, so a 2-byte status
		// of 0x0211 becomes {0x11, 0x02}; setData then stores it only if some byte differs.
		byte[] newDeviceData = new byte[deviceData.length];

		// do not loose other front end defined masks
		for (int i = 0; i < initialStatus.length; ++i) {
			newDeviceData[i] = (byte)(newStatus & 0xFF);
			newStatus >>= 8;
		}

		// Written at offset 0 with a fresh timestamp as a non-user set without reflection, so no
		// upload follows.
		setData(false, 0, 0, newDeviceData, new Date(), false);

	}

	/**
	 * Delivers this entry's bytes to a reader's ReceiveData. BEFORE_READ observers run first; a
	 * virtual-machine entry then moves its active block to the front, and the outgoing error is
	 * checked against the requested offset and length. AFTER_READ observers run after delivery.
	 */
	public void returnData(DataEvent event, 
	                       WhatDaq whatDaq, ReceiveData receiveData,
	                       Date timeStamp, CollectionContext collectionContext) {

		int callBackErr = 0;

		// notify the BEFORE_READ observer
		callBackErr = notifyClientDataObservers(event, BEFORE_READ, whatDaq, deviceError, whatDaq.getOffset(), deviceData, timeStamp);
		numReturnData++;
		// A pending DAE_DATABASE_CHANGE error is not overwritten by an observer result here, so
		// readers keep seeing it until clearDatabaseChange.
		if (deviceError != AcnetErrors.DAE_DATABASE_CHANGE && callBackErr != 0) {
			deviceError = callBackErr;
		}

		// outgoingErrorCode is what the reader receives; the length and virtual-machine checks
		// below change it without touching the stored deviceError.
		int outgoingErrorCode = deviceError;

		if (classBugs) {
		}

		int offset = whatDaq.getOffset();

		if (isVirtualMachineControlled) {

			// When the current state's block falls outside the buffer the reader gets DIO_INVLEN
			// and the buffer is left as it is; otherwise the active block is first copied to the
			// front, as in update().
			if (((virtualMachineValue + 1) * virtualAtomicLength) > deviceData.length) {

				outgoingErrorCode = AcnetErrors.DIO_INVLEN;
				numVirtualMachineReturnDataNoCopy++;

				if (classBugs) System.out.println("OpenAccessClientData, returnData"
					+ ", vmv: " + virtualMachineValue
					+ ", dataLen: " + deviceData.length);

			} else {

				numVirtualMachineReturnDataCopy++;

				System.arraycopy(deviceData, virtualMachineValue*virtualAtomicLength,
				                 deviceData, 0, virtualAtomicLength);

				if (device.getPropertyIndex() == 1 && classBugsSetting && deviceData.length >= 80) {
					System.out.println("returnData, tries needed: "
						+ deviceData[11] + ", "
						+ deviceData[31] + ", "
						+ deviceData[51] + ", "
						+ deviceData[71] + ", now: "
						+ deviceData[10] + ", "
						+ deviceData[30] + ", "
						+ deviceData[50] + ", "
						+ deviceData[70]);
				}

			}

			if (classBugs) System.out.println("OpenAccessClientData, virtualMachine, refresh " + this);

		}

		try {

			// A negative offset is always rejected, and the length check runs only when no error
			// is pending. Example: device length 8 and a 4-byte request at offset 6 need 10 bytes,
			// which gives DAE_OAC_INVALID_LENGTH.
			if (offset < 0) {

				numReturnDataInvalidLength++;
				outgoingErrorCode = AcnetErrors.DAE_OAC_INVALID_LENGTH;

			} else if (outgoingErrorCode == 0) {

				if (whatDaq.getLength() + offset > device.getLength()) {

					numReturnDataInvalidLength++;
					outgoingErrorCode = AcnetErrors.DAE_OAC_INVALID_LENGTH;

				}

			}
		} catch (Exception e) {
			System.out.println("OpenAccessClientData, returnData whatDaq: " + whatDaq + ", device: " + device);
			e.printStackTrace();
			return;
		}

		// lastRead is set only on the paths that reach delivery; the exception path above returns
		// first.
		lastRead = new Date(System.currentTimeMillis());

		// The reader receives the whole live buffer together with its own offset and the outgoing
		// error.
		receiveData.receiveData(whatDaq, whatDaq.getReceiveDataId(),
		                        outgoingErrorCode, offset, deviceData, timeStamp, collectionContext, true);

		// notify the AFTER_READ observer
		callBackErr = notifyClientDataObservers(event, AFTER_READ, device, deviceError, 0, deviceData, timeStamp);
		// non-zero callBackErr can only modify deviceError
		if (deviceError != AcnetErrors.DAE_DATABASE_CHANGE && callBackErr != 0) {
			// AFTER_READ observers get the stored device rather than the reader's WhatDaq, with
			// offset 0; a non-zero result becomes the stored error unless a database change is
			// pending.
			deviceError = callBackErr;
		}

	}

	public boolean isVirtualMachineControlled() {
		return isVirtualMachineControlled;
	}

	public void setVirtualMachineControlled(boolean isVirtualMachineControlled) {
		this.isVirtualMachineControlled = isVirtualMachineControlled;
	}

	public StateEvent getVirtualMachineEvent() {
		return virtualMachineEvent;
	}

	public void setVirtualMachineEvent(StateEvent virtualMachineEvent) {
		this.virtualMachineEvent = virtualMachineEvent;
	}

	public int getVirtualMachineValue() {
		return virtualMachineValue;
	}

	public void setVirtualMachineValue(int virtualMachineValue) {
		this.virtualMachineValue = virtualMachineValue;
	}

	public int getVirtualAtomicLength() {
		return virtualAtomicLength;
	}

	public void setVirtualAtomicLength(int virtualAtomicLength) {
		this.virtualAtomicLength = virtualAtomicLength;
	}

	/**
	 * Appends one plot point to acnetMessage: a 16-bit timestamp followed by length bytes from
	 * offset. Returns the stored error without writing anything when that error is non-zero, and 0
	 * otherwise.
	 */
	public int pushPlotData(DataEvent event, AcnetMessage acnetMessage,
	                        int ftp, int offset, int length) {

		Date nowDate = new Date();

		// Observers see a clone narrowed to the plot's length and offset, so the stored WhatDaq
		// keeps its own values.
		WhatDaq plotDevice = (WhatDaq) device.clone();

		plotDevice.setLengthOffset(length, offset);

		// notify the BEFORE_READ observer
		int callBackErr = notifyClientDataObservers(event, BEFORE_READ, plotDevice, deviceError, offset, deviceData, nowDate);

		// non-zero callBackErr can only modify deviceError
		if (deviceError != AcnetErrors.DAE_DATABASE_CHANGE && callBackErr != 0) {
			deviceError = callBackErr;
		}

		if (deviceError != 0) {
			numReturnPlotDataError++;
			return deviceError;
		}

		// By default the point carries the low 16 bits of ftpTimestamp, which follows the last
		// change.
		short shortFtp = (short)ftpTimestamp;

		if (event instanceof DeltaTimeEvent) {

			long deltaMs = ((DeltaTimeEvent) event).getRepeatRate();

			// For a periodic event, data unchanged for more than 1.5 repeat periods is stamped
			// with the caller's ftp instead: with a 1000 ms rate and a last change 2000 ms ago,
			// 1500 < 2000 selects ftp.
			if (deltaMs + (deltaMs / 2) < nowDate.getTime() - lastChange.getTime()) {
				shortFtp = (short)ftp;
			}

		}

		acnetMessage.putNextShort(shortFtp);
		acnetMessage.putNextBytes(deviceData, offset, length);

		numReturnPlotData++;

		// notify the AFTER_READ observer
		callBackErr = notifyClientDataObservers(event, AFTER_READ, plotDevice, deviceError, 0, deviceData, nowDate);
		// non-zero callBackErr can only modify deviceError
		if (deviceError != AcnetErrors.DAE_DATABASE_CHANGE && callBackErr != 0) {
			deviceError = callBackErr;
		}

		return 0;

	}

	/**
	 * Plot storage has two banks, each with up to 400 points of 4 bytes plus a 16-bit time.
	 * accumulatePlotDataMulti fills the writing bank, pushPlotDataMulti drains the reading bank,
	 * and switchIndex swaps the two.
	 */
	static final int MAX_FTP_PTS_EVER = 400;
	byte[][][] deviceDataMulti = new byte[2][MAX_FTP_PTS_EVER][4];
	short[][] deviceTimesMulti = new short[2][MAX_FTP_PTS_EVER];
	/**
	 * The two indexes are always 0 and 1 in some order; pointsInPlace holds the number of filled
	 * points in each bank.
	 */
	private int writingToIndex = 0;
	private int readingFromIndex = 1;
	private int[] pointsInPlace = {0, 0};
	/**
	 * Counts the readers that have drained the current reading bank; once it reaches
	 * FTPAccessCount the banks swap and the count restarts at 0.
	 */
	private int numberWhoHaveReadFromCurrentIndex = 0;
	/**
	 * Number of registered multi-point readers, maintained by incrFTPAccessCount and
	 * decrFTPAccessCount and kept at 0 or above after a decrement.
	 */
	int FTPAccessCount = 0;



	public synchronized int incrFTPAccessCount() {
		FTPAccessCount++;
		return FTPAccessCount;
	}

	/**
	 * When a reader leaves and every remaining reader has already drained the reading bank, the
	 * banks swap at once. Example: 3 readers, 2 of whom have read, and one leaves: 2 >= 2, so the
	 * banks swap.
	 */
	public synchronized int decrFTPAccessCount() {
		FTPAccessCount--;
		if (FTPAccessCount < 0) FTPAccessCount = 0;
		if (numberWhoHaveReadFromCurrentIndex >= FTPAccessCount) {
			switchIndex();
			numberWhoHaveReadFromCurrentIndex = 0;
		}
		return FTPAccessCount;
	}

	public int getFTPAccessCount() {
		return FTPAccessCount;
	}

	/**
	 * pointsAdded is the number of points the last pushPlotDataMulti wrote;
	 * numAccumulatesSinceReadout counts accumulate calls since that call reset it.
	 */
	public int pointsAdded = 0;
	int numAccumulatesSinceReadout = 0;

	/**
	 * Writes points from the reading bank into acnetMessage, each as a 16-bit time and length
	 * bytes from offset. It stops when the bank is exhausted or sequenceNumber, the count already
	 * in the message, reaches maxPtMessSize. Then it records this reader and swaps the banks once
	 * all readers have read. A non-zero stored error is returned without writing or recording.
	 */
	public synchronized int pushPlotDataMulti(DataEvent event, AcnetMessage acnetMessage,
	        int ftp, int offset, int length, int maxPtMessSize, int sequenceNumber,
	        int fpMinutesRequested, int fpMilliSeconds) {


		//instead of returning each and every point stored up, cheat a bit...
		double milliSecondsPerEachRequestedPoint = (double)fpMinutesRequested/(100000/fpMilliSeconds) ;

		// Both per-call counters restart before any early return.
		pointsAdded = 0;

		numAccumulatesSinceReadout = 0;

		if (deviceError != 0) {
			numReturnPlotDataError++;
			return deviceError;
		}

		int pointsNeededToFillMessage = maxPtMessSize;
		int ptsReturnedToInterfacer = sequenceNumber;
		int lastIndexSelected = 0;
		//get from the one we are not writing to
		int pointCount = pointsInPlace[readingFromIndex];
		// An empty bank still counts this reader, so the swap can proceed even when nothing was
		// accumulated.
		if (pointCount == 0) {
			switchIndexIfIOughtTo();
			return 0;
		}
		// The step is fpMinutesRequested divided by the integer 100000 / fpMilliSeconds, and each
		// next index is the number of points taken so far times the step, truncated, so a step of
		// 2.0 reads indexes 0, 2, 4. An fpMilliSeconds of 0, or one above 100000, makes the
		// integer divisor zero and throws ArithmeticException.
		for (int tryToFetchIndex = 0; tryToFetchIndex < pointCount && ptsReturnedToInterfacer < pointsNeededToFillMessage;
		     tryToFetchIndex = (int)((double)lastIndexSelected * milliSecondsPerEachRequestedPoint)) {

			acnetMessage.putNextShort(deviceTimesMulti[readingFromIndex][tryToFetchIndex]);
			acnetMessage.putNextBytes(deviceDataMulti[readingFromIndex][tryToFetchIndex], offset, length);
			ptsReturnedToInterfacer++;
			pointsAdded++;
			lastIndexSelected++;
		}

		if (classBugs) {
			System.out.println("FTP " + device.getDeviceName() + " Multi ptsAdd=" + pointsAdded +
			    " ttlpts= " + ptsReturnedToInterfacer + " maxPts=" + pointsNeededToFillMessage +
			    ", nRead=" + numberWhoHaveReadFromCurrentIndex + ", nFTPers=" + FTPAccessCount);
		}

		// A pass that got this far counts as one reader having drained this bank.
		switchIndexIfIOughtTo();

		return deviceError;

	}

	public synchronized int accumulatePlotDataMulti(byte[][] data, int[] times) {

		int l = data.length;

		int indx = pointsInPlace[writingToIndex];

		// Points beyond 400 in total are dropped. Each point copies exactly 4 bytes from data[i],
		// so each array needs at least 4, and its time is truncated to 16 bits.
		for (int i = 0; i < l && indx < MAX_FTP_PTS_EVER; ++i) {                // Can't go over 400 pts

			System.arraycopy(data[i], 0, deviceDataMulti[writingToIndex][indx], 0, 4);
			deviceTimesMulti[writingToIndex][indx++] = (short)times[i];

		}

		pointsInPlace[writingToIndex] = indx;     // For data amount and freeze times after FTPer.

		// Accumulating clears any stored error, which lets the next pushPlotDataMulti deliver.
		deviceError = 0;

		numAccumulatesSinceReadout++;

		// The return counts the accumulate calls since the last pushPlotDataMulti, which resets
		// the count to 0.
		return numAccumulatesSinceReadout;

	}

	/**
	 * Swaps the banks and empties the new writing bank, which is the bank readers have just
	 * drained.
	 */
	public synchronized void switchIndex() {
		int writingToTMP = writingToIndex;
		writingToIndex = readingFromIndex;
		readingFromIndex = writingToTMP;
		pointsInPlace[writingToIndex] = 0;
	}

	/**
	 * Called once per reader pass; with FTPAccessCount at 0, every call swaps because 1 >= 0.
	 */
	public synchronized void switchIndexIfIOughtTo() {
		numberWhoHaveReadFromCurrentIndex++;
		if (numberWhoHaveReadFromCurrentIndex >= FTPAccessCount) {
			switchIndex();
			numberWhoHaveReadFromCurrentIndex = 0;

		}
	}

	/**
	 * Lists only non-zero counters and fields that are set. numReportStatistics is incremented
	 * first, so the report includes this call.
	 */
	public static String reportStatistics() {

	    numReportStatistics++;

		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("\r\nOpenAccessClientData:");

		if (numDevices != 0) {
			stringBuffer.append("\r\n\tnumDevices: " + numDevices);
		}
		if (numUpdates != 0) {
			stringBuffer.append("\r\n\tnumUpdates: " + numUpdates);
		}
		if (numDevicesNoData != 0) {
			stringBuffer.append("\r\n\tnumDevicesNoData: " + numDevicesNoData);
		}
		if (lastDevicesNoData != null) {
			stringBuffer.append("\r\n\tlastDevicesNoData: " + lastDevicesNoData);
		}
		if (numSetData != 0) {
			stringBuffer.append("\r\n\tnumSetData: " + numSetData);
		}
		if (numSetDataInError != 0) {
			stringBuffer.append("\r\n\tnumSetDataInError: " + numSetDataInError);
		}
		if (numNoSetDataInError != 0) {
			stringBuffer.append("\r\n\tnumNoSetDataInError: " + numNoSetDataInError);
		}
		if (numSetDataTooLong != 0) {
			stringBuffer.append("\r\n\tnumSetDataTooLong: " + numSetDataTooLong);
		}
		if (numSetDataCheck != 0) {
			stringBuffer.append("\r\n\tnumSetDataCheck: " + numSetDataCheck);
		}
		if (numSetDataCopy != 0) {
			stringBuffer.append("\r\n\tnumSetDataCopy: " + numSetDataCopy);
		}
		if (numReturnData != 0) {
			stringBuffer.append("\r\n\tnumReturnData: " + numReturnData);
		}
		if (numReturnPlotData != 0) {
			stringBuffer.append("\r\n\tnumReturnPlotData: " + numReturnPlotData);
		}
		if (numReturnPlotDataError != 0) {
			stringBuffer.append("\r\n\tnumReturnPlotDataError: " + numReturnPlotDataError);
		}
		if (numReturnDataInvalidLength != 0) {
			stringBuffer.append("\r\n\tnumReturnDataInvalidLength: " + numReturnDataInvalidLength);
		}
		if (numPushClientLogger != 0) {
			stringBuffer.append("\r\n\tnumPushClientLogger: " + numPushClientLogger);
		}
		if (numSettingUploads != 0) {
			stringBuffer.append("\r\n\tnumSettingUploads: " + numSettingUploads);
		}
		if (numStatusUploads != 0) {
			stringBuffer.append("\r\n\tnumStatusUploads: " + numStatusUploads);
		}
		if (numSetDatabaseChange != 0) {
			stringBuffer.append("\r\n\tnumSetDatabaseChange: " + numSetDatabaseChange);
		}
		if (numClearDatabaseChange != 0) {
			stringBuffer.append("\r\n\tnumClearDatabaseChange: " + numClearDatabaseChange);
		}
		if (lastReadVirtualMachineEvent != null) {
			stringBuffer.append("\r\n\tlastReadVirtualMachineEvent: " + lastReadVirtualMachineEvent);
		}
		if (lastReadVirtualMachineMillis != 0) {
			stringBuffer.append("\r\n\tlastReadVirtualMachineMillis: " + new Date(lastReadVirtualMachineMillis));
		}
		if (lastReadVirtualMachineValue != 0) {
			stringBuffer.append("\r\n\tlastReadVirtualMachineValue: " + lastReadVirtualMachineValue);
		}
		if (numVirtualMachineAnnounce != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineAnnounce: " + numVirtualMachineAnnounce);
		}
		if (numVirtualMachineDuplicate != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineDuplicate: " + numVirtualMachineDuplicate);
		}
		if (numVirtualMachineForceOne != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineForceOne: " + numVirtualMachineForceOne);
		}
		if (numVirtualMachineForceZero != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineForceZero: " + numVirtualMachineForceZero);
		}
		if (numVirtualMachineReturnDataNoCopy != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineReturnDataNoCopy: " + numVirtualMachineReturnDataNoCopy);
		}
		if (numVirtualMachineReturnDataCopy != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineReturnDataCopy: " + numVirtualMachineReturnDataCopy);
		}
		if (numVirtualMachineSetDataCopy != 0) {
			stringBuffer.append("\r\n\tnumVirtualMachineSetDataCopy: " + numVirtualMachineSetDataCopy);
		}

		if (lastClearedStatistics != null) {
			stringBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			stringBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		return stringBuffer.toString();
	}

	/**
	 * Resets the main counters and records the time. The virtual-machine counters, the cached
	 * virtual-machine reading and numReportStatistics keep their values.
	 */
	public static void clearStatistics() {

	    lastClearedStatistics = new Date();
		numDevices = 0;
		numUpdates = 0;
		numDevicesNoData = 0;
		lastDevicesNoData = null;
		numSetData = 0;
		numSetDataInError = 0;
		numNoSetDataInError = 0;
		numSetDataTooLong = 0;
		numSetDataCheck = 0;
		numSetDataCopy = 0;
		numReturnData = 0;
		numReturnPlotData = 0;
		numReturnPlotDataError = 0;
		numReturnDataInvalidLength = 0;
		numPushClientLogger = 0;
		numSettingUploads = 0;
		numStatusUploads = 0;
		numSetDatabaseChange = 0;
		numClearDatabaseChange = 0;

	}

	// registers one watch for each observer interface the observer implements
	public void addObserver(ClientDataObserver clientDataObserver) {

		// An observer that implements several interfaces gets one watch per interface and is
		// called once for each matching action; adding the same observer twice registers it twice.
		if (clientDataObserver instanceof AfterReadObserver)
			new ClientDataWatch(AFTER_READ, clientDataObserver);
		if (clientDataObserver instanceof AfterSetObserver)
			new ClientDataWatch(AFTER_SET, clientDataObserver);
		if (clientDataObserver instanceof AfterUserSettingObserver)
			new ClientDataWatch(AFTER_USER_SETTING, clientDataObserver);
		if (clientDataObserver instanceof BeforeReadObserver)
			new ClientDataWatch(BEFORE_READ, clientDataObserver);
		if (clientDataObserver instanceof BeforeSetObserver)
			new ClientDataWatch(BEFORE_SET, clientDataObserver);
		if (clientDataObserver instanceof BeforeUserSettingObserver)
			new ClientDataWatch(BEFORE_USER_SETTING, clientDataObserver);
		if (clientDataObserver instanceof BeforePostingAlarmObserver)
			new ClientDataWatch(BEFORE_POSTING_ALARM, clientDataObserver);
		// An AfterMinuteReadObserver also marks this entry for minute-read checking and informs
		// the repository through checkAfterMinuteRead.
		if (clientDataObserver instanceof AfterMinuteReadObserver) {
			new ClientDataWatch(AFTER_MINUTE_READ, clientDataObserver);
			checkMinuteRead = true;
			repository.checkAfterMinuteRead();
		}
		if (clientDataObserver instanceof AfterDatabaseEditObserver)
			new ClientDataWatch(AFTER_DATABASE_EDIT, clientDataObserver);
		if (clientDataObserver instanceof AfterVirtualMachineChangeObserver)
			new ClientDataWatch(AFTER_VIRTUAL_MACHINE_CHANGE, clientDataObserver);
		if (clientDataObserver instanceof BeforeVirtualMachineChangeObserver)
			new ClientDataWatch(BEFORE_VIRTUAL_MACHINE_CHANGE, clientDataObserver);

	}

	/**
	 * Removes every watch of this observer, matched by identity; a null list means nothing was
	 * ever added.
	 */
	public void removeObserver(ClientDataObserver clientDataObserver) {

		if (clientDataObservers != null) {
			synchronized (clientDataObservers) {
				for (Iterator iterator = clientDataObservers.iterator(); iterator.hasNext(); ) {
					ClientDataWatch clientDataWatch = null;
					if ((clientDataWatch = ((ClientDataWatch)iterator.next())).observer == clientDataObserver) {
						iterator.remove();
					}
				}
			}
		}

	}

	/**
	 * Removes only the first watch of this observer, matched by identity. It synchronizes on the
	 * list directly, so at least one watch must have been added first; with a null list it throws
	 * NullPointerException.
	 */
	public void removeObserverOnce(ClientDataObserver observer) {

		synchronized (clientDataObservers) {
			for (Iterator<ClientDataWatch> iterator = clientDataObservers.iterator(); iterator.hasNext(); ) {
				ClientDataWatch clientDataWatch = null;
				if ((clientDataWatch = iterator.next()).observer == observer) {
					iterator.remove();
					break;
				}

			}
		}

	}

	/**
	 * Pairs an action code with an observer. Building a watch registers it in the enclosing
	 * entry's list, creating the list on first use; addObserver relies on this and keeps no
	 * reference of its own.
	 */
	public class ClientDataWatch {

		int kind;
		ClientDataObserver observer;

		ClientDataWatch(int action, ClientDataObserver observer) {

			kind = action;
			this.observer = observer;

			if (clientDataObservers == null) clientDataObservers = new LinkedList<>();

			synchronized (clientDataObservers) {
				clientDataObservers.add(this);
			}

		}
	}

	// non-zero int return only modify deviceError
	int notifyClientDataObservers(DataEvent event, int doAction, WhatDaq whatDaq, int callerError, int offset,
	                              byte[] data, Date timeStamp) {

		// With no watches, every action returns 0 and deliverNextCheckMinuteRead is left as it is.
		if (clientDataObservers == null) return 0;

		BeforeReadObserver beforeReadObserver = null;
		AfterReadObserver afterReadObserver = null;
		BeforeSetObserver beforeSetObserver = null;
		AfterSetObserver afterSetObserver = null;
		BeforeUserSettingObserver beforeUserSettingObserver = null;
		AfterUserSettingObserver afterUserSettingObserver = null;
		AfterDatabaseEditObserver afterEditObserver = null;
		BeforeVirtualMachineChangeObserver beforeStateEventObserver = null;
		AfterVirtualMachineChangeObserver afterStateEventObserver = null;

		ClientDataWatch clientDataWatch = null;
		// The loop walks by index up to the size taken at the start. If watches are removed
		// meanwhile, a failing get yields null and ends the pass early; watches added during the
		// pass are not visited.
		int numOcd = clientDataObservers.size();
		int index = 0;
		int returnError = 0;
		int eventErr = 0;

		long now = new Date().getTime();

		while (index < numOcd) {

			clientDataWatch = null;

			try {
				clientDataWatch = clientDataObservers.get(index++);
			} catch (Exception e) {
			}

			if (clientDataWatch == null) break;

			// Does this action wants this observer?
			if (doAction == BEFORE_READ && clientDataWatch.kind == BEFORE_READ) {

				long sw05 = new Date().getTime();
				beforeReadObserver = (BeforeReadObserver) clientDataWatch.observer;
				eventErr = beforeReadObserver.beforeReturningData(
				    event, this, whatDaq, callerError, timeStamp);
				// A BEFORE_READ observer is reported as slow only after 300000 ms, while every
				// other action uses a 1000 ms threshold. The report is only printed, and the
				// observer's result is used either way.
				if ((new Date().getTime() - sw05) > 300000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_READ && clientDataWatch.kind == AFTER_READ) {

				long sw05 = new Date().getTime();
				afterReadObserver = (AfterReadObserver) clientDataWatch.observer;
				eventErr = afterReadObserver.afterReturningData(
				    event, this, whatDaq, callerError, timeStamp);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == BEFORE_SET && clientDataWatch.kind == BEFORE_SET) {

				long sw05 = new Date().getTime();
				beforeSetObserver = (BeforeSetObserver) clientDataWatch.observer;
				eventErr = beforeSetObserver.beforeSettingData(this, whatDaq, callerError,
				    offset, data, timeStamp);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_SET && clientDataWatch.kind == AFTER_SET) {

				long sw05 = new Date().getTime();
				afterSetObserver = (AfterSetObserver) clientDataWatch.observer;
				eventErr = afterSetObserver.afterSettingData(this, whatDaq, callerError,
				    offset, data, timeStamp);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == BEFORE_USER_SETTING &&
			           clientDataWatch.kind == BEFORE_USER_SETTING) {

				long sw05 = new Date().getTime();
				beforeUserSettingObserver = (BeforeUserSettingObserver) clientDataWatch.observer;
				eventErr = beforeUserSettingObserver.beforeUserSettingData(this, whatDaq,
				    callerError, offset, data, timeStamp);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_USER_SETTING &&
			           clientDataWatch.kind == AFTER_USER_SETTING) {

				long sw05 = new Date().getTime();
				afterUserSettingObserver = (AfterUserSettingObserver) clientDataWatch.observer;
				eventErr = afterUserSettingObserver.afterUserSettingData(this, whatDaq,
				    callerError, offset, data, timeStamp);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_MINUTE_READ &&
			           clientDataWatch.kind == AFTER_MINUTE_READ) {

				// afterMinuteRead returns nothing, so an AFTER_MINUTE_READ pass always yields 0.
				long sw05 = new Date().getTime();
				((AfterMinuteReadObserver) clientDataWatch.observer).afterMinuteRead(this);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_DATABASE_EDIT &&
			           clientDataWatch.kind == AFTER_DATABASE_EDIT) {

				long sw05 = new Date().getTime();
				afterEditObserver = (AfterDatabaseEditObserver) clientDataWatch.observer;
				eventErr = afterEditObserver.afterDatabaseEdit(this);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == AFTER_VIRTUAL_MACHINE_CHANGE &&
			           clientDataWatch.kind == AFTER_VIRTUAL_MACHINE_CHANGE) {

				long sw05 = new Date().getTime();
				afterStateEventObserver = (AfterVirtualMachineChangeObserver) clientDataWatch.observer;
				eventErr = afterStateEventObserver.afterVirtualMachineChange(
				               (StateEvent)event, this, callerError, offset);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else if (doAction == BEFORE_VIRTUAL_MACHINE_CHANGE &&
			           clientDataWatch.kind == BEFORE_VIRTUAL_MACHINE_CHANGE) {

				long sw05 = new Date().getTime();
				beforeStateEventObserver = (BeforeVirtualMachineChangeObserver) clientDataWatch.observer;
				eventErr = beforeStateEventObserver.beforeVirtualMachineChange(
				               (StateEvent)event, this, callerError, offset);
				if ((new Date().getTime() - sw05) > 1000) System.out.println(
				    "tardyObserver " + (new Date().getTime() - sw05) + ", action: " + doAction + ", " + whatDaq + ", " + clientDataWatch);

			} else  {

				// Action and observer type mismatch, ignore
				continue;

			}

			// non-zero eventErr only modify returnError
			if (eventErr != 0) {
				// The last non-zero observer result wins over earlier ones: results 5, 0, 7 return
				// 7.
				returnError = eventErr;
			}

		}

		// Each AFTER_READ pass re-arms the minute-read delivery flag that
		// cancelDeliverNextCheckMinuteRead clears.
		if (doAction == AFTER_READ) deliverNextCheckMinuteRead = true;

		return returnError;

	}

	/**
	 * Asks BEFORE_POSTING_ALARM observers for replacement alarm data and returns the last non-null
	 * array they supply, or null when none supplies one.
	 */
	byte[] notifyClientAlarmObservers() {

		if (clientDataObservers == null) return null;

		byte[] newData = null;
		BeforePostingAlarmObserver beforePostingAlarmObserver = null;
		ClientDataWatch clientDataWatch = null;
		int numOcd = clientDataObservers.size();
		int index = 0;

		while (index < numOcd) {

			clientDataWatch = null;

			try {
				clientDataWatch = clientDataObservers.get(index++);
			} catch (Exception e) {
			}

			if (clientDataWatch == null) break;

			// Does this action wants this observer?
			if (clientDataWatch.kind != BEFORE_POSTING_ALARM) {
				continue;
			}

			beforePostingAlarmObserver = (BeforePostingAlarmObserver) clientDataWatch.observer;

			byte[] alarmData = beforePostingAlarmObserver.beforePostingAlarm(this);

			if (alarmData != null) newData = alarmData;

		}

		return newData;

	}

	/**
	 * Logs the whole buffer from offset 0 with the stored error through the device's own logger.
	 */
	public boolean pushClientLogger(DataLoggerClientLoggingDisposition disposition,
	                                Date timeStamp) {

		numPushClientLogger++;

		return device.pushClientLogger(
		           disposition, deviceData, 0, deviceError, timeStamp);
	}


	// Static Utility methods //////////////////////////////////////////////

	public static int getRawInt(byte[] byteArray) {
		// A len of 0 means the whole array, so the decoding rule follows the array length.
		return getRawInt(byteArray, 0, 0);
	}

	/**
	 * Scales the whole buffer with the device's scaling; exceptions from the scaling propagate to
	 * the caller.
	 */
	public Object scale() throws Exception {
		return device.getScaling().scale(deviceData, 0, deviceData.length);
	}

	/**
	 * Throws for non-status properties. The whole buffer is decoded before the scaling judges the
	 * bit, so only 2- and 4-byte buffers decode beyond the first byte.
	 */
	public boolean isOn() {

		if (device.getPropertyIndex() != 4) {
			throw new RuntimeException(
			    "oac,isOn: only available on STATUS property");
		}

		return ((BasicStatusScaling) device.getScaling()).isOn(getRawInt(deviceData, 0, deviceData.length));

	}

	public boolean isRemote() {

		if (device.getPropertyIndex() != 4) {
			throw new RuntimeException(
			    "oac,isLocal: only available on STATUS property");
		}

		return ((BasicStatusScaling) device.getScaling()).isRemote(getRawInt(deviceData, 0, deviceData.length));

	}

	public boolean isPositive() {

		if (device.getPropertyIndex() != 4) {
			throw new RuntimeException(
			    "oac,isLocal: only available on STATUS property");
		}

		return ((BasicStatusScaling) device.getScaling()).isPositive(getRawInt(deviceData, 0, deviceData.length));

	}

	public boolean isReady() {

		if (device.getPropertyIndex() != 4) {
			throw new RuntimeException(
			    "oac,isReady: only available on STATUS property");
		}

		return ((BasicStatusScaling) device.getScaling()).isReady(getRawInt(deviceData, 0, deviceData.length));

	}

	/**
	 * Masks 1- and 2-byte results to unsigned values: bytes {0x00, 0x80} give 0x8000 instead of
	 * 0xFFFF8000. Other lengths are returned as getRawInt gives them.
	 */
	public static int getRawIntNotSignExtended(byte[] byteArray, int offset, int len) {
		int rawInt = getRawInt(byteArray, offset, len);

		if (len == 1) {
			rawInt = rawInt & 0xFF;
		} else if (len == 2) {
			rawInt = rawInt & 0xFFFF;
		}

		return rawInt;
	}

	/**
	 * Decodes little-endian bytes starting at offset; a len of 0 means byteArray.length.
	 */
	public static int getRawInt(byte[] byteArray, int offset, int len) {

		int retval = 0;    // return value

		if (len == 0) len = byteArray.length;

		// For 2 bytes the high byte is not masked, so its sign extends: {0x34, 0x12} gives 0x1234,
		// while {0x00, 0x80} gives 0xFFFF8000.
		if (len == 2) {
			retval = (byteArray[0 + offset] & 0xFF) |
			         ((byteArray[1 + offset]) << 8);
		} else if (len == 4) {
			retval = (byteArray[0 + offset] & 0xFF) |
			         ((byteArray[1 + offset] & 0xFF) << 8) |
			         ((byteArray[2 + offset] & 0xFF) << 16) |
			         ((byteArray[3 + offset] & 0xFF) << 24);
		} else {
			// Any length other than 2 or 4, including 1 and 3, returns only the first byte,
			// sign-extended, so 0xFF gives -1.
			retval = byteArray[0 + offset];
		}

		return retval;

	}

	/**
	 * Encodes rawValue little-endian into len bytes, the reverse of getRawInt: 0x1234 with len 2
	 * gives {0x34, 0x12}. Returns null for len outside 1 to 4.
	 */
	public static byte[] getRawBytes(int rawValue, int len) {

		if (len <= 0 || len > 4) return null;

		byte[] newData = new byte[len];

		for (int index = 0; index < len; index++) {
			newData[index] = (byte)(rawValue & 0xFF);
			rawValue >>= 8;
		}

		return newData;
	}

	/**
	 * Sets both debug flags together; classBugsSetting alone controls the setting-path traces.
	 */
	public static void setClassBugs(boolean classBugs) {
		OpenAccessClientData.classBugs = classBugs;
		classBugsSetting = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

}
