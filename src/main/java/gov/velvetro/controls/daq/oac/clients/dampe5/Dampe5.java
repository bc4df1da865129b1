package gov.velvetro.controls.daq.oac.clients.dampe5;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

/**
 * Dampe5 response per OpenAccessClient interface.
 * This class uses tools in DamperIP: abstract OAC class
 * for DAMPE expert mode.
 */

public class Dampe5 extends DamperIP
{

	public Dampe5(OpenAccessClient client)
	{
		super(client);
		// This client sets the inherited thisOneInitializesSettings flag, as Dampe2 does.
		thisOneInitializesSettings = true;
	}

	/**
	 * Creates a new instance bound to the host client named DAMPE5.
	 */
	public static Dampe5 getDampe5()
	{
		return new Dampe5(OpenAccessHost.getClient("DAMPE5"));
	}
}
