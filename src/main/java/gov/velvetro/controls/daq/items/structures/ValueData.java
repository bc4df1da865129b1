/*
 * Base for structure values, carrying a settable item id and array index, with a terse-string hook
 * that falls back to toString and a shallow clone.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public abstract class ValueData implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	int id;
	int arrayIndex;

	public ValueData(
		int newId,
		int newArrayIndex)
	{
		id = newId;
		arrayIndex = newArrayIndex;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getArrayIndex()
	{
		return arrayIndex;
	}

	public void setArrayIndex(int arrayIndex)
	{
		this.arrayIndex = arrayIndex;
	}
	
	/**
	 * Subclasses override this to print just the value; without an override the full toString text
	 * is returned.
	 */
	public String toTerseString() {
		return toString();
	}

	@Override
	public String toString()
	{
		return "ValueData [arrayIndex=" + arrayIndex + ", id=" + id + "]";
	}
	
	@Override
	public Object clone() {
	    try {
	       // Object.clone copies every field of the runtime subclass, so primitive fields such as
	       // id and value are duplicated, not shared with the source.
	       return (ValueData)super.clone();
	    }
	    catch(CloneNotSupportedException e) {
	    	// Should never happen
	       System.out.println("Cannot clone ValueData " + e);
	       return null;
	    }
	 }
	
	
}
