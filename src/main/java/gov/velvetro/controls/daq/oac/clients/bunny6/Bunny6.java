/*
 * Creates a client bound to the host's open access client named BUNNY6, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny6;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny6 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY6";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny6(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny6 getBunny6() {
		return new Bunny6(OpenAccessHost.getClient(OAC_NAME));
	}	
}
