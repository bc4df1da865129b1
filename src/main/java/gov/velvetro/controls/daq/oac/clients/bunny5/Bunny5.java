/*
 * Creates a client bound to the host's open access client named BUNNY5, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny5;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny5 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY5";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny5(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny5 getBunny5() {
		return new Bunny5(OpenAccessHost.getClient(OAC_NAME));
	}	
}
