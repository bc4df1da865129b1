/*
 * Builds a DamperIPMulti client for the host client named "TLONBP", marks this instance as the one
 * that initializes settings, and reports U:D06RST as its reset device.
 */
package gov.velvetro.controls.daq.oac.clients.tlonbp;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIPMulti;

public class Tlonbp extends DamperIPMulti
{
    public Tlonbp(OpenAccessClient client)
    {
        super(client);
        thisOneInitializesSettings = true;
        offsetLeapFactor = 90;
    }

    public static Tlonbp getTlonbp()
    {
        // Each call makes a new instance around whatever OpenAccessHost returns for "TLONBP".
        return new Tlonbp(OpenAccessHost.getClient("TLONBP"));
    }

    @Override
    public String getResetDeviceName()
    {
        return "U:D06RST";
    }
}
