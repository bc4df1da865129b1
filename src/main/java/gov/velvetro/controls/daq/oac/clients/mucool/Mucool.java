/*
 * A Crytst bound to the MUCOOL open access client, using the mucool map table and name.
 */
package gov.velvetro.controls.daq.oac.clients.mucool;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.crytst.Crytst;

public class Mucool extends Crytst {

    public Mucool(OpenAccessClient oac) {
        super(oac, "cryouser.cryogenics_oac_mucool_map", "mucool");
    }

    /**
     * Each call builds a new instance.
     */
    public static Mucool getMucool() {
        return new Mucool(OpenAccessHost.getClient("MUCOOL"));

    }

}
