/*
 * Bridges device readings and settings to OPC servers through OPCClient threads. When the download
 * completes, clientDownloadComplete maps each device-and-property key to its foreign device,
 * splits the OPC tags into groups of at most 40 keyed by thread names such as T_0, and starts a
 * timer. Each timed update pass restarts forced, missing or dead clients and compares the dead
 * count with the previous pass; after too many unhealthy passes it rotates the OPC server in the
 * ACL table and exits the process. Readings are copied from client items into the repository by
 * update(OpenAccessClientDataRepository), settings go out through beforeUserSettingData, and a
 * control device accepts numeric commands. The maps and flags are static and shared by the timer
 * thread and the callbacks.
 */
package gov.velvetro.controls.daq.oac.clients.nmlopc;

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
 * Implements the read, setting and repository update callbacks, all of which are routed through
 * the static maps below.
 */
public class Nmlopc extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {
    /*
     * Class level
     */
    static boolean classBugs = true;
	/**
	 * Set once clientDownloadComplete has built the maps and started the timer; later download
	 * completions return early, so the maps are built once per process.
	 */
	static boolean _initialized = false;
	static int numReportStatistics = 0;
    static int numStub = 0;
    /**
     * Counts calls to clientDownloadComplete, including the ones skipped after initialization; it
     * is only logged.
     */
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
	/**
	 * Wall-clock millis of the last time update found a client down and began a restart; -1 until
	 * that happens.
	 */
	static long _opcDeadTime = -1;
	/**
	 * Set by the force-restart and fail-over commands, read once at the start of each update pass,
	 * and cleared before each restart.
	 */
	static boolean _forceRestart = false;
	
	/**
	 * Default control device name; getParametersFromDB replaces it with the acnet_control_device
	 * column of the active ACL row.
	 */
	static String acnetControlDevice = "N:NMLCTL";
	/**
	 * Comma-separated recipient list from the ACL row; sendmail does nothing when it is null or
	 * blank.
	 */
	static  String alertEmails = "";
	static String updateFreqInHzString = null;

	/**
	 * Server name and numeric id from the first active ACL row; the id falls back to 0 when the
	 * column does not parse, and reads of the OPC status device return it.
	 */
	static String opcServer = null;
	static int opcServerId = 0;
	/**
	 * Value matched against oac_name in every ACL query, and the OAC that fail-over rotates.
	 */
	static String oacId = "nmlopc";
	/**
	 * Verbosity from 1 to 3, stepped by setClassBugs and mapped to the log levels WARNING, INFO
	 * and FINE.
	 */
	public static int verbose = 2;
	static String alarmScanningDev = "N:NMLALS";
	/**
	 * When false, a healthy update pass does not restart alarm scanning; only the alarm-scan
	 * commands change it.
	 */
	public static volatile boolean alarmScanningControlEnable = true;
	/**
	 * 1 after alarm scanning is started here and 0 after it is stopped; reads of the
	 * alarm-scanning device return it.
	 */
	public static volatile int alarmScanning = 0;

	/**
	 * Dead-client count of the previous update pass; -1 means no pass has finished, which makes
	 * the first pass reset the retry count.
	 */
	public static int lastTotalDead = -1;
	/**
	 * Number of consecutive unhealthy passes; once it goes above 3, the process fails over and
	 * exits.
	 */
	public static int retryCount = -1;
	public static long oacStartTime = 0;

    /**
     * Live OPC clients keyed by thread name (T_0, T_1, ...); update replaces an entry only when
     * the new client is alive.
     */
    static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
	/**
	 * Per-thread restart counters; only updateOld uses them.
	 */
	static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();

	/**
	 * Key is the upper-cased device name, an underscore and the property index, such as
	 * N:NMLUPT_12; the value supplies the OPC tag name and its data type name.
	 */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
    /**
     * Same keys, mapped to the thread name of the client that reads the tag.
     */
    protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();
    /**
     * Keys whose repository entries already have this object as observer, so repeated downloads do
     * not register it twice.
     */
    static ArrayList<String> observedList = new ArrayList<String>();
    protected OpenAccessClientDataRepository oacdRepository = null;

    static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
    static long lastActiveReadMapScanTime = 0;


	/**
	 * Tag list per thread name. Its key set drives each update pass, and each list is handed to a
	 * new OPCClient on restart.
	 */
	static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap();
	private ArrayList<String> _incrementalTagList = new ArrayList<String>();
	private static boolean autoUpdateData = true;
	/**
	 * Set to 2 while failing over, and back to 0 when an update pass completes.
	 */
	public static int opcStatus = 0;

	/**
	 * Command values written to the control device and decoded in beforeUserSettingData.
	 */
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_FORCE_FAIL_OVER = 9998;
	public static final int CMD_ALARM_SCAN_OFF = 9990;
	public static final int CMD_ALARM_SCAN_ON = 9991;

	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;

