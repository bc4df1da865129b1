/*
 * Holds one char structure value beside the type and id kept by ValueData; the terse form is the
 * character alone, and toString wraps it with the class name.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructCharValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	char value;


	public StructCharValueData(final int valueType, final int valueId, final char value) {
		super(valueType, valueId);
		this.value = value;
	}
	// Methods
	@Override
	public String toTerseString() {
		return Character.toString(value);
	}

	public String toString() {
		return "StructCharValueData [value=" + value + "]";
	}
	public char getValue() {
		return value;
	}
	public void setValue(char value) {
		this.value = value;
	}

}
