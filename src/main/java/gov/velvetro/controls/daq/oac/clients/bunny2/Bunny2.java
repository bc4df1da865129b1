/*
 * Creates a client bound to the host's open access client named BUNNY2, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny2;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunny;

public class Bunny2 extends AbstractBunny {
	private final static String OAC_NAME = "BUNNY2";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny2(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny2 getBunny2() {
		return new Bunny2(OpenAccessHost.getClient(OAC_NAME));
	}
}
