/*
 * Binds the inherited DamperIP behaviour to the open-access client registered as DAMPE1, adding
 * only a constructor and a factory of its own.
 */
package gov.velvetro.controls.daq.oac.clients.dampe1;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

public class Dampe1 extends DamperIP  {

	
	public Dampe1(OpenAccessClient client) {
		super(client);
		
	}
	public static Dampe1 getDampe1() {
		return new Dampe1(OpenAccessHost.getClient("DAMPE1"));
	}
	
}
