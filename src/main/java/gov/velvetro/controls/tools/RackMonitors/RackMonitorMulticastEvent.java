package gov.velvetro.controls.tools.RackMonitors;

import java.net.DatagramPacket;
import java.util.EventObject;

/**
 * An extension of the event object used when sending multicast messages between
 * classes in this multicast package
 */
class RackMonitorMulticastEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	// Multicast packet belonging to this event.
	private DatagramPacket datagramPacket;

	/**
	 * A constructor for creating a rack monitor multicast event.
	 * 
	 * @param source
	 *            The object that is the source of the event.
	 * @param datagramPacket
	 *            The datagram packet to be used when handling the event.
	 */
	public RackMonitorMulticastEvent(Object source, DatagramPacket datagramPacket) {
		super(source);
		this.datagramPacket = datagramPacket;
	}

	/**
	 * Gets the datagram packet from this rack monitor multicast event.
	 * 
	 * @return A datagram packet from this rack monitor multicast event.
	 */
	public DatagramPacket getDatagramPacket() {
		return datagramPacket;
	}
}
