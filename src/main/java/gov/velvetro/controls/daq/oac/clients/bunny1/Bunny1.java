/*
 * Creates a client bound to the host's open access client named BUNNY1, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny1;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny1 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY1";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny1(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny1 getBunny1() {
		return new Bunny1(OpenAccessHost.getClient(OAC_NAME));
	}
}
