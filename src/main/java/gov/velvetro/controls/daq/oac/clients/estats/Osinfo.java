/*
 * Polls a directory of per-node osinfo text files every five minutes, parses each recent file for
 * CPU idle percent, packet counts and disk read/write/utilization figures, and queues them to a
 * client logging job, both per node and as totals under G:ALL. The constructor starts that logging
 * job and subscribes to the timer event, whose update callback drives readOsinfo. Each parsed node
 * also adds into an OsKey held in the static OsKeys map, which onTheHour ranks into top-ten tables
 * for a report file. The static sortBy field is shared state: it picks the metric for both the
 * comparator and OsKey.toString, so it must be set before each sort and print.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class for monitoring the osinfo files and writing
 *     periodic reports
 */
public class Osinfo implements DataEventObserver
{
	/**
	 * Gates every diagnostic println in the class and is shared by all instances; changed through
	 * setClassBugs.
	 */
	private static boolean	CLASSBUGS = false;
	
	/**
	 * These counters only ever increase; reportStatistics prints only the ones that are non-zero.
	 */
	private static int		numReadOsinfo = 0;
	private static int		numReadOsinfoExceptions = 0;
	private static int		numBufferedReaderFail = 0;
	private static int		numParseLineFail = 0;
	private static int		numSkipOlderThan = 0;
	/**
	 * Wall-clock length of the most recent readOsinfo pass in milliseconds, recorded even when the
	 * pass threw.
	 */
	private static long		lastProcessingMillis = 0;
	private static int		numReportStatistics = 0;
	private static Date		lastClearedStatistics = null;
	
	/**
	 * Per-node accumulators keyed by the node info's text form; entries are added by the OsKey
	 * constructor under this map's lock and removed only by onTheHour(0).
	 */
	private static HashMap<String, OsKey>	OsKeys = new HashMap<String, OsKey>();
	/**
	 * Read by both OsKeyComparator and OsKey.toString; onTheHour reassigns it before each sort and
	 * leaves it at SORT_BY_SERVER_UTIL afterwards.
	 */
	private static int		sortBy = 0;
		/**
		 * Metric codes for sortBy; the report walks all nine in this order, three per table.
		 */
		private static final int	SORT_BY_BUSY = 0;
		private static final int	SORT_BY_IN_PACKETS = 1;
		private static final int	SORT_BY_OUT_PACKETS = 2;
		private static final int	SORT_BY_LOGGER_READS = 3;
		private static final int	SORT_BY_LOGGER_WRITES = 4;
		private static final int	SORT_BY_LOGGER_UTIL = 5;
		private static final int	SORT_BY_SERVER_READS = 6;
		private static final int	SORT_BY_SERVER_WRITES = 7;
		private static final int	SORT_BY_SERVER_UTIL = 8;
		
	// read every 5 minutes
	private DataEvent		readEvent = new DeltaTimeEvent(300000L, false);
	/**
	 * Stays null if the constructor's setup throws before the item is built; readOsinfo then still
	 * parses files but queues nothing and accumulates no OsKey totals.
	 */
	private ClientLoggingItem
							clientLoggingItem = null;
	/**
	 * Used only to reach the client repository, so each node's busy percent is also stored there.
	 */
	private OpenAccessClientStub	oac = null;

