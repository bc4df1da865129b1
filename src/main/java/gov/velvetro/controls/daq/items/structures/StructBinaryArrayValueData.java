/*
 * Wraps a byte array value and a description, on top of the type and id kept by ValueData; both
 * string forms render the bytes with Arrays.toString, which prints a null array as null.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;
import java.util.Arrays;

public class StructBinaryArrayValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	String description;
	byte[] value;


	public StructBinaryArrayValueData(final int valueType, final int valueId, final byte[] value, final String description) {
		super(valueType, valueId);
		// The array reference is stored as passed, so later changes by the caller show through
		// getValue.
		this.value = value;
		this.description = description;
	}
	// Methods
	@Override
	public String toTerseString() {
		return Arrays.toString(value);
	}

	public String toString() {
		return "StructBinaryArrayValueData [description=" + description + ", value=" + Arrays.toString(value) + "]";
	}
	public byte[] getValue() {
		return value;
	}
	public void setValue(byte[] value) {
		this.value = value;
	}

}
