/*
 * Stand-in for net.sf.jgpib.GPIBException of the JGPIB library (not served by any registry):
 * a GPIB operation failed.
 */
package net.sf.jgpib;

public class GPIBException extends Exception {
	private static final long serialVersionUID = 1L;

	public GPIBException(String message) {
		super(message);
	}
}
