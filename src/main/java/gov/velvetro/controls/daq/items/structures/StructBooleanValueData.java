/*
 * Carries a single boolean structure value beside the type and id held by ValueData, printed as
 * true or false in terse form.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructBooleanValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	boolean value;


	public StructBooleanValueData(final int valueType, final int valueId, final boolean value) {
		super(valueType, valueId);
		this.value = value;
	}

	// Methods
	@Override
	public String toTerseString() {
		return Boolean.toString(value);
	}

	public String toString() {
		return "StructBooleanValueData [value=" + value + "]";
	}
	public boolean getValue() {
		return value;
	}
	public void setValue(boolean value) {
		this.value = value;
	}

}
