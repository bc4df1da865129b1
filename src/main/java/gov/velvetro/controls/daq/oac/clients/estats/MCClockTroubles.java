/*
 * Tallies clock-trouble reports that arrive as messages from nodes and publishes each one to
 * client data items through a shared logger. initializeMCClockStatistics has to run first. It
 * fetches the logger and eight data items and zeros them, and until a logger is set the
 * constructor neither counts nor logs anything. Each constructed report is sorted into one of four
 * buckets: backed up or missing, and whether or not the node's address falls in subnet 120 or 121
 * (the K buckets). All state is static and shared by every report; reportStatistics reads the
 * counters and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.net.InetAddress;
import java.util.Date;
import java.util.LinkedList;

public class MCClockTroubles {
	private static boolean classBugs = false;

	/**
	 * numReportStatistics counts calls to reportStatistics and is not reset by clearStatistics;
	 * lastClearedStatistics stays null until the first clear.
	 */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	
	/**
	 * These eight data items are set by initializeMCClockStatistics; a null item is skipped when
	 * logging, so a name the repository cannot supply disables only that item.
	 */
	private static OpenAccessClientReadingSettingData missingNodeData = null;
	private static OpenAccessClientReadingSettingData delayedNodeData = null;
	private static OpenAccessClientReadingSettingData missingNodeCount = null;
	private static OpenAccessClientReadingSettingData delayedNodeCount = null;
	private static OpenAccessClientReadingSettingData missingNodeDataK = null;
	private static OpenAccessClientReadingSettingData delayedNodeDataK = null;
	private static OpenAccessClientReadingSettingData missingNodeCountK = null;
	private static OpenAccessClientReadingSettingData delayedNodeCountK = null;
	private static DataLoggerClientLoggingDisposition clientLogger = null;

	/**
	 * Per-bucket totals. The Report counters add one per message and the Count counters add the
	 * message's count, so a backed-up non-K report with count 3 adds 1 to numBackedUpReport and 3
	 * to numBackedUpCount.
	 */
	private static int numBackedUpReport = 0;
	private static int numBackedUpCount = 0;
	private static int numMissingReport = 0;
	private static int numMissingCount = 0;
	private static int numBackedUpReportK = 0;
	private static int numBackedUpCountK = 0;
	private static int numMissingReportK = 0;
	private static int numMissingCountK = 0;
	
	protected static LinkedList<MCClockTroubles> queuedMCClockTroubles = null;

	/**
	 * Decodes one report in a fixed order (an int flag, an int count and a long time in
	 * milliseconds), so the reads must stay in this sequence. The logging timestamp comes from the
	 * message, not the local clock, and the node's address is found through aNodeInfo's trunk and
	 * node.
	 */
	public MCClockTroubles(int node, int trunk, AcnetNodeInfo aNodeInfo, AcnetMessage aMessage) {
		// Only the exact value 1 means backed up; any other value is treated as missing.
		boolean backedUp = (aMessage.getNextInt() == 1) ? true : false;
		int count = aMessage.getNextInt();
		long longTime = aMessage.getNextLong();
		Date when = new Date(longTime);
		boolean doK = false;
		int tcpSubnet = 0;
		// With no known address, or no address bytes, tcpSubnet stays 0 and the report goes to the
		// non-K buckets.
		InetAddress aInetAddress = AcnetNodeTables.getInetAddress((short)aNodeInfo.getTrunk(), (short)aNodeInfo.getNode());
		byte address[] = null;
		if (aInetAddress != null) {
			address = aInetAddress.getAddress();
		}
		if (address != null) {
			// The mask turns the signed third byte into 0 to 255, so a raw byte of -8 becomes 248
			// rather than a negative value.
			tcpSubnet = address[2] & 0XFF;
		}
		// nodes on subnets 120 and 121 are counted separately from all others
		if ((tcpSubnet == 120) || (tcpSubnet == 121)) {
			doK = true;
		}
		if (doK) {
			// Only K reports are printed to the console; the others are counted and logged
			// silently.
			System.out.println("MCClockTroubles, " + aNodeInfo + ", isBackedUp: " + backedUp + ", count: " + count + ", at " + when);
		}
		// Counters change only when a logger exists, so reports arriving before initialization are
		// left out of the statistics as well as the logs.
		if (clientLogger != null) {
			try {
				if (!doK) {
					if (backedUp) {
						++numBackedUpReport;
						numBackedUpCount += count;
						if (delayedNodeData != null) {
							// The data item receives the reporting node's trunk-node value and the
							// count item receives the count, both stamped with the message's time.
							delayedNodeData.setDataAndLog(clientLogger, false, 0, 0, aNodeInfo.getTrunkNode(), when, false);
						}
						if (delayedNodeCount != null) {
							delayedNodeCount.setDataAndLog(clientLogger, false, 0, 0, count, when, false);
						}
					} else {
						++numMissingReport;
						numMissingCount += count;
						if (missingNodeData != null) {
							missingNodeData.setDataAndLog(clientLogger, false, 0, 0, aNodeInfo.getTrunkNode(), when, false);
						}
						if (missingNodeCount != null) {
							missingNodeCount.setDataAndLog(clientLogger, false, 0, 0, count, when, false);
						}
					}
				} else {
					if (backedUp) {
						++numBackedUpReportK;
						numBackedUpCountK += count;
						if (delayedNodeDataK != null) {
							delayedNodeDataK.setDataAndLog(clientLogger, false, 0, 0, aNodeInfo.getTrunkNode(), when, false);
						}
						if (delayedNodeCountK != null) {
							delayedNodeCountK.setDataAndLog(clientLogger, false, 0, 0, count, when, false);
						}
					} else {
						++numMissingReportK;
						numMissingCountK += count;
						if (missingNodeDataK != null) {
							missingNodeDataK.setDataAndLog(clientLogger, false, 0, 0, aNodeInfo.getTrunkNode(), when, false);
						}
						if (missingNodeCountK != null) {
							missingNodeCountK.setDataAndLog(clientLogger, false, 0, 0, count, when, false);
						}
					}
				}
			} catch (Exception ex) {
				// A logging failure is printed and swallowed; by then this bucket's counters have
				// already been incremented.
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the logger and the eight data items by name, then writes 0.0 to each with the
	 * current time so every item starts from zero. A null estats does nothing. If a lookup or cast
	 * throws, the exception is printed and the fields after that point keep their previous values.
	 */
	public static void initializeMCClockStatistics(Estats estats) {
		if (estats != null) {
			try {
				Date when = new Date();
				clientLogger = estats.getClientLogger();
				missingNodeData = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:CMISSN", 12));
				delayedNodeData = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:CDLYN", 12));
				missingNodeCount = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:CMISSC", 12));
				delayedNodeCount = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:CDLYC", 12));
				missingNodeDataK = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:KMISSN", 12));
				delayedNodeDataK = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:KDLYN", 12));
				missingNodeCountK = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:KMISSC", 12));
				delayedNodeCountK = (OpenAccessClientReadingSettingData)(estats.getClientRepository().getClientData("G:KDLYC", 12));
				// Zeroing happens only when a logger was found, and items whose lookup returned
				// null are skipped.
				if (clientLogger != null) {
					if (missingNodeData != null) {
						missingNodeData.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (delayedNodeData != null) {
						delayedNodeData.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (missingNodeCount != null) {
						missingNodeCount.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (delayedNodeCount != null) {
						delayedNodeCount.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (missingNodeDataK != null) {
						missingNodeDataK.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (delayedNodeDataK != null) {
						delayedNodeDataK.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (missingNodeCountK != null) {
						missingNodeCountK.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
					if (delayedNodeCountK != null) {
						delayedNodeCountK.setDataAndLog(clientLogger, false, 0, 0, 0.0, when, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String toString() {
		String answer = "MCClockTroubles, ";
		return answer;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static void setClassBugs(boolean newClassBugs) {
		classBugs = newClassBugs;
	}
	
	/**
	 * Builds a header line plus one tab-indented line per nonzero value, so a run with no reports
	 * shows only the header and the call count. The call count is incremented first, so the first
	 * report shows numReportStatistics: 1.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer answer = new StringBuffer();
		answer.append("\r\n" + "MCClockTroubles:");
		if (numMissingReport != 0) {
			answer.append("\r\n\t" + "numMissingReport: " + numMissingReport);
		}
		if (numMissingCount != 0) {
			answer.append("\r\n\t" + "numMissingCount: " + numMissingCount);
		}
		if (numBackedUpReport != 0) {
			answer.append("\r\n\t" + "numBackedUpReport: " + numBackedUpReport);
		}
		if (numBackedUpCount != 0) {
			answer.append("\r\n\t" + "numBackedUpCount: " + numBackedUpCount);
		}
		if (numMissingReportK != 0) {
			answer.append("\r\n\t" + "numMissingReportK: " + numMissingReportK);
		}
		if (numMissingCountK != 0) {
			answer.append("\r\n\t" + "numMissingCountK: " + numMissingCountK);
		}
		if (numBackedUpReportK != 0) {
			answer.append("\r\n\t" + "numBackedUpReportK: " + numBackedUpReportK);
		}
		if (numBackedUpCountK != 0) {
			answer.append("\r\n\t" + "numBackedUpCountK: " + numBackedUpCountK);
		}
		if (lastClearedStatistics != null) {
			answer.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			answer.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
		}
		return answer.toString();
	}
	
	/**
	 * The header is fixed; the statistics block is appended only when doReportStatistics is true,
	 * and the result always ends with a line break.
	 */
	public static String dumpPools(boolean doQueue, boolean doDetail, boolean doReport, boolean doESP, boolean doInstanceDetailsInReport, boolean doReportStatistics, boolean doAlways, boolean doDescribeStatistics) {
		StringBuffer answer = new StringBuffer();
		answer.append("MCClockTroubles[entries][details][stats][ping][clock][periodic][empty]" + ":");
		if (doReportStatistics) {
			answer.append("\r\n" + reportStatistics());
		}
		answer.append("\r\n");
		return answer.toString();
	}

	/**
	 * Resets the eight bucket counters and records the time; numReportStatistics and the data
	 * items keep their values.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numMissingReport = 0;
		numMissingCount = 0;
		numBackedUpReport = 0;
		numBackedUpCount = 0;
		numMissingReportK = 0;
		numMissingCountK = 0;
		numBackedUpReportK = 0;
		numBackedUpCountK = 0;
	}
}
