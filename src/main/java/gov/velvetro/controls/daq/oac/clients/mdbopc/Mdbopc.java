/*
 * Connects control-system devices to OPC server tags and keeps the device data in step with those
 * tags. On each download, clientDownloadComplete maps every repository entry that has a
 * ForeignDevice to its tag. It splits the tags into groups of at most 40 and schedules a timer,
 * whose update() keeps one OPCClient per group alive. A repository handler registered for every
 * 2000 ms walks the entries and copies each mapped tag's current value into the device data
 * through beforeReturningDataOld. Settings flow the other way through beforeUserSettingData.
 * Server, credentials, update rate and alert addresses come from the lowest-sequence active
 * opc_acl row for this client name, and most state is static, shared by the timer thread, the
 * repository handler and the setting callbacks.
 */
package gov.velvetro.controls.daq.oac.clients.mdbopc;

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
 * Serves as read observer, setting observer and repository update handler for the same client
 * data, so one instance receives reads, settings and periodic refreshes for every device it
 * downloads.
 */
public class Mdbopc extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver,
        BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {

    /**
     * Holds the direction of the last setClassBugs call: true stepped verbose up, false stepped it
     * down.
     */
    static boolean classBugs = true;
    /**
     * Set once clientDownloadComplete has scheduled the timers; while true, later downloads only
     * bump the counter. failOverOPCServer clears it so that the next download rebuilds all
     * mappings and schedules again.
     */
    static boolean _initialized = false;

    static int numReportStatistics = 0;
    static int numStub = 0;
    /**
     * Counts every clientDownloadComplete call, including skipped ones; it is compared with
     * lastNumDownloadComplete to limit how often a restart or fail-over may trigger a new
     * download.
     */
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Wall-clock millis of the most recent pass that found a group dead; stays -1 until the first
     * such pass.
     */
    static long _opcDeadTime = -1;
    /**
     * Raised by the CMD_FORCE_RESTART command and read once at the start of each update() pass.
     */
    static boolean _forceRestart = false;

    /**
     * Device names matched against repository keys; only acnetControlDevice is replaced, from the
     * acnet_control_device column, by getParametersFromDB, and that column may set it to null.
     */
    static String acnetControlDevice = "F:MDBCTL";
    static String acnetStatusDevice = "F:MDBSTA";
    static String acnetSrvIdDevice = "F:MDBOPC";
    static String acnetUptimeDevice = "F:MDBUPT";
    static String alertEmails = "";
    /**
     * Raw update_freq_in_hz column, null until the first database read; clientDownloadComplete
     * parses it and falls back to 1 Hz.
     */
    static String updateFreqInHzString = null;

    /**
     * Server name and numeric id of the top opc_acl row; the id becomes 0 when the column is null
     * or not an integer.
     */
    static String opcServer = null;
    static int opcServerId = 0;
    /**
     * The oac_name value that keys every opc_acl query issued by this class.
     */
    static String oacId = "Mdbopc";

    /**
     * Verbose level 1 to 3, stepped by setClassBugs, where 1 means WARNING, 2 means INFO and 3
     * means FINE.
     */
    public static int verbose = 2;
    /**
     * Set to 1 once an update() pass finds no dead group and starts the alarm scan.
     */
    public static volatile int alarmScanning = 0;
    /**
     * Dead-group count from the previous update() pass; -1 means no pass has run yet, which always
     * resets retryCount.
     */
    public static int lastTotalDead = -1;
    /**
     * Consecutive passes in which the dead count did not fall; above 3 the process fails over and
     * exits.
     */
    public static int retryCount = -1;

    public static long oacStartTime = 0;

    /**
     * Maps a group key such as "T_0" to its running OPCClient; an entry is put only after a client
     * starts and reports alive.
     */
    static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
    /**
     * Per-group restart counter, read and reset only by updateold.
     */
    static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Keyed by upper-cased device name plus "_" plus property index, for example "F:MDBUPT_12"; a
     * key present here marks the device as backed by an OPC tag.
     */
    protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
    /**
     * Same keys as acnetDeviceName2OPCTagMap, valued with the "T_n" group whose client reads that
     * tag.
     */
    protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();
    /**
     * Keys that already have this instance as observer, so a device listed twice in one download
     * is not registered twice.
     */
    static ArrayList<String> observedList = new ArrayList<String>();
    /**
     * Set from getClientRepository during a download and null between the reset and that
     * assignment, so update() then fails its dereference and logs it.
     */
    protected OpenAccessClientDataRepository oacdRepository;

    static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
    static long lastActiveReadMapScanTime = 0;

    /**
     * Group key "T_n" to the tag names handed to that group's OPCClient; each list holds at most
     * 40 tags.
     */
    static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
    private ArrayList<String> _incrementalTagList = new ArrayList<String>();

    /**
     * Passed to each new OPCClient as its auto-update flag.
     */
    private static boolean autoUpdateData = true;

    /**
     * 2 while update() is failing over, 0 after a pass that completes without exiting.
     */
    public static int opcStatus = 0;
    /**
     * Time and download count at the last permitted restart or fail-over; a new one proceeds only
     * after 60 s or more than five further downloads.
     */
    public static long lastDownloadInMillis = 0;
    public static int lastNumDownloadComplete = 0;

    /**
     * Command codes written as an int to the control device and dispatched in
     * beforeUserSettingData.
     */
    public static final int CMD_FORCE_RESTART = 9999;
    public static final int CMD_FORCE_FAIL_OVER = 9998;
    public static final int CMD_LOG_LEVEL_WARN = 1;
    public static final int CMD_LOG_LEVEL_INFO = 2;
    public static final int CMD_LOG_LEVEL_FINE = 3;

    /**
     * Command code to name, used only for logging; an unknown code logs as null.
     */
    public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
    static {
        CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
        CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
        CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
        CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
        CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
    }

    static Logger log = Logger.getLogger("Mdbopc");
    static Handler logHandler;
    static{
        logHandler = new ConsoleHandler();
        try{
        logHandler.setLevel(Level.FINE);
        log.setLevel(Level.INFO);
        log.addHandler(logHandler);
        }
        catch (Throwable t) {
            System.out.println("static setup log exception:"+t.getMessage());
            t.printStackTrace();
        }
    }

    // cycles the verbose level 1..3 up or down and sets the log level to match
    public static void setClassBugs(boolean classBugs) {
        // Example: verbose 3 with true becomes 4 and wraps to 1, giving WARNING; verbose 1 with
        // false becomes 0 and wraps to 3, giving FINE.
        if (classBugs) {
            verbose++;
        } else {
            verbose--;
        }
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
        } else if (verbose == 2) {
            log.setLevel(Level.INFO);
            System.out.println("setLogLevel=INFO");
        } else if (verbose == 1) {
            log.setLevel(Level.WARNING);
            System.out.println("setLogLevel=WARNING");
        } else {
            System.out.println("invalid verbose level. no logLevel change");
        }
        // The field is stored only after the level has been stepped, so it records the direction
        // just applied.
        Mdbopc.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Runs update() on its own thread; clientDownloadComplete schedules the task once per
     * initialization.
     */
    Timer periodicUpdater = new Timer();

    /**
     * Clears the static thisClient reference when this instance is finalized.
     */
    @Override
    public void finalize() {
        pln("finalize called()");
        thisClient = null;
    };

    /**
     * Returns null, so no separate download source is offered for this client.
     */
    @Override
    public DataSource getClientDownloadSource() {
        pln("getClientDownloadSource");
        return null;
    }

    /**
     * Delegates to the inherited reportStatistics.
     */
    @Override
    public String clientStatistics() {
        pln("clientStatistics()");
        return reportStatistics();
    }

    /**
     * Writes straight to standard output, so these messages appear whatever the logger level.
     */
    protected static void pln(Object o) {
        System.out.println(o);
    }

    public static ConcurrentHashMap<String, Long> getActiveReadMap() {
        return activeReadMap;
    }

    public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
        Mdbopc.activeReadMap = activeReadMap;
    }

    public static long getLastActiveReadMapScanTime() {
        return lastActiveReadMapScanTime;
    }

    public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime) {
        Mdbopc.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
    }

    /**
     * Returns null for a group key that was never built; startOPCClient then receives a null tag
     * list.
     */
    public ArrayList<String> getOPCTagList(String serverInstance) {
        return _OPCTagListMap.get(serverInstance);
    }

    /**
     * A null argument is replaced by an empty list, so the getter never returns null after this
     * call.
     */
    public void setIncrementalTagList(ArrayList<String> tagList) {
        _incrementalTagList = tagList;
        if (_incrementalTagList == null) {
            _incrementalTagList = new ArrayList<String>();
        }
    }

    public ArrayList<String> getIncrementalTagList() {
        return _incrementalTagList;
    }

    public static long getOPCDeadTime() {
        return _opcDeadTime;
    }

    public static void setOPCDeadTime(long deadTime) {
        _opcDeadTime = deadTime;
    }

    public static boolean forceRestart() {
        return _forceRestart;
    }

    public static void doForceRestart(boolean forceRestart) {
        _forceRestart = forceRestart;
    }

    /**
     * Runs on the timer thread once per period. It walks every group, restarts any group whose
     * client is missing, dead or forced to restart, and tracks how many groups were dead. If that
     * count fails to fall for too many passes, it hands off to Nmlopc's fail-over and exits.
     */
    protected void update() {
        try {
            // Null means the repository has no entries to mark, so the whole pass is skipped,
            // including the health check.
            Iterator clientDataEntries = this.oacdRepository.getClientDataEntries();
            if (clientDataEntries == null) {
                log.fine("oacdIterator null, no updating");
                return;
            }
            OPCClient opcclient = null;
            Timestamp st = new Timestamp(System.currentTimeMillis());
            int totalDead = 0;
            // Read once, so a forced restart restarts every group in this pass, live ones
            // included, even though the flag is cleared after the first restart.
            boolean forced = forceRestart();

            Iterator serverInstanceItr = _OPCTagListMap.keySet().iterator();
            while (serverInstanceItr.hasNext()) {
                String serverInstance = null;
                try {
                    serverInstance = (String) serverInstanceItr.next();
                    if (!serverInstance.startsWith("T_1")) {
                    }
                    opcclient = opcclientMap.get(serverInstance);
                    if (forced || opcclient == null || !opcclient.isAlive()) {
                        // mark the mapped devices as unavailable while the client is down
                        while (clientDataEntries.hasNext()) {
                            OpenAccessClientData aClientData = (OpenAccessClientData) clientDataEntries.next();

                            WhatDaq wd = aClientData.getDevice();
                            // Builds the same "NAME_property" key that clientDownloadComplete
                            // used, so only OPC-backed devices are marked.
                            String acnetDeviceName = wd.getDeviceName().trim().toUpperCase() + "_" + wd.getPropertyIndex();
                            if (!acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName)) {
                                continue;
                            }
                            int propertyIndex = wd.getPropertyIndex();
                            // Only properties 4, 12 and 13 get the unavailable error; other
                            // properties keep their last data.
                            switch (propertyIndex) {
                                case 4:
                                case 12:
                                case 13:
                                    aClientData.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, st, false);
                                default:
                            }
                        }
                        // Counts dead groups, not devices; three dead groups give totalDead 3.
                        totalDead++;
                        setOPCDeadTime(System.currentTimeMillis());
                        log.warning("Mdbopc: opc down, re-establish");
                        if (opcclient != null) {
                            opcclient.shutdown();
                        }
                        opcclient = null;
                        log.fine("Mdbopc: opc down, pause 5 sec");
                        // Each dead group blocks the timer thread for 5 s, so three dead groups
                        // stretch a pass past 15 s; the fixed-delay schedule starts the next pass
                        // only after that.
                        Thread.sleep(5000);
                        log.fine("Mdbopc: opc down, re-start opcclient");
                        // Clears the flag once a restart is under way, so a forced restart is
                        // applied to this pass only, which read it at its start.
                        doForceRestart(false);
                        // startOPCClient may throw when no usable opc_acl row exists or may return
                        // null; either way the map keeps its old entry and the next pass tries
                        // again.
                        opcclient = startOPCClient(serverInstance, getOPCTagList(serverInstance));
                        if (opcclient != null && opcclient.isAlive()) {
                            opcclientMap.put(serverInstance, opcclient);
                            log.fine("Mdbopc: opc down, re-start opcclient OK");
                        }
                        log.fine("Mdbopc: opc re-start client done");
                    }
                } catch (Throwable t) {
                    // Catching per group lets one failing restart leave the remaining groups still
                    // checked in the same pass.
                    log.log(Level.SEVERE, serverInstance + ": startOPCClient failed", t);
                }
            }
            log.fine("totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
            // Trace with two groups dead every pass: pass 1 sees lastTotalDead -1 and resets
            // retryCount to 0, passes 2 to 5 raise it to 1, 2, 3 and 4, and pass 5 then fails
            // over. A drop such as 3 to 2 resets the count.
            if (totalDead == 0 || lastTotalDead == -1 || totalDead < lastTotalDead) {
                retryCount = 0;
                if (totalDead == 0) {
                    log.fine("startAlarmScan()");
                    // Called on every pass with no dead group, not just on the first one.
                    getClientAlarmMonitor().startAlarmScan();
                    alarmScanning = 1;
                }
            } else {
                retryCount++;
                log.warning("Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount="
                        + retryCount);
                System.out.println("P:Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount="
                        + retryCount);
            }
            lastTotalDead = totalDead;

            if (retryCount > 3) {
                log.severe("Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount="
                        + retryCount);
                System.out.println("P:Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead
                        + " retryCount=" + retryCount);
                // Marks the fail-over in progress before the 3 s pause and database refresh.
                opcStatus = 2;
                try {
                    Thread.sleep(3000);
                } catch (Throwable t) {
                }
                getParametersFromDB();
                String emails = alertEmails;
                if (emails != null && emails.trim().length() > 0) {
                    emails = emails.trim() + ",oac-admin@mail.example";
                }
                try {
                    // A failing Nmlopc fail-over is printed and the exit below still happens.
                    Nmlopc.failOverOPCServer(oacId);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                log.warning("RestartDAE CRYOPC on host:" + InetAddress.getLocalHost());
                System.out.println("RestartDAE CRYOPC on host:" + InetAddress.getLocalHost());
                // Ends the JVM with status 100 from the timer thread, so nothing after this line
                // runs in that case.
                System.exit(100);
            }
            opcStatus = 0;
        } catch (Throwable t) {
            log.severe("" + getOACName() + ":update exception:" + t.getMessage());
            // The stack trace is printed when FINE logging is on or when the message is empty and
            // would otherwise say nothing.
            if (log.isLoggable(Level.FINE) || t.getMessage() == null || t.getMessage().trim().length() == 0) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Per-group variant of the restart logic. A live client resets its group counter, and a dead
     * group is restarted up to six times (nRetries 0 to 5). After that the counter is reset, an
     * alert is printed and, if the throttle allows, this class fails over and re-downloads. The
     * break then stops the walk over groups.
     */
    protected void updateold() {
        try {
            if (this.oacdRepository.getClientDataEntries() == null) {
                log.fine("oacdIterator null, no updating");
                return;
            }
            OPCClient opcclient = null;
            Timestamp st = new Timestamp(System.currentTimeMillis());
            int nDown = 0;

            Iterator serverInstanceItr = _OPCTagListMap.keySet().iterator();
            while (serverInstanceItr.hasNext()) {
                String serverInstance = null;
                try {
                    serverInstance = (String) serverInstanceItr.next();
                    if (!serverInstance.startsWith("T_1")) {
                    }
                    opcclient = opcclientMap.get(serverInstance);
                    if (opcclient != null && opcclient.isAlive()) {
                        // A fresh counter for every live group means only consecutive failures
                        // count toward the limit.
                        retryCountMap.put(serverInstance, new AtomicInteger());
                    }
                    if (forceRestart() || opcclient == null || !opcclient.isAlive()) {
                        if (retryCountMap.get(serverInstance) == null) {
                            retryCountMap.put(serverInstance, new AtomicInteger());
                        }
                        int nRetries = retryCountMap.get(serverInstance).get();
                        log.warning("Mdbopc: opc down, nRetries=" + nRetries);
                        if (nRetries <= 5) {
                            retryCountMap.get(serverInstance).getAndIncrement();
                            nDown++;
                            setOPCDeadTime(System.currentTimeMillis());
                            log.warning("Mdbopc: opc down, re-establish");
                            if (opcclient != null) {
                                opcclient.shutdown();
                            }
                            opcclient = null;
                            log.fine("Mdbopc: opc down, pause 5 sec");
                            Thread.sleep(5000);
                            log.fine("Mdbopc: opc down, re-start opcclient");
                            doForceRestart(false);
                            opcclient = startOPCClient(serverInstance, getOPCTagList(serverInstance));
                            if (opcclient != null && opcclient.isAlive()) {
                                opcclientMap.put(serverInstance, opcclient);
                                log.fine("Mdbopc: opc down, re-start opcclient OK");
                            }
                            log.fine("Mdbopc: opc re-start client done");
                            // Skips the fail-over block, so a group below the limit is only
                            // restarted.
                            continue;
                        }
                        retryCountMap.put(serverInstance, new AtomicInteger());
                        opcStatus = 2;

                        try {
                            Thread.sleep(3000);
                        } catch (Throwable e) {
                        }
                        getParametersFromDB();
                        String emails = alertEmails;
                        if (emails != null && emails.trim().length() > 0) {
                            emails = emails.trim() + ",oac-admin@mail.example";
                        }
                        sendmail(emails, "FailOver/Restart Mdbopc:" + serverInstance + " exceeds 3 time(nRetry="
                                + nRetries + "). Restart DAE", "FailOver/Restart Mdbopc:" + serverInstance
                                + " exceeds 3 time(nRetry=" + nRetries + "). Restart DAE");
                        // Throttle: lastDownloadInMillis starts at 0, so the first fail-over
                        // always passes; later ones need 60 s elapsed or more than five downloads
                        // since the last one, for example 12 against 6.
                        if (lastDownloadInMillis + 60000 < System.currentTimeMillis() || numDownloadComplete > lastNumDownloadComplete+5) {
                            System.out.println("********************** FailOver update() kick off  numDownloadComplete=" + numDownloadComplete + " lastNumDownloadComplete=" + lastNumDownloadComplete);

                            try {
                                // On success this clears _initialized, so the
                                // clientDownloadComplete below rebuilds everything; if it throws,
                                // _initialized stays set and that call only counts.
                                failOverOPCServer(oacId, "update():monitoring");
                            } catch (Throwable t) {
                                sendmail(emails, "FailOver Mdbopc failed", "FailOver Mdbopc:" + serverInstance + " failed");
                            }

                            lastNumDownloadComplete = numDownloadComplete;
                            lastDownloadInMillis = System.currentTimeMillis();
                            OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                            clientDownloadComplete(true);
                        }
                        break;
                    }
                } catch (Throwable t) {
                    log.log(Level.SEVERE, serverInstance + ": startOPCClient failed", t);
                }
            }
            opcStatus = 0;
        } catch (Throwable t) {
            log.severe("nmloac.update exception:" + t.getMessage());
            if (log.isLoggable(Level.FINE) || t.getMessage() == null || t.getMessage().trim().length() == 0) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Synchronized and static, so concurrent fail-overs from the timer and a setting run one at a
     * time. It reads the update credentials from the active 'failover' row, rotates opc_server_seq
     * for oacId2, logs the row that now sorts first, and clears _initialized.
     */
    public static synchronized void failOverOPCServer(String oacId2, String reason) throws Exception {
        pln("======= failOverOPCServer === reason:" + reason + " =======");
        ResultSet acl = null;
        String acnetUserName = null;
        String acnetPassword = null;

        try {
            acl = DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM opcadm.opc_acl where oac_name = 'failover'  and active_flag = TRUE ");
            if (acl.next()) {
                acnetUserName = acl.getString("username");
                // The password column is stored encrypted and decrypted with the row's phrase
                // column.
                acnetPassword = AESEncryptor.decrypt(acl.getString("password"), acl.getString("phrase"));
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId + ": failover 1: " + e.getMessage(), e);
        }

        try {
            if (acl != null) {
                acl.close();
            }
        } catch (Exception e) {
            log.fine(oacId + ": get acl - closing" + e.getMessage());
            e.printStackTrace();
        }

        // Missing credentials end the fail-over here with an exception, before the sequence is
        // changed.
        if (acnetUserName == null || acnetPassword == null) {
            throw new RuntimeException("failover: unable to get DB credential");
        }

        pln("======= failOverOPCServer updating DB ==========");

        DbServer.getDbServer("adbs").executeUpdate(
                acnetUserName,
                acnetPassword,
                " update opcadm.opc_acl set opc_server_seq = (opc_server_seq + 1) %  (select max(opc_server_seq) + 1 from opcadm.opc_acl where oac_name = "
                        + DbServer.PQLQuote(oacId2) + " )  where oac_name = " + DbServer.PQLQuote(oacId2));
        pln("======= failOverOPCServer updating DB done OK ==========");

        ResultSet rs = null;
        String x_opcServer = null;
        String x_acnetUserName = null;
        int x_opcServerId = 0;
        String x_opcProgId = null;
        String x_acnetBusyTag = null;
        String x_opcUpdateFreq = null;
        String x_acnetControlDevice = null;
        String x_alertEmails = null;

        pln("======= failOverOPCServer verify next opc_server_id ==========");
        try {
            // The values read here are only printed, to show which server the next startOPCClient
            // call will pick.
            rs = DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM opcadm.opc_acl where oac_name = " + DbServer.PQLQuote(oacId2)
                            + " and active_flag = TRUE order by opc_server_seq  LIMIT 1");
            if (rs.next()) {
                x_opcServer = rs.getString("opc_server_name");
                x_opcServerId = 0;
                try {
                    x_opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                x_acnetUserName = rs.getString("username");
                x_opcProgId = rs.getString("prog_id");
                x_acnetBusyTag = rs.getString("heartbeat_tag");
                x_opcUpdateFreq = rs.getString("update_freq_in_hz");
                x_acnetControlDevice = rs.getString("acnet_control_device");
                x_alertEmails = rs.getString("alert_emails");
                pln("opc_acl for " + oacId2 + ":s=" + x_opcServer + "| u=" + x_acnetUserName + "| progID="
                        + x_opcProgId + "|");
                pln("opc_acl for " + oacId2 + ":s=" + x_opcServer + "| opcServerId=" + x_opcServerId);
                pln("heartbeat_tag=" + x_acnetBusyTag + "| updateFreq=" + x_opcUpdateFreq + "| acnetControlDevice="
                        + x_acnetControlDevice + "|");
                pln("alertEmails=" + x_alertEmails + "|");
            }
            pln("======= failOverOPCServer verify next opc_server_id OK == will switch from (now=" + opcServerId
                    + ") to (new=" + x_opcServerId + ") ========");
        } catch (Exception e) {
            pln("======= failOverOPCServer verify next opc_server_id FAILED:oac=" + oacId2 + ":2: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e2) {
        }
        // Cleared after the sequence update so the next download re-runs the full initialization.
        _initialized = false;
    }

    /**
     * Runs on each download. When initialized it only counts and returns. Otherwise it shuts down
     * every client, replaces all shared maps, reloads parameters and rebuilds the device-to-tag
     * mapping and tag groups. It then schedules update() and the repository handler and marks the
     * instance initialized. It is synchronized so a download and a command-triggered call cannot
     * interleave.
     */
    @Override
    public synchronized void clientDownloadComplete(boolean f) {
        if(_initialized){
            numDownloadComplete++;
            log.warning(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
            log.warning(getClass().getName() + ": already init, skip numDownloadComplete="
                    + numDownloadComplete);
            return;
        }

        if (opcclientMap != null) {
            Enumeration<?> oplst = opcclientMap.elements();
            while (oplst != null && oplst.hasMoreElements()) {
                OPCClient opc;
                try {
                    opc = (OPCClient) oplst.nextElement();
                    // Shutdown failures are swallowed so one broken client does not stop the
                    // others from being shut down.
                    opc.shutdown();
                } catch (Throwable ttt) {
                }
            }
        }

        // Replaces the maps rather than clearing them, so code still holding an old map reference
        // keeps the old contents.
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

        getParametersFromDB();
        sendmail(alertEmails, "Restart Mdbopc OAC:", "Restart Mdbopc OAC: at " + new Date());

        // Sets jcifs options before any OPCClient is created below in update().
        Config.setProperty("jcifs.smb.lmCompatibility", "5");
        Config.setProperty("jcifs.netbios.hostname", "opcclient");

        oacdRepository = getClientRepository();

        Iterator clientDataEntries = getClientRepository().getClientDataEntries();

        int nServerInstance = 0;
        ArrayList<String> serverInstanceTagList = new ArrayList<String>();

        while (clientDataEntries.hasNext()) {
            OpenAccessClientData aClientData = (OpenAccessClientData) clientDataEntries.next();

            WhatDaq wd = aClientData.getDevice();
            String acnetDeviceName = wd.getDeviceName().trim().toUpperCase() + "_" + wd.getPropertyIndex();
            log.info(getClass().getName() + ": download acnet name=|" + acnetDeviceName + "|");
            ForeignDevice fd = ForeignDevice.getForeignDevice(aClientData);
            if (fd == null) {
                log.fine(getClass().getName() + ": download acnet name=|" + acnetDeviceName + "| no FD");
                // && binds tighter than ||, so each device name is null-checked and then
                // prefix-matched; the prefix match is needed because the key carries a "_property"
                // suffix.
                if (acnetControlDevice != null
                        && acnetDeviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase())
                        || acnetStatusDevice != null
                        && acnetDeviceName.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())
                        || acnetSrvIdDevice != null
                        && acnetDeviceName.toUpperCase().startsWith(acnetSrvIdDevice.toUpperCase())

                ) {
                    if (!observedList.contains(acnetDeviceName)) {
                        aClientData.addObserver(this);
                        observedList.add(acnetDeviceName);
                    }
                }
                continue;
            }

            if (!observedList.contains(acnetDeviceName)) {
                aClientData.addObserver(this);
                observedList.add(acnetDeviceName);
            }
            // A key seen before adds no second tag, but the put below still replaces its
            // ForeignDevice, so the last entry wins.
            if (!acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName)) {
                String tagName = fd.getProcessVariableName();
                String dabbelDataType = fd.getForeignDataTypeName();
                log.fine(getClass().getName() + ": found acnet name= |" + acnetDeviceName + "|");
                log.fine(getClass().getName() + ": found new tagName=|" + tagName + "|");
                log.fine(getClass().getName() + ": found dataType=   |" + dabbelDataType + "|");
                serverInstanceTagList.add(tagName);
                // The group is recorded before the counter may advance, so the 40th tag stays in
                // the group it filled.
                acnetDeviceName2ServerIdMap.put(acnetDeviceName, "T_" + nServerInstance);
                // at most 40 tags per OPC client instance
                if (serverInstanceTagList.size() >= 40) {
                    _OPCTagListMap.put("T_" + nServerInstance, serverInstanceTagList);
                    serverInstanceTagList = new ArrayList<String>();
                    nServerInstance++;
                }
            }

            acnetDeviceName2OPCTagMap.put(acnetDeviceName, fd);
        }
        // Example: 95 tags give T_0 and T_1 with 40 each and T_2 with 15. Exactly 80 give T_0 and
        // T_1 only, and the log still reports 2.
        if (serverInstanceTagList.size() > 0) {
            _OPCTagListMap.put("T_" + nServerInstance, serverInstanceTagList);
        }
        log.info(getClass().getName() + ": nServerInstance=" + nServerInstance);

        if(_initialized){
            numDownloadComplete++;
            log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
            log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete="
                    + numDownloadComplete);
            return;
        }
        log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete="
                + numDownloadComplete);

        // The rate defaults to 1 Hz when the string is null or not a number.
        float hz = 1;
        try {
            hz = Float.parseFloat(updateFreqInHzString);
        } catch (Throwable t) {
        }
        periodicUpdater.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, 88, (long) Math.max(33.0, 1000F / hz));
        scheduleRepositoryUpdateHandler(2000, this);// every 2000 ms

        _initialized = true;
        numDownloadComplete++;
        log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
        log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="
                + numDownloadComplete);
    }

    /**
     * Converts an OPC variant to int by its type code. Floating values are truncated toward zero,
     * so 3.9 gives 3 and -3.9 gives -3, and unsigned values come out through intValue. Any other
     * type is cast to Integer. Every failure, including null data or a failed cast, is rethrown as
     * a RuntimeException that names the type code.
     */
    public static int getIntFromOPCType(OPCClientItem ocpitem) {
        int opcType = -1;
        int intData;
        try {
            opcType = ocpitem.getData().getType();
            if (opcType == 11) { // bool
                boolean boolData = ocpitem.getData().getObjectAsBoolean();
                intData = boolData ? 1 : 0;
            } else if (opcType == 16 || opcType == 3 || opcType == 20 || opcType == 22) { // signed int
                intData = ocpitem.getData().getObjectAsInt();

            } else if (opcType == 2) { // short
                short shortData = ocpitem.getData().getObjectAsShort();
                intData = shortData;
            } else if (opcType == 17 || opcType == 18 || opcType == 19 || opcType == 23) {// unsigned
                intData = (ocpitem.getData().getObjectAsUnsigned().getValue().intValue());
            } else if (opcType == 4 || opcType == 5) {// float and double
                intData = opcType == 5 ? ((int) ocpitem.getData().getObjectAsDouble())
                        : ((int) ocpitem.getData().getObjectAsFloat());
            } else {
                // int
                intData = (Integer) ocpitem.getData().getObject();
            }
        } catch (Throwable t) {
            throw new RuntimeException("Fail to return integer from OPC:type=" + opcType + " is unknown", t);

        }

        return intData;
    }

    /**
     * Only logs the device and returns 0; values reach the client data through the repository
     * handler, update(OpenAccessClientDataRepository), which calls beforeReturningDataOld.
     */
    @Override
    public int beforeReturningData(DataEvent de, OpenAccessClientData clientData, WhatDaq wd, int event,
            Date timestamp) {
        WhatDaq dev = clientData.getDevice();
        String acnetDeviceName = dev.getDeviceName().trim().toUpperCase();

        log.fine("beforeReturningData deviceName=|"+ acnetDeviceName+"| DI="+dev.getDeviceIndex());
        return 0;
    }

    /**
     * Fills one entry's data. The server-id device gets opcServerId. The status device gets 0 or 1
     * depending on whether the uptime tag can be read. A mapped device gets its tag's value
     * converted by its foreign data type, or an error code when its client or data is missing. It
     * always returns 0.
     */
    public int beforeReturningDataOld(DataEvent de, OpenAccessClientData clientData, WhatDaq wd, int event,
            Date timestamp) {

        WhatDaq dev = clientData.getDevice();
        String acnetDeviceName = dev.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|"+ acnetDeviceName+"| DI="+dev.getDeviceIndex());
        
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // Matched by prefix on the bare name, so any device whose name starts with the server-id
        // name answers here for properties 12 and 4.
        if (acnetDeviceName.startsWith(acnetSrvIdDevice)) {
            log.fine("beforeReturningData:F:MDBopc:opcServerId=" + opcServerId);
            int propertyIndex = dev.getPropertyIndex();
            switch (propertyIndex) {
                case 12:
                case 4:
                    clientData.setData(false, 0, 0, ToFromBytes.int2bytes(opcServerId), ts, false);
                    return 0;
                default:
            }
        }

        if (acnetDeviceName.startsWith(acnetStatusDevice)) {
            log.fine("beforeReturningData:statusDevice=" + acnetDeviceName);
            int propertyIndex = dev.getPropertyIndex();
            switch (propertyIndex) {
                case 12:
                case 4:
                    try {
                        // the status device only checks that the uptime tag can be read
                        String serverInstance, acnetDeviceName9998;
                        ForeignDevice uptimeD;
                        // The uptime device is always looked up with property 12.
                        acnetDeviceName9998 = acnetUptimeDevice.toUpperCase() + "_" + 12;
                        uptimeD = acnetDeviceName2OPCTagMap.get(acnetDeviceName9998);
                        serverInstance = acnetDeviceName2ServerIdMap.get(acnetDeviceName9998);

                        OPCClient opcclient = opcclientMap.get(serverInstance);
                        OPCClientItem o = opcclient.getItem(uptimeD.getProcessVariableName());

                        // The value is discarded; only whether the read and conversion succeed
                        // matters. A missing mapping or client fails with a null dereference and
                        // so reports status 1.
                        getIntFromOPCType(o);

                        int status = 0;
                        clientData.setData(false, 0, 0, ToFromBytes.int2bytes(status), ts, false);
                        log.fine("beforeReturningData:statusDevice=" + acnetDeviceName + " OK");
                    } catch (Throwable t) {
                        log.warning("beforeReturningData:StatusDevice=" + acnetDeviceName + ":exception:" + t.getMessage());
                        if (log.isLoggable(Level.FINE)) {
                            t.printStackTrace();
                        }
                        clientData.setData(false, 0, 0, ToFromBytes.int2bytes(1), ts, false);
                    }
                    return 0;
                default:
            }
        }

        String settingKey = dev.getDeviceName().trim().toUpperCase() + "_" + dev.getPropertyIndex();

        // Entries without an OPC mapping, such as the control device, are left untouched.
        if (!acnetDeviceName2OPCTagMap.containsKey(settingKey)) {
            return 0;
        }

        String serverInstance = acnetDeviceName2ServerIdMap.get(settingKey);
        log.fine("Dev2Thread: thread=" + serverInstance + " device=" + settingKey);

        OPCClient opcclient = opcclientMap.get(serverInstance);
        // A missing or dead client reports server unavailable instead of stale data.
        if (opcclient == null || !opcclient.isAlive()) {
            log.fine("opcclient is missing: thread=" + serverInstance + " device=" + settingKey);
            clientData.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, ts, false);
            return 0;
        }

        ForeignDevice fd = acnetDeviceName2OPCTagMap.get(settingKey);
        int propertyIndex = dev.getPropertyIndex();
        switch (propertyIndex) {
        case 4:
        case 12:
        case 13:
            int opcType = -1;
            String dabbelDataType = "unknown";
            try {

                OPCClientItem ocpitem = opcclient.getItem(fd.getProcessVariableName());

                JIVariant opcData = ocpitem.getData();

                // Null data and type code 0 both count as bad data, checked before any conversion
                // is attempted.
                if (opcData == null) {
                    log.fine("data is missing: thread=" + serverInstance + " device=" + settingKey);
                    clientData.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, ts, false);
                    return 0;
                }
                opcType = opcData.getType();

                if (opcType == 0) {
                    log.fine("data type is empty: thread=" + serverInstance + " device=" + settingKey);
                    clientData.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, ts, false);
                    return 0;
                }

                dabbelDataType = fd.getForeignDataTypeName();
                // A blank foreign type is read as float; the later comparisons ignore case, so
                // "INT" and "int" both match.
                if (dabbelDataType == null || dabbelDataType.trim().length() == 0) {
                    dabbelDataType = "float";
                }
                dabbelDataType = dabbelDataType.trim().toUpperCase();
                if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
                    int intData = getIntFromOPCType(ocpitem);
                    log.fine("update int: device=" + settingKey + " value=" + intData);
                    clientData.setData(false, 0, 0, ToFromBytes.int2bytes(intData), ts, false);
                    break;
                }
                if ("double".equalsIgnoreCase(dabbelDataType)) {
                    // The double value is narrowed to float and sent as 4 bytes, so digits beyond
                    // float precision are lost.
                    float floatData = (float)ocpitem.getData().getObjectAsDouble();
                    log.fine("update double: device=" + settingKey + " value=" + floatData);
                    clientData.setData(false, 0, 0, ToFromBytes.float2bytes(floatData), ts, false);
                    break;
                }
                if ("float".equalsIgnoreCase(dabbelDataType)) {
                    float floatData = ocpitem.getData().getObjectAsFloat();
                    log.fine("update float: device=" + settingKey + " value=" + floatData);
                    clientData.setData(false, 0, 0, ToFromBytes.float2bytes(floatData), ts, false);
                    break;
                }
                if ("boolean".equalsIgnoreCase(dabbelDataType)) {
                    boolean boolData;
                    int intData = 0;
                    // Type 11 is read as a boolean; any other type is read as int, then as short
                    // if that fails, and mapped to 1 when positive, so -1 gives 0.
                    if (opcType == 11) {
                        boolData = ocpitem.getData().getObjectAsBoolean();
                        intData = boolData ? 1 : 0;
                    } else {
                        try {
                            intData = ocpitem.getData().getObjectAsInt();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            short shortData = ocpitem.getData().getObjectAsShort();
                            intData = shortData;
                        }
                        intData = intData > 0?1:0;
                    }

                    log.fine("update boolean: device=" + settingKey + " value=" + intData);
                    clientData.setData(false, 0, 0, ToFromBytes.int2bytes(intData), ts, false);
                    break;
                }
                // An unrecognized type writes no data, so the device keeps whatever it held
                // before.
                log.warning("not implemented data type: device=" + settingKey + " type=|" + dabbelDataType + "|");
                break;

            } catch (Throwable t) {
                clientData.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, null, ts, false);
                // Math.random()*600 < 1 holds with probability 1/600, so roughly one failure in
                // 600 is logged at SEVERE when FINE is off.
                if (Math.random() * 600 < 1) {
                    log.severe("exception when reading dev=|" + settingKey + "| dabbelDataType=|" + dabbelDataType
                            + "| opcType=" + opcType + ": " + t.getMessage());
                }
                if (log.isLoggable(Level.FINE)) {
                    log.log(Level.SEVERE, "exception when reading dev=|" + settingKey + "| dabbelDataType=|" + dabbelDataType
                            + "| opcType=" + opcType + ": " + t.getMessage(), t);
                }

            }

            break;
        case 1:
            log.fine("ANALOG_ALARM_BLOCK is not implemented: thread=" + serverInstance + " device=" + settingKey);
            break;
        case 3:
            log.fine("CONTROL is not implemented: thread=" + serverInstance + " device=" + settingKey);
            break;
        default:
            // The warning uses wd's name; update(OpenAccessClientDataRepository) passes the same
            // object as dev.
            log.warning("Unknown property " + dev.getPropertyIndex() + " for " + wd.getDeviceName());
        }
        return 0;
    }

    /**
     * Handles a setting. A write to the control device is decoded as an int command. A write to a
     * mapped device is converted from bytes by its foreign type and written to its tag. It returns
     * 0 on success, 1 for an unmapped device and DAE_OPC_BAD_DATA for an unknown type or a failed
     * write.
     */
    @Override
    public int beforeUserSettingData(OpenAccessClientData clientData, WhatDaq wd, int x, int y, byte[] bytes,
            Date timestamp) {
        log.fine("beforeUserSettingData");
        String settingKey = clientData.getDevice().getDeviceName().trim().toUpperCase() + "_"
                + wd.getPropertyIndex();

        final int exceptionCode = 1;
        final int setCode = 0;
        String acnetDeviceName = wd.getDeviceName().trim().toUpperCase();

        // The control device must match by exact name, ignoring case, not by prefix; a null
        // control device never matches.
        if (clientData.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
            try {
                int cmd = ToFromBytes.bytes2int(bytes);
                pln("acnetControlDevice setting int:" + settingKey + " rdn=" + acnetDeviceName + " setting=" + cmd);
                pln("acnetControlDevice cmd=" + CMD_MAP.get(cmd));
                switch (cmd) {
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
                    case CMD_FORCE_RESTART:
                        doForceRestart(true);
                        getParametersFromDB();
                        System.out.println("******************************* DAE re-download ********************");
                        // Same throttle as in updateold. While _initialized is still set,
                        // clientDownloadComplete here only counts, and the process then exits with
                        // status 100 whether or not the throttle passed.
                        if (lastDownloadInMillis + 60000 < System.currentTimeMillis() || numDownloadComplete > lastNumDownloadComplete+5) {
                            System.out.println("********************** RESTART starts: numDownloadComplete=" + numDownloadComplete+ " lastNumDownloadComplete="+lastNumDownloadComplete);
                            lastDownloadInMillis = System.currentTimeMillis();
                            lastNumDownloadComplete = numDownloadComplete;

                            OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                            clientDownloadComplete(true);
                            sendmail(alertEmails, "Shutdown Mdbopc OAC:", "Shutdown Mdbopc OAC: at " + new Date());
                        }else{
                            System.out.println("********************** RESTART setting disabled:  numDownloadComplete=" + numDownloadComplete+ " lastNumDownloadComplete="+lastNumDownloadComplete);
                        }
                        System.exit(100);
                        break;
                    case CMD_FORCE_FAIL_OVER:
                        getParametersFromDB();
                        System.out.println("********************** FailOver DAE restart ********************");
                        sendmail(alertEmails, "Shutdown/FailOver Mdbopc OAC:", "Shutdown/FailOver Mdbopc OAC: at "
                                        + new Date());

                        if (lastDownloadInMillis + 60000 < System.currentTimeMillis() || numDownloadComplete > lastNumDownloadComplete+5) {
                            System.out.println("********************** FailOver DAE restart kick off  numDownloadComplete=" + numDownloadComplete+" lastNumDownloadComplete="+lastNumDownloadComplete);
                            lastDownloadInMillis = System.currentTimeMillis();
                            lastNumDownloadComplete = numDownloadComplete;

                            // If this throws, control jumps to the catch below, so System.exit is
                            // skipped and the setting returns 0.
                            failOverOPCServer(oacId, "CMD_FORCE_FAIL_OVER");

                            OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                            clientDownloadComplete(true);
                        }else{
                            System.out.println("********************** FAILOVER setting disabled:  numDownloadComplete=" + numDownloadComplete+ " lastNumDownloadComplete="+lastNumDownloadComplete);
                        }

                        System.exit(100);
                        break;
                    default:
                        pln("acnetControlDevice unknown cmd, ignore");
                }
            } catch (Throwable t) {
                System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
                t.printStackTrace();
            }
            return 0;
        }

        // The plain 1 here is the exceptionCode value.
        if (!acnetDeviceName2OPCTagMap.containsKey(settingKey)) {
            log.warning("before user setting warning: no name found in acnetDev map:" + settingKey + " rdn="
                    + acnetDeviceName);
            return 1;
        }

        ForeignDevice fd = acnetDeviceName2OPCTagMap.get(settingKey);
        String tagName = fd.getProcessVariableName();
        String dabbelDataType = fd.getForeignDataTypeName();
        log.fine("before1 setting: name found in acnetDev map:" + settingKey + " rdn=" + acnetDeviceName + " tag="
                + tagName + " len=" + bytes.length);
        // A blank foreign type defaults to float, the same default the read path uses.
        if (dabbelDataType == null || dabbelDataType.trim().length() == 0) {
            dabbelDataType = "Float";
        }
        int returnCode = exceptionCode;

        try {
            // A missing group or client leaves opcclient null; the first doSetting call then
            // throws and the setting returns DAE_OPC_BAD_DATA.
            OPCClient opcclient = opcclientMap.get(acnetDeviceName2ServerIdMap.get(settingKey));

            if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
                int v = ToFromBytes.bytes2int(bytes);
                log.fine("before setting int:" + settingKey + " rdn=" + acnetDeviceName + " tag="
                        + tagName + " setting=" + v);
                opcclient.doSetting(tagName, v);
                returnCode = setCode;
            } else if ("float".equalsIgnoreCase(dabbelDataType)) {
                float v = ToFromBytes.bytes2float(bytes);
                log.fine("before setting float:" + settingKey + " rdn="
                        + acnetDeviceName + " tag=" + tagName + " setting=" + v);
                opcclient.doSetting(tagName, v);
                returnCode = setCode;
            } else if ("double".equalsIgnoreCase(dabbelDataType)) {
                // Decoded as a 4-byte float and widened, matching the 4-byte float the read path
                // returns for double tags.
                double v = ToFromBytes.bytes2float(bytes);
                log.fine("before setting double:" + settingKey + " rdn="
                        + acnetDeviceName + " tag=" + tagName + " setting=" + v);
                opcclient.doSetting(tagName, v);
                returnCode = setCode;
            } else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
                int v = ToFromBytes.bytes2int(bytes);
                log.fine("before setting boolean:" + settingKey + " rdn=" + acnetDeviceName + " tag="
                        + tagName + " setting=" + v);
                // Any nonzero int writes true, so both 1 and -1 set the tag true.
                opcclient.doSetting(tagName, v != 0);
                returnCode = setCode;
            } else {
                log.warning("Device"+settingKey + ":Unknown data type=|" + dabbelDataType);
                return AcnetErrors.DAE_OPC_BAD_DATA;
            }
        } catch (Throwable t) {
            log.log(Level.SEVERE, "Exception when doSetting: Device"+settingKey+":"+t.getMessage(), t);
            returnCode = AcnetErrors.DAE_OPC_BAD_DATA;
        }

        return returnCode;
    }

    /**
     * Reloads the top active opc_acl row for oacId into the static fields. When no row matches or
     * the query fails, those fields keep their previous values. The result set is closed
     * afterwards even when the query failed.
     */
    public static void getParametersFromDB() {
        ResultSet rs = null;

        String acnetUserName = null;
        String progId = null;
        String heartbeatTag = null;
        String opcUpdateFreq = null;

        pln("======= getParametersFromDB ==========");
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM opcadm.opc_acl where oac_name = " + DbServer.PQLQuote(oacId)
                            + " and active_flag = TRUE order by opc_server_seq  LIMIT 1");
            if (rs.next()) {
                opcServer = rs.getString("opc_server_name");
                opcServerId = 0;
                try {
                    opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                acnetUserName = rs.getString("username");
                progId = rs.getString("prog_id");
                heartbeatTag = rs.getString("heartbeat_tag");
                opcUpdateFreq = rs.getString("update_freq_in_hz");
                updateFreqInHzString = opcUpdateFreq;
                acnetControlDevice = rs.getString("acnet_control_device");
                alertEmails = rs.getString("alert_emails");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + acnetUserName + "| progID="
                        + progId + "|");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
                pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + opcUpdateFreq + "| acnetControlDevice="
                        + acnetControlDevice + "|");
                pln("alertEmails=" + alertEmails + "|");
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, oacId + ":1: " + e.getMessage(), e);
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId + ":2: " + e.getMessage(), e);
        }

        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            log.fine(oacId + ": - closing" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the top active opc_acl row with its decrypted password and builds an OPCClient for the
     * given group and tags. It throws IllegalArgumentException when the server, user name,
     * password or program id is missing or blank. It returns null when construction fails, after
     * logging, reloading parameters and printing an alert.
     */
    public static OPCClient startOPCClient(String clientName, ArrayList<String> tagList) {
        ResultSet rs = null;

        String acnetUserName = null;
        String acnetPassword = null;
        String progId = null;
        String heartbeatTag = null;

        try {
            rs = DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM opcadm.opc_acl where oac_name = " + DbServer.PQLQuote(oacId)
                            + " and active_flag = TRUE order by opc_server_seq LIMIT 1");
            if (rs.next()) {
                // Writes the shared opcServer and opcServerId, so the last group started decides
                // what the server-id device reports.
                opcServer = rs.getString("opc_server_name");
                opcServerId = 0;
                try {
                    opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
                } catch (Throwable t) {
                }
                acnetUserName = rs.getString("username");
                acnetPassword = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
                progId = rs.getString("prog_id");
                heartbeatTag = rs.getString("heartbeat_tag");
                String opcUpdateFreq = rs.getString("update_freq_in_hz");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + acnetUserName + "| progID="
                        + progId + "|");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
                pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + opcUpdateFreq + "| acnetControlDevice="
                        + acnetControlDevice + "|");
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, oacId + ": get acl 1: " + e.getMessage(), e);
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId + ": get acl 1: " + e.getMessage(), e);
        }
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            log.fine(oacId + ": get acl - closing" + e.getMessage());
            e.printStackTrace();
        }

        // opcServer is static, so without a row it keeps its previous value, but the user name
        // stays null and the check still fails.
        if (opcServer == null || opcServer.trim().length() == 0 || acnetUserName == null
                || acnetUserName.trim().length() == 0 || acnetPassword == null
                || acnetPassword.trim().length() == 0 || progId == null || progId.trim().length() == 0) {
            throw new IllegalArgumentException("opc acl is not available");
        }
        OPCClient opcclient = null;
        try {
            opcclient = new OPCClient(clientName, opcServer, acnetUserName, acnetPassword, progId, tagList, heartbeatTag);
            opcclient.setAutoUpdate(autoUpdateData);
            opcclient.doDebugTiming(true);
            log.info("OPCClient created:autoUpdateData=" + autoUpdateData);
            log.info("OPCClient initialized");
        } catch (Throwable t) {
            // Full stack traces are logged when FINE is on, otherwise about one time in 30 at
            // random; the rest log the message only.
            if(log.isLoggable(Level.FINE)){
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage(), t);
            }
            else if(Math.random() * 30 < 1){
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage(), t);
            }
            else{
                log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage());
            }
            getParametersFromDB();
            Mdbopc.sendmail(alertEmails, "Restart Mdbopc:" + clientName + " failed", t.getMessage());
        }
        return opcclient;
    }

    public boolean isAutoUpdateData() {
        return true;
    }

    public void setAutoUpdateData(boolean autoUpdateData) {
    }

    /**
     * Writes the recipient, subject and body to standard output.
     */
    public static void sendmail(String to, String subject, String body) {
        pln("sendmail:to=" + to + " sub=" + subject + "\nbody:\n" + body);
    }

    /**
     * Returns at once when _to is null or blank; otherwise it sends on a new thread named
     * "sendmail", so the caller does not wait for delivery.
     */
    public static void sendmail(final String _tox, final String _to, final String _subject, final String _bodyOfText) {
        if (_to == null || _to.trim().length() == 0) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("sendmail");
                    TextMessage m = new TextMessage(_to);
                    m.setSubject(_subject);
                    m.setMessageText(_bodyOfText);
                    m.send();
                } catch (Exception e) {
                    // mail failures are ignored
                }
            }
        });
        t.start();
    }

    /**
     * Stores the newest instance in the static thisClient.
     */
    public Mdbopc(OpenAccessClient client) {
        super(client);
        thisClient = this;
    }

    /**
     * Upper-cases the simple class name, so this class yields "MDBOPC".
     */
    public String getOACName() {
        pln("getOACName called()");
        String ourName = getClass().getName();
        ourName = ourName.substring(ourName.lastIndexOf('.') + 1).toUpperCase();
        return ourName;
    }

    final static String oacName = "Mdbopc";

    static Mdbopc thisClient = null;

    /**
     * Builds a new instance on each call for the client registered as "Mdbopc", which also
     * replaces thisClient.
     */
    public static Mdbopc getMdbopc() {
        pln("getMdbopc called()");
        return new Mdbopc(OpenAccessHost.getClient(oacName));
    }

    /**
     * Repository handler registered in clientDownloadComplete. For each entry it calls
     * beforeReturningDataOld with a null event and timestamp, printing any exception and moving on
     * to the next entry.
     */
    @Override
    public void update(OpenAccessClientDataRepository r) {
        Iterator clientDataEntries = r.getClientDataEntries();
        if (clientDataEntries == null) {
            log.fine("oacdIterator null, no updating");
            return;
        }


        while (clientDataEntries.hasNext()) {
            OpenAccessClientData aClientData = (OpenAccessClientData) clientDataEntries.next();

            WhatDaq wd = aClientData.getDevice();
            try {
                beforeReturningDataOld(null, aClientData, wd, 0, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
