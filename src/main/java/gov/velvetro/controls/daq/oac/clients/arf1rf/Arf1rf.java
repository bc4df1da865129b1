/*
 * Wraps the host's client registered as "ARF1RF" in a Rabbit subclass. getArf1rf looks that client
 * up and builds the wrapper, whose constructor calls setClassBugs(false) and whose overrides
 * return fixed values: six channels, port 1000 and one host name.
 */
package gov.velvetro.controls.daq.oac.clients.arf1rf;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Arf1rf extends Rabbit
{
    public static Arf1rf getArf1rf()
    {
	OpenAccessClient myClient = OpenAccessHost.getClient("ARF1RF");
	return new Arf1rf(myClient);
    }

    public Arf1rf(OpenAccessClient myClient)
    {
	super(myClient);
	setClassBugs(false);
    }

    public int getNumChannels()
    {
	return 6;
    }

    public String getNameOAC()
    {
	return "Arf1rf";
    }

    public int getPort()
    {
	return 1000;
    }

    public String getIPName()
    {
	return "rf-node.example";
    }
}
