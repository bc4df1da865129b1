/*
 * Connects data-acquisition devices to tags on an OPC server, both for reading and for user
 * settings. On the first completed download, it reads configuration from a database table and maps
 * each device key (trimmed upper-case name, "_", property index) to a foreign tag. It then splits
 * the tags into groups of up to 40, one client per group id "T_n". It also starts a timer that
 * runs update(), which rebuilds dead or missing clients and, after repeated failing passes, fails
 * over and exits the process. Separately, the repository callback copies current tag values into
 * each device's data entry, while user settings are written to the tag or read as commands on the
 * control device. Nearly all of the shared state is static, so every instance sees the same maps,
 * flags and counters.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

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
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.nmlopc.Nmlopc;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Serves as the observer for reads and user settings and as the callback for repository updates.
 */
public class Opcoac extends OpenAccessClientStub implements
		DbServer.Constants,
		BeforeReadObserver,
		BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {

	/**
	 * Holds the last flag passed to setClassBugs; that flag only picks the direction in which the
	 * verbosity level steps.
	 */
	static boolean classBugs = true;
	static boolean _initialized = false;
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	/**
	 * Stays -1 until a pass of update() finds a dead client, and from then on holds the
	 * millisecond time of the latest such pass.
	 */
	static long _opcDeadTime = -1;
	/**
	 * Set by the restart and fail-over control commands, and cleared by update() once it rebuilds
	 * a client.
	 */
	static boolean _forceRestart = false;
	/**
	 * Acts as the default control-device name until getParametersFromDB overwrites it from the
	 * acnet_control_device column, which may leave it null.
	 */
	static String acnetControlDevice = "Z:CTFCTL";
	/**
	 * A comma-separated recipient list read from the database; while it is empty, sendmail sends
	 * nothing.
	 */
	static String alertEmails = "";
	/**
	 * Stays null until the database has been read; if it is null or does not parse, the update
	 * rate falls back to 1 Hz.
	 */
	static String updateFreqInHzString = null;

	static String opcServer = null;
    static int opcServerId = 0;
    /**
     * Used as the oac_name key in the parameter query and passed as the name to the fail-over
     * call.
     */
    static String oacId = "opcoac";

	/**
	 * Level 1 means WARNING, 2 means INFO and 3 means FINE; setClassBugs cycles through these
	 * levels.
	 */
	public static int verbose = 2;
	
	/**
	 * Steps the level up for true and down for false, wrapping within 1..3. For example, at 3 with
	 * true the level goes 4 → 1 (WARNING), and at 1 with false it goes 0 → 3 (FINE).
	 */
	public static void setClassBugs(boolean classBugs) {
		
		if (classBugs)
			verbose++;
		else
			verbose--;
		
		if (verbose > 3)
			verbose = 1;	
		if (verbose < 1)
			verbose = 3;
		System.out.println("setVerboseLevel="+verbose);
        
		if (verbose == 3) {
			log.setLevel(Level.FINE);
			System.out.println("setLogLevel=FINE");
		}else if (verbose == 2) {
			log.setLevel(Level.INFO);
			System.out.println("setLogLevel=INFO");
		}
		else if (verbose == 1) {
			log.setLevel(Level.WARNING);
			System.out.println("setLogLevel=WARNING");
		}
		else
			System.out.println("invalid verbose level. no logLevel change");
		
		Opcoac.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Runs update() on its own single thread, so one slow pass delays the runs after it.
	 */
	Timer periodicUpdater = new Timer();

	/**
	 * Set by the constructor and cleared in finalize.
	 */
	static Opcoac thisClient = null;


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
   * Writes straight to standard output, so these lines appear whatever the logger level is.
   */
  protected static void pln(Object s) {
        System.out.println(s);
  }


	/**
	 * Maps a group id such as "T_0" to the client that serves that group's tags; update() stores a
	 * new client here only once it reports alive.
	 */
	static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
	static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();

	/**
	 * Keyed like "M:XYZ_12" (trimmed upper-case name, "_", property index). A device counts as
	 * tag-backed exactly when its key is present here.
	 */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
	/**
	 * Uses the same key to give the group id, and so the client, that holds the device's tag.
	 */
	protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();

	/**
	 * Records the keys that already have this object as observer, so that a device is never
	 * registered twice.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();

	/**
	 * Assigned during the first download; update() relies on it, and it is not scheduled before
	 * then.
	 */
	protected OpenAccessClientDataRepository oacdRepository = null;


	static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
	static long lastActiveReadMapScanTime = 0;

	/**
	 * Maps a group id to its tag names; update() walks these keys, which gives one health check
	 * per client.
	 */
	static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> _incrementalTagList = new ArrayList<String>();

	private static boolean autoUpdateData = true;

	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}

	public static void setActiveReadMap(
			ConcurrentHashMap<String, Long> activeReadMap) {
		Opcoac.activeReadMap = activeReadMap;
	}

	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}

	public static void setLastActiveReadMapScanTime(
			long lastActiveReadMapScanTime) {
		Opcoac.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	}

	public ArrayList<String> getOPCTagList(String serverInstID) {
		return _OPCTagListMap.get(serverInstID);
	}

	public void setIncrementalTagList(ArrayList<String> incrementalTagList) {
		_incrementalTagList = incrementalTagList;
		// Replaces null with an empty list, so getIncrementalTagList never returns null.
		if (_incrementalTagList == null)
			_incrementalTagList = new ArrayList<String>();
	}

	public ArrayList<String> getIncrementalTagList() {
		return _incrementalTagList;
	}

	public static long getOPCDeadTime() {
		return _opcDeadTime;
	}

	public static void setOPCDeadTime(long i) {
		_opcDeadTime = i;
	}

	public static boolean forceRestart() {
		return _forceRestart;
	}

	public static void doForceRestart(boolean restart) {
		_forceRestart = restart;
	}

	/**
	 * Set to 0 after a pass ends normally, and to 2 while a fail-over is under way.
	 */
	public static int opcStatus = 0;


	// commands accepted by the ACNET control device
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_FORCE_FAIL_OVER = 9998;
	public static final int CMD_ALARM_SCAN_OFF = 9990;
	public static final int CMD_ALARM_SCAN_ON = 9991;

	/**
	 * The log-level commands reuse the values 1..3, which match the verbosity levels above.
	 */
	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;

	
	/**
	 * Holds names for printing only; a value with no entry prints as null.
	 */
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(CMD_ALARM_SCAN_OFF, "CMD_ALARM_SCAN_OFF");
		CMD_MAP.put(CMD_ALARM_SCAN_ON , "CMD_ALARM_SCAN_ON");

		CMD_MAP.put(CMD_LOG_LEVEL_WARN , "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO , "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE , "CMD_LOG_LEVEL_FINE");
	}

	/**
	 * Runs on each timer tick. For every group id whose client is forced to restart, missing or
	 * dead, it marks the tag-backed devices as failed. It then shuts down the old client, waits 5
	 * s and starts a fresh client from the database settings. The repository iterator is fetched
	 * once, so only the first dead client of a pass drains it; later dead clients in the same pass
	 * mark nothing further. It finishes by tracking consecutive unhealthy passes.
	 */
	protected void update() {

		try {
			Iterator oacdIterator = oacdRepository.getClientDataEntries();
			
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}
			
			OpenAccessClientData oacd = null;
			// Uses one timestamp for every error written during this pass.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			int totalDead = 0;
			boolean forced = forceRestart();
			for (Iterator iterOPCServerId = _OPCTagListMap.keySet().iterator(); iterOPCServerId.hasNext();) {

				String opcServerId = null;
				try {
					// OPC Client per server Id
					opcServerId = (String) iterOPCServerId.next();
					
					if (opcServerId.startsWith("T_1")) {
					}
					
					OPCClient opcclient = opcclientMap.get(opcServerId);
					// A dead, missing or force-restarted client is shut down and rebuilt from the
					// database settings. The flag is cleared after the first rebuild, but was read
					// at the start of the pass, so every server id of the pass is rebuilt.
					if (forced || opcclient == null|| !opcclient.isAlive() 
							 ) {

						// / mark all OPC backed devices as failed
						while (oacdIterator.hasNext()) {
							oacd = (OpenAccessClientData) oacdIterator.next();
							// Builds the key the same way clientDownloadComplete built it, so that
							// the lookup matches.
							String rdn = oacd.getDevice().getDeviceName().trim()
									.toUpperCase()
									+ "_"
									+ oacd.getDevice().getPropertyIndex();
							if (acnetDeviceName2OPCTagMap.containsKey(rdn)) {
								
								// / set error
								switch (oacd.getDevice().getPropertyIndex()) {
								case 4:
								case 12:
								case 13:
									oacd.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null,
											timestamp, false);
									break;
								default:
									break;
								}

							}
						} // end while
						totalDead++;
						setOPCDeadTime(System.currentTimeMillis());
						log.warning("OPCOAC: opc down, re-establish");
						
						if (opcclient != null)
							opcclient.shutdown();
						opcclient = null;

						log.fine("OPCOAC: opc down, pause 5 sec");
						// The pause runs on the timer thread, so the rest of this pass and the
						// next tick wait behind it.
						Thread.sleep(5000);
						log.fine("OPCOAC: opc down, re-start opcclient");
						doForceRestart(false);
						
						opcclient =  startOPCClient(
								opcServerId, getOPCTagList(opcServerId));

						// When the new client is null or not alive, the map keeps its previous
						// entry, which the next pass checks again.
						if (opcclient != null && opcclient.isAlive()) {
							opcclientMap.put(opcServerId, opcclient);
							log
									.fine("OPCOAC: opc down, re-start opcclient OK");
						}
						log.fine("OPCOAC: opc re-start client done");
					} // end if

				} catch (Throwable t) {
					log.log(Level.SEVERE, opcServerId + ": startOPCClient failed", t);
				}
			} // end for

			// / check if all are dead
			log.fine("totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
			
			// Counts consecutive passes whose dead count did not fall; on the first pass
			// lastTotalDead is -1, so that pass always resets the count. For example, dead counts
			// 2,2,2,2,2 give retry counts 0,1,2,3,4, and the fifth pass triggers fail-over, while
			// a drop from 3 to 1 resets the count to 0.
			if (totalDead != 0 && lastTotalDead != -1 && totalDead >= lastTotalDead) {
				retryCount++;
				log
				.warning("Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				System.out.println( "P:Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
			}else {
				retryCount = 0;
				// Alarm scanning is resumed only after a pass that found no dead client, and only
				// while CMD_ALARM_SCAN_OFF has not turned the control off.
				if (totalDead == 0 && alarmScanningControlEnable) {
					alarmScanning = 1;
					log
					.fine("startAlarmScan()");
					getClientAlarmMonitor().startAlarmScan();
				}
			}
						
			lastTotalDead = totalDead;			

			// The fail-over path sets status 2, waits 3 s, reloads the parameters, asks for the
			// server to be switched, and exits with code 100. An error from the switch is only
			// printed, and the exit still happens.
			if (retryCount > 3) {
				
				log
				.severe("Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				System.out.println( "P:Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				opcStatus = 2;
	            try {
	            	Thread.sleep(3000);
	            }catch (Throwable e) {}
                getParametersFromDB();


				String stringTo = Opcoac.alertEmails;
				if (stringTo != null && stringTo.trim().length() > 0) {
					stringTo = stringTo.trim()+",opc-alerts@mail.example";
                } 
				
				try {
                    Nmlopc.failOverOPCServer(oacId);
				}catch (Throwable e) {
					e.printStackTrace();
				}
				

				log
				.warning("RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
				System.out.println( "RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
				// Exit code 100 is the same code the restart control commands use.
				System.exit(100);
			}

			opcStatus = 0;
		} catch (Throwable e) {
			log.severe(""+getOACName()+":update exception:"
					+ e.getMessage());
			if (log.isLoggable(Level.FINE) || (e.getMessage() == null || e.getMessage().trim().length() == 0))
                e.printStackTrace();
		}
	}

	/**
	 * Runs the same health pass as update() with three differences. It reads forceRestart() for
	 * each group, so once the first rebuild clears the flag, later healthy groups are left alone.
	 * It marks devices DAE_OAC_UNAVAIL. And it starts the alarm scan before setting alarmScanning.
	 */
	protected void updateOld() {

		try {
			Iterator oacdIterator = oacdRepository.getClientDataEntries();
			
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}
			
			OpenAccessClientData oacd = null;
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			int totalDead = 0;
			for (Iterator iterOPCServerId = _OPCTagListMap.keySet().iterator(); iterOPCServerId.hasNext();) {

				String opcServerId = null;
				try {
					// OPC Client per server Id
					opcServerId = (String) iterOPCServerId.next();
					
					if (opcServerId.startsWith("T_1")) {
					}

					
					OPCClient opcclient = opcclientMap.get(opcServerId);
					if (forceRestart() || opcclient == null|| !opcclient.isAlive() 
							 ) {

						// / mark all OPC backed devices as failed
						while (oacdIterator.hasNext()) {
							oacd = (OpenAccessClientData) oacdIterator.next();
							String rdn = oacd.getDevice().getDeviceName().trim()
									.toUpperCase()
									+ "_"
									+ oacd.getDevice().getPropertyIndex();
							if (acnetDeviceName2OPCTagMap.containsKey(rdn)) {
								
								// / set error
								switch (oacd.getDevice().getPropertyIndex()) {
								case 4:
								case 12:
								case 13:
									oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null,
											timestamp, false);
									break;
								default:
									break;
								}

							}
						} // end while
						totalDead++;
						setOPCDeadTime(System.currentTimeMillis());
						log.warning("OPCOAC: opc down, re-establish");
						
						if (opcclient != null)
							opcclient.shutdown();
						opcclient = null;

						log.fine("OPCOAC: opc down, pause 5 sec");
						Thread.sleep(5000);
						log.fine("OPCOAC: opc down, re-start opcclient");
						doForceRestart(false);
						
						opcclient =  startOPCClient(
								opcServerId, getOPCTagList(opcServerId));

						if (opcclient != null && opcclient.isAlive()) {
							opcclientMap.put(opcServerId, opcclient);
							log
									.fine("OPCOAC: opc down, re-start opcclient OK");
						}
						log.fine("OPCOAC: opc re-start client done");
					} // end if

				} catch (Throwable t) {
					log.log(Level.SEVERE, opcServerId + ": startOPCClient failed", t);
				}
			} // end for

			// / check if all are dead
			log.fine("totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
			
			if (totalDead != 0 && lastTotalDead != -1 && totalDead >= lastTotalDead) {
				retryCount++;
				log
				.warning("Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				System.out.println( "P:Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
			}else {
				retryCount = 0;
				if (totalDead == 0 && alarmScanningControlEnable) {
					log
					.fine("startAlarmScan()");
					getClientAlarmMonitor().startAlarmScan();
					alarmScanning = 1;
				}
			}
						
			lastTotalDead = totalDead;			

			if (retryCount > 3) {
				
				log
				.severe("Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				System.out.println( "P:Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+retryCount);
				opcStatus = 2;
	            try {
	            	Thread.sleep(3000);
	            }catch (Throwable e) {}
                getParametersFromDB();


				String stringTo = Opcoac.alertEmails;
				if (stringTo != null && stringTo.trim().length() > 0) {
					stringTo = stringTo.trim()+",opc-alerts@mail.example";
                } 
				
				try {
                    Nmlopc.failOverOPCServer(oacId);
				}catch (Throwable e) {
					e.printStackTrace();
				}
				

				log
				.warning("RestartDAE NMLOPC on host:"+InetAddress.getLocalHost());
				System.out.println( "RestartDAE NMLOPC on host:"+InetAddress.getLocalHost());
				System.exit(100);
			}

			opcStatus = 0;
		} catch (Throwable e) {
			log.severe("OPCOAC.update exception:"
					+ e.getMessage());
			if (log.isLoggable(Level.FINE) || (e.getMessage() == null || e.getMessage().trim().length() == 0))
                e.printStackTrace();
		}
	}

	/**
	 * Runs its work only once: because the method is synchronized and _initialized is checked
	 * first, calls after the first successful one just count and return. The first call loads the
	 * parameters, then sends a restart mail and configures the SMB library. Next it walks the
	 * repository, building the observer registrations, the device-to-tag maps and the groups of
	 * tags. Last it starts the update timer and the repository handler.
	 */
	@Override
	public synchronized void clientDownloadComplete(boolean activationDownload) {

		numDownloadComplete++;
		
		log.info(getClass().getName()+"(v2016051710): numDownloadComplete=" + numDownloadComplete);

		if (_initialized) {
			log.fine(getClass().getName() + ": already init, skip numDownloadComplete=" 
			+ numDownloadComplete);
			return;
		}
		
	 	// / read parameters from Database
	        getParametersFromDB();

	    sendmail(Opcoac.alertEmails,
					"Restart OPCOAC OAC:",
					"Restart OPCOAC OAC: at "
							+ new java.util.Date());
		
		// These library-wide properties are set before any client exists, since clients are
		// created later, inside update().
		Config.setProperty("jcifs.smb.lmCompatibility", "5");
		Config.setProperty("jcifs.netbios.hostname", "opcclient");
		
		oacdRepository = getClientRepository();

		Iterator iter = getClientRepository().getClientDataEntries();
		String rdn = null;
		String dabbelServerTag = null;
		ForeignDevice fd = null;
		int serverId = 0;
		ArrayList<String> tagList = new ArrayList<String>();
		while (iter.hasNext()) {
			OpenAccessClientData data = (OpenAccessClientData) iter.next();

			WhatDaq what = data.getDevice();
			rdn = what.getDeviceName().trim().toUpperCase() + "_"
					+ what.getPropertyIndex();

			log.info(getClass().getName() + ": download acnet name=|" + rdn + "|");

			// A null foreign device means the device has no tag. Such a device is observed only if
			// its key starts with the control-device name, one of the two fixed prefixes or the
			// alarm-scan device name, and is skipped otherwise. Because the key ends in "_index",
			// a prefix match catches every property of a matching device.
			fd = ForeignDevice.getForeignDevice(data);
			if (fd == null) {
				// / internal devices without an OPC tag
				log.info(getClass().getName() + ": download acnet name=|" + rdn + "| no FD" );
				
				if (
						(acnetControlDevice != null && rdn.toUpperCase().startsWith(
								acnetControlDevice.toUpperCase())) ||
						rdn.toUpperCase().startsWith("Z:CTFSTA") ||
						rdn.toUpperCase().startsWith("Z:CTFOPC") ||
						rdn.toUpperCase().startsWith(alarmScanningDev)
						) {
					if (!observedList.contains(rdn)) {
						log.warning(getClass().getName() + ": add to observer:" 
								+ "name= |" + rdn + "|");
	
					data.addObserver(this);
						observedList.add(rdn);
					}
					else
						log.warning(getClass().getName() + ": already in observer (skip) :" 
								+ "name= |" + rdn + "|");
				}
				continue;
			}
			
			// / normal ACNET device to OPC read
			if (!observedList.contains(rdn)) {
				data.addObserver(this);
				observedList.add(rdn);
			}
			
			
			// Only the first occurrence of a key adds its tag to the current group; a repeated key
			// just replaces the foreign device at the put below. When a group reaches 40 tags it
			// is stored and a new one starts. For example, 85 new keys give T_0 (40), T_1 (40) and
			// T_2 (5), with T_2 stored after the loop and a logged count of 2, which is the number
			// of full groups.
			if (!acnetDeviceName2OPCTagMap.containsKey(rdn)) {
				String opcTagName = fd.getProcessVariableName();
				String opcDataType = fd.getForeignDataTypeName();
				log.fine(getClass().getName() + ": found acnet name= |" + rdn + "|");
				log.fine(getClass().getName() + ": found new tagName=|" + opcTagName + "|");
				log.fine(getClass().getName() + ": found dataType=   |"+opcDataType+"|");

				tagList.add(opcTagName);
				dabbelServerTag = "T_" + serverId;
				acnetDeviceName2ServerIdMap.put(rdn, dabbelServerTag);

				// / at most 40 tags per OPC client instance
				if (tagList
						.size() >= 40) {
					_OPCTagListMap.put(dabbelServerTag, tagList);
					tagList = new ArrayList<String>();
					serverId++;
				}
			}
			acnetDeviceName2OPCTagMap.put(rdn, fd);

		} // end while

		// Stores the last partial group. When there were no tags at all, or the count was an exact
		// multiple of 40, the list is empty and nothing is stored.
		if (tagList.size() > 0)
			_OPCTagListMap.put("" + dabbelServerTag, tagList);

		log.info(getClass().getName() + ": nServerInstance=" + serverId);
  
		if (_initialized) {
			log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" 
			+ numDownloadComplete);
			return;
		}

		log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete="
			+ numDownloadComplete);
		
		// A null string makes parseFloat throw, and the empty catch then keeps 1 Hz.
		float updateFreqInHz = 1.0f;
		try {
			updateFreqInHz = Float.parseFloat(updateFreqInHzString);
		}catch (Throwable e) {
		}
		// Converts the rate into a period in ms with a floor of 33. For example, 1 Hz gives 1000
		// ms, 10 Hz gives 100 ms and 50 Hz gives 20 raised to 33. A rate of 0 gives 1000/0 =
		// Infinity, which casts to Long.MAX_VALUE, and a negative rate gives 33.
		final long periodTime = (long) Math.max(33.0, 1000f/updateFreqInHz);

		// Timer.schedule with a period uses fixed delay: the first run comes after 88 ms, and each
		// later run is timed from the start of the one before it.
		periodicUpdater.schedule(new TimerTask() {

			@Override
			public void run() {
				update();
			}

		}, 88, periodTime);

		scheduleRepositoryUpdateHandler(5000L, this);

		// Set only after both schedulers are running; together with synchronized, this prevents a
		// second timer from being started.
		_initialized = true;

		log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="
				+ numDownloadComplete);
	}

	/**
	 * Logs the device being read; the data itself is filled in by the
	 * periodic repository update.
	 */
	@Override
	public int beforeReturningData(DataEvent event, OpenAccessClientData oacd,
			WhatDaq what, int statusCode, java.util.Date ts) {
		WhatDaq dev = oacd.getDevice();
		String dab = dev.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|"+dab+"| DI="+dev.getDeviceIndex());

		return 0;
	}


	/**
	 * Reads the OPC value of the given device and stores it in its data entry.
	 * 
	 * @return always 0
	 */
	public int beforeReturningDataOld(DataEvent event, OpenAccessClientData oacd,
			WhatDaq what, int statusCode, java.util.Date ts) {
		OPCClient opcclient = null;
		ForeignDevice fd = null;
		String dabbleDataType = "unknown";
		int opcType = -1;

		WhatDaq what0 = oacd.getDevice();
		String dab = what0.getDeviceName().trim().toUpperCase();
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		 // The entry with device index 243088, read on property 12 or 4, returns the opc_server_id
		 // loaded from the database as a 4-byte int.
		 if (243088 == what0.getDeviceIndex()) {
	            log.fine("beforeReturningData:243088:opcServerId="+opcServerId);
	            int propertyIndex = what0.getPropertyIndex();
	            if (propertyIndex == 12 || propertyIndex == 4) {
	                oacd.setData(false, 0, 0, ToFromBytes.int2bytes(opcServerId), timestamp, false);
	                return 0;
	            }
	        }
		 
			// Matches on the name prefix alone, so properties 12 and 4 of any name starting with
			// the alarm-scan device report alarmScanning (0 or 1).
			if (dab.startsWith(alarmScanningDev)) {
				log.fine("reading alarmScanningDev="+alarmScanningDev);
				
					int propertyIndex = what0.getPropertyIndex();
					if (propertyIndex == 12 || propertyIndex == 4) {
						oacd.setData(false, 0, 0,
								ToFromBytes.int2bytes(getAlarmScanningStatus()),
								timestamp, false);
						
						return 0;
					}
				
			}
		
		// The entry with device index 244043, read on property 12 or 4, probes a read of the tag
		// mapped for a fixed key and throws the value away. Only whether the chain throws matters,
		// and a missing map entry or client throws a NullPointerException, which is reported as 1.
		if (244043 == what0.getDeviceIndex()) {
			log.fine("beforeReturningData:244043");
			int propertyIndex = what0.getPropertyIndex();
			if (propertyIndex == 12 || propertyIndex == 4) {

				// / 0 if the uptime tag can be read, 1 otherwise
				try {
					String close = "z:ctfupt".toUpperCase() + "_"
							+ 12;
					ForeignDevice fdnext = acnetDeviceName2OPCTagMap
							.get(close);

					String serverId = acnetDeviceName2ServerIdMap.get(close);		

					opcclientMap.get(serverId).getItem(fdnext.getProcessVariableName()).getData().getObjectAsInt();
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(0), timestamp, false);

				} catch (Throwable t) {
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(1), timestamp, false);
				}

				return 0;
			}

		}

		

		// Every branch here reads the device from oacd, not from the what argument.
		String rdn = what0.getDeviceName().trim().toUpperCase() + "_"
				+ what0.getPropertyIndex();

		// Entries with no tag are returned untouched.
		if (!acnetDeviceName2OPCTagMap.containsKey(rdn)) {
			return 0;
		}

		String serverId = acnetDeviceName2ServerIdMap.get(rdn);
		log.fine("Dev2Thread: thread="+serverId+" device="+rdn);
		opcclient = opcclientMap.get(serverId);
		// A missing or dead client gives DAE_OAC_UNAVAIL for any property of a mapped device.
		if (opcclient == null || !opcclient.isAlive()) {
			log.fine("opcclient is missing: thread="+serverId+" device="+rdn);
			oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null,
					timestamp, false);
			return 0;
		}

		fd = acnetDeviceName2OPCTagMap.get(rdn);

		int propertyIndex = what0.getPropertyIndex();

		// Properties 1 and 3 are only logged, properties 4, 12 and 13 are read from the tag, and
		// anything else logs a warning.
		switch (propertyIndex) {
		case 1:
			log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="+serverId+" device="+rdn);	
			break;
		case 3:
			log.fine("CONTROL is not implemented: thread="+serverId+" device="+rdn);	
			break;
		case 4:
		case 12:
		case 13:
			try {

				OPCClientItem item = opcclient.getItem(fd.getProcessVariableName());
				JIVariant jiv = item.getData();
				// Missing data gives DAE_OAC_UNAVAIL, while an empty variant, which means no value
				// has arrived yet, gives DAE_SYNCH_PENDING.
				if (jiv == null) {
					log.fine("data is missing: thread="+serverId+" device="+rdn);	
			  		oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null,
							timestamp, false);
					return 0;
				}
				
				opcType = jiv.getType();
				if (opcType == JIVariant.VT_EMPTY) {
				log.fine("data type is empty: thread="+serverId+" device="+rdn);	
					oacd.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0,
							null, timestamp, false);
					return 0;
				}

				// A blank type defaults to float. The upper-casing has no effect on matching,
				// because every comparison below ignores case.
				dabbleDataType = fd.getForeignDataTypeName();
				if (dabbleDataType == null
						|| dabbleDataType.trim().length() == 0)
					dabbleDataType = "float";
				dabbleDataType = dabbleDataType.trim().toUpperCase();

				if ("int".equalsIgnoreCase(dabbleDataType) || "integer".equalsIgnoreCase(dabbleDataType)) {
					
					int value = 0;
					
					// A boolean variant becomes 1 or 0; any other variant is read as an int.
					value = (opcType == JIVariant.VT_BOOL ? (item.getData()
									.getObjectAsBoolean() ? 1 : 0) : item.getData().getObjectAsInt());
					
					log.fine("update int: device="+rdn+" value="+value);	
				
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(value),
							timestamp, false);
				
				}else if ("double".equalsIgnoreCase(dabbleDataType)) {
					
					float value = 0;
	
					// The double is narrowed to a 4-byte float, so it reaches the client with the
					// same layout as the float case.
					value = ((float)item.getData()
									.getObjectAsDouble());
	
					log.fine("update double: device="+rdn+" value="+value);	
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value),
							timestamp, false);
				}else if ("float".equalsIgnoreCase(dabbleDataType)) {
					
					float value = 0;
					value = item.getData()
							.getObjectAsFloat();
					
					log.fine("update float: device="+rdn+" value="+value);	
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value),
							timestamp, false);
				
				}else if ("boolean".equalsIgnoreCase(dabbleDataType)) {
					
					int value = 0;
					
					if (opcType == JIVariant.VT_BOOL) {
						value = item.getData().getObjectAsBoolean() ? 1 : 0;
					} else {
						int intValue;
						try {
							intValue = item.getData().getObjectAsInt();
						} catch (Throwable e) {
							intValue = item.getData().getObjectAsShort();
						}
						value = intValue > 0 ? 1 : 0;
					}
				
					log.fine("update boolean: device="+rdn+" value="+value);	
					oacd.setData(false, 0, 0, 	ToFromBytes.int2bytes(value),
						timestamp, false);

				}else {
					// An unknown type leaves the entry's previous data in place.
					log.warning("not implemented data type: device="+rdn+" type=|"+dabbleDataType+"|");	
				}

			} catch (Throwable t) {
	  		// Any failure while reading or converting turns the entry into DAE_OAC_UNAVAIL.
	  		oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null,
					timestamp, false);
			log.severe("exception when reading dev=|"+rdn+"| dabbelDataType=|"+dabbleDataType+"| " +
					"opcType="+opcType+": "+t.getMessage());
            if (log.isLoggable(Level.FINE))
               log.log(Level.SEVERE, "exception when reading dev=|"+rdn+"| dabbelDataType=|"+dabbleDataType+"| " +
    					"opcType="+opcType+": "+t.getMessage(), t);
			}
			break;
		default:
			log.warning("Unknown property " + propertyIndex + " for "
					+ what.getDeviceName());
			break;
		}

		return 0;
	}

	/**
	 * Applies a user's setting to the OPC tag linked with the device, or runs
	 * a command sent to the ACNET control device.
	 * 
	 * @return 0 on success, 1 if the device is unknown, -4030 on failure
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd,
			WhatDaq what, int dcCode, int statusCode, byte[] newSetting,
			java.util.Date setupFlag) {

		log.fine("beforeUserSettingData");
		
		// The key takes its name from oacd but its property index from what.
		String rdn = oacd.getDevice().getDeviceName().trim().toUpperCase()
				+ "_" + what.getPropertyIndex();
		String devN = what.getDeviceName().trim().toUpperCase();
		int pi = what.getPropertyIndex();

		// Alarm downloads on property 5 (digital) and property 1 (analog) are only printed byte by
		// byte and accepted; nothing is written to a tag.
		if (pi == 5) {

			pln("digital alarm download: "+rdn+" rdn="+devN);
			for (int i = 0; i < newSetting.length; i++)
				pln("alarm d[" + i + "]="
					+ Integer.toHexString((int) newSetting[i] & 0xff));
			return 0;
		}
		if (pi == 1) {
			pln("analog alarm download: " + rdn + " rdn="+devN);
			for (int i = 0; i < newSetting.length; i++)
				pln("alarm d[" + i + "]="
						+ Integer.toHexString((int) newSetting[i] & 0xff));
			return 0;
		}

		// / control device proxy  'Z:CTFCTL' or
		// / related operation
		if (oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
			try {
				int intValue = ToFromBytes.bytes2int(newSetting);

	
				pln("acnetControlDevice setting int:"+rdn+" rdn="+devN+" setting="+intValue);
				
				pln("acnetControlDevice cmd="+CMD_MAP.get(intValue));

				switch (intValue) {
				case CMD_LOG_LEVEL_WARN:
					log.setLevel(Level.WARNING);
					pln("acnetControlDevice setting log level=WARNING");
					break;
				case CMD_LOG_LEVEL_INFO:
					log.setLevel(Level.INFO);
					pln("acnetControlDevice setting log level=INFO");
					break;
				case CMD_LOG_LEVEL_FINE:
					log.setLevel(Level.FINE);
					pln("acnetControlDevice setting log level=FINE");
					break;
				// Restart and fail-over both reload the parameters so the mail reaches the current
				// recipients. The mail is sent on a separate thread, after which the process exits
				// with code 100.
				case CMD_FORCE_RESTART:
					doForceRestart(true);
	                getParametersFromDB();

					System.out.println("******************************* DAE restart ********************");
					sendmail(alertEmails,
							"Shutdown OPCOAC OAC:", "Shutdown OPCOAC OAC: at "
									+ new java.util.Date());


					System.exit(100);
					break;
				case CMD_FORCE_FAIL_OVER:
					doForceRestart(true);
	                getParametersFromDB();

					System.out.println("********************** FailOver DAE restart ********************");
					sendmail(alertEmails,
							"Shutdown/FailOver OPCOAC OAC:", "Shutdown/FailOver OPCOAC OAC: at "
									+ new java.util.Date());

					Nmlopc.failOverOPCServer(oacId);
					System.exit(100);
					
					break;

				case CMD_ALARM_SCAN_OFF:
					// Clearing the control flag stops update() from turning scanning back on after
					// a healthy pass.
					alarmScanningControlEnable = false;
	           			getClientAlarmMonitor()
	           			        .stopAlarmScan();
		           		alarmScanning = 0;
					pln("acnetControlDevice stop alarm scanning");
					break;
				case CMD_ALARM_SCAN_ON:
					// Setting the control flag lets update() keep restarting scanning after each
					// pass that finds no dead client.
					alarmScanningControlEnable = true;
	           			getClientAlarmMonitor()
	           			        .startAlarmScan();
		           		alarmScanning = 1;
					pln("acnetControlDevice start alarm scanning");
					break;
				default:
					pln("acnetControlDevice unknown cmd, ignore");
					return 0;
				}

			} catch (Throwable e) {
				System.out.println("Exception when setting control device:"+ acnetControlDevice+"|");

				e.printStackTrace();
			}
			return 0;
		}

		// Returns 1 for a device with no tag, without writing anything.
		if (!acnetDeviceName2OPCTagMap.containsKey(rdn)) {
			log.warning("before user setting warning: no name found in acnetDev map:"+rdn+" rdn="+devN);
			return 1;
		}

		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(rdn);

		String tagName = fd.getProcessVariableName();
		String opcDataType = fd.getForeignDataTypeName();
	
		log.fine("before1 setting: name found in acnetDev map:"+rdn+" rdn="+devN
			+ " tag=" + tagName+" len="+newSetting.length);
		// A blank type defaults to float.
		if (opcDataType == null || opcDataType.trim().length() ==0) {
			opcDataType = "Float";
		}
		try {		
				int intValue = 0;
				String serverId = acnetDeviceName2ServerIdMap.get(rdn);

				// A missing client here causes a NullPointerException at doSetting, which the
				// catch below turns into DAE_OAC_UNAVAIL.
				OPCClient opcclient = opcclientMap.get(serverId);

				if ("int".equalsIgnoreCase(opcDataType) || "integer".equalsIgnoreCase(opcDataType)) {
					intValue = ToFromBytes.bytes2int(newSetting);

					log.fine("before setting int:"
							+rdn+" rdn="+devN
							+ " tag=" + tagName
							+ " setting="
							+ intValue);
					
					opcclient.doSetting(tagName, intValue);
					
				} else if ("float".equalsIgnoreCase(opcDataType)) {
					float floatValue = ToFromBytes.bytes2float(newSetting);

					log.fine("before setting float:"
							+rdn+" rdn="+devN
							+ " tag=" + tagName
							+ " setting="
							+ floatValue);
				
					opcclient.doSetting(tagName, floatValue);
		
				} else if ("double".equalsIgnoreCase(opcDataType)) {
					// The setting bytes are decoded as a 4-byte float and widened to double before
					// the write.
					double doubleValue = ToFromBytes.bytes2float(newSetting);

					log.fine("before setting double:"
							+rdn+" rdn="+devN
							+ " tag=" + tagName
							+ " setting="
							+ doubleValue);

					opcclient.doSetting(tagName, doubleValue);
				} else if ("boolean".equalsIgnoreCase(opcDataType)) {
					intValue = ToFromBytes.bytes2int(newSetting);

					log.fine("before setting boolean:"
							+rdn+" rdn="+devN
							+ " tag=" + tagName
							+ " setting="
							+ intValue);

					// Any nonzero int writes true.
					opcclient.doSetting(tagName, intValue != 0);
				} else {
					log.warning("Device" + rdn
							+ ":Unknown data type=|" + opcDataType);
					// A type not listed above is rejected without anything being written to the
					// tag.
					return AcnetErrors.DAE_OAC_UNAVAIL;
				}

	
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Exception when doSetting: Device" + rdn + ":"
					+ t.getMessage(), t);
			return AcnetErrors.DAE_OAC_UNAVAIL;
		}

		return 0;
	}

	
	
	/**
	 * Loads the first active row for oacId, ordered by opc_server_seq, into the static server
	 * name, server id, update rate, control device and alert recipients. If no row matches, those
	 * fields keep their values. SQL and other errors are only logged, so callers always continue.
	 */
	public static void getParametersFromDB() {
		
		
		ResultSet rs = null;
        
		String userName = null;
		String progID = null;
		String heartBeat = null;
		String updateFreq = null;
        
		pln("======= getParametersFromDB ==========");
	
	    try {
				
				rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacId)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
	        
	            if (rs.next()) {
	            	 
	                 opcServer = rs.getString("opc_server_name");
	                 // Reset before parsing, so a missing or non-numeric id leaves 0 rather than
	                 // the previous value.
	                 opcServerId = 0;
	                 try {
	                     opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
	                 }catch (Throwable e) {}
	                 userName = rs.getString("username");
	                 progID = rs.getString("prog_id");
	                 heartBeat = rs.getString("heartbeat_tag");
	                 updateFreq = rs.getString("update_freq_in_hz");	                 
	                 updateFreqInHzString = updateFreq;
	                 acnetControlDevice = rs.getString("acnet_control_device");
	                 alertEmails = rs.getString("alert_emails");
	            	 pln("opc_acl for "+oacId+":s="+opcServer+"| u="+userName+"| progID="+progID+"|");
	            	 pln("heartbeat_tag="+heartBeat+"| updateFreq="+updateFreq+"| acnetControlDevice="+acnetControlDevice+"|");
	            	 pln("alertEmails="+alertEmails+"|");
	            }
	        } catch (SQLException ex) {
	        	log.log(Level.SEVERE, oacId+":1: " + ex.getMessage(), ex);
	        } catch (Exception ex) {
	        	log.log(Level.SEVERE, oacId+":2: " + ex.getMessage(), ex);
	        }
	        
	        // Closes the result set in its own try block, so an error during the query cannot skip
	        // the close.
	        try {
	        	 if (rs != null) {
	                rs.close();
	            }
			} catch (Exception e) {
				log.fine(oacId+": - closing" + e.getMessage());
				e.printStackTrace();
			}
	    
	    }


	/**
	 * Creates an OPC client for the given server instance and tag list.
	 * 
	 * @return the new client, or null if it could not be created
	 */
	public static OPCClient startOPCClient(String serverId, ArrayList<String> dtList) {
		
		ResultSet rs = null;
        
		String OPCServerName = null;
		String userName = null;
		String password = null;
		String progID = null;
		String heartBeat = null;

	    String oacID = "opcoac";

	        try {
	        	rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacID)+" and active_flag = TRUE order by opc_server_seq LIMIT 1 ");
	        
	            if (rs.next()) {
	            	 
	                 OPCServerName = rs.getString("opc_server_name");
	                 opcServerId = 0;
	                 try {
	                     opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
	                 }catch (Throwable e) {}
	                 userName = rs.getString("username");
	                 password = AESEncryptor.decrypt(rs.getString("password"),rs.getString("phrase"));
	                 progID = rs.getString("prog_id");
	                 heartBeat = rs.getString("heartbeat_tag");
	                 // This local variable shadows the static field, so the configured update rate
	                 // is not changed here.
	                 String updateFreqInHzString = rs.getString("update_freq_in_hz");

	            	 pln("opc_acl for "+oacID+":s="+OPCServerName+"| u="+userName+"| progID="+progID+"|");
	            	 pln("opc_acl for "+oacID+":s="+OPCServerName+"| opcServerId="+opcServerId);
	            	 pln("heartbeat_tag="+heartBeat+"| updateFreq="+updateFreqInHzString+"| acnetControlDevice="+acnetControlDevice+"|");
	            }
	        } catch (SQLException ex) {
	        	log.log(Level.SEVERE, oacID+": get acl 1: " + ex.getMessage(), ex);
	        } catch (Exception ex) {
	        	log.log(Level.SEVERE, oacID+": get acl 1: " + ex.getMessage(), ex);
	        }
	        
	        try {
	        	 if (rs != null) {
	                rs.close();
	            }
			} catch (Exception e2) {
				log.fine(oacID+": get acl - closing" + e2.getMessage());
				e2.printStackTrace();
			}

	      OPCClient opcclient = null;
	
		if (OPCServerName == null || OPCServerName.trim().length() == 0
				|| userName == null || userName.trim().length() == 0
				|| password == null || password.trim().length() == 0
				|| progID == null || progID.trim().length() == 0)
			throw new IllegalArgumentException("opc acl is not available");
		
		try {
	
		opcclient = new OPCClient(
				serverId, OPCServerName, userName, password, progID, dtList,  heartBeat);

			// Every new client receives the shared auto-update flag, and debug timing is switched
			// on.
			opcclient.setAutoUpdate(autoUpdateData);
			opcclient.doDebugTiming(true);
			log.info("OPCClient created:autoUpdateData="	+ autoUpdateData);
			log.info("OPCClient initialized");
		}catch (Throwable t) {
			log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable" + t.getMessage(), t);
			// / read parameters from Database
            getParametersFromDB();
            sendmail(alertEmails, "Restart OPCOAC:" + serverId + " failed" , t.getMessage());
            return null;
		}

		return opcclient;
	}

	public boolean isAutoUpdateData() {
		return autoUpdateData;
	}

	public void setAutoUpdateData(boolean autoUpdateData) {		
	}

	/**
	 * Sends an e-mail in a background thread.
	 */
	public static void sendmail(String to, String subject,
			String bodyOfText) {
		sendmail("OPC", to, subject, bodyOfText);
	}
	
	

	/**
	 * Sends an e-mail in a background thread; nothing is sent without a recipient.
	 */
	public static void sendmail(String source, final String _to,
			final String _subject, final String _bodyOfText) {

		// Mail goes only to a non-blank recipient list; an empty one makes every alert silent.
		if (_to == null || _to.trim().length() == 0)
			return;

		// Sends each message on its own thread, so the caller never waits on the mail server; any
		// failure to send is swallowed.
		Thread sendmailThread = new Thread(new Runnable() {

			public void run() {
				try {
					Thread.currentThread().setName("sendmail");
					TextMessage tm = new TextMessage(_to);
					tm.setSubject(_subject);
					tm.setMessageText(_bodyOfText);
					tm.send();
				} catch (Exception e) {

				}
			}
		});

		sendmailThread.start();
	}


	public static int getAlarmScanningStatus() {
		return alarmScanning;
	}

	/**
	 * These are volatile because control-device settings write them while the timer thread reads
	 * them.
	 */
	public static volatile boolean alarmScanningControlEnable = true;
	public static volatile int alarmScanning = 0;
    /**
     * -1 marks the state before any pass has run, so the first pass can never count as unhealthy.
     */
    public static int lastTotalDead = -1;
    /**
     * Reset to 0 by the first pass; a value above 3 triggers fail-over.
     */
    public static int retryCount = -1;

    static String alarmScanningDev = "Z:CTFALS";

    public static long oacStartTime = 0;
	/**
	 * Registers itself as a non-subordinate client and becomes the instance recorded in
	 * thisClient.
	 */
	public Opcoac(OpenAccessClient openAccessClient) {
		super(openAccessClient, /* isSubordinate */false);

		thisClient = this;
		
		// stop alarm scanning until the OPC clients are up
        getClientAlarmMonitor().stopAlarmScan();
        alarmScanning = 0;
	}

	
