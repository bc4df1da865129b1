/*
 * Specializes DamperIPMulti for the DIGTUN client, setting the inherited initialize-settings flag
 * on construction and supplying U:O56RST as its reset device name.
 */
package gov.velvetro.controls.daq.oac.clients.digtun;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;

public class Digtun extends DamperIPMulti {

	
	public Digtun(OpenAccessClient client) {
		super(client);
		
		thisOneInitializesSettings = true;
	}
	
	public static Digtun getDigtun() {
		return new Digtun(OpenAccessHost.getClient("DIGTUN"));
	}
	/**
	 * Fixed per client; Dampen overrides the same method with a different device.
	 */
	public String getResetDeviceName() {
		return "U:O56RST";
	}
	
	
}
