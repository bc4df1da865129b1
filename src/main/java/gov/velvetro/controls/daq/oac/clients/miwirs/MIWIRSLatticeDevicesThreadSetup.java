/*
 * Holds the settings for a lattice devices thread: the arm, sample and disarm events, an enable
 * flag, numeric limits, an update interval and the names of the devices read or written per plane.
 * The same object round-trips two ways, as a Java serialization blob through the static serialize
 * and deserialize pair, and as XML through JAXB, which binds the private fields directly. All
 * state sits in plain fields with matching getters and setters, and the class adds no checks or
 * rules linking one field to another.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNESetup;
import gov.velvetro.controls.daq.oac.clients.miwirs.XML.MIWIRSXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With field access, JAXB reads and writes the private fields, not the getters. propOrder fixes
 * the element order and must name every bound field, so a field added, renamed or removed below
 * needs the same change here or JAXB rejects the class when building its context.
 */
@XmlRootElement(name = "emittanceDevicesThreadSetup")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "modifiedDate", "isEnabled", "armEvent", "sampleEvent",
		"disarmEvent", "minimumIntegral", "maximumIterations", "updateInterval",
		"horizontal1MeanDeviceName", "horizontal1SigmaDeviceName",
		"horizontal1NormalizedRMSErrorDeviceName", "horizontal1WireDeviceName",
		"horizontal2MeanDeviceName", "horizontal2SigmaDeviceName", "horizontal2NormalizedRMSErrorDeviceName",
		"horizontal2WireDeviceName", "verticalMeanDeviceName", "verticalSigmaDeviceName",
		"verticalNormalizedRMSErrorDeviceName", "verticalWireDeviceName",
		"horizontalEmittanceDeviceName", "verticalEmittanceDeviceName", "dispersionDeviceName",
		"latticeDeviceName" })
public class MIWIRSLatticeDevicesThreadSetup extends MITUNESetup {
	// Every blob written by serialize carries this value, and readObject refuses a blob whose
	// stored value differs from the loaded class's, so changing it makes earlier blobs unreadable.
	private final static long serialVersionUID = 1L;

