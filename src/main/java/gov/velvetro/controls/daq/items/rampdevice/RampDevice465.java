/*
 * Ramp device subclass that only forwards its two constructors to RampDevice, adding no behaviour.
 */
package gov.velvetro.controls.daq.items.rampdevice;

import gov.velvetro.controls.daq.callback.RampDeviceUpdateInterface;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;

public class RampDevice465 extends RampDevice {

	private static final long serialVersionUID = 1L;

	protected RampDevice465(String deviceName) {
		super(deviceName);
	}

	/**
	 * Passes the data source, event and update interface straight to the RampDevice constructor.
	 */
	protected RampDevice465(String deviceName, DataSource dataSource, DataEvent dataEvent, RampDeviceUpdateInterface updateInterface) {
		super(deviceName, dataSource, dataEvent, updateInterface);
	}


}
