/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (not served by any
 * registry). There is no port driver here, so no ports are found.
 */
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public abstract class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	/** The ports of this machine: none, as no port driver is installed. */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		return Collections.emptyEnumeration();
	}

	public abstract String getName();

	public abstract int getPortType();

	public abstract boolean isCurrentlyOwned();

	/** Opens the port for the named owner, waiting at most the given milliseconds. */
	public abstract SerialPort open(String owner, int timeout) throws Exception;
}
