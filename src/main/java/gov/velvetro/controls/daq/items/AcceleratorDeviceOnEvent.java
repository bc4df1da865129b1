/*
 * An AcceleratorDevice that also carries a DataEvent. Each constructor builds the device through
 * AcceleratorDevice and then stores the event, which getDataEvent returns unchanged for the
 * GetDataEvent interface.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;

public class AcceleratorDeviceOnEvent extends AcceleratorDevice
                                      implements Serializable, GetDataEvent {
  private static final long serialVersionUID = 1L;
  
  DataEvent onEvent;
  public AcceleratorDeviceOnEvent (final String deviceRequest, final DataEvent onEvent)
  {
	super(deviceRequest);
    this.onEvent = onEvent;
	}

  public AcceleratorDeviceOnEvent (final String name, final int prop, final int length,
      															 final int offset, final DataEvent onEvent)
  {
  	super(name, prop, length, offset);
    this.onEvent = onEvent;
	}

	@Override
  public DataEvent getDataEvent()
	{
        return onEvent;
	}
}
