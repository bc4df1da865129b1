/*
 * Handles one MACSET request per Runnable, arriving either as a UDP datagram (socket set, message
 * parsed from the packet in run) or as an already parsed ACNET message (socket null). The first
 * byte is a typecode that selects heartbeat, log file reopen, ask permissions or log settings. Ask
 * permissions answers with a protection mask per device. Log settings builds a set message and
 * sends it to SETSDB through MacsetAcnetReplier.macsetConnection. Static counters and a per-owner
 * map, shared by every instance, gather statistics that reportStatistics, clearStatistics and
 * dumpPools read, and replies go back over the datagram socket or through simpleReply.
 */
package gov.velvetro.controls.daq.oac.clients.macset;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MacsetAcnet implements Runnable {
	/**
	 * Switches on the diagnostic printing throughout the class; changed only through setClassBugs.
	 */
	private static boolean classBugs = false;
	private static int numTruncatedRequests = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numMacsetRequests = 0;
	private static int numHeartbeat = 0;
	private static int numLogFile = 0;
	private static int numAsk = 0;
	private static int numLogSettings = 0;
	private static int numBadTC = 0;
	private static int numSocketHeartbeat = 0;
	private static int numSocketLogFile = 0;
	private static int numSocketAsk = 0;
	private static int numSocketLogSettings = 0;
	private static int numSocketBadTC = 0;
	private static int numCancels = 0;
	private static int numReplies = 0;
	private static int numNoSupport = 0;
	private static int numInAcnet = 0;
	private static int numInUDP = 0;
	/**
	 * Keyed by the owner string built in run (trimmed name plus sender address and/or ACNET
	 * header), so the TreeMap lists owners in sorted order; clearStatistics does not empty it.
	 */
	private static Map<String, ByOwner> byOwnerMap = new TreeMap<String, ByOwner>();
	private AcnetMessage msg;
	private AcnetHeader acnetHeader;
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * Static, so each new instance replaces it and dumpPools sees the client passed to the most
	 * recent constructor.
	 */
	private static Macset client;
	private boolean isUSM;

	/**
	 * Per-owner tallies and device names, filled by the ask and log-settings branches of run and
	 * printed by dumpPools.
	 */
	private class ByOwner {
		/**
		 * Key and value are the same name, so each map works as a sorted set of distinct 8-byte
		 * names.
		 */
		private TreeMap<String, String> lookupNames = new TreeMap<String, String>();
		private TreeMap<String, String> setNames = new TreeMap<String, String>();
		private String ownerName;
		private int countAskTC = 0; // number of ask TC
		private int countSetTC = 0; // number of set TC
		private int countAskDevices = 0; // number of devices in asks
		private int countSetDevices = 0; // number of devices in sets
		private int countAskBadDevices = 0; // bad devices in ask
		private int countAskCentralOther = 0; // number of Central, other in ask
		private int countAskNoPermission = 0; // number of No Permission in ask
		private int ppMajorVersion = 0; // protocol version
		private int ppMinorVersion = 0; // protocol version
		private int netMajorVersion = 0; // .net version
		private int netMinorVersion = 0; // .net version
		private boolean isForwardedFromPreviousOAC = false;
		private Date lastSet = null;
		private Date lastLookup = null;

		public ByOwner(String owner) {
			ownerName = owner;

			// The flag is set only when the owner string contains "PreviousOAC"; it is reported by
			// versionsString.
			if (ownerName.indexOf("PreviousOAC") != -1) {
				isForwardedFromPreviousOAC = true;
			}
		}

		@Override
		public String toString() {
			return (ownerName + "\r\n" + 
					"\taskTC: " + countAskTC +
					", setTC: " + countSetTC +
					", askDevices: " + countAskDevices +
					", setDevices: " + countSetDevices +
					", badDevices: " + countAskBadDevices +
					", centralOther: " + countAskCentralOther + 
					", noPermission: " + countAskNoPermission);
		}

		public String versionsString() {
			return ("\tppMajor: " + ppMajorVersion +
					", ppMinor: " + ppMinorVersion +
					", netMajor: " + netMajorVersion +
					", netMinor: " + netMinorVersion + "\r\n" +
					"\tisForwardedFromPreviousOAC: " + isForwardedFromPreviousOAC);
		}

		/**
		 * Lists the distinct looked-up names in sorted order, starting a new tab-indented line
		 * after every eighth name, so 10 names give a row of 8 and a row of 2.
		 */
		public String lookupNamesDump() {
			StringBuffer sb = new StringBuffer();
			int count = 0;

			sb.append("\tLookup devices, last at " + lastLookup + ":\r\n\t");

			for (Iterator i = lookupNames.values().iterator(); i.hasNext();) {
				sb.append((String) i.next() + "   ");
				count++;

				if (count % 8 == 0) {
					sb.append("\r\n\t");
				}
			}

			return sb.toString();
		}

		public String setNamesDump() {
			StringBuffer sb = new StringBuffer();
			int count = 0;

			sb.append("\tDevices set, last at " + lastSet + ":\r\n\t");

			for (Iterator i = setNames.values().iterator(); i.hasNext();) {
				sb.append((String) i.next() + "   ");
				count++;

				if (count % 8 == 0) {
					sb.append("\r\n\t");
				}
			}

			return sb.toString();
		}
	}

	/**
	 * For UDP, s and p are non-null and msg is replaced in run by the packet contents; for ACNET,
	 * s is null and header identifies where simpleReply sends the answer.
	 */
	public MacsetAcnet(DatagramSocket s, DatagramPacket p, 
			AcnetHeader header, AcnetMessage msg, Macset c, boolean isUSM) {
		acnetHeader = header;
		this.msg = msg;
		client = c;
		socket = s;
		packet = p;
		this.isUSM = isUSM;
	}

	@Override
	public void run() {
		boolean simulate = false;
		int replyLength = 2;
		AcnetMessage reply = null;

		// A non-null socket marks the UDP path, and the same test later picks how the reply is
		// sent.
		if (socket != null) {
			// This is a message from UDP
			++numInUDP;
			msg = new AcnetMessage(packet.getData(), packet.getLength());
		} else {
			++numInAcnet;
		}

		Thread.currentThread().setName("MacsetAcnet");

		++numMacsetRequests;

		// A message with no bytes has no typecode to dispatch on, so it is counted and dropped
		// without any reply.
		if (msg.getMessageSize() < 1) {
			++numTruncatedRequests;
			System.out.println("MacsetAcnet, truncated request");
			return;
		}

		// Each getNextByte advances the read index, so every later read depends on the fields
		// being consumed in exactly this order.
		byte typecode = msg.getNextByte();

		switch (typecode) {

		// Heartbeats are counted only and return before the send code, so neither path gets a
		// reply.
		case 1: // heartbeat
			++numHeartbeat;
			if (socket != null) {
				++numSocketHeartbeat;
			}
			if (classBugs) {
			}
			return;

		case 2: // reopen log file
			++numLogFile;
			if (socket != null) {
				++numSocketLogFile;
			}
			if (classBugs) {
				System.out.println("MacsetAcnet, cycle log file");
			}

			// After reopening, ACNET callers get a two-byte zero status, while for UDP replyLength
			// 0 suppresses the send below.
			client.getClientLogFile().reOpen();

			if (socket == null) {
				replyLength = 2;
				reply = new AcnetMessage(replyLength);
				reply.putNextShort((short) 0);
			} else {
				replyLength = 0;
			}
			break;

		case 3: // ask permissions
			++numAsk;
			if (socket != null) {
				++numSocketAsk;
			}
			if (classBugs) {
				System.out.println("MacsetAcnet, ask permissions");
			}

			// Ask layout read here: sequence byte, 80-byte owner name, four version bytes, 35
			// filler bytes, a device count byte, then one 8-byte name per device.
			byte sequenceNumber = msg.getNextByte();
			byte[] nameBytes = new byte[80];
			msg.getNextBytes(nameBytes, 80);
			String name = new String(nameBytes);
			if (name == null) {
				name = "null";
			}
			String owner = name.trim();
			if (owner == null) {
				owner = "null";
			}
			// Make owner name unique per Acnet name and IP address, if known
			if (packet != null) {
				// UDP for GUI
				owner += (", " + packet.getAddress());
			}
			if (acnetHeader != null) {
				// ACNET
				owner += (", " + acnetHeader.toString());
			}

			// The first request from a given owner string creates its entry; later requests add to
			// the same counters.
			if (!byOwnerMap.containsKey(owner)) {
				byOwnerMap.put(owner, new ByOwner(owner));
			}

			ByOwner byOwner = byOwnerMap.get(owner);
			byOwner.countAskTC++;

			byOwner.lastLookup = new Date();
			byOwner.ppMajorVersion = msg.getNextByte();
			byOwner.ppMinorVersion = msg.getNextByte();
			byOwner.netMajorVersion = msg.getNextByte();
			byOwner.netMinorVersion = msg.getNextByte();

			msg.setGetIndex(msg.getGetIndex() + 35); // skip filler

			// Masking with 0xFF reads the count as 0 to 255 rather than a negative byte, so a
			// count byte of 0xC8 gives 200 devices.
			int numNames = msg.getNextByte() & 0xFF;
			byOwner.countAskDevices += numNames;
			String[] names = new String[numNames];
			int[] masks = new int[numNames];
			nameBytes = new byte[8];
			WhatDaq item;

			// Each name is tried with property 13, then 3, then 1, then 5; the first lookup that
			// yields a non-null WhatDaq is kept.
			for (int i = 0; i < numNames; ++i) {
				msg.getNextBytes(nameBytes, 8);
				names[i] = new String(nameBytes);
				if (!byOwner.lookupNames.containsKey(names[i])) {
					byOwner.lookupNames.put(names[i], names[i]);
				}

				AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();

				// Look the device up, falling back to other properties
				devicesItem.addDevice(new AcceleratorDevice(names[i], 13, 0, 0));
				item = (WhatDaq) devicesItem.whatDaqs(0, null, null)
						.elementAt(0);

				if (item == null) {
					devicesItem = new AcceleratorDevicesItem();
					devicesItem.addDevice(new AcceleratorDevice(names[i], 3, 0,
							0));
					item = (WhatDaq) devicesItem.whatDaqs(0, null, null)
							.elementAt(0);
				}
				if (item == null) {
					devicesItem = new AcceleratorDevicesItem();
					devicesItem.addDevice(new AcceleratorDevice(names[i], 1, 0,
							0));
					item = (WhatDaq) devicesItem.whatDaqs(0, null, null)
							.elementAt(0);
				}
				if (item == null) {
					devicesItem = new AcceleratorDevicesItem();
					devicesItem.addDevice(new AcceleratorDevice(names[i], 5, 0,
							0));
					item = (WhatDaq) devicesItem.whatDaqs(0, null, null)
							.elementAt(0);
				}

				// A device with no lookup result or a non-zero error gets mask 0x10 and counts as
				// bad.
				if ((item == null) || (item.getError() != 0)) {
					++byOwner.countAskBadDevices;
					masks[i] = 0x10; // bad device
				} else {
					// CENTOTHER devices can be controlled
					if ((item.getProtection() & 0x4000) != 0) // CENTOTHER
					{
						++byOwner.countAskCentralOther;
						masks[i] = 0x000F;
					} else {
						++byOwner.countAskNoPermission;
						masks[i] = 0x0000; // no permission
					}
				}
			}

			if (classBugs) {
				System.out.println("\towner: " + owner + ", ppMajor: "
						+ byOwner.ppMajorVersion + ", ppMinor: "
						+ byOwner.ppMinorVersion + ", netMajor: "
						+ byOwner.netMajorVersion + ", netMinor: "
						+ byOwner.netMinorVersion + ", numNames: " + numNames
						+ ", 1stName: " + names[0] + ", 1stMask: " + masks[0]);
			}

			// The fixed part is 44 bytes (typecode, sequence, 39 zero bytes, two status bytes,
			// count) plus one mask byte per device; with 3 devices 47 is padded to 48.
			replyLength = 44 + numNames;
			if (replyLength % 2 != 0) { // pad to short
				++replyLength;
			}

			reply = new AcnetMessage(replyLength);
			reply.putNextByte((byte) 4); // STC_REPLY
			reply.putNextByte(sequenceNumber);
			// Base Permission block
			for (int i = 0; i < 39; ++i) {
				reply.putNextByte((byte) 0);
			}
			reply.putNextByte((byte) 0); // byte offending_device;
			reply.putNextByte((byte) 0); // char be_ready_fault;
			// PPPermission block
			reply.putNextByte((byte) numNames); // byte number_of_devices
			for (int i = 0; i < numNames; ++i) {
				reply.putNextByte((byte) masks[i]); // byte[] protection_mask;
			}
			break;

		// Layout read here: sequence byte, 80-byte owner name, 40 filler bytes, count byte, one
		// filler byte, then per device a mask byte, a filler byte and an 8-byte name.
		case 5: // Disposable Log Settings
		case 6: // Log Settings
			++numLogSettings;
			if (socket != null) {
				++numSocketLogSettings;
			}
			if (classBugs) {
				System.out.println("MacsetAcnet, log settings");
			}

			sequenceNumber = msg.getNextByte();
			nameBytes = new byte[80];
			msg.getNextBytes(nameBytes, 80);
			name = new String(nameBytes);
			if (name == null) {
				name = "null";
			}
			owner = name.trim();
			if (owner == null) {
				owner = "null";
			}
			// Make owner name unique per Acnet name and IP address, if known
			if (packet != null) {
				// UDP for GUI
				owner += (", " + packet.getAddress());
			}
			if (acnetHeader != null) {
				// ACNET
				owner += (", " + acnetHeader.toString());
			}
			if (!byOwnerMap.containsKey(owner)) {
				byOwnerMap.put(owner, new ByOwner(owner));
			}

			byOwner = byOwnerMap.get(owner);
			byOwner.lastSet = new Date();
			byOwner.countSetTC++;

			msg.setGetIndex(msg.getGetIndex() + 40); // skip filler
			numNames = msg.getNextByte() & 0xFF;
			byOwner.countSetDevices += numNames;

			msg.getNextByte(); // skip filler

			masks = new int[numNames];
			names = new String[numNames];
			nameBytes = new byte[8];

			for (int i = 0; i < numNames; ++i) {
				// The mask is kept as a signed byte; only its low four bits are tested when the
				// set message is built.
				masks[i] = msg.getNextByte();
				msg.getNextByte(); // skip filler
				msg.getNextBytes(nameBytes, 8);
				names[i] = new String(nameBytes);
				if (!byOwner.setNames.containsKey(names[i])) {
					byOwner.setNames.put(names[i], names[i]);
				}
			}

			// Execute real set bit permissions
			String destination = "SETSDB";
			// The header written below is 22 bytes (short, long timestamp, 4-byte Rad50 name,
			// short, "OTHR", count); each device entry is a DIPI int followed by eight zero bytes.
			int setLength = 22 + (numNames * 14);
			AcnetMessage setMessage = new AcnetMessage(setLength);
			setMessage.putNextShort((short) 0);
			setMessage.putNextLong(System.currentTimeMillis());
			setMessage.putNextBytes(new Rad50("MACSET").toByteArray(), 4);
			setMessage.putNextShort((short) 0);
			setMessage.putNextBytes("OTHR".getBytes(), 4);
			setMessage.putNextShort((short) numNames);
			// Kept outside the loop so the diagnostic print can show the last DIPI built.
			int dipi = 0;

			for (int i = 0; i < numNames; ++i) {
				dipi = DeviceNameIndex.deviceNameToIndex(names[i]);

				// The lowest set mask bit wins: mask 0x06 matches 0x0002 first and ORs in
				// 0x03000000; a mask with none of the four bits leaves the index unchanged.
				if ((masks[i] & 0x0001) != 0) {
					// LOCALCTRL, CENTRALCTRL
					dipi |= 0x0D000000;
				} else if ((masks[i] & 0x0002) != 0) {
					// NETCTRL
					dipi |= 0x03000000;
				} else if ((masks[i] & 0x0004) != 0) {
					// PPCTRL
					dipi |= 0x01000000;
				} else if ((masks[i] & 0x0008) != 0) {
					// BEAMREADY
					dipi |= 0x05000000;
				}

				setMessage.putNextInt(dipi);
				setMessage.putNextShort((short) 0);
				setMessage.putNextShort((short) 0);
				setMessage.putNextInt(0);
			}

			// simulate is fixed false in run, so the set message is always transmitted.
			if (!simulate) {
				// Locking the shared connection serializes sends from request threads that run at
				// the same time.
				synchronized (MacsetAcnetReplier.macsetConnection) {
					MacsetAcnetReplier.macsetConnection.acnetSendUSM(
							destination, "SETSDB", setMessage.getMessage(),
							setLength, 0).transmit();
				}
			}

			if (classBugs) {
				System.out.println("\ttc: " + typecode + ", owner: " + owner
						+ ", numSets: " + numNames + ", 1stName: " + names[0]
						+ ", 1stMask: " + masks[0] + ", lastDIPI: 0x"
						+ Integer.toHexString(dipi) + "\r\n\t"
						+ setMessage.toString());
			}

			// Disposable settings get no reply
			if (typecode == 5) {
				// Typecode 5 returns after the set is sent, so the caller gets no reply on either
				// path.
				return;
			}

			replyLength = 2;
			reply = new AcnetMessage(replyLength);
			// UDP callers get their typecode and sequence number echoed; ACNET callers get a zero
			// status short.
			if (socket != null) {
				reply.putNextByte(typecode);
				reply.putNextByte(sequenceNumber);
			} else {
				reply.putNextShort((short) 0);
			}
			break;

		// Unknown typecodes are answered with SAV_RST_ITYC as a two-byte status on both paths.
		default:
			++numBadTC;
			if (socket != null) {
				++numSocketBadTC;
			}
			if (classBugs) {
				System.out.println("MacsetAcnet, typecode: " + typecode
						+ " not implemented");
			}
			replyLength = 2;
			reply = new AcnetMessage(replyLength);
			// error status for unsupported typecode
			reply.putNextShort((short) AcnetErrors.SAV_RST_ITYC);
			break;
		}

		if (!simulate) {
			if (socket != null) // UDP packet, send back via GUI connection
			{
				// replyLength is 0 only for the UDP log-reopen case, which therefore sends
				// nothing.
				if (replyLength != 0) {
					// The packet still holds the sender's address, so replacing its data sends the
					// reply back to the sender.
					packet.setData(reply.getMessage());
					if (classBugs) {
						System.out.println("MacsetAcnet, send " + reply
								+ " to " + packet.getAddress());
					}
					try {
						socket.send(packet);
					} catch (Exception e) {
						e.printStackTrace(); // Show the exception
					}
				}
			} else { // ACNET packet, use client/server connection
				if (classBugs) {
					System.out.println("MacsetAcnet, send " + reply + " to "
							+ acnetHeader);
				}
				// On the ACNET path a reply is sent for every case that reaches here.
				simpleReply(reply, replyLength);
			}
		}
	}

	/**
	 * Copies the first msgLen bytes into a message of exactly that length, then sends it as the
	 * reply to the request that acnetHeader identifies.
	 */
	public void simpleReply(AcnetMessage data, int msgLen) {
		++numReplies;
		if (classBugs) {
			System.out.println("MacsetAcnet, simpleReply, length " + msgLen
					+ ", reply: " + data);
		}
		AcnetMessage servreply = new AcnetMessage(msgLen);
		System.arraycopy(data.getMessage(), 0, servreply.getMessage(), 0,
				msgLen);
		MacsetAcnetReplier.macsetConnection.sendReply(acnetHeader, 0, servreply
				.getMessage(), msgLen, 0, true);
	}

	/**
	 * Only counts the cancel and optionally prints; no request state is changed.
	 */
	public void cancelRequest() {
		++numCancels;

		if (classBugs) {
			System.out.println("MacsetAcnet, cancelDataCollection() ");
		}
	}

	@Override
	public String toString() {
		return "MacsetAcnet " + acnetHeader;
	}

	public static void setClassBugs(boolean value) {
		classBugs = value;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Counts its own call before formatting, so numReportStatistics always appears; every other
	 * counter is printed only when non-zero.
	 */
	public static String reportStatistics() {
		++numReportStatistics;

		StringBuffer sb = new StringBuffer();

		sb.append("\r\nMacsetAcnet:");

		if (numMacsetRequests != 0) {
			sb.append("\r\n\tnumMacsetRequests: " + numMacsetRequests);
		}
		if (numHeartbeat != 0) {
			sb.append("\r\n\tnumHeartbeat: " + numHeartbeat);
		}
		if (numLogFile != 0) {
			sb.append("\r\n\tnumLogFile: " + numLogFile);
		}
		if (numAsk != 0) {
			sb.append("\r\n\tnumAsk: " + numAsk);
		}
		if (numLogSettings != 0) {
			sb.append("\r\n\tnumLogSettings: " + numLogSettings);
		}
		if (numBadTC != 0) {
			sb.append("\r\n\tnumBadTC: " + numBadTC);
		}
		if (numSocketHeartbeat != 0) {
			sb.append("\r\n\tnumSocketHeartbeat: " + numSocketHeartbeat);
		}
		if (numSocketLogFile != 0) {
			sb.append("\r\n\tnumSocketLogFile: " + numSocketLogFile);
		}
		if (numSocketAsk != 0) {
			sb.append("\r\n\tnumSocketAsk: " + numSocketAsk);
		}
		if (numSocketLogSettings != 0) {
			sb.append("\r\n\tnumSocketLogSettings: " + numSocketLogSettings);
		}
		if (numSocketBadTC != 0) {
			sb.append("\r\n\tnumSocketBadTC: " + numSocketBadTC);
		}
		if (numCancels != 0) {
			sb.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numReplies != 0) {
			sb.append("\r\n\tnumReplies: " + numReplies);
		}
		if (numNoSupport != 0) {
			sb.append("\r\n\tnumNoSupport: " + numNoSupport);
		}
		if (numInAcnet != 0) {
			sb.append("\r\n\tnumInAcnet: " + numInAcnet);
		}
		if (numInUDP != 0) {
			sb.append("\r\n\tnumInUDP: " + numInUDP);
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

	/**
	 * Resets the request counters and records the time, but leaves numReportStatistics and the
	 * per-owner map as they are.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numMacsetRequests = 0;
		numHeartbeat = 0;
		numLogFile = 0;
		numAsk = 0;
		numLogSettings = 0;
		numBadTC = 0;
		numSocketHeartbeat = 0;
		numSocketLogFile = 0;
		numSocketAsk = 0;
		numSocketLogSettings = 0;
		numSocketBadTC = 0;
		numCancels = 0;
		numReplies = 0;
		numNoSupport = 0;
		numInAcnet = 0;
		numInUDP = 0;
	}

	/**
	 * Builds a report from the statistics (showStatistics), the client repository listing when a
	 * client has been set (repository), and the per-owner counters, versions and name lists
	 * (details).
	 */
	public static String dumpPools(boolean showNotUsed, boolean showPools,
			boolean showSummary, boolean showHistogram, boolean repository,
			boolean showStatistics, boolean seeLog, boolean details) {

		StringBuffer sb = new StringBuffer();

		sb.append("OpenAccessClient Macset[entries][details][stats]:");

		if (showStatistics) {
			sb.append("\r\n" + reportStatistics());
		}

		if (repository && (client != null)) {
			sb.append("\r\n"
					+ client.getClientRepository().listEntries(true, details,
							details, details));
		}

		if (details) {
			ByOwner byOwner;

			sb.append("\r\nOwners:");
			for (Iterator i = byOwnerMap.values().iterator(); i.hasNext();) {
				byOwner = (ByOwner) i.next();
				sb.append("\r\n" + byOwner.toString());
				if (details) {
					sb.append("\r\n" + byOwner.versionsString());
					sb.append("\r\n" + byOwner.lookupNamesDump());
					sb.append("\r\n" + byOwner.setNamesDump());
				}
			}
		}

		sb.append("\r\n");
		return sb.toString();
	}
}