	/**
	 * Name of each command value, used only in log lines; unknown values map to null.
	 */
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(CMD_ALARM_SCAN_OFF, "CMD_ALARM_SCAN_OFF");
		CMD_MAP.put(CMD_ALARM_SCAN_ON, "CMD_ALARM_SCAN_ON");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
	}

	/**
	 * Steps verbose up for true and down for false, wrapping within 1 to 3, then sets the logger
	 * level to match. From 3 with true, 4 wraps to 1 and gives WARNING; from 1 with false, 0 wraps
	 * to 3 and gives FINE.
	 */
	public static void setClassBugs(boolean b) {
		if (b) {
			verbose++;
		} else {
			verbose--;
		}
		if (verbose>3) verbose=1;
		if (verbose<1) verbose=3;
		System.out.println("setVerboseLevel="+verbose);
		if (verbose==3){
			log.setLevel(Level.FINE);
			System.out.println("setLogLevel=FINE");
		} else if (verbose==2){
			log.setLevel(Level.INFO);
			System.out.println("setLogLevel=INFO");
		} else if (verbose==1){
			log.setLevel(Level.WARNING);
			System.out.println("setLogLevel=WARNING");
		} else {
			System.out.println("invalid verbose level. no logLevel change");
		}
		classBugs = b;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * A single background thread that runs update. Timer tasks run one after another, so a pass
	 * that sleeps delays the next pass instead of overlapping it.
	 */
	Timer periodicUpdater = new Timer();
	
	/*
	 * OAC
	 * ----------- for DAE
	 */
	static Nmlopc thisClient = null;    
	static final String oacName = "NMLOPC";
    static Logger log =  Logger.getLogger("nmlopc");
    static Handler logHandler = new ConsoleHandler();
	static {
		try {
			// The handler passes FINE and above, so the logger level alone decides what is
			// printed; setClassBugs and the log-level commands change only the logger.
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
		} catch (Throwable x) {
			System.out.println("static setup log exception:" + x.getMessage());
			x.printStackTrace();
		}
	}

	/**
	 * Registers itself as the static instance and turns alarm scanning off until an update pass
	 * finds every client alive.
	 */
	public Nmlopc(OpenAccessClient openAccessClient) {
        super(openAccessClient, false);
        thisClient = this;
		getClientAlarmMonitor().stopAlarmScan();
		alarmScanning = 0;
    }

	/**
	 * Drops the static instance reference when this object is reclaimed.
	 */
	public void finalize() {
		pln("finalize called()");
        thisClient = null;
    }

	public DataSource getClientDownloadSource() {
		pln("getClientDownloadSource");
		return null;
	}
	
	public String clientStatistics() {
		pln("clientStatistics()");
        return reportStatistics();
    }
    
	/**
	 * Uses the simple class name upper-cased, which for this class gives NMLOPC.
	 */
	public String getOACName() {
		pln("getOACName called()");
		String tag = getClass().getName();
        return tag.substring(tag.lastIndexOf('.') + 1).toUpperCase();

	}

	/**
	 * Builds a new instance on each call, bound to the host client registered as NMLOPC; the
	 * constructor repoints thisClient at it.
	 */
	public static Nmlopc getNmlopc() {
		pln("getNmlopc called()");
        return new Nmlopc(OpenAccessHost.getClient(oacName));
    }
    
	protected static void pln(Object x) {
		System.out.println(x);
	}
	
	/**
	 * Repository callback that pushes every entry through beforeReturningDataOld so readings
	 * follow the current OPC item values. An exception on one entry is printed, and the loop moves
	 * on to the next entry.
	 */
	public void update(OpenAccessClientDataRepository arg0) {
        OpenAccessClientData oacd;
        Iterator oacdIterator = arg0.getClientDataEntries();
        if (oacdIterator == null) {
        	log.fine("oacdIterator null, no updating");
            return;
        }
        while (oacdIterator.hasNext()) {
            oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq daq = oacd.getDevice();
            try {
            	beforeReturningDataOld(null, oacd, daq, 0 /* ain't used */, null /* ain't used */);
            } catch (Throwable x) {
            	x.printStackTrace();
            }
        }
	}

	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}


	public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
		Nmlopc.activeReadMap = activeReadMap;
	}


	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}


	public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime) {
		Nmlopc.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	}


	/**
	 * Returns null for a thread name that has no tag list.
	 */
	public ArrayList<String> getOPCTagList(String clientThreadName) {
		return _OPCTagListMap.get(clientThreadName);
	}

	/**
	 * A null argument is replaced by an empty list, so getIncrementalTagList never returns null.
	 */
	public void setIncrementalTagList(ArrayList<String> list) {
		_incrementalTagList = list;
		if (_incrementalTagList == null){
			_incrementalTagList = new ArrayList<String>();
		}
	}
	public ArrayList<String> getIncrementalTagList() {
		return _incrementalTagList;
	}

	public static long getOPCDeadTime() {
		return _opcDeadTime;
	}

	public static void setOPCDeadTime(long time) {
		_opcDeadTime = time;
	}

	public static boolean forceRestart() {
		return  _forceRestart;
	}

	public static void doForceRestart(boolean flag) {
		_forceRestart = flag;
	}

	/**
	 * Health pass run by the timer. For each thread name it checks the client. A forced, missing
	 * or dead client has its readings marked unavailable and is shut down; after a 5 s pause it is
	 * rebuilt with the same tag list and is stored only if the new client is alive. The dead count
	 * is then compared with the previous pass to decide whether to restart alarm scanning, count
	 * an unhealthy pass, or fail over and exit.
	 */
	protected void update() {
	    OPCClient opcClient = null;
		try {
			Iterator oacdIterator = oacdRepository.getClientDataEntries();
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}

			OpenAccessClientData oacd = null;
			// One timestamp for every reading marked during this pass.
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			int totalDead = 0;
			boolean forced = forceRestart();


			Iterator<String> itr = _OPCTagListMap.keySet().iterator();
			while (itr.hasNext()) {
				String clientThreadName = null;
				try {
					clientThreadName = itr.next();

					if (clientThreadName.startsWith("T_1")) {
					}

					opcClient = opcclientMap.get(clientThreadName);

					boolean isAlive = false;
					isAlive = (opcClient == null) ? false : opcClient.isAlive();

					// The force flag restarts even a live client. It is cleared at the first
					// restart, but was read at the start of the pass, so it restarts every client
					// thread of the pass.
					if (forced || opcClient == null || !isAlive) {
						// mark every OPC backed reading as failed while the client is down
						while (oacdIterator.hasNext()) {
							// Only mapped keys with property index 4, 12 or 13 get the
							// server-unavailable status; other entries are left as they are.
							oacd = (OpenAccessClientData) oacdIterator.next();
							WhatDaq daq = oacd.getDevice();
							String devPostfix = daq.getDeviceName().trim().toUpperCase() + "_"
									+ daq.getPropertyIndex();

							if (acnetDeviceName2OPCTagMap.containsKey(devPostfix)) {
								switch (daq.getPropertyIndex()) {
								case 4:
								case 12:
								case 13:
									oacd.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, ts, false);
									break;
								default:
									break;
								}
							}
						}
						// Counted before the restart, so a client that comes back during this pass
						// still counts as dead in the health check below.
						totalDead++;

						setOPCDeadTime(System.currentTimeMillis());
						log.warning("NMLOPC: opc down, re-establish");
						if (opcClient != null) {
							opcClient.shutdown();
						}
						opcClient = null;
						log.fine("NMLOPC: opc down, pause 5 sec");
						// Blocks the timer thread, so with several dead clients one pass takes at
						// least 5 s per client.
						Thread.sleep(5000L);
						log.fine("NMLOPC: opc down, re-start opcclient");

						doForceRestart(false);
						// startOPCClient throws when the ACL row is incomplete. The catch below
						// logs the error and moves on to the next thread name, and opcclientMap
						// keeps its previous entry.
						opcClient = startOPCClient(clientThreadName, getOPCTagList(clientThreadName));
						if (opcClient != null && opcClient.isAlive()) {
							opcclientMap.put(clientThreadName, opcClient);
							log.fine("NMLOPC: opc down, re-start opcclient OK");
						}
						log.fine("NMLOPC: opc re-start client done");
					}

				} catch (Throwable x) {
					log.log(Level.SEVERE, clientThreadName + ": startOPCClient failed", x);
				}
			}
			log.fine("totalDead="+totalDead + " lastTotalDead="+lastTotalDead + " retryCount="+retryCount);
			// A pass is healthy when nothing was dead, when it is the first pass, or when fewer
			// clients were dead than last time. Trace with 2 clients dead on every pass: pass 1
			// resets retryCount to 0 because lastTotalDead is -1, passes 2 to 5 raise it to 1, 2,
			// 3 and 4, and pass 5 fails over.
			if (totalDead == 0 || lastTotalDead==-1 || totalDead < lastTotalDead) {
				retryCount = 0;
				// Alarm scanning is requested again on every pass where all clients were alive,
				// unless the off command has disabled it.
				if (totalDead == 0 && alarmScanningControlEnable){
					log.fine("startAlarmScan()");
					getClientAlarmMonitor().startAlarmScan();	
					alarmScanning = 1;
				}
			} else {
				retryCount++;
				log.warning("Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead + " retryCount="+retryCount);
				System.out.println("P:Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead + " retryCount="+retryCount);
			}
			lastTotalDead = totalDead;
			// Marks status 2, waits 3 s, reloads parameters, rotates the server in the ACL table,
			// and exits with code 100. A fail-over error is only printed, so the exit happens
			// anyway.
			if (retryCount > 3) {
				log.severe("Switch to other: totalDead="+totalDead + " lastTotalDead="+lastTotalDead + " retryCount="+retryCount);
				System.out.println("P:Switch to other: totalDead="+totalDead + " lastTotalDead="+lastTotalDead + " retryCount="+retryCount);
				opcStatus = 2;
				try {
					Thread.sleep(3000L);
				} catch(Throwable x) {}
				String recepient = null;
				getParametersFromDB();
				recepient = alertEmails;
				if (recepient != null && recepient.trim().length() > 0) {
					recepient = recepient.trim() + ",oac-alerts@mail.example";
				}
				String restartServer = null;
				try {
					restartServer = failOverOPCServer(oacId);
				} catch (Throwable x) {
					x.printStackTrace();
				}
				log.warning("RestartDAE NMLOPC on host:" + InetAddress.getLocalHost());
				System.out.println("RestartDAE NMLOPC on host:" + InetAddress.getLocalHost());
				System.exit(100);
			}
		// Reached only when the fail-over exit was not taken.
		opcStatus = 0;

		} catch (Throwable x) {
		    log.severe("" + getOACName() + ":update exception:" + x.getMessage());
			// The stack trace is printed at FINE, or when the exception has no message to log.
			if (log.isLoggable(Level.FINE) || x.getMessage() == null  || x.getMessage().trim().length() == 0) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Variant pass that keeps a per-thread counter instead of comparing whole passes. A live
	 * client is skipped unless a restart is forced; a dead one has its readings marked
	 * DAE_OAC_UNAVAIL and is rebuilt after a 1 s pause. getAndIncrement returns 0, 1 and 2 on a
	 * thread's first three restarts. On the fourth, the value is 3, and the pass mails the alert
	 * list, fails over and exits with code 100.
	 */
	protected void updateOld() {
		try {
			Iterator oacdIterator = oacdRepository.getClientDataEntries();
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}

			OpenAccessClientData oacd = null;
			Timestamp ts = new Timestamp(System.currentTimeMillis());

			Iterator<String> itr = _OPCTagListMap.keySet().iterator();
			while (itr.hasNext()) {
				String clientThreadName = null;
				try {
					clientThreadName = itr.next();

					if (clientThreadName.startsWith("T_1")) {
					}

					OPCClient opcClient = opcclientMap.get(clientThreadName);
					if (!forceRestart() && opcClient != null && opcClient.isAlive()) {
						continue;
					}
					while (oacdIterator.hasNext()) {
						oacd = (OpenAccessClientData) oacdIterator.next();
						WhatDaq daq = oacd.getDevice();
						String devPostfix = daq.getDeviceName().trim().toUpperCase() + "_"
								+ daq.getPropertyIndex();

						if (acnetDeviceName2OPCTagMap.containsKey(devPostfix)) {
							switch (daq.getPropertyIndex()) {
							case 4:
							case 12:
							case 13:
								oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, ts, false);
								break;
							default:
								break;
							}
						}
					}
					if (retryCountMap.get(clientThreadName) == null) {
						retryCountMap.put(clientThreadName, new AtomicInteger());
					}
					int retry = retryCountMap.get(clientThreadName).getAndIncrement();
					if (retry > 2) {
						opcStatus = 2;
						try {
							Thread.sleep(3000L);
						} catch(Throwable x) {}
						String recepient = null;
						getParametersFromDB();
						recepient = alertEmails;
						if (recepient != null && recepient.trim().length() > 0) {
							recepient = recepient.trim() + ",oac-alerts@mail.example";
						}
						sendmail(recepient, "FailOver/Restart NMLOPC:"+ clientThreadName + " exceeds 3 time(nRetry="+retry+"). Restart DAE",
								"FailOver/Restart NMLOPC:"+ clientThreadName + " exceeds 3 time(nRetry="+retry+"). Restart DAE");
						try {
							failOverOPCServer(oacId);
						} catch(Throwable x) {
							sendmail(recepient, "FailOver NMLOPC failed", "FailOver NMLOPC:"+ clientThreadName + " failed");
						}
						System.exit(100);
					}

					setOPCDeadTime(System.currentTimeMillis());
					log.warning("NMLOPC: opc down, re-establish");
					if (opcClient != null) {
						opcClient.shutdown();
					}
					opcClient = null;
					log.fine("NMLOPC: opc down, pause 1 sec");
					Thread.sleep(1000L);
					log.fine("NMLOPC: opc down, re-start opcclient");

					doForceRestart(false);
					opcClient = startOPCClient(clientThreadName, getOPCTagList(clientThreadName));
					if (opcClient != null && opcClient.isAlive()) {
						opcclientMap.put(clientThreadName, opcClient);
						log.fine("NMLOPC: opc down, re-start opcclient OK");
					}
					log.fine("NMLOPC: opc re-start client done");
				} catch (Throwable x) {
					log.log(Level.SEVERE, clientThreadName + ": startOPCClient failed", x);
				}
			}
			opcStatus = 0;
		} catch (Throwable x) {
			log.severe("nmloac.update exception:" + x.getMessage());
			if (log.isLoggable(Level.FINE) || x.getMessage() == null  || x.getMessage().trim().length() == 0) {
				x.printStackTrace();
			}
		}
	}

	/*
	 * Moves the given OAC to the next OPC server in the ACL table and returns
	 * the name of the server that is now first in line.
	 */
	public static synchronized String failOverOPCServer(String oacName) throws Exception {
		// Reads the fail-over credentials from the ACL row whose oac_name is failover, and throws
		// before changing anything if they are missing. The update rotates opc_server_seq across
		// the OAC's rows: with sequences 0, 1 and 2 the divisor is 3, so they become 1, 2 and 0,
		// and the row that had 2 is now first. The active row with the lowest sequence is then
		// read back; its server name is returned, or null when no active row exists.
		pln("======= failOverOPCServer ==========");

		ResultSet rs = null;
		String failoverUser = null;
		String failoverPassword = null;
		try {
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcops.opc_acl where oac_name = 'failover'  and active_flag = TRUE ");
			if (rs.next()) {
				failoverUser = rs.getString("username");
				failoverPassword = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
			}
		} catch (Exception x) {
			log.log(Level.SEVERE, oacId + ": failover 1: " + x.getMessage(), x);
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception x) {
			log.fine(oacId + ": get acl - closing" + x.getMessage());
			x.printStackTrace();
		}
		if (failoverUser == null || failoverPassword == null) {
			throw new RuntimeException("failover: unable to get DB credential");
		}
		pln("======= failOverOPCServer update DB ==========");
		DbServer.getDbServer("adbs").executeUpdate(failoverUser,failoverPassword," update opcops.opc_acl set opc_server_seq = (opc_server_seq + 1) %  (select max(opc_server_seq) + 1 from opcops.opc_acl where oac_name = "
				+ DbServer.PQLQuote(oacName) + " )  where oac_name = " + DbServer.PQLQuote(oacName));

		pln("======= failOverOPCServer done OK ==========");
		ResultSet rs2 = null;
		String opcServerName = null;
		int opcServerId = 0;
		String username = null;
		String progID = null;
		String heartbeatTag = null;
		String updateFreq = null;
		String _acnetControlDevice = null;
		// Local copy: this method only prints the row and leaves the static fields unchanged;
		// getParametersFromDB is what reloads them.
		String alertEmails = null;
		pln("======= verify next opc_server_id ==========");
		try {
			rs2 = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM opcops.opc_acl where oac_name = " + DbServer.PQLQuote(oacName) + " and active_flag = TRUE order by opc_server_seq  LIMIT 1");
			while (rs2.next()) {
				opcServerName = rs2.getString("opc_server_name");
				opcServerId = 0;
				try {
					opcServerId = Integer.parseInt(rs2.getString("opc_server_id"));
				} catch(Throwable x) {
					// ignore
				}
				username = rs2.getString("username");
				progID = rs2.getString("prog_id");
				heartbeatTag = rs2.getString("heartbeat_tag");
				updateFreq = rs2.getString("update_freq_in_hz");
				_acnetControlDevice = rs2.getString("acnet_control_device");
				alertEmails = rs2.getString("alert_emails");
				pln("opc_acl for " + oacName + ":s=" + opcServerName + "| u=" + username + "| progID=" + progID + "|");
				pln("opc_acl for " + oacName + ":s=" + opcServerName + "| opcServerId=" +  opcServerId);
				pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreq + "| acnetControlDevice="
						+ _acnetControlDevice + "|");
				pln("alertEmails=" + alertEmails + "|");
			}
			pln("======= verify next opc_server_id OK ==========");
		} catch (Exception x) {
			x.printStackTrace();
			pln("failOver: verify:" + oacName +  ":2: " + x.getMessage());
		}
		try {
			if (rs2 != null) {
				rs2.close();
			}
		} catch (Exception x2) {}
		return opcServerName;
	}
	
	/**
	 * Runs its body once per process; after initialization, later calls only count and return. It
	 * stops alarm scanning, loads parameters, mails the alert list, sets the jcifs properties,
	 * maps every repository entry, and then starts the update timer and the repository update
	 * handler.
	 */
	public synchronized void clientDownloadComplete(boolean downloadComplete) {
		numDownloadComplete++;
		log.info(this.getClass().getName()+" (v2018061210)" + ": numDownloadComplete=" + numDownloadComplete);
		if (_initialized) {
			log.fine(this.getClass().getName()+": already init, skip numDownloadComplete=" + numDownloadComplete);
			return;
		}
		// stop ALS
		getClientAlarmMonitor().stopAlarmScan();
		alarmScanning = 0;

		// query param
		getParametersFromDB();

		String recepient = null;
		recepient = alertEmails;

		sendmail(recepient, "Restart NMLOPC OAC:", "Restart NMLOPC OAC: at " + new Date());

		// jcifs authentication and NetBIOS host name settings, set before the timer starts
		// creating any client.
		Config.setProperty("jcifs.smb.lmCompatibility", "5");
		Config.setProperty("jcifs.netbios.hostname", "opcclient");

		int nServerInstance = 0;
		oacdRepository = this.getClientRepository();
		String devPostfix;
		
		Iterator oacdIterator = getClientRepository().getClientDataEntries();
		ArrayList<String> devList = new ArrayList<String>();
		OpenAccessClientData clientData;
		WhatDaq daq;
		ForeignDevice device;
		while (oacdIterator.hasNext()) {
			clientData = (OpenAccessClientData) oacdIterator.next();
			daq = clientData.getDevice();
			devPostfix = daq.getDeviceName().trim().toUpperCase() + "_"+ daq.getPropertyIndex();
			log.info(this.getClass().getName() + ": download acnet name=|" + devPostfix +"|");
			
			// Entries without a foreign device are not OPC tags. Among them, only the control,
			// status, OPC and alarm-scanning devices get this object as observer, so their reads
			// and settings reach the special branches.
			device = ForeignDevice.getForeignDevice(clientData);
			if (device == null) {
				log.info(this.getClass().getName() + ": download acnet name=|" + devPostfix +"| no FD");
				if ((acnetControlDevice != null && devPostfix.toUpperCase().startsWith(acnetControlDevice.toUpperCase()))
						|| devPostfix.toUpperCase().startsWith("N:NMLSTA") || devPostfix.toUpperCase().startsWith("N:NMLOPC")
						|| devPostfix.toUpperCase().startsWith(alarmScanningDev)) {
					if (observedList.contains(devPostfix)) {
						log.warning(this.getClass().getName() + ": already in observer (skip) :name= |" + devPostfix +"|");
					} else {
						log.warning(this.getClass().getName() + ": add to observer:name= |" + devPostfix +"|");
						clientData.addObserver(this);
						observedList.add(devPostfix);
					}
				}
				continue;
			} else {
				if (!observedList.contains(devPostfix)) {
					clientData.addObserver(this);
					observedList.add(devPostfix);
				}
			}
			// Only a key seen for the first time adds its tag to a group, so each tag and its
			// thread are fixed at the first download; the device object itself is still replaced
			// below.
			if (!acnetDeviceName2OPCTagMap.containsKey(devPostfix)) {
				// new device name
				String tagName = device.getProcessVariableName();
				String type = device.getForeignDataTypeName();
				log.fine(this.getClass().getName() + ": found acnet name= |" + devPostfix +"|");
				log.fine(this.getClass().getName() +": found new tagName=|" + tagName + "|");
				log.fine(this.getClass().getName() +": found dataType=   |" + type + "|");
				devList.add(tagName);
				acnetDeviceName2ServerIdMap.put(devPostfix, "T_"+nServerInstance);
				// at most 40 tags per OPC client thread
				if (devList.size() >= 40) {
					_OPCTagListMap.put("T_"+nServerInstance, devList);
					devList = new ArrayList<String>();
					nServerInstance++;
				}
			}
			acnetDeviceName2OPCTagMap.put(devPostfix, device);
		}
		// Stores the partial last group; when the count is an exact multiple of 40, nothing is
		// left over and no empty group is stored.
		if (devList.size() > 0) {
			_OPCTagListMap.put("T_"+nServerInstance, devList);
		}

		log.info(this.getClass().getName()+": nServerInstance="+nServerInstance);

		if (_initialized) {
			log.info(this.getClass().getName()+": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);
			return;
		}

		// startmonitor
		log.info(this.getClass().getName()+": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);
		float updateFreqF = 1;
		try {
			updateFreqF = Float.parseFloat(updateFreqInHzString);
		} catch (Throwable x) {
			// pass
		}
		// The first pass runs after 88 ms, then repeats every max(1000 / 1.0, 33) = 1000 ms on the
		// fixed-delay schedule of Timer.schedule.
		periodicUpdater.schedule(new TimerTask() {
			@Override
			public void run() {
				update();
			}
		}, 88L, (long) Math.max(1000f / 1.0f, 33L));
		// Passes 5000 ms and this object, whose update(OpenAccessClientDataRepository) method
		// fills the readings.
		scheduleRepositoryUpdateHandler(5000L, this);
		_initialized = true;
		log.info(this.getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
	}

	/**
	 * Observer hook that only logs; it sets no data and returns 0.
	 */
	public int beforeReturningData(final DataEvent event, final OpenAccessClientData oacd, final WhatDaq daq,
			int memberFlags, Date timestamp) {
		// readings are filled in by update(OpenAccessClientDataRepository)
		WhatDaq oacdDaq = oacd.getDevice();
		String deviceName = oacdDaq.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|" + deviceName + "| DI=" +oacdDaq.getDeviceIndex());
		return 0;
	}

	/**
	 * Fills one repository entry. Three special devices are matched first by device index or name
	 * prefix: the OPC device returns opcServerId, the alarm-scanning device returns alarmScanning,
	 * and the status device returns 0 when the N:NMLUPT_12 item can be read and 1 when that lookup
	 * throws. Any other entry uses its key to pick a client thread and an OPC item, whose value is
	 * converted into four bytes according to the foreign type name.
	 */
	public int beforeReturningDataOld(final DataEvent event, final OpenAccessClientData oacd, final WhatDaq daq,
			int memberFlags, Date timestamp) {

		WhatDaq oacdDaq = oacd.getDevice();
		String deviceName;
		String devPostfix;

		deviceName = oacdDaq.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|" + deviceName + "| DI=" +oacdDaq.getDeviceIndex());
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Only property indices 4 and 12 are answered here; other indices fall through to the
		// mapped-device path below.
		if (237300 == oacdDaq.getDeviceIndex() || deviceName.startsWith("N:NMLOPC")) {
			log.fine("beforeReturningData:237300:opcServerId="+opcServerId);
			int propType = oacdDaq.getPropertyIndex();
			switch(propType) {
			case 4:
			case 12:
				oacd.setData(false, 0, 0, ToFromBytes.int2bytes(opcServerId), ts, false);
				return 0;
			}
		}

		if (deviceName.startsWith(alarmScanningDev)) {
			log.fine("reading alarmScanningDev="+alarmScanningDev);
			int propType = oacdDaq.getPropertyIndex();
			switch(propType) {
			case 4:
			case 12:
				oacd.setData(false, 0, 0, ToFromBytes.int2bytes(getAlarmScanningStatus()), ts, false);
				return 0;
			}
		}

		if (244120 == oacdDaq.getDeviceIndex() || deviceName.startsWith("N:NMLSTA")) {
			log.fine("beforeReturningData:244120");
			int propType = oacdDaq.getPropertyIndex();
			switch(propType) {
			case 4:
			case 12:
				// The value read is not reported. A null client, device or item makes this chain
				// throw, which turns the reading into 1.
				try {
					devPostfix = "n:nmlupt".toUpperCase() + "_" + 12;
				    ForeignDevice device = acnetDeviceName2OPCTagMap.get(devPostfix);
					String threadName = acnetDeviceName2ServerIdMap.get(devPostfix);
				    OPCClient opcClient = opcclientMap.get(threadName);
				    int updateInt = opcClient.getItem(device.getProcessVariableName()).getData().getObjectAsInt();

					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(0), ts, false);
					log.fine("beforeReturningData:244120 OK");
				} catch(Throwable x) {
					x.printStackTrace();
					log.warning("beforeReturningData:244120:exception:"+x.getMessage());
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(1), ts, false);
				}
				return 0;
			}
		}

		devPostfix = oacdDaq.getDeviceName().trim().toUpperCase() + "_"+ oacdDaq.getPropertyIndex();

		// Returns 0 without setting any data for keys that were not built at download.
		if (!acnetDeviceName2OPCTagMap.containsKey(devPostfix)) {
			return 0; // not handled.
		}

		String threadName = acnetDeviceName2ServerIdMap.get(devPostfix);
		log.fine("Dev2Thread: thread=" + threadName + " device=" + devPostfix);

		OPCClient opcClient = opcclientMap.get(threadName);

		boolean isAlive = false;
		isAlive = (opcClient == null)?false:opcClient.isAlive(); 
		// A missing or dead client marks the reading with status DAE_OAC_UNAVAIL and no data,
		// instead of keeping a stale value.
		if (opcClient == null || !isAlive) {
			log.fine("opcclient is missing: thread=" + threadName + " device=" + devPostfix);
			oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, ts, false);
		   	return 0;
		}

		ForeignDevice finalDevice = acnetDeviceName2OPCTagMap.get(devPostfix);
        
		// Properties 1 and 3 only log that they are not implemented, and the entry is left
		// unchanged.
		switch (oacdDaq.getPropertyIndex()) {
		case 1:
			log.fine("ANALOG_ALARM_BLOCK is not implemented: thread=" + threadName + " device=" + devPostfix);
			break;
		case 3:
			log.fine("CONTROL is not implemented: thread=" + threadName + " device=" + devPostfix);
			break;
		case 4:
		case 12:
		case 13:
		    int type = -1;
		    String dataType = "unknown";
			try {
				OPCClientItem item = opcClient.getItem(finalDevice.getProcessVariableName());
				JIVariant data = item.getData();
				if (data == null) {
					log.fine("data is missing: thread=" + threadName + " device=" + devPostfix);
					oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, ts, false);
					return 0;
				}
				
				type = data.getType();
				// An item that has not received a value yet is reported as pending rather than
				// unavailable.
				if (type==JIVariant.VT_EMPTY){
					log.fine("data type is empty: thread=" + threadName + " device=" + devPostfix);
					oacd.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, ts, false);
					return 0;
				}
				dataType = finalDevice.getForeignDataTypeName();
				// A blank type name is read as float.
				if (dataType == null || dataType.trim().length() == 0)
					dataType = "float";
				dataType = dataType.trim().toUpperCase();
				// For int, a VT_BOOL value becomes 1 or 0, and any other type goes through
				// getObjectAsInt.
				if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
					int value;
					if (type == JIVariant.VT_BOOL)
						value = item.getData().getObjectAsBoolean()?1:0;
					else
						value = item.getData().getObjectAsInt();
					log.fine("update int: device=" + devPostfix +" value="+value);
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(value), ts, false);
				} else if ("double".equalsIgnoreCase(dataType)) {
					// Narrowed to float, so a double tag produces the same four float bytes as a
					// float tag.
					float value = (float) item.getData().getObjectAsDouble();
					log.fine("update double: device=" + devPostfix +" value="+value);
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value), ts, false);
				} else if ("float".equalsIgnoreCase(dataType)) {
					float value = item.getData().getObjectAsFloat();
					log.fine("update float: device=" + devPostfix +" value="+value);
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value), ts, false);
				} else if ("boolean".equalsIgnoreCase(dataType)) {
                    // For boolean, any positive integer gives 1; if the integer conversion throws,
                    // the short conversion is tried instead.
                    int boolOut = 0;
					if (type == JIVariant.VT_BOOL)
						boolOut = (item.getData().getObjectAsBoolean()?1:0);
					else {
						try {
							boolOut = (item.getData().getObjectAsInt()>0)?1:0;
						} catch(Throwable x) {
							boolOut = (item.getData().getObjectAsShort()>0)?1:0;
						}
					}
					log.fine("update boolean: device=" + devPostfix +" value="+boolOut);
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(boolOut), ts, false);
				} else {
					// An unknown type name sets no data for this entry.
					log.warning("not implemented data type: device=" + devPostfix + " type=|"+dataType+"|");
				}
			} catch (Throwable x) {
				// Any conversion failure marks the reading unavailable; the full stack trace is
				// logged only at FINE.
				oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, ts, false);
				log.severe("exception when reading dev=|"+ devPostfix+"| dabbelDataType=|"+dataType+"| opcType="+type+": " + x.getMessage());
			  if (log.isLoggable(Level.FINE)) {
				log.log(Level.SEVERE, "exception when reading dev=|"+ devPostfix+"| dabbelDataType=|"+dataType+"| opcType="+type+": " + x.getMessage(), x);
			  }
			}
			break;
		default:
			log.warning("Unknown property " + oacdDaq.getPropertyIndex() + " for " + daq.getDeviceName());
		}
		return 0; // All is well
	}


	/**
	 * Handles a setting. Writes to the control device are decoded as an int command and return 0,
	 * including for unknown commands and exceptions; the restart and fail-over commands end the
	 * process. Any other write needs a mapped key and returns 1 without one; otherwise it is
	 * decoded by type name and sent to the tag's client. An unknown type or any exception returns
	 * DAE_OAC_UNAVAIL.
	 */
	public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq daq, int setFlags, int memberMask, byte[] data,
			Date timestamp) {
		log.fine("beforeUserSettingData");

		// The key takes its name from the repository entry but its property index from the
		// request.
		String devPostfix = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + daq.getPropertyIndex();

		final String primaryName = daq.getDeviceName().trim().toUpperCase();
		
		// allow control setting
		if (oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
			try {
				int ctrl = ToFromBytes.bytes2int(data);
				pln("acnetControlDevice setting int:" + devPostfix + " rdn=" + primaryName + " setting=" + ctrl);
				pln("acnetControlDevice cmd=" + CMD_MAP.get(ctrl));
				switch (ctrl) {
				case CMD_FORCE_RESTART: // 9999:
					// The force flag is set, but the process exits with code 100 right after the
					// mail is queued.
					doForceRestart(true);
					getParametersFromDB();
					System.out.println("******************************* DAE restart ********************");
					sendmail(alertEmails, "Shutdown NMLOPC OAC:", "Shutdown NMLOPC OAC: at " + new Date());
					System.exit(100);
					break;
				case CMD_FORCE_FAIL_OVER: // 9998:
					doForceRestart(true);
					getParametersFromDB();
					System.out.println("********************** FailOver DAE restart ********************");
					sendmail(alertEmails, "Shutdown/FailOver NMLOPC OAC:",
							"Shutdown/FailOver NMLOPC OAC: at " + new Date());
					// If the rotation throws, the catch below prints it and the method returns 0
					// without exiting.
					failOverOPCServer(oacId);
					System.exit(100);
					break;
				case CMD_ALARM_SCAN_OFF: // 9990:
					// Off also stops update from restarting alarm scanning until the on command is
					// sent.
					alarmScanningControlEnable = false;
					getClientAlarmMonitor().stopAlarmScan();
					alarmScanning = 0;
					pln("acnetControlDevice stop alarm scanning");
					break;
				case CMD_ALARM_SCAN_ON: // 9991:
					alarmScanningControlEnable = true;
					getClientAlarmMonitor().startAlarmScan();
					alarmScanning = 1;
					pln("acnetControlDevice start alarm scanning");
					break;
					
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
				default:
					pln("acnetControlDevice unknown cmd, ignore");
					break;

				}
			} catch (Throwable x) {
				System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
				x.printStackTrace();
			}
			return 0; // ok
		}
		if (!acnetDeviceName2OPCTagMap.containsKey(devPostfix)) {
			log.warning("before user setting warning: no name found in acnetDev map:" + devPostfix + " rdn="+primaryName);
			return 1;
		}

		ForeignDevice finalDevice = acnetDeviceName2OPCTagMap.get(devPostfix);
		String tagName = finalDevice.getProcessVariableName();
		String dataType = finalDevice.getForeignDataTypeName();
		log.fine("before1 setting: name found in acnetDev map:" + devPostfix + " rdn="+primaryName + " tag="+tagName + " len=" + data.length);
		// The default Float matches the float branch, because the names are compared ignoring
		// case.
		if (dataType == null || dataType.trim().length() == 0)
			dataType = "Float";

		try {
			// A missing client raises a NullPointerException in the branch below, which the catch
			// turns into DAE_OAC_UNAVAIL.
			OPCClient opcClient = opcclientMap.get(acnetDeviceName2ServerIdMap.get(devPostfix));

			if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
				int setting = ToFromBytes.bytes2int(data);
				log.fine("before setting int:" + devPostfix + " rdn="+primaryName + " tag="+tagName + " setting=" + setting);
				opcClient.doSetting(tagName, setting);
				return 0;
			} else if ("float".equalsIgnoreCase(dataType)	) {
				float setting = ToFromBytes.bytes2float(data);
				log.fine("before setting float:" + devPostfix + " rdn="+primaryName + " tag="+tagName + " setting=" + setting);
				opcClient.doSetting(tagName, setting);
				return 0;
			} else if ("double".equalsIgnoreCase(dataType)) {
				// A double tag takes the same four-byte float as a float tag and widens it before
				// writing.
				double setting = (double)ToFromBytes.bytes2float(data);
				log.fine("before setting double:" + devPostfix + " rdn="+primaryName + " tag="+tagName + " setting=" + setting);
				opcClient.doSetting(tagName, setting);
				return 0;
			} else if ("boolean".equalsIgnoreCase(dataType)) {
				int setting = ToFromBytes.bytes2int(data);
				log.fine("before setting boolean:" + devPostfix + " rdn="+primaryName + " tag="+tagName + " setting=" + setting);
				// Any non-zero int writes true.
				opcClient.doSetting(tagName, setting!=0);
				return 0;
			} else {
				log.warning("Device"+devPostfix +":Unknown data type=|" + dataType);
				return AcnetErrors.DAE_OAC_UNAVAIL;
			}
		} catch (Throwable x) {
			log.log(Level.SEVERE, "Exception when doSetting: Device"+devPostfix + ":"+x.getMessage(), x);
			return AcnetErrors.DAE_OAC_UNAVAIL;
		}

	}

	/**
	 * Loads the active ACL row with the lowest opc_server_seq into the static opcServer,
	 * opcServerId, acnetControlDevice and alertEmails; with no row, they keep their old values.
	 * SQL and other errors are only logged, so callers carry on with whatever is loaded.
	 */
	public static void getParametersFromDB() {
		ResultSet rs = null;
		String username = null;
		String progID = null;
		String heartbeatTag = null;
		String updateFreq = null;

		pln("======= getParametersFromDB ==========");

		try {
			rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM opcops.opc_acl where oac_name = " + DbServer.PQLQuote(oacId) + " and active_flag = TRUE order by opc_server_seq LIMIT 1");
			while (rs.next()) {
				opcServer = rs.getString("opc_server_name");
				opcServerId = 0;
				try {
					opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
				} catch(Throwable x) {
					// ignore
				}
				username = rs.getString("username");
				progID = rs.getString("prog_id");
				heartbeatTag = rs.getString("heartbeat_tag");
				updateFreq = rs.getString("update_freq_in_hz");
				acnetControlDevice = rs.getString("acnet_control_device");
				alertEmails = rs.getString("alert_emails");

				pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progID + "|");
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
				pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreq + "| acnetControlDevice="
						+ acnetControlDevice + "|");
				pln("alertEmails=" + alertEmails + "|");

			}
		} catch (SQLException x) {
			log.log(Level.SEVERE, oacId + ":1: " + x.getMessage(), x);
		} catch (Exception x) {
			log.log(Level.SEVERE, oacId + ":2: " + x.getMessage(), x);
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception x) {
			log.fine(oacId + ": - closing" + x.getMessage());
			x.printStackTrace();
		}
	
		
	}

	/**
	 * Reads the same ACL row, decrypts the password with the stored phrase, and throws
	 * IllegalArgumentException if the server, user, password or program id is blank. Otherwise it
	 * builds an OPCClient for the thread's tags using the row's heartbeat tag. If construction
	 * throws, it logs, reloads parameters, mails the alert list and returns null, so callers check
	 * for null and liveness.
	 */
	public static OPCClient startOPCClient(String threadName, ArrayList<String> tagList) {
		ResultSet rs = null;
		String username = null;
		String password = null;
		String progID = null;
		String heartbeatTag = null;
		String updateFreq = null;

		try {
			rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM opcops.opc_acl where oac_name = " + DbServer.PQLQuote(oacId) + " and active_flag = TRUE order by opc_server_seq LIMIT 1");
			while (rs.next()) {
				opcServer = rs.getString("opc_server_name");
				opcServerId = 0;
				try {
					opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
				} catch(Throwable x) {
					// ignore
				}
				username = rs.getString("username");
				password = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
				progID = rs.getString("prog_id");
				heartbeatTag = rs.getString("heartbeat_tag");
				updateFreq = rs.getString("update_freq_in_hz");
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progID + "|");
				pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" +  opcServerId);
				pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreq + "| acnetControlDevice="
						+ acnetControlDevice + "|");

			}

		} catch (SQLException x) {
			log.log(Level.SEVERE, oacId + ": get acl 1: " + x.getMessage(), x);
		} catch (Exception x) {
			log.log(Level.SEVERE, oacId + ": get acl 1: " + x.getMessage(), x);
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception x) {
			log.fine(oacId + ": get acl - closing" + x.getMessage());
			x.printStackTrace();
		}
		if (opcServer == null || opcServer.trim().length()==0 
				|| username == null || username.trim().length()== 0
				|| password == null || password.trim().length() == 0
				|| progID == null || progID.trim().length() == 0) {
			throw new IllegalArgumentException("opc acl is not available");
		}
		try {

			OPCClient opcClient = new OPCClient(threadName, opcServer, username, password, progID, tagList,
					heartbeatTag);
			// autoUpdateData stays true, since it is private and nothing assigns it.
			opcClient.setAutoUpdate(autoUpdateData);
			opcClient.doDebugTiming(true);
			log.info("OPCClient created:autoUpdateData=" + autoUpdateData);
			log.info("OPCClient initialized");

			return opcClient;
		} catch (Throwable x) {
			log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+x.getMessage(), x);
			getParametersFromDB();
			sendmail(alertEmails, "Restart NMLOPC:"+ threadName + " failed", x.getMessage());
			return null;
		}
	}

	public boolean isAutoUpdateData() {
		return true;
	}

	public void setAutoUpdateData(boolean autoUpdate) {
	}

	public static void sendmail(String toAddrList, String subject, String messageBody) {
		// Sends with OPC as the sender name.
		sendmail("OPC", toAddrList, subject, messageBody);
	}

	/**
	 * Sends on a new thread named sendmail, so the caller does not wait for delivery; a null or
	 * blank list sends nothing.
	 */
	public static void sendmail(String fromName, String toAddrList, String subject, String messageBody) {
		if (toAddrList == null || toAddrList.trim().length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().setName("sendmail");
					TextMessage message = new TextMessage(toAddrList);
					message.setSubject(subject);
					message.setMessageText(messageBody);
					message.send();
				} catch (Exception x) {
					// mail failures are ignored
				}
			}
		}).start();
	}

	/**
	 * The value returned to reads of the alarm-scanning device.
	 */
	public static int getAlarmScanningStatus(){
		return alarmScanning;
	}
}
