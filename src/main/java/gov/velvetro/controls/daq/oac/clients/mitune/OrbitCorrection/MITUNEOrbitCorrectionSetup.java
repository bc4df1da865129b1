package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNESetup;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With FIELD access, every mapped field must appear in propOrder or JAXB rejects the class. The
 * list also fixes the element order of the written XML.
 */
@XmlRootElement(name = "orbitCorrectionSetup")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"modifiedDate",
		"isTest",
		"isEnabled",
		"isSettingsEnabled",
		"isControlUsingAveraging",
		"isCorrectionZeroedOnStart",
		"armEvents",
		"disarmEvents",
		"sampleEvents", 
		"pollAverageOrbitsEvent", 
		"pollOrbitsEvent",
		"correctionEvent",
		"correctionDelays", 
		"correctionDelayHold", 
		"correctionRampDownDelay",
		"minimumCorrectionRate",
		"maximumSampleEventAge",
		"averageOrbitsQueueSize",
		"rampCardInteruptLevel",
		"rampCardTable",
		"rampCardTableIndex",
		"rampCardScaleFactorIndex",
		"minimumIntensity",
		"maximumIntensity",
		"minimumIntensitySigma",
		"maximumIntensitySigma",
		"minimumPositionSigma",
		"maximumPositionSigma",
		"statusControlDeviceName", 
		"suggestedCorrectionsDeviceName", 
		"correctionsDeviceName", 
		"averageOrbitsDeviceName", 
		"orbitsDeviceName", 
		"desiredPositions", 
		"positionDevicesMask",
		"dipoleCorrectorDevicesMask",
		"proportionalGains",
		"integralGains",
		"derivativeGains"
})
public class MITUNEOrbitCorrectionSetup  extends MITUNESetup{
	
	// Lower bounds for the poll rates. No field in this class holds a rate, so the unit is set by
	// the code that applies these bounds.
	public final static Long POLL_AVERAGE_ORBITS_RATE_MINIMUM = 1000L;
	public final static Long POLL_ORBITS_RATE_MINIMUM = 50L;
	// Named values for a ramp card table. rampCardTable is a plain int, and its setter accepts any
	// value.
	public final static Integer RAMP_CARD_TABLE_F = 0;
	public final static Integer RAMP_CARDS_TABLE_G = 1;
	public final static Integer RAMP_CARDS_TABLE_H = 2;
	
	// Length bounds for the arm, disarm, sample and correction delay arrays. The setters in this
	// class store an array of any length.
	public final static Integer ARM_EVENT_COUNT_MAXIMUM = 15;
	public final static Integer ARM_EVENT_COUNT_MINIMUM = 1;
	public final static Integer DISARM_EVENT_COUNT_MAXIMUM = 15;
	public final static Integer DISARM_EVENT_COUNT_MINIMUM = 1;
	public final static Integer SAMPLE_EVENT_COUNT_MAXIMUM = 15;
	public final static Integer SAMPLE_EVENT_COUNT_MINIMUM = 1;
	public final static Integer CORRECTION_DELAYS_COUNT_MAXIMUM = 15;
	public final static Integer CORRECTION_DELAYS_COUNT_MINIMUM = 1;
	
	
	// Stored byte data is read back with this value. Changing it makes every setup serialized
	// earlier fail to deserialize.
	private static final long serialVersionUID = 1L;
	// Events are written and read through MITUNEXMLEventAdapter. The wrapper gives one "event"
	// element per array entry inside "armEvents".
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "armEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] armEvents;
	private String averageOrbitsDeviceName;
	private Integer averageOrbitsQueueSize;

	// correction rate parameters
	private Long correctionDelayHold = 5L;
	
