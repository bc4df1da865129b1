/*
 * Polls ACNET nodes for packet counts on a repeating DeltaTimeEvent and keeps per-node rates,
 * peaks, up times and failure counts for reporting. Each event reaches update, which walks
 * operational consoles, engines and front ends in that order. For each eligible node it sends one
 * AcnetPacketStat request, waits on a Signaler and hands the finished request to that node's
 * PacketStat. PacketStat entries live in the allNodes map keyed by node name, and the static
 * dumpPools and makeReports read them through statsForDump, the most recently constructed
 * instance, while holding the map's lock. Static counters describe the collector itself;
 * reportStatistics prints them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.netpng;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.util.Signaler;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * update acts only on the timer event created in its constructor and ignores any other event
 * passed to it.
 */
public class AcnetPacketStats implements DataEventObserver {

	/**
	 * class AcnetPacketStats - Periodically collects packet statistics from
	 * operational consoles, engines and front ends. Maintains and reports
	 * statistics.
	 */

	private static boolean classBugs = false;

	/**
	 * Statistics on AcnetPacketStats.
	 */
	private static int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics, so it stays null and is left out of reportStatistics until the
	 * first clear.
	 */
	private static Date lastClearedStatistics = null;
	private static int numPacketStatConstructor = 0;
	private static int numCountTimeouts = 0;
	private static int numCountBadStatus = 0;
	private static int numCollectStatsUpdate = 0;
	private static int numCollectStatsComplete = 0;
	private static int numCollectStatsInProgress = 0;
	private static int numCollectPacketStat = 0;
	/**
	 * Wall-clock length of the most recent completed pass, measured from before the first request
	 * to after the last node is handled.
	 */
	private static long lastUpdateCollectStatsMillis = 0;
	/**
	 * Text of the most recent timed-out request across all nodes, with the time it was recorded;
	 * clearStatistics sets it back to null.
	 */
	private static String lastTimeout = null;
	private static String lastBadStatus = null;

	/**
	 * One entry for each [potential] Acnet node This class is built on the
	 * assumption that there is one entry per node, which is mostly true.
	 */
	private TreeMap<String, PacketStat> allNodes = new TreeMap<String, PacketStat>();

	private StringBuffer complaints = new StringBuffer();

	/**
	 * Private variables
	 */

	private boolean collectStatsInProgress = false;
	/**
	 * update compares incoming events against this reference by identity, so only this timer
	 * starts a collection pass.
	 */
	private DataEvent acnetPacketStatCollectionEvent = null;
	/**
	 * The static dump and report methods read nodes only through this reference; while it is null
	 * they report no nodes.
	 */
	private static AcnetPacketStats statsForDump = null;

	public AcnetPacketStats() {
		// Singleton
		statsForDump = this;
		acnetPacketStatCollectionEvent = new DeltaTimeEvent(61000L, true);
		acnetPacketStatCollectionEvent.addObserver(this);
	}

