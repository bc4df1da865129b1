/*
 * Holds averaged sample data. The base MITUNEData keeps the input, validation and output value
 * arrays and the sample event. This subclass adds a standard-deviation array for each of those
 * arrays, the number of samples averaged and a date. JAXB maps the fields directly and converts
 * the date through MITUNEXMLDateAdapter. Two instances are equal only when the base sample-event
 * check passes and their dates are equal.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLDateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "averageData")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEAverageData extends MITUNEData {
	/**
	 * Serializable version ID number
	 */
	private static final long serialVersionUID = 1L;

	private double[] inputValuesStandardDeviations;
	private double[] validationValuesStandardDeviations;
	private double[] outputValuesStandardDeviations;
	private Integer sampleCount;
	@XmlJavaTypeAdapter(MITUNEXMLDateAdapter.class)
	private Date date;

	/**
	 * The package-private no-argument constructor leaves every field null, including the boxed
	 * sample count.
	 */
	MITUNEAverageData() {
	}

	public MITUNEAverageData(MITUNEEvent sampleEvent, Date date, int sampleCount, double[] inputValues,
			double[] inputValuesStandardDeviations, double[] validationValues, double[] validationValuesStandardDeviations,
			double[] outputValues, double[] outputValuesStandardDeviations) {
		super(sampleEvent, inputValues, validationValues, outputValues);
		this.date = date;
		this.sampleCount = sampleCount;
		// The deviation arrays go through the setters while the date and count are assigned
		// directly. Every array is stored by reference, not copied.
		setInputValuesStandardDeviations(inputValuesStandardDeviations);
		setValidationValuesStandardDeviations(validationValuesStandardDeviations);
		setOutputValuesStandardDeviations(outputValuesStandardDeviations);
	}

	@Override
	public boolean equals(Object object) {
		// super.equals already requires a MITUNEData with an equal sample event. Only after that
		// are the dates compared.
		if (object instanceof MITUNEAverageData && super.equals(object)) {
			final MITUNEAverageData averageData = (MITUNEAverageData) object;
			// This throws NullPointerException when this instance has no date, for example after
			// the no-argument constructor.
			return date.equals(averageData.date);
		}
		return false;
	}

	/**
	 * Return sample count.
	 * 
	 * @return sample count associated with the average data.
	 */
	public int getSampleCount() {
		// The Integer field is unboxed here, so this throws NullPointerException if the count was
		// never set.
		return sampleCount;
	}

	/**
	 * Set sample count.
	 * 
	 * @param sampleCount {@code (int)} sample count to set.
	 */
	public void setSampleCount(final int sampleCount) {
		this.sampleCount = sampleCount;
	}

	/**
	 * Get average data date.
	 * 
	 * @return average data date
	 */
	public Date getDate() {
		return date;
	}
	
	public double[] getInputValuesStandardDeviations() {
		return inputValuesStandardDeviations;
	}

	public void setInputValuesStandardDeviations(double[] inputValuesStandardDeviations) {
		this.inputValuesStandardDeviations = inputValuesStandardDeviations;
	}

	public double[] getValidationValuesStandardDeviations() {
		return validationValuesStandardDeviations;
	}

	public void setValidationValuesStandardDeviations(double[] validationValuesStandardDeviations) {
		this.validationValuesStandardDeviations = validationValuesStandardDeviations;
	}

	public double[] getOutputValuesStandardDeviations() {
		return outputValuesStandardDeviations;
	}

	public void setOutputValuesStandardDeviations(double[] outputValuesStandardDeviations) {
		this.outputValuesStandardDeviations = outputValuesStandardDeviations;
	}

}
