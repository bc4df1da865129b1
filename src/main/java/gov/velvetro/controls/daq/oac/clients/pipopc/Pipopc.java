/*
 * Bridges control-system devices to OPC tags. On download, clientDownloadComplete pairs each
 * repository entry's upper-cased device name and property index with its ForeignDevice, groups the
 * tags into lists of at most 40 keyed T_0, T_1 and so on, and starts a timer that calls update().
 * Each update() scan restarts the OPC client of every list that is missing, dead or forced down;
 * after enough scans in which the dead count does not fall, it fails over to another server in the
 * database and exits the process. Readings go through beforeReturningDataOld, which
 * update(OpenAccessClientDataRepository) runs for each entry, and settings go through
 * beforeUserSettingData, which also decodes commands written to the control device. Most state is
 * static and shared, and clientDownloadComplete must run before update(), which reads the
 * repository it saves.
 */
package gov.velvetro.controls.daq.oac.clients.pipopc;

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
 * Open access client that maps ACNET devices to OPC tags and serves their readings and settings
 * through a set of OPC clients. Server parameters come from the opc_acl table.
 */
public class Pipopc extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {
    /**
     * Stored by setClassBugs and returned by isClassBugs; setting it also steps the verbosity
     * level.
     */
    static boolean classBugs = true;

    /**
     * Steps the shared verbosity up when passed true and down when passed false, wraps it into the
     * range 1 to 3, and then sets the logger level from it before storing the flag. For example,
     * verbose 3 with true gives 4, which wraps to 1 and sets WARNING; verbose 1 with false gives
     * 0, which wraps to 3 and sets FINE.
     */
    public static void setClassBugs(boolean classBugs) {
    	if (classBugs) {
			verbose++;
    	}
    	else {
			verbose--;
    	}
    	// Wrapping makes repeated calls cycle through WARNING, INFO and FINE instead of leaving
    	// the range.
    	if (verbose > 3) {
        	verbose = 1;
    	}
    	
    	if (verbose < 1) {
        	verbose = 3;
    	}
    	System.out.println("setVerboseLevel=" + verbose);
    	if (verbose == 3) {
        	log.setLevel(Level.FINE);
        	System.out.println("setLogLevel=FINE");
    	}
    	else if (verbose == 2) {
        	log.setLevel(Level.INFO);
        	System.out.println("setLogLevel=INFO");
    	}
    	else if (verbose == 1) {
        	log.setLevel(Level.WARNING);
        	System.out.println("setLogLevel=WARNING");
    	}
    	else {
        	System.out.println("invalid verbose level. no logLevel change");
    	}
        
        Pipopc.classBugs = classBugs;
    }
    
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Set true at the end of the first full clientDownloadComplete and cleared by
     * failOverOPCServer. While it is true, later download completions are only counted.
     */
    static boolean _initialized = false; // lock initialization so only one should get through
    static int numReportStatistics = 0;
    static int numStub = 0;
    /**
     * Counts every clientDownloadComplete call, including the skipped ones. The force commands
     * compare it with lastNumDownloadComplete to throttle themselves.
     */
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Wall-clock milliseconds of the latest update() scan that found a dead list; getOPCDeadTime
     * exposes it.
     */
    static long _opcDeadTime = -1; // by default, still active
    /**
     * Set by the CMD_FORCE_RESTART command. It is read once per update() scan, and that scan
     * restarts every list and clears it.
     */
    static boolean _forceRestart = false; // by default, no need to restart
    /**
     * Replaced from the acnet_control_device column on each parameter load. A setting whose device
     * name matches it, ignoring case, is decoded as a command instead of being sent to OPC.
     */
    static String acnetControlDevice = "";
    /**
     * Device-name prefixes with fixed roles: the status device reports whether the uptime device's
     * property-12 tag can be read, and the server-id device returns opcServerId.
     */
    static String acnetStatusDevice = "N:PIPSTA";
    static String acnetSrvIdDevice = "N:PIPOPC";
    static String acnetUptimeDevice = "N:PIPUPT";
    static String alertEmails = "";
    /**
     * Raw update_freq_in_hz column. clientDownloadComplete parses it into the timer period, and
     * null or non-numeric text leaves the rate at 1 Hz.
     */
    static String updateFreqInHzString = null;
    /**
     * Refreshed from the first active database row by both getParametersFromDB and startOPCClient.
     * update() compares it with the failover result to detect that there is no other server.
     */
    static String opcServer = null;
    /**
     * Parsed from opc_server_id; a missing or non-numeric value gives 0. The server-id device
     * returns it on read.
     */
    static int opcServerId = 0;
    /**
     * Value of oac_name that selects this client's rows in opc_acl. It is also the key passed to
     * both failover routines.
     */
    static String oacId = "Pipopc";

    /**
     * Levels 1, 2 and 3 map to WARNING, INFO and FINE in setClassBugs. It starts at 2 to match the
     * INFO level set in the static block.
     */
    static public int verbose = 2;
    /**
     * 0 after construction, and 1 once update() finds every list alive and starts the alarm scan.
     * Being volatile, a write from the timer thread is visible to readers on other threads.
     */
    static public volatile int alarmScanning = 0;
    /**
     * Dead-list count of the previous update() scan. -1 means no scan has run yet, and that keeps
     * the first scan from counting as a retry.
     */
    static public int lastTotalDead = -1;
    /**
     * Number of consecutive scans in which some list was dead and the dead count did not drop.
     * Once it exceeds 3, update() fails over.
     */
    static public int retryCount = -1;
    static public long oacStartTime = 0;
    
    /**
     * key=ACNET device name with property index, value = last time in millis that it's read successfully;
     */
    static ConcurrentHashMap<String, Long> lastGoodReadingMap = new ConcurrentHashMap<String, Long>();

    /**
     * key=tag list id (e.g. T_0), value = opcclient
     */
    static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();

    /**
     * key=tag list id, value = counter retry
     */
    static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();

    /**
     * key= ACNET device name with property index (e.g. N:PIPUPT_12), value=ForeignDevice from OPC items
     */
    protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();

    /**
     * key= ACNET device name with property index, value=tag list id (e.g. T_0)
     */
    protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();

    /**
     * observed devices, by ACNET device name with property index.
     */
    static ArrayList<String> observedList = new ArrayList<String>();

    /**
     * repository saved at download, used by update().
     */
    protected OpenAccessClientDataRepository oacdRepository = null;

    /**
     * key = ACNET rdname, value = read time in millis
     */
    static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();

    /**
     * Reset to 0 on every full download; otherwise it changes only through its accessors.
     */
    static long lastActiveReadMapScanTime = 0;

    /**
     * key = OPC tag list id, value= tag list; each list is served by its own OPC client.
     */
    static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();

    /**
     * list of tags that need to be monitored continuously.
     */
    private ArrayList<String> _incrementalTagList = new ArrayList<String>();

    /**
     * Passed to every new OPCClient through setAutoUpdate, and reset to true on each full
     * download.
     */
    private static boolean autoUpdateData = true;
    /**
     * update() sets it to 2 while a failover is being attempted and back to 0 when a scan ends
     * without exiting.
     */
    static public int opcStatus = 0; // 0: normal; 2: switching to another server
    /**
     * Throttle for the two force commands. A command is skipped when the last accepted one was
     * under 60 s ago and at most 5 download completions have happened since.
     */
    static public long lastDownloadInMillis = 0;
    static public int lastNumDownloadComplete = 0;

