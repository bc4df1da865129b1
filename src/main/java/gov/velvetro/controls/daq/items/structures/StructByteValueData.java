/*
 * Stores a byte structure value widened to an int, so it can serve the int-returning getValue
 * overridden from NumberValueData.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructByteValueData extends NumberValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	int value;


	public StructByteValueData(final int valueType, final int valueId, final byte value) {
		super(valueType, valueId);
		this.value = value;
	}

	// Methods
	@Override
	public String toTerseString() {
		// Masking with 0xFF prints the byte unsigned: a stored -1 shows as 255 here, while
		// toString and getValue still give -1.
		return Integer.toString(value & 0xFF);
	}

	public String toString() {
		return "StructByteValueData [value=" + value + "]";
	}
	@Override
	public int getValue() {
		return value;
	}
	public void setValue(byte value) {
		this.value = value;
	}

}
