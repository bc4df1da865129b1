/*
 * Creates a client bound to the host's open access client named BUNNY4, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny4;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny4 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY4";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny4(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny4 getBunny4() {
		return new Bunny4(OpenAccessHost.getClient(OAC_NAME));
	}	
}