    /**
     * Command codes carried by an integer setting to the control device. Codes 1 to 3 change the
     * log level directly; the two codes near 9999 restart or fail over and then exit the process.
     */
    public final static int CMD_FORCE_RESTART = 9999;
    public final static int CMD_FORCE_FAIL_OVER = 9998;
    public final static int CMD_LOG_LEVEL_WARN = 1;
    public final static int CMD_LOG_LEVEL_INFO = 2;
    public final static int CMD_LOG_LEVEL_FINE = 3;

    /**
     * Names the codes for printing only. An unknown code looks up as null and prints as null.
     */
    final static public HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
    static {
        CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
        CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
        CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
        CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
        CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
    }

    /**
     * oacName is a compile-time constant, so it already has its value here even though it is
     * declared further down.
     */
    static Logger log = Logger.getLogger(Pipopc.oacName);

    static Handler logHandler = new ConsoleHandler();

    static {
        // The handler passes everything from FINE up, so the logger's own level, INFO to start
        // with, decides what actually prints.
        try {
            // Console always writes to stderr
            logHandler.setLevel(Level.FINE);
            log.setLevel(Level.INFO);
            log.addHandler(logHandler);
        } catch (Throwable e) {
            pln("static setup log exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Drops the static reference to the most recently built instance.
     */
    @Override
    public void finalize() {
        pln("finalize called()");
        thisClient = null;
    }

    /**
     * Per-instance timer that runs update() at the configured rate. Only the first full
     * clientDownloadComplete schedules it.
     */
    Timer periodicUpdater = new Timer();

    /**
     * Set by every constructor call, so it always refers to the latest instance; finalize clears
     * it.
     */
    static Pipopc thisClient = null;
    static final String oacName = "Pipopc";

    /**
     * This client has no separate download source; the method logs the call and returns null.
     */
    @Override
    public DataSource getClientDownloadSource() {
        pln("getClientDownloadSource");
        return null;
    }

    /**
     * Logs the call and returns the text built by reportStatistics.
     */
    @Override
    public String clientStatistics() {
        pln("clientStatistics()");
        return reportStatistics();
    }

    /**
     * Prints straight to standard output, so these messages ignore the logger level.
     */
    static protected void pln(Object o) {
        System.out.println(o);
    }

    public static ConcurrentHashMap<String, Long> getActiveReadMap() {
        return activeReadMap;
    }

    /**
     * Replaces the shared map reference; readers that already hold the old map keep using it.
     */
    public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
        Pipopc.activeReadMap = activeReadMap;
    }

    public static long getLastActiveReadMapScanTime() {
        return lastActiveReadMapScanTime;
    }

    public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime) {
        Pipopc.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
    }

    /**
     * Returns the shared tag list for an id such as T_0, or null if the last download built no
     * list with that id.
     */
    public ArrayList<String> getOPCTagList(String tagListId) {
        return _OPCTagListMap.get(tagListId);
    }

    /**
     * A null argument is replaced with an empty list, so the getter below does not hand out null.
     */
    public void setIncrementalTagList(ArrayList<String> list) {
        _incrementalTagList = list;
        if (_incrementalTagList == null) {
            _incrementalTagList = new ArrayList<String>();
        }
    }

    public ArrayList<String> getIncrementalTagList() {
        return _incrementalTagList;
    }

    /**
     * Time of the latest dead detection set by update().
     */
    public static long getOPCDeadTime() {
        return _opcDeadTime;
    }

    public static void setOPCDeadTime(long deadTime) {
        _opcDeadTime = deadTime;
    }

    /**
     * Reports whether the next update() scan must restart every list.
     */
    public static boolean forceRestart() {
        return _forceRestart;
    }

    public static void doForceRestart(boolean restart) {
        _forceRestart = restart;
    }

    /**
     * Registers itself as thisClient and stops alarm scanning. update() turns scanning back on
     * only after a scan finds every list alive.
     */
    public Pipopc(OpenAccessClient c) {
        super(c);
        thisClient = this;
        getClientAlarmMonitor().stopAlarmScan();
        alarmScanning = 0;
    } // Pipopc()

    /**
     * Uses getClass(), so a subclass reports its own simple name in upper case.
     */
    public String getOACName() {
        pln("getOACName called()");
        String n = getClass().getName();
        // e.g. "gov.velvetro.controls.daq.oac.clients.pipopc.Pipopc" gives "PIPOPC".
        return n.substring(n.lastIndexOf('.') + 1).toUpperCase();
    }

    /**
     * Each call builds a new instance around the host client registered as Pipopc, and that new
     * instance replaces thisClient.
     */
    public static Pipopc getPipopc() {
        return new Pipopc(OpenAccessHost.getClient("Pipopc"));
    }

    /**
     * Runs the read path for every entry of the given repository, so each observed device's data
     * is refreshed from its OPC client. An exception on one entry is printed and the loop moves on
     * to the next.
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
            WhatDaq rd = oacd.getDevice();
            try {
                // beforeReturningDataOld ignores the event, selector and timestamp arguments, so
                // null and 0 are passed for them.
                beforeReturningDataOld(null, oacd, rd, 0, null);
            } catch (Throwable e) {
                e.printStackTrace();
            } // try
        } // while(oacdIterator.hasNext()
    } // update(OpenAccessClientDataRepository repository)

    /**
     * Run periodically: restarts dead OPC clients and, when they keep failing, fails over to
     * another OPC server and exits.
     */
    protected void update() {
    	
    	// Everything runs inside one try, so no exception escapes into the Timer thread. An
    	// uncaught exception there would cancel the timer and stop all later scans.
    	try {
            // Relies on clientDownloadComplete having saved the repository; a null entry iterator
            // skips the whole scan.
            if (oacdRepository.getClientDataEntries() == null) {
                log.fine("oacdIterator null, no updating");
                return;
            }

            // Counts the lists restarted in this scan. It is compared with lastTotalDead below to
            // judge whether things are getting better.
            int totalDead = 0;
            boolean forced = forceRestart();
            // A download running at the same time assigns a new map instead of editing this one,
            // so this iterator keeps walking the ids it started with.
            Iterator tagListIdIt = Pipopc._OPCTagListMap.keySet().iterator();
            // for all opc tag subsets
            while (tagListIdIt.hasNext()) {
                String tagListId = null;
                try {
                    tagListId = (String) tagListIdIt.next();
                    if (!tagListId.startsWith("T_1")) {
                    }

                    // A missing map entry counts as dead, so a list whose client never started is
                    // retried on every scan.
                    OPCClient opcClient = Pipopc.opcclientMap.get(tagListId);

                    // A list is restarted when a restart is forced, its client is missing, or its
                    // client is not alive. The flag is cleared at the first restart, but was read
                    // at the start of the scan, so every list of this scan is restarted.
                    if (forced || opcClient == null || !opcClient.isAlive()) {
                        totalDead++;
                        // Records the moment of this dead detection for getOPCDeadTime.
                        Pipopc.setOPCDeadTime(System.currentTimeMillis());

                        log.warning("Pipopc: opc down, re-establish");
                        //shutdown first
                        if (opcClient != null) {
                            // Stops the old client before a new one is created for the same tags.
                            opcClient.shutdown();
                        }
                        // unreference
                        opcClient = null;
                        log.fine("Pipopc: opc down, pause 5 sec");
                        // Pauses 5 s per dead list on the timer thread. For example, three dead
                        // lists make one scan take at least 15 s.
                        Thread.sleep(5000);
                        log.fine("Pipopc: opc down, re-start opcclient");

                        doForceRestart(false); // reset FR state before creating.
                        // startOPCClient reads the server row and credentials from the database
                        // again, so a row changed by failover takes effect here. It returns null
                        // when the client could not be built.
                        opcClient = Pipopc.startOPCClient(tagListId, Pipopc.this.getOPCTagList(tagListId));
                        // Only a client that is alive right after it starts is stored in the map.
                        if (opcClient != null && opcClient.isAlive()) {
                            Pipopc.opcclientMap.put(tagListId, opcClient);
                            log.warning("Pipopc: opc down, re-start opcclient OK");
                        }
                        log.warning("Pipopc: opc re-start client done");

                    } // opcclient dead
                } catch (Throwable e) {
                    // A failure on one list is logged, and the loop continues with the next id.
                    log.log(Level.SEVERE, tagListId + ": startOPCClient failed", e);
                }
            } // while id
            
            log.fine("totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            
            // A scan counts as a retry when some list is dead, an earlier scan exists and the dead
            // count did not drop. For example, 2 dead after 2 dead adds one; 1 dead after 2 dead
            // resets the count to 0; 0 dead resets it and starts the alarm scan.
            if (totalDead != 0 && lastTotalDead != -1 && totalDead >= lastTotalDead) {
            	retryCount++;
            	log.warning("Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            	System.out.println("P:Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            }
            else {
            	retryCount = 0; // reset
            	if (totalDead == 0) {
            		log.fine("startAlarmScan()");
            		// Runs on every scan in which all lists are alive, not only the first one.
            		this.getClientAlarmMonitor().startAlarmScan();
            		alarmScanning = 1;
            	}
            }
            // Saved for the next scan's comparison. It is non-negative after the first scan, so
            // the -1 guard above only skips that first scan.
            lastTotalDead = totalDead;
            
            // Failover needs retryCount 4. With two lists dead on five scans in a row, retryCount
            // goes 0, 1, 2, 3, 4, and failover starts on the fifth scan.
            if (retryCount > 3) {
            	log.severe("Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            	System.out.println("P:Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            	opcStatus = 2;
            	try {Thread.sleep(3000);}catch(Throwable t) {}
            	// Reloads the parameters so opcServer and alertEmails reflect the current database
            	// row before the comparison below.
            	Pipopc.getParametersFromDB();
            	
            	if (Pipopc.alertEmails != null && Pipopc.alertEmails.trim().length() > 0) {
            		String recipients = Pipopc.alertEmails.trim() + ",opc-alerts@controls.example";
            	}
            	
                try {

                	// failover by updating DB
                	String toServer = Nmlopc.failOverOPCServer(Pipopc.oacId); 
                	
                	// Without another server the counters are reset and the process keeps running.
                	// Because lastTotalDead is now 0, four more scans with dead lists bring
                	// retryCount back above 3.
                	if (toServer == null || toServer.trim().equalsIgnoreCase(Pipopc.opcServer)) {
                		retryCount = 0; // reset
                		lastTotalDead = 0;
                    	log.severe("Switch to other: no fallback server for current=" + Pipopc.opcServer + "| no restart");
                    	System.out.println("P:Switch to other: no fallback server for current=" + Pipopc.opcServer + "| no restart");
                    	opcStatus = 0;
                		return; // nothing to do
                	}
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                log.warning("RestartDAE PIPOPC on host:" + InetAddress.getLocalHost());
                System.out.println("RestartDAE PIPOPC on host:" + InetAddress.getLocalHost());

                // Ends the whole JVM with status 100, which stops the timer and every client along
                // with it.
                System.exit(100);
            } // DAE failover
            
            // Reached only when this scan did not exit.
            opcStatus = 0;
        } catch (Throwable e) {
            // Logged at SEVERE. The stack trace prints only at FINE or when the exception has no
            // message, so an empty log line still leaves a trace.
            log.severe("" + getOACName() + ":update exception:" + e.getMessage());
            if (log.isLoggable(Level.FINE) || (e.getMessage() == null) || (e.getMessage().trim().length() == 0)) {
                e.printStackTrace();
            } // if message empty
        }
    } // update()

    /**
     * Fail over to the next OPC server by advancing opc_server_seq in the ACL table.
     * 
     * @throws Exception
     */
    static synchronized public void failOverOPCServer(String failOverOacId, String reason) throws Exception {
        // Takes credentials from the row named failover, advances opc_server_seq for every row of
        // the given client name, then re-reads the new first active row and prints it; that row's
        // values are not stored here. It is static synchronized, so concurrent callers of it in
        // this class run one after another.
        pln("======= failOverOPCServer === reason:" + reason + " =======");
        ResultSet rs = null;
        String username = null;
        String password = null;

        try {
            // The password column is decrypted with the phrase stored in the same row.
            rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acl_owner.opc_acl where oac_name = 'failover'  and active_flag = TRUE ");

            if (rs.next()) {
                username = rs.getString("username");
                password = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId + ": failover 1: " + e.getMessage(), e);
        }
        
        // The result set is closed whether or not the query succeeded.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            log.fine(oacId + ": get acl - closing" + e.getMessage());
            e.printStackTrace();
        }
        // Without credentials nothing is changed in the database, and the caller gets a
        // RuntimeException.
        if ((username == null) || (password == null)) {
            throw new RuntimeException("failover: unable to get DB credential");
        }

        // failover by updating DB
        pln("======= failOverOPCServer updating DB ==========");
        
        // Each sequence value becomes (seq + 1) modulo (max + 1). With rows at 0, 1 and 2 the
        // modulus is 3, so they become 1, 2 and 0, and the row that was last now sorts first.
        DbServer.getDbServer("adbs").executeUpdate(username, password,
                " update acl_owner.opc_acl set opc_server_seq = (opc_server_seq + 1) %  (select max(opc_server_seq) + 1 from acl_owner.opc_acl where oac_name = " +
                        DbServer.PQLQuote(failOverOacId) + " )  where oac_name = " + DbServer.PQLQuote(failOverOacId));
        
        pln("======= failOverOPCServer updating DB done OK ==========");
        
        
        // validate new server name

        ResultSet rsTest = null;
        int newOpcServerId = 0;
        String newServerName = null;
        String newUsername = null;
        String newProgId = null;
        String newHeartbeatTag = null;
        String newUpdateFreqInHzString = null;
        String newAcnetControlDevice = null;
        String newAlertEmails = null;
        pln("======= failOverOPCServer verify next opc_server_id ==========");
        
        try {
            // Picks the same row that getParametersFromDB and startOPCClient will choose next,
            // because all three use the same filter and order.
            rsTest = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acl_owner.opc_acl where oac_name = " + DbServer.PQLQuote(failOverOacId) +
                    " and active_flag = TRUE order by opc_server_seq LIMIT 1");

            if (rsTest.next()) {
                newServerName = rsTest.getString("opc_server_name");

                try {
                    // A missing or non-numeric id leaves 0.
                    newOpcServerId = Integer.parseInt(rsTest.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                newUsername = rsTest.getString("username");
                newProgId = rsTest.getString("prog_id");

                newHeartbeatTag = rsTest.getString("heartbeat_tag");
                newUpdateFreqInHzString = rsTest.getString("update_freq_in_hz");
                newAcnetControlDevice = rsTest.getString("acnet_control_device");
                newAlertEmails = rsTest.getString("alert_emails");

                pln("opc_acl for " + failOverOacId + ":s=" + newServerName + "| u=" + newUsername + "| progID=" + newProgId + "|");
                pln("opc_acl for " + failOverOacId + ":s=" + newServerName + "| opcServerId=" + newOpcServerId);
                pln("heartbeat_tag=" + newHeartbeatTag + "| updateFreq=" + newUpdateFreqInHzString +
                        "| acnetControlDevice=" + newAcnetControlDevice + "|");
                pln("alertEmails=" + newAlertEmails + "|");

            }
            pln("======= failOverOPCServer verify next opc_server_id OK" + " == will switch from (now=" + Pipopc.opcServerId + ")" + " to (new=" + newOpcServerId + ") ========");

        } catch (Exception e) {
            pln("======= failOverOPCServer verify next opc_server_id FAILED" +
                ":oac=" + failOverOacId + ":" + "2" + ": " + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (rsTest != null) {
                rsTest.close();
            }
        } catch (Exception e) {

        }

        // The next clientDownloadComplete then shuts down the current clients and rebuilds all
        // maps.
        _initialized = false; // allow re-initialization on next download
    } // failOverOPCServer

    /**
     * (re)initialize shared static fields to prepare for downloading (or re-downloading) data.
     */
    @Override
    public synchronized void clientDownloadComplete(boolean doOk) {

        // only initialize once.
        if (_initialized) {
            // A repeated call is still counted, so the counter the force commands compare against
            // rises even when nothing is rebuilt.
            numDownloadComplete++;
            log.warning(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
            log.warning(getClass().getName() + ": already init, skip numDownloadComplete=" + numDownloadComplete);
            return;
        }

        // clean old ones
        if (Pipopc.opcclientMap != null) {
            // Shuts down every client from the previous initialization. A failure on one client is
            // ignored so that the rest are still shut down.
            Enumeration e = Pipopc.opcclientMap.elements();
            while ((e != null) && e.hasMoreElements()) {
                try {
                    OPCClient c = (OPCClient) e.nextElement();
                    c.shutdown();
                } catch (Throwable t) {
                }
            } // while
        } // opcclientMap not null

        // clean old ones
        Pipopc.opcclientMap = new ConcurrentHashMap<String, OPCClient>();
        // New maps are assigned instead of clearing the old ones. An update() scan still iterating
        // an old map keeps walking that old map.
        Pipopc.retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();

        Pipopc.acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
        Pipopc.acnetDeviceName2ServerIdMap = new HashMap<String, String>();
        Pipopc.observedList = new ArrayList<String>();
        // The repository is set again from getClientRepository further down.
        this.oacdRepository = null;
        Pipopc.activeReadMap = new ConcurrentHashMap<String, Long>();
        Pipopc.lastActiveReadMapScanTime = 0;

        Pipopc._OPCTagListMap = new HashMap<String, ArrayList<String>>();
        this._incrementalTagList = new ArrayList<String>();
        Pipopc.autoUpdateData = true;

        // Loads the parameters before they are used below: acnetControlDevice decides which
        // untagged devices are observed, and updateFreqInHzString sets the timer period.
        Pipopc.getParametersFromDB();
        
        // The three-argument sendmail only prints this notice.
        Pipopc.sendmail(Pipopc.alertEmails, "Restart " + oacName + " OAC:", "Restart pipopc OAC: at " + new Date());

        // Sets the jcifs configuration before any OPC client exists. Clients are created by the
        // first update() scan, which finds every list missing and starts them all.
        Config.setProperty("jcifs.smb.lmCompatibility", "5");
        Config.setProperty("jcifs.netbios.hostname", "opcclient");

        // Index of the tag list being filled; list ids are T_ followed by this number.
        int nServerInstance = 0;

        // save repository - will be used by update()
        oacdRepository = getClientRepository();

        // Each entry is keyed by its trimmed, upper-cased device name, an underscore and its
        // property index. For example, name n:abc with property 4 gives N:ABC_4.
        Iterator oacdIterator = getClientRepository().getClientDataEntries();

        ArrayList<String> tagList = new ArrayList<String>();
        final String startID = "T_";

        while (oacdIterator.hasNext()) {
            OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq rd = oacd.getDevice();

            String rdn;
            // to compare cases
            rdn = rd.getDeviceName().trim().toUpperCase();
            String acnetDevice = rdn + "_" + rd.getPropertyIndex();

            log.info(getClass().getName() + ": download acnet name=|" + acnetDevice + "|");

            // Entries without a ForeignDevice have no OPC tag. They are observed only when the key
            // starts with the control, status or server-id name; otherwise they are skipped.
            ForeignDevice fdevice = ForeignDevice.getForeignDevice(oacd);

            if (fdevice == null) {
                log.fine(getClass().getName() + ": download acnet name=|" + acnetDevice + "| no FD");

                // add to observer if status or control device (if they don't have FD)
                if (((acnetControlDevice != null) && acnetDevice.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) ||
                        ((acnetStatusDevice != null) && acnetDevice.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())) ||
                        ((acnetSrvIdDevice != null) && acnetDevice.toUpperCase().startsWith(acnetSrvIdDevice.toUpperCase()))) {
                    // add control device too
                    if (observedList.contains(acnetDevice)) {
                        // already observing
                    } else {
                        // newdevice, add to list
                        oacd.addObserver(this);
                        observedList.add(acnetDevice);
                    }
                } // if status device
                continue;
            } // if (fdevice == null)

            // observedList keeps a duplicate entry in the repository from registering this
            // observer twice for the same key.
            if (!observedList.contains(acnetDevice)) {
                oacd.addObserver(this);
                observedList.add(acnetDevice);
            }

            // Only the first entry with a given key adds a tag and gets a list id. A later
            // duplicate still replaces the ForeignDevice below but keeps its original list.
            if (!acnetDeviceName2OPCTagMap.containsKey(acnetDevice)) {
                // add to cumulative tag list
                String tag = fdevice.getProcessVariableName();
                String dataType = fdevice.getForeignDataTypeName();

                log.fine(getClass().getName() + ": found acnet name= |" + acnetDevice + "|");

                log.fine(getClass().getName() + ": found new tagName=|" + tag + "|");

                log.fine(getClass().getName() + ": found dataType=   |" + dataType + "|");

                tagList.add(tag);

                Pipopc.acnetDeviceName2ServerIdMap.put(acnetDevice, startID + nServerInstance);

                // Lists are capped at 40 tags: keys 1 to 40 go to T_0 and the 41st starts T_1. The
                // index moves on only after a full list is stored.
                if (tagList.size() >= 40) {
                    Pipopc._OPCTagListMap.put(startID + nServerInstance, tagList);
                    // start a new list for the next instance
                    tagList = new ArrayList<String>();
                    nServerInstance++;
                } // if full
            }

            // add to mapping so can get back later
            Pipopc.acnetDeviceName2OPCTagMap.put(acnetDevice, fdevice);

        } // for all oacs

        // remaining tags of the last, partly filled list
        if (tagList.size() > 0) {
            // Stores the partly filled last list; when the count is an exact multiple of 40
            // nothing is left and no empty list is added. For example, 85 tags give T_0 and T_1
            // with 40 each and T_2 with 5.
            Pipopc._OPCTagListMap.put(startID + nServerInstance, tagList);

        } // allDone tagList

        // Logs the index of the last list, which is the number of full lists: 2 in the 85-tag
        // example.
        log.info(getClass().getName() + ": nServerInstance=" + nServerInstance);

        if (_initialized) {
            // skip, already initialized
            numDownloadComplete++;
            log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
            log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);

            return;
        } // first time initialization only

        // initialize from here on out.... i.e. starting timer etc

        log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);
        // Stays at 1 Hz when the database text is null or not a number.
        float updateFrequencyInHz = 1f;

        try {
            updateFrequencyInHz = Float.parseFloat(updateFreqInHzString);
        } catch (Throwable t) {
        }

        // Period in ms is 1000 divided by the rate, with a floor of 33. For example, 2 Hz gives
        // 500 ms, and 50 Hz gives 20, which is raised to 33. The first run is 88 ms after
        // scheduling, and fixed-delay timing means a slow scan pushes the next run back instead of
        // causing catch-up runs.
        periodicUpdater.schedule(new TimerTask() {

            @Override
            public void run() {
                Pipopc.this.update();
            }

        }, 88, (long) Math.max(33.0, 1000f / updateFrequencyInHz));

        // Hands this object, through its repository update interface, to the inherited
        // scheduleRepositoryUpdateHandler with the value 2000.
        OpenAccessClientDataRepositoryUpdate repUpdate = this;
        scheduleRepositoryUpdateHandler(2000, repUpdate);

        // lock and only execute once
        _initialized = true;
        numDownloadComplete++;
        log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);

        log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
    } // clientDownloadComplete

    /**
     * Converts the item's variant to int according to its VARIANT type. Booleans give 1 or 0,
     * integer types use their matching getter, and R4/R8 values are cast to int, which truncates
     * toward zero (2.9 gives 2, -2.9 gives -2). Any other type is cast from the raw object. Any
     * failure becomes a RuntimeException that names the type, where -1 means the type itself could
     * not be read.
     */
    static public int getIntFromOPCType(OPCClientItem item) {
        int valueInInt = -99;

        int opcType = -1;
        try {
            opcType = item.getData().getType();
            if (opcType == JIVariant.VT_BOOL) {
                valueInInt = (item.getData().getObjectAsBoolean() == true ? 1 : 0);
            } else if (opcType == JIVariant.VT_I1 || opcType == JIVariant.VT_I4 ||
                    opcType == JIVariant.VT_I8 || opcType == JIVariant.VT_INT) {
                valueInInt = item.getData().getObjectAsInt();
            } else if (opcType == JIVariant.VT_I2) {
                valueInInt = item.getData().getObjectAsShort();
            } else if (opcType == JIVariant.VT_UI1 || opcType == JIVariant.VT_UI2 ||
                    opcType == JIVariant.VT_UI4 || opcType == JIVariant.VT_UINT) {
                valueInInt = item.getData().getObjectAsUnsigned().getValue().intValue();
            } else if (opcType == JIVariant.VT_R4 || opcType == JIVariant.VT_R8) {
                valueInInt = opcType == JIVariant.VT_R8 ? (int) item.getData().getObjectAsDouble() : (int) item.getData().getObjectAsFloat();
            } else {
                valueInInt = (Integer) item.getData().getObject();
            }

        } catch (Throwable t) {
            throw new RuntimeException("Fail to return integer from OPC:type=" + opcType + " is unknown", t);
        }
        return valueInInt;
    }

    /**
     * Only logs and returns 0, leaving the entry's data untouched. The conversion work is in
     * beforeReturningDataOld, which update(OpenAccessClientDataRepository) drives.
     */
    @Override
    public int beforeReturningData(DataEvent evt, OpenAccessClientData oacd, WhatDaq rd, int selector, Date timestamp) {

        WhatDaq rdn = oacd.getDevice();
        String deviceName = rdn.getDeviceName().trim().toUpperCase();

        log.fine("beforeReturningData deviceName=|" + deviceName + "| DI=" + rdn.getDeviceIndex());

        return 0;
    } // beforeReturningData

    /**
     * Fills one entry's data in order: the server-id device gets opcServerId, the status device
     * gets 0 or 1, and any other mapped device gets its OPC value converted by the ForeignDevice
     * data type. It returns 0 on every path. Errors are reported only through codes written with
     * setData, and those are held back while the device had a good read in the last five minutes,
     * so the earlier value stands.
     */
    public int beforeReturningDataOld(DataEvent evt, OpenAccessClientData oacd, WhatDaq rd, int selector, Date timestamp) {

        WhatDaq rdn = oacd.getDevice();
        String deviceName = rdn.getDeviceName().trim().toUpperCase();

        int lastReturnCode = 0;

        log.fine("beforeReturningData deviceName=|" + deviceName + "| DI=" + rdn.getDeviceIndex());

        Timestamp nowTimestamp = new Timestamp(System.currentTimeMillis());
        // first check OPC server ID

        if (deviceName.startsWith(Pipopc.acnetSrvIdDevice)) {
            log.fine("beforeReturningData:" + Pipopc.acnetSrvIdDevice + ":opcServerId=" + Pipopc.opcServerId);
            int pId = rdn.getPropertyIndex();
            if (pId == 12 || pId == 0x04) {
                boolean readFilter = false; // true fail, false: pass_thru.
                oacd.setData(readFilter, 0, 0, ToFromBytes.int2bytes(Pipopc.opcServerId), nowTimestamp, false);
                return lastReturnCode;
            }
        }

        if (deviceName.startsWith(Pipopc.acnetStatusDevice)) {
            log.fine("beforeReturningData:statusDevice=" + deviceName);

            int pId = rdn.getPropertyIndex();

            if (pId == 12 || pId == 0x04) {
                try {
                    boolean readFilter = false; // true fail, false: pass_thru.

                    // status is 0 when the uptime tag can be read, 1 otherwise
                    String heartbeatDeviceName = Pipopc.acnetUptimeDevice.toUpperCase() + "_" + 12;
                    ForeignDevice fd = Pipopc.acnetDeviceName2OPCTagMap.get(heartbeatDeviceName);
                    OPCClient oc = Pipopc.opcclientMap.get(Pipopc.acnetDeviceName2ServerIdMap.get(heartbeatDeviceName));
                    // Any failure on the way, such as no mapping, no client, no data or a type
                    // that cannot be converted, throws into the catch, which reports 1. The
                    // converted value itself is discarded.
                    getIntFromOPCType(oc.getItem(fd.getProcessVariableName()));
                    int status = 0;
                    oacd.setData(readFilter, 0, 0, ToFromBytes.int2bytes(status), nowTimestamp, false);
                    log.fine("beforeReturningData:statusDevice=" + deviceName + " OK");
                } catch (Throwable t) {
                    log.warning("beforeReturningData:StatusDevice=" + deviceName + ":exception:" + t.getMessage());
                    if (log.isLoggable(Level.FINE)) {
                        t.printStackTrace();
                    } // fine

                    boolean readFilter = false; // true fail, false: pass_thru.
                    oacd.setData(readFilter, 0, 0, ToFromBytes.int2bytes(1), nowTimestamp, false);
                } // try

                return lastReturnCode;
            } // pid 4 or 12

        } // if status device

        // Built the same way as the download keys, so it matches the maps filled there.
        String acnetDevice = rdn.getDeviceName().trim().toUpperCase() + "_" + rdn.getPropertyIndex();

        // is this a OPC device?
        if (!acnetDeviceName2OPCTagMap.containsKey(acnetDevice)) {
            return lastReturnCode;
        }

        // A device with no good read yet has no entry. The resulting exception leaves lastGoodTime
        // at 0, so the device counts as not recent.
        Long ll = null;
        long lastGoodTime = 0;
        try {
            ll = lastGoodReadingMap.get(acnetDevice);
            lastGoodTime = ll.longValue();
        } catch (Throwable t) {
        }

        // read successfully within the last 5 minutes?
        boolean recentRead = false;
        // Five minutes is 300000 ms. A good read 200 s ago is recent, so no error code is written;
        // one 400 s ago is not.
        if (System.currentTimeMillis() - lastGoodTime < 60 * 5 * 1000) {
            recentRead = true;
        }

        // The list id chosen at download, such as T_1, selects the client that serves this device.
        String threadKey = Pipopc.acnetDeviceName2ServerIdMap.get(acnetDevice);
        log.fine("Dev2Thread: thread=" + threadKey + " device=" + acnetDevice);

        OPCClient oc = Pipopc.opcclientMap.get(threadKey);
        // With no live client, DAE_OPC_SERVER_UNAVAIL is written only when the last good read is
        // older than five minutes.
        if (oc == null || !oc.isAlive()) {
            boolean readFilter = false; // true fail, false: pass_thru.
            log.warning("opcclient is missing: thread=" + threadKey + " device=" + acnetDevice);
            if (!recentRead) {
                oacd.setData(readFilter, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, nowTimestamp, false); // fail, append nothing to header
            }
            return lastReturnCode;
        }

        ForeignDevice fd = Pipopc.acnetDeviceName2OPCTagMap.get(acnetDevice);

        WhatDaq whatDaq = rd;

        boolean readFilter = false; // true fail, false: pass_thru.

        OPCClientItem item = null;
        int opcType = -1;
        String dabbelDataType = "unknown";
        // Properties 3 and 1 are only logged, and 4, 12 and 13 read the tag. Any other property
        // logs a warning. In every case that does not read the tag, the entry is left as it was.
        switch (rdn.getPropertyIndex()) {
            case 3: {
                log.fine("CONTROL is not implemented: thread=" + threadKey + " device=" + acnetDevice);
                break;
            }

            case 1: {
                log.fine("ANALOG_ALARM_BLOCK is not implemented: thread=" + threadKey + " device=" + acnetDevice);
                break;
            }

            case 4:
            case 12:
            case 13:
                try {
                    // A null variant or a VT_EMPTY type counts as no value. It is reported as
                    // DAE_OPC_BAD_DATA only when the last good read is not recent.
                    item = oc.getItem(fd.getProcessVariableName());
                    JIVariant obj = item.getData();

                    if (obj == null) {
                        log.fine("data is missing: thread=" + threadKey + " device=" + acnetDevice);
                        if (!recentRead) {
                            oacd.setData(readFilter, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, nowTimestamp, false); // fail, append nothing to header
                        }
                        return lastReturnCode;
                    }

                    opcType = obj.getType();
                    if (opcType == JIVariant.VT_EMPTY) {
                        log.fine("data type is empty: thread=" + threadKey + " device=" + acnetDevice);
                        if (!recentRead) {
                            oacd.setData(readFilter, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, nowTimestamp, false); // fail, append nothing to header
                        }
                        return lastReturnCode;
                    }

                    // A blank declared type means float. Matching ignores case, so INT, Integer
                    // and int all take the int branch.
                    dabbelDataType = fd.getForeignDataTypeName();
                    if (dabbelDataType == null || dabbelDataType.trim().length() == 0) {
                        dabbelDataType = "float";
                    }
                    dabbelDataType = dabbelDataType.trim().toUpperCase();
                    if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
                        int valueInInt = getIntFromOPCType(item);

                        log.fine("update int: device=" + acnetDevice + " value=" + valueInInt);

                        oacd.setData(readFilter, 0, 0, ToFromBytes.int2bytes(valueInInt), nowTimestamp, false);
                    } else if ("double".equalsIgnoreCase(dabbelDataType)) {
                        // The double is narrowed to float before it is sent, so the entry gets
                        // four float bytes either way; 0.1 becomes about 0.100000001.
                        float valueInFloat = (float) item.getData().getObjectAsDouble();
                        log.fine("update double: device=" + acnetDevice + " value=" + valueInFloat);

                        oacd.setData(readFilter, 0, 0, ToFromBytes.float2bytes(valueInFloat), nowTimestamp, false);
                    } else if ("float".equalsIgnoreCase(dabbelDataType)) {
                        float valueInFloat = item.getData().getObjectAsFloat();
                        log.fine("update float: device=" + acnetDevice + " value=" + valueInFloat);

                        oacd.setData(readFilter, 0, 0, ToFromBytes.float2bytes(valueInFloat), nowTimestamp, false);
                    }

                    else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
                        // A VT_BOOL gives 1 or 0. Any other type is read as an int, or as a short
                        // if that fails, and becomes 1 only when positive, so -1 gives 0 and 7
                        // gives 1.
                        int valueInInt = 0;
                        if (opcType == JIVariant.VT_BOOL) {
                            valueInInt = (item.getData().getObjectAsBoolean() == true ? 1 : 0);
                        } else {
                            // must be int
                            try {
                                valueInInt = item.getData().getObjectAsInt();
                            } catch (Throwable t) {
                                // assume short
                                valueInInt = item.getData().getObjectAsShort();
                            }
                            valueInInt = (valueInInt > 0 ? 1 : 0);
                        }
                        log.fine("update boolean: device=" + acnetDevice + " value=" + valueInInt);

                        oacd.setData(readFilter, 0, 0, ToFromBytes.int2bytes(valueInInt), nowTimestamp, false);
                    } else {
                        // An unrecognized type writes nothing but still falls through to the
                        // last-good-read update below.
                        log.warning("not implemented data type: device=" + acnetDevice + " type=|" + dabbelDataType + "|");
                    }
                    // remember last good read
                    lastGoodReadingMap.put(acnetDevice, System.currentTimeMillis());

                } catch (Throwable t) {
                    if (!recentRead) {
                        oacd.setData(readFilter, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, nowTimestamp, false); // fail, append nothing to header
                    }

                    // At levels above FINE, about one failure in 600 is logged, which keeps the
                    // log volume down. At FINE every failure is also logged with its stack trace.
                    if ((Math.random() * 600) < 1.0) {
                        // intermittent
                        log.severe("exception when reading dev=|" + acnetDevice + "| dabbelDataType=|" + dabbelDataType + "| opcType=" + opcType +
                                ": " + t.getMessage());
                    }
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.SEVERE, "exception when reading dev=|" + acnetDevice + "| dabbelDataType=|" + dabbelDataType + "| opcType=" +
                                opcType + ": " + t.getMessage(), t);
                    }
                } // catch
                break; // case

            default:
                // Logged with the name of the rd argument rather than the entry's own device.
                log.warning("Unknown property " + rdn.getPropertyIndex() + " for " + whatDaq.getDeviceName());
                break;

        } // select