	/**
	 * Update, a callback from timer.
	 * 
	 * @param DataEvent
	 *          ev, our DeltaTimeEvent.
	 */
	public void update(DataEvent ev, DataEvent roe) {
		if (ev == acnetPacketStatCollectionEvent) {
			// A firing that arrives while a pass is still running is counted in
			// numCollectStatsInProgress and dropped, rather than starting a second overlapping
			// pass.
			if (collectStatsInProgress) {
				numCollectStatsInProgress++;
				return;
			} else {
				collectStatsInProgress = true;
			}
			long startMillis = System.currentTimeMillis();
			Iterator areg = null;
			AcnetNodeInfo acni = null;
			PacketStat nextStats = null;
			AcnetPacketStat nextAcnetPacketStat = null;
			try {
				// Index 0, 1 and 2 select operational consoles, engines and front ends. A node
				// listed in more than one group is polled once per group and updates the same map
				// entry, because the key is its name.
				for (int opConIndex = 0; opConIndex < 3; opConIndex++) {
					if (opConIndex == 0) {
						areg = AcnetNodeInfo.getOperationalConsoles().iterator();
					} else if (opConIndex == 1) {
						areg = AcnetNodeInfo.getEngines().iterator();
					} else {
						areg = AcnetNodeInfo.getFrontEnds(true, true, false).iterator();
					}
					while (areg.hasNext()) {
						acni = (AcnetNodeInfo) areg.next();
						// Open-access clients and nodes not marked operational are neither polled
						// nor given an entry.
						if (acni.isOpenAccessClient() || !acni.isOperational()) {
							continue;
						}
						// Each node gets a fresh request and Signaler. The request object carries
						// the reply status and values that gotStats reads later.
						nextAcnetPacketStat = new AcnetPacketStat();
						Signaler signaler = new Signaler();
						long sendTimeMillis = System.currentTimeMillis();
						nextAcnetPacketStat.sendRequest(acni, signaler, 1000);
						nextStats = allNodes.get(acni.getName());
						// The first sight of a node creates its entry. Only the insertion takes
						// the map's lock, which is the lock the dump and report methods hold while
						// iterating.
						if (nextStats == null) {
							nextStats = new PacketStat(acni);
							synchronized (allNodes) {
								allNodes.put(nextStats.nodeName, nextStats);
							}
						}
						try {
							// Blocks this timer callback on the node's signaler with a 3000 limit,
							// so a pass waits for each node in turn. The timed-out flag goes to
							// gotStats together with the request.
							signaler.waitForSignal(3000); boolean timed = signaler.isTimedOut(); // timed out
							if (classBugs) {
								System.out.println("AcnetPacketStat, gotStats: " + acni
										+ ", in: " + (System.currentTimeMillis() - sendTimeMillis));
							}
							nextStats.gotStats(timed, nextAcnetPacketStat);
						} catch (Exception e1) {
							System.err.println(acni + ", status: " + nextAcnetPacketStat.getStatus() + ", e: " + e1);
						}
					}
				}
			} catch (Exception exc4) {
				// An exception from listing nodes abandons the rest of this pass. The bookkeeping
				// below still runs, so the in-progress flag is cleared for the next firing.
				System.out.println("AcnetPacketStats, CollectStats, " + exc4);
				exc4.printStackTrace();
			}
			collectStatsInProgress = false;
			lastUpdateCollectStatsMillis = System.currentTimeMillis() - startMillis;
			numCollectStatsComplete++;
			// Reports are written after the 1st, 11th, 21st and later passes in that series.
			// Because clearStatistics resets the counter to zero, the first pass after a clear
			// writes them again.
			if (numCollectStatsComplete%10 == 1) {
				makeReports();
			}
		}
	}
	/**
	 * class PacketStat - The attributes and methods for collecting and displaying
	 * an Acnet node.
	 */
	private class PacketStat {
		private String nodeName;
		private int countTimeouts = 0;
		private long lastTimeoutMillis = 0L;
		private int countBadStatus = 0;
		private long lastBadStatusMillis = 0L;
		private int lastBadStatusValue = 0;
		/**
		 * Wall-clock times of the two most recent successful replies; failed polls do not move
		 * them.
		 */
		private long previousCollectionMillis = 0L;
		private long lastCollectionMillis = 0L;
		private long previousTotalPackets = 0L;
		private long lastTotalPackets = 0L;
		/**
		 * Up time the node reported in the second value slot of its last successful reply;
		 * toString formats it and the lowest-up-time lists sort by it.
		 */
		private long lastUpTimeMillis = 0L;
		private long previousUpTimeMillis = 0L;
		/**
		 * Estimated restart moment, reply time minus reported up time, set only when the up time
		 * goes backwards.
		 */
		private long lastRestartMillis = 0L;
		private long lastRestartMillisNow = 0L;
		private int previousPacketsPerSecond = 0;
		private int lastPacketsPerSecond = 0;
		private int highestPacketsPerSecond = 0;
		private long highestPacketsPerSecondMillis = 0L;

		public PacketStat(AcnetNodeInfo acni) {
			++numPacketStatConstructor;
			try {
				nodeName = acni.getName();
			} catch (Exception exc1) {
				exc1.printStackTrace();
			}
			previousUpTimeMillis = Long.MAX_VALUE;
			// Starting the peak at -1 means the first computed rate, even zero, becomes the peak.
			// A node that never answered gets a negative ranking key and sorts below every node
			// that did.
			highestPacketsPerSecond = -1;
		}

