/*
 * Stand-in for net.sf.jgpib.IGPIBDevice of the JGPIB library (not served by any registry):
 * an instrument on a GPIB board.
 */
package net.sf.jgpib;

public interface IGPIBDevice {
	/** I/O timeouts of a device. */
	enum Timeout {
		T3s
	}

	void init(Timeout timeout) throws GPIBException;

	void clear() throws GPIBException;

	void write(String command) throws GPIBException;

	/** Reads the device's answer up to its end. */
	String readAnswer() throws GPIBException;

	/** Reads at most count bytes. */
	byte[] read(int count) throws GPIBException;
}
