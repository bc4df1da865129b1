/*
 * Adds an array of color bytes to a string value and its description; the constructor passes the
 * type, id, string and description to StructStringValueData. The array is kept by reference, as
 * given.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

/**
 * A database extended-character string: the characters with one color byte for each.
 */
public class StructDbXCharStringValueData extends StructStringValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	byte[] colors;


	public StructDbXCharStringValueData(final int valueType, final int valueId, final String value,
			final String description, final byte[] colors) {
		super(valueType, valueId, value, description);
		this.colors = colors;
	}

	// Methods
	public String toString() {
		// Shows only the color count, 0 for a null array.
		return "StructDbXCharStringValueData [value=" + value + ", description=" + description
				+ ", colors=" + (colors == null ? 0 : colors.length) + "]";
	}
	public byte[] getColors() {
		return colors;
	}
	public void setColors(byte[] colors) {
		this.colors = colors;
	}

}
