/*
 * Drives one device setting during a study: the value written at a study point comes from its
 * Function, and canSet decides which points it acts on, using start and interval. Settings go
 * through the AcceleratorDevice that setName creates, so a name must be set before any write. A
 * final value can be stored and written separately through setFinalValue(). writeXML emits the
 * attributes that differ from their defaults, then the function's own XML.
 */
package gov.velvetro.controls.applications.studies;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.FileOutputStream;
import java.io.IOException;

public class Actuator extends Device {
	private Function function;
	/**
	 * Used only while hasFinalValue is true; unsetFinalValue clears the flag but keeps the value.
	 */
	private Double finalValue;
	private boolean hasFinalValue;
	private int interval;
	private int start;
	
	/**
	 * No device handle exists until setName is called.
	 */
	public Actuator() {
		function = null;
		hasFinalValue = false;
		interval = 1;
		start = 0;
	}


	/**
	 * The super constructor assigns only the name, so the device handle is still null here and
	 * start keeps its default of 0.
	 */
	public Actuator(String aName, Function aFunction) {
		super(aName);
		function = aFunction;
		interval = 1;
	}


	/**
	 * Returns false when there is no function or when any exception occurs; the function is
	 * evaluated twice, once for the log line and once for the write.
	 */
	public boolean setDevice(int point) {
		if(function != null)
			try {
				Log.debug("Setting device " + getName() + " for point " + point + " to the value f(x) = " + function.value(point));
				Double value = function.value(point);
				ACNETDevice.setting(new SettingHolder(value));
				return true;
			} catch(AcnetException e) {
				System.out.println("Error getting setting scaling information: " + e.getMessage());
				return false;
			} catch(Exception e) {
				Log.warning(e);
				return false;
			}
		else
			Log.warning("No function is defined for actuator " + getName());

		return false;
	}
	
	
	/**
	 * Only AcnetException is caught; the result reports whether the write went through.
	 */
	public boolean setDevice(Double value) {
		try {
			ACNETDevice.setting(new SettingHolder(value));
			return true;
		} catch (AcnetException e) {
			Log.warning(e);
			return false;
		}
	}


	/**
	 * With no final value stored, nothing is written and the result is still true.
	 */
	public boolean setFinalValue() {
		if(hasFinalValue()) {
			Log.debug("Setting final value for device " + getName() + "[" + getArrayIndex() + "]. " +
					   "Value = " + finalValue);
			return setDevice(finalValue);
		}
		else
			return true;
	}
	

	/**
	 * Any null or non-Double setting is reported as 0.
	 */
	public Double getSetting() {
		Object valueSet = ACNETDevice.getSetting();
		if((valueSet != null) && (valueSet instanceof Double))
			return (Double)valueSet;
		else
			return new Double(0);
	}


	/**
	 * Gives -1 on any failure, including a null function.
	 */
	public Double getFunctionValue(int point) {
		try {
			return function.value(point);
		} catch (Exception e) {
			Log.warning(e);
			return new Double(-1);
		}
	}
	

	/**
	 * Replaces the handle with one built for element 0 and immediately writes a zero setting, so
	 * naming an actuator also sets its device to zero.
	 */
	public void setName(String aName) {
		try {
			name = aName;
			ACNETDevice = new AcceleratorDevice(name, 13, 0, 0, new SettingHolder(new Double(0)));
			ACNETDevice.setting(new SettingHolder(new Double(0)));
		} catch (AcnetException e) {
			Log.warning(e);
		}
	}
	

	public Function getFunction() {
		return function;
	}
	
	
	public void setFunction(Function aFunction) {
		function = aFunction;
	}

	
	/**
	 * Needs a function, since its toString is called directly.
	 */
	public String toString() {
		String actuatorString = super.toString() + "\n";
		
		actuatorString += "Function:\n";
		actuatorString += function.toString();
		
		return actuatorString;
	}


	public void setFinalValue(double aFinalValue) {
		finalValue = new Double(aFinalValue);
		hasFinalValue = true;
	}
	
	
	public Double getFinalValue() {
		return finalValue;
	}
	

	public void unsetFinalValue() {
		hasFinalValue = false;
	}
	

	public boolean hasFinalValue() {
		return hasFinalValue;
	}


	public int getInterval() {
		return interval;
	}


	/**
	 * Values of 0 or below are ignored, so interval stays at least 1 and the modulo in canSet is
	 * always defined.
	 */
	public void setInterval(int anInterval) {
		if(anInterval > 0)
			interval = anInterval;
	}


	public int getStart() {
		return start;
	}


	/**
	 * Negative starts are ignored.
	 */
	public void setStart(int aStart) {
		if(aStart >= 0) {
			Log.debug(getName() + "[" + getArrayIndex() + "].setStart (" + aStart + ")");
			start = aStart;
		}
	}
	

	/**
	 * A point qualifies when it is at least start and (point - start) is divisible by interval.
	 * With start 2 and interval 3, points 2, 5 and 8 pass and 4 does not.
	 */
	public boolean canSet(int point) {
		Log.debug(">>> " + getName() + "[" + getArrayIndex() + "].canSet (" + point + ")");
		if(point >= start) {
			if((point - start) % interval == 0)
				return true;
			else {
				Log.debug(getName() + "[" + getArrayIndex() + "] not interval");
				return false;
			}
		}
		else {
			Log.debug(getName() + "[" + getArrayIndex() + "] not start");
			return false;
		}
	}


	/**
	 * Interval is written only above 1 and Start only above 0, matching the defaults; the result
	 * is false on any write error.
	 */
	public boolean writeXML(FileOutputStream output) {
		try {
			String out =  "  <Actuator Name=\"" + name + "\" Index=\"" + arrayIndex + "\" Display=\"" + display + "\"";

			if(hasFinalValue())
				out += " FinalValue=\"" + finalValue + "\"";

			if(interval > 1)
				out += " Interval=\"" + interval + "\"";

			if(start > 0)
				out += " Start=\"" + start + "\"";
			
			out += ">\n";
			
			output.write(out.getBytes());

			if(function != null)
				function.writeXML(output);
			
			out = "  </Actuator>\n";
			output.write(out.getBytes());

			return true;
		} catch (IOException e) {
			Log.warning(e);
			return false;
		}
	}
}
