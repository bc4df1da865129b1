/*
 * Wraps a Rabbit client for Debiki with fixed settings: host name "rabbit-counter.example", port
 * 1000, six channels and display name "Debiki". The constructor calls setClassBugs(false).
 */
package gov.velvetro.controls.daq.oac.clients.debiki;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.Rabbit;

public class Debiki extends Rabbit {

    public Debiki(OpenAccessClient openAccessClient) {
        super(openAccessClient);
        setClassBugs(false);
    }

    /**
     * Each call builds a new Debiki around whatever OpenAccessHost returns for "DEBIKI". No
     * instance is cached.
     */
    static public Debiki getDebiki () {
        OpenAccessClient oAC = OpenAccessHost.getClient("DEBIKI");
        return new Debiki(oAC);
    }

    @Override
    public String getIPName() {
        return "rabbit-counter.example";
    }
    @Override
    public String getNameOAC() {
        return "Debiki";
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
