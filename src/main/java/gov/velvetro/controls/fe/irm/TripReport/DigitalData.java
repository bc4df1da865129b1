/*
 * Reads per-bit tables from one node's memory. The constructor finds two table base addresses, and
 * getTitle and getFlags then index into those tables by bit number. getFlags stores the trip count
 * in a field, so getTrips has to be called right after the getFlags it belongs to. Every read goes
 * through the one shared buffer field.
 */
package gov.velvetro.controls.fe.irm.TripReport;

import gov.velvetro.controls.fe.irm.DataServer.Memory;

public class DigitalData {

	static final String LASTMOD = new String("3/27/00 12:53");

	long bDesc, bAlarm;					//long device descripters
	int flags = 0;
	int trips = 0;

	Memory memory;
	byte buffer[] = new byte[1024];
	Integer integer = new Integer(0);

	public DigitalData(int node) {

	memory = new Memory(node);

	try {
		buffer = memory.get(0xf12, 2);
		buffer = memory.get(0xf12, 2);
		if(buffer != null) {
			int code = buffer[1] & 0xff;
			// The second byte of that read picks which of three base addresses the 0xa0-byte block
			// comes from; if it matches none, buffer is still two bytes long, index 28 throws, and
			// the catch leaves bDesc and bAlarm at 0.
			if(code == 0xa2) buffer = memory.get(0x400000, 0xa0);
			if(code == 0x85) buffer = memory.get(0x100000, 0xa0);
			if(code == 0x18) buffer = memory.get(0x48000000, 0xa0);
			// Bytes 28 to 31 form, big-endian, the base that getTitle reads from; bytes 20 to 23
			// below form the base that getFlags reads from.
			bDesc  = (buffer[28] & 0xff) << 24;
			bDesc += (buffer[29] & 0xff) << 16;
			bDesc += (buffer[30] & 0xff) << 8;
			bDesc += (buffer[31] & 0xff);
			bAlarm  = (buffer[20] & 0xff) << 24;
			bAlarm += (buffer[21] & 0xff) << 16;
			bAlarm += (buffer[22] & 0xff) << 8;
			bAlarm += (buffer[23] & 0xff);

		}
	}
	catch(Exception ex) {}

	}

	public String getTitle(int bit) {

	String title = "";

	try {
		// Each title entry is 16 bytes wide, so bit 0x141 is read at bDesc + 0x1410.
		buffer = memory.get(bDesc + bit*16, 16);
	}
	catch(Exception ex) {}

	if( buffer != null) return (new String(buffer,0,16));
	else return null;

	}

	public int getFlags(int bit) {

	flags = 0;				//initialize

	try {
		// Each entry is 4 bytes: flags in the first two and the trip count in the last two, both
		// big-endian; bytes 80 01 00 05 give flags 0x8001 and trips 5.
		buffer = memory.get(bAlarm+(bit*4), 4);
	}
	catch(Exception ex) { buffer = null; trips = 0; }

	if( buffer != null) {
		flags  = (buffer[0] & 0xff) << 8;
		flags += (buffer[1] & 0xff);
		trips = (buffer[2] & 0xff) << 8;
		trips += (buffer[3] & 0xff);
		return flags;
	}
	else return 0;

	}

	/**
	 * Returns the count from the most recent getFlags that got a buffer, or 0 if its read threw.
	 */
	public int getTrips() {
				
	return trips;

	}
	
///////////////////////////////////////////////////////////////////////////////
}
