/*
 * Pairs a device index with a state number for one structure item, on top of the id and array
 * index from ValueData; both are plain ints with no range checks.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructStateValueData extends ValueData implements Serializable
{

	private static final long serialVersionUID = 1L;
	int vmDeviceIndex;
	int stateNumber;
	
	public StructStateValueData(
		int id,
		int arrayIndex,
		int newVmDeviceIndex,
		int newStateNumber)
	{
		super(id, arrayIndex);
		vmDeviceIndex = newVmDeviceIndex;
		stateNumber = newStateNumber;
	}

	public int getVmDeviceIndex()
	{
		return vmDeviceIndex;
	}

	public void setVmDeviceIndex(int vmDeviceIndex)
	{
		this.vmDeviceIndex = vmDeviceIndex;
	}

	public int getStateNumber()
	{
		return stateNumber;
	}

	public void setStateNumber(int stateNumber)
	{
		this.stateNumber = stateNumber;
	}

	/**
	 * toTerseString is not overridden, so the inherited version returns this same text, which
	 * leaves out the id and array index.
	 */
	@Override
	public String toString()
	{
		return "StructStateValueData [stateNumber=" + stateNumber + ", vmDeviceIndex=" + vmDeviceIndex + "]";
	}
	
	
}
