/*
 * Specializes DamperIPMulti for the DAMPEN client, setting the inherited initialize-settings flag
 * on construction and supplying U:O90RST as its reset device name.
 */
package gov.velvetro.controls.daq.oac.clients.dampen;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;

public class Dampen extends DamperIPMulti {

	public Dampen(OpenAccessClient client) {
		super(client);
		
		thisOneInitializesSettings = true;
	}
	
	
	public static Dampen getDampen() {
		return new Dampen(OpenAccessHost.getClient("DAMPEN"));
	}
	
	/**
	 * Fixed per client; Digtun overrides the same method with a different device.
	 */
	public String getResetDeviceName() {
		return "U:O90RST";
	}
	

}
