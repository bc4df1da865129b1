/*
 * Joins a multicast group when constructed and, when run, receives datagrams in a loop, handing
 * each to a registered listener on this thread. It also sends acknowledge and clear datagrams to
 * the same group and port. The socket is opened in the constructor and closed only when run sees
 * an InterruptedException.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class AcnetAlarmsMulticastThread implements Runnable {

	public static final int PORT_DEFAULT = 4357;
	public static final String IP_DEFAULT = "239.128.1.1";
	
	private Logger logger = Logger.getLogger(AcnetAlarmsMulticastThread.class.getName());
	
	private int port;
	private InetAddress address;
	private MulticastSocket multicast;
	private DatagramPacket receivingDatagramPacket;
	private DatagramPacket sendingDatagramPacket;
	/**
	 * This buffer is reused for every receive, and events keep a reference to the same packet. The
	 * data stays valid for a listener only because dispatch runs synchronously here, before the
	 * next receive overwrites it.
	 */
	private byte[] mulitcastBuffer = new byte[1440];
	private ArrayList<AcnetAlarmsMulticastListener> listeners = new ArrayList<AcnetAlarmsMulticastListener>();
	
	public AcnetAlarmsMulticastThread() throws UnknownHostException, IOException {

		this(InetAddress.getByName(IP_DEFAULT), PORT_DEFAULT);

	}
	
	public AcnetAlarmsMulticastThread(InetAddress address, int port) throws IOException {
		
		this.address = address;
		this.port = port;
		this.multicast = new MulticastSocket(port);
		this.multicast.joinGroup(this.address);
		this.receivingDatagramPacket = new DatagramPacket(mulitcastBuffer, mulitcastBuffer.length);
	}

	public void run() {
		
		Thread.currentThread().setName("Acnet Alarms Multicast Thread");
		
		logger.info("Started.");

		try {
			
			while(! Thread.currentThread().isInterrupted()) {
		    		
				try {
					// Each listener in turn gets its own freshly received packet; with the single
					// listener AcnetAlarms registers, every packet goes to it.
					for (AcnetAlarmsMulticastListener listener : listeners) {
						multicast.receive(receivingDatagramPacket);
						listener.handleAcnetAlarmsMulticastEvent(new AcnetAlarmsMulticastEvent(receivingDatagramPacket));
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception occured while reading multicast.", e);
					// Any receive or listener failure sets the interrupt flag, so the loop ends
					// after this pass.
					Thread.currentThread().interrupt();
				}
				
				Thread.sleep(0);
				
			}

		} catch (InterruptedException e) {
			logger.info("Interrupted.");
			try {
				multicast.leaveGroup(getAddress());
				multicast.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}
	
	public void addListener(AcnetAlarmsMulticastListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(AcnetAlarmsMulticastListener listener) {
		listeners.remove(listener);
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public void acknowledgeAlarms() throws IOException {
		byte[] data = new byte[] { new Integer(32).byteValue() };
		sendingDatagramPacket = new DatagramPacket(data, data.length, address, port);
		multicast.send(sendingDatagramPacket);
		logger.info("Alarms acknowledge sent.");
	}
	
	public void clearAlarm(int alarmId) throws IOException {
		// Only the low byte of alarmId is sent, so 300 becomes 44.
		byte[] data = new byte[] { new Integer(3).byteValue(), new Integer(11).byteValue(), new Integer(0).byteValue(), new Integer(alarmId).byteValue() };
		sendingDatagramPacket = new DatagramPacket(data, data.length, address, port);
		multicast.send(sendingDatagramPacket);
		logger.info("Clear alarm sent.");
	}
	
}
