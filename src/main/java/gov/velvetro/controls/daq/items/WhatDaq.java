package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.QueueRMI;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.items.fermidata.ScaledDataHolder;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The request for one property of one device: where the device lives (trunk, node, ssdn), which
 * bytes of the property are wanted (length, offset, array element), how the raw bytes are scaled,
 * and to whom (receiveData, scheduler) the replies go.
 */
public class WhatDaq implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Number of bytes in the ssdn */
	public static final int SSDN_SIZE = 8;

	private static int numCreated = 0;
	private static int numCloned = 0;
	private static int numSettingException = 0;

	int di;
	int pi;
	String name = null;
	byte trunk, node;
	int err;
	int length, offset;
	int defaultLength, maxLength;
	int protection;
	byte[] ssdn = new byte[SSDN_SIZE];
	short ftd;
	int poolMask, poolId;
	int dataTypeId, rawOffset;
	int arrayElement = 0;
	int numElements = 0;
	boolean wantsAllElements = false;
	GenericRMITransferValueScalable pdb = null;

	/** the event on which the data is wanted */
	DataEvent when = null;

	int receiveDataId;
	transient ReceiveData receiveData;
	transient DataSchedulerInterface sch;
	int genericId = -1;
	int genericIndex = 0;
	boolean delete = false;

	boolean isSetting = false;
	private boolean settingReady = false;
	private byte[] setting = null;
	private boolean unscaleSettings = true;
	private boolean useDefaultLength = true;
	private int retryCount = 0;
	private int madc = 0;
	WhatDb whatDb = null;
	private transient WhatDbTune whatDbTune = null;

	public WhatDaq(int di, int pi, String name, int trunk, int node, int error, int length, int offset,
			int defaultLength, int maxLength, int protection, byte[] ssdn, int ftd, int poolMask,
			int receiveDataId, ReceiveData receiveData, DataSchedulerInterface scheduler,
			GenericRMITransferValueScalable scaling) {
		this.di = di;
		this.pi = pi;
		this.name = name;
		this.trunk = (byte) trunk;
		this.node = (byte) node;
		this.err = error;
		this.length = length;
		this.offset = offset;
		this.defaultLength = defaultLength;
		this.maxLength = maxLength;
		this.protection = protection;
		if (ssdn != null)
			System.arraycopy(ssdn, 0, this.ssdn, 0, Math.min(SSDN_SIZE, ssdn.length));
		this.ftd = (short) ftd;
		this.poolMask = poolMask;
		this.receiveDataId = receiveDataId;
		this.receiveData = receiveData;
		this.sch = scheduler;
		this.pdb = scaling;
		// An offset spanning exactly one default-sized item marks an array element.
		if (defaultLength > 0) {
			if (offset != 0 && length == defaultLength)
				this.arrayElement = offset / defaultLength;
			this.numElements = length / defaultLength;
		}
		numCreated++;
	}

	/**
	 * A request not yet looked up in the database: trunk, node, ssdn, lengths and scaling are
	 * filled in later.
	 */
	public WhatDaq(int di, int pi, int length, int offset, int arrayElement, int error, int receiveDataId,
			ReceiveData receiveData, DataSchedulerInterface scheduler, GenericRMITransferValueScalable scaling) {
		this.di = di;
		this.pi = pi;
		this.length = length;
		this.offset = offset;
		this.arrayElement = arrayElement;
		this.err = error;
		this.receiveDataId = receiveDataId;
		this.receiveData = receiveData;
		this.sch = scheduler;
		this.pdb = scaling;
		this.ftd = -1;
		numCreated++;
	}

	/** A copy of whatDaq answering to another requester. */
	public WhatDaq(WhatDaq whatDaq, int receiveDataId, ReceiveData receiveData, DataSchedulerInterface scheduler) {
		this(whatDaq.di, whatDaq.pi, whatDaq.name, whatDaq.trunk, whatDaq.node, whatDaq.err, whatDaq.length,
				whatDaq.offset, whatDaq.defaultLength, whatDaq.maxLength, whatDaq.protection, whatDaq.ssdn,
				whatDaq.ftd, whatDaq.poolMask, receiveDataId, receiveData, scheduler, whatDaq.pdb);
		this.poolId = whatDaq.poolId;
		this.dataTypeId = whatDaq.dataTypeId;
		this.rawOffset = whatDaq.rawOffset;
		this.arrayElement = whatDaq.arrayElement;
		this.numElements = whatDaq.numElements;
		this.wantsAllElements = whatDaq.wantsAllElements;
		this.when = whatDaq.when;
		this.isSetting = whatDaq.isSetting;
		this.settingReady = whatDaq.settingReady;
		this.setting = whatDaq.setting;
		this.genericId = whatDaq.genericId;
		this.genericIndex = whatDaq.genericIndex;
		this.madc = whatDaq.madc;
		this.whatDb = whatDaq.whatDb;
	}

	/** The device index in the low 24 bits and the property in the top byte. */
	public static int getDiPi(int di, int pi) {
		return (di & 0xFFFFFF) | (pi << 24);
	}

	public int getDiPi() {
		return getDiPi(di, pi);
	}

	public int getDeviceIndex() {
		return di;
	}

	public int getPropertyIndex() {
		return pi;
	}

	public String getDeviceName() {
		return name;
	}

	public String getNameString() {
		return name == null ? "" : name;
	}

	public void pushName(String name) {
		this.name = name;
	}

	/** Names a request built from a multicast packet (index and property only) from the database. */
	public void setMulticastName() {
		this.name = DeviceNameIndex.deviceIndexToName(di);
	}

	public int getTrunk() {
		return (int) trunk & 0xff;
	}

	public int getNode() {
		return (int) node & 0xff;
	}

	/** Points the request at another node and channel (the first two bytes of the ssdn). */
	public void whackNode(byte node, byte channel) {
		this.node = node;
		ssdn[0] = channel;
	}

	public void whackSSDN(int index, byte value) {
		ssdn[index] = value;
	}

	public AcnetNodeInfo getNodeInfo() {
		return AcnetNodeInfo.get(getTrunk(), getNode());
	}

	public int getError() {
		return err;
	}

	public void setError(int error) {
		this.err = error;
	}

	public int getLength() {
		return length;
	}

	public int getDataLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}

	public int getDataOffset() {
		return offset;
	}

	public void setLengthOffset(int length, int offset) {
		this.length = length;
		this.offset = offset;
		if (defaultLength > 0) {
			arrayElement = offset / defaultLength;
			numElements = length / defaultLength;
		}
	}

	public int getDefaultLength() {
		return defaultLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getProtection() {
		return protection;
	}

	public byte[] getSSDN() {
		return ssdn;
	}

	public short getFTD() {
		return ftd;
	}

	public int getBroadcastPoolMasks() {
		return poolMask;
	}

	public void setBroadcastPoolId(int poolId) {
		this.poolId = poolId;
	}

	public int getDataTypeId() {
		return dataTypeId;
	}

	public int getRawOffset() {
		return rawOffset;
	}

	public int getArrayElement() {
		return arrayElement;
	}

	public void setArrayElement(int arrayElement) {
		this.arrayElement = arrayElement;
	}

	public int getNumberElements() {
		return numElements;
	}

	public void setNumberElements(int numElements) {
		this.numElements = numElements;
	}

	public boolean isArray() {
		return numElements > 1;
	}

	public boolean wantsAllElements() {
		return wantsAllElements;
	}

	public void wantsAllElements(boolean all) {
		this.wantsAllElements = all;
	}

	public void setUseDefaultLength(boolean useDefaultLength) {
		this.useDefaultLength = useDefaultLength;
	}

	public DataEvent getEvent() {
		return when;
	}

	public void setEvent(DataEvent event) {
		this.when = event;
		if (event != null)
			this.ftd = event.getFTD();
	}

	public GenericRMITransferValueScalable getScaling() {
		return pdb;
	}

	/** The common units of a reading or setting, or noUnits when the device has none. */
	public String getUnitsString(String noUnits) {
		if (pdb instanceof ReadSetScaling) {
			String units = ((ReadSetScaling) pdb).getCommonUnits();
			if (units != null)
				return units.trim();
		}
		return noUnits;
	}

	public int getReceiveDataId() {
		return receiveDataId;
	}

	public void setReceiveDataId(int receiveDataId) {
		this.receiveDataId = receiveDataId;
	}

	public ReceiveData getReceiveData() {
		return receiveData;
	}

	public void setReceiveData(ReceiveData receiveData) {
		this.receiveData = receiveData;
	}

	public DataSchedulerInterface getScheduler() {
		return sch;
	}

	public void setScheduler(DataSchedulerInterface scheduler) {
		this.sch = scheduler;
	}

	public int getGenericId() {
		return genericId;
	}

	public void setGenericId(int genericId) {
		this.genericId = genericId;
	}

	public int getGenericIndex() {
		return genericIndex;
	}

	public boolean isMarkedForDelete() {
		return delete;
	}

	public void setMarkedForDelete() {
		this.delete = true;
	}

	/** Drops the links to the requester once the collection is over. */
	public void releaseResources() {
		receiveData = null;
		sch = null;
		setting = null;
	}

	public int incrementRetryCount() {
		return ++retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getMADC() {
		return madc;
	}

	public WhatDb getWhatDb() {
		return whatDb;
	}

	public WhatDbTune getWhatDbTune() {
		return whatDbTune;
	}

	public void setWhatDbTune(WhatDbTune whatDbTune) {
		this.whatDbTune = whatDbTune;
	}

	// ---------------------------------------------------------------- settings

	public boolean isSetting() {
		return isSetting;
	}

	public void setIsSetting(boolean isSetting) {
		this.isSetting = isSetting;
	}

	public boolean isSettingReady() {
		return settingReady;
	}

	public boolean settingReady(boolean ready) {
		settingReady = ready;
		return settingReady;
	}

	public void unscaleSettings(boolean unscale) {
		this.unscaleSettings = unscale;
	}

	public byte[] getSetting() {
		return setting;
	}

	/** Raw setting bytes, sent as they are. */
	public boolean settingData(byte[] data) throws AcnetException {
		if (data == null)
			return false;
		setting = data;
		isSetting = true;
		settingReady = true;
		return true;
	}

	/** length bytes of data from offset, as the setting of this request. */
	public boolean settingData(byte[] data, int offset, int length) throws AcnetException {
		if (data == null || offset + length > data.length)
			return false;
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return settingData(part);
	}

	/**
	 * A value in engineering units: unscaled to raw bytes through the device's scaling (unless
	 * settings are not to be unscaled, when the value must already be raw bytes).
	 */
	public boolean settingData(Object value) throws AcnetException {
		if (value instanceof byte[])
			return settingData((byte[]) value);
		if (!unscaleSettings || pdb == null) {
			numSettingException++;
			throw new AcnetException("WhatDaq.settingData: no scaling to unscale " + value + " for " + name);
		}
		int itemSize = defaultLength > 0 ? defaultLength : length;
		return settingData(pdb.unscaleRaw(value, itemSize));
	}

	// ---------------------------------------------------------------- scaling of replies

	/** Scales the reply through the device's scaling and hands it to callback.queueRMI. */
	public void genericQueueRMI(QueueRMI callback, int id, int status, int dataOffset, byte[] data, Date date,
			CollectionContext context) {
		GenericRMITransferValue value = null;
		Exception exception = null;
		if (status >= 0 && data != null) {
			if (pdb == null) {
				exception = new AcnetException("no scaling for " + name);
			} else {
				try {
					value = pdb.scaleToGenericRMITransferValue(data, dataOffset, length);
				} catch (Exception e) {
					exception = e;
				}
			}
		}
		callback.queueRMI(pi, this, id, genericIndex, arrayElement, status, date, context, value, exception);
	}

	/** The reply scaled into a FermiData value: a BasicStatus, or a ScaledData holder. */
	public ScaledData scaleForFermiDataDisposition(byte[] data, int dataOffset) throws AcnetException {
		if (pdb == null)
			throw new AcnetException("no scaling for " + name);
		Object scaled = pdb.scale(data, dataOffset, length);
		if (scaled instanceof ScaledData)
			return (ScaledData) scaled;
		if (scaled instanceof Number)
			return new ScaledDataHolder(((Number) scaled).doubleValue());
		if (scaled instanceof double[]) {
			double[] values = (double[]) scaled;
			ScaledData[] holders = new ScaledData[values.length];
			for (int i = 0; i < values.length; i++)
				holders[i] = new ScaledDataHolder(values[i]);
			return new ScaledDataHolder(holders);
		}
		throw new AcnetException("WhatDaq: " + name + " scales to " + (scaled == null ? null : scaled.getClass()));
	}

	/**
	 * Scales the reply and hands it to the callback method for its kind: an analog or digital
	 * alarm block, a status, or a reading or setting (an array of them for more than one element).
	 */
	public void generics(GenericDAE callback, int status, int dataOffset, byte[] data, Date timestamp,
			CollectionContext context) {
		Object scaled = null;
		Exception exception = null;
		if (status < 0 || data == null) {
			exception = new AcnetException(status);
		} else if (pdb == null) {
			exception = new AcnetException("no scaling for " + name);
		} else {
			try {
				if (!(pdb instanceof ReadSetScaling) || pdb instanceof AnalogAlarmScaling || numElements <= 1
						|| defaultLength <= 0) {
					scaled = pdb.scale(data, dataOffset, length);
				} else {
					int count = Math.min(numElements, (data.length - dataOffset) / defaultLength);
					double[] values = new double[count];
					for (int i = 0; i < count; i++)
						values[i] = ((Number) pdb.scale(data, dataOffset + i * defaultLength, defaultLength))
								.doubleValue();
					scaled = values;
				}
			} catch (Exception e) {
				exception = e;
			}
		}
		if (pdb instanceof AnalogAlarmScaling) {
			callback.analogAlarm(this, receiveDataId, genericIndex, status, timestamp, context,
					(AnalogAlarmScaling) (scaled instanceof AnalogAlarmScaling ? scaled : pdb), exception);
		} else if (pdb instanceof DigitalAlarmScaling) {
			callback.digitalAlarm(this, receiveDataId, genericIndex, status, timestamp, context,
					(DigitalAlarmScaling) (scaled instanceof DigitalAlarmScaling ? scaled : pdb), exception);
		} else if (scaled instanceof BasicStatus || (scaled == null && (pi == 4 || pi == 22))) {
			callback.digitalStatus(this, receiveDataId, genericIndex, status, timestamp, context, (BasicStatus) scaled,
					exception);
		} else if (scaled instanceof double[]) {
			if (pi == 13)
				callback.settings(this, receiveDataId, genericIndex, status, timestamp, context, (double[]) scaled,
						exception);
			else
				callback.readings(this, receiveDataId, genericIndex, status, timestamp, context, (double[]) scaled,
						exception);
		} else {
			double value = scaled instanceof Number ? ((Number) scaled).doubleValue() : Double.NaN;
			if (exception == null && !(scaled instanceof Number))
				exception = new AcnetException("WhatDaq: " + name + " does not scale to a number");
			if (pi == 13)
				callback.setting(this, receiveDataId, genericIndex, status, timestamp, context, value, exception);
			else
				callback.reading(this, receiveDataId, genericIndex, status, timestamp, context, value, exception);
		}
	}

	/**
	 * Scales a saved reply through generics into the target; false when it cannot be scaled (no
	 * scaling or an error status), which the error cache counts.
	 */
	public boolean scaleForDatabase(GenericDAE target, int error, int dataOffset, byte[] data, Date timestamp,
			AcnetError.AcnetErrorCache errorCache) {
		if (error < 0 || pdb == null || data == null) {
			if (errorCache != null && error != 0)
				errorCache.put(error);
			return false;
		}
		generics(target, error, dataOffset, data, timestamp, null);
		return true;
	}

	/**
	 * The request packet of this device in a data acquisition request: the di/pi word, the SSDN,
	 * and the length and offset (16 bytes).
	 */
	public void put(AcnetMessage message) {
		message.putNextInt(getDiPi());
		message.putNextBytes(ssdn, SSDN_SIZE);
		message.putNextShort((short) length);
		message.putNextShort((short) offset);
	}

	/** Scales the reply to a number and logs it through the client logger; false if not logged. */
	public boolean pushClientLogger(DataLoggerClientLoggingDisposition disposition, byte[] data, int dataOffset,
			int error, Date timeStamp) {
		double value = 0.0;
		if (error == 0) {
			if (pdb == null || data == null)
				return false;
			try {
				Object scaled = pdb.scale(data, dataOffset, length);
				if (!(scaled instanceof Number))
					return false;
				value = ((Number) scaled).doubleValue();
			} catch (Exception e) {
				return false;
			}
		}
		return disposition.logClientReadingSettingData(name, error, timeStamp, value);
	}

	/** The leading values of a save/restore data row: di, pi, length, error, timestamp. */
	public void pushSRString(StringBuffer query, int error, Timestamp timestamp) {
		query.append(di).append(',').append(pi).append(',').append(length).append(',').append(error)
				.append(",'").append(timestamp).append('\'');
	}

	/** The leading values of a saved data row: di, pi, length, offset, error, timestamp. */
	public void pushSDAString(StringBuffer query, int error, Timestamp timestamp) {
		query.append(di).append(',').append(pi).append(',').append(length).append(',').append(offset)
				.append(',').append(error).append(",'").append(timestamp).append('\'');
	}

	// ---------------------------------------------------------------- identity

	/** Device, property, length, offset and event: equal strings mean the same request. */
	public String compareString() {
		return di + "/" + pi + "/" + length + "/" + offset + "/" + (when == null ? "" : when.toString().toUpperCase());
	}

	/** Same device, property, length, offset and event. */
	public boolean isEqual(WhatDaq other) {
		if (other == null)
			return false;
		if (di != other.di || pi != other.pi || length != other.length || offset != other.offset)
			return false;
		if (when == null)
			return other.when == null;
		return when.equals(other.when);
	}

	@Override
	public Object clone() {
		try {
			WhatDaq copy = (WhatDaq) super.clone();
			copy.ssdn = ssdn.clone();
			numCloned++;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public static String reportStatistics() {
		return "WhatDaq, created: " + numCreated + ", cloned: " + numCloned + ", setting exceptions: "
				+ numSettingException;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("WhatDaq: " + name + ", di: " + di + ", pi: " + pi + ", len: " + length + ", off: " + offset);
		buffer.append(", node: " + Integer.toHexString(getTrunk()) + "." + Integer.toHexString(getNode()) + ", err: 0x"
				+ Integer.toHexString(err & 0xFFFF));
		if (numElements > 1 || arrayElement != 0)
			buffer.append(", element: " + arrayElement + ", elements: " + numElements);
		if (when != null)
			buffer.append(", event: " + when);
		if (isSetting)
			buffer.append(", setting");
		return buffer.toString();
	}
}
