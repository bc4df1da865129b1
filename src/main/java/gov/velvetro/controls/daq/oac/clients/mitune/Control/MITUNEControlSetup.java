package gov.velvetro.controls.daq.oac.clients.mitune.Control;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEInputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEOutputDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEValidationDevice;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLDateAdapter;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Provides control setup information such as device arrays, gain arrays that the
 * control client needs.
 */
@XmlRootElement(name = "setup")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(propOrder = {"id","name","machineName","typeName","modifiedDate","isTest","isEnabled","isSettingsEnabled","pollDataRate",
"maximumCorrectionRate","maximumDataAge","minimumDataCount",
"rampCardInteruptLevel",
"rampCardFTablePercentage","rampCardFTableIndex","rampCardFTableScaleFactorIndex",
"rampCardFTableInitialDelay","rampCardFTableDelays","rampCardFTableDelaysHold","rampCardFTableDelaysRampDownDelay",
"rampCardGTablePercentage","rampCardGTableIndex","rampCardGTableScaleFactorIndex",
"rampCardHTablePercentage","rampCardHTableIndex","rampCardHTableScaleFactorIndex",
"armEvents","disarmEvents","sampleEvents","correctionEvent",
"inputDevices","validationDevices","outputDevices","nominals","proportionalGains","integralGains","derivativeGains",
"correctionMatrix"
})
public class MITUNEControlSetup implements Comparable<MITUNEControlSetup>, Serializable {

