/*
 * Holds one decoded float value with the offset and error passed to ValueData. toTerseString
 * prints only Float.toString of the value, for example 0.1f gives "0.1", while toString names the
 * class as well.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructFloatValueData extends ValueData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	float value;

	public StructFloatValueData(int offset, int error, float value) {
		super(offset, error);
		this.value = value;
	};
	
	public String toTerseString() {
		return Float.toString(value);
	}

	public String toString() {
		return "StructFloatValueData [value=" + value + "]";
	}

	/**
	 * @return the value
	 */
	public float getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(float value) {
		this.value = value;
	}

}
