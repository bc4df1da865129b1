package gov.velvetro.controls.daq.oac.clients.dampe3;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

/**
 * Dampe3 response per OpenAccessClient interface.
 * This class uses tools in DamperIP: abstract OAC class
 * for DAMPE expert mode.
 */
public class Dampe3 extends DamperIP
{
	/**
	 * This constructor leaves thisOneInitializesSettings as DamperIP sets it, unlike Dampe2 and
	 * Dampe5.
	 */
	public Dampe3(OpenAccessClient client)
	{
		super(client);
	}

	/**
	 * Creates a new instance bound to the host client DAMPE3.
	 */
	public static Dampe3 getDampe3()
	{
		return new Dampe3(OpenAccessHost.getClient("DAMPE3"));
	}

}