	/**
	 * Construct a de-serialized MITUNEControlSetup object.
	 * @param data Serialized MITUNEControlSetup data.
	 * @return De-serialized MITUNEControlSetup object.
	 * @throws IOException Thrown if de-serialization fails.
	 * @throws ClassNotFoundException Thrown if de-serialization cannot find a class.
	 */
	public static MITUNEControlSetup deserialize(byte[] data) throws IOException,
			ClassNotFoundException {
		MITUNEControlSetup controlSetup = null;
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			ObjectInputStream in = new ObjectInputStream(byteArrayInputStream) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException,
						ClassNotFoundException {
					// Every class descriptor in the stream, including superclasses and array
					// types, passes through this check before loading, so a name that is not
					// permitted fails the whole read with InvalidClassException, which is an
					// IOException.
					if (!isPermittedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in control setup data");
					}
					return super.resolveClass(desc);
				}
			}; ) {
			// If the root object is a permitted class but not a MITUNEControlSetup, this cast
			// throws ClassCastException. A null data array fails earlier, when the byte stream is
			// built.
			controlSetup = (MITUNEControlSetup) in.readObject();
		}
		return controlSetup;
	}
	/**
	 * Checks whether a class may appear in serialized control setup data.
	 * @param className Class name as found in the serialized stream.
	 * @return True if the class may be loaded.
	 */
	private static boolean isPermittedClass(final String className) {
		// The names seen here are binary names as written in the stream, so arrays arrive as JVM
		// descriptors such as "[D" or "[Ljava.lang.Double;".
		String name = className;
		final boolean isArray = name.startsWith("[");
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (isArray) {
			// After the brackets are stripped, a single character is a primitive type code, so any
			// primitive array of any depth passes. For example, "[[D" for double[][] becomes "D".
			if (name.length() == 1) {
				return true;
			}
			// Only array names are unwrapped from the "L...;" form, so "[Ljava.lang.Double;" is
			// checked as "java.lang.Double". A plain class name starting with "L" is left as it
			// is.
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		// This prefix also matches every subpackage, so the setup, event and device classes of
		// this client all pass.
		if (name.startsWith("gov.velvetro.controls.")) {
			return true;
		}
		if (name.startsWith("java.lang.")) {
			// Only direct members of java.lang pass. "java.lang.Long" is accepted, but
			// "java.lang.reflect.Proxy" is rejected because it has another dot after the prefix.
			return name.indexOf('.', "java.lang.".length()) < 0;
		}
		if (name.startsWith("java.util.")) {
			// The same one-level rule applies here. "java.util.Date" passes, but anything under
			// "java.util.concurrent." is rejected.
			return name.indexOf('.', "java.util.".length()) < 0;
		}
		// Any name outside the listed prefixes is refused, including other javax or java packages.
		return false;
	}
	/**
	 * Serialize a MITUNEControlSetup object.
	 * @param controlSetup MITUNEControlSetup object to serialize.
	 * @return Serialized MITUNEControlSetup object.
	 * @throws IOException Thrown if serialization fails.
	 */
	public static byte[] serialize(MITUNEControlSetup controlSetup) throws IOException {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// Close the object stream first so all data reaches the byte array.
			try (ObjectOutputStream os = new ObjectOutputStream(out)) {
				// The whole object graph is written, so every field value must be Serializable, or
				// this throws NotSerializableException.
				os.writeObject(controlSetup);
			}
			return out.toByteArray();
		}
	}
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Minimum poll data rate in milliseconds. 50 milliseconds is 20 times per second.
	 */
	public static final Long POLL_DATA_RATE_MINIMUM = 50L;
	/**
	 * Current maximum number of ramp card arm events supported.
	 */
	public static final Integer ARM_EVENT_COUNT_MAXIMUM = 15;
	/**
	 * Current minimum number of ramp card arm events supported.
	 */
	public static final Integer ARM_EVENT_COUNT_MINIMUM = 1;
	/**
	 * Maximum disarm events supported.
	 */
	public static final Integer DISARM_EVENT_COUNT_MAXIMUM = 15;
	/**
	 * Current minimum number of ramp card disarm events supported.
	 */
	public static final Integer DISARM_EVENT_COUNT_MINIMUM = 1;
	/**
	 * Maximum ramp card sample events supported.
	 */
	public static final Integer SAMPLE_EVENT_COUNT_MAXIMUM = 15;
	/**
	 * Current minimum number of ramp card sample events supported.
	 */
	public static final Integer SAMPLE_EVENT_COUNT_MINIMUM = 1;
	/**
	 * Maximum ramp card correction delays supported.
	 */
	public static final Integer CORRECTION_DELAYS_COUNT_MAXIMUM = 15;
	/**
	 * Current minimum number of ramp card correction delays supported.
	 */
	public static final Integer CORRECTION_DELAYS_COUNT_MINIMUM = 1;
	/**
	 * Maximum input devices supported.
	 */
	public static final Integer INPUT_DEVICES_MAXIMUM = 100;
	/**
	 * Maximum output devices supported.
	 */
	public static final Integer OUTPUT_DEVICES_MAXIMUM = 100;
	/**
	 * Supported maximum number of validation devices.
	 */
	public static final Integer VALIDATION_DEVICES_MAXIMUM = 100;
	/**
	 * Setup identifier.
	 */
	private Integer id;
	/**
	 * Setup name.
	 */
	private String name;
	/**
	 * Name of machine this control client will run on.
	 */
	private String machineName;
	/**
	 * Name of client type.
	 */
	private String typeName;
	/**
	 * Last date modified.
	 */
	@XmlJavaTypeAdapter(value = MITUNEXMLDateAdapter.class)
	private Date modifiedDate;
	/**
	 * Test flag.
	 * True is for testing or validation; false is for production use.
	 */
	private boolean isTest = false;
	/**
	 * Enable state for this control setup. Null is allowed for backwards compatibility.
	 * True is enabled.
	 * False is disabled.
	 */
	private Boolean isEnabled = true;
	/**
	 * Pre-event specific setup. Null and false are equivalent.
	 */
	private Boolean isSettingsEnabled = false;
	/**
	 * Array of arm events.
	 */
	@XmlJavaTypeAdapter(value = MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "armEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] armEvents;
	/**
	 * Array of disarm events.
	 */
	@XmlJavaTypeAdapter(value = MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "disarmEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] disarmEvents;
	/**
	 * Array of sample events.
	 */
	@XmlJavaTypeAdapter(value = MITUNEXMLEventAdapter.class)
	@XmlElementWrapper(name = "sampleEvents")
	@XmlElement(name = "event")
	private MITUNEEvent[] sampleEvents;
	/**
	 * Control correction event.
	 * Event to trigger corrections to be applied in Ramp Card F Table.
	 */
	@XmlJavaTypeAdapter(value = MITUNEXMLEventAdapter.class)
	private MITUNEEvent correctionEvent;

	/**
	 * Minimum time in milliseconds between polling data and writing new corrections.
	 */
	private long pollDataRate = 1000;

	/**
	 * Arm/Disarm RF RampCard interupt level.
	 */
	private Integer rampCardInteruptLevel;

	/**
	 * Delay before the start of Ramp Correction List at the R card.
	 * May be null for backwards compatibility.
	 */
	private Long rampCardFTableInitialDelay = 0L;

	/**
	 * Delays to force between Ramp Correction list steps.
	 */
	@XmlElementWrapper(name = "rampCardFTableDelays")
	@XmlElement(name = "delay")
	private Long[] rampCardFTableDelays;

	/**
	 * Delay to force before new Ramp Correction content is written
	 * to the R card at the end of the beam pulse.
	 */
	private Long rampCardFTableDelaysHold = 5L;

	/**
	 * Delay before the RampDown Correction List at the R card.
	 */
	private Long rampCardFTableDelaysRampDownDelay = 30L;

	/**
	 * Maximum number of msec between corrections.
	 */
	private Long maximumCorrectionRate = 1000L;
	/**
	 * Maximum number of msec to use data if new data is not available.
	 * 5 minutes = 300,000 msec.
	 */
	private long maximumDataAge = 300000L;
	/**
	 * Percent of corrections to apply to F Table in Ramp Card.
	 */
	private double rampCardFTablePercentage = 100d;
	/**
	 * Percent of corrections to apply to G Table in Ramp Card.
	 */
	private double rampCardGTablePercentage = 0d;
	/**
	 * Percent of corrections to apply to H Table in Ramp Card.
	 */
	private double rampCardHTablePercentage = 0d;
	/**
	 * Minimum sample event good data to correction.
	 */
	private Integer minimumDataCount = 1;
	/**
	 * Index of Ramp Card F Table.
	 */
	private Integer rampCardFTableIndex;
	/**
	 * Index of Ramp Card F Table Scale Factor.
	 */
	private Integer rampCardFTableScaleFactorIndex;
	/**
	 * Index of Ramp Card G Table.
	 */
	private Integer rampCardGTableIndex;
	/**
	 * Index of Ramp Card G Table Scale Factor.
	 */
	private Integer rampCardGTableScaleFactorIndex;
	/**
	 * Index of Ramp Card H Table.
	 */
	private Integer rampCardHTableIndex;
	/**
	 * Index of Ramp Card H Table Scale Factor.
	 */
	private Integer rampCardHTableScaleFactorIndex;

	/**
	 * Nominal settings for events.
	 * [event_index][device]
	 */
	@XmlElementWrapper(name = "nominals")
	@XmlElement(name = "items")
	private double[][] nominals;
	
	/**
	 * Input devices.
	 */
	@XmlElementWrapper(name = "inputDevices")
	@XmlElement(name = "inputDevice")
	private MITUNEInputDevice[] inputDevices = new MITUNEInputDevice[0];

	/**
	 * Validation capture devices.
	 */
	@XmlElementWrapper(name = "validationDevices")
	@XmlElement(name = "validationDevice")
	private MITUNEValidationDevice[] validationDevices = new MITUNEValidationDevice[0];

	/**
	 * Output devices corresponding to output corrections.
	 */
	@XmlElementWrapper(name = "outputDevices")
	@XmlElement(name = "outputDevice")
	private MITUNEOutputDevice[] outputDevices = new MITUNEOutputDevice[0];

	/**
	 * Array of Proportional gains.
	 */
	@XmlElementWrapper(name = "proportionalGains")
	@XmlElement(name = "gain")
	private Double[] proportionalGains;
	/*
	 * Integral filter array.
	 */
	@XmlElementWrapper(name = "integralGains")
	@XmlElement(name = "gain")
	private Double[] integralGains;
	/*
	 * Derivative filter array.
	 */
	@XmlElementWrapper(name = "derivativeGains")
	@XmlElement(name = "gain")
	private Double[] derivativeGains;

	/**
	 * Correction matrix.
	 * [input_index][output_index]
	 */
	@XmlElementWrapper(name = "correctionMatrix")
	@XmlElement(name = "row")
	private double[][] correctionMatrix;

	/**
	 * Null constructor.
	 */
	public MITUNEControlSetup() {
	}
	
	/**
	 * User facing constructor.
	 * @param id Row identifier in setup repository.
	 * @param name User facing setup name.
	 */
	public MITUNEControlSetup(final int id, final String name) {
		// The int argument is boxed, so a setup built this way always has a non-null id and
		// compares and tests equality by id.
		this.id = id;
		this.name = name;		
	}
	@Override
	public int compareTo(final MITUNEControlSetup controlSetup) {
		// Prefer row identifier comparison.
		if (controlSetup.getId() != null && getId() != null) {
			// The argument is compared against this setup, so ordering is descending by id. For
			// example, with this id 1 and the other id 2, the result is 1 and this setup sorts
			// after the other.
			return controlSetup.getId().compareTo(getId());
		} else if (controlSetup.getName() != null && getName() != null) { // Fall back on name comparison.
			// The name fallback is also descending, and it is case-sensitive, while equals
			// compares names ignoring case.
			return controlSetup.getName().compareTo(getName());
		} else {
			// If neither the ids nor the names are present on both setups, they compare as equal
			// here. equals returns false in the same case.
			return 0;
		}
	}
	@Override
	public boolean equals(final Object o) {
		if (o instanceof MITUNEControlSetup) {
			final MITUNEControlSetup controlSetup = (MITUNEControlSetup) o;
			// Prefer null safe identifier comparison.
			if (controlSetup.getId() != null && getId() != null) {
				return controlSetup.getId().equals(getId());
			} else if (controlSetup.getName() != null && getName() != null) { // Fall back on name comparison.
				return controlSetup.getName().equalsIgnoreCase(getName());
			}
		}
		// This is also reached when neither key pair is present, so a setup with no id and no name
		// is not equal even to itself.
		return false;
	}
	@Override
	public int hashCode() {
		// equals may match on id or, when either id is missing, on name ignoring case, so only a
		// constant hash code agrees with it in every case.
		return 0;
	}

	/**
	 * Build and return filtered correction matrix from the active input and output devices.
	 * @return Filtered correction matrix from the active input and output devices.
	 */
	public double[][] getNonMaskedCorrectionMatrix() {
		int inputDeviceCount = 0;
		int outputDeviceCount = 0;
		// Only the masked flags decide the result size, so changing a device's mask between calls
		// changes the shape of the returned matrix.
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				inputDeviceCount++;
			}
		}
		for (final MITUNEOutputDevice outputDevice : outputDevices) {
			if (!outputDevice.isMasked()) {
				outputDeviceCount++;
			}
		}
		// Rows follow the unmasked input devices and columns follow the unmasked output devices.
		// For example, three inputs with the middle one masked and two unmasked outputs give a 2x2
		// result built from source rows 0 and 2.
		final double[][] nonMaskedCorrectionMatrix = new double[inputDeviceCount][outputDeviceCount];
		int inputDeviceIndex = 0;
		// correctionMatrix is indexed in parallel with inputDevices, and each row in parallel with
		// outputDevices. It must not have more rows than there are input devices, and no row may
		// be longer than outputDevices. Shorter rows or fewer rows leave zeros in the result.
		for (int correctionMatrixIndex = 0; correctionMatrixIndex < correctionMatrix.length; correctionMatrixIndex++) {
			if (!inputDevices[correctionMatrixIndex].isMasked()) {
				int outputDeviceIndex = 0;
				for (int i = 0; i < correctionMatrix[correctionMatrixIndex].length; i++) {
					if (!outputDevices[i].isMasked()) {
						nonMaskedCorrectionMatrix[inputDeviceIndex][outputDeviceIndex] = correctionMatrix[correctionMatrixIndex][i];
						outputDeviceIndex++;
					}
				}
				inputDeviceIndex++;
			}
		}
		return nonMaskedCorrectionMatrix;
	}
	
	/**
	 * Set correction matrix.
	 * @param correctionMatrix
	 */
	public void setCorrectionMatrix(final double[][] correctionMatrix) {
		this.correctionMatrix = correctionMatrix;
	}
	
	/**
	 * Returns the input devices.
	 * @return An array of input devices.
	 */
	public MITUNEInputDevice[] getInputDevices() {
		// This returns the stored array itself, so changes made by the caller alter this setup and
		// its masked views.
		return inputDevices;
	}
	
	/**
	 * helper function to get input device name strings
	 * @return An array of input device names.
	 */
	public String[] getInputDeviceNames() {
		// The names keep the order of inputDevices, masked devices included.
		final List<String> inputs = new ArrayList<String>();
		for (int i = 0; i < inputDevices.length; i++) {
			inputs.add(inputDevices[i].getAcnetDeviceName());
		}
		return inputs.toArray(new String[inputs.size()]);
	}
	public String[] getNonMaskedInputDeviceNames() {
		// The names come back in the same order as getNonMaskedInputDevices, so index i of both
		// arrays refers to the same device.
		final MITUNEInputDevice[] inputDevices = getNonMaskedInputDevices();
		final String[] deviceNames = new String[inputDevices.length];
		for (int inputDeviceIndex = 0; inputDeviceIndex < deviceNames.length; inputDeviceIndex++) {
			deviceNames[inputDeviceIndex] = inputDevices[inputDeviceIndex].getAcnetDeviceName();
		}
		return deviceNames;
	}
	public String[] getNonMaskedValidationDeviceNames() {
		// The names keep the order of getNonMaskedValidationDevices.
		final MITUNEValidationDevice[] validationDevices = getNonMaskedValidationDevices();
		final String[] validationDeviceNames = new String[validationDevices.length];
		for (int validationDeviceIndex = 0; validationDeviceIndex < validationDeviceNames.length; validationDeviceIndex++) {
			validationDeviceNames[validationDeviceIndex] = validationDevices[validationDeviceIndex].getAcnetDeviceName();
		}
		return validationDeviceNames;
	}
	
	public String[] getNonMaskedOutputDeviceNames() {
		// The names keep the order of getNonMaskedOutputDevices, which matches the column order of
		// getNonMaskedCorrectionMatrix.
		final MITUNEOutputDevice[] outputDevices = getNonMaskedOutputDevices();
		final String[] outputDeviceNames = new String[outputDevices.length];
		for (int outputDeviceIndex = 0; outputDeviceIndex < outputDeviceNames.length; outputDeviceIndex++) {
			outputDeviceNames[outputDeviceIndex] = outputDevices[outputDeviceIndex].getAcnetDeviceName();
		}
		return outputDeviceNames;
	}
	
	/**
	 * helper function to get output device name strings
	 * @return An array of output device names.
	 */
	public String[] getOutputDeviceNames() {
		// The names keep the order of outputDevices, masked devices included.
		final List<String> outputs = new ArrayList<String>();
		for (int i = 0; i < outputDevices.length; i++) {
			outputs.add(outputDevices[i].getAcnetDeviceName());
		}
		return outputs.toArray(new String[outputs.size()]);
	}
	/**
	 * helper function to get validation device name strings.
	 * @return An array of validation device names.
	 */
	public String[] getValidationDeviceNames() {
		// The names keep the order of validationDevices, masked devices included.
		final List<String> outputs = new ArrayList<String>();
		for (int i = 0; i < validationDevices.length; i++) {
			outputs.add(validationDevices[i].getAcnetDeviceName());
		}
		return outputs.toArray(new String[outputs.size()]);
	}
	
	public MITUNEInputDevice[] getNonMaskedInputDevices() {
		// Device order is kept, so the result lines up with the filtered gains, nominals and
		// matrix rows.
		final List<MITUNEInputDevice> activeInputDevices = new ArrayList<>();
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				activeInputDevices.add(inputDevice);
			}
		}
		return activeInputDevices.toArray(new MITUNEInputDevice[activeInputDevices.size()]);
	}
	public MITUNEValidationDevice[] getNonMaskedValidationDevices() {
		final List<MITUNEValidationDevice> activeValidationDevices = new ArrayList<>();
		for (final MITUNEValidationDevice validationDevice : validationDevices) {
			if (!validationDevice.isMasked()) {
				activeValidationDevices.add(validationDevice);
			}
		}
		return activeValidationDevices.toArray(new MITUNEValidationDevice[activeValidationDevices.size()]);
	}
	
	// Device order is kept, so the result lines up with the filtered matrix columns.
	public MITUNEOutputDevice[] getNonMaskedOutputDevices() {
		final List<MITUNEOutputDevice> activeOutputDevices = new ArrayList<>();
		for (final MITUNEOutputDevice outputDevice : outputDevices) {
			if (!outputDevice.isMasked()) {
				activeOutputDevices.add(outputDevice);
			}
		}
		return activeOutputDevices.toArray(new MITUNEOutputDevice[activeOutputDevices.size()]);		
	}
	
	// This returns the stored array itself, not a copy.
	public MITUNEOutputDevice[] getOutputDevices() {
		return outputDevices;
	}
	/**
	 * Set the input devices.
	 * @param inputDevices
	 */
	public void setInputDevices(final MITUNEInputDevice[] inputDevices) {
		// The array is kept as given, so later changes by the caller show through. The gain,
		// nominal and matrix arrays must be kept the same length as this array for the filtered
		// getters.
		this.inputDevices = inputDevices;
	}

	public MITUNEEvent[] getArmEvents() {
		return armEvents;
	}

	/**
	 * Returns the control correction event.
	 * @return Control correction event.
	 */
	public MITUNEEvent getCorrectionEvent() {
		return correctionEvent;
	}
	/**
	 * Returns derivative gains as an array corresponding to the devices.
	 * @return Derivative gains as an array corresponding to the devices.
	 */
	public Double[] getDerivativeGains() {
		return derivativeGains;
	}

	public MITUNEEvent[] getDisarmEvents() {
		return disarmEvents;
	}

	public Integer getId() {
		return id;
	}
	/**
	 * Returns Integral gains as an array corresponding to the devices.
	 * @return Integral gains as an array corresponding to the devices.
	 */
	public Double[] getIntegralGains() {
		return integralGains;
	}
	/**
	 * Returns the maximum time in msec between corrections.
	 * @return Maximum time in msec between corrections.
	 */
	public Long getMaximumCorrectionRate() {
		return maximumCorrectionRate;
	}
	/**
	 * Returns the modified date.
	 * @return Modified date.
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}
	/**
	 * Returns the setup name.
	 * @return Setup name.
	 */
	public String getName() {
		return name;
	}
	public double[][] getNominals() {
		return nominals;
	}
	/**
	 * Return a filtered list of matrix row data based on masked input devices.
	 * Values that are not used are not returned.
	 * @return Filtered list of matrix row data based on masked input devices.
	 */
	public double[] getNonMaskedDerivativeGains() {
		int inputDeviceCount = 0;
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				inputDeviceCount++;
			}
		}
		// The result always has one slot per unmasked input device. If derivativeGains is shorter,
		// the trailing slots stay 0.
		final double[] nonMaskedDerivativeGains = new double[inputDeviceCount];
		int nonMaskedDerivativeGainIndex = 0;
		// derivativeGains is indexed in parallel with inputDevices. Unboxing a null entry for an
		// unmasked device throws NullPointerException, and so does a null gains array.
		for (int derivativeGainIndex = 0; derivativeGainIndex < derivativeGains.length; derivativeGainIndex++) {
			if (!inputDevices[derivativeGainIndex].isMasked()) {
				nonMaskedDerivativeGains[nonMaskedDerivativeGainIndex] = derivativeGains[derivativeGainIndex];
				nonMaskedDerivativeGainIndex++;
			}
		}
		return nonMaskedDerivativeGains;
	}
	
	/**
	 * Return a filtered list of matrix row data based on masked input devices.
	 * Values that are not used are not returned.
	 * @return Filtered list of matrix row data based on masked input devices.
	 */
	public double[] getNonMaskedIntegralGains() {
		int inputDeviceCount = 0;
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				inputDeviceCount++;
			}
		}
		// The result has one slot per unmasked input device and is zero-filled beyond the length
		// of integralGains.
		final double[] nonMaskedIntegralGains = new double[inputDeviceCount];
		int nonMaskedIntegralGainIndex = 0;
		// integralGains is matched to inputDevices by position, and a null entry for an unmasked
		// device fails on unboxing.
		for (int integralGainIndex = 0; integralGainIndex < integralGains.length; integralGainIndex++) {
			if (!inputDevices[integralGainIndex].isMasked()) {
				nonMaskedIntegralGains[nonMaskedIntegralGainIndex] = integralGains[integralGainIndex];
				nonMaskedIntegralGainIndex++;
			}
		}
		return nonMaskedIntegralGains;
	}
	/**
	 * Return a filtered matrix of nominals based on masked input devices.
	 * Values that are not used are not returned.
	 * @return Filtered matrix of nominals based on masked input devices.
	 */
	public double[][] getNonMaskedNominals() {
		int inputDeviceCount = 0;
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				inputDeviceCount++;
			}
		}
		// Rows follow sampleEvents and columns follow the unmasked input devices. nominals needs
		// at least as many rows as there are sample events, and each row is indexed in parallel
		// with inputDevices.
		final double[][] nonMaskedNominals = new double[getSampleEvents().length][inputDeviceCount];
		for (int sampleEventIndex = 0; sampleEventIndex < sampleEvents.length; sampleEventIndex++) {
			int nonMaskedNominalIndex = 0;
			// Columns are matched to inputDevices by position. If a nominals row is shorter than
			// inputDevices, the missing entries stay 0.
			for (int nominalIndex = 0; nominalIndex < nominals[sampleEventIndex].length; nominalIndex++) {
				if (!inputDevices[nominalIndex].isMasked()) {
					nonMaskedNominals[sampleEventIndex][nonMaskedNominalIndex] = nominals[sampleEventIndex][nominalIndex];
					nonMaskedNominalIndex++;
				}
			}
		}
		return nonMaskedNominals;
	}
	/**
	 * Return a filtered list of matrix row data based on masked input devices.
	 * Values that are not used are not returned.
	 * @return Filtered list of matrix row data based on masked input devices.
	 */
	public double[] getNonMaskedProportionalGains() {
		int inputDeviceCount = 0;
		for (final MITUNEInputDevice inputDevice : inputDevices) {
			if (!inputDevice.isMasked()) {
				inputDeviceCount++;
			}
		}
		// The result has one slot per unmasked input device and is zero-filled beyond the length
		// of proportionalGains.
		final double[] nonMaskedProportionalGains = new double[inputDeviceCount];
		int nonMaskedProportionalGainIndex = 0;
		// proportionalGains is matched to inputDevices by position, and a null entry for an
		// unmasked device fails on unboxing.
		for (int proportionalGainIndex = 0; proportionalGainIndex < proportionalGains.length; proportionalGainIndex++) {
			if (!inputDevices[proportionalGainIndex].isMasked()) {
				nonMaskedProportionalGains[nonMaskedProportionalGainIndex] = proportionalGains[proportionalGainIndex];
				nonMaskedProportionalGainIndex++;
			}
		}
		return nonMaskedProportionalGains;
	}
	/**
	 * Returns Proportional gains as an array corresponding to the devices.
	 * @return Proportional gains as an array corresponding to the devices.
	 */
	public Double[] getProportionalGains() {
		return proportionalGains;
	}
	/**
	 * Returns the RF arm/disarm interupt level. May be null for backwards compatibility.
	 * @return RF arm/disarm interupt level.
	 */
	public Integer getRampCardInteruptLevel() {
		return rampCardInteruptLevel;
	}
	public MITUNEEvent[] getSampleEvents() {
		return sampleEvents;
	}

	/**
	 * Returns the device type name.
	 * @return Device type name.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Returns the enabled state. True is enabled, false is not enabled.
	 * Null is currently a valid return for backwards compatibility.
	 * @return Enabled state.
	 */
	public Boolean isEnabled() {
		// This may return null, so callers that unbox it must handle that.
		return isEnabled;
	}

	// The raw value is returned, and null is not turned into false here.
	public Boolean isSettingsEnabled() {
		return isSettingsEnabled;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setArmEvents(final MITUNEEvent[] armEvents) {
		this.armEvents = armEvents;
	}

	/**
	 * Set control correction event.
	 * @param correctionEvent Control correction event.
	 */
	public void setCorrectionEvent(final MITUNEEvent correctionEvent) {
		this.correctionEvent = correctionEvent;
	}

	/**
	 * Set the derivative gains.
	 * @param derivativeGains Derivative gains.
	 */
	public void setDerivativeGains(final Double[] derivativeGains) {
		this.derivativeGains = derivativeGains;
	}

	public void setDisarmEvents(final MITUNEEvent[] disarmEvents) {
		this.disarmEvents = disarmEvents;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * Set integral gains.
	 * @param integralGains Integral gains.
	 */
	public void setIntegralGains(final Double[] integralGains) {
		this.integralGains = integralGains;
	}

	public void setIsEnabled(final Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setIsSettingsEnabled(final Boolean isSettingsEnabled) {
		this.isSettingsEnabled = isSettingsEnabled;
	}

	/**
	 * Sets the maximum msec between corrections if no new data is available.
	 * @param maximumCorrectionRate Maximum msec between corrections.
	 */
	public void setMaximumCorrectionRate(final Long maximumCorrectionRate) {
		this.maximumCorrectionRate = maximumCorrectionRate;
	}

	public void setModifiedDate(final Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Set the nominal event array.
	 * @param nominals Event nominals.
	 */
	public void setNominals(final double[][] nominals) {
		this.nominals = nominals;
	}
	
	public void setOutputDevices(final MITUNEOutputDevice[] outputDevices) {
		// The array is kept as given, and the correction matrix rows must stay in step with this
		// array's length.
		this.outputDevices = outputDevices;
	}

	/**
	 * Set proportional gains as an array corresponding to the devices.
	 */
	public void setProportionalGains(final Double[] proportionalGains) {
		this.proportionalGains = proportionalGains;
	}

	/**
	 * Sets RF card interupt level.
	 * Both arm and disarm use the same interupt.
	 * @param rampCardInteruptLevel RF card interupt level.
	 */
	public void setRampCardInteruptLevel(final Integer rampCardInteruptLevel) {
		this.rampCardInteruptLevel = rampCardInteruptLevel;
	}

	public void setSampleEvents(final MITUNEEvent[] sampleEvents) {
		this.sampleEvents = sampleEvents;
	}

	/**
	 * 
	 * @param isTest
	 * True is for testing or validation; false is for production use.
	 */
	public void setIsTest(final boolean isTest) {
		this.isTest = isTest;
	}

	public void setTypeName(final String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * Returns user facing name.
	 */
	@Override
	public String toString() {
		// This is null when no name has been set.
		return name;
	}
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(final String machineName) {
		this.machineName = machineName;
	}
	public long getPollDataRate() {
		return pollDataRate;
	}
	public void setPollDataRate(final long pollDataRate) {
		this.pollDataRate = pollDataRate;
	}
	public Long[] getRampCardFTableDelays() {
		return rampCardFTableDelays;
	}
	public void setRampCardFTableDelays(final Long[] rampCardFTableDelays) {
		this.rampCardFTableDelays = rampCardFTableDelays;
	}

	public Long getRampCardFTableDelaysHold() {
		return rampCardFTableDelaysHold;
	}
	public void setRampCardFTableDelaysHold(final Long rampCardFTableDelaysHold) {
		this.rampCardFTableDelaysHold = rampCardFTableDelaysHold;
	}

	public Long getRampCardFTableDelaysRampDownDelay() {
		return rampCardFTableDelaysRampDownDelay;
	}

	public void setRampCardFTableDelaysRampDownDelay(final Long rampCardFTableDelaysRampDownDelay) {
		this.rampCardFTableDelaysRampDownDelay = rampCardFTableDelaysRampDownDelay;
	}
	public long getMaximumDataAge() {
		return maximumDataAge;
	}
	public void setMaximumDataAge(final long maximumDataAge) {
		this.maximumDataAge = maximumDataAge;
	}
	public double getRampCardFTablePercentage() {
		return rampCardFTablePercentage;
	}
	public void setRampCardFTablePercentage(final double rampCardFTablePercentage) {
		this.rampCardFTablePercentage = rampCardFTablePercentage;
	}
	public double getRampCardGTablePercentage() {
		return rampCardGTablePercentage;
	}
	public void setRampCardGTablePercentage(final double rampCardGTablePercentage) {
		this.rampCardGTablePercentage = rampCardGTablePercentage;
	}
	public double getRampCardHTablePercentage() {
		return rampCardHTablePercentage;
	}
	public void setRampCardHTablePercentage(final double rampCardHTablePercentage) {
		this.rampCardHTablePercentage = rampCardHTablePercentage;
	}
	/**
	 * Get minimum number of sample event data samples to correct.
	 * @return Minimum number of sample event data samples to correct.
	 */
	public Integer getMinimumDataCount() {
		return minimumDataCount;
	}
	/**
	 * Set minimum number of sample event data samples to correct.
	 * @param minimumDataCount
	 */
	public void setMinimumDataCount(final Integer minimumDataCount) {
		this.minimumDataCount = minimumDataCount;
	}
	public Integer getRampCardFTableIndex() {
		return rampCardFTableIndex;
	}
	public void setRampCardFTableIndex(final Integer rampCardFTableIndex) {
		this.rampCardFTableIndex = rampCardFTableIndex;
	}
	public Integer getRampCardFTableScaleFactorIndex() {
		return rampCardFTableScaleFactorIndex;
	}
	public void setRampCardFTableScaleFactorIndex(final Integer rampCardFTableScaleFactorIndex) {
		this.rampCardFTableScaleFactorIndex = rampCardFTableScaleFactorIndex;
	}
	public Integer getRampCardGTableIndex() {
		return rampCardGTableIndex;
	}
	
	public void setRampCardGTableIndex(final Integer rampCardGTableIndex) {
		this.rampCardGTableIndex = rampCardGTableIndex;
	}
	public Integer getRampCardGTableScaleFactorIndex() {
		return rampCardGTableScaleFactorIndex;
	}
	public void setRampCardGTableScaleFactorIndex(final Integer rampCardGTableScaleFactorIndex) {
		this.rampCardGTableScaleFactorIndex = rampCardGTableScaleFactorIndex;
	}
	public Integer getRampCardHTableIndex() {
		return rampCardHTableIndex;
	}
	public void setRampCardHTableIndex(final Integer rampCardHTableIndex) {
		this.rampCardHTableIndex = rampCardHTableIndex;
	}
	public Integer getRampCardHTableScaleFactorIndex() {
		return rampCardHTableScaleFactorIndex;
	}
	public void setRampCardHTableScaleFactorIndex(final Integer rampCardHTableScaleFactorIndex) {

		this.rampCardHTableScaleFactorIndex = rampCardHTableScaleFactorIndex;
	}
	public MITUNEValidationDevice[] getValidationDevices() {
		return validationDevices;
	}
	public void setValidationDevices(final MITUNEValidationDevice[] validationDevices) {
		this.validationDevices = validationDevices;
	}
	// This returns the stored matrix itself, so edits by the caller change later filtered results.
	public double[][] getCorrectionMatrix() {
		return correctionMatrix;
	}
	public Long getRampCardFTableInitialDelay() {
		return rampCardFTableInitialDelay;
	}
	public void setRampCardFTableInitialDelay(final Long rampCardFTableInitialDelay) {
		this.rampCardFTableInitialDelay = rampCardFTableInitialDelay;
	}
}
