/*
 * Configures the Rabbit base for the DEBEKI client with fixed values: a host name, port 1000, six
 * channels and the name Debeki, and turns off the inherited class debug output during
 * construction.
 */
package gov.velvetro.controls.daq.oac.clients.debeki;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Debeki extends Rabbit {
	public Debeki(OpenAccessClient client) {
		super(client);
		setClassBugs(false);
	}
	
	public static Debeki getDebeki() {
		return new Debeki(OpenAccessHost.getClient("DEBEKI"));
	}
	
	public String getIPName() {
		return "channel-board.example";
	}
	
	public String getNameOAC() {
		return "Debeki";
	}
	
	public int getNumChannels() {
		return 6;
	}
	
	public int getPort() {
		return 1000;
	}
	
}
