/*
 * Acciki is a Rabbit subclass bound to the OpenAccessClient registered under "ACCIKI". Its
 * overrides supply fixed connection details to the base class: host name, port 1000, display name
 * and six channels.
 */
package gov.velvetro.controls.daq.oac.clients.acciki;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Acciki extends Rabbit {

    public Acciki(OpenAccessClient oac) {
        super(oac);
        // Runs after the Rabbit constructor, so this setting replaces whatever value super set.
        setClassBugs(false);
    }

    public static Acciki getAcciki() {
        return new Acciki(OpenAccessHost.getClient("ACCIKI"));
    }


    @Override
    public String getIPName() {
        return "rabbit-node.example";
    }

    @Override
    public int getPort() {
        return 1000;
    }

    @Override
    public String getNameOAC() {
        return "Acciki";
    }

    @Override
    public int getNumChannels() {
        return 6;
    }
}
