/*
 * Builds the DamperIPMulti client named "MIBBIM" with its own reset device name.
 */
package gov.velvetro.controls.daq.oac.clients.mibbim;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;

public class Mibbim extends DamperIPMulti {

	public Mibbim(OpenAccessClient clientParameter) {
		super(clientParameter);
		// Inherited flag, set to true for every instance of this client.
		thisOneInitializesSettings = true;
	}

	public static Mibbim getMibbim() {
		return new Mibbim(OpenAccessHost.getClient("MIBBIM"));
	}
	
	public String getResetDeviceName() {
		return "U:O105RS";
	}
}
