/*
 * Stand-in for javax.comm.SerialPortEvent of the Java Communications API (not served by any registry).
 * An event of a serial port, of a given type.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public static final int DATA_AVAILABLE = 1;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
