/*
 * Holds one signed 16-bit structure value, widened to int for getValue, with the item id and array
 * index kept in the parent class.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructShortValueData extends NumberValueData implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	int value;
	
	public StructShortValueData(
		int id,
		int arrayIndex,
		short newValue)
	{
		super(id, arrayIndex);
		value = newValue;
	}

	@Override
	public String toTerseString() {
		// The cast changes nothing for values set here, since the constructor and setValue both
		// take a short.
		return Short.toString((short)value);
	}
	
	@Override
	public String toString()
	{
		return "StructShortValueData [value=" + value + "]";
	}

	@Override
	public int getValue()
	{
		return value;
	}

	public void setValue(short value)
	{
		this.value = value;
	}
	
	
}
