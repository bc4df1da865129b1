/*
 * Creates a client bound to the host's open access client named BUNNY0, with the JMX web-service
 * flag set true; each factory call builds a new instance.
 */
package gov.velvetro.controls.daq.oac.clients.bunny0;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.AbstractBunnyDPM;

public class Bunny0 extends AbstractBunnyDPM {
	private final static String OAC_NAME = "BUNNY0";
	private final static boolean JMX_WS_ENABLE = true;

	private Bunny0(OpenAccessClient oac) {
		super(oac,JMX_WS_ENABLE);
	}
	
	public static Bunny0 getBunny0() {
		return new Bunny0(OpenAccessHost.getClient(OAC_NAME));
	}
}
