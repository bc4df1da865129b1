/*
 * Takes a 32-bit int and keeps its unsigned form in a long, range 0 to 4294967295, by the same
 * masking used in StructUIntValueData.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructULongValueData extends ValueData implements Serializable
{

	private static final long serialVersionUID = 1L;
	long value;
	public StructULongValueData(
		int id,
		int arrayIndex,
		int newValue)
	{
		super(id, arrayIndex);
		value = (newValue & 0xffffffffL);
	}

	@Override
	public String toTerseString() {
		return Long.toString(value);
	}
	
	@Override
	public String toString()
	{
		return "StructULongValueData [value=" + value + "]";
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		// Bits above 32 are dropped: 0x100000005 is stored as 5.
		this.value = (value & 0xffffffffL);
	}
	
}
