package gov.velvetro.controls.daq.events;

import java.io.DataInputStream;
import java.net.DatagramPacket;

/**
 * Provides an interface appropriate to the multicast communication for which
 * the observer is interested in.
 */
public interface AcceleratorMulticastObserver {
	/**
	 * Runs on the monitor thread for each packet. The buffer behind data is overwritten by the
	 * next receive, so read it before returning.
	 */
	void update(DataInputStream data, DatagramPacket packet);
}