	/**
	 * Construct an Osinfo object to update <code>OsKey</code>s
	 */
	public Osinfo(OpenAccessClientStub oac)
	{
		this.oac = oac;
		
		try
		{
			// The logging job runs as the engine user for ClientLogging. Any failure in this block
			// is only printed, and the timer subscription below still happens.
			DaqUser user = DaqWho.getEngineDaqUser("ClientLogging");
			
			ClientLoggingSource source = new ClientLoggingSource();
			ClientLoggingDisposition disposition = new ClientLoggingDisposition("EStats");
			
			clientLoggingItem = new ClientLoggingItem(false, disposition);
			DataEvent triggerEvent = new DefaultDataEvent();
			DaqJobControl control = new DaqJobControl();
			
			DaqJob job = new DaqJob(source, disposition, clientLoggingItem, triggerEvent, user, control);
			
			// Started here, before the timer subscription at the end of the constructor, so the
			// job is already running when readOsinfo first queues values.
			job.setLocalJob();
			job.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// From here on readOsinfo runs on each five-minute tick of readEvent, besides any direct
		// call.
		readEvent.addObserver(this);
	}

	/**
	 * The class launch method.
	 */
	public static void initializeOsinfo(Estats oac)
	{
		// The instance is not kept here; its work is driven by the timer subscription made in its
		// constructor.
		new Osinfo(oac);
	}
	
	/**
	 * Observer method.
	 */
	public void update(DataEvent event, DataEvent nextEventTime)
	{
		// Any other event this observer might be attached to is ignored.
		if(event == readEvent)
			readOsinfo();
	}
	
	/**
	 * Read the latest osinfo files and queue their values for client logging
	 */
	public void readOsinfo()
	{
		numReadOsinfo++;
		// A snapshot of the skip counter lets the end of the pass report how many files this pass
		// alone skipped.
		int iiStartSkipOlderThan = numSkipOlderThan;
		long startMillis = System.currentTimeMillis();
		
		try
		{
			// File.listFiles returns null for a missing directory or an I/O error; that is treated
			// as zero files, so nothing is queued, not even G:ALL.
			File fileDir = new File(Monitor.fileDirectory("osinfo"));
			File[] files = fileDir.listFiles();
			
			// Scratch buffer for one data line's tokens; a line with more than 64 tokens overflows
			// it, and reading of that file stops there.
			double[] value = new double[64];
			// Totals across all parsed files for the G:ALL entries; unlike the per-node values
			// below, they are not reset between files.
			double osinfoInSum = 0;
			double osinfoOutSum = 0;
			double osinfoLogRSum = 0;
			double osinfoLogWSum = 0;
			double osinfoLogUSum = 0;
			double osinfoSysRSum = 0;
			double osinfoSysWSum = 0;
			double osinfoSysUSum = 0;
			
			// Per-node values, zeroed again before each file is parsed.
			double in = 0;
			double out = 0;
			double logR = 0;
			double logW = 0;
			double logU = 0;
			double sysR = 0;
			double sysW = 0;
			double sysU = 0;

			// idleSum adds each parsed file's idle percent, and nActive starts at the file count
			// and drops for stale and excluded files; their ratio is the all-node idle average. A
			// file that cannot be opened still counts in nActive.
			int idleSum = 0;
			int nActive = 0;
			// One timestamp for the whole pass, shared by the per-node and G:ALL entries.
			long now = System.currentTimeMillis();
			
			int numFiles = 0;
			int idleStart = 0;
			int idleEnd = 0;
			int idle = 0;
			String idleString = null;
			if(files != null)
				numFiles = files.length;
			// Parallel arrays indexed like files.
			String[] nodeString = new String[numFiles];
			AcnetNodeInfo[] nodeInfo = new AcnetNodeInfo[numFiles];
			long[] lastModified = new long[numFiles];

			if(numFiles > 0)
			{
				nActive = numFiles;
				for (int ii = 0; ii < numFiles; ii += 1)
				{
					nodeString[ii] = files[ii].getName();
					try
					{
						// The node name is the file name up to its first dot, upper-cased and cut
						// to six characters; for example, clx12abc.txt becomes CLX12A. A name with
						// no dot makes substring throw, which leaves nodeInfo null for that file.
						nodeString[ii] = nodeString[ii].substring(0, nodeString[ii].indexOf('.')).trim().toUpperCase();
						if(nodeString[ii].length() > 6)
							nodeString[ii] = nodeString[ii].substring(0, 6);
						nodeInfo[ii] = AcnetNodeInfo.get(nodeString[ii]);
						// Unknown nodes are still parsed and added into the G:ALL sums and
						// idleSum, but they get no per-node entries and no OsKey.
						if(nodeInfo[ii] == null)
							System.out.println("Osinfo, no nodeInfo for " + nodeString[ii]);
					}
					catch(Exception e)
					{
						System.out.println("Osinfo, nodeInfo for " + nodeString[ii] + ": " + nodeInfo[ii]);
						nodeInfo[ii] = null;
					}
		
					lastModified[ii] = files[ii].lastModified();
				}

				if(CLASSBUGS)
				{
					for (int ii = 0; ii < numFiles; ii += 1)
					{
						System.out.println(files[ii] + ", " + new Date(lastModified[ii]));
					}
				}				
				Date now1 = new Date();
				// skip files not modified within the last 15 minutes
				long skipOlderThan = now1.getTime() - 900000L;
				if(CLASSBUGS)
					System.out.println("SortedDates, skipOlderThan: " + new Date(skipOlderThan));
				for (int ii = 0; ii < numFiles; ii += 1)
				{
					// Stale files add to numSkipOlderThan and are taken out of nActive, so they do
					// not dilute the idle average.
					if(lastModified[ii] < skipOlderThan)
					{
						numSkipOlderThan++;
						nActive--;
						if(CLASSBUGS)
							System.out.println("skipping " + (new Date(lastModified[ii])).toString());
						continue;
					}

					BufferedReader br = null;
					
					try
					{
						// An open failure is counted and the file is skipped; no reader exists, so
						// nothing is closed.
						FileReader fr = new FileReader(files[ii]);
						br = new BufferedReader(fr);
					}
					catch (Exception e)
					{
						numBufferedReaderFail++;
						System.out.println("osInfo, cannot read file: " + files[ii] + ", " + e);
						e.printStackTrace();
						continue;
					}
					
					// These two names are opened but never parsed and are dropped from nActive;
					// the exclusion applies only when the name resolved to a node info.
					if((nodeInfo[ii] != null) && ("NOVA".equals(nodeString[ii]) || "B0DAP6".equals(nodeString[ii])))
						nActive--;
					else
					{
						{
							String s = null;
							// Any exception escaping this block is counted as a parse failure for
							// this file only; the loop goes on to the next file.
							try
							{
								in = 0;
								out = 0;
								logR = 0;
								logW = 0;
								logU = 0;
								sysR = 0;
								sysW = 0;
								sysU = 0;
								
								idle = 0;
								// Stays true unless at least one recognized line parses. A file
								// with none of the headers gives no per-node output, yet it still
								// counts in nActive with an idle of zero.
								boolean	skipThisNode = true;
								// The loop ends only at end of file or at the break below.
								while ((s = br.readLine()) != null)
								{
									if(s.indexOf("CPU idle") != -1)
									{
										// start with something like: CPU idle          95% idle
										idleStart = s.indexOf("CPU idle") + 9;
										// Skips the label plus one character, then one more if
										// that is a space. For example, in "CPU idle  95% idle"
										// the start moves from 9 to 10 and the substring up to '%'
										// is 95. Float parsing trims any spaces that remain.
										if(s.charAt(idleStart) == ' ')
											idleStart++;
										idleEnd = s.indexOf('%');
										idleString = s.substring(idleStart, idleEnd);
										// Fractional percentages are truncated; 95.7 becomes 95.
										idle = (new Float(idleString)).intValue();
										idleSum += idle;
										skipThisNode = false;
										// Reading continues, and any later CPU idle line
										// overwrites idle and adds to idleSum again.
										continue;
									}
		
									// The header line has no numbers. Reading its data line here
									// consumes it, so the loop does not test it against the
									// headers.
									if(s.indexOf("IN-packets") != -1)
									{
										// the packet values follow on the next line
										s = br.readLine();
										if(s != null)
											try
											{
												// Tokens are split on tabs and spaces. The fill
												// zeros slots left over from an earlier line, so
												// missing tokens read as zero. For example, "120 3
												// 80" gives in 120 and out 80, and the middle token
												// is unused.
												StringTokenizer	st = new StringTokenizer(s, "\t ");
												
												int ii2 = 0;
												Arrays.fill(value, 0);
												while(st.hasMoreTokens())
													value[ii2++] = (new Double(st.nextToken())).doubleValue();											
												in = value[0];
												out = value[2];
												osinfoInSum += in;
												osinfoOutSum += out;
												skipThisNode = false;
												// On success the loop continues. If the data line is
												// null or a parse fails, control falls through to
												// the break.
												continue;
											}
											catch(Exception e)
											{
												System.out.println(nodeInfo[ii].toString() + ", " + nodeString[ii] + ", " + e);
												e.printStackTrace();
											}
									}
									else
									{
										// lines matching neither header are ignored
										if(s.indexOf("rps wps") == -1)
											continue;
										// start with something like: rps wps utl.      rps wps utl.
										s = br.readLine();
										if(s != null)
											try
											{
												// Expects four read/write/utilization triples. For
												// example, "1 2 3 4 5 6 7 8 9 10 11 12" gives logR
												// 1, logW 2 and logU 3, then sysR 4+7+10=21, sysW
												// 5+8+11=24 and sysU 6+9+12=27.
												StringTokenizer	st = new StringTokenizer(s, "\t ");
												int ii2 = 0;
												Arrays.fill(value, 0);
												while(st.hasMoreTokens())
													value[ii2++] = (new Double(st.nextToken())).doubleValue();												
												// Logger items
												logR = value[0];
												logW = value[1];
												logU = value[2];
												// Remaining groups, summed together
												sysR = value[3] + value[6] + value[9];
												sysW = value[4] + value[7] + value[10];
												sysU = value[5] + value[8] + value[11];
												
												osinfoLogRSum += logR;
												osinfoLogWSum += logW;
												osinfoLogUSum += logU;
												osinfoSysRSum += sysR;
												osinfoSysWSum += sysW;
												osinfoSysUSum += sysU;
												skipThisNode = false;
												continue;
											}
											catch(Exception e)
											{
												System.out.println(nodeInfo[ii].toString() + ", " + nodeString[ii] + ", osInfo: " + s + ", " + e);
												e.printStackTrace();
											}
									}
									// Reached only after a header whose data line is absent or
									// unparsable; it ends this file's reading and keeps whatever
									// was parsed before.
									break;
								}
								if(skipThisNode)
								{
									if(CLASSBUGS)
										System.out.println("Osinfo, skipThisNode: " + nodeString[ii]);
								}
								else
								{
									if(CLASSBUGS)
										System.out.println(nodeInfo[ii] + ":" + nodeString[ii]
								                    + ", idle: " + idle
								                    + ", in: " + in + ", out: " + out
								                    + ", lr: " + logR + ", lw: " + logW + ", lu: " + logU
								                    + ", sr: " + sysR + ", sw: " + sysW + ", su: " + sysU
								                    );
									// Each value goes out twice. The fixed G: names are stamped
									// now plus ii seconds, so entries from different files get
									// distinct times. The node's own G:<node>[n] names use the
									// pass time.
									if(nodeInfo[ii] != null && clientLoggingItem != null)
									{
										clientLoggingItem.queue("G_NODE", new Date(now + ii * 1000), nodeInfo[ii].getTrunkNode());
										clientLoggingItem.queue("G:BUSY", new Date(now + ii * 1000), (100.00 - idle));
										clientLoggingItem.queue("G:PKTR", new Date(now + ii * 1000), in);
										clientLoggingItem.queue("G:PKTW", new Date(now + ii * 1000), out);
										clientLoggingItem.queue("G:DISKR", new Date(now + ii * 1000), logR);
										clientLoggingItem.queue("G:DISKW", new Date(now + ii * 1000), logW);
										clientLoggingItem.queue("G:DISKU", new Date(now + ii * 1000), logU);
										clientLoggingItem.queue("G:SYSR", new Date(now + ii * 1000), sysR);
										clientLoggingItem.queue("G:SYSW", new Date(now + ii * 1000), sysW);
										clientLoggingItem.queue("G:SYSU", new Date(now + ii * 1000), sysU);
								
										String key = "G:" + nodeInfo[ii];
										Date ts = new Date(now);
										
										try
										{
											// Also writes the busy percent into this key's client
											// repository entry if one exists; any failure here is
											// swallowed so the logging continues.
											OpenAccessClientReadingSettingData oacrsd = (OpenAccessClientReadingSettingData) oac.getClientRepository().getClientData(key, 12);
											if(oacrsd != null)
												oacrsd.putScaled(100.00 - idle);
										}
										catch(Exception e){}
										
										clientLoggingItem.queue(key, ts, 100.00 - idle);
										clientLoggingItem.queue(key + "[1]", ts, in);
										clientLoggingItem.queue(key + "[2]", ts, out);
										clientLoggingItem.queue(key + "[3]", ts, logR);
										clientLoggingItem.queue(key + "[4]", ts, logW);
										clientLoggingItem.queue(key + "[5]", ts, logU);
										clientLoggingItem.queue(key + "[6]", ts, sysR);
										clientLoggingItem.queue(key + "[7]", ts, sysW);
										clientLoggingItem.queue(key + "[8]", ts, sysU);
										
										// The first sighting of a node creates and registers its
										// accumulator; the sums then grow each pass until
										// onTheHour(0) clears the map.
										OsKey osKey = getOsKey(nodeInfo[ii].toString());
										++osKey.count;
										osKey.busyPercent += 100 - idle;
										osKey.inPackets += in;
										osKey.outPackets += out;
										osKey.loggerReads += logR;
										osKey.loggerWrites += logW;
										osKey.loggerUtil += logU;
										osKey.serverReads += sysR;
										osKey.serverWrites += sysW;
										osKey.serverUtil += sysU;
									}
								}
							}
							catch(Exception e)
							{
								// Prints the idle-parsing state alongside the failing line, since
								// an idle header without a '%' or with a bad number ends up here.
								numParseLineFail++;
								System.out.println("osInfo, cannot parse: " + s + ", " + e);
								System.out.println("idleIndex: " + idleStart + ", percentIndex: " + idleEnd + ", idleString: " + idleString + ", idlePercent: " + idle);
								System.out.println("nodeInfos[ii]: " + nodeInfo[ii] + ", item: " + clientLoggingItem);
								e.printStackTrace();
							}
						}
					}
					// Closes the reader for parsed, excluded and failed-parse files alike; stale
					// and unopened files never reach this line.
					try { br.close(); } catch(Exception e){}
				}
				
				try
				{
					if(clientLoggingItem != null)
					{
						String key = "G:ALL";
						Date ts = new Date(now);
								
						// Integer division truncates the idle average before the subtraction; for
						// example, idleSum 271 over nActive 3 gives 90 and a G:ALL busy of 10.
						// With nActive at zero the division throws, and the catch below drops
						// every G:ALL entry for this pass.
						clientLoggingItem.queue(key, ts, 100.00 - (double) (idleSum / nActive));
						clientLoggingItem.queue(key + "[1]", ts, osinfoInSum);
						clientLoggingItem.queue(key + "[2]", ts, osinfoOutSum);
						clientLoggingItem.queue(key + "[3]", ts, osinfoLogRSum);
						clientLoggingItem.queue(key + "[4]", ts, osinfoLogWSum);
						clientLoggingItem.queue(key + "[5]", ts, osinfoLogUSum);
						clientLoggingItem.queue(key + "[6]", ts, osinfoSysRSum);
						clientLoggingItem.queue(key + "[7]", ts, osinfoSysWSum);
						clientLoggingItem.queue(key + "[8]", ts, osinfoSysUSum);
					}						
				}
				catch(Exception e)
				{
					System.out.println("Osinfo " + e);
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			numReadOsinfoExceptions++;
			System.out.println("readOsinfo " + e);
			e.printStackTrace();
		}
		// Measured after the outer catch, so failed passes are timed as well.
		lastProcessingMillis = System.currentTimeMillis() - startMillis;
		if(CLASSBUGS)
			System.out.println("Osinfo, done in " + (System.currentTimeMillis() - startMillis));

		if(CLASSBUGS && (numSkipOlderThan - iiStartSkipOlderThan > 0))
			System.out.println("Osinfo, skipped " + (numSkipOlderThan - iiStartSkipOlderThan));
	}

	/**
	 * Write the periodic report
	 */
	public static void onTheHour(int yesterday)
	{
		// A yesterday of zero titles the report Yesterday and clears OsKeys at the end; any other
		// value titles it Daily and keeps the totals.
		String title = "Daily";
		if(yesterday == 0)
			title = "Yesterday";
		
		// Holding the map's lock stops OsKey constructors from adding entries while the values are
		// copied, sorted and finally cleared.
		synchronized(OsKeys)
		{
			PrintWriter reportPrintWriter = Monitor.daePrintWriter("periodicReports", "OsInfo_" + title + "_Statistics", "_Report", 1, 60);
			reportPrintWriter.println("Top ten report begin: " + new Date() + "\r\n");

			int count = 0;
			int nextColumn = 0;
			// Eleven slots hold a heading and then up to ten ranked entries. With fewer than ten
			// nodes, the unused slots stay null and print as the text null when the rows are
			// joined.
			String[] busyColumn = new String[11];
			busyColumn[nextColumn++] = "Percent busy:\t";

			// Must be set before both the sort and the toString calls, since both read it; each
			// column then shows the metric it was ranked by.
			sortBy = SORT_BY_BUSY;
			List<OsKey> topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
			
			Iterator<OsKey> iterator = topTenList.iterator();
			// count is incremented before the test, so at most ten entries fill slots 1 to 10.
			while (iterator.hasNext() && ++count <= 10)
				busyColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";

			count = 0;
			nextColumn = 0;
			String[] inColumn = new String[11];
			inColumn[nextColumn++] = "Input packets:\t";

			sortBy = SORT_BY_IN_PACKETS;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
			
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				inColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";

			count = 0;
			nextColumn = 0;
			String[] outColumn = new String[11];
			outColumn[nextColumn++] = "Output packets:\t";

			sortBy = SORT_BY_OUT_PACKETS;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
			
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				outColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
			
			// Each row joins slot ii of the three columns, giving a heading row followed by ten
			// ranked rows side by side.
			for(int ii = 0; ii < 11; ++ii)
				reportPrintWriter.println(busyColumn[ii] + inColumn[ii] + outColumn[ii]);
			
			reportPrintWriter.println();

			count = 0;
			nextColumn = 0;
			String[] loggerReadsColumn = new String[11];
			loggerReadsColumn[nextColumn++] = "Logger reads:\t";
							
			// The second table repeats the same pattern for the three logger metrics.
			sortBy = SORT_BY_LOGGER_READS;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
								
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				loggerReadsColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
							
			count = 0;
			nextColumn = 0;
			String[] loggerWritesColumn = new String[11];
			loggerWritesColumn[nextColumn++] = "Logger writes:\t";
	
			sortBy = SORT_BY_LOGGER_WRITES;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
	
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				loggerWritesColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
									
			count = 0;
			nextColumn = 0;
			String[] loggerUtilColumn = new String[11];
			loggerUtilColumn[nextColumn++] = "Logger util:\t";
							
			sortBy = SORT_BY_LOGGER_UTIL;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
								
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				loggerUtilColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
							
			for(int ii = 0; ii < 11; ++ii)
				reportPrintWriter.println(loggerReadsColumn[ii] + loggerWritesColumn[ii] + loggerUtilColumn[ii]);
			
			reportPrintWriter.println();

			count = 0;
			nextColumn = 0;
			String[] serverReadsColumn = new String[11];
			serverReadsColumn[nextColumn++] = "Server reads:\t";
									
			// The third table covers the summed server metrics.
			sortBy = SORT_BY_SERVER_READS;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
										
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				serverReadsColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
									
			count = 0;
			nextColumn = 0;
			String[] serverWritesColumn = new String[11];
			serverWritesColumn[nextColumn++] = "Server writes:\t";
			
			sortBy = SORT_BY_SERVER_WRITES;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
			
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				serverWritesColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
									
			count = 0;
			nextColumn = 0;
			String[] serverUtilColumn = new String[11];
			serverUtilColumn[nextColumn++] = "Server util:\t";
									
			sortBy = SORT_BY_SERVER_UTIL;
			topTenList = new LinkedList<OsKey>(OsKeys.values());
			Collections.sort(topTenList, new OsKeyComparator());
										
			iterator = topTenList.iterator();
			while (iterator.hasNext() && ++count <= 10)
				serverUtilColumn[nextColumn++] = (iterator.next()).toString() + "\t\t";
										
			for(int ii = 0; ii < 11; ++ii)
				reportPrintWriter.println(serverReadsColumn[ii] + serverWritesColumn[ii] + serverUtilColumn[ii]);
			
			reportPrintWriter.println();
										
			reportPrintWriter.flush();
			reportPrintWriter.close();
			// Clearing after the report restarts every average from empty for the next period.
			if(yesterday == 0)
				OsKeys.clear();
		}
	}
	
	/**
	 * Enable/disable extra logging to the standard out.
	 */
	public static void setClassBugs(boolean bugs)
	{
		CLASSBUGS = bugs;
	}
	
	/**
	 * Boolean property is true when extra logging to the standard out is enabled. 
	 */
	public static boolean isClassBugs()
	{
		return CLASSBUGS;
	}

	/**
	 * Return status
	 */
	public static String reportStatistics()
	{
		// Every status call also writes a Daily report of the current totals, without clearing
		// them.
		onTheHour(1);
		numReportStatistics++;
		
		StringBuffer sb = new StringBuffer();

		sb.append("\r\nOsinfo:");
		// Only non-zero counters, and lastClearedStatistics only when it is set, appear in the
		// returned text.
		if(numReadOsinfo != 0)
			sb.append("\r\n\tnumReadOsinfo: " + numReadOsinfo);
		if(numReadOsinfoExceptions != 0)
			sb.append("\r\n\tnumReadOsinfoExceptions: " + numReadOsinfoExceptions);
		if(numBufferedReaderFail != 0)
			sb.append("\r\n\tnumBufferedReaderFail: " + numBufferedReaderFail);
		if(numParseLineFail != 0)
			sb.append("\r\n\tnumParseLineFail: " + numParseLineFail);
		if(numSkipOlderThan != 0)
			sb.append("\r\n\tnumSkipOlderThan: " + numSkipOlderThan);
		if(lastProcessingMillis != 0)
			sb.append("\r\n\tlastProcessingMillis: " + lastProcessingMillis);
		if(lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		return sb.toString();
	}

	/**
	 * On a miss, a new OsKey is built, and its constructor puts it into OsKeys under the map's
	 * lock, so the returned key is already registered.
	 */
	public OsKey getOsKey(String engine)
	{
		OsKey result = OsKeys.get(engine);
		if(result == null)
			result = new OsKey(engine);
		return result;
	}
	
	/**
	 * Running sums per node plus a sample count, so each reported figure is a sum divided by
	 * count. As an inner class it is built through an Osinfo instance, which is why getOsKey is an
	 * instance method.
	 */
	private class OsKey
	{
		private String engine = "";
		
		private int count = 0;
		private double inPackets = 0;
		private double outPackets = 0;
		private double loggerReads = 0;
		private double loggerWrites = 0;
		private double loggerUtil = 0;
		private double serverReads = 0;
		private double serverWrites = 0;
		private double serverUtil = 0;
		
		private int busyPercent = 0;
		
		public OsKey(String engine)
		{
			this.engine = engine;
			synchronized(Osinfo.OsKeys)
			{
				Osinfo.OsKeys.put(engine, this);
			}
		}
		
		/**
		 * Shows the average of the metric chosen by sortBy, truncated to an integer; a count of
		 * zero divides by one. For example, busyPercent 250 over count 3 prints 83. An unknown
		 * sortBy prints only the name.
		 */
		public String toString()
		{
			int divCount = count;
			if(divCount == 0)
				++divCount;
			
			if(sortBy == SORT_BY_BUSY)
				return engine + ": " + (busyPercent / divCount);
			
			if(sortBy == SORT_BY_IN_PACKETS)
				return engine + ": " + (int) (inPackets / divCount);
			
			if(sortBy == SORT_BY_OUT_PACKETS)
				return engine + ": " + (int) (outPackets / divCount);
			
			if(sortBy == SORT_BY_LOGGER_READS)
				return engine + ": " + (int) (loggerReads / divCount);

			if(sortBy == SORT_BY_LOGGER_WRITES)
				return engine + ": " + (int) (loggerWrites / divCount);

			if(sortBy == SORT_BY_LOGGER_UTIL)
				return engine + ": " + (int) (loggerUtil / divCount);

			if(sortBy == SORT_BY_SERVER_READS)
				return engine + ": " + (int) (serverReads / divCount);

			if(sortBy == SORT_BY_SERVER_WRITES)
				return engine + ": " + (int) (serverWrites / divCount);

			if(sortBy == SORT_BY_SERVER_UTIL)
				return engine + ": " + (int) (serverUtil / divCount);

			return engine;
		}
	}

	/**
	 * Orders keys by descending per-sample average of the sortBy metric. The difference is
	 * truncated to int, so averages less than one apart compare equal; for example, 5.7 and 5.2
	 * give 0. Collections.sort is stable and keeps such ties in the order the map's values were
	 * copied. An unrecognized sortBy falls back to case-insensitive name order.
	 */
	static class OsKeyComparator implements Comparator<OsKey> 
	{
	    public int compare(OsKey osKey1, OsKey osKey2)
	    {
	    	int c1 = osKey1.count;
	    	int c2 = osKey2.count;
			if(c1 == 0)
				c1++;
			if(c2 == 0)
				c2++;
	    	
	        if(sortBy == SORT_BY_BUSY)
	     	   return ((osKey2.busyPercent / c2) - (osKey1.busyPercent / c1));
	        
	        if(sortBy == SORT_BY_IN_PACKETS)
	     	   return (int) ((osKey2.inPackets / c2) - (osKey1.inPackets / c1));
	        
	        if(sortBy == SORT_BY_OUT_PACKETS)
	     	   return (int) ((osKey2.outPackets / c2) - (osKey1.outPackets / c1));
	        
	        if(sortBy == SORT_BY_LOGGER_READS)
	     	   return (int) ((osKey2.loggerReads / c2) - (osKey1.loggerReads / c1));
	        
	        if(sortBy == SORT_BY_LOGGER_WRITES)
	     	   return (int) ((osKey2.loggerWrites / c2) - (osKey1.loggerWrites / c1));
	        
	        if(sortBy == SORT_BY_LOGGER_UTIL)
	     	   return (int) ((osKey2.loggerUtil / c2) - (osKey1.loggerUtil / c1));
	        
	        if(sortBy == SORT_BY_SERVER_READS)
	     	   return (int) ((osKey2.serverReads / c2) - (osKey1.serverReads / c1));
	        
	        if(sortBy == SORT_BY_SERVER_WRITES)
	     	   return (int) ((osKey2.serverWrites / c2) - (osKey1.serverWrites / c1));
	        
	        if(sortBy == SORT_BY_SERVER_UTIL)
	     	   return (int) ((osKey2.serverUtil / c2) - (osKey1.serverUtil / c1));
	        
	        return osKey1.engine.compareToIgnoreCase(osKey2.engine);
	    }
	}
}