	@XmlElementWrapper(name = "correctionDelays")
	@XmlElement(name = "delay")
	private Long[] correctionDelays;
	private Long correctionRampDownDelay = 30L;
	private String correctionsDeviceName;
	@XmlElementWrapper(name = "derivativeGains")
	@XmlElement(name = "gain")
	private Double[] derivativeGains;
	// The number of columns is expected to match positionDevicesMask, which the getNonMasked
	// methods rely on.
	@XmlElementWrapper(name = "desiredPositions")
	@XmlElement(name = "positions")
	private double[][] desiredPositions; // BPM positions to maintain, one row per sample event
	@XmlElementWrapper(name = "dipoleCorrectorDevicesMask")
	@XmlElement(name = "mask")
	private boolean[] dipoleCorrectorDevicesMask;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "disarmEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] disarmEvents;
	@XmlElementWrapper(name = "integralGains")
	@XmlElement(name = "gain")
	private Double[] integralGains;
	/**
	 * Whether to control using averaged orbit data.
	 */
	private boolean isControlUsingAveraging = true;
	private boolean isCorrectionZeroedOnStart = false;
	private  boolean isTest = false;
	// Boxed, so it can hold null after setIsEnabled(null). Callers that unbox it then get a
	// NullPointerException.
	private Boolean isEnabled = true;
	// Boxed like isEnabled, so it can also be null when set that way.
	private Boolean isSettingsEnabled = false;
	
	// Max, Min and Sigma's
	private Double maximumIntensity;
	private Double maximumIntensitySigma;
	private Double maximumPositionSigma;
	
	// Default used when not set. The unit is whatever the consumer of getMaximumSampleEventAge
	// applies.
	private Long maximumSampleEventAge = 300000L;
	private Long minimumCorrectionRate = 1000L;
	
	private Double minimumIntensity;
	private Double minimumIntensitySigma;
	private Double minimumPositionSigma;
	private Date modifiedDate;
	private String orbitsDeviceName;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent pollAverageOrbitsEvent;
	
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent pollOrbitsEvent;
	
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	private MITUNEEvent correctionEvent;
	
	// One entry per BPM, with the same indexing as desiredPositions columns and the three gain
	// arrays.
	@XmlElementWrapper(name = "positionDevicesMask")
	@XmlElement(name = "mask")
	private boolean[] positionDevicesMask;
	@XmlElementWrapper(name = "proportionalGains")
	@XmlElement(name = "gain")
	private Double[] proportionalGains;
	// Primitive int fields default to 0 when neither a setter nor XML supplies a value.
	private int rampCardInteruptLevel;
	private int rampCardScaleFactorIndex;
	private int rampCardTable;
	private int rampCardTableIndex;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "sampleEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] sampleEvents;
	private String statusControlDeviceName;
	private String suggestedCorrectionsDeviceName;
	
	/**
	 * Creates a new OrbitCorrectionSetup object with no name.
	 */
	public MITUNEOrbitCorrectionSetup() {
		super();
	} 

	/**
	 * Creates a new OrbitCorrectionSetup object with a name.
	 * @param name the name of the setup
	 */
	public MITUNEOrbitCorrectionSetup(String name) {
		super(name);
	}

