/*
 * Stores a string value and its description on top of ValueData, which takes the value type and
 * id. The two fields are package-private, so subclasses in this package, such as
 * StructDbXCharStringValueData, read them directly in their toString.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

/**
 * Holds one string value with its description; its terse form is the string itself.
 */
public class StructStringValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	String value;
	String description;


	public StructStringValueData(final int valueType, final int valueId, final String value, final String description) {
		super(valueType, valueId);
		this.value = value;
		this.description = description;
	}

	// Methods
	@Override
	public String toTerseString() {
		// May be null, since the constructor and setValue accept null.
		return value;
	}

	public String toString() {
		return "StructStringValueData [value=" + value + ", description=" + description + "]";
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}
