/*
 * Resolves a list of device address strings into one Device. Each address is classified by where
 * its colon sits. The Device opens a socket chosen from parallel per-prefix tables and collects
 * one ident per address. A second vector records, for each address, the resolved name or "Error".
 * Afterwards the device's descriptors are requested for its idents and its socket is opened.
 */
package gov.velvetro.controls.fe.irm.Classic.NameServer;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.Ident;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MCClient;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MulticastServer;

import java.util.Vector;

public class NameServer { 

    static final String LASTMOD = new String("02/24/00 12:53");
 
/** variables **/

    static char[] prefix  = {'L','B','T','I','Z','A','D','E'};

    static String IPs[] = {	            "239.128.2.241",
                                            "239.128.2.251",
					    "239.128.2.243",
					    "239.128.2.253",
					    "239.128.2.249",
					    "239.128.2.252",
					    "239.128.2.247",
					    "239.128.2.248"                  };

    static String nodeName[] = {	    "node0616",
                                            "node06CB",
					    "node0631",
					    "node06d1",
					    "node0593",
					    "node06A7",
					    "node0731",
					    "node0587"                       };
    static int trunk9[] = {	            159*16+1,
                                            159*16+11,
					    159*16+3,
					    159*16+13,
					    159*16+9,
					    159*16+12,
					    159*16+7,
					    159*16+8		     	};

/** global objects **/

    boolean status = true;
    String server;
    String mcastIP;
    int node, chan;
    Device device;
    MulticastServer mcServer;

/** constructors **/

    public NameServer() {
	server = new String("Multicast");
    }

    public NameServer(String name) {
	this();
	try {
	    Vector allAddresses = new Vector();
	    Vector namesFailed = new Vector();
	    allAddresses.addElement( name );
	    // setSize pads the failure vector with nulls so that resolveName's setElementAt at index 0
	    // is in range; any exception is printed and dropped.
	    namesFailed.setSize( allAddresses.size() );
	    resolveName( allAddresses, namesFailed );
	} catch( Exception e ) {
	    System.err.println("Err " + e );
	}
    }

    public void setServer(String server) {
	this.server = new String(server);
    }

/** methods **/

    public Device resolveName (Vector<String> allAddresses, Vector<String> addressesFailed) throws Exception {

	device = new Device();
	for ( int k=0; k < allAddresses.size(); k++ ) {
	    int idx;
	    String address = allAddresses.elementAt(k);
	    // A colon at position 1 means the prefix-letter form, at 3 the node:chan form, and none
	    // means the default group; a colon anywhere else throws and aborts the whole call.
	    switch (address.indexOf(":")) {
		default: throw new Exception("Name Error ("+address+") in NameServer");
		case 1: /* name given */
		    // Example: "Z:ABC" stops at idx 4, so IPs[4] and trunk9[4] are used; an unknown letter
		    // leaves idx at 8, the array lookup throws inside the try, and that entry becomes
		    // "Error".
		    for (idx=0;idx < prefix.length && prefix[idx] != address.charAt(0);idx++);
		    try {
			// Only an exact "Multicast" selects the group address; any other server value connects
			// by node host name with 0.
			if ( server.compareTo("Multicast") == 0) {
			    device.openSocket(IPs[idx],trunk9[idx]);
			}else{
			    device.openSocket(nodeName[idx] + ".controls.example",0);
			}
		     	device.getIdent(address);
			addressesFailed.setElementAt( address, k );
		    } catch (Exception e ) {
			addressesFailed.setElementAt( "Error", k );
		    }
		    break;
		case 3: /* node:chan  given */
		    try {
		     	device.getIdent(address);
		     	device.getIdent(k);
		    } catch (Exception e ) {
			addressesFailed.setElementAt( "Error", k );
		    }
		    break;
		case -1: /* no prefix: use the default multicast group */
		    mcastIP = IPs[4];
		    node = trunk9[4];
		    try {
			device.openSocket(mcastIP,node);
		     	device.getIdent(address);
		     	Ident id = device.getIdent(k);
			// Rewrites the input entry in place as hex node:channel, e.g. node 255, channel 16
			// becomes "ff:10".
			allAddresses.setElementAt( Integer.toHexString(id.node) + ":" +
		     	                           Integer.toHexString(id.channel), k );
		    } catch (Exception e ) {
			addressesFailed.setElementAt( "Error", k );
		    }
		    break;
	    }
	}

	// set the descriptors
	device.getDescriptors(device.getIdents());
	// open the socket
	device.openSocket();

	return device;
    }

    public void listen( MCClient client, String server ) {
	mcServer = new MulticastServer( client, server );
	mcServer.start();
    }
}
