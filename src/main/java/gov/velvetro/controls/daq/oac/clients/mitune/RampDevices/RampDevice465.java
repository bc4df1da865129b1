/*
 * Ramp device variant that adds nothing to RampDevice; the protected constructor only passes the
 * device name up, so behaviour and lookup failures come from the superclass.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.RampDevices;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class RampDevice465 extends RampDevice {
	private static final long serialVersionUID = 1L;

	protected RampDevice465(String deviceName) throws SQLException, Device.NoDeviceException, AcnetException, RemoteException {
		super(deviceName);
	}	
}
