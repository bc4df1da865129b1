/*
 * Base for study devices, holding a name, an array index, display and output flags, and the
 * AcceleratorDevice handle that setName creates. Two devices are equal when their names and
 * indexes match. writeXML writes nothing and returns false; subclasses supply the output.
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.daq.items.AcceleratorDevice;

import java.io.FileOutputStream;

public class Device implements XMLWriter {
	protected String name;
	protected AcceleratorDevice ACNETDevice;
	protected int arrayIndex;

	protected boolean display;

	protected String fileOutput;

	protected boolean hasOutput;
	
	public Device() {
		name = "";
		arrayIndex = 0;
		display = false;
		fileOutput = null;
		hasOutput = true;
	}
	
	
	public boolean getOutput() {
		return hasOutput;
	}
	
	
	public void setOutput(boolean value) {
		hasOutput = value;
	}

	
	/**
	 * Assigns only the name; other fields keep Java defaults, so hasOutput is false here but true
	 * after the no-arg constructor.
	 */
	public Device(String aName) {
		name = aName;
	}


	public String getName() {
		return name;
	}


	public int getArrayIndex() {
		return arrayIndex;
	}
	
	
	/**
	 * Uses the current arrayIndex; setArrayIndex later updates an existing handle, so the two
	 * calls work in either order.
	 */
	public void setName(String aName) {
		name = aName;
		ACNETDevice = new AcceleratorDevice(name, 12, arrayIndex);
	}
	
	
	/**
	 * Negative indexes are ignored.
	 */
	public void setArrayIndex(int anIndex) {
		if(anIndex >= 0) {
			arrayIndex = anIndex;
			
			if(ACNETDevice != null)
				ACNETDevice.setArrayElement(arrayIndex);
		}
	}
	
	
	public void setDisplay(boolean status) {
		display = status;
	}

	
	public boolean getDisplay() {
		return display;
	}
	
	
	public void setFileOutput(String aFileOutput) {
		fileOutput = aFileOutput;
	}

	
	public String getFileOutput() {
		return fileOutput;
	}
	
	
	public AcceleratorDevice getACNETDevice() {
		return ACNETDevice;
	}


	public String toString() {
		String deviceString = "Name: " + name + "\n";
		deviceString += "Index: " + arrayIndex;
		
		return deviceString;
	}
	

	public boolean equals(Object obj) {
		if(obj instanceof Device) {
			Device device = (Device)obj;

			if(getName().equals(device.getName()) && getArrayIndex() == device.getArrayIndex())
				return true;
			else
				return false;
		}
		else
			return false;
	}


	public boolean writeXML(FileOutputStream output) {
		return false;
	}
}
