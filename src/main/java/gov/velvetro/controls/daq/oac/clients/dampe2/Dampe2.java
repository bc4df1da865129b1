package gov.velvetro.controls.daq.oac.clients.dampe2;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

/**
 * Dampe2 response per OpenAccessClient interface.
 * This class uses tools in DamperIP: abstract OAC class
 * for DAMPE expert mode.
 */

public class Dampe2 extends DamperIP
{

	public Dampe2(OpenAccessClient client)
	{
		super(client);
		// This client sets thisOneInitializesSettings, a flag inherited from DamperIP, which
		// Dampe3 and Dampe4 leave untouched.
		thisOneInitializesSettings = true;
	}

	/**
	 * Creates a new instance bound to the host client named DAMPE2.
	 */
	public static Dampe2 getDampe2()
	{
		return new Dampe2(OpenAccessHost.getClient("DAMPE2"));
	}
}