		/**
		 * public gotStats. Called when a response from aps is ready. Also
		 * computes packetsPerSecond.
		 * 
		 * @param timeout
		 *          true if no reply arrived in time.
		 * @param aps
		 *          the finished request.
		 */
		public void gotStats(boolean timeout, AcnetPacketStat aps) {
			long nowMillis = System.currentTimeMillis();
			int status = aps.getStatus();
			// -999 is the reply timeout status
			if (timeout || (status == -999)) {
				// A local timeout or the -999 status counts as a timeout. Any other nonzero status
				// counts as a bad status. Only status 0 touches the rate data.
				countTimeouts++;
				++numCountTimeouts;
				lastTimeoutMillis = nowMillis;
				lastTimeout = aps.toString() + ", now: " + new Date(nowMillis);
			} else if (status != 0) {
				if (classBugs) {
					System.out
							.println("AcnetPacketStats, " + nodeName + ", sts: 0x" + Integer.toHexString(aps.getStatus() & 0xffff) + ", aps: " + aps);
					Thread.dumpStack();
				}
				countBadStatus++;
				++numCountBadStatus;
				lastBadStatusMillis = nowMillis;
				lastBadStatusValue = aps.getStatus();
				lastBadStatus = aps.toString() + ", now: " + new Date(nowMillis);
			} else {
				// The last values shift into the previous slots before the new ones are read, so
				// the rate covers the interval between two consecutive successful replies.
				previousCollectionMillis = lastCollectionMillis;
				lastCollectionMillis = nowMillis;
				previousTotalPackets = lastTotalPackets;
				previousUpTimeMillis = lastUpTimeMillis;
				previousPacketsPerSecond = lastPacketsPerSecond;
				try {
					long[] da = aps.getValues();

					lastTotalPackets = da[0];
					lastUpTimeMillis = da[1];
					// Up time going backwards is taken as a restart, so the rate is averaged over
					// the whole new up time instead of differenced. For example, 3000 packets with
					// 30000 ms up gives 3000 / 30 = 100.
					if (lastUpTimeMillis < previousUpTimeMillis) {
						System.out.println(", last: " + lastUpTimeMillis + ", prev: " + previousUpTimeMillis);
						lastRestartMillis = nowMillis - lastUpTimeMillis;
						lastRestartMillisNow = nowMillis;
						lastPacketsPerSecond = (int) (lastTotalPackets / (lastUpTimeMillis / 1000L));
					} else {
						// Differenced rate: 10000 packets at 600000 ms up, then 16100 packets at
						// 661000 ms up, gives 6100 / 61 = 100. The divisor is whole seconds after
						// integer division, so a gap under 1000 ms divides by zero. The exception
						// then lands in the empty catch, and the rate from the previous reply
						// stays.
						lastPacketsPerSecond = (int) ((lastTotalPackets - previousTotalPackets) / ((lastUpTimeMillis - previousUpTimeMillis) / 1000L));
					}
					// Only a strictly higher rate replaces the peak, so a repeated equal rate
					// keeps the earlier peak time.
					if (lastPacketsPerSecond > highestPacketsPerSecond) {
						highestPacketsPerSecond = lastPacketsPerSecond;
						highestPacketsPerSecondMillis = nowMillis;
					}
				} catch (Exception exc1) {
				}
				// Counts every successful reply, including ones whose rate computation threw.
				++numCollectPacketStat;
			}
		}

