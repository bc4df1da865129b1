package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

/**
 * An extended-character string value (two bytes per character: the character and its color),
 * held as its text with a description.
 */
public class StructXCharStringValueData extends StructStringValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;


	public StructXCharStringValueData(final int valueType, final int valueId, final String value,
			final String description) {
		super(valueType, valueId, value, description);
	}

	// Methods
	public String toString() {
		return "StructXCharStringValueData [value=" + value + ", description=" + description + "]";
	}

}