        return lastReturnCode;
    } // beforeReturningDataOld

    /**
     * A write to the control device is decoded as a command code and returns 0 whatever happens. A
     * write to a mapped device is decoded by its data type and sent to the OPC client serving its
     * list. An unmapped device returns 1, and an unknown type or any exception returns
     * DAE_OPC_BAD_DATA.
     */
    @Override
    public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq rd, int priority, int ftd, byte[] setData, Date oacExpectedLastSetTime) {
        log.fine("beforeUserSettingData");

        String rdn = oacd.getDevice().getDeviceName().trim().toUpperCase();
        String acnetDevice = rdn + "_" + rd.getPropertyIndex();
        String acnetProp = rd.getDeviceName().trim().toUpperCase();
        // first check control device

        if (oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(Pipopc.acnetControlDevice)) {
            try {
                // convert
                int controlDeviceSettingInInt = ToFromBytes.bytes2int(setData);
                pln("acnetControlDevice setting int:" + acnetDevice + " rdn=" + acnetProp + " setting=" + controlDeviceSettingInInt);
                pln("acnetControlDevice cmd=" + CMD_MAP.get(controlDeviceSettingInInt));
                switch (controlDeviceSettingInInt) {
                    case CMD_LOG_LEVEL_WARN: {
                        log.setLevel(Level.WARNING);
                        pln("acnetControlDevice setting log level=WARNING");
                        break;
                    }

                    case CMD_LOG_LEVEL_INFO: {
                        log.setLevel(Level.INFO);
                        pln("acnetControlDevice setting log level=INFO");
                        break;
                    }

                    case CMD_LOG_LEVEL_FINE: {
                        log.setLevel(Level.FINE);
                        pln("acnetControlDevice setting log level=FINE");
                        break;
                    }

                    // Reloads the parameters and prints the notice, then, unless throttled,
                    // advances the database sequence, requests a new download and reinitializes.
                    // The process then exits with status 100, unless one of those calls throws; in
                    // that case the outer catch prints the exception and the method returns 0.
                    case CMD_FORCE_FAIL_OVER: { // force fail over to other OPCServer and restart
                        getParametersFromDB(); // reload parameters
                        System.out.println("********************** FailOver DAE restart ********************");

                        Pipopc.sendmail(Pipopc.alertEmails, "Shutdown/FailOver " + this.getOACName() + " OAC:", "Shutdown/FailOver " +
                            Pipopc.oacId + " OAC: at " + new Date());

                        // skip when the last restart was less than a minute ago and at most 5 downloads happened since
                        if (((Pipopc.lastDownloadInMillis + 60000) >= System
                                .currentTimeMillis()) && (Pipopc.numDownloadComplete <= (Pipopc.lastNumDownloadComplete + 5))) {
                            System.out.println("********************** FAILOVER setting disabled: " + " numDownloadComplete=" +
                                    Pipopc.numDownloadComplete + " lastNumDownloadComplete=" + Pipopc.lastNumDownloadComplete);
                        } else { // enable execution
                            System.out.println("********************** FailOver DAE restart kick off " + " numDownloadComplete=" +
                                    Pipopc.numDownloadComplete + " lastNumDownloadComplete=" + Pipopc.lastNumDownloadComplete);

                            // Re-set last down load time and last download count
                            Pipopc.lastDownloadInMillis = System.currentTimeMillis();
                            Pipopc.lastNumDownloadComplete = Pipopc.numDownloadComplete;
                            // fail over 1st

                            Pipopc.failOverOPCServer(Pipopc.oacId, "CMD_FORCE_FAIL_OVER");
                            OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                            // This rebuilds everything, because failOverOPCServer has just cleared
                            // _initialized.
                            clientDownloadComplete(true);
                        }

                        System.exit(100);
                        break;

                    }
                    case CMD_FORCE_RESTART: { // force restart from current OPCServer name
                        doForceRestart(true); // the actual restart is done in update()
                        getParametersFromDB(); // reload parameters
                        System.out.println("******************************* DAE re-download ********************");

                        // skip when the last restart was less than a minute ago and at most 5 downloads happened since
                        if (((Pipopc.lastDownloadInMillis + 60000) >= System
                                .currentTimeMillis()) && (Pipopc.numDownloadComplete <= (Pipopc.lastNumDownloadComplete + 5))) {
                            // A throttled restart still leaves the force flag set and still
                            // reaches the exit below.
                            System.out.println("********************** RESTART setting disabled: " +

                            " numDownloadComplete=" + Pipopc.numDownloadComplete + " lastNumDownloadComplete=" +
                                    Pipopc.lastNumDownloadComplete);

                        } else { // enable execution
                            System.out.println("********************** RESTART starts: numDownloadComplete=" + Pipopc.numDownloadComplete +
                                    " lastNumDownloadComplete=" + Pipopc.lastNumDownloadComplete);

                            // Re-set last down load time and last download count
                            Pipopc.lastDownloadInMillis = System.currentTimeMillis();
                            Pipopc.lastNumDownloadComplete = Pipopc.numDownloadComplete;

                            OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                            // _initialized is still true on this path, so this call only bumps
                            // numDownloadComplete.
                            clientDownloadComplete(true);
                            Pipopc.sendmail(Pipopc.alertEmails, "Shutdown " + this.getOACName() + " OAC:", "Shutdown " + this.getOACName() +
                                    " OAC: at " + new Date());
                        }

                        // Ends the process with status 100 whether or not the restart was
                        // throttled.
                        System.exit(100);

                        break;

                    }
                    default: {
                        pln("acnetControlDevice unknown cmd, ignore");
                        break;
                    }

                } // switch

            } catch (Throwable t) {
                System.out.println("Exception when setting control device:" + Pipopc.acnetControlDevice + "|");
                t.printStackTrace();
            }

            return 0;
        }

        // An unmapped device logs a warning and returns 1 without touching any client.
        if (!acnetDeviceName2OPCTagMap.containsKey(acnetDevice)) {
            log.warning("before user setting warning: no name found in acnetDev map:" + acnetDevice + " rdn=" + acnetProp);
            return 1;
        }

        ForeignDevice fd = Pipopc.acnetDeviceName2OPCTagMap.get(acnetDevice);
        String varName = fd.getProcessVariableName();
        String dataTypeName = fd.getForeignDataTypeName();
        log.fine("before1 setting: name found in acnetDev map:" + acnetDevice + " rdn=" + acnetProp + " tag=" + varName + " len=" + setData.length);

        if (dataTypeName == null || dataTypeName.trim().length() == 0) {
            // The default matches the float branch below, because the comparisons ignore case.
            dataTypeName = "Float";
        }
        OPCClient oc = null;
        try {
            // If the list has no client, the lookup gives null; the doSetting call then throws
            // into the catch, and the method returns DAE_OPC_BAD_DATA.
            oc = Pipopc.opcclientMap.get(Pipopc.acnetDeviceName2ServerIdMap.get(acnetDevice));

            if ("int".equalsIgnoreCase(dataTypeName) || "integer".equalsIgnoreCase(dataTypeName)) {
                int valueInInt = ToFromBytes.bytes2int(setData);

                log.fine("before setting int:" + acnetDevice + " rdn=" + acnetProp + " tag=" + varName + " setting=" + valueInInt);

                oc.doSetting(varName, valueInInt);
            } else if ("float".equalsIgnoreCase(dataTypeName)) {
                float vf = ToFromBytes.bytes2float(setData);

                log.fine("before setting float:" + acnetDevice + " rdn=" + acnetProp + " tag=" + varName + " setting=" + vf);

                oc.doSetting(varName, vf);
            } else if ("double".equalsIgnoreCase(dataTypeName)) {
                // The bytes are decoded as a float and widened, so the tag receives that float's
                // exact value; bytes for 0.1f arrive as 0.10000000149011612.
                double vf = ToFromBytes.bytes2float(setData);
                log.fine("before setting double:" + acnetDevice + " rdn=" + acnetProp + " tag=" + varName + " setting=" + vf);

                oc.doSetting(varName, vf);
            }

            else if ("boolean".equalsIgnoreCase(dataTypeName)) {
                int valueInInt = ToFromBytes.bytes2int(setData);

                log.fine("before setting boolean:" + acnetDevice + " rdn=" + acnetProp + " tag=" + varName + " setting=" + valueInInt);

                // Any nonzero value sets true, so 2 and -1 both give true.
                oc.doSetting(varName, valueInInt == 0 ? false : true);
            } else {
                log.warning("Device" + acnetDevice + ":Unknown data type=|" + dataTypeName);
                return AcnetErrors.DAE_OPC_BAD_DATA;
            } // else
        } catch (Throwable t) {
            log.log(Level.SEVERE, "Exception when doSetting: Device" + acnetDevice + ":" + t.getMessage(), t);
            return AcnetErrors.DAE_OPC_BAD_DATA;
        }
        return 0;
    } // beforeUserSetting

    /**
     * Loads the active row with the lowest opc_server_seq for oacId and overwrites opcServer,
     * opcServerId, updateFreqInHzString, acnetControlDevice and alertEmails. With no row, or on a
     * database error that is logged, the previous values stay. Username, prog id and heartbeat tag
     * are read only for printing.
     */
    public static void getParametersFromDB() {
        pln("======= getParametersFromDB ==========");
        // read ACL
        ResultSet fms = null;

        try {
            fms = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acl_owner.opc_acl where oac_name = " + DbServer.PQLQuote(oacId) +
                    " and active_flag = TRUE order by opc_server_seq LIMIT 1");
            if (fms.next()) {
                opcServer = fms.getString("opc_server_name");
                opcServerId = 0;

                try {
                    opcServerId = Integer.parseInt(fms.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                String username = fms.getString("username");
                String progId = fms.getString("prog_id");

                String heartbeatTag = fms.getString("heartbeat_tag");
                updateFreqInHzString = fms.getString("update_freq_in_hz");
                acnetControlDevice = fms.getString("acnet_control_device");
                alertEmails = fms.getString("alert_emails");

                pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progId + "|");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
                pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreqInHzString + "| acnetControlDevice=" + acnetControlDevice +
                        "|");
                pln("alertEmails=" + alertEmails + "|");
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, oacId + ":1: " + e.getMessage(), e);

        } catch (Exception e1) {
            log.log(Level.SEVERE, oacId + ":2: " + e1.getMessage(), e1);
        }

        try {
            if (fms != null) {
                fms.close();
            }
        } catch (Exception e) {
            log.fine(oacId + ": - closing" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reads the same first active row, decrypts its password, and builds an OPCClient named by the
     * list id over the given tags; it also updates the shared opcServer and opcServerId. A missing
     * server, user, password or prog id throws IllegalArgumentException, which the caller in
     * update() catches. A failing client constructor is logged, reloads the parameters, prints a
     * notice and returns null.
     */
    public static OPCClient startOPCClient(String _verboseTag, ArrayList<String> _list) {

        ResultSet fms = null;

        String username = null;
        String password = null;
        String progId = null;
        String heartbeatTag = null;
        ArrayList<String> tagList = null;

        try {
            fms = DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM acl_owner.opc_acl where oac_name = " + DbServer.PQLQuote(oacId) + " and active_flag = TRUE order by opc_server_seq LIMIT 1");

            if (fms.next()) {
                opcServer = fms.getString("opc_server_name");

                opcServerId = 0;
                try {
                    opcServerId = Integer.parseInt(fms.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                username = fms.getString("username");
                password = AESEncryptor.decrypt(fms.getString("password"), fms.getString("phrase"));

                progId = fms.getString("prog_id");
                heartbeatTag = fms.getString("heartbeat_tag");
                String updateFreqInHz = fms.getString("update_freq_in_hz");

                pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + username + "| progID=" + progId + "|");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
                pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFreqInHz + "| acnetControlDevice=" + acnetControlDevice +
                        "|");
            }

        } catch (SQLException e) {
            log.log(Level.SEVERE, oacId + ": get acl 1: " + e.getMessage(), e);

        } catch (Exception e1) {
            log.log(Level.SEVERE, oacId + ": get acl 1: " + e1.getMessage(), e1);
        }

        try {
            if (fms != null) {
                fms.close();
            }
        } catch (Exception e2) {
            log.fine(oacId + ": get acl - closing" + e2.getMessage());
            e2.printStackTrace();
        }

        // opcServer is static, so a value left from an earlier call passes this check even when no
        // row is found now. The other three values must come from this call.
        if ((opcServer == null) || (opcServer.trim().length() == 0) ||
                (username == null) || (username.trim().length() == 0) ||
                (password == null) || (password.trim().length() == 0) ||
                (progId == null) || (progId.trim().length() == 0)) {

            throw new IllegalArgumentException("opc acl is not available");
        }

        tagList = _list;
        OPCClient client = null;

        try {
            client = new OPCClient(_verboseTag, opcServer, username, password, progId, tagList, heartbeatTag);

            // The shared autoUpdateData flag decides auto update, and debug timing is always
            // turned on.
            client.setAutoUpdate(autoUpdateData);
            // turn on timing in debugging
            client.doDebugTiming(true);

            log.info("OPCClient created:autoUpdateData=" + autoUpdateData);
            log.info("OPCClient initialized");

        } catch (Throwable t) {
            // The full stack trace is logged at FINE, and otherwise for about one failure in 30,
            // so repeated restart failures stay short in the log.
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable" + t.getMessage(), t);
            } else if ((Math.random() * 30) < 1) {
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable" + t.getMessage(), t);
            } else {
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable" + t.getMessage());
            }
            getParametersFromDB();
            Pipopc.sendmail(Pipopc.alertEmails, "Restart " + Pipopc.oacId + ":" + _verboseTag + " failed", t.getMessage());
            return null;
        } // catch

        return client;
    }

    /**
     * Returns the shared static flag, which every new client receives.
     */
    public boolean isAutoUpdateData() {
        return autoUpdateData;
    }

    public void setAutoUpdateData(boolean autoUpdateData) {
    }

    /**
     * Every mail call in this class uses this three-argument form.
     */
    public static void sendmail(String to, String sub, String body) {
        // only prints the message
        pln("sendmail:to=" + to + " sub=" + sub + "\nbody:\n" + body);
    }

    /**
     * Ignores the from argument and sends on a new thread, so the caller does not wait. A null or
     * blank recipient sends nothing, and any exception during sending is swallowed.
     */
    public static void sendmail(String from, final String _to, final String _subject, final String _bodyOfText) {
        if (_to != null && _to.trim().length() != 0) {
            // send in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread().setName("sendmail");
                        TextMessage message = new TextMessage(_to);
                        message.setSubject(_subject);
                        message.setMessageText(_bodyOfText);
                        message.send();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

} // class Pipopc
