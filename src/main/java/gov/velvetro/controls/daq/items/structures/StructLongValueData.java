/*
 * Holds one 32-bit int value with the offset and error passed to NumberValueData. toTerseString
 * prints only its decimal form, for example 42 gives "42", while toString names the class as well.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructLongValueData extends NumberValueData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	int value;

	public StructLongValueData(int offset, int error, int value) {
		super(offset, error);
		this.value = value;
	}
	
	public String toTerseString() {
		return Integer.toString(value);
	}

	public String toString() {
		return "StructLongValueData [value=" + value + "]";
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

}
