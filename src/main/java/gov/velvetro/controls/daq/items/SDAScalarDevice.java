/*
 * Wraps one accelerator device reading with a data event and a per-case usage mask, and builds a
 * one-line description once at construction. Both constructors copy the mask, keep the event, and
 * derive the same strings. compareTo and toString rely only on that description, so devices sort
 * and print by name, length, offset and event.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;

public class SDAScalarDevice extends AcceleratorDevice 
								implements Comparable<SDAScalarDevice>, GetDataEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Private copy of the caller's mask, so later changes to the passed array do not reach this
	 * device.
	 */
	protected boolean[] cases;
	// Marked not repetitive on construction.
	protected DataEvent onEvent;
	protected String caseString;
	protected String description;

	public SDAScalarDevice(DeviceNameIndex dx, int dataIndex, int dataLength,
			int dataOffset, boolean[] newcases, DataEvent dataEvent) {
		super(dx, dataIndex, dataLength, dataOffset);
		cases = new boolean[newcases.length];
		for (int i = 0; i < newcases.length; i++) cases[i] = newcases[i];
		onEvent = dataEvent;
		onEvent.setNotRepetitive();
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<cases.length; i++)
			if (cases[i]) buffer.append("T");
			else buffer.append("F");
		// One letter per case in mask order, for example {true, false, true} gives "TFT".
		caseString = buffer.toString();
		// Fixed at construction, so later changes to name, length or offset do not show in
		// toString or in ordering.
		description = super.getName()+", length: "+this.getDataLength()+", offset: "+this.getDataOffset()+", "+dataEvent.toTerseString();
	}
	
	public boolean[] getCasesUsage() {
		// Returns the internal copy itself, so a caller that writes to it changes this device's
		// mask.
		return cases;
	}

	public SDAScalarDevice(String name, int dataIndex, int dataLength,
			int dataOffset, boolean[] newcases, DataEvent dataEvent) {
		super(name, dataIndex, dataLength, dataOffset);
		cases = new boolean[newcases.length];
		for (int i = 0; i < newcases.length; i++) cases[i] = newcases[i];
		onEvent = dataEvent;
		onEvent.setNotRepetitive();
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<cases.length; i++)
			if (cases[i]) buffer.append("T");
			else buffer.append("F");
		caseString = buffer.toString();
		description = super.getName()+", length: "+this.getDataLength()+", offset: "+this.getDataOffset()+", "+dataEvent.toTerseString();
	}
	
	public DataEvent getDataEvent() { return onEvent; }
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(SDAScalarDevice other) {
		// Uppercasing both sides makes the order ignore case, so "abc" and "ABC" compare equal.
		return description.toUpperCase().compareTo(other.description.toUpperCase());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() { return description; }
}