		/**
		 * toString.
		 * 
		 * @return String.
		 */
		public String toString() {

			// Splits the up time into days, hours, minutes and seconds. For example, 90061000 ms
			// prints as "  1D 01:01:01".
			int day = (int) (lastUpTimeMillis / (24L * 60L * 60L * 1000L));
			int hour = (int) (lastUpTimeMillis % (24L * 60L * 60L * 1000L)) / (60 * 60 * 1000);
			int minute = (int) (lastUpTimeMillis % (60L * 60L * 1000L)) / (60 * 1000);
			int seconds = (int) (lastUpTimeMillis % (60L * 1000L)) / 1000;
			String pps = (new Date(highestPacketsPerSecondMillis)).toString();
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb);
			// The node name is left-justified in six columns, followed by a tab and the rate,
			// peak, peak time and up time on one line.
			fmt.format("%-6s\t%s%4d", nodeName, "pkt/sec: ", lastPacketsPerSecond);
			fmt.format("%s%4d", ", peak: ", highestPacketsPerSecond);
			fmt.format("%s%s%s", ", at: ", pps, ", upTime: ");
			fmt.format("%3d%s", day, "D ");
			fmt.format("%02d%s", hour, ":");
			fmt.format("%02d%s%02d", minute, ":", seconds);
			return sb.toString();
		}
	}

	/**
	 * public clientStatistics. A summary from statics.
	 * 
	 * @return String of statistics.
	 */
	public String clientStatistics() {
		// Delegates to the static reportStatistics, so each call also increments
		// numReportStatistics.
		return reportStatistics();
	}

	/**
	 * Redundant to clientStatistics.
	 * 
	 * @return String of statistics, if stats is set, else null.
	 */
	public String clientDumpPool(boolean clientUpTime, boolean stats) {
		// Only stats chooses between the summary and null; clientUpTime has no effect here.
		if (stats) {
			return clientStatistics();
		}
		return null;
	}

	/**
	 * setClassBugs.
	 * 
	 * @param boolean debugMode
	 * @return void
	 */
	public static void setClassBugs(boolean debugMode) {
		// Shared by all instances; it turns on per-reply console tracing in update and stack dumps
		// for bad statuses in gotStats.
		classBugs = debugMode;
	}

	/**
	 * isClassBugs.
	 * 
	 * @return the debug flag.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * dumpPkts. A diagnostic that the network seems right.
	 * 
	 * @return String, an entire report in a String.
	 */
	public static String dumpPools(boolean topPacketsPerSecond,
			boolean topPeakPacketsPerSecond, boolean lowestUpTime,
			boolean clearHighestPacketStats, boolean allNodesSorted,
			boolean collectPacketStats, boolean troubledNodes, boolean unused) {
		// Each true flag adds one section, in fixed order: all nodes, top by current rate, top by
		// peak, lowest up time, peak clear, troubled nodes, then collector statistics.
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient AcnetPacketStats[entries/all][ping/now50][clock/peak50][periodic/upTime50][empty/clear][troubles]:");
		if (statsForDump != null) {
			sb.append("\r\n" + statsForDump.complaints.toString());
		}
		Object[] array;
		int rank;
		if (statsForDump != null) {
			// All node sections run under the map's lock, so a polling pass cannot insert a node
			// while a listing is in progress.
			synchronized (statsForDump.allNodes) {
				if (allNodesSorted && (statsForDump != null)) { // print all nodes
					sb.append("All nodes sorted alphabetically");
					for (PacketStat nat : statsForDump.allNodes.values()) {
						sb.append("\r\n" + nat.toString());
					}
				}
				if (topPacketsPerSecond && (statsForDump != null)) {
					sb.append("Top 50 nodes by present packets/sec");
					rank = 0;
					TreeMap<Long, PacketStat> recentPacketsPerSecond = new TreeMap<Long, PacketStat>();
					for (PacketStat nat : statsForDump.allNodes.values()) {
						// The key is alphabetical position plus rate × (node count + 1). Position
						// never exceeds the node count, so keys stay distinct and order first by
						// rate. With 3 nodes, rate 5 at position 1 gives 21 and rate 4 at position
						// 3 gives 19. The descending walk lists the highest rates first, with ties
						// in reverse alphabetical order.
						recentPacketsPerSecond
								.put(Long.valueOf(++rank + (nat.lastPacketsPerSecond * (long) (statsForDump.allNodes.size() + 1))), nat);
					}
					array = recentPacketsPerSecond.descendingMap().values().toArray();
					rank = 0;
					for (Object nat : array) {
						// Output is capped at the first 50 entries of the sorted order.
						if (++rank > 50) {
							break;
						}
						sb.append("\r\n"
								+ ((PacketStat) nat).toString());
					}
				}
				if (topPeakPacketsPerSecond && (statsForDump != null)) {
					sb.append("Top 50 nodes by peak packets/sec");
					rank = 0;
					TreeMap<Long, PacketStat> highestPacketsPerSecond = new TreeMap<Long, PacketStat>();
					for (PacketStat nat : statsForDump.allNodes.values()) {
						highestPacketsPerSecond.put(
								Long.valueOf(++rank + (nat.highestPacketsPerSecond * (long) (statsForDump.allNodes.size() + 1))), nat);
					}
					array = highestPacketsPerSecond.descendingMap().values().toArray();
					rank = 0;
					for (Object nat : array) {
						if (++rank > 50) {
							break;
						}
						sb.append("\r\n"
								+ ((PacketStat) nat).toString());
					}
				}
				if (lowestUpTime && (statsForDump != null)) {
					sb.append("Lowest 50 nodes by up time");
					rank = 0;
					TreeMap<Integer, PacketStat> lowestUpTimeSeconds = new TreeMap<Integer, PacketStat>();
					for (PacketStat nat : statsForDump.allNodes.values()) {
						// Keys are whole seconds of reported up time in ascending order, so the
						// shortest up times come first and nodes never answered, still at 0, lead.
						lowestUpTimeSeconds.put(new Integer((int) (nat.lastUpTimeMillis / 1000L)),
								nat); // up-time for this instantiation
					}
					array = lowestUpTimeSeconds.values().toArray();
					rank = 0;
					for (Object nat : array) {
						if (++rank > 50) {
							break;
						}
						sb.append("\r\n"
								+ ((PacketStat) nat).toString());
					}
				}
				if (clearHighestPacketStats && (statsForDump != null)) {
					sb.append("Clear highest packet stats");
					for (PacketStat nat : statsForDump.allNodes.values()) {
						// The peak drops to 0, not -1, and its time becomes the last successful
						// collection. Afterwards only a rate above 0 records a new peak.
						nat.highestPacketsPerSecond = 0;
						nat.highestPacketsPerSecondMillis = nat.lastCollectionMillis;
					}
				}
				if (troubledNodes && (statsForDump != null)) {
					sb.append("Nodes reporting troubles");
					for (PacketStat nat : statsForDump.allNodes.values()) {
						// Only nodes with at least one timeout or bad status appear, each followed
						// by its counts and the time of its latest failure.
						if ((nat.countTimeouts == 0) && (nat.countBadStatus == 0)) {
							continue;
						}
						sb.append("\r\n" + nat.toString());
						if (nat.countTimeouts != 0) {
							sb.append(", tmoCount: " + nat.countTimeouts + ", at: "
									+ (new Date(nat.lastTimeoutMillis)));
						}
						if (nat.countBadStatus != 0) {
							sb.append(", badStsCount: " + nat.countBadStatus
									+ ", badStsValue: " + nat.lastBadStatusValue + ", at: "
									+ (new Date(nat.lastBadStatusMillis)));
						}
					}
				}
			}
		}
		// Runs outside the lock and also works when no instance exists.
		if (collectPacketStats) {
			sb.append("\r\n" + reportStatistics());
		}
		sb.append("\r\n");
		return sb.toString();
	}

	public static void makeReports() {
		Object[] array;
		int rank;

		// Nothing is written until an instance exists and has at least one node.
		if ((statsForDump == null) || (statsForDump.allNodes == null) || (statsForDump.allNodes.size()==0)) {
			return;
		}
		synchronized (statsForDump.allNodes) {// print all nodes
			// Each of the four reports gets its own writer from Monitor.daePrintWriter, which is
			// flushed and closed before the next one is opened.
			PrintWriter pw = Monitor.daePrintWriter("periodicReports",
					"AcnetPacket_Alphabetic_All_Statistics", "_Report", 1, 60);
			pw.println("Report begin: " + (new Date()));
			pw.println("ACNET packet report, all nodes sorted alphabeticaly: ");
			for (PacketStat nat : statsForDump.allNodes.values()) {
				pw.println("\r\n" + nat.toString());
			}
			pw.flush();
			pw.close();

			pw = Monitor.daePrintWriter("periodicReports",
					"AcnetPacket_Top_Recent_Statistics", "_Report", 1, 60);
			pw.println("Report begin: " + (new Date()));
			pw.println("ACNET packet report, top 50 nodes by present packets/sec");
			rank = 0;
			TreeMap<Long, PacketStat> recentPacketsPerSecond = new TreeMap<Long, PacketStat>();
			for (PacketStat nat : statsForDump.allNodes.values()) {
				// Same rate * (node count + 1) + rank key as in dumpPools.
				recentPacketsPerSecond.put(Long.valueOf(++rank + (nat.lastPacketsPerSecond * (long) (statsForDump.allNodes.size() + 1))), nat);
			}
			array = recentPacketsPerSecond.descendingMap().values().toArray();
			rank = 0;
			for (Object nat : array) {
				if (++rank > 50) {
					break;
				}
				pw.println("\r\n" + ((PacketStat) nat).toString());
			}
			pw.flush();
			pw.close();
			
			pw = Monitor.daePrintWriter("periodicReports",
					"AcnetPacket_Top_Peak_Statistics", "_Report", 1, 60);
			pw.println("Report begin: " + (new Date()));
			pw.println("ACNET packet report, top 50 nodes by peak packets/sec");
			rank = 0;
			TreeMap<Long, PacketStat> highestPacketsPerSecond = new TreeMap<Long, PacketStat>();
			for (PacketStat nat : statsForDump.allNodes.values()) {
				// Peak-rate ranking with the same rank-plus-scaled-rate key as the current-rate
				// report above.
				highestPacketsPerSecond.put( Long.valueOf(++rank + (nat.highestPacketsPerSecond * (long) (statsForDump.allNodes.size() + 1))), nat);
			}
			array = highestPacketsPerSecond.descendingMap().values().toArray();
			rank = 0;
			for (Object nat : array) {
				if (++rank > 50) {
					break;
				}
				pw.println("\r\n" + ((PacketStat) nat).toString());
			}
			pw.flush();
			pw.close();
			
			pw = Monitor.daePrintWriter("periodicReports",
					"AcnetPacket_Lowest_Up_Time_Statistics", "_Report", 1, 60);
			pw.println("Report begin: " + (new Date()));
			pw.println("ACNET packet report, 50 nodes by lowest up time");
			rank = 0;
			TreeMap<Integer, PacketStat> lowestUpTimeSeconds = new TreeMap<Integer, PacketStat>();
			for (PacketStat nat : statsForDump.allNodes.values()) {
				lowestUpTimeSeconds.put(new Integer((int) (nat.lastUpTimeMillis / 1000L)),nat); // up-time for this instantiation
			}
			// Ascending key order puts the shortest up times first.
			array = lowestUpTimeSeconds.values().toArray();
			rank = 0;
			for (Object nat : array) {
				if (++rank > 50) {
					break;
				}
				pw.println("\r\n" + ((PacketStat) nat).toString());
			}
			pw.flush();
			pw.close();
		}
	}

	/**
	 * reportStatistics. A diagnostic that the network seems right.
	 * 
	 * @return String, an entire report in a String.
	 */
	public static String reportStatistics() {
		// The counter goes up before the text is built, so its own line always prints with a value
		// of at least 1.
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub AcnetPacketStats:");
		// Each line appears only when its counter is nonzero or its text is non-null, keeping the
		// summary to values that have occurred.
		if (numCollectStatsUpdate != 0) {
			sb.append("\r\n\tnumCollectStatsUpdate: " + numCollectStatsUpdate);
		}
		if (numCollectStatsComplete != 0) {
			sb.append("\r\n\tnumCollectStatsComplete: " + numCollectStatsComplete);
		}
		if (numCollectStatsInProgress != 0) {
			sb.append("\r\n\tnumCollectStatsInProgress: " + numCollectStatsInProgress);
		}
		if (numCollectPacketStat != 0) {
			sb.append("\r\n\tnumAcnetPacketStat: " + numCollectPacketStat);
		}
		if (lastUpdateCollectStatsMillis != 0) {
			sb.append("\r\n\tlastUpdateCollectStatsMillis: "
					+ lastUpdateCollectStatsMillis);
		}
		if (AcnetPacketStats.numPacketStatConstructor != 0) {
			sb.append("\r\n\tnumPacketStatConstructor: " + numPacketStatConstructor);
		}

		if (numCountTimeouts != 0) {
			sb.append("\r\n\tnumCountTimeouts: " + numCountTimeouts);
		}
		if (numCountBadStatus != 0) {
			sb.append("\r\n\tnumCountBadStatus: " + numCountBadStatus);
		}
		if (AcnetPacketStats.lastTimeout != null) {
			sb.append("\r\n\tlastTimeout: " + lastTimeout);
		}
		if (AcnetPacketStats.lastBadStatus != null) {
			sb.append("\r\n\tlastBadStatus: " + lastBadStatus);
		}

		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		return sb.toString();
	}
	/**
	 * clearStatistics. Resets the static statistics counters.
	 */
	public static void clearStatistics() {
		// Resets only the static collector counters. Per-node PacketStat data and
		// numReportStatistics are kept.
		lastClearedStatistics = new Date();
		numCollectStatsUpdate = 0;
		numCollectStatsComplete = 0;
		numCollectStatsInProgress = 0;
		numCollectPacketStat = 0;
		lastUpdateCollectStatsMillis = 0;
		AcnetPacketStats.numPacketStatConstructor = 0;
		numCountTimeouts = 0;
		numCountBadStatus = 0;
		lastTimeout = null;
		lastBadStatus = null;
	}
}
