/*
 * Creates a client bound to the host's open access client named BUNNY3, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny3;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny3 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY3";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny3(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny3 getBunny3() {
		return new Bunny3(OpenAccessHost.getClient(OAC_NAME));
	}
}