/**
 * Returns the upper-cased simple class name: "OPCOAC" for this class, or a subclass's own name.
 */
public String getOACName() {
	pln("getOACName called()");
	String deviceName = this.getClass().getName();
	int firstCharacter = deviceName.lastIndexOf('.') + 1;
	deviceName = deviceName.substring(firstCharacter);

	return deviceName.toUpperCase();
}

	/**
	 * Builds a new instance on every call, around the host client registered under "OPCOAC".
	 */
	public static Opcoac getOpcoac() {
		pln("getOpcoac called()");
		return new Opcoac(OpenAccessHost.getClient(oacName));

	}

	static final String oacName = "OPCOAC";

	/**
	 * Serves as the repository callback, filling every entry from its tag through
	 * beforeReturningDataOld with a null event and a null date. Each entry has its own try block,
	 * so one failing entry does not stop the rest.
	 */
	@Override
	public void update(OpenAccessClientDataRepository repository) {
		Iterator oacdIterator = repository.getClientDataEntries();
		if (oacdIterator == null) {
			log.fine("oacdIterator null, no updating");
			return;
		}
		while (oacdIterator.hasNext()) {
			OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
			WhatDaq what = oacd.getDevice();
			try {
				beforeReturningDataOld(null, oacd, what, 0, null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	static Logger log;

	static Handler logHandler;
	static {
		// The handler passes FINE while the logger starts at INFO, so FINE output appears only
		// after a command or setClassBugs lowers the logger level.
		log = Logger.getLogger("opcoac");
		logHandler = new ConsoleHandler();
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
		} catch (Throwable t) {
			pln("static setup log exception:" + t.getMessage());
			t.printStackTrace();
		}

	}

}
