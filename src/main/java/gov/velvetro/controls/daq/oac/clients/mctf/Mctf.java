/*
 * Bridges control-system devices to OPC server tags through a pool of OPCClient threads and keeps
 * that pool alive. When a download completes, every repository entry is keyed as trimmed
 * upper-case device name plus "_" plus property index, mapped to its ForeignDevice, and assigned
 * to a thread name "T_n" in batches of 40 tags. A timer then calls update(), which restarts dead
 * clients and counts failed passes; after four unhealthy passes in a row it asks for a failover
 * and exits the process. Repository updates copy OPC values into each entry through
 * beforeReturningDataOld, and settings go through beforeUserSettingData to either a command on the
 * control device or a tag write. All maps and flags are static and shared by every instance, and
 * they are rebuilt whenever clientDownloadComplete runs while _initialized is false.
 */
package gov.velvetro.controls.daq.oac.clients.mctf;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepositoryUpdate;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.nmlopc.Nmlopc;
import gov.velvetro.controls.daq.oac.clients.opcoac.AESEncryptor;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.Config;

import org.jinterop.dcom.core.JIVariant;

	/**
	 * Implements the read, setting and repository-update callbacks that connect device entries to
	 * OPC clients; the constructor records the newest instance in the static thisClient.
	 */
	public class Mctf
	extends
	OpenAccessClientStub
	implements
	DbServer.Constants,
	BeforeReadObserver, BeforeUserSettingObserver,
	OpenAccessClientDataRepositoryUpdate
	{
			/**
			 * Recorded by setClassBugs and returned by isClassBugs; it does not change the log
			 * level itself.
			 */
			static boolean classBugs = true;
			/**
			 * Makes clientDownloadComplete build the maps and timer only once; failOverOPCServer
			 * clears it so the next download rebuilds everything.
			 */
			static boolean _initialized = false;
			static int numReportStatistics = 0;
			static int numStub = 0;
			static int numDownloadComplete = 0;
			static int numActivation = 0;
			static int numTermination = 0;
			/**
			 * Stays -1 until update first finds a dead client; after that it holds the wall-clock
			 * millis of the latest detection.
			 */
			static long _opcDeadTime = -1;
			/**
			 * Set by the CMD_FORCE_RESTART setting; update reads it once at the start of a pass
			 * and then clears it.
			 */
			static boolean _forceRestart = false;
			/**
			 * Loaded from the database; while it is still empty, every key starts with it during
			 * the download match.
			 */
			static String acnetControlDevice = "";
			/**
			 * Status, server-id and uptime names are matched as prefixes of the "NAME_prop" keys,
			 * so any property of these devices matches.
			 */
			static String acnetStatusDevice = "F:CTFSTA";
			static String acnetSrvIdDevice = "F:MCTF";
			static String acnetUptimeDevice = "F:CTFUPT";
			static String alertEmails = "";
			/**
			 * Parsed as a float in clientDownloadComplete; null or unparsable text leaves the rate
			 * at 1 Hz.
			 */
			static String updateFreqInHzString = null;
			static String opcServer = null;
			/**
			 * Holds 0 whenever the opc_server_id column is missing or not an integer.
			 */
			static int opcServerId = 0;
			static String oacId = "Mctf";
			/**
			 * Only 1 (WARNING), 2 (INFO) and 3 (FINE) are produced by setClassBugs.
			 */
			public static int verbose = 2;
			
			/**
			 * Set to 0 by the constructor and to 1 by update once a pass finds no dead client.
			 */
			public static volatile int alarmScanning = 0;
			/**
			 * Dead-client count from the previous update pass; -1 makes the first pass count as
			 * healthy whatever it finds.
			 */
			public static int lastTotalDead = -1;
			/**
			 * Number of consecutive unhealthy passes; update fails over once it exceeds 3.
			 */
			public static int retryCount = -1;
			public static long oacStartTime = 0;
			
			/**
			 * Thread name such as "T_0" mapped to the OPCClient that serves that thread's tag
			 * batch; the whole map is replaced on each full download.
			 */
			static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
			static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
			/**
			 * Keyed as trimmed upper-case device name + "_" + property index, for example a device
			 * "f:ctfupt " with property 12 gives "F:CTFUPT_12".
			 */
			protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
			/**
			 * Same key as the tag map, giving the thread name whose client holds the tag; reads
			 * and settings use it to pick the OPCClient.
			 */
			protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();
			/**
			 * Keys already registered with addObserver, so a repeated entry is not registered
			 * twice.
			 */
			static ArrayList<String> observedList = new ArrayList<String>();
			protected OpenAccessClientDataRepository oacdRepository = null;
			static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
			static long lastActiveReadMapScanTime = 0;
			/**
			 * Thread name mapped to its tag names, at most 40 each; update walks this map's key
			 * set to decide which clients must exist.
			 */
			static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
			private ArrayList<String> _incrementalTagList = new ArrayList<String>();
			/**
			 * Passed to every OPCClient created by startOPCClient.
			 */
			private static boolean autoUpdateData = true;
			
			/**
			 * Steps verbose up on true and down on false, wrapping inside 1..3: at 3, true gives 4
			 * and wraps to 1 (WARNING); at 1, false gives 0 and wraps to 3 (FINE). The logger
			 * level follows the new value, and classBugs is stored last.
			 */
			public static void setClassBugs(boolean isClassBugs) {
				if (isClassBugs) verbose++; else verbose--;
				if (verbose > 3) verbose = 1;
				if (verbose < 1) verbose = 3;
				System.out.println("setVerboseLevel=" + verbose);
				
				if (verbose == 3) {
					log.setLevel(java.util.logging.Level.FINE);
					System.out.println("setLogLevel=FINE");
				} else if (verbose == 2) {
					log.setLevel(java.util.logging.Level.INFO);
					System.out.println("setLogLevel=INFO");
				} else if (verbose == 1) {
					log.setLevel(java.util.logging.Level.WARNING);
					System.out.println("setLogLevel=WARNING");
				} else {
					System.out.println("invalid verbose level. no logLevel change");
				}

				classBugs = isClassBugs;
			}
			
			public static boolean isClassBugs() {
				return classBugs;
			}

			/**
			 * Set to 2 while update is in its failover branch and back to 0 otherwise.
			 */
			public static int opcStatus = 0;
			/**
			 * Together with lastNumDownloadComplete, this throttles the restart and failover
			 * commands in beforeUserSettingData.
			 */
			public static long lastDownloadInMillis = 0;
			public static int lastNumDownloadComplete = 0;

			
			/**
			 * Runs update() on its own thread; a task is scheduled only when a download finishes
			 * initialization.
			 */
			Timer periodicUpdater = new Timer();
			
			static Logger log;
			static Handler logHandler;
			static {
				log = Logger.getLogger("Mctf");
				logHandler = new ConsoleHandler();
				try {
					logHandler.setLevel(Level.FINE);
					log.setLevel(Level.INFO);
					log.addHandler(logHandler);
				} catch (Throwable x0) {
					System.out.println("static setup log exception:" + x0.getMessage());
					x0.printStackTrace();
				}
			}
			
			@Override
			public void finalize(){
				pln("finalize called()");
			   thisClient = null;
			}

			@Override
			public DataSource getClientDownloadSource() {
				pln("getClientDownloadSource");
				return null;
			}

			@Override
			public String clientStatistics() {
				pln("clientStatistics()");
				return reportStatistics();
			}

			/**
			 * Convenience method.
			 * 
			 * @param s
			 */
			protected static void pln(final Object s) {
				System.out.println(s);
			}

			/**
			 * @return the activeReadMap
			 */
			public static ConcurrentHashMap<String, Long> getActiveReadMap() {
				return activeReadMap;
			}

			/**
			 * @param map
			 *            the activeReadMap to set
			 */
			public static void setActiveReadMap(ConcurrentHashMap<String, Long> map) {
				activeReadMap = map;
			}

			/**
			 * @return the lastActiveReadMapScanTime
			 */
			public static long getLastActiveReadMapScanTime() {
				return lastActiveReadMapScanTime;
			}

			/**
			 * @param t
			 *            the lastActiveReadMapScanTime to set
			 */
			public static void setLastActiveReadMapScanTime(long t) {
				lastActiveReadMapScanTime = t;
			}

			/**
			 * Returns null for a thread name that has no batch; update passes the result straight
			 * to startOPCClient.
			 */
			public ArrayList<String> getOPCTagList(String threadName) {
				return _OPCTagListMap.get(threadName);
			}
			
			/**
			 * A null argument becomes an empty list, so getIncrementalTagList never returns null.
			 */
			public void setIncrementalTagList(ArrayList<String> theList) {
				_incrementalTagList = theList;
				if (_incrementalTagList == null) _incrementalTagList = new ArrayList<String>();
			}
			
			public ArrayList<String> getIncrementalTagList() {
				return _incrementalTagList;
			}

	/**
	 * @return the _opcDeadTime
	 */
	public static long getOPCDeadTime() {
		return _opcDeadTime;
	}

	/**
	 * @param deadTime
	 *            the _opcDeadTime to set
	 */
	public static void setOPCDeadTime(long deadTime) {
		_opcDeadTime = deadTime;
	}
	
	public static boolean forceRestart() {
		return _forceRestart;
	}
	
	public static void doForceRestart(boolean b) {
		_forceRestart = b;
	}

	/**
	 * Integer commands written to the control device; CMD_MAP supplies their names for logging and
	 * as the failover reason, and an unknown value maps to null.
	 */
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_FORCE_FAIL_OVER = 9998;
	public static final int CMD_LOG_LEVEL_WARN = 0x01;
	public static final int CMD_LOG_LEVEL_INFO = 0x02;
	public static final int CMD_LOG_LEVEL_FINE = 0x03;
	public static final HashMap<Integer,String> CMD_MAP = new HashMap<Integer,String>();
	static {
		CMD_MAP.put(Integer.valueOf(CMD_FORCE_RESTART), "CMD_FORCE_RESTART");
		CMD_MAP.put(Integer.valueOf(CMD_FORCE_FAIL_OVER), "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(Integer.valueOf(CMD_LOG_LEVEL_WARN), "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(Integer.valueOf(CMD_LOG_LEVEL_INFO), "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(Integer.valueOf(CMD_LOG_LEVEL_FINE), "CMD_LOG_LEVEL_FINE");
	}

	/**
	 * Runs on the timer thread. Each dead client counts once per pass, even if its restart
	 * succeeds. Example: dead counts 2,2,2,2,2 on successive passes give retryCount 0 (the first
	 * pass has lastTotalDead -1), then 1, 2, 3 and 4; the fifth pass exceeds 3 and enters
	 * failover. A pass with fewer dead than the one before resets the count to 0.
	 */
	protected void update() {
		try {
			// Skips the whole pass when the repository has no entries iterator, so no client is
			// checked or restarted.
			if (oacdRepository.getClientDataEntries() == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}
			OPCClient tmpOPCclientControl = null;
			Timestamp stamp = new Timestamp(System.currentTimeMillis());
			int total_dead = 0;

			Set<String> threadSet =  _OPCTagListMap.keySet();
			
			boolean forced = forceRestart();
			Iterator<String> threadIter = threadSet.iterator();
			while (threadIter.hasNext()) {
				String threadName = null;
				try {
					threadName = threadIter.next();

					if (!threadName.startsWith("T_1")) {
					}

					OPCClient opcc = opcclientMap.get(threadName);
					// A client counts as dead when the force flag was set at pass start, when none
					// is mapped for the thread, or when it is no longer alive.
					if (forced || opcc == null || !opcc.isAlive()) {
						total_dead++;
						setOPCDeadTime(System.currentTimeMillis());
						log.warning("Mctf: opc down, re-establish");
						if (opcc != null) opcc.shutdown();
						opcc = null;
						log.fine("Mctf: opc down, pause 5 sec");
						// The pause is per dead thread and runs on the timer thread;
						// Timer.schedule with a period is fixed-delay, so with three dead threads
						// the next pass starts at least 15 s later.
						Thread.sleep(5000);
						log.fine("Mctf: opc down, re-start opcclient");
						// The force flag is cleared on the first thread handled; it was read at the
						// pass start, so a forced restart still recycles every thread.
						doForceRestart(false);
						OPCClient tmpOPCclientNX = startOPCClient(threadName, getOPCTagList(threadName));
						// The map entry is replaced only by a live client; otherwise the shut-down
						// client stays and is counted dead again on the next pass.
						if (tmpOPCclientNX != null && tmpOPCclientNX.isAlive()) {
							opcclientMap.put(threadName, tmpOPCclientNX);
							log.fine("Mctf: opc down, re-start opcclient OK");
						}
						log.fine("Mctf: opc re-start client done");
					}
				} catch (Throwable x1) {
					log.log(Level.SEVERE, "" + threadName + ": startOPCClient failed", x1);
				}
			}
			
			log.fine("totalDead=" + total_dead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);

			// A pass is healthy when nothing is dead, when it is the first pass, or when fewer
			// clients are dead than in the previous pass.
			if (total_dead == 0 || lastTotalDead == -1 || total_dead < lastTotalDead) {
				retryCount = 0;
				if (total_dead == 0) {
					log.fine("startAlarmScan()");
					// The alarm scan is started on every pass where all clients are alive, not
					// just the first.
					getClientAlarmMonitor().startAlarmScan();
					alarmScanning = 1;
				}
			} else {
				retryCount++;
				log.warning("Unhealthy: totalDead=" + total_dead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
				System.out.println("P:Unhealthy: totalDead=" + total_dead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
			}
			
			// Stored before the threshold check, so the failover log lines show the current count
			// as both values.
			lastTotalDead = total_dead;
			
			// A count above 3 means four unhealthy passes in a row.
			if (retryCount > 3) {
				log.severe("Switch to other: totalDead=" + total_dead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
				System.out.println("P:Switch to other: totalDead=" + total_dead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
				
				opcStatus = 2;
				
				try { Thread.sleep(3000); } catch (Throwable x1) {}
				// Reloads the active database row before the failover lookup.
				getParametersFromDB();
				
				String emailsTo = alertEmails;
				if (emailsTo != null && emailsTo.trim().length() > 0) {
					emailsTo = emailsTo.trim() + ",alerts@mail.example";
				}
				
				String newServer = null;
				try {
					// A null answer, or one equal to the current opcServer after trimming and
					// ignoring case, means there is nowhere to switch; the counters reset and the
					// process keeps running.
					newServer = Nmlopc.failOverOPCServer(oacId);
					if (newServer == null || newServer.trim().equalsIgnoreCase(opcServer)) {
						retryCount = 0;
						lastTotalDead = 0;
						log.severe("Switch to other: no fallback server for current=" + opcServer + "| no restart");
						System.out.println("P:Switch to other: no fallback server for current=" + opcServer + "| no restart");
						opcStatus = 0;
						return;
					}
				} catch (Throwable x989) {
					x989.printStackTrace();
				}
				log.warning("RestartDAE CRYOPC on host:" + InetAddress.getLocalHost());
				System.out.println("RestartDAE CRYOPC on host:" + InetAddress.getLocalHost());
					
				// Exit status 100 ends the JVM, including the timer and every OPC client thread.
				System.exit(100);
			}
			opcStatus = 0;
		} catch (Throwable x) {
			log.severe("" + getOACName() + ":update exception:" + x.getMessage());
			if (log.isLoggable(Level.FINE)) {
				x.printStackTrace();
			} else {
				if (x.getMessage() == null || x.getMessage().trim().length() == 0) {
					x.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rotates which OPC server row comes first for oac_name, then clears _initialized. Credentials
	 * come from the active row named 'failover', with the password decrypted using that row's
	 * phrase. The method is synchronized on the class, not on an instance, so it does not block
	 * clientDownloadComplete.
	 */
	public static synchronized void failOverOPCServer(
			final String oac_name, String reason) throws Exception {
		java.sql.ResultSet rsAcl = null;
		pln("======= failOverOPCServer === reason:" + reason +" =======");

		String acl_username = null;
		String acl_password = null;
		String acl_phrase = null;

		try {
			String qry = "SELECT * FROM acladmin.opc_acl where oac_name = 'failover' " +
					" and active_flag = TRUE " ;
			
			rsAcl = DbServer.getDbServer("adbs").executeQuery(qry);
			// Only the first matching row is used.
			if (rsAcl.next()) {
				acl_username = rsAcl.getString("username");
				acl_password = rsAcl.getString("password");
				acl_phrase = rsAcl.getString("phrase");
				acl_password = AESEncryptor.decrypt(acl_password, acl_phrase);
			}
		} catch (Exception e2) {
			log.log(java.util.logging.Level.SEVERE, oacId + ": failover 1: " + e2.getMessage(), e2);
		}
		
		try {
			if (rsAcl != null) rsAcl.close();
		} catch (Exception el1) {
			log.fine(oacId + ": get acl - closing" + el1.getMessage());
			el1.printStackTrace();
		}

		// Throws before any update when no credentials were read; the caller in
		// beforeUserSettingData then catches it and skips the exit.
		if (acl_username == null || acl_password == null) {
			throw new RuntimeException("failover: unable to get DB credential");
		}

		pln("======= failOverOPCServer updating DB ==========");
		// Adds 1 to each row's opc_server_seq modulo (max seq + 1). With seqs 0,1,2 the modulus is
		// 3, so they become 1,2,0 and the row that was last becomes first by order of
		// opc_server_seq. Errors from this update propagate to the caller.
		DbServer.getDbServer("adbs").executeUpdate(acl_username, acl_password, 
				" update acladmin.opc_acl set opc_server_seq = (opc_server_seq + 1)"  +
				" %  (select max(opc_server_seq) + 1 from acladmin.opc_acl where oac_name = " +
				DbServer.PQLQuote(oac_name) + " )  where oac_name = "+ DbServer.PQLQuote(oac_name) 
		);
		pln("======= failOverOPCServer updating DB done OK ==========");
		
		java.sql.ResultSet rsAclNext = null;
		
		String new_heartbeat_tag_for_next = null;
		String updateFreq_for_next = null;
		String new_acnet_control_device_for_next = null;
		String new_alert_emails_for_next = null;			
		int serverid2opc = 0;
		String opc_progID_for_next = null;
		String opc_username_for_next = null;
		String opcServer_for_next = null;

		pln("======= failOverOPCServer verify next opc_server_id ==========");
		// The re-read of the new first row is only printed; none of the values read here are
		// stored in the static fields.
		try {
			String qryNext = "SELECT * FROM acladmin.opc_acl where oac_name = " + DbServer.PQLQuote(oac_name) + 
					" and active_flag = TRUE order by opc_server_seq  LIMIT 1";
			
			rsAclNext = DbServer.getDbServer("adbs").executeQuery(qryNext);
			if (rsAclNext.next()) {
				opcServer_for_next = rsAclNext.getString("opc_server_name");
				serverid2opc = 0;
				try {
					// A missing or non-numeric id leaves 0 in the printed switch line.
					serverid2opc = Integer.parseInt(rsAclNext.getString("opc_server_id"));
				} catch (Throwable x2232) {}
				
				opc_username_for_next = rsAclNext.getString("username");
				opc_progID_for_next = rsAclNext.getString("prog_id");
				new_heartbeat_tag_for_next = rsAclNext.getString("heartbeat_tag");
				updateFreq_for_next = rsAclNext.getString("update_freq_in_hz");
				new_acnet_control_device_for_next = rsAclNext.getString("acnet_control_device");
				new_alert_emails_for_next = rsAclNext.getString("alert_emails");

				pln("opc_acl for " + oac_name + ":s=" + opcServer_for_next + "| u=" + opc_username_for_next + "| progID=" + opc_progID_for_next + "|");
				pln("opc_acl for " + oac_name + ":s=" + opcServer_for_next + "| opcServerId=" + serverid2opc);
				pln("heartbeat_tag=" + new_heartbeat_tag_for_next + "| updateFreq=" + updateFreq_for_next + 
						"| acnetControlDevice=" + new_acnet_control_device_for_next + "|");
				pln("alertEmails=" + new_alert_emails_for_next + "|");
			}
			pln("======= failOverOPCServer verify next opc_server_id OK == will switch from (now=" + opcServerId + ") to (new=" + serverid2opc + ") ========");
		} catch (Exception e2) {
			pln("======= failOverOPCServer verify next opc_server_id FAILED:oac=" + oac_name + ":2: " + e2.getMessage());
			e2.printStackTrace();
		}
		try {
			if (rsAclNext != null) rsAclNext.close();
		} catch (Exception el2) {
		}
		// The next clientDownloadComplete will shut down the clients and rebuild all maps from the
		// repository.
		_initialized = false;
	}

	@Override
	public synchronized void clientDownloadComplete(boolean arg0) {
		if (_initialized) {
			numDownloadComplete++;
			log.warning(getClass().getName() + ": numDownloadComplete="
					+ numDownloadComplete);
			log.warning(getClass().getName()
					+ ": already init, skip numDownloadComplete="
					+ numDownloadComplete);
			return;
		}
		
		// shutdown existing OPC clients
				if (opcclientMap != null) {
					// Every existing client is shut down before the map is replaced, and an error
					// from one client does not stop the others.
					Enumeration<OPCClient> vEnum = opcclientMap.elements();
							while (vEnum != null && vEnum.hasMoreElements()) {
								try {
									vEnum.nextElement().shutdown();
								} catch (Throwable x2) {
								}
					}
				}
				opcclientMap = new ConcurrentHashMap<String, OPCClient>();
				retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
				
				acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
				acnetDeviceName2ServerIdMap = new HashMap<String, String>();
				observedList = new ArrayList<String>();
				oacdRepository = null;
				activeReadMap = new ConcurrentHashMap<String, Long>();
				lastActiveReadMapScanTime = 0;
				_OPCTagListMap = new HashMap<String, ArrayList<String>>();
				_incrementalTagList = new ArrayList<String>();
				autoUpdateData = true;
				
				// Loads acnetControlDevice, alertEmails and the update rate, all of which are used
				// further down in this method.
				getParametersFromDB();
				sendmail(alertEmails,
						"Restart mctf OAC:",
						"Restart mctf OAC: at " + new Date());
				// These jcifs settings are set before any OPCClient is created below or by update.
				Config.setProperty("jcifs.smb.lmCompatibility", "5");
				Config.setProperty("jcifs.netbios.hostname", "opcclient");
				oacdRepository = getClientRepository();
				
				Iterator<OpenAccessClientData> oacdIter = getClientRepository()
						.getClientDataEntries();
				int nServerInstance = 0;
				String threadName = "T_" + nServerInstance;
				ArrayList<String> tempTagList = new ArrayList<String>();
				while (oacdIter.hasNext()) {
					OpenAccessClientData oacd = oacdIter.next();
					WhatDaq daq = oacd.getDevice();

					// Builds the same "NAME_prop" key that the read and setting paths build, so
					// lookups match.
					String dn = daq.getDeviceName();
					String rdn = dn;
					dn = dn.trim().toUpperCase();
					dn = dn + "_" + daq.getPropertyIndex();

					log.info(getClass().getName() + ": download acnet name=|" + dn + "|");

					ForeignDevice foreignDevice = ForeignDevice.getForeignDevice(oacd);
					// An entry without a ForeignDevice is observed only if its key starts with the
					// control, status or server-id prefix, so commands and status reads still
					// reach this class; any other such entry is ignored.
					if (foreignDevice == null) {
						log.fine(getClass().getName() + ": download acnet name=|" + dn + "| no FD");
						if ((acnetControlDevice != null && dn.toUpperCase().startsWith(
								acnetControlDevice.toUpperCase()))
								||
								(acnetStatusDevice != null && dn.toUpperCase().startsWith(
										acnetStatusDevice.toUpperCase()))
										||
										(acnetSrvIdDevice != null && dn.toUpperCase().startsWith(
												acnetSrvIdDevice.toUpperCase()))
												)
										{
							if (!observedList.contains(dn)) {
								oacd.addObserver(this);
								observedList.add(dn);
							}
						}
						continue;
					}
					if (!observedList.contains(dn)) {
						oacd.addObserver(this);
						observedList.add(dn);
					}

					// Only the first occurrence of a key adds a tag and a thread assignment; the
					// descriptor put below runs every time, so a duplicate replaces the
					// ForeignDevice but keeps the original thread.
					if (!acnetDeviceName2OPCTagMap.containsKey(dn)) {
						String tagName = foreignDevice
								.getProcessVariableName();
						String dataType = foreignDevice
								.getForeignDataTypeName();
						log.fine(getClass().getName() + ": found acnet name= |"
								+ dn + "|");
						log.fine(getClass().getName() + ": found new tagName=|"
								+ tagName + "|");
						log.fine(getClass().getName() + ": found dataType=   |"
								+ dataType + "|");
						tempTagList.add(tagName);
						acnetDeviceName2ServerIdMap.put(dn, threadName);
						// at most 40 tags per OPC client thread
						if (tempTagList.size() >= 40){
							_OPCTagListMap.put(threadName, tempTagList);
							tempTagList = new ArrayList<String>();
							nServerInstance++;
							threadName = "T_" + nServerInstance;
						}
					}
					acnetDeviceName2OPCTagMap.put(dn, foreignDevice);
				}
				// Stores the last partial batch; an empty remainder adds no thread.
				if (tempTagList.size() > 0) {
					_OPCTagListMap.put(threadName, tempTagList);
				}
				log.info(getClass().getName() + ": nServerInstance=" + nServerInstance);

		if (_initialized) {
			numDownloadComplete++;
			log.fine(getClass().getName() + ": numDownloadComplete="
					+ numDownloadComplete);
			log
					.info(getClass().getName()
							+ ": already started OPC client, skip: numDownloadComplete="
							+ numDownloadComplete);
			return;
		}
		
		log.info(getClass().getName()
				+ ": start periodicUpdater: numDownloadComplete="
				+ numDownloadComplete);

		// Default of 1 Hz, kept when the string is null or not a number.
		float frequencyInHz = 1;
		try {
			frequencyInHz = Float.parseFloat(updateFreqInHzString);
		} catch (Throwable x) {
		}

		// Fixed-delay period in ms is max(33, 1000 / Hz): 1 Hz gives 1000 ms, and 50 Hz gives 20,
		// which is raised to 33. The first run is 88 ms after scheduling.
		periodicUpdater.schedule(new TimerTask() {
			@Override
			public void run() {
				Mctf.this.update();
			}
		}, 88, (long) Math.max(1000 / 30, 1000 / frequencyInHz)
				);

		// Registers this object to receive repository updates, which arrive in
		// update(OpenAccessClientDataRepository).
		scheduleRepositoryUpdateHandler(5000, this);

		// Set only after the timer and handler are in place, so a failure above leaves the next
		// download free to retry.
		_initialized = true;
		numDownloadComplete++;
		log.fine(getClass().getName() + ": numDownloadComplete="
				+ numDownloadComplete);
		log.info(getClass().getName()
				+ ": downloadComplete, Initialization complete. numDownloadComplete="
				+ numDownloadComplete);
	}

	/**
	 * Converts the item's variant to int by its type tag. Unsigned types go through
	 * getObjectAsUnsigned, and reals are truncated toward zero by the cast (3.9 gives 3, -3.9
	 * gives -3). Any other type must hold an Integer. Every failure, including a
	 * ClassCastException from that default case, is rethrown as a RuntimeException that names the
	 * type.
	 */
	public static int getIntFromOPCType(OPCClientItem opcci) {
		int itm_int =  - 1;
		int itm_type =-1;
		try {
			itm_type = opcci.getData().getType(); 

			switch (itm_type) {
			case JIVariant.VT_BOOL:
				itm_int = opcci.getData().getObjectAsBoolean() ? 1 : 0;
				break;
			case JIVariant.VT_I1:
			case JIVariant.VT_I4:
			case JIVariant.VT_I8:
			case JIVariant.VT_INT:
				itm_int = opcci.getData().getObjectAsInt();
				break;
			case JIVariant.VT_I2:
				itm_int = opcci.getData().getObjectAsShort();
				break;
			case JIVariant.VT_UI1:
			case JIVariant.VT_UI2:
			case JIVariant.VT_UI4:
			case JIVariant.VT_UINT:
				itm_int = opcci.getData().getObjectAsUnsigned().getValue().intValue();
				break;

			case JIVariant.VT_R8:
				itm_int = (int) opcci.getData().getObjectAsDouble();
				break;

			case JIVariant.VT_R4:
				itm_int = (int) opcci.getData().getObjectAsFloat();
				break;

			default:
				itm_int = ((java.lang.Integer) (opcci.getData().getObject())).intValue(); 
				break;
			}
		} catch (Throwable x) {
			itm_int = 0;
			throw new RuntimeException ("Fail to return integer from OPC:type=" + itm_type + " is unknown", x);
		}
		return itm_int;
	}

	@Override
	public int beforeReturningData(final DataEvent event,
			OpenAccessClientData data, final WhatDaq whatDaq,
			final int beanUserCount, final Date lastActivation) {
		WhatDaq daq = data.getDevice();
		String rdn = daq.getDeviceName();
		String dn = rdn.trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|" + dn + "| DI=" + daq.getDeviceIndex());	
		return 0;
		}
	
	/**
	 * Fills one entry from its OPC tag. The server-id device gets opcServerId, the status device
	 * gets a status code, and a mapped device gets its tag value or an ACNET error code. The
	 * method always returns 0, and failures are reported through the data's error code instead of
	 * being thrown.
	 */
	public int beforeReturningDataOld(final DataEvent event,
			OpenAccessClientData data, final WhatDaq whatDaq,
			final int beanUserCount, final Date lastActivation) {

		WhatDaq daq = data.getDevice();
		String rdn = daq.getDeviceName(); // raw device name
		String dn = rdn.trim().toUpperCase(); // processed device name
		log.fine("beforeReturningData deviceName=|" + dn + "| DI="
				+ daq.getDeviceIndex());
		Timestamp stamp = new Timestamp(System.currentTimeMillis());

		if (dn.startsWith(acnetSrvIdDevice)) {
			log.fine("beforeReturningData:F:mctf:opcServerId=" + opcServerId);
			int prop = daq.getPropertyIndex();
			// Only properties 12 and 4 of the server-id device are answered here; its other
			// properties continue to the mapped-device path.
			if (prop == 12 || prop == 4) {
				data.setData(false, 0, 0, ToFromBytes.int2bytes(opcServerId),
						stamp, false);
				return 0;
			}
		}

		if (dn.startsWith(acnetStatusDevice)) {
			log.fine("beforeReturningData:statusDevice=" + dn);
			int prop = daq.getPropertyIndex();
			if (prop == 12 || prop == 4) {
				// Status is 0 when the uptime tag can be fetched through its thread's client; any
				// failure on the way (no key, no client, unreadable item) writes 1.
				try {
					// The uptime tag is always looked up under property 12 of the uptime device.
					String key = acnetUptimeDevice.toUpperCase() + "_" + 12;
					ForeignDevice foreignDevice = acnetDeviceName2OPCTagMap
							.get(key);
					String threadName = acnetDeviceName2ServerIdMap.get(key);
					OPCClientItem opcci = opcclientMap.get(threadName).getItem(
							foreignDevice.getProcessVariableName());
					int server_status = getIntFromOPCType(opcci);
					server_status=0;

					data.setData(false, 0, 0, ToFromBytes.int2bytes(server_status),
							stamp, false);
					log.fine("beforeReturningData:statusDevice=" + dn + " OK");
				} catch (Throwable r) {
					log.warning("beforeReturningData:StatusDevice=" + dn
							+ ":exception:" + r.getMessage());
					if (log.isLoggable(Level.FINE)) {
						r.printStackTrace();
					}
					data.setData(false, 0, 0, ToFromBytes.int2bytes(1), stamp,
							false); // Bad status
				}
				return 0;
			}
		}

		String acnetName = daq.getDeviceName().trim().toUpperCase() + "_"
				+ daq.getPropertyIndex();

		// Devices that were not mapped at download are left untouched.
		if (!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
			return 0;
		}
		
		String threadName = acnetDeviceName2ServerIdMap.get(acnetName);
		log.fine("Dev2Thread: thread="+threadName+" device=" + acnetName);

		OPCClient opcc = opcclientMap.get(threadName);
		// A missing or dead client gives DAE_OPC_SERVER_UNAVAIL with no payload, so the reader
		// sees an error instead of a stale value.
		if (opcc == null || !opcc.isAlive()) {
			log.fine("opcclient is missing: thread="+threadName+" device=" + acnetName);
			data.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, stamp, false);
			return 0;
		}

		ForeignDevice foreignDevice = acnetDeviceName2OPCTagMap.get(acnetName);

		// Property 1 and property 3 are only logged, and the data is not set; properties 4, 12 and
		// 13 are read from the tag.
		switch (daq.getPropertyIndex()) {
		// ANALOG ALARM BLOCK
			case 1:
			log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="+threadName+" device=" + acnetName);
			break;

		// CONTROL
			case 3:
			log.fine("CONTROL is not implemented: thread="+threadName+" device=" + acnetName);
			break;

			case 4:
				case 12:
					case 13:
	
				OPCClientItem opcci = null;
				int opcType = -1;
				String dabbelDataType = "unknown";
				float fval = 0;
				double dval = 0;
				boolean alarmStatusFault=false;
				try {
					opcci = opcc.getItem(foreignDevice.getProcessVariableName());
					JIVariant v = opcci.getData();
					// A null variant or a type tag of 0 is reported as DAE_OPC_BAD_DATA.
					if (v == null) {
						log.fine("data is missing: thread="+threadName+" device=" + acnetName);
						data.setData(false,  AcnetErrors.DAE_OPC_BAD_DATA, 0, null, stamp, false);
						return 0;						
					}
					opcType = v.getType();
					if (opcType == 0) {
						log.fine("data type is empty: thread="+threadName+" device=" + acnetName);
						data.setData(false,  AcnetErrors.DAE_OPC_BAD_DATA, 0, null, stamp, false);
						return 0;						
					}

					dabbelDataType = foreignDevice.getForeignDataTypeName();

					// A blank foreign type is treated as float; the comparisons below ignore case,
					// so upper-casing does not affect them.
					if (dabbelDataType == null
							|| dabbelDataType.trim().length() == 0) {
						dabbelDataType = "float";
					}
					dabbelDataType = dabbelDataType.trim().toUpperCase();

					if ("int".equalsIgnoreCase(dabbelDataType)
							|| "integer".equalsIgnoreCase(dabbelDataType)) {

						int itm_int = getIntFromOPCType(opcci);

						log.fine("update int: device=" + acnetName + " value="
								+ itm_int);
						data.setData(false, 0, 0, ToFromBytes.int2bytes(itm_int),stamp, false);
					} else if ("double".equalsIgnoreCase(dabbelDataType)) {
						// A double is narrowed to float because the payload is written as 4 bytes
						// by float2bytes.
						fval = (float) opcci.getData().getObjectAsDouble();
						log.fine("update double: device=" + acnetName
								+ " value=" + fval);
						data.setData(false, 0, 0, ToFromBytes.float2bytes(fval),
								stamp, false);
					} else if ("float".equalsIgnoreCase(dabbelDataType)) {
						fval = opcci.getData().getObjectAsFloat();
						log.fine("update float: device=" + acnetName
								+ " value=" + fval);
						data.setData(false, 0, 0, ToFromBytes.float2bytes(fval),
								stamp, false);
					} else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
						int itm_int = 0;
						// For a non-bool variant the value is read as an int, with a short as
						// fallback; positive gives 1, and zero or negative gives 0, so -1 reads as
						// 0.
						if (opcType == JIVariant.VT_BOOL) {
							itm_int = opcci.getData().getObjectAsBoolean() ? 1 : 0;
						} else {
							try {
								itm_int = opcci.getData().getObjectAsInt();
							} catch (Throwable x2) {
								x2.printStackTrace();
								itm_int = (int) (opcci.getData().getObjectAsShort());
							}
							
							itm_int = (itm_int > 0) ? 1:0;
							
						}
						log.fine("update boolean: device=" + acnetName + " value=" + itm_int);
						data.setData(false, 0, 0, ToFromBytes.int2bytes(itm_int), stamp, false);
					} else {
							log.warning("not implemented data type: device="
									+ acnetName + " type=|" + dabbelDataType + "|");
						}
				} catch (Throwable x) {
						data.setData(false,  AcnetErrors.DAE_OPC_BAD_DATA, 0, null, stamp, false);
					
					// log only a small sample of read failures unless FINE logging is on
					if (Math.random() * 600 < 1) {
						log.severe("exception when reading dev=|"
								+ acnetName + "| dabbelDataType=|"
								+ dabbelDataType + "| opcType=" + opcType + ": "
								+ x.getMessage());
					}
					if (log.isLoggable(Level.FINE)) {
						log.log(Level.SEVERE,
								"exception when reading dev=|"
										+ acnetName + "| dabbelDataType=|"
										+ dabbelDataType + "| opcType=" + opcType + ": "
										+ x.getMessage(), x);
					}
				}
				break;

		default:
			log.warning("Unknown property " + daq.getPropertyIndex() + " for "
					+ whatDaq.getDeviceName());
			break;
		}
		return 0;
	}

	@Override
	public int beforeUserSettingData(final OpenAccessClientData data,
			final WhatDaq whatDaq, int replyToClient,
			final int deliveryStatus, final byte[] encodedDataValue,
			final Date lastActivation) {
		log.fine("beforeUserSettingData");
		String acnetName = data.getDevice().getDeviceName().trim().toUpperCase()
				+ "_" + whatDaq.getPropertyIndex();
		String rdn = whatDaq.getDeviceName();
		String dn = rdn.trim().toUpperCase();

		// The raw device name is compared with the control device ignoring case, and the payload
		// is decoded as an int command.
		if (data.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
			try {
				int setting = ToFromBytes.bytes2int(encodedDataValue);
				pln("acnetControlDevice setting int:" + acnetName + " rdn=" + dn + " setting=" + setting);
				pln("acnetControlDevice cmd=" + CMD_MAP.get(Integer.valueOf(setting)));
				switch (setting) {
				// Sets the force flag so the next update pass recycles every client, then exits
				// either way. The re-download is skipped when the last one was under 60000 ms ago
				// and at most 5 downloads have completed since; for example, 30 s later with 3
				// downloads against a recorded 2, 3 <= 7 skips it.
				case CMD_FORCE_RESTART:
					
					doForceRestart(true);
					getParametersFromDB();
					
					System.out.println("******************************* DAE re-download ********************");
		    
					if ((lastDownloadInMillis + 60000L) >=  System.currentTimeMillis() &&
							numDownloadComplete <= lastNumDownloadComplete +5) {
						System.out.println("********************** RESTART setting disabled: " +
					             " numDownloadComplete=" + numDownloadComplete + 
					             " lastNumDownloadComplete=" + lastNumDownloadComplete);
						
					} else {
						System.out.println("********************** RESTART starts: numDownloadComplete=" + numDownloadComplete + " lastNumDownloadComplete=" + lastNumDownloadComplete);		    
					    lastDownloadInMillis = System.currentTimeMillis();
					    lastNumDownloadComplete = numDownloadComplete;
						OpenAccessClientService.getOpenAccessClientService(
								getClient()).additionalDownload(null, true);
						// With _initialized still true, this call only counts the download and
						// returns.
						clientDownloadComplete(true);
						sendmail(alertEmails,
								"Shutdown mctf OAC:", "Shutdown mctf OAC: at "
										+ new Date());
					}
					System.exit(100);
					break;
				// Mail is sent before the throttle check. Unless throttled, the server order is
				// rotated and _initialized is cleared, so the following clientDownloadComplete
				// does a full rebuild before the exit. If failOverOPCServer throws, the catch
				// below prints it and the process does not exit.
				case CMD_FORCE_FAIL_OVER:
					getParametersFromDB();
					System.out.println("********************** FailOver DAE restart ********************");		    
					sendmail(alertEmails,
							"Shutdown/FailOver mctf OAC:", "Shutdown/FailOver mctf OAC: at "
									+ new Date());
					if ((lastDownloadInMillis + 60000L) >=  System.currentTimeMillis() &&
							numDownloadComplete <= lastNumDownloadComplete +5) {
						System.out.println("********************** FAILOVER setting disabled: " +
					             " numDownloadComplete=" + numDownloadComplete + 
					             " lastNumDownloadComplete=" + lastNumDownloadComplete);
						
					} else {
						System.out.println("********************** FailOver DAE restart kick off " +
								""
								+ " numDownloadComplete=" + numDownloadComplete + 
					             " lastNumDownloadComplete=" + lastNumDownloadComplete);		    
												
						lastDownloadInMillis = System.currentTimeMillis();
						lastNumDownloadComplete = numDownloadComplete;

						failOverOPCServer(oacId, CMD_MAP.get(Integer.valueOf(setting)));
						OpenAccessClientService.getOpenAccessClientService(
								getClient()).additionalDownload(null, true);
						clientDownloadComplete(true);
					}
					System.exit(100);
					break;
				// The three log-level commands set the logger directly and leave verbose
				// unchanged.
				case CMD_LOG_LEVEL_WARN:
					log.setLevel(java.util.logging.Level.WARNING);
					pln("acnetControlDevice setting log level=WARNING");
					break;
				case CMD_LOG_LEVEL_INFO:
					log.setLevel(java.util.logging.Level.INFO);
					pln("acnetControlDevice setting log level=INFO");
					break;
				case CMD_LOG_LEVEL_FINE:
					log.setLevel(java.util.logging.Level.FINE);
					pln("acnetControlDevice setting log level=FINE");
					break;
				default:
					pln("acnetControlDevice unknown cmd, ignore");
					break;
				}
			} catch (Throwable x) {
				System.out
						.println("Exception when setting control device:"
								+ acnetControlDevice + "|");
				x.printStackTrace();
			}

			return 0;
		}

		// A device that was not mapped at download is refused with 1 and nothing is written.
		if (!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
			log.warning("before user setting warning: no name found in acnetDev map:"
					+ acnetName + " rdn=" + dn);
			return 1;
		}
		ForeignDevice foreignDevice = acnetDeviceName2OPCTagMap.get(acnetName);
		String tag = foreignDevice.getProcessVariableName();

		String dataType = foreignDevice.getForeignDataTypeName();
		log.fine("before1 setting: name found in acnetDev map:" + acnetName
				+ " rdn=" + dn + " tag=" + tag + " len="
				+ encodedDataValue.length);
		// "Float" matches the "float" branch because the comparison ignores case.
		if (dataType == null || dataType.trim().length() == 0) {
			dataType = "Float";
		}

		try {
			// If no client is mapped for the thread, the null client throws inside this try and
			// the setting returns DAE_OPC_BAD_DATA.
			OPCClient opcc = opcclientMap.get(acnetDeviceName2ServerIdMap.get(acnetName));
			if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
				int setting = ToFromBytes.bytes2int(encodedDataValue);
				log.fine("before setting int:" + acnetName + " rdn=" + dn
						+ " tag=" + tag + " setting=" + setting);
				opcc.doSetting(tag, setting);
			} else if ("float".equalsIgnoreCase(dataType)) {
				float setting = ToFromBytes.bytes2float(encodedDataValue);
				log.fine("before setting float:" + acnetName + " rdn=" + dn
						+ " tag=" + tag + " setting=" + setting);
				opcc.doSetting(tag, setting);
			} else if ("double".equalsIgnoreCase(dataType)) {
				// The payload is decoded as a 4-byte float and then widened to double for the
				// write.
				double setting = ToFromBytes.bytes2float(encodedDataValue);
				log.fine("before setting double:" + acnetName + " rdn=" + dn
						+ " tag=" + tag + " setting=" + setting);
				opcc.doSetting(tag, setting);
			} else if ("boolean".equalsIgnoreCase(dataType)) {
				int setting = ToFromBytes.bytes2int(encodedDataValue);
				log.fine("before setting boolean:" + acnetName + " rdn=" + dn
						+ " tag=" + tag + " setting=" + setting);
				// Any nonzero int is written as true.
				opcc.doSetting(tag, setting != 0);
			} else {
				log.warning("Device" + acnetName + ":Unknown data type="
						+ "|" + dataType);
				return AcnetErrors.DAE_OPC_BAD_DATA;
			}
		} catch (Throwable x) {
			log.log(Level.SEVERE, "Exception when doSetting: Device" + acnetName
					+ ":" + x.getMessage(), x);
			return AcnetErrors.DAE_OPC_BAD_DATA;
		}
		return 0;
	}

	/**
	 * Reloads opcServer, opcServerId, updateFreqInHzString, acnetControlDevice and alertEmails from
	 * the first active opc_acl row by opc_server_seq. With no matching row the previous values stay.
	 * SQL errors are logged, not thrown.
	 */
	public static void getParametersFromDB() {
		 java.sql.ResultSet rsAcl = null;
		 
			String username = null;

		pln("======= getParametersFromDB ==========");
		try {
		 	rsAcl = DbServer.getDbServer("adbs").executeQuery(
				  	"SELECT * FROM acladmin.opc_acl where oac_name = " + 
				DbServer.PQLQuote(oacId) + " and active_flag = TRUE order by opc_server_seq  LIMIT 1");
		 	if (rsAcl.next()) {
		 		opcServer = rsAcl.getString("opc_server_name");
		 		// Reset before parsing, so a null or non-numeric id gives 0 and not the previous
		 		// server's id.
		 		opcServerId = 0;
				try {
					opcServerId = Integer.parseInt(rsAcl.getString("opc_server_id"));
				} catch (Throwable x2) {}

		 		username = rsAcl.getString("username");
		 		
		 		String progID = rsAcl.getString("prog_id");
		 		
		 		String heartbeat_tag = rsAcl.getString("heartbeat_tag");
		 		String updateFreq = rsAcl.getString("update_freq_in_hz");
		 		updateFreqInHzString = updateFreq;
		 		
		 		acnetControlDevice = rsAcl.getString("acnet_control_device");
		 		
		 		alertEmails = rsAcl.getString("alert_emails");
		 		
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progID + "|");
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
				pln("heartbeat_tag=" + heartbeat_tag + "| updateFreq=" + updateFreq + 
						"| acnetControlDevice=" + acnetControlDevice + "|");
				pln("alertEmails=" + alertEmails + "|");
		 	}
		} catch (SQLException x1) {
			log.log(java.util.logging.Level.SEVERE, oacId + ":1: " + x1.getMessage(), x1);
		} catch (Exception x2) {
			log.log(java.util.logging.Level.SEVERE, oacId + ":2: " + x2.getMessage(), x2);
		}
		
		try {
			if (rsAcl != null) rsAcl.close();
		} catch (Exception e2) {
			 log.fine(oacId + ": - closing" + e2.getMessage());
				e2.printStackTrace();
		}
	}

	/**
	 * Reads the first active acl row, overwriting the static opcServer and opcServerId, decrypts
	 * its password with the row's phrase, and builds an OPCClient for the given tags. It throws
	 * IllegalArgumentException when server, user, password or prog id is blank, which happens when
	 * no row is found because the locals stay null. A failure to construct the client is logged
	 * and mailed, and null is returned.
	 */
	public static OPCClient startOPCClient(String threadName, ArrayList<String> opcTagNL) {
		java.sql.ResultSet rsAcl = null;
		
		String username = null;
		String password = null;
		String progID = null;
		String heartbeatTag = null;
				
		try {
			rsAcl = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM acladmin.opc_acl where oac_name = " + 
					DbServer.PQLQuote(oacId) + " and active_flag = TRUE order by opc_server_seq  LIMIT 1");
			if (rsAcl.next()) {
				opcServer = rsAcl.getString("opc_server_name");
				opcServerId = 0;
				try {
					opcServerId = Integer.parseInt(rsAcl.getString("opc_server_id"));
				} catch (Throwable x2) {}

				username = rsAcl.getString("username");

				password = rsAcl.getString("password");
				String phrase = rsAcl.getString("phrase");
				password = AESEncryptor.decrypt(password, phrase);
				
				progID = rsAcl.getString("prog_id");
				heartbeatTag = rsAcl.getString("heartbeat_tag");
				// This local shadows the static field, so the rate used by the timer is not
				// changed here.
				String updateFreqInHzString = rsAcl.getString("update_freq_in_hz");

				pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progID + "|");
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);		
				pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreqInHzString + 
						"| acnetControlDevice=" + acnetControlDevice + "|");
			}
		} catch (SQLException e1) {
			log.log(java.util.logging.Level.SEVERE, oacId + ": get acl 1: " + e1.getMessage(), e1);
		} catch (Exception e2) {
			log.log(java.util.logging.Level.SEVERE, oacId + ": get acl 1: " + e2.getMessage(), e2);
		}
		try {
			if (rsAcl != null) rsAcl.close();
		} catch (Exception e2) {
			 log.fine(oacId + ": get acl - closing" + e2.getMessage());
				e2.printStackTrace();
		}

		// opcServer may still hold a value from an earlier call, but username and password are
		// null when no row matched, so the check still fails.
		if (opcServer == null || opcServer.trim().length() ==0 ||
				username == null || username.trim().length() ==0 ||
				password == null || password.trim().length() ==0 ||
				progID == null || progID.trim().length() ==0) {
			throw new IllegalArgumentException("opc acl is not available");
		}
		
		OPCClient opcClient = null;
		// set up opc client
		try {
			 opcClient = new OPCClient(threadName, opcServer, username, password, progID, 
					opcTagNL, heartbeatTag);
			opcClient.setAutoUpdate(autoUpdateData);
			opcClient.doDebugTiming(true);
			log.info("OPCClient created:autoUpdateData=" + autoUpdateData);

			log.info("OPCClient initialized");
			return opcClient;
		} catch (Throwable x) {
			if (log.isLoggable(Level.FINE)) {
				log.log(java.util.logging.Level.SEVERE, "OCPClient:startOPCClient:throwable" + x.getMessage(), x);
			} else {
					// Without FINE logging, roughly one failure in 30 is logged with its stack
					// trace; the others log only the message.
					if (Math.random() * 30 < 1) {
						log.log(java.util.logging.Level.SEVERE, "OCPClient:startOPCClient:throwable" + x.getMessage(), x);
					} else {
						log.log(java.util.logging.Level.SEVERE, "OCPClient:startOPCClient:throwable" + x.getMessage());
					}
			}
			// Reloads the parameters so the failure mail goes to the current alertEmails.
			getParametersFromDB();
 			sendmail(alertEmails,
 					"Restart mctf:" + threadName + " failed", x.getMessage());
			return null;
		}
	}	

	public boolean isAutoUpdateData() {
		return true;
	}

	public void setAutoUpdateData(boolean autoUpdateData) {
	}
	
	/**
	 * Only prints the recipients, subject and body to standard output; this overload sends
	 * nothing.
	 */
	public static void sendmail(String to, String sub, String arg) {
		pln("sendmail:to=" + to + " sub=" + sub + "\nbody:\n" + arg);


	}
		
	/**
	 * Sends on a new thread named "sendmail" when to is not blank; a null or blank to sends
	 * nothing, and send errors are dropped inside that thread.
	 */
	public static void sendmail(String from, String to, String sub, String arg) {
	    final String _to = to;
	    final String _subject = sub;
	    final String _bodyOfText = arg;

	    if (_to != null && _to.trim().length() != 0) {
	    new Thread(
	    		new Runnable() {
	    			public void run() {
	    			    try {
	    			    	Thread.currentThread().setName("sendmail");
							// creates the message
							TextMessage txtmsg = new TextMessage(_to);
							txtmsg.setSubject(_subject);
							txtmsg.setMessageText(_bodyOfText);
							 		
							txtmsg.send();
						} catch (Exception e) {
						}
	    			}
	    		}).start();
	    }

	    return;
	}

	/**
	 * Stops the alarm scan; update starts it again on the first pass that finds every client
	 * alive.
	 */
	public Mctf(final OpenAccessClient parentContext) {
		super(parentContext);
		thisClient = this;
		getClientAlarmMonitor().stopAlarmScan();
		alarmScanning = 0;
	}

	/**
	 * Returns the simple class name in upper case, here "MCTF".
	 */
	public String getOACName() {
		pln("getOACName called()");
			String n = getClass().getName();
			return n.substring(n.lastIndexOf('.') + 1).toUpperCase();
	}

	static Mctf thisClient = null;

	static final String oacName = "Mctf";

	/**
	 * Each call builds a new instance for the client registered as "Mctf", and that instance
	 * replaces thisClient.
	 */
	public static Mctf getMctf() {
		pln("getmctf called()");
		return new Mctf(
				OpenAccessHost.getClient(oacName));
	}

	@Override
	public void update(OpenAccessClientDataRepository r) {
		Iterator<OpenAccessClientData> oacdIter = r.getClientDataEntries();
		if (oacdIter == null) {
			log.fine("oacdIterator null, no updating");
			return;
		}
		while (oacdIter.hasNext()) {
			OpenAccessClientData oacd = oacdIter.next();
			WhatDaq daq = oacd.getDevice();
			try { this.beforeReturningDataOld(null, oacd, daq, 0, null); } catch (Throwable x) { x.printStackTrace(); }
		}
	}


}
