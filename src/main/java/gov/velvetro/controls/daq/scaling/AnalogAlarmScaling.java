package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.ScannedAlarmCallback;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Class to support Analog Alarm related data
 */
public class AnalogAlarmScaling extends ReadSetScaling implements
        GenericRMITransferValue, GenericRMITransferValueScalable,
        Serializable, Setting, ScaledData {
    
    /** Determines if a de-serialized file is compatible with this class.*/
    private static final long serialVersionUID = 1L;
    
    /** class debug flag default state */
	static boolean classBugs = false;
    
    /** Status of bit 15, enable events to be displayed on pool display.*/
    boolean eventDisplayEnabledStatus = false;
    /** Status of bit 14, enable events to be logged.*/
    boolean eventLoggingEnabledStatus = false;
    /** Status of bit 13, device is in event condition.*/
    boolean eventConditionStatus = false;
    /** Status of bit 12, reading is high, HighLimit is set.*/
    boolean highStatus = false;
    /** Status of bit 11, reading is low, LowLimit is set.*/
    boolean lowStatus = false;
    /** Status of bits 8 and 9, Nominal +- Tolerance mode if true and
     * nominalPercentToleranceStatus is false.*/
    boolean nominalToleranceStatus = false;
    /** Status of bits 8 and 9, Nominal +- Tolerance percentage mode if
     * true and nominalToleranceStatus is false.*/
    boolean nominalPercentToleranceStatus = false;
    /** Status of bits 8 and 9, Minimum Maximum mode is
     * nominalToleranceStatus and nominalPercentToleranceStatus are
     * both false.*/
    boolean minMaxStatus = false;
    /** Status of bit 7, is a digital (as opposed to analog) alarm if
     * true.*/
    boolean digitalAlarmStatus = false;
    /** Status of bit 3, abort inhibit when true.*/
    boolean abortInhibitStatus = false;
    /** Status of bit 2, abort capable if true.*/
    boolean abortCapableStatus = false;
    /** Status of bit 1, true if this device is alarming out.*/
    boolean badStatus = false;
    /** Status of bit 0, alarming is enabled if true.*/
    boolean activeStatus = false;
    
    /** Data length of the limit values: 4-bytes, 2-bytes, or 1-byte.*/
    int minMaxNomTolDataLength = 0;
    
    /** Raw minimum alarm value or if Nominal mode, the nominal value.*/
    int minimumOrNominalRaw = 0;
    /** Raw maximum alarm value or if Nominal mode, the tolerance value
     * or if Percent mode, then the percentage value.*/
    int maximumOrToleranceOrPercentRaw = 0;
    
    /** Scaled minimum alarm value or if Nominal mode, the nominal value.*/
    double minimumOrNominalScaled = 0;
    /** Scaled maximum alarm value or if Nominal mode, the tolerance value
     * or if Percent mode, then the percentage value.*/
    double maximumOrToleranceOrPercentScaled = 0;
    
    /** Tries needed before this alarm condition is considered bad. */
    int triesNeeded = 0;
    /** Tries before this alarm condition is posted. */
    int triesNow = 0;
    /** System time stamp in milliseconds of the last update to triesNow */
    long lastTriesChangedMillis = 0;
    
    /** Sub Function Code */
    int subFunctionCode = 0;
    /** Global Event */
    int globalEvent = 0;
    /** 6 bytes of subsystem specific data. */
    byte [] subsystemSpecific = new byte[6];
    
    /** Transient byte array of the last scaled buffer. */
    transient byte [] lastScaledBuffer = null;
    
    /** Flag to download or scale in current assumed Alarm properties. */
    transient boolean downloadScale = true;
    
    /**
     * All fields keep their defaults. downloadScale is true, so the first scale takes the sub
     * function code and global event from the block.
     */
    public AnalogAlarmScaling() {
    }
    
    /**
     * Constructor for the class. If the device info lacks the analog alarm
     * or the reading scaling information, an AcnetException is thrown.
     * 
     * @param deviceInfo  Device Info from the database server.
     * 
     * @throws AcnetException
     */
    public AnalogAlarmScaling(Lookup_v2.DeviceInfo deviceInfo) throws AcnetException {
    	
    	// is this a minimum description for an analog alarm?
    	if (deviceInfo.analogAlarm == null
    			|| deviceInfo.reading == null
    			|| deviceInfo.reading.scaling == null)
    		throw new AcnetException(-1778);
    	
    	// tis ok, move on
    	name = deviceInfo.name;
    	// Only the presence of analogAlarm is checked. Limits and status arrive later through
    	// scale. The property index is fixed at 1.
    	deviceIndex = deviceInfo.di;
    	propertyIndex = 1;
    	pIndex = deviceInfo.reading.scaling.primary.index;
    	cIndex = deviceInfo.reading.scaling.common.index;
    	scalingLength = deviceInfo.reading.scaling.primary.inputLen;
    	pUnits = deviceInfo.reading.scaling.primary.units;
    	cUnits = deviceInfo.reading.scaling.common.units;
    	// Normal display format maps to 1 and any other format to 0. Short display length maps to
    	// 6 and any other length to 0.
    	displayFormat = deviceInfo.reading.scaling.displayFormat == Lookup_v2.DisplayFormat.Normal 
    		? 1 : 0;
    	displayLength = deviceInfo.reading.scaling.displayLength == Lookup_v2.DisplayLength.Short
    		? 6 : 0;
    	constants = deviceInfo.reading.scaling.common.constants;
    }
    
    /**
     * Constructor for the class using the information from a JDBC ResultSet
     *
     * @param result ResultSet from which to get the needed information
     *
     * @param cIdx - common scaling array index
     *
     * @throws AcnetException if there is a database error
     */
    public AnalogAlarmScaling(ResultSet result, int cIdx) throws AcnetException {
    	
    	super(result, cIdx);
    	
    }
    
    /**
     * Constructor for the class using the information from the information
     * in a database map string.
     * 
     * @param dbmStr A standard database map string.
     * 
     * @param cIdx - common scaling array index
     * 
     * @throws AcnetException
     */
    public AnalogAlarmScaling(String dbmStr, int cIdx) throws AcnetException {
    	
    	super(dbmStr, cIdx);
    	
        if (classBugs) System.out.println(this);
    	
    }
    
    /**
     * Constructor for the class using scaling arrays from the scaling database.
     * 
     * @param diIdx the index for this device.
     * 
     * @param pIdx the primary index for this device.
     * 
     * @throws AcnetException
     */
    public AnalogAlarmScaling(int diIdx, int pIdx) throws AcnetException {
    	
    	super(diIdx, pIdx);
    	
        if (classBugs) System.out.println(this);
    	
    }
    
    /**
     * Scales/Pack the raw byte buffer into the descrete properties of this 
     * object. Just like other scalings, except it does not actually modify
     * the buffer being scaled, it doesn't have to as the object retains the
     * raw data.
     * 
     * @param buf the source buffer.
     * 
     * @param offset offset into buf from which to start.
     * 
     * @param length buffer length.
     * 
     * @return a reference to this object.
     * 
     * @throws AcnetException
     */
	public Object scale(byte [] buf, int offset, int length) 
        throws AcnetException {
		
		// only expecting 20 bytes
		if (length != 20)
			throw new AcnetException("AnalogAlarmScaling, data length " +
				"must be 20 bytes");
		
		// chage detection transfer values only change if the getValue
		// method is invoked, so the following reduces wasted effort in that
		// case, not all opportunities for change detection are caught, but thats
		// ok, its just efficiency and we are still sure we do not contain stale
		// data.
		if (lastScaledBuffer != null) {
			// buffer not null, assume not changed
			boolean changed = false;
			// This compares against the last block scaled or posted. markAlarmStatus and clear
			// replace lastScaledBuffer with the packed local state, so an incoming block equal to
			// that state is not scaled again.
			for (int idx=0; idx < length; idx++) {
				if (lastScaledBuffer[idx] != buf[offset+idx]) {
					changed = true;
					break;
				}
			}
			// Identical bytes leave every field as it is, including triesNow and downloadScale.
			if (!changed) {
				return this;
			}
		}
		
		// remember the buffer
		lastScaledBuffer = new byte[length];
		System.arraycopy(buf, offset, lastScaledBuffer, 0, length);
		
	    if (classBugs) System.out.println("scale checking buffers, scaling");
	
		// got to scale
		AcnetMessage alarmBits = new AcnetMessage(lastScaledBuffer, length);
		// Status must be decoded first, because it sets minMaxNomTolDataLength, which both limit
		// reads below depend on. The block is laid out as 2 status bytes, 4 minimum/nominal, 4
		// maximum/tolerance/percent, 1 triesNow, 1 triesNeeded, 1 sub function code, 1 global
		// event and 6 subsystem bytes, 20 in all.
		setStatusBits(alarmBits.getNextShort());
		// Four bytes despite the name. Each limit occupies four bytes in the block, but only the
		// first minMaxNomTolDataLength of them are converted.
		byte [] eightBytes = new byte[4];
		alarmBits.getNextBytes(eightBytes, 4);
		minimumOrNominalRaw = OpenAccessClientData.getRawInt(eightBytes, 0,
				minMaxNomTolDataLength);
		// super is named explicitly because this class's own three-argument scale is the 20-byte
		// block parser and rejects any other length.
		minimumOrNominalScaled = 
			((Double)super.scale(eightBytes, 0, minMaxNomTolDataLength)).doubleValue();
		alarmBits.getNextBytes(eightBytes, 4);
		maximumOrToleranceOrPercentRaw = OpenAccessClientData.getRawInt(eightBytes, 0,
				minMaxNomTolDataLength);
		maximumOrToleranceOrPercentScaled = 
			((Double)super.scale(eightBytes, 0, minMaxNomTolDataLength)).doubleValue();
		// decode out the tolerance range for a Nominal-Tolerance mode
		if (nominalToleranceStatus) {
			byte [] tempbuf = new byte[eightBytes.length];
			// A tolerance is a width, so the scaled value of a raw zero is subtracted to remove
			// any offset in the scaling. For a scaling of 2*raw + 5, a raw tolerance of 10 gives
			// 25 - 5 = 20.
			maximumOrToleranceOrPercentScaled += -1 * ((Double)super.scale(tempbuf, 0, minMaxNomTolDataLength)).doubleValue();
		}
		if (classBugs) System.out.println("AnalogAlarmScaling, minimumOrNominalRaw: " + minimumOrNominalRaw + " ("
				+ Float.intBitsToFloat(minimumOrNominalRaw) + ")" + ", maximumOrToleranceOrPercentRaw: " 
				+ maximumOrToleranceOrPercentRaw  + " (" + Float.intBitsToFloat(maximumOrToleranceOrPercentRaw) + ")");
		if (classBugs) System.out.println("AnalogAlarmScaling, minimumOrNominalScaled: " + minimumOrNominalScaled 
				+ ", maximumOrToleranceOrPercentScaled: " + maximumOrToleranceOrPercentScaled);
		// skip the tries now byte, then read the tries needed
		alarmBits.getNextByte();
		// The incoming triesNow byte is dropped, because triesNow is counted locally by
		// markAlarmStatus. triesNeeded is read unsigned, 0 to 255.
		triesNeeded = (alarmBits.getNextByte() & 0xff);
		// is this the first time?
		if (downloadScale) {
			// Only the first scale after construction takes the sub function code and global event
			// from the block and restarts the tries count. Later scales skip those two bytes and
			// keep the local values. Being transient, downloadScale reads false after
			// deserialization, so a deserialized object also keeps its stored values.
			triesNow = 0;
			subFunctionCode = (alarmBits.getNextByte() & 0xff);
			globalEvent = (alarmBits.getNextByte() & 0xff);
		} else {
			// read whats there
			alarmBits.getNextShort();
		}
		alarmBits.getNextBytes(subsystemSpecific, 6);
		downloadScale = false;
		
		return this;
	}
	
    /**
     * Scale and return this object as a GenericRMITransferValue. or
     * return itself 
     * 
     * @param buf  raw value
     *
     * @param offset offset into array at which the raw value starts
     *
     * @param length length of data beginning at offset
     *
     * @return transform scaled data
     *
     * @throws AcnetException if length is not 20 bytes
     */
	public GenericRMITransferValue scaleToGenericRMITransferValue(
            byte [] buf, int offset, int length) 
        throws AcnetException {
		
		// scale returns this on every path, so the cast always holds.
		return (AnalogAlarmScaling) scale(buf, offset, length);
	}
	
	/**
	 * Returns 'this'.
	 * 
	 * @see gov.velvetro.controls.daq.callback.GenericTransferCallback#getValue()
	 * @see gov.velvetro.controls.daq.callback.GenericRMITransferValue#getValue()
	 */
    public Object getValue() {
    	
    	// The live object is returned, so later scans and scales are seen by anyone holding the
    	// value.
    	return this;
    }
      
    /**
     * Method to get a brief description of this class.
     * toStringVerbose is invoked.
     */
    public String toString() {
		return "AnalogAlarmScaling, "
				+ toStringVerbose()
                + "\n" 
                + super.toString();
    }
    
    /**
     * A verbose description of all the useful local variables
     * of this class with hex codes and a newline format.
     * 
     * @return verbose description of all the local useful variables of this class.
     */
    public String toStringVerbose() {
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("\r\n\teventDisplayEnabledStatus: " + eventDisplayEnabledStatus);
    	sb.append("\r\n\teventLoggingEnabledStatus: " + eventLoggingEnabledStatus);
    	sb.append("\r\n\teventConditionStatus: " + eventConditionStatus);
    	sb.append("\r\n\thighStatus: " + highStatus);
    	sb.append("\r\n\tlowStatus: " + lowStatus);
    	sb.append("\r\n\tnominalToleranceStatus: " + nominalToleranceStatus);
    	sb.append("\r\n\tnominalPercentToleranceStatus: " + nominalPercentToleranceStatus);
    	sb.append("\r\n\tminMaxStatus: " + minMaxStatus);
    	sb.append("\r\n\tdigitalAlarmStatus: " + digitalAlarmStatus);
    	sb.append("\r\n\tabortInhibitStatus: " + abortInhibitStatus);
    	sb.append("\r\n\tabortCapableStatus: " + abortCapableStatus);
    	sb.append("\r\n\tbadStatus: " + badStatus);
    	sb.append("\r\n\tactiveStatus: " + activeStatus);
    	sb.append("\r\n\tminMaxNomTolDataLength: " + minMaxNomTolDataLength);
    	sb.append("\r\n\tminimumOrNominalRaw: 0x" + Integer.toHexString(minimumOrNominalRaw));
    	sb.append("\r\n\tmaximumOrToleranceOrPercentRaw: 0x" + Integer.toHexString(maximumOrToleranceOrPercentRaw));
    	sb.append("\r\n\tminimumOrNominalScaled: " + minimumOrNominalScaled);
    	sb.append("\r\n\tmaximumOrToleranceOrPercentScaled: " + maximumOrToleranceOrPercentScaled);
    	sb.append("\r\n\ttriesNeeded: " + triesNeeded);
    	sb.append("\r\n\ttriesNow: " + triesNow);
    	sb.append("\r\n\tsubFunctionCode: " + subFunctionCode);
    	sb.append("\r\n\tglobalEvent: " + globalEvent); 
    	// Only the first subsystem byte is printed.
    	sb.append("\r\n\tsubsystemSpecific: " + subsystemSpecific[0]); 
    	sb.append("\r\n\tstatus bits: " + getStatusBits()); 
    	return sb.toString();
    }
    
    /**
     * Take the raw short status bits and set all the
     * discrete status booleans to their states found
     * in the argument.
     * 
     * @param statusBits status bits.
     */
    public void setStatusBits(int statusBits) {

    	if (classBugs) System.out.println("setStatusBits " + Integer.toHexString(statusBits & 0xffff));
    	
		int testBit = 0x1;
		int testResult = 0;
		// active status
		setActiveStatus(((testResult = testBit & statusBits) == testBit));
		// bad status
		testResult = (testBit <<= 1) & statusBits;
		setBadStatus((testResult == testBit));
		// abort capable 
		testResult = (testBit <<= 1) & statusBits;
		setAbortCapableStatus((testResult == testBit));
		// abort inhibit 
		testResult = (testBit <<= 1) & statusBits;
		setAbortInhibitStatus((testResult == testBit));
		// alarm data length, bit 4 is skipped
		boolean is4 = false, is2 = false;
		// Shifting by two skips bit 4 and lands on bit 5. Bits 5 and 6 give the limit length: bit
		// 6 alone means 4 bytes, bit 5 alone means 2, and neither means 1. With both set the
		// length stays 0.
		testResult = (testBit <<= 2) & statusBits;
		is4 = testResult == testBit;
		testResult = (testBit <<= 1) & statusBits;
		is2 = testResult == testBit;
		minMaxNomTolDataLength = 0;
		if (!is4 && is2) {
			minMaxNomTolDataLength = 4;
		} else if (is4 && !is2) {
			minMaxNomTolDataLength = 2;
		} else if (!is4 && !is2) {
			minMaxNomTolDataLength = 1;
		}
		// digital alarm
		testResult = (testBit <<= 1) & statusBits;
		setDigitalAlarmStatus((testResult == testBit));
		// alarm range state
		is4 = is2 = false;
		boolean is1 = false;
		// Bits 8 and 9 select the mode. Neither set is Nominal +- Tolerance, bit 8 alone is
		// percent and bit 9 alone is Min/Max. Both set selects no mode, and scan then checks no
		// limits. is1 stays false because bit 10 is not read.
		testResult = (testBit <<= 1) & statusBits;
		is4 = testResult == testBit;
		testResult = (testBit <<= 1) & statusBits;
		is2 = testResult == testBit;
		// bit 10 is not decoded
		testBit <<= 1;
		nominalToleranceStatus = false;
		nominalPercentToleranceStatus = false;
		minMaxStatus = false;
		if (!is4 && !is2 && !is1) {
			nominalToleranceStatus = true;
		} else if (is4 && !is2 && !is1) {
			nominalPercentToleranceStatus = true;
		} else if (!is4 && is2 && !is1) {
			minMaxStatus = true;
		}
		// low and high status are not taken from bits 11 and 12, both are cleared
		testBit <<= 2;
		setLowStatus(false);
		setHighStatus(false);
		// event condition
		testResult = (testBit <<= 1) & statusBits;
		setEventConditionStatus((testResult == testBit));
		// event logging enabled
		testResult = (testBit <<= 1) & statusBits;
		setEventLoggingEnabledStatus((testResult == testBit));
		// event display enabled
		testResult = (testBit <<= 1) & statusBits;
		setEventDisplayEnabledStatus((testResult == testBit));

	}
	
	/**
	 * @see gov.velvetro.controls.daq.items.Setting#getSubSystemData()
	 */
	public byte [] getSubSystemData() {
		// This is the array itself, not a copy, so changes made by a caller reach the next packed
		// block.
		return subsystemSpecific;
	}
	
	/**
	 * @return return the packed status bits from the analog alarm status bits.
	 */
	public int getStatusBits() {
		
		int statusBits = 0;
		int testBit = 0x1;
		// active status
		if (isActiveStatus())
			statusBits |= testBit;
		// bad status
		statusBits |= (testBit <<= 1) & (isBadStatus() ? testBit : 0);
		// abort capable
		statusBits |= (testBit <<= 1) & (isAbortCapableStatus() ? testBit : 0);	
		// abort inhibit
		statusBits |= (testBit <<= 1) & (isAbortInhibitStatus() ? testBit : 0);
		// alarm data length, bit 4 is skipped
		boolean is4 = false, is2 = false;
		// This is the inverse of setStatusBits. Length 4 sets bit 6, length 2 sets bit 5, and any
		// other length sets neither, which reads back as 1. Example: active, length 4, Min/Max and
		// logging enabled give bits 0, 6, 9 and 14, that is 0x4241.
		if (minMaxNomTolDataLength == 4)
			is2 = true;
		else if (minMaxNomTolDataLength == 2)
			is4 = true;
		statusBits |= (testBit <<= 2) & (is4 ? testBit : 0);
		statusBits |= (testBit <<= 1) & (is2 ? testBit : 0);
		// digital alarm
		statusBits |= (testBit <<= 1) & (isDigitalAlarmStatus() ? testBit : 0);
		// alarm range state, bit 10 is never set
		is4 = is2 = false;
		boolean is1 = false;
		// Nominal +- Tolerance sets neither bit 8 nor bit 9, matching the decode. Bit 10 is always
		// written as 0.
		if (nominalPercentToleranceStatus) {
			is4 = true;
		} else if (minMaxStatus) {
			is2 = true;
		}
		statusBits |= (testBit <<= 1) & (is4 ? testBit : 0);
		statusBits |= (testBit <<= 1) & (is2 ? testBit : 0);
		statusBits |= (testBit <<= 1) & (is1 ? testBit : 0);
		// low and high status
		statusBits |= (testBit <<= 1) & (isLowStatus() ? testBit : 0);
		statusBits |= (testBit <<= 1) & (isHighStatus() ? testBit : 0);
		// event condition
		statusBits |= (testBit <<= 1) & (isEventConditionStatus() ? testBit : 0);
		// event logging enabled
		statusBits |= (testBit <<= 1) & (isEventLoggingEnabledStatus() ? testBit : 0);
		// event display enabled
		statusBits |= (testBit <<= 1) & (isEventDisplayEnabledStatus() ? testBit : 0);
		
		return statusBits;
	}

	/**
	 * Called to scan in an alarm reading. The reading should be in displayable units.
	 * @param event The reading for this device.
	 * @param asc  Object to contain alarm status for transmission via client OAC.
	 */
	public void scan(double event, ScannedAlarmCallback asc) {
		
		boolean isLow = false;
		boolean isHigh = false;
		// NaN skips the limit checks and counts as a bad reading in markAlarmStatus.
		if (Double.isNaN(event)) {
			// immediate declare it bad
			markAlarmStatus(false, false, (float)event, asc);
			return;
		} else if (minMaxStatus) {
			// The comparisons are strict, so a reading equal to either limit is in range.
			if (event < minimumOrNominalScaled) {
				isLow = true;
				if (classBugs) System.out.println(this + " low");
			} else if (event > maximumOrToleranceOrPercentScaled) {
				isHigh = true;
				if (classBugs) System.out.println(this + " high");
			}
		} else if (nominalToleranceStatus) {
			if (classBugs) System.out.println("reading: " + event + ", minimumOrNominalScaled: " + minimumOrNominalScaled 
					+ ", maximumOrToleranceOrPercentScaled: " + maximumOrToleranceOrPercentScaled);
			// The band runs from nominal minus tolerance to nominal plus tolerance. Nominal 10
			// with tolerance 2 alarms below 8 and above 12; a reading equal to a limit is in
			// range.
			if (event < minimumOrNominalScaled - maximumOrToleranceOrPercentScaled) {
				isLow = true;
				if (classBugs) System.out.println(this + " tolerance low");
			} else if (event > minimumOrNominalScaled + maximumOrToleranceOrPercentScaled) {
				isHigh = true;
				if (classBugs) System.out.println(this + " tolerance high");
			}
		} else if (nominalPercentToleranceStatus) {
			// The deviation is taken as a percentage of the size of the nominal. Nominal 100 with
			// reading 79 gives 21/100*100 = 21, which alarms low when the percent limit is 20. A
			// nominal of 0 gives infinity and alarms unless the reading is also 0; in that case
			// the result is NaN, which never alarms.
			if (Math.abs(minimumOrNominalScaled - event)/Math.abs(minimumOrNominalScaled) * 100.0 > maximumOrToleranceOrPercentScaled) {
				if (event < minimumOrNominalScaled) {
					isLow = true;
					if (classBugs) System.out.println(this + " percent low");
				} else {
					isHigh = true;
					if (classBugs) System.out.println(this + " percent high");
				}
			}
		}
		// In-range readings still go through markAlarmStatus while an alarm is posted or a tries
		// count is in progress, so the alarm can count back to good. Otherwise nothing is posted.
		if (isLow || isHigh || lowStatus || highStatus || badStatus || triesNow != 0) {
			markAlarmStatus(isHigh, isLow, (float) event, asc);
		} else {
            if (classBugs) System.out.println("quick check out, triesNow: " + triesNow);
		}
		
		return;
	}
	
	/**
	 * @param highStatus if true, the reading triggered a high status.
	 * @param lowStatus if true, the reading triggered a low status.
	 * @param event the actual event being posted, without a high and low, the event == NaN.
	 * @param asc Object to contain alarm status for transmission via client OAC.
	 */
	private void markAlarmStatus(boolean highStatus, boolean lowStatus, float event, 
			ScannedAlarmCallback asc) {

		boolean isChanged = false;
		boolean isOkay = false;
		boolean isBadTransition = false;
		boolean isGoodTransition = false;
		
		// Unqualified highStatus and lowStatus are the parameters; the fields are reached through
		// this.
		isBadTransition = highStatus || lowStatus || Float.isNaN(event);
		
		if (activeStatus) {
			if (isBadTransition) {
				if (classBugs) System.out.println("isBad");
				// alarm declared bad
				if (!badStatus && triesNow <= triesNeeded) {
					// changed, not posted
					isChanged = true;
					// step timer
					if ((System.currentTimeMillis() - lastTriesChangedMillis) > 950L) {
						// triesNow steps at most once per 950 ms. lastTriesChangedMillis starts at
						// 0, so the first step is immediate. With triesNeeded 3, steps at about 0,
						// 1 and 2 seconds reach 3 and post. With triesNeeded 0 the first bad
						// reading posts at once.
						triesNow++;
						lastTriesChangedMillis = System.currentTimeMillis();
					}
					if (classBugs) System.out.println("isBad, not posted triesNow bump to " + triesNow);
				} else if (badStatus && triesNow > 0) {
					// scanner could return, its review the next time
					isChanged = true;
					// step timer
					if ((System.currentTimeMillis() - lastTriesChangedMillis) > 950L) {
						// A bad reading while the alarm is posted bad undoes one step of a count
						// toward clearing.
						triesNow--;
						lastTriesChangedMillis = System.currentTimeMillis();
					}
					if (classBugs) System.out.println("isBad, posted triesNow lower to " + triesNow);
				}
				// This posts the bad state and restarts triesNow at 0 for the count toward
				// clearing. isOkay is true whenever badStatus changes or a pending count returns
				// to zero.
				if (!badStatus && triesNow >= triesNeeded) {
					// declare it bad
					if (classBugs) System.out.println("isBad, will post");
					isChanged = true;
					badStatus = true;
					this.lowStatus = lowStatus;
					this.highStatus = highStatus;
					isOkay = true;
					triesNow = 0;
				}
			} else {
				if (classBugs) System.out.println("isOkay");
				if (badStatus && triesNow <= triesNeeded) {
					// changed, not posted
					if (classBugs) System.out.println("isOkay, posted triesNow bump to " + triesNow);
					isChanged = true;
					// step timer
					if ((System.currentTimeMillis() - lastTriesChangedMillis) > 950L) {
						triesNow++;
						lastTriesChangedMillis = System.currentTimeMillis();
					}
				}
				// A good reading undoes a partial count toward bad. Returning to 0 is posted as a
				// good transition, even though badStatus was never set.
				if (!badStatus && triesNow > 0) {
					// scanner missed it last time, changed, but not posted
					if (classBugs) System.out.println("isOkay, not posted triesNow lower to " + triesNow);
					isChanged = true;
					// step timer
					if ((System.currentTimeMillis() - lastTriesChangedMillis) > 950L) {
						triesNow--;
						lastTriesChangedMillis = System.currentTimeMillis();
					}
					if (triesNow == 0) {
						// this is like it was never bad
						if (classBugs) System.out.println("isOkay, not posted triesNow iz zero ");
						isOkay = true;
						isGoodTransition = true;
					}
				}
				// Clearing needs triesNeeded good steps, the same as declaring bad.
				if (badStatus && triesNow >= triesNeeded) {
					// remove it
					if (classBugs) System.out.println("isOkay, posted removing");
					isChanged = true;
					badStatus = false;
					this.highStatus = false;
					this.lowStatus = false;
					isOkay = true;
					triesNow = 0;
				}
			}
		} else {
			// With alarming disabled no tries are counted. A posted bad state is cleared at once
			// and reported as a non-bad transition.
			if (badStatus) {
				// alarm became inactive, its just another OK
				isChanged = true;
				this.badStatus = false;
				isBadTransition = false;
				this.highStatus = false;
				this.lowStatus = false;
				isOkay = true;
				triesNow = 0;
			}
		}
		
		// if changed the post it
		if (isChanged) {
			// unscale the new value
			try {
				// The packed local state becomes lastScaledBuffer, so the posted block and later
				// change detection in scale agree. If packing fails, the previous buffer is
				// posted.
				lastScaledBuffer = unscaleRaw(this, 20);
			} catch (Exception e) {
				System.out.println(this + " unscale/scale: " + e);
			}
			// back scale the raw short format of the raw data
			int rshort = 0;
			if (Float.isNaN(event)) {
				// set it to nan if event is nan
				rshort = Float.floatToIntBits(event);
			} else {
				try {
					// A reading that cannot be converted is sent as the NaN bit pattern.
					rshort = pdcuud(event);
				} catch (AcnetException e) {
					rshort = Float.floatToIntBits(Float.NaN);
				}
			}
			if (isOkay && classBugs) System.out.println("AAS, postIt: " + isOkay + ", " + toStringVerbose());
			asc.scannedAlarmUpdate(lastScaledBuffer,
					rshort, 0, getStatusBits(), isOkay, isBadTransition, isGoodTransition);
		}
	}
	
	/** Marks the alarm status with a NaN reading. */
	public void markItBad(ScannedAlarmCallback asc) {
		
		markAlarmStatus(false, false, Float.NaN, asc);
	}
	
	/**
	 * Called to clear the alarm
	 * @param asc Object to contain alarm status for transmission via client OAC.
	 */
	public void clear(ScannedAlarmCallback asc) {
		
		// When active and bad, the cleared state is posted with a reading of 0. When inactive, the
		// flags and count are reset without posting and badStatus is left as it is.
		if (activeStatus) {
			if (badStatus) {
				// remove it
				badStatus = false;
				highStatus = false;
				lowStatus = false;
				triesNow = 0;
				try {
					lastScaledBuffer = unscaleRaw(this, 20);
				} catch (Exception e) {
					System.out.println(this + " unscale/scale: " + e);
				}
				asc.scannedAlarmUpdate(lastScaledBuffer,
					0, 0, getStatusBits(), true, false, false);
			}
		} else {
			highStatus = false;
			lowStatus = false;
			triesNow = 0;
		}
		
		return;
	}
    
    /**
     * Set the event display status to the boolean.
     * @param eventDisplayEnabledStatus if true, then events are enabled to be displayed.
     */
    public void setEventDisplayEnabledStatus(boolean eventDisplayEnabledStatus) {
		this.eventDisplayEnabledStatus = eventDisplayEnabledStatus;
	}

	/**
	 * Set the logging status to this boolean.
	 * @param eventLoggingEnabledStatus if true, then the events are enabled to be logged.
	 */
	public void setEventLoggingEnabledStatus(boolean eventLoggingEnabledStatus) {
		this.eventLoggingEnabledStatus = eventLoggingEnabledStatus;
	}

	/**
	 * Set the event status to this boolean.
	 * @param eventConditionStatus if true, then event status is set, otherwise its unset.
	 */
	public void setEventConditionStatus(boolean eventConditionStatus) {
		this.eventConditionStatus = eventConditionStatus;
	}

	/**
	 * Set the high status to this boolean.
	 * @param highStatus if true, then the alarm level is high.
	 */
	public void setHighStatus(boolean highStatus) {
		this.highStatus = highStatus;
	}

	/**
	 * Set the low status to this boolean.
	 * @param lowStatus if true, then the alarm status is low.
	 */
	public void setLowStatus(boolean lowStatus) {
		this.lowStatus = lowStatus;
	}

	/**
	 * Set the alarm mode status to this boolean.
	 * @param nominalToleranceStatus if true,  then the alarm mode is Nominal +- Tolerance
	 */
	public void setNominalToleranceStatus(boolean nominalToleranceStatus) {
		this.nominalToleranceStatus = nominalToleranceStatus;
	}

	/**
	 * Set the alarm mode status to this boolean.
	 * @param nominalPercentToleranceStatus if true,  then the alarm mode is Nominal +/- percentage
	 */
	public void setNominalPercentToleranceStatus(
			boolean nominalPercentToleranceStatus) {
		this.nominalPercentToleranceStatus = nominalPercentToleranceStatus;
	}

	/**
	 * Set the alarm mode status to this boolean.
	 * @param minMaxStatus if true,  then the alarm mode is Min/Max mode, aka. window alarng mode.
	 */
	public void setMinMaxStatus(boolean minMaxStatus) {
		this.minMaxStatus = minMaxStatus;
	}

	/**
	 * Set the alarm type to this boolean.
	 * @param digitalAlarmStatus if true,  then the alarm type is a digital alarm.
	 */
	public void setDigitalAlarmStatus(boolean digitalAlarmStatus) {
		this.digitalAlarmStatus = digitalAlarmStatus;
	}

	/**
	 * Set the abort inhibit status to this boolean.
	 * @param abortInhibitStatus if true,  then the alarm processing should NOT abort other operations.
	 */
	public void setAbortInhibitStatus(boolean abortInhibitStatus) {
		this.abortInhibitStatus = abortInhibitStatus;
	}

	/**
	 * Set the abort capable status to this boolean.
	 * @param abortCapableStatus if true,  then the alarm processing will interrupt other operations.
	 */
	public void setAbortCapableStatus(boolean abortCapableStatus) {
		this.abortCapableStatus = abortCapableStatus;
	}

	/**
	 * Setting the bad status allows you to initialize the status, it does not clear any
	 * internal status such as tries and time stamps.
	 * @param badStatus if true,  then the alarm processing is marked as bad.
	 */
	public void setBadStatus(boolean badStatus) {
		this.badStatus = badStatus;
	}

	/**
	 * Set the active status to this boolean.
	 * @param activeStatus if true,  then alarming is enabled.
	 */
	public void setActiveStatus(boolean activeStatus) {
		this.activeStatus = activeStatus;
	}

	/**
	 * @return true if events are enabled to be displayed.
	 */
	public boolean isEventDisplayEnabledStatus() {
		return eventDisplayEnabledStatus;
	}

	/**
	 * @return true if events are enabled to be logged.
	 */
	public boolean isEventLoggingEnabledStatus() {
		return eventLoggingEnabledStatus;
	}

	/**
	 * @return true if event status is set, otherwise it returns false.
	 */
	public boolean isEventConditionStatus() {
		return eventConditionStatus;
	}

	/**
	 * @return true if alarm level is high.
	 */
	public boolean isHighStatus() {
		return highStatus;
	}

	/**
	 * @return true if alarm status is low.
	 */
	public boolean isLowStatus() {
		return lowStatus;
	}

	/**
	 * @return true if the alarm mode is Nominal +- Tolerance. 
	 */
	public boolean isNominalToleranceStatus() {
		return nominalToleranceStatus;
	}

	/**
	 * @return true if the alarm mode is Nominal +/- percentage. 
	 */
	public boolean isNominalPercentToleranceStatus() {
		return nominalPercentToleranceStatus;
	}

	/**
	 * @return true if the alarm mode is Min/Max mode, aka. window alarng mode.
	 */
	public boolean isMinMaxStatus() {
		return minMaxStatus;
	}

	/**
	 * @return true if the alarm type is a digital alarm.
	 */
	public boolean isDigitalAlarmStatus() {
		return digitalAlarmStatus;
	}

	/**
	 * @return true if the alarm processing should NOT abort other operations.
	 */
	public boolean isAbortInhibitStatus() {
		return abortInhibitStatus;
	}

	/**
	 * @return true if alarm processing will interrupt other operations.
	 */
	public boolean isAbortCapableStatus() {
		return abortCapableStatus;
	}

	/**
	 * @return true if the alarm processing is marked as bad.
	 */
	public boolean isBadStatus() {
		return badStatus;
	}

	/**
	 * @return true if alarming is enabled.
	 */
	public boolean isActiveStatus() {
		return activeStatus;
	}

	/**
	 * @return the minimumOrNominalRaw
	 */
	public int getMinimumOrNominalRaw() {
		return minimumOrNominalRaw;
	}

	/**
	 * @return the minMaxNomTolDataLength
	 */
	public int getMinMaxNomTolDataLength() {
		return minMaxNomTolDataLength;
	}

	/**
	 * @return the maximumOrToleranceOrPercentRaw
	 */
	public int getMaximumOrToleranceOrPercentRaw() {
		return maximumOrToleranceOrPercentRaw;
	}

	/**
	 * @return the minimumOrNominalScaled
	 */
	public double getMinimumOrNominalScaled() {
		return minimumOrNominalScaled;
	}

	/**
	 * Sets the scaled value and updates the raw value from it.
	 * 
	 * @param minimumOrNominalScaled the minimumOrNominalScaled to set
	 */
	public void setMinimumOrNominalScaled(double minimumOrNominalScaled) 
    throws AcnetException {
		this.minimumOrNominalScaled = minimumOrNominalScaled;
		// super is required here because this class's unscale(Object) always throws. The scaled
		// value is stored first, so if unscale throws, the raw value keeps its previous value.
		minimumOrNominalRaw = super.unscale(new Double(
				minimumOrNominalScaled));
	}

	/**
	 * @return the maximumOrToleranceOrPercentScaled
	 */
	public double getMaximumOrToleranceOrPercentScaled() {
		return maximumOrToleranceOrPercentScaled;
	}

	/**
	 * @param maximumOrToleranceOrPercentScaled the maximumOrToleranceOrPercentScaled to set
	 */
	public void setMaximumOrToleranceOrPercentScaled(
			double maximumOrToleranceOrPercentScaled) 
            throws AcnetException {
    
        if (! nominalToleranceStatus) {
			this.maximumOrToleranceOrPercentScaled = maximumOrToleranceOrPercentScaled;
			maximumOrToleranceOrPercentRaw = super.unscale(new Double(
					maximumOrToleranceOrPercentScaled));
		} else {
			// In the nominal-tolerance alarm arrangement, the center of the tolerance range is the
			// minimum/nominal value and the maxium/tolerance range value is the number by which
			// you subtract from and to add to get the low and high limits which define the alarm band.
			// Thus by definition the maximum/tolerance range is equal to half the total alarm range
			// between the lowest and highest alarm limits.
			double lowEnd = minimumOrNominalScaled - maximumOrToleranceOrPercentScaled;
			double highEnd = minimumOrNominalScaled + maximumOrToleranceOrPercentScaled;
			// (highEnd - lowEnd) / 2 equals the absolute value of the argument, so only the sign
			// is dropped. With nominal 1.0 and argument 30 the band is -29 to 31 and 30 is stored;
			// an argument of -30 also stores 30.
			this.maximumOrToleranceOrPercentScaled = Math.abs((highEnd - lowEnd) / 2.0);
			maximumOrToleranceOrPercentRaw = super.unscale(new Double(
					this.maximumOrToleranceOrPercentScaled
					+ ((Double)super.scale(new byte[4], 0, minMaxNomTolDataLength)).doubleValue()));
			if (classBugs) System.out.println("AnalogAlarmScaling, setMaximumOrToleranceOrPercentScaled: " + maximumOrToleranceOrPercentScaled
					+ "\r\ntoleranceLow: " + lowEnd + ", toleranceHigh: " + highEnd
					+ ", maximumOrToleranceOrPercentScaled: " + this.maximumOrToleranceOrPercentScaled
					+ "\r\nraw: 0x" + Integer.toHexString(maximumOrToleranceOrPercentRaw));
		}
	}

	/**
	 * @return the subFunctionCode
	 */
	public int getSubFunctionCode() {
		return subFunctionCode;
	}

	/**
	 * @return the globalEvent
	 */
	public int getGlobalEvent() {
		return globalEvent;
	}

	/**
	 * @return triesNeeded.
	 */
	public int getTriesNeeded() {
		return triesNeeded;
	}
	
	/**
	 * Set tries needed.
	 * 
	 * @param triesNeeded
	 */
	public void setTriesNeeded(int triesNeeded) {
		this.triesNeeded = triesNeeded;
	}

	/**
	 * @return triesNow
	 */
	public int getTriesNow() {
		return triesNow;
	}
	
	/** 
	 * Set triesNow
	 * 
	 * @param triesNow
	 */
	public void setTriesNow(int triesNow) {
		this.triesNow = triesNow;
	}

	/**
	 * Packs the analog alarm properties into the buffer.
	 * 
	 * @see gov.velvetro.controls.daq.items.Setting#unscaleRaw(java.lang.Object, int)
	 */
	public byte [] unscaleRaw(Object o, int length) throws AcnetException {

		// only expecting 20 bytes
		if (length != 20)
			throw new AcnetException("AnalogAlarmScaling.unscale(): length must be 20 bytes.");

		// Packs the fields of o, not this; o must be an AnalogAlarmScaling.
		AnalogAlarmScaling aas = (AnalogAlarmScaling) o;
		byte [] buf = new byte[length];
		AcnetMessage alarmBits = new AcnetMessage(buf, length);
		// status bits, the two limits, tries, sub function code, global event and subsystem data
		alarmBits.putNextShort((short) aas.getStatusBits());
		alarmBits.putNextInt(aas.minimumOrNominalRaw);
		alarmBits.putNextInt(aas.maximumOrToleranceOrPercentRaw);
		alarmBits.putNextByte((byte) aas.triesNow);
		alarmBits.putNextByte((byte) aas.triesNeeded);
		alarmBits.putNextByte((byte) aas.subFunctionCode);
		alarmBits.putNextByte((byte) aas.globalEvent);
		alarmBits.putNextBytes(aas.subsystemSpecific, aas.subsystemSpecific.length);
		
		// return the buffer
		return buf;
	}
	
	public int unscale(Object scaledValue) throws AcnetException {
		throw new AcnetException("AnalogAlarmScaling.unscale(val): Unimplemented method.");
	}
	
	public Object scale(int rawValue) throws AcnetException {
		throw new AcnetException("AnalogAlarmScaling.scale(int): Unimplemented method.");
	}
    
    public void setDiPi (int deviceIndex, int propertyIndex) {
        
    }
	
	public static void main(String[] args) {
		
		String defaultEngineName = "daq-engine.example";
		
		// More than one argument prints usage and exits; no argument selects the default engine.
		if (args.length > 1) {
			System.out.println("Usage: java AnalogAlarm <engine name>");
			System.out.println("\tDefault engine = " + defaultEngineName);
			System.exit(0);
		}
	
		String engineName = (args.length < 1) ? defaultEngineName : args[0];
		System.out.println("Using engine = " + engineName);
        new DaqUser(System.getProperty("user.name"), engineName);
		new AnalogAlarmTest(engineName);
	}
	
	public static class AnalogAlarmTest extends MonitorChangeDisposition implements Serializable {
	   
        /** Determines if a de-serialized file is compatible with this class.*/
		private static final long serialVersionUID = 6505531594467609648L;
		
		transient DaqUser daqUser;
		
		public AnalogAlarmTest(String engineName) {
			super(false);
			AcceleratorSource source =  new AcceleratorSource();
			// overriding this
			MonitorChangeDisposition disposition = this;
			// The disposition is this object, so its analogAlarm override receives the collected
			// values.
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			item.addDevice(new AcceleratorDevice("Z:XMLRPC", 1, 20, 0));
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			daqUser = new DaqUser("test", engineName);
			DaqJob daqJob = new DaqJob(source, disposition, item, new OnceImmediateEvent(), daqUser, control);
			try {
				daqJob.start();
				daqJob.waitForCompletion();
			} catch (Exception e) {
				System.out.println("AnalogAlarmTest " + e);
				e.printStackTrace();
			}
		}
		
		@Override
		public void analogAlarm(WhatDaq what, int facilityCode, int errorCode,
				Date valueChangedTimeStamp, CollectionContext collectionContext,
				Object value) {
			
			System.out.println("AnalogAlarmTest analogAlarm " + what);
			
			// Callbacks for other devices are ignored. The null check comes first so equals is
			// never called on null.
			if (what.getDeviceName() == null || !what.getDeviceName().equals("Z:XMLRPC")) {
				return;
			}
			
			AnalogAlarmScaling aas = (AnalogAlarmScaling)value;
			System.out.println("AnalogAlarmTest, modifying from \n" + aas);
			
			aas.setEventDisplayEnabledStatus(! aas.isEventDisplayEnabledStatus());
			
			try {
				// With nominal 1.0 and 30, Nominal +- Tolerance mode gives a band of -29 to 31.
				aas.setTriesNeeded(3);
				aas.setActiveStatus(true);
				aas.setMinimumOrNominalScaled(1.0);
				aas.setMaximumOrToleranceOrPercentScaled(30);
			} catch (Exception e) {
				System.out.println("AnalogAlarmTest " + e);
				e.printStackTrace();
			}
			
			System.out.println("AnalogAlarmTest, modifying to \n" + aas);
			
			// The setting is sent even if a setter above threw, carrying whatever fields had
			// already changed.
			new AnalogAlarmSettingTest(daqUser, what, facilityCode, errorCode, valueChangedTimeStamp,
					collectionContext, aas);
		}
	}
	
	public static class AnalogAlarmSettingTest extends MonitorChangeDisposition implements Serializable, SettingCompleteCallback {
	   
        /** Determines if a de-serialized file is compatible with this class.*/
		private static final long serialVersionUID = 7980297667709130911L;
		
		public AnalogAlarmSettingTest(DaqUser user, WhatDaq what, int facilityCode, int errorCode,
				Date valueChangedTimeStamp, CollectionContext collectionContext,
				AnalogAlarmScaling anal) {
			
			System.out.println("AnalogAlarmSettingTest, " + anal);
			
			UserSettingSource userSettingSource = new UserSettingSource(this);
			AcceleratorDisposition mycallback = new AcceleratorDisposition();
			mycallback.enableSettings(true);
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			item.addDevice(new AcceleratorDevice(what.getDeviceName(), 1, 20, 0, anal));
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			DaqJob daqJob = new DaqJob(userSettingSource, mycallback, item, new OnceImmediateEvent(), user, control);
			try {
				// Settings are enabled for the user before the job starts.
				user.getWho().modifySettingsState(new SettingsState(true, 10));
				daqJob.start();
				daqJob.waitForCompletion();
			} catch (Exception e) {
				System.out.println("AnalogAlarmSettingTest " + e);
				e.printStackTrace();
			}
		}
		
    	public void settingComplete(WhatDaq what, int facilityCode, int errorCode,
				java.sql.Date date, CollectionContext cc) {
    		
			// Only the low 16 bits of the error code are shown.
			System.out.println("AnalogAlarmTest, settingComplete " + what
                    + ", element: " + facilityCode 
                    + ", error: " + Integer.toHexString(errorCode & 0xffff));

    	}
	}

	/**
	 * Set the class debug bugs flag; used to set runtime debugging.
	 * 
	 * @param classBugs the classBugs to set
	 */
	public static void setClassBugs(boolean classBugs) {
		// The flag is static, so this turns debug output on or off for every instance.
		AnalogAlarmScaling.classBugs = classBugs;
	}

	/**
	 * Get the class debug flag.  Returns true if enabling debugging.
	 * 
	 * @return the classBugs
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
    
}
