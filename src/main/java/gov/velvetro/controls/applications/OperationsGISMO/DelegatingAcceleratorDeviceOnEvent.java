/*
 * Extends DelegatingAcceleratorDevice, which gets the device name and listener, with one more
 * piece of state: the DataEvent passed in at construction. getDataEvent returns that event
 * unchanged, or null if null was passed.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.GetDataEvent;

import java.io.Serializable;

/**
 * 
 * A DelegatingAcceleratorDevice that carries the DataEvent
 * it is to be read on.
 * 
 */

public class DelegatingAcceleratorDeviceOnEvent extends
		DelegatingAcceleratorDevice implements Serializable, GetDataEvent {

	private static final long serialVersionUID = 1L;

	private DataEvent onEvent = null;

	public DelegatingAcceleratorDeviceOnEvent(String deviceName,
			DataEvent tripEvent, DaqDataCallback listener) {
		super(deviceName, listener);

		onEvent = tripEvent;
	}

	@Override
	public DataEvent getDataEvent() {
		return onEvent;
	}

}
