/*
 * Sends one fixed channel write to each node in a list, given as hex strings or ints; main runs it
 * over the built-in node table. Each node gets its own Device, opened just before its write.
 */
package gov.velvetro.controls.fe.irm.TripReport;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.Ident;

/**
 * This class clears the binary trip counters in selected nodes.
 *
 */

public class ClearTrips {

	/**
	 * Node numbers here are decimal, so 1536 is hex 600, the form the string constructors take.
	 */
	static int nodes[] = {
	1536,1537,1538,
	1552,1553,1554,1555,1556,1557,1558,1559,1564,1566,1567,
	1840,1841,1842,1843,1844,1845,1846,1847,1848,
	1580,1853,1582,1583,
	1825,1826,1827,1828,1829,1830,1831,1832,
	1576
	};


	public ClearTrips(String hex) {

		// Parses base 16, so "600" becomes node 1536; a non-hex string throws
		// NumberFormatException before any device is opened.
		int node = Integer.parseInt(hex,16);
		setBit(node);

	}

	public ClearTrips(String[] hex) {
		
		for(int i=0;i<hex.length;++i) {
			setBit(Integer.parseInt(hex[i],16) );
		}

	}

	public ClearTrips(int[] hex) {
		
		for(int i=0;i<hex.length;++i) {
			setBit(hex[i]);
		}

	}

	void setBit(int node) {

		Ident ident;
		Device device = new Device();		//get a descripter

		ident = new Ident();
		ident.node = node;
		ident.channel = 0xa0;
		device.firstIdent = ident;
		device.openSocket(ident);

		// The node prints in hex after a literal NODE0 prefix, so 1536 prints as NODE0600.
		System.out.println("Clearing trips in NODE0" + Integer.toHexString(ident.node) );
		device.chanSet(ident,21,0X200);

	}


	///////////////////////////////////////////////////////////

	public static void main(String[] args) {

	ClearTrips trips = new ClearTrips(nodes);	

	}

}
