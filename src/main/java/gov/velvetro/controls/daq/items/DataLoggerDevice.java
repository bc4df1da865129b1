/*
 * Represents a device named by its logged name and extends AcceleratorDevice with three collection
 * events, a display index and an on flag. Instances sort by logged name, ignoring case. The static
 * helpers parse a device name string with a fresh DeviceRequest and return its name, property, or
 * first array index.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;

public class DataLoggerDevice extends AcceleratorDevice implements Serializable, Comparable<DataLoggerDevice> {

	private static final long serialVersionUID = 1L;

	private DataEvent[] onEvent;

	private String loggedName;

	private boolean isOn;

	private int displayIndex;

	public DataLoggerDevice(DataEvent onMTEvent, DataEvent onUTEvent, DataEvent onSTEvent, String loggedName, int displayIndex, boolean isOn) {
		super(loggedName);
		// The three events fill fixed slots 0, 1 and 2 in constructor argument order; null
		// arguments are stored as given.
		this.onEvent = new DataEvent[3];
		onEvent[0] = onMTEvent;
		onEvent[1] = onUTEvent;
		onEvent[2] = onSTEvent;
		this.loggedName = loggedName;
		this.displayIndex = displayIndex;
		this.isOn = isOn;
	}

	/**
	 * On which event should we request peridic data.
	 * 
	 * @param which index (0 to 2) of the collection event
	 * @return the DataEvent stored at that index
	 */
	public DataEvent getCollectionEvent(int which) {
		// A value of which outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return this.onEvent[which];
	}

	public String getLoggedName() {
		return loggedName;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public boolean isOn() {
		return isOn;
	}

	@Override
	public int compareTo(DataLoggerDevice o) {

		// Upper-casing both names makes "abc" and "ABC" compare as 0; a null loggedName on either
		// side throws NullPointerException.
		String myDeviceName = this.loggedName.toUpperCase();
		String hisDeviceName = o.loggedName.toUpperCase();

		return myDeviceName.compareTo(hisDeviceName);
	}

	@Override
	public String toString() {
		return this.loggedName;
	}

	/**
	 * Each of these helpers builds a new DeviceRequest from the string, so none of them share
	 * parsed state.
	 */
	public static String getDeviceName(String deviceName) {
		DeviceRequest dr = new DeviceRequest(deviceName);
		return dr.getDeviceName();
	}

	public static int getPropertyIndex(String deviceName) {
		DeviceRequest dr = new DeviceRequest(deviceName);
		return dr.getProperty();
	}

	public static int getElement(String shotDeviceName) {
		DeviceRequest dr = new DeviceRequest(shotDeviceName);
		return dr.getFirstArrayIndex();
	}
}
