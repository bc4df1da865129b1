/*
 * Wraps the client registered as SYNTHE in a Rabbit that has class bug output turned off and fixed
 * connection settings: six channels, port 1000, a fixed host name and a fixed client name.
 */
package gov.velvetro.controls.daq.oac.clients.synthe;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Synthe extends Rabbit {
    
    public Synthe(OpenAccessClient client) {
        super(client);
        setClassBugs(false);
    }
    
    public static Synthe getSynthe() {
        return new Synthe( OpenAccessHost.getClient("SYNTHE") );
    }
    public String getIPName() {
        return "synthe-host.example";
    }
    public String getNameOAC() {
        return "Synthe";
    }
    public int getNumChannels() {
        return 6;
    }
    public int getPort() {
        return 1000;
    }
}
