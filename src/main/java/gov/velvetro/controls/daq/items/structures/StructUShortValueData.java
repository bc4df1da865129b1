/*
 * Holds a short read as unsigned, so getValue returns 0 to 65535 instead of a negative number.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructUShortValueData extends NumberValueData implements Serializable
{

	private static final long serialVersionUID = 1L;
	int value;
	
	public StructUShortValueData(
		int id,
		int arrayIndex,
		short newValue)
	{
		super(id, arrayIndex);
		// Masking removes sign extension: short -1 becomes 65535 and -32768 becomes 32768.
		value = (newValue & 0xffff);
	}

	@Override
	public String toTerseString() {
		return Integer.toString(value);
	}

	@Override
	public String toString()
	{
		return "StructUShortValueData [value=" + value + "]";
	}

	@Override
	public int getValue()
	{
		return value;
	}

	public void setValue(short value)
	{
		this.value = (value & 0xffff);
	}
	
	

}
