package gov.velvetro.controls.daq.oac.clients.dampe4;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

/**
 * Dampe4 response per OpenAccessClient interface.
 * This class uses tools in DamperIP.
 */
public class Dampe4 extends DamperIP
{
	/**
	 * Unlike Dampe2 and Dampe5, this does not set thisOneInitializesSettings.
	 */
	public Dampe4(OpenAccessClient client)
	{
		super(client);
	}

	/**
	 * Creates a new instance for the host client DAMPE4.
	 */
	public static Dampe4 getDampe4()
	{
		return new Dampe4(OpenAccessHost.getClient("DAMPE4"));
	}
}
