/*
 * Joins one accelerator multicast feed per instance and runs as a thread that hands each received
 * datagram to a single observer. addObserver picks the address and port from the message type, but
 * for news and most states it hands the feed to ACNET and returns without a socket or thread. For
 * the clock feed it also resolves the clock source from a property, a latched static choice, or
 * node overrides. The clock index, counters and socket text are static, so every instance shares
 * them. engineShutdown clears the observer and closes the socket, which ends the run loop.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.logging.Logger;

/**
 * The AcceleratorMulticastMonitor receives multicast messages from the Accelerator
 * and passes them to its observer.
 * <br>One object is used per message type. News messages, and states messages on most nodes,
 * are received through ACNET instead of a multicast socket.
 */

public final class AcceleratorMulticastMonitor extends Thread implements ShutdownObserver {

	private static final Logger logger = Logger.getLogger(AcceleratorMulticastMonitor.class.getName());

	/** Multicast connection types */
	public static final int ALARMS_MULTICAST = 1;
	public static final int NEWS_MULTICAST = 2;
	public static final int DATAPOOL_MULTICAST = 3;
	public static final int CLOCK_MULTICAST = 4;
	static final int STATES_MULTICAST =5;

	/**
	 * Debug flag; when true, addObserver and run print trace lines to the console.
	 */
	private static boolean classBugs = false;
	/**
	 * These counters are static, so they total the activity of every instance; clearStatistics
	 * resets only some of them.
	 */
	private static int numAddObserverException = 0;
	private static int numMulticastAlarms = 0;
	private static int numMulticastClock = 0;
	private static int numMulticastDataPool = 0;
	private static int numMulticastNews = 0;
	private static int numMulticastNewsThruAcnet = 0;
	private static int numMulticastStates = 0;
	private static int numMulticastStatesAcnet = 0;
	private static int numMulticastStatesPort = 0;
	private static int numRunException = 0;
	private static int numSpecifyClockSource = 0;
	private static int  numReceivePacket = 0;
	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;

	private static String className = "AcceleratorMulticastMonitor";
	private static final  int ALARM_PORT = 4357;
	private static final  int DBNEWS_PORT = 50088;
	private static final int DPOOL_PORT = 50089;
	private static final int EVENTS_PORT = 50090;
	private static final int STATES_PORT_CLASSIC = 50090;

	/**
	 * Group address shared by the alarms, data pool and socket-based states feeds; the system
	 * property overrides the default.
	 */
	private static final String IPString = System.getProperty("dae.multicast.ip", "239.128.1.1");
	/**
	 * Names of the selectable clock sources; clockSourceIP and clockSourceTypecode are parallel
	 * arrays indexed the same way, so all three must keep five entries in the same order.
	 */
	private static final String[] clockSourceAscii = new String[]{"tev", "test", "hins", "nml", "aiab"};
	private static final String[] clockSourceIP = new String[]{
		System.getProperty("dae.clock.tev.ip", "239.128.1.4"),		// ascii "tev"
		System.getProperty("dae.clock.test.ip", "239.128.1.5"),		// ascii "test"
		System.getProperty("dae.clock.hins.ip", "239.128.4.4"),		// ascii "hins" 
		System.getProperty("dae.clock.nml.ip", "239.128.4.5"),		// ascii "nml"
		System.getProperty("dae.clock.aiab.ip", "239.128.5.4"),		// ascii "aiab"

	};
	/**
	 * Index of the chosen clock source. It is static, so a later clock addObserver starts from the
	 * previous choice, and an unmatched name leaves it unchanged.
	 */
	private static int clockSourceIndex = 0;
	/** Clock typecode for each clock source, indexed by clockSourceIndex. */
	private static int clockSourceTypecode[] = new int[]{1, 0, 2, 3, 0};

	/**
	 * Clock name latched by the first valid specifyClockSource call; it is consulted only when the
	 * dae.clockSource property is absent.
	 */
	private static String staticClockSource = null;

	/** The Socket Parms String contains all socket parameters,  */
	private static StringBuffer socketParams = new StringBuffer();

	/**
	 * Single observer for this instance; run loops while it is non-null, so setting it to null is
	 * what stops the thread.
	 */
	private AcceleratorMulticastObserver observer = null;
	private InetAddress group;
	private MulticastSocket socket;
	/**
	 * One 4000-byte buffer reused for every receive; getPacket exposes it, so its contents change
	 * with the next datagram.
	 */
	private DatagramPacket packet = new DatagramPacket(new byte[4000], 4000);

