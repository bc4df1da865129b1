/*
 * Creates a client bound to the host's open access client named BUNNYN, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunnyn;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunnyn extends AbstractBunny {
	private final static String OAC_NAME = "BUNNYN";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunnyn(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunnyn getBunnyn() {
		return new Bunnyn(OpenAccessHost.getClient(OAC_NAME));
	}	
}
