package gov.velvetro.controls.tools.RackMonitors;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the multicast communication between the rack monitor
 * communicator and the rack monitors.
 */
class RackMonitorMulticastThread implements Runnable {
	private Logger logger = Logger.getLogger(RackMonitorMulticastThread.class.getName());

	// Connections
	private MulticastSocket multicastSocket;
	private byte[] mulitcastBuffer = new byte[9000];
	private DatagramPacket receivingDataPacket;
	private ArrayList<RackMonitorMulticastListener> multicastListeners = new ArrayList<RackMonitorMulticastListener>();
	private Set<InetAddress> addresses = new HashSet<InetAddress>();

	// Connection fields.
	private int port = PORT_DEFAULT;
	private int timeout = TIMEOUT_DEFAULT;

	// Multicast address. This changes based on accelerator area.
	private HashMap<String, InetAddress> groupIpMap = new HashMap<String, InetAddress>();
	private String groupName;

	// Default port for rack monitor multicast connection.
	public static final int PORT_DEFAULT = 6800;
	public static final int TIMEOUT_DEFAULT = -1;

	/**
	 * Constructs a rack monitor multicast thread.
	 * 
	 * @param address
	 *            The multicast address for the multicast connection.
	 * @param port
	 *            The port for the multicast connection.
	 * @param timeout
	 *            The timeout on the multicast connection.
	 * @throws IOException
	 *             If there is an issue creating the multicast socket.
	 */
	public RackMonitorMulticastThread(InetAddress address, int port, int timeout) throws IOException {
		// Sets the fields.
		this.port = port;
		this.timeout = timeout;
		addresses.add(address);

		// Initialize the multicast socket.
		multicastSocket = createMulticastSocket(getAddresses(), port, timeout);

		// Initialize the data packet.
		receivingDataPacket = new DatagramPacket(mulitcastBuffer, mulitcastBuffer.length);
	}

	/**
	 * Constructs a rack monitor multicast thread.
	 * 
	 * @param groupName
	 *            The name of the rack monitor group whose multicast addresses
	 *            are joined.
	 * @throws IOException
	 *             If there is an issue creating the multicast socket.
	 */
	public RackMonitorMulticastThread(String groupName) throws IOException {
		// Setup group names to areas.
		groupIpMap.put(RackMonitorGroup.GROUP_LINAC.toUpperCase(), InetAddress.getByName("239.128.2.241"));
		groupIpMap.put(RackMonitorGroup.GROUP_TEVATRON.toUpperCase(), InetAddress.getByName("239.128.2.243"));
		groupIpMap.put(RackMonitorGroup.GROUP_NML.toUpperCase(), InetAddress.getByName("239.128.2.244"));
		groupIpMap.put(RackMonitorGroup.GROUP_BNB.toUpperCase(), InetAddress.getByName("239.128.2.245"));
		groupIpMap.put(RackMonitorGroup.GROUP_NUMI.toUpperCase(), InetAddress.getByName("239.128.2.245"));
		groupIpMap.put(RackMonitorGroup.GROUP_HINS.toUpperCase(), InetAddress.getByName("239.128.2.246"));
		groupIpMap.put(RackMonitorGroup.GROUP_RECYCLER.toUpperCase(), InetAddress.getByName("239.128.2.248"));
		groupIpMap.put(RackMonitorGroup.GROUP_A0_PHOTO_INJECTOR.toUpperCase(), InetAddress.getByName("239.128.2.250"));
		groupIpMap.put(RackMonitorGroup.GROUP_BOOSTER.toUpperCase(), InetAddress.getByName("239.128.2.251"));
		groupIpMap.put(RackMonitorGroup.GROUP_MAIN_INJECTOR.toUpperCase(), InetAddress.getByName("239.128.2.253"));
		groupIpMap.put(RackMonitorGroup.GROUP_MTA.toUpperCase(), InetAddress.getByName("239.128.2.254"));
		groupIpMap.put(RackMonitorGroup.GROUP_PXIE.toUpperCase(), InetAddress.getByName("239.128.2.254"));

		// Setup the address for the multicast group.
		this.groupName = groupName;
		if (RackMonitorGroup.GROUP_ALL.equalsIgnoreCase(groupName)) {
			for (InetAddress address : groupIpMap.values()) {
				addresses.add(address);
			}
		} else {
			addresses.add(groupIpMap.get(groupName.toUpperCase()));
		}

		// Initialize the multicast socket.
		multicastSocket = createMulticastSocket(getAddresses(), port, timeout);

		// Initialize the data packet.
		receivingDataPacket = new DatagramPacket(mulitcastBuffer, mulitcastBuffer.length);
	}

