/*
 * Configures a Rabbit client with a fixed host name, client name, six channels and port, turning
 * class debugging off when built; getVsaosc wraps the host's VSAOSC client.
 */
package gov.velvetro.controls.daq.oac.clients.vsaosc;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Vsaosc extends Rabbit {

	public Vsaosc(OpenAccessClient client) {
		super(client);
		setClassBugs(false);
	}

	public static Vsaosc getVsaosc() {
		return new Vsaosc(OpenAccessHost.getClient("VSAOSC"));
	}

	@Override
	public String getIPName() {
		return "daq-node1.example";
	}

	@Override
	public String getNameOAC() {
		return "Vsaosc";
	}
	
	@Override
	public int getNumChannels() {
		return 6;
	}

	@Override
	public int getPort() {
		return 1000;
	}
}
