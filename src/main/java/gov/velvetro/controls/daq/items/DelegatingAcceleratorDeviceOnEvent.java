/*
 * A DelegatingAcceleratorDevice that also keeps a DataEvent and returns it through getDataEvent,
 * satisfying GetDataEvent. Each constructor passes the device arguments and callback to the parent
 * unchanged and stores the event as given.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;

public class DelegatingAcceleratorDeviceOnEvent extends DelegatingAcceleratorDevice implements Serializable, GetDataEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not transient, so it is serialized with the device. It holds whatever was passed in,
	 * including null.
	 */
	private DataEvent event;

	public DelegatingAcceleratorDeviceOnEvent(String name, DataEvent event, DaqDataCallback ddc)
	{
		super(name, ddc);
		this.event = event;
	}

	public DelegatingAcceleratorDeviceOnEvent(String name, int range, int eventNumber, int readingRate, DataEvent event, DaqDataCallback ddc)
	{
		super(name, range, eventNumber, readingRate, ddc);
		this.event = event;
	}

	public DelegatingAcceleratorDeviceOnEvent(String name, int eventNumber, int cycleCount, DataEvent event, DaqDataCallback ddc)
	{
		super(name, eventNumber, cycleCount, ddc);
		this.event = event;
	}

	public DataEvent getDataEvent()
	{
		return event;
	}
}