	/**
	 * Add the observer for the appropriate connection type.
	 * <ul><li>select the address and port for the connection type</li>
	 * <li>join the multicast group and start the receiving thread</li></ul>
	 * @param obs 
	 * @param type of connection
	 * @throws SecurityException 
	 * @throws IllegalArgumentException 
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public void addObserver(AcceleratorMulticastObserver obs, int type) throws UnknownHostException, IOException, IllegalArgumentException, SecurityException {

		// Without ACNET the method only logs and returns, creating no socket, thread or shutdown
		// hook.
		if (!AcnetInterface.isUp()) {
			logger.warning("AcceleratorMulticastMonitor: event observers only available on ACNET nodes");
			return;
		}

		if (classBugs) {
			System.out.println(className + ".addObserver(" + obs+ ", " + type + ")");
		}

		int port;
		String str;

		switch (type) {
		case ALARMS_MULTICAST:
			numMulticastAlarms++;
			port = ALARM_PORT;
			str = IPString;
			setName("MultiCastMonitorAlarms");

			break;
		case DATAPOOL_MULTICAST:
			numMulticastDataPool++;
			port = DPOOL_PORT;
			str = IPString;
			setName("MultiCastMonitorPool");
			break;
		case CLOCK_MULTICAST:
			numMulticastClock++;
			port = EVENTS_PORT;
			// Precedence is the dae.clockSource property, then the name latched by
			// specifyClockSource, then tev. For example, " NML" becomes "nml" and selects index 3,
			// while "foo" matches nothing, keeps the current index (0 initially) and prints the
			// rejection message.
			String cs = System.getProperty("dae.clockSource");

			if (cs == null) cs = staticClockSource;
			if (cs == null) cs = clockSourceAscii[0];
			cs = cs.toLowerCase().trim();

			for (int i = 0; i < clockSourceAscii.length; i++) {
				if (cs.equals(clockSourceAscii[i])) {
					clockSourceIndex = i;
				}
			}
			if (!clockSourceAscii[clockSourceIndex].equals(cs)) {
				System.out.println(className + ", suggestedClockSource: " + cs + " rejected" +
						", setting clock source to: " + clockSourceAscii[clockSourceIndex]);
			}

			String localNode = DAEStatus.getLocalEngineNodeInfo().getName().trim();
			// these nodes use the hins clock by default
			if (localNode != null) {
				// The named nodes are forced to hins or nml whatever was chosen above; when a
				// change is made it is printed and an engine mail alert is sent.
				if ( localNode.equals("DUE05") || localNode.equals("DUE03")
					|| localNode.equals("DCE44")) {
					if (!clockSourceAscii[clockSourceIndex].equals("hins")) {
						for (int i = 0; i < clockSourceAscii.length; i++) {
							if (clockSourceAscii[i].equals("hins")) {
								clockSourceIndex = i;
								System.out.println("AcceleratorMulticastMonitir, forcing clock to " + clockSourceAscii[i]);
								System.out.println("Set dae.clockSource or modify " + className + " to suppress this override");
								Monitor.alertEngineMail(localNode + ", forced clock to " + clockSourceAscii[clockSourceIndex]
								                                                                            , "dae.clockSource should be reset");
								break;
							}
						}
					}
				} else if (localNode.equals("DUE40") || localNode.equals("DCE47")) {
					// these nodes use the nml clock by default
					if (!clockSourceAscii[clockSourceIndex].equals("nml")) {
						for (int i = 0; i < clockSourceAscii.length; i++) {
							if (clockSourceAscii[i].equals("nml")) {
								clockSourceIndex = i;
								System.out.println("AcceleratorMulticastMonitir, forcing clock to " + clockSourceAscii[i]);
								System.out.println("Set dae.clockSource or modify " + className + " to suppress this override");
								Monitor.alertEngineMail(localNode + ", forced clock to " + clockSourceAscii[clockSourceIndex]
								                                                                            , "dae.clockSource should be reset");
								break;
							}
						}
					}
				}
			}

			// request 2008 frames when listening to a non-Tev clock
			if (!clockSourceAscii[clockSourceIndex].equals("tev")) {
				MCClockMessage.wants2008Frames = true;
			}

			// The clock feed takes its group address from the selected source but always uses
			// EVENTS_PORT.
			str = clockSourceIP[clockSourceIndex];
			setName("MultiCastMonitorClock_" + clockSourceAscii[clockSourceIndex]);

			logger.info(className + "-clockSource: " + clockSourceAscii[clockSourceIndex]
			                                                            + "[" + clockSourceIP[clockSourceIndex] + "]");

			break;
		case STATES_MULTICAST:
			numMulticastStates++;
			// Only nodes whose ACNET name starts with DUE29 or VENUS use a socket. Every other
			// node hands the states feed to StateEventDecoder through an ACNET connection and
			// returns before any socket or thread exists.
			if (!AcnetNodeTables.getLocalAcnetName().startsWith("DUE29") &&
				!AcnetNodeTables.getLocalAcnetName().startsWith("VENUS")) {

				numMulticastStatesAcnet++;
				StateEventDecoder.setMulticastThroughAcnet(AcnetInterface.connect("STATES"));
				socketParams.append("\r\n" + className
						+ ", str: " + AcnetNodeTables.getIpName("STATES")
						+ ", STATES through ACNET multicast ");
				return;
			}
			numMulticastStatesPort++;
			str = IPString;
			port = STATES_PORT_CLASSIC;
			System.out.println("States multicast addr: " + str + ", port: " + port );
			setName("MultiCastMonitorStates");
			break;
		case NEWS_MULTICAST:
			numMulticastNews++;
			numMulticastNewsThruAcnet++;
			MulticastNews.setMulticastThroughAcnet(AcnetInterface.connect("DBNEWS"));
			socketParams.append("\r\n" + className
					+ ", str: " + AcnetNodeTables.getIpName("DBNEWS")
					+ ", DBNEWS through ACNET multicast ");
			// dont need to do a join or instantiate any socket or thread...done
			return;
		default:
			// Unknown type codes fail here, before any socket is opened.
			throw new IOException("Invalid Multicast Request");
		}

		// join a multicast group
		observer = obs;
		// The observer is stored before start so the run loop sees it non-null on entry.
		group = InetAddress.getByName(str);
		socket = new MulticastSocket(port);
		socket.joinGroup(group);

		try {
			if (type == CLOCK_MULTICAST || type == STATES_MULTICAST) {

				// Requests 2,097,152 bytes (512*4096) for clock and states and 524,288 bytes
				// (128*4096) otherwise; the size actually granted is what getReceiveBufferSize
				// records below.
				socket.setReceiveBufferSize(512 * 4096);
			} else {
				socket.setReceiveBufferSize(128 * 4096);
			}

			socketParams.append("\r\n" + className + ", str: " + str + ", port: " + port + ", " + getName());
			socketParams.append("\r\n\t\tgetTrafficClass: " + socket.getTrafficClass()
					+ "\r\n\t\tgetReceiveBufferSize: " + socket.getReceiveBufferSize()
					+ "\r\n\t\tgetSendBufferSize: " + socket.getSendBufferSize()
					+ "\r\n\t\tgetReuseAddress: " + socket.getReuseAddress()
					+ "\r\n\t\tgetBroadcast: " + socket.getBroadcast()
					+ "\r\n\t\tgetSoTimeout: " + socket.getSoTimeout()
					);

		} catch (Exception e) {
			// Failures while tuning or reporting the socket are counted and printed, but the
			// thread still starts.
			numAddObserverException++;
			e.printStackTrace();
		}
		setPriority(Thread.MAX_PRIORITY);
		// start can succeed only once per Thread, so each instance supports one socket-based
		// addObserver call.
		start();

		// Registering for shutdown lets engineShutdown close the socket when the engine stops.
		EngineShutdown.addObserver(this);
	}

	public void engineShutdown(String reason) {
		if (socket != null) {
			try
			{
				// The observer is cleared before closing, so the receive broken by close ends the
				// run loop instead of retrying.
				observer = null;
				socket.leaveGroup(group);
				socket.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Interrupt the thread and remove the observer.
	 * @param obs
	 */
	void removeObserver(AcceleratorMulticastObserver obs) {
		// Only the registered observer can detach; clearing it makes the run loop exit after its
		// current receive returns.
		if (obs.equals(observer)) {
			interrupt();
			observer = null;
		}
	}

