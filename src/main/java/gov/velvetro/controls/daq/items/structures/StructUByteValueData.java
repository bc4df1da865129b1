/*
 * Holds one byte read as unsigned, so getValue yields 0 to 255 rather than -128 to 127.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructUByteValueData extends NumberValueData implements Serializable
{

	private static final long serialVersionUID = 1L;
	int value;

	public StructUByteValueData(
		int id,
		int arrayIndex,
		byte newValue)
	{
		super(id, arrayIndex);
		// Masking drops sign extension: byte -1 becomes 255 and -128 becomes 128.
		value = (newValue & 0xff);
	}

	@Override
	public String toTerseString() {
		// The stored value is already within 0..255, so this mask has no effect.
		return Integer.toString(value & 0xff);
	}
	
	@Override
	public String toString()
	{
		return "StructUByteValueData [value=" + value + "]";
	}

	@Override
	public int getValue()
	{
		return value;
	}

	public void setValue(byte value)
	{
		this.value = (value & 0xff);
	}
	
	

}
