/*
 * Stand-in for com.phidgets.InterfaceKitPhidget of the Phidgets Java API (not served by any
 * registry): an InterfaceKit board (digital inputs and outputs, analog sensors). No Phidgets
 * library or device is here: open() keeps the address and the listeners are kept, but no device
 * ever attaches, so no event is sent, isAttached() is false and every device query throws a
 * PhidgetException "not attached", as the real device does before it attaches.
 */
package com.phidgets;

import java.util.ArrayList;
import java.util.List;

import com.phidgets.event.AttachListener;
import com.phidgets.event.DetachListener;
import com.phidgets.event.ErrorListener;
import com.phidgets.event.InputChangeListener;
import com.phidgets.event.OutputChangeListener;
import com.phidgets.event.SensorChangeListener;

public class InterfaceKitPhidget {
	private final List<Object> listeners = new ArrayList<>();
	private String address;

	public InterfaceKitPhidget() throws PhidgetException {
	}

	/** Opens the device of the given serial number on a Phidget web service at host:port. */
	public void open(int serialNumber, String host, int port) throws PhidgetException {
		address = serialNumber + "@" + host + ":" + port;
	}

	public void close() throws PhidgetException {
		address = null;
	}

	public void addAttachListener(AttachListener l) {
		listeners.add(l);
	}

	public void addDetachListener(DetachListener l) {
		listeners.add(l);
	}

	public void addErrorListener(ErrorListener l) {
		listeners.add(l);
	}

	public void addInputChangeListener(InputChangeListener l) {
		listeners.add(l);
	}

	public void addOutputChangeListener(OutputChangeListener l) {
		listeners.add(l);
	}

	public void addSensorChangeListener(SensorChangeListener l) {
		listeners.add(l);
	}

	public boolean isAttached() throws PhidgetException {
		return false;
	}

	private PhidgetException notAttached() {
		return new PhidgetException(PhidgetException.NOT_ATTACHED,
				"Phidget not physically attached" + (address == null ? "" : " (" + address + ")"));
	}

	public int getSerialNumber() throws PhidgetException {
		throw notAttached();
	}

	public String getDeviceName() throws PhidgetException {
		throw notAttached();
	}

	public int getDeviceVersion() throws PhidgetException {
		throw notAttached();
	}

	public String getDeviceLabel() throws PhidgetException {
		throw notAttached();
	}

	public int getDeviceID() throws PhidgetException {
		throw notAttached();
	}

	public String getDeviceType() throws PhidgetException {
		throw notAttached();
	}

	public int getInputCount() throws PhidgetException {
		throw notAttached();
	}

	public int getOutputCount() throws PhidgetException {
		throw notAttached();
	}

	public int getSensorCount() throws PhidgetException {
		throw notAttached();
	}

	public boolean getRatiometric() throws PhidgetException {
		throw notAttached();
	}

	public void setRatiometric(boolean ratiometric) throws PhidgetException {
		throw notAttached();
	}

	public int getSensorChangeTrigger(int index) throws PhidgetException {
		throw notAttached();
	}

	public void setSensorChangeTrigger(int index, int trigger) throws PhidgetException {
		throw notAttached();
	}
}
