package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

/**
 * Stands for a value of a data type that has no conversion yet: it carries a label naming what
 * is missing and, when there is one, the value as it came.
 */
public class StructUnsupportedValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	String label;
	Object value;


	public StructUnsupportedValueData(final int valueType, final int valueId, final String label, final Object value) {
		super(valueType, valueId);
		this.label = label;
		this.value = value;
	}

	// Methods
	@Override
	public String toTerseString() {
		return value == null ? label : value.toString();
	}

	public String toString() {
		return "StructUnsupportedValueData [label=" + label + ", value=" + value + "]";
	}
	public String getLabel() {
		return label;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}

}
