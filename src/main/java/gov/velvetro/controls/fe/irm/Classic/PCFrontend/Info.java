/*
 * Reads two bytes at 0x0F12 from a node and returns the second as 0-255, or 0 if the read throws.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

public class Info {

    public Info(){
    }

    public int cpuType( int node ) {

	    byte[] ret = new byte[2];
	    Memory mem;

        mem = new Memory(node);
	    try {
	        ret = mem.get(0x0F12, 0, 2);
	    } catch (Exception e) {}

	    return ret[1] & 0xff;
    }
}