	/**
	 * Parse a serialized BLOB (token) into a lattice devices thread setup.
	 * 
	 * @param token
	 *            BLOB representation of MIWIRSLatticeDevicesThreadSetup.
	 * @return MIWIRSLatticeDevicesThreadSetup
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static MIWIRSLatticeDevicesThreadSetup deserialize(byte[] token) throws IOException, ClassNotFoundException {
		// Both streams are closed by try-with-resources even when reading fails. An empty or
		// foreign byte array fails in the ObjectInputStream constructor, a class missing from the
		// classpath raises ClassNotFoundException, and a blob holding some other type fails at the
		// cast.
		MIWIRSLatticeDevicesThreadSetup result;
		try (ByteArrayInputStream bytes = new ByteArrayInputStream(token)) {
			try (ObjectInputStream data = new ObjectInputStream(bytes)) {
				result = (MIWIRSLatticeDevicesThreadSetup) data.readObject();
			}
		}
		return result;
	}

	/**
	 * Convert the MIWIRSLatticeDevicesThreadSetup setup into a BLOB (token).
	 * 
	 * @param setup
	 *            MIWIRSLatticeDevicesThreadSetup instance to be converted into
	 *            a BLOB.
	 * @return a byte array representation of MIWIRSLatticeDevicesThreadSetup.
	 * @throws IOException
	 */
	public static byte[] serialize(MIWIRSLatticeDevicesThreadSetup setup) throws IOException {
		// The outer stream only collects bytes; the inner ObjectOutputStream writes the stream
		// header and the object graph into it.
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
			try (ObjectOutputStream data = new ObjectOutputStream(bytes)) {
				data.writeObject(setup);
			}
			// toByteArray runs only after the inner stream has closed, because closing flushes its
			// buffered block data; reading the bytes inside the inner block could return a
			// truncated blob that deserialize cannot read.
			return bytes.toByteArray();
		}
	}

	// Each of the three events is marshalled through MIWIRSXMLEventAdapter instead of JAXB's
	// default mapping of the MIWIRSEvent type.
	@XmlJavaTypeAdapter(MIWIRSXMLEventAdapter.class)
	private MIWIRSEvent armEvent;
	@XmlJavaTypeAdapter(MIWIRSXMLEventAdapter.class)
	private MIWIRSEvent sampleEvent;
	@XmlJavaTypeAdapter(MIWIRSXMLEventAdapter.class)
	private MIWIRSEvent disarmEvent;
	// JAXB creates objects through the no-arg constructor, so these initial values stay in place
	// when an XML document leaves out isEnabled or updateInterval; fields with no initializer stay
	// null instead.
	private Boolean isEnabled = true;
	private Double minimumIntegral;
	private Double maximumIterations;
	private Long updateInterval = 10L;
	private Date modifiedDate;
	// getName and setName below override the superclass to use this field, and this is also the
	// field JAXB binds as name.
	private String name;
	private String horizontal1MeanDeviceName;
	private String horizontal1SigmaDeviceName;
	private String horizontal1NormalizedRMSErrorDeviceName;
	private String horizontal1WireDeviceName;
	private String horizontal2MeanDeviceName;
	private String horizontal2SigmaDeviceName;
	private String horizontal2NormalizedRMSErrorDeviceName;
	private String horizontal2WireDeviceName;
	private String verticalMeanDeviceName;
	private String verticalSigmaDeviceName;
	private String verticalNormalizedRMSErrorDeviceName;
	private String verticalWireDeviceName;
	private String horizontalEmittanceDeviceName;
	private String verticalEmittanceDeviceName;
	private String dispersionDeviceName;
	private String latticeDeviceName;

	// JAXB needs this no-arg constructor to unmarshal; removing it breaks XML loading.
	public MIWIRSLatticeDevicesThreadSetup() {
		super();
	}

	// The name is handed to the superclass constructor and is not stored in this class's name
	// field here.
	public MIWIRSLatticeDevicesThreadSetup(String setupName) {
		super(setupName);
	}

	public MIWIRSEvent getArmEvent() {
		return armEvent;
	}

	public MIWIRSEvent getSampleEvent() {
		return sampleEvent;
	}

	public MIWIRSEvent getDisarmEvent() {
		return disarmEvent;
	}

	// The result is a boxed Boolean, so it is null after setIsEnabled(null), and a caller that
	// unboxes it then gets a NullPointerException.
	public Boolean isEnabled() {
		return isEnabled;
	}

	public Double getMinimumIntegral() {
		return minimumIntegral;
	}

	// Stored as a Double even though it is a count, so any whole-number check is left to the
	// caller.
	public Double getMaximumIterations() {
		return maximumIterations;
	}

	public Long getUpdateInterval() {
		return updateInterval;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	// Overrides the superclass getter so it returns this class's own field, the value that JAXB
	// and setName write.
	@Override
	public String getName() {
		return name;
	}

	public String getHorizontal1MeanDeviceName() {
		return horizontal1MeanDeviceName;
	}

	public String getHorizontal1SigmaDeviceName() {
		return horizontal1SigmaDeviceName;
	}

	public String getHorizontal1NormalizedRMSErrorDeviceName() {
		return horizontal1NormalizedRMSErrorDeviceName;
	}

	public String getHorizontal1WireDeviceName() {
		return horizontal1WireDeviceName;
	}

	public String getHorizontal2MeanDeviceName() {
		return horizontal2MeanDeviceName;
	}

	public String getHorizontal2SigmaDeviceName() {
		return horizontal2SigmaDeviceName;
	}

	public String getHorizontal2NormalizedRMSErrorDeviceName() {
		return horizontal2NormalizedRMSErrorDeviceName;
	}

	public String getHorizontal2WireDeviceName() {
		return horizontal2WireDeviceName;
	}

	public String getVerticalMeanDeviceName() {
		return verticalMeanDeviceName;
	}

	public String getVerticalSigmaDeviceName() {
		return verticalSigmaDeviceName;
	}

	public String getVerticalNormalizedRMSErrorDeviceName() {
		return verticalNormalizedRMSErrorDeviceName;
	}

	public String getVerticalWireDeviceName() {
		return verticalWireDeviceName;
	}

	public String getHorizontalEmittanceDeviceName() {
		return horizontalEmittanceDeviceName;
	}

	public String getVerticalEmittanceDeviceName() {
		return verticalEmittanceDeviceName;
	}

	public String getDispersionDeviceName() {
		return dispersionDeviceName;
	}

	public String getLatticeDeviceName() {
		return latticeDeviceName;
	}

	public void setArmEvent(MIWIRSEvent armEvent) {
		this.armEvent = armEvent;
	}

	public void setSampleEvent(MIWIRSEvent sampleEvent) {
		this.sampleEvent = sampleEvent;
	}

	public void setDisarmEvent(MIWIRSEvent disarmEvent) {
		this.disarmEvent = disarmEvent;
	}

	// The setter is named setIsEnabled while the getter is isEnabled; JAXB does not depend on this
	// pairing because it binds the field directly.
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setMinimumIntegral(Double minimumIntegral) {
		this.minimumIntegral = minimumIntegral;
	}

	public void setMaximumIterations(Double maximumIterations) {
		this.maximumIterations = maximumIterations;
	}

	public void setUpdateInterval(Long updateInterval) {
		this.updateInterval = updateInterval;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	// Writes only this class's field and does not pass the value to the superclass.
	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setHorizontal1MeanDeviceName(String horizontal1MeanDeviceName) {
		this.horizontal1MeanDeviceName = horizontal1MeanDeviceName;
	}

	public void setHorizontal1SigmaDeviceName(String horizontal1SigmaDeviceName) {
		this.horizontal1SigmaDeviceName = horizontal1SigmaDeviceName;
	}

	public void setHorizontal1NormalizedRMSErrorDeviceName(String horizontal1NormalizedRMSErrorDeviceName) {
		this.horizontal1NormalizedRMSErrorDeviceName = horizontal1NormalizedRMSErrorDeviceName;
	}

	public void setHorizontal1WireDeviceName(String horizontal1WireDeviceName) {
		this.horizontal1WireDeviceName = horizontal1WireDeviceName;
	}

	public void setHorizontal2MeanDeviceName(String horizontal2MeanDeviceName) {
		this.horizontal2MeanDeviceName = horizontal2MeanDeviceName;
	}

	public void setHorizontal2SigmaDeviceName(String horizontal2SigmaDeviceName) {
		this.horizontal2SigmaDeviceName = horizontal2SigmaDeviceName;
	}

	public void setHorizontal2NormalizedRMSErrorDeviceName(String horizontal2NormalizedRMSErrorDeviceName) {
		this.horizontal2NormalizedRMSErrorDeviceName = horizontal2NormalizedRMSErrorDeviceName;
	}

	public void setHorizontal2WireDeviceName(String horizontal2WireDeviceName) {
		this.horizontal2WireDeviceName = horizontal2WireDeviceName;
	}

	public void setVerticalMeanDeviceName(String verticalMeanDeviceName) {
		this.verticalMeanDeviceName = verticalMeanDeviceName;
	}

	public void setVerticalSigmaDeviceName(String verticalSigmaDeviceName) {
		this.verticalSigmaDeviceName = verticalSigmaDeviceName;
	}

	public void setVerticalNormalizedRMSErrorDeviceName(String verticalNormalizedRMSErrorDeviceName) {
		this.verticalNormalizedRMSErrorDeviceName = verticalNormalizedRMSErrorDeviceName;
	}

	public void setVerticalWireDeviceName(String verticalWireDeviceName) {
		this.verticalWireDeviceName = verticalWireDeviceName;
	}

	public void setHorizontalEmittanceDeviceName(String horizontalEmittanceDeviceName) {
		this.horizontalEmittanceDeviceName = horizontalEmittanceDeviceName;
	}

	public void setVerticalEmittanceDeviceName(String verticalEmittanceDeviceName) {
		this.verticalEmittanceDeviceName = verticalEmittanceDeviceName;
	}

	public void setDispersionDeviceName(String dispersionDeviceName) {
		this.dispersionDeviceName = dispersionDeviceName;
	}

	public void setLatticeDeviceName(String latticeDeviceName) {
		this.latticeDeviceName = latticeDeviceName;
	}

}
