package gov.velvetro.controls.daq.items.rampdevice;

import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.util.AcnetException;

public class RampDevice453 extends RampDevice {

	private static final long serialVersionUID = 1L;

	protected RampDevice453(String name) {
		super(name);
	}
	
	/**
	 * in 453 ramp card, not settable and apparently not readable
	 */
	@Override
	public int getScaledUpdateFrequency() {
		// A fixed value, unaffected by any call to setScaledUpdateFrequency.
		return 720;
	}
	
	@Override
	public void setScaledUpdateFrequency(int f) throws AcnetException {
	    // The requested value is ignored; nothing is sent and only a message is printed.
	    System.out.println("Update frequency not settable in 453 ramp cards");
	}

	/**
	 * enable or disable ramping
	 */
	@Override
	public void setRampEnable(boolean b) throws AcnetException {
		setBasicControl( 1, b?BasicControlDefs.on:BasicControlDefs.off,
				2 );
	}
	
	/**
	 * check whether ramping is enabled, return meaningless for 453 devices for now
	 */
	@Override
	public boolean getRampEnable() {
		System.out.println("Ramp Enable status not currently readable for 453 cards");
		// Always false, so callers cannot tell enabled from disabled on this card.
		return false;
	}
}
