/*
 * Ramp device variant with a fixed scaled update frequency of 720 that cannot be changed. It sends
 * ramp enable as an on or off basic control, but reading the enable state always throws
 * IllegalArgumentException.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.RampDevices;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class RampDevice453 extends RampDevice {
	private static final long serialVersionUID = 1L;

	protected RampDevice453(String deviceName) throws AcnetException, RemoteException, SQLException, Device.NoDeviceException {
		super(deviceName);
	}

	public int getScaledUpdateFrequency() {
		// TODO: Magic Number, move to a scaling constant
		return 720; 
	}
	
	public void setScaledUpdateFrequency(int freq) throws AcnetException {
		throw new IllegalArgumentException("Update frequency not settable in 453 ramp cards");
	}

	/**
	 * True maps to BasicControlDefs.on and false to off; the first and last arguments pass
	 * unchanged to the inherited setBasicControl.
	 */
	public void setRampEnable(boolean enable) throws AcnetException, RemoteException {
		setBasicControl(1, enable ? BasicControlDefs.on : BasicControlDefs.off, 2);	}

	public boolean getRampEnable() {
		throw new IllegalArgumentException("Ramp Enable status not currently readable for 453 cards");
	}
}
