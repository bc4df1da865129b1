/*
 * Carries one set of input, validation and output value arrays, the MITUNEEvent they were sampled
 * on, and a validity flag. Ordering and equality are decided by the sample event alone, so two
 * instances with different values but equal events count as equal. Instances convert to and from
 * byte arrays through Java object serialization, and reading is restricted by a class filter. JAXB
 * maps the fields directly for XML.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "data")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEData implements Comparable<MITUNEData>, Serializable {
	/**
	 * Maximum byte size when serializing
	 */
	public static final int BYTE_SIZE_MAXIMUM = 10240;
	
	/**
	 * Serializable version ID number
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Classes accepted when deserializing
	 */
	private static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config
			.createFilter("gov.velvetro.controls.daq.oac.clients.mitune.**;java.**;!*");

	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	protected double[] inputValues;
	protected double[] validationValues;
	protected double[] outputValues;
	@XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
	protected MITUNEEvent sampleEvent;
	/**
	 * Neither constructor sets this flag, so it stays false until setValid is called.
	 */
	protected boolean isValid = false;

	/**
	 * This package-private constructor leaves every field at its default: null arrays, a null
	 * event and isValid false.
	 */
	MITUNEData() {
	}

	public MITUNEData(MITUNEEvent sampleEvent, double[] inputValues, double[] validationValues, double[] outputValues) {
		this.sampleEvent = sampleEvent;
		this.inputValues = inputValues;
		this.validationValues = validationValues;
		this.outputValues = outputValues;
	}

	public static MITUNEData deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
			try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {
				// The filter accepts classes under the mitune package tree and under java, and
				// rejects every other class with InvalidClassException while the stream is read.
				// It must be set before readObject.
				objectInputStream.setObjectInputFilter(CLASS_FILTER);
				// The cast throws ClassCastException if the stream holds an accepted object that
				// is not MITUNEData.
				return (MITUNEData) objectInputStream.readObject();
			}
		}
	}

	public static byte[] serialize(MITUNEData value) throws IOException {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
			try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
				objectOutputStream.writeObject(value);
			}
			// The bytes are taken only after the inner ObjectOutputStream has closed, which
			// flushes its buffered data into the byte array stream. Calling toByteArray inside the
			// inner block could return an incomplete stream.
			return byteArrayOutputStream.toByteArray();
		}
	}

	@Override
	public int compareTo(MITUNEData data) {
		// This throws NullPointerException when this instance has no sample event. Otherwise the
		// order follows MITUNEEvent's own compareTo.
		return getSampleEvent().compareTo(data.getSampleEvent());
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MITUNEData) {
			final MITUNEData data = (MITUNEData) object;
			return getSampleEvent().equals(data.getSampleEvent());
		}
		return false;
	}

	/**
	 * Get sample event.
	 * 
	 * @return sample event associated with the MITUNE data.
	 */
	public MITUNEEvent getSampleEvent() {
		return sampleEvent;
	}
	
	/**
	 * Set sample event.
	 * 
	 * @param sampleEvent {@code (MITUNEEvent)} sample event to associate with the MITUNE data.
	 */
	public void setSampleEvent(final MITUNEEvent sampleEvent) {
		// The sample event decides equals and compareTo, so changing it on an instance held in a
		// sorted or keyed collection moves where that instance belongs.
		this.sampleEvent = sampleEvent;
	}

	public double[] getInputValues() {
		return inputValues;
	}

	public void setInputValues(double[] inputValues) {
		this.inputValues = inputValues;
	}

	public double[] getValidationValues() {
		return validationValues;
	}

	public void setValidationValues(double[] validationValues) {
		this.validationValues = validationValues;
	}

	public double[] getOutputValues() {
		return outputValues;
	}

	public void setOutputValues(double[] outputValues) {
		this.outputValues = outputValues;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
