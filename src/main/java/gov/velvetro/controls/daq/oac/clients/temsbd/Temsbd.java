package gov.velvetro.controls.daq.oac.clients.temsbd;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

/**
 * This class provides methods that can be used by objects
 * interested in interacting with a TEMSBD running in an OAC
 */
public class Temsbd extends DamperIP
{
    /**
    * Constructor
    */
    public Temsbd( OpenAccessClient client)
    {
        // The superclass constructor runs before the flag below is set, so this class's true value
        // replaces whatever DamperIP left in the inherited field.
        super( client);

        // This OAC initializes the required settings
        thisOneInitializesSettings = true;
    }

/**
 * Convenience function to get an instance of Temsbd for a specific
 * Open Access Client program user.
 */
    public static Temsbd getTemsbd()
    {
        // Each call wraps the client registered as "TEMSBD" in a new Temsbd; nothing is cached.
        return new Temsbd( OpenAccessHost.getClient( "TEMSBD"));
    }
//================================================================================
//                    Begin overriding the getResetDeviceName method
//================================================================================
/**
* Overrides the default to return a temsbd specific name
* @return the device name prefix used for resets
*/
    @Override
    public String getResetDeviceName()
    {
         return "U:";
    }

}
