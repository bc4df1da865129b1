/*
 * Holds one decoded double value together with the offset and error passed to ValueData.
 * toTerseString gives only the number, for example 2.5 gives "2.5", while toString names the class
 * as well.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructDoubleValueData extends ValueData implements Serializable {

	private static final long serialVersionUID = 1L;

	double value;

	public StructDoubleValueData(int offset, int error, double value) {
		super(offset, error);
		this.value = value;
	}

	public String toTerseString() {
		return Double.toString(value);
	}

	public String toString() {
		return "StructDoubleValueData [value=" + value + "]";
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}

}