	/**
	 * Creates a multicast socket.
	 * 
	 * @param multicastAddresses
	 *            The multicast address for the multicast connection.
	 * @param port
	 *            The port for the multicast connection.
	 * @param timeout
	 *            The timeout on the multicast connection.
	 */
	private MulticastSocket createMulticastSocket(InetAddress[] multicastAddresses, int port, int timeout)
			throws IOException {
		// Create the multicast socket.
		MulticastSocket multiSocket;
		multiSocket = new MulticastSocket(new InetSocketAddress(port));

		// Set timeout for the connection if the timeout is greater than zero.
		if (timeout > 0) {
			multiSocket.setSoTimeout(timeout);
		}

		// Join the multicast group.
		for (InetAddress multicastAddress : multicastAddresses) {
			multiSocket.joinGroup(multicastAddress);
		}

		return multiSocket;
	}

	/**
	 * Multicast run method. Handles any multicast received.
	 */
	@Override
	public void run() {
		Thread.currentThread().setName("Rack Monitor Multicast Thread");
		logger.info("Started.");

		try {
			// Loop through while the thread runs, handling any multicast messages
			// received.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// Receive a new packet.
					multicastSocket.receive(receivingDataPacket);

					// Process the received event.
					for (RackMonitorMulticastListener listener : multicastListeners) {
						listener.handleRackMonitorMulticastEvent(new RackMonitorMulticastEvent(this,
								receivingDataPacket));
					}

					// Clear the received packet.
					receivingDataPacket.setLength(mulitcastBuffer.length);
				} catch (SocketTimeoutException e) {
					// No packet arrived within the timeout; keep waiting.
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception occured while reading multicast.", e);
					if (e instanceof IOException) {
						Thread.currentThread().interrupt();
					}
				}

				// Leave the thread to allow other stuff to get processed.
				Thread.sleep(0);
			}
		} catch (InterruptedException e) {
			logger.info("Interrupted.");
			try {
				// If the thread has been told to stop, cleanly remove socket
				// connection, and close it.
				for (InetAddress address : addresses) {
					multicastSocket.leaveGroup(address);
				}
				multicastSocket.close();
			} catch (IOException e1) {
				logger.log(Level.WARNING,
						"IOException while trying to leave the multicast group or closing the multicast connection.", e1);
			}
		}
	}

	/**
	 * Adds a listener to the list of listeners, which will receive and handle
	 * rack monitor multicast events.
	 * 
	 * @param listener
	 *            A listener to add to the list of listeners
	 */
	public void addMulticastListener(RackMonitorMulticastListener listener) {
		multicastListeners.add(listener);
	}

	/**
	 * Removes a listener from the list of listeners, which will receive and
	 * handle rack monitor multicast events.
	 * 
	 * @param listener
	 *            A listener to remove from the list of listeners
	 */
	public void removeMulticastListener(RackMonitorMulticastListener listener) {
		multicastListeners.remove(listener);
	}

	/**
	 * Returns the multicast addresses used for the rack monitor multicast
	 * connection.
	 * 
	 * @return The multicast addresses for the rack monitor multicast connection.
	 */
	public InetAddress[] getAddresses() {
		return addresses.toArray(new InetAddress[addresses.size()]);
	}

	/**
	 * Returns the port for the rack monitor multicast connection.
	 * 
	 * @return The port for the rack monitor multicast connection.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the timeout for the rack monitor multicast connection.
	 * 
	 * @return The timeout for the rack monitor multicast connection.
	 */
	public int getTimeout() {
		return timeout;
	}

	public String getGroupName() {
		return groupName;
	}
}
