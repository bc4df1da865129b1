/*
 * Holds a 32-bit int read as unsigned, widened to a long so the range is 0 to 4294967295.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructUIntValueData extends ValueData implements Serializable
{

	private static final long serialVersionUID = 1L;
	long value;
	public StructUIntValueData(
		int id,
		int arrayIndex,
		int newValue)
	{
		super(id, arrayIndex);
		// The mask keeps the low 32 bits without sign extension: int -1 becomes 4294967295.
		value = (newValue & 0xffffffffL);
	}

	@Override
	public String toTerseString() {
		return Long.toString(value);
	}
	
	@Override
	public String toString()
	{
		return "StructUIntValueData [value=" + value + "]";
	}

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		// Only the low 32 bits of the long survive, so 4294967296 is stored as 0.
		this.value = (value & 0xffffffffL);
	}
	
	
}
