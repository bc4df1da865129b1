/*
 * Binds a DamperIP client to the host's DPJUMP client; the constructor sets the inherited
 * thisOneInitializesSettings flag, and the reset device name is a fixed string returned by
 * getResetDeviceName.
 */
package gov.velvetro.controls.daq.oac.clients.dpjump;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DamperIP;

 public class Dpjump
    extends DamperIP
    {
     /** 
      * Instantiate and return.
      */
     public static Dpjump getDpjump()
       {
        return new Dpjump(OpenAccessHost.getClient("DPJUMP"));
       }
     
     /** 
      * The OpenAccess Client constructor.  getDpjump (above) calls it!  
      */
     public Dpjump(OpenAccessClient client)
       {
        super(client);
        
        thisOneInitializesSettings = true;
       }
     
     @Override
     public String getResetDeviceName()  { return "U:D02RST"; }
     
    } // class