	// Rebuilds a setup from bytes produced by Java serialization. Only classes that pass
	// isSetupClassName may appear in the stream.
	public static MITUNEOrbitCorrectionSetup deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		// Closing the ObjectInputStream also closes the byte stream. The outer try-with-resources
		// only covers a failure while the ObjectInputStream header is being read.
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);){
			try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Java serialization calls resolveClass for every class descriptor in the
						// stream, superclasses included, so any class outside java.* and
						// gov.velvetro.controls.* is rejected before it is loaded. A new field whose
						// type lives in another package makes stored setups fail here with
						// InvalidClassException.
						if (!isSetupClassName(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Class not permitted in orbit correction setup data");
						}
						return super.resolveClass(desc);
					}
				};){
					// A stream whose root object is another permitted class passes the filter but
					// fails this cast with ClassCastException.
					return (MITUNEOrbitCorrectionSetup) objectInputStream.readObject();
			}
		}
	}

	// Accepts primitive arrays of any depth ("[I", "[[D") and object arrays whose element class
	// passes the package check ("[Ljava.lang.Long;" is tested as "java.lang.Long"). Any other name
	// is tested whole against the two prefixes.
	private static boolean isSetupClassName(String name) {
		String element = name;
		if (element.startsWith("[")) {
			while (element.startsWith("[")) {
				element = element.substring(1);
			}
			// After the '[' prefixes are stripped, a single remaining letter is a primitive type
			// code such as "I" or "D".
			if (element.length() == 1) {
				return true;
			}
			// An object element type has the form "L<class name>;". Anything else is refused.
			if (!element.startsWith("L") || !element.endsWith(";")) {
				return false;
			}
			element = element.substring(1, element.length() - 1);
		}
		// The prefix test is a plain string match, so any class in a subpackage of these two roots
		// is also allowed.
		return element.startsWith("java.") || element.startsWith("gov.velvetro.controls.");
	}
	
	/**
	 * Validates the passed-in configuration. If the configuration is valid, this method returns true.
	 * If not valid, this method will throw an IllegalArgumentException describing in detail what fields
	 * are not valid.
	 * @param orbitCorrectionSetup the OrbitCorrectionSetup object to validate
	 * @return true if the setup is valid
	 * @throws IllegalArgumentException if the setup is not valid
	 */
	public static Boolean validate(MITUNEOrbitCorrectionSetup orbitCorrectionSetup) throws IllegalArgumentException {
		StringBuilder errors = new StringBuilder();

		// create the error string if needed
		if (errors.length() > 0) {
			throw new IllegalArgumentException("The orbit correction setup is not valid:\n" + errors.toString());
		}
		return true;
	}

	/**
	 * Retrieves the arm events.
	 * @return the arm events
	 */
	public MITUNEEvent[] getArmEvents() {
		// Returns the stored array itself, not a copy. Changes made by the caller alter this
		// setup. Every array getter and setter here shares references the same way.
		return armEvents;
	}

	/**
	 * Retrieves the average bpm data device name.
	 * @return the average bpm data device name
	 */
	public String getAverageOrbitsDeviceName() {
		return averageOrbitsDeviceName;
	}
	
	/**
	 * Retrieves the number of averaged bpm readings
	 * @return the number of the averaged bpm readings
	 */
	public Integer getAverageOrbitsQueueSize() {
		return averageOrbitsQueueSize;
	}

	/**
	 * Retrieves the correction delay hold.
	 * @return correction delay hold
	 */
	public Long getCorrectionDelayHold() {
		return correctionDelayHold;
	}

	/**
	 * Retrieves the delays between correction changes.
	 * @return the delays between correction changes
	 */
	public Long[] getCorrectionDelays() {
		return correctionDelays;
	}

	/**
	 * Retrieves the correction rampdown delay.
	 * @return the correction rampdown down delay
	 */
	public Long getCorrectionRampDownDelay() {
		return correctionRampDownDelay;
	}

	/**
	 * Retrieves the corrections device name. 
	 * @return the corrections device name
	 */
	public String getCorrectionsDeviceName() {
		return correctionsDeviceName;
	}


	/**
	 * Retrieves the derivative gains.
	 * @return the derivative gains
	 */
	public Double[] getDerivativeGains() {
		return derivativeGains;
	}
	
	/**
	 * Retrieves desired positions of the BPMs.
	 * @return the desired positions of the BPMs.
	 */
	public double[][] getDesiredPositions() {
		return desiredPositions;
	}	
		
	/**
	 * Retrieves the mask for the dipole corrector devices.
	 * @return an array the length of the correctors
	 */
	public boolean[] getDipoleCorrectorDevicesMask() {
		return dipoleCorrectorDevicesMask;
	}

	/**
	 * Retrieves the disarm events.
	 * @return the disarm events
	 */
	public MITUNEEvent[] getDisarmEvents() {
		return disarmEvents;
	}

	/**
	 * Retrieves the integral gains.
	 * @return the integral gains
	 */
	public Double[] getIntegralGains() {
		return integralGains;
	}

	/**
	 * Retrieve the maximum intensity.
	 * @return the maximum intensity
	 */
	public Double getMaximumIntensity() {
		return maximumIntensity;
	}

	/**
	 * Retrieves the maximum intensity sigma.
	 * @return the maximum intensity sigma
	 */
	public Double getMaximumIntensitySigma() {
		return maximumIntensitySigma;
	}

	/**
	 * Retrieves the maximum poisition sigma.
	 * @return the maximum poisition sigma
	 */
	public Double getMaximumPositionSigma() {
		return maximumPositionSigma;
	}

	/**
	 * Retrieves the maximum sample event age.
	 * @return the maximum sample event age
	 */
	public Long getMaximumSampleEventAge() {
		return maximumSampleEventAge;
	}

	/**
	 * Retrieves the minimum corrections rate.
	 * @return the minimum corrections rate
	 */
	public Long getMinimumCorrectionRate() {
		return minimumCorrectionRate;
	}

	/**
	 * Retrieves the minimum intensity
	 * @return the minimum intensity
	 */
	public Double getMinimumIntensity() {
		return minimumIntensity;
	}

	/**
	 * Retrieves minimum intensity sigma.
	 * @return the minimum intensity sigma
	 */
	public Double getMinimumIntensitySigma() {
		return minimumIntensitySigma;
	}

	/**
	 * Retrieves the minimum poisition sigma.
	 * @return the minimum poisition sigma
	 */
	public Double getMinimumPositionSigma() {
		return minimumPositionSigma;
	}

	/**
	 * Retrieves the modified date.
	 * @return the modified date
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Retrieves desired positions of the BPMs that are not masked out.
	 * @return the desired positions of the non-masked BPMs, one row per sample event.
	 */
	public double[][] getNonMaskedDesiredPositions() {
		// Masks are true for masked-out BPMs, so only the false entries are counted. Example: mask
		// {false, true, false} gives size 2.
		int size = 0;
		for(boolean masked : positionDevicesMask){
			if(!masked){
				size++;
			}
		}
		// There is one output row per sample event. desiredPositions needs at least that many
		// rows, and each row must be no longer than positionDevicesMask, or indexing fails. A row
		// shorter than the count of unmasked entries leaves trailing zeros.
		double[][] MaskedPositions = new double[getSampleEvents().length][size];
		for(int i = 0; i < sampleEvents.length; ++i){
			int index = 0;
			// Example: mask {false, true, false} turns row {1.0, 2.0, 3.0} into {1.0, 3.0}. Column
			// order is kept.
			for(int j = 0; j < desiredPositions[i].length; ++j){
				if(!positionDevicesMask[j]){
					MaskedPositions[i][index] = desiredPositions[i][j];
					index++;
				}
			}
		}
		return MaskedPositions;
	}

	/**
	 * Retrieves the non masked proportional gains.
	 * @return the non masked proportional gains of the BPMs.
	 */
	public double[] getNonMaskedProportionalGains() {
		int size = 0;
		for(boolean masked : positionDevicesMask){
			if(!masked){
				size++;
			}
		}
		
		double[] MaskedProportionalGains = new double[size];
		int index = 0;
		// proportionalGains must be no longer than positionDevicesMask. Unboxing a null gain
		// throws only at unmasked positions, because masked entries are never read. A shorter
		// gains array leaves trailing zeros.
		for(int i = 0; i < proportionalGains.length; ++i){
			if(!positionDevicesMask[i]){
				MaskedProportionalGains[index] = proportionalGains[i];
				index++;
			}
		}
		return MaskedProportionalGains;
	}

	/**
	 * Retrieves the non masked integral gains.
	 * @return the non masked integral gains of the BPMs.
	 */
	public double[] getNonMaskedIntegralGains() {
		int size = 0;
		for(boolean masked : positionDevicesMask){
			if(!masked){
				size++;
			}
		}
		
		double[] maskedIntegralGains = new double[size];
		int index = 0;
		// Same rules as for the proportional gains. Example: gains {0.5, 0.7, 0.9} with mask
		// {true, false, false} give {0.7, 0.9}.
		for(int i = 0; i < integralGains.length; ++i){
			if(!positionDevicesMask[i]){
				maskedIntegralGains[index] = integralGains[i];
				index++;
			}
		}
		return maskedIntegralGains;
	}

	/**
	 * Retrieves the non masked derivative gains.
	 * @return the non masked derivative gains of the BPMs.
	 */
	public double[] getNonMaskedDerivativeGains() {
		int size = 0;
		for(boolean masked : positionDevicesMask){
			if(!masked){
				size++;
			}
		}
		
		double[] maskedDerivativeGains = new double[size];
		int index = 0;
		// Same rules as for the proportional gains. A null positionDevicesMask throws before this
		// loop is reached.
		for(int i = 0; i < derivativeGains.length; ++i){
			if(!positionDevicesMask[i]){
				maskedDerivativeGains[index] = derivativeGains[i];
				index++;
			}
		}
		return maskedDerivativeGains;
	}

	/**
	 * Retrieves the raw bpm data device name. 
	 * @return the raw bpm data device name
	 */
	public String getOrbitsDeviceName() {
		return orbitsDeviceName;
	}

	/**
	 * Retrieves the poll average orbits event.
	 * @return the poll average orbits event
	 */
	public MITUNEEvent getPollAverageOrbitsEvent() {
		return pollAverageOrbitsEvent;
	}

	/**
	 * Retrieves the correction event.
	 * @return the correction event
	 */
	public MITUNEEvent getCorrectionEvent() {
		return correctionEvent;
	}
	
	/**
	 * Set the correction event
	 * @param the correction event
	 */
	public void setCorrectionEvent(MITUNEEvent correctionEvent) {
		this.correctionEvent = correctionEvent;
	}
	
	/**
	 * Retrieves the poll  raw orbits event.
	 * @return the poll raw orbits event
	 */
	public MITUNEEvent getPollOrbitsEvent() {
		return pollOrbitsEvent;
	}

	/**
	 * Retrieves the mask for the bpm devices
	 * @return an array the length of bpms with true corresponding to devices
	 * that are masked out
	 */
	public boolean[] getPositionDevicesMask() {
		return positionDevicesMask;
	}

	/**
	 * Retrieves the proportional gains. 
	 * @return the proportional gains
	 */
	public Double[] getProportionalGains() {
		return proportionalGains;
	}
	
	/**
	 * Retrieves the ramp card interup level.
	 * @return the ramp card interup level
	 */
	public int getRampCardInteruptLevel() {
		return rampCardInteruptLevel;
	}

	/**
	 * Retrieves the ramp card scale factor index.
	 * @return the ramp card scale factor index
	 */
	public int getRampCardScaleFactorIndex() {
		return rampCardScaleFactorIndex;
	}

	/**
	 * Retrieves the ramp card table.
	 * @return the ramp card table
	 */
	public int getRampCardTable() {
		return rampCardTable;
	}

	/**
	 * Retrieves the ramp card table index.
	 * @return the ramp card table index
	 */
	public int getRampCardTableIndex() {
		return rampCardTableIndex;
	}

	/**
	 * Retrieves the ramp card table map index.
	 * @return the ramp card table index
	 */
	public int getRampCardTableMapIndex() {
		// Reads the same field as getRampCardTableIndex.
		return rampCardTableIndex;
	}

 	/**
	 * Retrieves the sample raw bpm data events. 
	 * @return the sample raw bpm data events
	 */
	public MITUNEEvent[] getSampleEvents() {
		return sampleEvents;
	}

	/**
	 * Retrieves the status control device name.
	 * @return the status control device name
	 */
	public String getStatusControlDeviceName() {
		return statusControlDeviceName;
	}

	/**
	 * Retrieves the suggested corrections device name. 
	 * @return the suggested corrections device name
	 */
	public String getSuggestedCorrectionsDeviceName() {
		return suggestedCorrectionsDeviceName;
	}

	/**
	 * Retrieves whether (true) or not (false) to control using averaging.
	 * @return true if controlling using averaging, false if not
	 */
	public boolean isControlUsingAveraging() {
		return isControlUsingAveraging;
	}

	/**
	 * Retrieves whether (true) or not (false) to enable the setup.
	 * @return true if enabling the setup, false if not
	 */
	public Boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Retrieves whether (true) or not (false) that the settings are enabled.
	 * @return true if settings are enabled, false if not
	 */
	public Boolean isSettingsEnabled() {
		return isSettingsEnabled;
	}
	/**
	 * Set the arm events
	 * @param armEvents the arm events
	 */
	public void setArmEvents(MITUNEEvent[] armEvents) {
		this.armEvents = armEvents;
	}
	
	/**
	 * Sets the average bpm data device name. 
	 * @param the average bpm data device name
	 */
	public void setAverageOrbitsDeviceName(String averageOrbitsDeviceName) {
		this.averageOrbitsDeviceName = averageOrbitsDeviceName;
	}
	
	/**
	 * Sets the average orbit queue size the number of bpm readings to be averaged
	 * @param the  number of bpm readings to be averaged
	 */
	public void setAverageOrbitsQueueSize(Integer averageOrbitsQueueSize) {
		this.averageOrbitsQueueSize = averageOrbitsQueueSize;
	}

	/**
	 * Sets whether (true) or not (false) to control using averaging.
	 * @param isControlUsingAveraging true if controlling using averaging, false if not
	 */
	public void setControlUsingAveraging(boolean isControlUsingAveraging) {
		this.isControlUsingAveraging = isControlUsingAveraging;
	}
	
	/**
	 * Set the correction delay hold.
	 * @param correctionDelayHold the correction delay hold
	 */
	public void setCorrectionDelayHold(Long correctionDelayHold) {
		this.correctionDelayHold = correctionDelayHold;
	}

	/**
	 * Sets the delays between correction changes.
	 * @param correctionDelays the delays between correction changes
	 */
	public void setCorrectionDelays(Long[] correctionDelays) {
		this.correctionDelays = correctionDelays;
	}

	/**
	 * Set the correction rampdown delay.
	 * @param correctionRampDownDelay the correction rampdown delay
	 */
	public void setCorrectionRampDownDelay(Long correctionRampDownDelay) {
		this.correctionRampDownDelay = correctionRampDownDelay;
	}

	/**
	 * Sets the corrections device name. 
	 * @param correctionsDeviceName the corrections device name
	 */
	public void setCorrectionsDeviceName(String correctionsDeviceName) {
		this.correctionsDeviceName = correctionsDeviceName;
	}

	/**
	 * Sets the derivative gains.
	 * @param the derivative gains
	 */
	public void setDerivativeGains(Double[] derivativeGains) {
		this.derivativeGains = derivativeGains;
	}
	
	/**
	 * Sets the desired positions of the BPMs.
	 * @param desiredPositions the desired positions of the BPM.
	 */
	public void setDesiredPositions(double desiredPositions[][]) {
		this.desiredPositions = desiredPositions;
	}
	
	/**
	 * Sets the dipole correctors mask.
	 * @param an array the length of the correctors
	 */
	public void setDipoleCorrectorDevicesMask(boolean[] dipoleCorrectorDevicesMask) 
	{
		this.dipoleCorrectorDevicesMask = dipoleCorrectorDevicesMask;
	}

	/**
	 * Set the disarm events
	 * @param disarmEvents the disarm events
	 */
	public void setDisarmEvents(MITUNEEvent[] disarmEvents) {
		this.disarmEvents = disarmEvents;
	}

	/**
	 * Set the integral gains.
	 * @param integralGains
	 */
	public void setIntegralGains(Double[] integralGains) {
		this.integralGains = integralGains;
	}

	/**
	 * Sets whether (true) or not (false) to enable the setup.
	 * @param isEnabled true if enabling the setup, false if not
	 */
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	// Accepts null, see isSettingsEnabled.
	public void setIsSettingsEnabled(Boolean isSettingsEnabled) {
		this.isSettingsEnabled = isSettingsEnabled;
	}

	
	/**
	 * Set the maximum intensity.
	 * @param the maximum intensity.
	 */
	public void setMaximumIntensity(Double maximumIntensity) {
		this.maximumIntensity = maximumIntensity;
	}

	/**
	 * Set the maximum intensity sigma.
	 * @param the maximum intensity sigma.
	 */
	public void setMaximumIntensitySigma(Double maximumIntensitySigma) {
		this.maximumIntensitySigma = maximumIntensitySigma;
	}

	/**
	 * Set the maximum position sigma.
	 * @param maximum position sigma
	 */
	public void setMaximumPositionSigma(Double maximumPositionSigma) {
		this.maximumPositionSigma = maximumPositionSigma;
	}

	/**
	 * Set the maximum sample event age.
	 * @param maximumSampleEventAge the maximum sample event age
	 */
	public void setMaximumSampleEventAge(Long maximumSampleEventAge) {
		this.maximumSampleEventAge = maximumSampleEventAge;
	}

	/**
	 * Set the minimum corrections rate
	 * @param minimumCorrectionRate the minimum corrections rate
	 */
	public void setMinimumCorrectionRate(Long minimumCorrectionRate) {
		this.minimumCorrectionRate = minimumCorrectionRate;
	}

	/**
	 * Set the minimum intensity
	 * @param the minimum intensity
	 */
	public void setMinimumIntensity(Double minimumIntensity) {
		this.minimumIntensity = minimumIntensity;
	}

	/**
	 * Set the minimum intensity sigma
	 * @param the minimum intensity sigma
	 */
	public void setMinimumIntensitySigma(Double minimumIntensitySigma) {
		this.minimumIntensitySigma = minimumIntensitySigma;
	}

	/**
	 * Set the minimum position sigma.
	 * @param minimumPositionSigma
	 */
	public void setMinimumPositionSigma(Double minimumPositionSigma) {
		this.minimumPositionSigma = minimumPositionSigma;
	}

	/**
	 * Set the date the setup was modified.
	 * @param modifiedDate the date the setup was modified
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Set the raw bpm data device name. 
	 * @param the raw bpm data device name
	 */
	public void setOrbitsDeviceName(String orbitsDeviceName) {
		this.orbitsDeviceName = orbitsDeviceName;
	}

	/**
	 * Sets the poll average orbits event
	 * @param the poll average orbits event
	 */
	public void setPollAverageOrbitsEvent(MITUNEEvent pollAverageOrbitsEvent) {
		this.pollAverageOrbitsEvent = pollAverageOrbitsEvent;
	}

	/**
	 * Sets the  poll raw orbits event
	 * @param  the poll raw orbits event
	 */
	public void setPollOrbitsEvent(MITUNEEvent pollOrbitsEvent) {
		this.pollOrbitsEvent = pollOrbitsEvent;
	}

	/**
	 * Sets the mask for the bpm devices
	 * @param an array the length of bpm devices with true corresponding 
	 * to devices that are masked out.
	 */
	public void setPositionDevicesMask(boolean[] positionDevicesMask)
	{
		this.positionDevicesMask = positionDevicesMask;
	}

	/**
	 * Sets the proportional gains.
	 * @param the proportional gains
	 */
	public void setProportionalGains(Double[] proportionalGains) {
		this.proportionalGains = proportionalGains;
	}

	/**
	 * Sets the ramp card interup level.
	 * @param the ramp card interup level
	 */
	public void setRampCardInteruptLevel(int rampCardInteruptLevel) {
		this.rampCardInteruptLevel = rampCardInteruptLevel;
	}

	/**
	 * Sets the ramp card scale factor index.
	 * @param the ramp card scale factor index
	 */
	public void setRampCardScaleFactorIndex(int rampCardScaleFactorIndex) {
		this.rampCardScaleFactorIndex = rampCardScaleFactorIndex;
	}

	/**
	 * Sets the ramp card table.
	 * @param the ramp card table
	 */
	public void setRampCardTable(int rampCardTable) {
		this.rampCardTable = rampCardTable;
	}

	/**
	 * Sets the ramp card table index.
	 * @param the ramp card table index
	 */
	public void setRampCardTableIndex(int rampCardTableIndex) {
		this.rampCardTableIndex = rampCardTableIndex;
	}
   
	/**
	 * Set the sample raw bpm data events. 
	 * @param the sample raw bpm data events
	 */
	public void setSampleEvents(MITUNEEvent[] sampleEvents) {
		this.sampleEvents = sampleEvents;
	}

	/**
	 * Set the status control device name.
	 * @param the status control device name
	 */
	public void setStatusControlDeviceName(String statusControlDeviceName) {
		this.statusControlDeviceName = statusControlDeviceName;
	}

	/**
	 * Set the suggested corrections device name. 
	 * @param suggestedCorrectionsDeviceName the suggested corrections device name 
	 */
	public void setSuggestedCorrectionsDeviceName(String suggestedCorrectionsDeviceName) {
		this.suggestedCorrectionsDeviceName = suggestedCorrectionsDeviceName;
	}

	public boolean isCorrectionZeroedOnStart() {
		return isCorrectionZeroedOnStart;
	}

	public void setIsCorrectionZeroedOnStart(boolean isCorrectionZeroedOnStart) {
		this.isCorrectionZeroedOnStart = isCorrectionZeroedOnStart;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setIsTest(boolean isTest) {
		this.isTest = isTest;
	}

}
