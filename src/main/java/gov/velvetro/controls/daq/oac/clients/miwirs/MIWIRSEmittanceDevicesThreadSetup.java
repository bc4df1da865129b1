/*
 * Holds the settings for one emittance-device thread as a mutable bean that can be written either
 * as XML or as Java-serialized bytes. JAXB reads and writes the fields directly, in the element
 * order fixed by propOrder, and converts the three MIWIRSEvent fields through
 * MIWIRSXMLEventAdapter. The static serialize and deserialize methods give a byte-array round trip
 * through standard object streams. That round trip carries every field, including the nested
 * events and wire configurations, so those types must themselves be serializable. Apart from the
 * defaults on isEnabled and updateInterval, every field stays null until it is set.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.oac.clients.miwirs.XML.MIWIRSXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder must name every mapped field exactly once, so a new field must also be listed here or
 * JAXB rejects the class when its context is built.
 */
@XmlRootElement( name="emittanceDevicesThreadSetup" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( propOrder={
	"name","modifiedDate","isEnabled","armEvent","sampleEvent","disarmEvent",
	"minimumIntegral","maximumIterations","updateInterval",
	"horizontal1MeanDeviceName","horizontal1SigmaDeviceName",
	"horizontal1NormalizedRMSErrorDeviceName","horizontal1WireConfiguration",
	"horizontal2MeanDeviceName","horizontal2SigmaDeviceName",
	"horizontal2NormalizedRMSErrorDeviceName","horizontal2WireConfiguration",
	"verticalMeanDeviceName","verticalSigmaDeviceName",
	"verticalNormalizedRMSErrorDeviceName","verticalWireConfiguration",
	"horizontalEmittanceDeviceName","verticalEmittanceDeviceName",
	"dispersionDeviceName","latticeDeviceName"
})
public class MIWIRSEmittanceDevicesThreadSetup implements Serializable {
	// Kept fixed so bytes written by serialize stay readable after compatible edits; changing it
	// makes deserialize fail on older bytes with InvalidClassException.
	private static final long serialVersionUID = 1L;

	@XmlJavaTypeAdapter( MIWIRSXMLEventAdapter.class )
	private MIWIRSEvent armEvent;
    @XmlJavaTypeAdapter( MIWIRSXMLEventAdapter.class )
    private MIWIRSEvent sampleEvent;
    @XmlJavaTypeAdapter( MIWIRSXMLEventAdapter.class )
    private MIWIRSEvent disarmEvent;
    // Defaults to true, so a setup built by either constructor, or unmarshalled from XML without
    // this element, starts enabled.
    private Boolean isEnabled = true;
    // Boxed and left null until set, so callers that unbox this or maximumIterations must handle
    // null.
    private Double minimumIntegral;
    private Double maximumIterations;
    // Defaults to 10, and this value is kept when the XML omits updateInterval.
    private Long updateInterval = 10L;
    private Date modifiedDate;
    private String name;
    private String horizontal1MeanDeviceName;
    private String horizontal1SigmaDeviceName;
    private String horizontal1NormalizedRMSErrorDeviceName;
    private MIWIRSWireConfiguration horizontal1WireConfiguration;
    private String horizontal2MeanDeviceName;
    private String horizontal2SigmaDeviceName;
    private String horizontal2NormalizedRMSErrorDeviceName;
    private MIWIRSWireConfiguration horizontal2WireConfiguration;
    private String verticalMeanDeviceName;
    private String verticalSigmaDeviceName;
    private String verticalNormalizedRMSErrorDeviceName;
    private MIWIRSWireConfiguration verticalWireConfiguration;
    private String horizontalEmittanceDeviceName;
    private String verticalEmittanceDeviceName;
    private String dispersionDeviceName;
    private String latticeDeviceName;
	
    // JAXB creates instances through this no-argument constructor when unmarshalling, so removing
    // it breaks reading XML.
    public MIWIRSEmittanceDevicesThreadSetup() {}
    
    // Sets only the name; every other field keeps its default.
    public MIWIRSEmittanceDevicesThreadSetup(String name) {
    	this.name = name;
    }
    
	// Reads back one object from bytes made by serialize. A stream holding another type fails the
	// cast with ClassCastException, and an unknown class raises ClassNotFoundException. Null bytes
	// throw NullPointerException, and truncated bytes raise an IOException.
	public static MIWIRSEmittanceDevicesThreadSetup deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
		MIWIRSEmittanceDevicesThreadSetup setup;
		
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
			// Try-with-resources closes the object stream first and then the byte stream; neither
			// close touches the caller's array.
			try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {
				setup = (MIWIRSEmittanceDevicesThreadSetup)(objectInputStream.readObject());
			}
		}
		
		return setup;
	}
	// Writes setup and everything it references into a fresh byte array. A null setup is written
	// as a null reference, and deserialize then returns null.
	public static byte[] serialize(final MIWIRSEmittanceDevicesThreadSetup setup) throws IOException {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
				objectOutputStream.writeObject(setup);
			}
			
			// The array is taken only after the inner try has closed the ObjectOutputStream, which
			// flushes its buffered data; taking it inside that block could return incomplete
			// bytes.
			return byteArrayOutputStream.toByteArray();
		}
	}

	public MIWIRSEvent getArmEvent() { return armEvent; }
    public MIWIRSEvent getSampleEvent() { return sampleEvent; }
    public MIWIRSEvent getDisarmEvent() { return disarmEvent; }
    public Boolean isEnabled() { return isEnabled; }
    public Double getMinimumIntegral() { return minimumIntegral; }
    public Double getMaximumIterations() { return maximumIterations; }
    public Long getUpdateInterval() { return updateInterval; }
    // Returns the stored Date itself, so changing the result also changes this setup.
    public Date getModifiedDate() { return modifiedDate; }
    public String getName() { return name; }
    public String getHorizontal1MeanDeviceName() { return horizontal1MeanDeviceName; } 
    public String getHorizontal1SigmaDeviceName() { return horizontal1SigmaDeviceName; }
    public String getHorizontal1NormalizedRMSErrorDeviceName() { return horizontal1NormalizedRMSErrorDeviceName; }
    public String getHorizontal2MeanDeviceName() { return horizontal2MeanDeviceName; }
    public String getHorizontal2SigmaDeviceName() { return horizontal2SigmaDeviceName; }
    public String getHorizontal2NormalizedRMSErrorDeviceName() { return horizontal2NormalizedRMSErrorDeviceName; }
    public String getVerticalMeanDeviceName() { return verticalMeanDeviceName; }
    public String getVerticalSigmaDeviceName() { return verticalSigmaDeviceName; }
    public String getVerticalNormalizedRMSErrorDeviceName() { return verticalNormalizedRMSErrorDeviceName; }
    public String getHorizontalEmittanceDeviceName() { return horizontalEmittanceDeviceName; }
    public String getVerticalEmittanceDeviceName() { return verticalEmittanceDeviceName; }
    public String getDispersionDeviceName() { return dispersionDeviceName; }
    public String getLatticeDeviceName() { return latticeDeviceName; }
    // Setters store the given reference without copying or checking it, and null is accepted for
    // every field.
    public void setArmEvent(MIWIRSEvent armEvent) { this.armEvent = armEvent; }
    public void setSampleEvent(MIWIRSEvent sampleEvent) { this.sampleEvent = sampleEvent; }
    public void setDisarmEvent(MIWIRSEvent disarmEvent) { this.disarmEvent = disarmEvent; }
    public void setIsEnabled(Boolean isEnabled) { this.isEnabled = isEnabled; }
    public void setMinimumIntegral(Double minimumIntegral) { this.minimumIntegral = minimumIntegral; }
    public void setMaximumIterations(Double maximumIterations) { this.maximumIterations = maximumIterations; }
    public void setUpdateInterval(Long updateInterval) { this.updateInterval = updateInterval; }
    // The Date is kept by reference, so later changes made through the caller's object alter this
    // setup.
    public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
    public void setName(String name) { this.name = name; }
    public void setHorizontal1MeanDeviceName(String horizontal1MeanDeviceName) { this.horizontal1MeanDeviceName = horizontal1MeanDeviceName; }
    public void setHorizontal1SigmaDeviceName(String horizontal1SigmaDeviceName) { this.horizontal1SigmaDeviceName = horizontal1SigmaDeviceName; }
    public void setHorizontal1NormalizedRMSErrorDeviceName(String horizontal1NormalizedRMSErrorDeviceName) { this.horizontal1NormalizedRMSErrorDeviceName = horizontal1NormalizedRMSErrorDeviceName; }
    public void setHorizontal2MeanDeviceName(String horizontal2MeanDeviceName) { this.horizontal2MeanDeviceName = horizontal2MeanDeviceName; }
    public void setHorizontal2SigmaDeviceName(String horizontal2SigmaDeviceName) { this.horizontal2SigmaDeviceName = horizontal2SigmaDeviceName; }
    public void setHorizontal2NormalizedRMSErrorDeviceName(String horizontal2NormalizedRMSErrorDeviceName) { this.horizontal2NormalizedRMSErrorDeviceName = horizontal2NormalizedRMSErrorDeviceName; }
    public void setVerticalMeanDeviceName(String verticalMeanDeviceName) { this.verticalMeanDeviceName = verticalMeanDeviceName; }
    public void setVerticalSigmaDeviceName(String verticalSigmaDeviceName) { this.verticalSigmaDeviceName = verticalSigmaDeviceName; }
    public void setVerticalNormalizedRMSErrorDeviceName(String verticalNormalizedRMSErrorDeviceName) { this.verticalNormalizedRMSErrorDeviceName = verticalNormalizedRMSErrorDeviceName; }
    public void setHorizontalEmittanceDeviceName(String horizontalEmittanceDeviceName) { this.horizontalEmittanceDeviceName = horizontalEmittanceDeviceName; }
    public void setVerticalEmittanceDeviceName(String verticalEmittanceDeviceName) { this.verticalEmittanceDeviceName = verticalEmittanceDeviceName; }
    public void setDispersionDeviceName(String dispersionDeviceName) { this.dispersionDeviceName = dispersionDeviceName; }
    public void setLatticeDeviceName(String latticeDeviceName) { this.latticeDeviceName = latticeDeviceName; }
	
	// The wire-configuration accessors behave like the others: the object is stored and returned
	// by reference, and null is allowed.
	public MIWIRSWireConfiguration getHorizontal1WireConfiguration() {
		return horizontal1WireConfiguration;
	}
	public void setHorizontal1WireConfiguration(
			MIWIRSWireConfiguration horizontal1WireConfiguration) {
		this.horizontal1WireConfiguration = horizontal1WireConfiguration;
	}
	public MIWIRSWireConfiguration getHorizontal2WireConfiguration() {
		return horizontal2WireConfiguration;
	}
	public void setHorizontal2WireConfiguration(
			MIWIRSWireConfiguration horizontal2WireConfiguration) {
		this.horizontal2WireConfiguration = horizontal2WireConfiguration;
	}
	public MIWIRSWireConfiguration getVerticalWireConfiguration() {
		return verticalWireConfiguration;
	}
	public void setVerticalWireConfiguration(
			MIWIRSWireConfiguration verticalWireConfiguration) {
		this.verticalWireConfiguration = verticalWireConfiguration;
	}
}