	public MulticastSocket getSocket() {
		return socket;
	}
	public DatagramPacket getPacket(){
		return packet;
	}
	/**
	 * Receive packets and pass them to the observer until it is removed.
	 */
	public synchronized void run() {
		if (classBugs) System.err.println(className + ".run() method invoked");
		while (observer != null) {
			try {

				numReceivePacket++;

				// receive shrinks the packet length to each datagram's size, so the length is
				// reset to the full 4000 bytes before every call; otherwise later, larger
				// datagrams would be cut short.
				packet.setLength(4000);
				socket.receive(packet);

				if (classBugs) System.err.println(packet + "\r\n\tPacketSize:\t" + packet.getLength());
				// The stream covers the whole 4000-byte buffer, not just the received length; the
				// packet is passed along so the observer can use getLength.
				observer.update(new DataInputStream(new ByteArrayInputStream(packet.getData())), packet);
			} catch (Exception e) {
				numRunException++;
				// A closed socket is the normal shutdown path, so its exception is counted but not
				// printed.
				if (!socket.isClosed()) {
					System.err.println(className + ".run() Exception " + e);
				}
			}	
		}
	}
	/**
	 * Specify the static clock source.
	 * <br>Application programs can "call" this method to select the clock source.
	 * <br>Command line dae.clockSource parameter overrides "statically" specified clock.
	 * @param sSource
	 * @return true if clock specified else false
	 */
	public static boolean specifyClockSource(String sSource) {
		numSpecifyClockSource++;
		// The first valid name is latched and cannot change: repeating it returns true, and any
		// other name returns false, as do null or unknown names. Only clock addObserver calls made
		// afterwards see the choice, and the dae.clockSource property still takes precedence.
		if (sSource != null)  {
			String source = sSource.toLowerCase().trim();

			if (staticClockSource != null) {
				if (staticClockSource.equals(source)) {
					return true; // success
				} else {
					System.out.println(className
							+ ", staticClockSource already specified: "
							+ staticClockSource);
					return false; // failure
				}
			} else {
				for (int i = 0; i < clockSourceAscii.length; i++) {
					if (source.equals(clockSourceAscii[i])) {
						staticClockSource = source; // latch static value
						System.out.println(className + ".specifyClockSource: " + staticClockSource);
						return true; // success
					}
				}
			}
		}

		System.out.println(className + ".specifyClockSource: " + sSource + " is invalid");
		return false; // failure
	}
	public static String getClockSource() {
		return clockSourceAscii[clockSourceIndex];
	}
	/**
	 * Accessor for the typecode of the current clock source.
	 * @return clock source type code
	 */
	public static int getClockSourceTypecode() {
		// For example, with hins selected, index 2 yields typecode 2; test and aiab both yield 0.
		return clockSourceTypecode[clockSourceIndex];
	}
	public static String reportStatistics() {

		StringBuffer sb = new StringBuffer();
		sb.append("\r\n" + className + " statistics:");
		// Only nonzero counters and non-empty socket text are reported. socketParams holds an
		// entry for every socket or ACNET connection made by any instance.
		if (socketParams.length() != 0) {
			sb.append("\r\n\t" + socketParams);
		}
		if (numAddObserverException != 0) {
			sb.append("\r\n\tnumAddObserverException: " + numAddObserverException);
		}
		if (numMulticastAlarms != 0) {
			sb.append("\r\n\tnumMulticastAlarms: " + numMulticastAlarms);
		}
		if (numMulticastClock != 0) {
			sb.append("\r\n\tnumMulticastClock: " + numMulticastClock);
		}
		if (numMulticastDataPool != 0) {
			sb.append("\r\n\tnumMulticastDataPool: " + numMulticastDataPool);
		}
		if (numMulticastNews != 0) {
			sb.append("\r\n\tnumMulticastNews: " + numMulticastNews);
		}
		if (numMulticastNewsThruAcnet != 0) {
			sb.append("\r\n\tnumMulticastNewsThruAcnet: " + numMulticastNewsThruAcnet);
		}
		if (numMulticastStates != 0) {
			sb.append("\r\n\tnumMulticastStates: " + numMulticastStates);
		}
		if (numMulticastStatesAcnet != 0) {
			sb.append("\r\n\tnumMulticastStatesAcnet: " + numMulticastStatesAcnet);
		}
		if (numMulticastStatesPort != 0) {
			sb.append("\r\n\tnumMulticastStatesPort: " + numMulticastStatesPort);
		}
		if (numRunException != 0) {
			sb.append("\r\n\tnumRunException: " + numRunException);
		}
		if (numSpecifyClockSource != 0) {
			sb.append("\r\n\tnumSpecifyClockSource: " + numSpecifyClockSource);
		}
		if (numReceivePacket != 0) {
			sb.append("\r\n\tnumReceivePacket: " + numReceivePacket);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");
		return sb.toString();
	}
	public static void clearStatistics() {

		// Only the exception and packet counters and the timestamp reset; the per-type connection
		// counts keep accumulating.
		lastClearedStatistics = new Date();
		numAddObserverException = 0;
		numRunException = 0;
		numReceivePacket = 0;

	}
	public static boolean isClassBugs() { return classBugs; }
	public static void setClassBugs(boolean bugs) { classBugs = bugs; }

}
