/*
 * Builds the DamperIPMulti client named "MAGLEV" with its own reset device name.
 */
package gov.velvetro.controls.daq.oac.clients.maglev;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;

public class Maglev extends DamperIPMulti {

	public Maglev(OpenAccessClient clientParameter) {
		super(clientParameter);
		// Inherited flag, set to true for every instance of this client.
		thisOneInitializesSettings = true;
	}

	public static Maglev getMaglev() {
		return new Maglev(OpenAccessHost.getClient("MAGLEV"));
	}
	
	public String getResetDeviceName() {
		return "U:C4DRST";
	}
}
