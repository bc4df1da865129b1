/*
 * Bridges open-access client devices to OPC servers. On download it registers itself as observer
 * of the devices it serves. It splits the tags named by GRP.<group>.TAG.<tag> process variables
 * into chunks of at most 40 and keys each chunk by a server id. A timer runs update() to start or
 * restart one OPCClient per server id from opc_acl database rows.
 * update(OpenAccessClientDataRepository) feeds each entry through beforeReturningDataOld, which
 * reads its tag, converts the variant by data type and stores it with setData.
 * beforeUserSettingData writes settings to tags or runs control-device commands. Shared state
 * lives in static maps that clientDownloadComplete must build first, setting _initialized so later
 * calls return early.
 */
package gov.velvetro.controls.daq.oac.clients.ib1cry;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.context.CollectionContext;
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
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.opcoac.AESEncryptor;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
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
 * Observer of both reads and user settings on the repository entries it registers with, and the
 * handler passed to scheduleRepositoryUpdateHandler; nearly all of its state is static, so every
 * instance shares the same maps, clients and flags.
 */
public class Ib1cry extends OpenAccessClientStub implements DbServer.Constants,
        BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {

    /**
     * Holds the direction argument of the most recent setClassBugs call; isClassBugs returns it.
     */
    static boolean classBugs = true;   // debug flag for this class
    /**
     * Guards clientDownloadComplete: once true, later download notifications return at once; only
     * the CMD_FORCE_DOWNLOAD and CMD_FORCE_FAIL_OVER settings set it back to false.
     */
    static boolean _initialized = false;

    static int numReportStatistics = 0;
    static int numStub = 0;
    /**
     * Counts every clientDownloadComplete call, including those that return early because setup
     * already ran; it only appears in log lines.
     */
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;

    /**
     * Time in milliseconds of the latest server restart attempt made by update(); stays -1 until
     * the first one.
     */
    static long _opcDeadTime = -1;
    /**
     * When true, the next update() pass shuts down and restarts every server client, even live
     * ones; set by clientDownloadComplete and by CMD_FORCE_RESTART, cleared by update() just
     * before it starts a replacement client.
     */
    static boolean _forceRestart = false;
    /**
     * Device whose settings are decoded as commands in beforeUserSettingData; loaded from the
     * acnet_control_device column and matched against device keys by prefix in
     * clientDownloadComplete.
     */
    static String acnetControlDevice = "";
    /**
     * Device whose properties 4 and 12 report OPC reachability in beforeReturningDataOld, matched
     * by case-insensitive prefix; a blank value turns that check off.
     */
    static String acnetStatusDevice = "";
    /**
     * Device whose property-12 tag is read to decide what the status device reports.
     */
    static String acnetUptimeDevice = "";
    static String alertEmails = "";

    /**
     * Parsed in clientDownloadComplete, where null or non-numeric text leaves the 1.0 default in
     * place.
     */
    static String updateFreqInHzString = null;
    /**
     * Overwritten by getParametersFromDB and by each startOPCClient call, so it holds the server
     * name from whichever opc_acl row was read last.
     */
    static String opcServer = null;
    /**
     * Falls back to 0 whenever the opc_server_id column doesn't parse as an integer.
     */
    static int opcServerId = 0;
    /**
     * Logger name and prefix for opc_acl lookups: getParametersFromDB matches oac_name values
     * starting with it, startOPCClient the exact name followed by "_" and a group.
     */
    static String oacId = "Ib1cry";
	public static int verbose = 2;			// 1=WARNING, 2=INFO, 3=FINE

    //main map
    private static HashMap<String, HashMap<String, Object>> monitorMap = new HashMap<String, HashMap<String, Object>>();
    /**
     * Live OPC client per server id such as T_GA_0; written only by update() when a newly started
     * client reports isAlive, and read by the read and setting paths. A concurrent map, since
     * update() runs on the timer thread.
     */
    static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
    /**
     * Number of restart attempts per server id, incremented on each restart in update(); never
     * reset in this class.
     */
    static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Device key (trimmed upper-case name, "_", property index) to the foreign device naming its
     * OPC tag; a key is added only when its process variable parses as GRP.<group>.TAG.<tag>. Not
     * cleared on a new download, so keys from an earlier one remain.
     */
    protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
    /**
     * Device key to the server id of the chunk that holds its tag, filled at the end of
     * clientDownloadComplete.
     */
    protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();
    /**
     * Device keys already passed to addObserver, so a repeated download doesn't register this
     * object twice for the same key; static and never cleared.
     */
    static ArrayList<String> observedList = new ArrayList<String>();
    /**
     * Saved by clientDownloadComplete before the timer is scheduled, so update() runs only after
     * it is set.
     */
    protected OpenAccessClientDataRepository oacdRepository = null;
    static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
    static long lastActiveReadMapScanTime = 0;
    /**
     * Server id to its list of at most 40 tags; startOPCClient gets the list, and update() walks
     * its keys to decide which clients to check.
     */
    static HashMap<String,ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
    private ArrayList<String> _incrementalTagList = new ArrayList<String>();
    /**
     * Upper-cased names of devices that have property 1 in the download, rebuilt on each full
     * download; update() uses it to pick their property-12 entries.
     */
    private ArrayList<String> _analogAlarmableList = new ArrayList<String>();
    /**
     * Upper-cased names of devices that have property 5 in the download; update() uses it to pick
     * their property-4 entries.
     */
    private ArrayList<String> _digitalAlarmableList = new ArrayList<String>();
    /**
     * Passed to every new OPCClient through setAutoUpdate in startOPCClient.
     */
    private static boolean autoUpdateData = true;

    /**
     * Set to 0 at the end of each update() pass over the servers.
     */
    public static int opcStatus = 0;	// presumably healthy to start
    /**
     * Value reported for E:TEST3 on properties 4 and 12; any control-device setting that isn't a
     * known command is stored here.
     */
    public static int alarmPlaceHolder = 0;

    /**
     * Command codes written to the control device and decoded in beforeUserSettingData; because 1
     * to 3 change the log level, those values never reach alarmPlaceHolder.
     */
    public static final int  CMD_FORCE_RESTART = 9999;
    public static final int  CMD_FORCE_FAIL_OVER = 9998;
    public static final int  CMD_FORCE_DOWNLOAD = 9997;
	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;

    /**
     * Code to name, used only to print a received command; a code with no entry prints as null.
     */
    public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
    static{
        CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
        CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
        CMD_MAP.put(CMD_FORCE_DOWNLOAD, "CMD_FORCE_DOWNLOAD");
        CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
        CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
        CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
    }


    static Logger log;
    static Handler logHandler;

    static {

        // The handler passes FINE and above, so the logger's own level, INFO at start, is what
        // filters output; setClassBugs and the control-device log commands change only that logger
        // level.
        log = Logger.getLogger(oacId);
        logHandler = new ConsoleHandler();
        try{
            logHandler.setLevel(Level.FINE);
            log.setLevel(Level.INFO);
            Logger.getLogger("opcoac").setLevel(Level.INFO);      // pick up other levels from other classes
            log.addHandler(logHandler);
        }catch(Throwable t) {
            System.out.println("static setup log exception:" + t.getMessage());
            t.printStackTrace();
        }
    }

    // cycles the verbose level (1..3) up or down and applies the matching log level
    public static void setClassBugs(boolean classBugs) {
        // Worked steps: verbose 3 with true becomes 4 and wraps to 1 (WARNING); verbose 1 with
        // false becomes 0 and wraps to 3 (FINE).
        if(classBugs) verbose++;
        else verbose--;
        if(verbose > 3) verbose = 1;
        if(verbose < 1) verbose = 3;
        System.out.println("setVerboseLevel=" + verbose);
        if(verbose == 3){
            log.setLevel(Level.FINE);
            System.out.println("setLogLevel=FINE");
        }else if(verbose == 2){
            log.setLevel(Level.INFO);
            System.out.println("setLogLevel=INFO");
        }else if(verbose == 1){
            log.setLevel(Level.WARNING);
            System.out.println("setLogLevel=WARNING");
        }else{
            System.out.println("invalid verbose level. no logLevel change");
        }
        Ib1cry.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    @Override
    public void finalize(){
        pln("finalize called()");
        thisClient = null;
    }
    /**
     * Reports no separate download source and returns null.
     */
    public DataSource getClientDownloadSource() {
        pln("getClientDownloadSource");
        DataSource dataSource = null;
        return dataSource;
    }
    /**
     * Prints a trace line and returns the inherited reportStatistics text.
     */
    public String clientStatistics() {
        pln("clientStatistics()");
        return reportStatistics();
    }

    /**
     * Prints straight to standard output, so pln lines show whatever the logger level is.
     */
    protected static void pln(Object msg) {
        System.out.println(msg);
    }

    public static ConcurrentHashMap<String, Long> getActiveReadMap() {
        return activeReadMap;
    }

    public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
        Ib1cry.activeReadMap = activeReadMap;
    }

    public static long getLastActiveReadMapScanTime() {
        return lastActiveReadMapScanTime;
    }

    public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime) {
        Ib1cry.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
    }

    /**
     * update() only asks for ids taken from _OPCTagListMap's own keys, so there it always gets a
     * list; an unknown id returns null.
     */
    public ArrayList<String> getOPCTagList(String serverId) {
        return _OPCTagListMap.get(serverId);
    }

    /**
     * A null argument is replaced by an empty list, so getIncrementalTagList never returns null.
     */
    public void setIncrementalTagList(ArrayList<String> incrementalTagList){
        _incrementalTagList = incrementalTagList;
        if(_incrementalTagList == null)_incrementalTagList = new ArrayList<String>();
    }

    public ArrayList<String> getIncrementalTagList(){
        return _incrementalTagList;
    }

    public static long getOPCDeadTime(){
        return _opcDeadTime;
    }

    public static void setOPCDeadTime(long deadTime){
        _opcDeadTime = deadTime;
    }

    /**
     * forceRestart reads and doForceRestart writes the static flag that update() reads once per
     * pass.
     */
    public static boolean forceRestart(){
        return _forceRestart;
    }

    public static void doForceRestart(boolean force){
        _forceRestart = force;
    }

    /**
     * Timer task: for each server id, a client that is missing, not alive, or due for a forced
     * restart is replaced through startOPCClient, with mapped devices marked unavailable
     * meanwhile. Then an alarm pass hands digital-alarmable devices on property 4 and
     * analog-alarmable devices on property 12 to beforeReturningData. Exceptions are caught at
     * each level, since an exception escaping a TimerTask would end the timer thread.
     */
    protected void update() {
        OPCClient opcclient = null;

        Timestamp time_now = new Timestamp(System.currentTimeMillis());
        log.fine("OPC(" + getOACName()+ ")updater run at " + time_now);
        try{
            Iterator oacdIterator = oacdRepository.getClientDataEntries();
            // A null iterator ends the pass before any client is checked or restarted.
            if(oacdIterator == null){
                log.fine("oacdIterator null, no updating");
                return;
            }
            // Iterates over a copy of the server ids taken when the pass starts.
            Iterator itr = new ArrayList<String>(_OPCTagListMap.keySet()).iterator();
            // Read once: doForceRestart(false) runs after the first restart, but this local stays
            // true, so a forced pass restarts every server id in it.
            boolean forced = forceRestart();
            while(itr.hasNext()){
                try{
                opcclient = null;
                String serverId = (String)itr.next();
                opcclient = opcclientMap.get(serverId);
                if(forced || opcclient == null || !opcclient.isAlive()){
                    // A live client is shut down here only when forced; a failed shutdown is
                    // logged and the restart still goes ahead.
                    if(forced && opcclient != null){
                        try{
                            log.warning("shutting down " + opcclient.getServerId() );
                            opcclient.shutdown();
                        }catch(Throwable t){
                            log.severe("Unable to shutdown " + opcclient.getServerId()) ;
                            t.printStackTrace();
                        }
                    }
                    while(oacdIterator.hasNext()) {
                        OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
                        WhatDaq device = oacd.getDevice();

                        String name = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
                        if(acnetDeviceName2OPCTagMap.containsKey(name)){
                            switch(device.getPropertyIndex()){
                                case 4:
                                case 12:
                                case 13:
                                    // While a server is restarted, mapped devices on properties 4,
                                    // 12 and 13 get status DAE_OAC_UNAVAIL with no data, so readers
                                    // see a failure instead of the last value.
                                    oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, time_now, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }//while
                    // Creates the counter on a server's first restart, then counts this attempt: a
                    // server restarted three times shows 3.
                    if(retryCountMap.get(serverId) == null)
                        retryCountMap.put(serverId, new AtomicInteger());
                    retryCountMap.get(serverId).getAndIncrement();
                    setOPCDeadTime(System.currentTimeMillis());
                    if(opcclient != null){
                        opcclient.shutdown();
                    }
                    opcclient = null;
                    log.fine("IB1CRY: opc down, pause 1 sec" );
                    // Waits one second between shutdown and restart; this blocks the timer thread,
                    // so the next scheduled pass waits as well.
                    Thread.sleep(1000);// sec
                    log.fine("IB1CRY: opc down, re-start opcclient" );
                    doForceRestart(false);
                    // startOPCClient returns null if building the client fails and throws if the
                    // row lacks a server, user, password or prog id; the throw lands in the catch
                    // below.
                    opcclient = startOPCClient(serverId, getOPCTagList(serverId));
                    // Only a live client is stored; otherwise the old entry stays, and the next
                    // pass retries because that entry is still null or dead.
                    if( opcclient != null && opcclient.isAlive()){
                        opcclientMap.put(serverId, opcclient);
                        log.fine("IB1CRY: opc down, re-start opcclient OK" );
                    }
                    log.fine("IB1CRY: opc re-start client done" );
                }//if
                }catch(Throwable t){
                   opcclient = null;
                }
            }//     while(itr.hasNext()){
            opcStatus = 0;
        // make sure that all digital alarms connected to OPC data are up to date
            try {
                // Takes a new iterator, because the one above may already have been consumed by
                // the marking loop.
                oacdIterator = oacdRepository.getClientDataEntries();
            if(oacdIterator != null) {
                while(oacdIterator.hasNext()) {
                    try {
                        OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
                        WhatDaq device = oacd.getDevice();
                        String name = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();

                        // The alarm lists hold names without the property suffix, so the match
                        // uses the same trim and upper-casing as the download.
                        if(_digitalAlarmableList.contains(device.getDeviceName().trim().toUpperCase())) {
                            if (4 == device.getPropertyIndex()) {

                                // beforeReturningData logs the device and returns 0 without
                                // setting data.
                                beforeReturningData(null, oacd, null, 0, null);

                            }
                        }
                        if(_analogAlarmableList.contains(device.getDeviceName().trim().toUpperCase())) {
                            if (12 == device.getPropertyIndex()) {

                                beforeReturningData(null, oacd, null, 0, null);

                            }

                        }
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                }
            }
            }catch(Throwable t){
                t.printStackTrace();
            }

        }catch(Throwable t){
            log.severe("nmloac.update exception:" + t.getMessage());
            // Exceptions with no message always get a stack trace, since the log line alone would
            // say nothing useful.
            if(log.isLoggable(Level.FINE) || t.getMessage() == null || t.getMessage().trim().length() == 0)t.printStackTrace();
        }

    }

    /**
     * Replaced by a new Timer on each full download after the old one is cancelled.
     */
    Timer periodicUpdater = new Timer();	// periodic update tasks

    // static instance of our class set when class is constructed.  removed when finalized
    static Ib1cry thisClient = null;

    // name of this oac name use when adding (and removing) our oac to host
    final static String oacName = "IB1CRY";
    public static synchronized void failOverOPCServer(String reason)throws Exception{
    }

    public synchronized void __clientDownloadComplete(boolean complete) {
        log.info(getClass().getName() + ":disabled: numDownloadComplete=" + numDownloadComplete);
    }
    /**
     * Builds all device and server maps from the repository on the first download, or after a
     * force-download command, then schedules the update timer and the repository handler.
     * Synchronized, so two download notifications can't build the shared maps at the same time.
     */
    public synchronized void clientDownloadComplete(boolean complete){
        numDownloadComplete++;
        log.fine(getClass().getName() + ": numDownloadComplete(20160908)=" + numDownloadComplete);

        if(_initialized){
            log.fine(getClass().getName() + ": already init, skip numDownloadComplete=" + numDownloadComplete);
            return;
        }

        //clean start
        doForceRestart(true);

        // Loads acnetControlDevice and alert addresses before the loop below, which needs the
        // control device to decide which entries to observe.
        getParametersFromDB();
        sendmail(alertEmails, "Restart ib1cry OAC:", "Restart ib1cry OAC: at "+(new Date()));

        // Global jcifs settings, set before any OPCClient is started by the timer.
        Config.setProperty( "jcifs.smb.lmCompatibility", "5" );
        Config.setProperty( "jcifs.netbios.hostname", "opcclient" );

        oacdRepository = getClientRepository();		// save oacd repository for later use
        Iterator oacdIterator = getClientRepository().getClientDataEntries();
        ArrayList<String> list = new ArrayList<String>();
        // Group name to the tags of that group, in download order.
        HashMap<String, ArrayList<String>> mapping = new HashMap<String, ArrayList<String>> ();
        // Tag to the space-separated device keys that use it, so every key sharing a tag is later
        // mapped to the same server id.
        HashMap<String, String> TAG2acnetDeviceMap = new HashMap<String, String> ();
        _analogAlarmableList = new ArrayList<String>();
        _digitalAlarmableList = new ArrayList<String>();

        while(oacdIterator.hasNext()) {
            OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq device = oacd.getDevice();

            String name = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
            String acnetDevice = device.getDeviceName().trim().toUpperCase();
            log.info(getClass().getName() + ": download acnet name=|"+name+"|");
            // Property 1 puts the device's upper-cased name in the analog list, property 5 in the
            // digital list.
            if(1 == device.getPropertyIndex()){
                _analogAlarmableList.add(device.getDeviceName().trim().toUpperCase());
            }
            if(5 == device.getPropertyIndex()){
                _digitalAlarmableList.add(device.getDeviceName().trim().toUpperCase());
            }
            // Entries with no foreign device have no OPC tag; of these, only the control and
            // status devices, matched by prefix, and E:TEST names are observed so their reads and
            // settings reach this object.
            ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);
            if(fd == null){
                log.fine(getClass().getName() + ": download acnet name=|"+name+"| no FD");
                // Prefix match on the device key: with acnetControlDevice E:CTL, the key E:CTL_12
                // matches; a key already in observedList is skipped.
                if(((acnetControlDevice != null && acnetControlDevice.trim().length() > 0 && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase()))
                        || (acnetStatusDevice != null && acnetStatusDevice.trim().length() > 0 && name.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())))
                        && !observedList.contains(name)){
                    oacd.addObserver(this);
                    observedList.add(name);
                }
                if(name.toUpperCase().startsWith("E:TEST") && !observedList.contains(name)){
                    pln("==== adding to observer: " + name);
                    oacd.addObserver(this);
                    observedList.add(name);
                }

            }
            else{
                // Every entry with a foreign device is observed once, even if its tag turns out
                // not to parse.
                if(! observedList.contains(name)){
                    oacd.addObserver(this);
                    observedList.add(name);
                }

                // A device key that is already mapped is mapped again, so its tag joins the group
                // lists rebuilt below.
                if(acnetDeviceName2OPCTagMap.containsKey(name))
                    log.fine(getClass().getName() + ": remapping acnet name=|"+name+"|");
                String tagName = fd.getProcessVariableName();
                String dataType = fd.getForeignDataTypeName();
                log.fine(getClass().getName() + ": found acnet name= |"+name+"|");
                log.fine(getClass().getName() + ": found new tagName=|"+tagName+"|");
                log.fine(getClass().getName() + ": found dataType=   |"+dataType+"|");
                // GRP.A.TAG.T1 splits into GRP, A, TAG, T1; the limit of 4 keeps later dots inside
                // the tag, so GRP.A.TAG.T1.V gives tag T1.V. Only names whose third part is TAG
                // are mapped; all others print as bad tags and get no server.
                if(tagName.toUpperCase().startsWith("GRP.")){
                    String group[] = tagName.split("\\.", 4);
                    if(group.length == 4){
                        for(int i = 0; i < group.length; i++){
                            pln("TAG"+"["+ i + "]=" + group[i]+"|");
                        }
                        if("TAG".equalsIgnoreCase(group[2])) {
                            ArrayList<String> l = mapping.get(group[1]);
                            if (l == null) l = new ArrayList<String>();
                            l.add(group[3]);
                            mapping.put(group[1], l);
                            // A tag already used by E:X_12 becomes "E:X_12 E:Y_12" when E:Y_12
                            // uses it too.
                            String d = TAG2acnetDeviceMap.get(group[3]);
                            String s = null;
                            if(d == null || d.trim().length() <= 0)s = name;
                            else s = d + " " + name;
                            pln("tag2acnetDeviceMap.put(\"" + group[3] + "\", \"" + s + "\"");
                            TAG2acnetDeviceMap.put(group[3], s );
                            acnetDeviceName2OPCTagMap.put(name, fd);
                        }
                    }
                    else pln("bad tag?:" +tagName+"|");
                }
                else pln("bad tag?:" +tagName+"|");
            }//else

        }//while
        // Splits each group's tags into server ids T_G<group>_<n> of at most 40 tags: 90 tags in
        // group A give T_GA_0 and T_GA_1 with 40 each and T_GA_2 with 10.
        Set<String> keys = mapping.keySet();
        for(String key: keys){
            int suffixNumber = 0;
            ArrayList<String> tabList = mapping.get(key);
            ArrayList<String> opcTagList = new ArrayList<String>();
            for(int i = 0; i < tabList.size(); i++) {
                String tag = tabList.get(i);
                pln("build _OPCTagListMap:tag=" + tag +"|");
                opcTagList.add(tag);
                String data = TAG2acnetDeviceMap.get(tag);
                String[] acDevList = data.split("\\s");
                // Computed before the size check, so the 40th tag still maps its device keys to
                // the current chunk, not the next.
                String serverId = "T_G" + key+"_" + suffixNumber;
                for(int j = 0; j < acDevList.length; j++){
                    pln("acnetDeviceName2ServerIdMap.put(\"" + acDevList[j] +"\", \""+ serverId +"\")" );
                    acnetDeviceName2ServerIdMap.put(acDevList[j], serverId);
                }
                if(opcTagList.size() >= 40){
                    pln("_OPCTagListMap.put(\"" + serverId +"\", opcTagList)");
                    _OPCTagListMap.put(serverId, opcTagList);
                    opcTagList = new ArrayList<String>();
                    suffixNumber++;

                }
            }
            // Stores the last partial chunk; a group whose count is an exact multiple of 40 leaves
            // nothing here.
            if(opcTagList.size() > 0){
                String serverId = "T_G" + key +"_" + suffixNumber;
                pln("_OPCTagListMap.put(\"" + serverId +"\", opcTagList)");
                _OPCTagListMap.put("T_G" + key +"_" + suffixNumber,opcTagList);
            }
        }

        //Start periodic updater
        if(_initialized){
            log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);
            return;
        }
        log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);
        float updateFreqHZ = (float)1.0;
        try{
            // A null or non-numeric update_freq_in_hz leaves 1.0.
            updateFreqHZ = Float.parseFloat(updateFreqInHzString);
        }catch(Throwable t){
        }
        float updateFreqHZ_local_opc = 1f;
        try {
            // Cancelling first keeps a re-download from leaving two timers that both call
            // update().
            periodicUpdater.cancel();	// kill timers if we're already running
            log.info(getOACName()+" updater cancelled");
        } catch(Throwable t) {}

        log.info(getOACName()+" updater starting");
        periodicUpdater = new Timer();
        // Period is max(33, 1000 / rate) milliseconds: at 1 Hz that's 1000 ms, while 50 Hz would
        // give 20 and be raised to 33. The first run comes 88 ms after scheduling.
        periodicUpdater.schedule(new TimerTask() {
                                     public void run() {
            update();
                                     }
                                 }
                ,88, (long)(Math.max(33, 1000.0f /updateFreqHZ_local_opc ) )
        );


        //Start listening to repository change
        scheduleRepositoryUpdateHandler(5*1000, this);	// every 5 s
        // Set last, so an exception earlier in setup leaves the flag false and the next download
        // notification retries everything.
        _initialized = true;
        log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
    }




    /**
     * Converts the item's current variant to int by its VARIANT type code. Floating types are
     * truncated toward zero, so 2.9 gives 2 and -2.9 gives -2; any other type must hold an Integer
     * or the cast fails. Every failure, including a null item or null data, is rethrown as a
     * RuntimeException with the cause attached.
     */
    public static int getIntFromOPCType(OPCClientItem item){
        int result = 0;
        try{
            JIVariant data = item.getData();
            int opcType = data.getType();
            if(opcType == 11){   // VT_BOOL
                result = item.getData().getObjectAsBoolean() ? 1 : 0;
            }
            else if(opcType == 16 || opcType == 3 || opcType == 20 || opcType == 22){   // VT_I1, VT_I4, VT_I8, VT_INT
                result =  item.getData().getObjectAsInt();
            }
            else if(opcType == 2){   // VT_I2
                result =  item.getData().getObjectAsShort();
            }
            else if(opcType == 17 || opcType == 18 || opcType == 19 || opcType == 23){   // VT_UI1, VT_UI2, VT_UI4, VT_UINT
                result =  item.getData().getObjectAsUnsigned().getValue().intValue();
            }
            else if(opcType == 4 || opcType == 5){   // VT_R4, VT_R8
                result = opcType == 5 ? (int)item.getData().getObjectAsDouble() : (int)item.getData().getObjectAsFloat();
            }
            else result = (Integer)item.getData().getObject();
        }catch(Throwable t){
            throw new RuntimeException("Fail to return integer from OPC", t);

        }
        return result;
    }

    /**
     * Read observer hook: logs the device and returns 0 without touching its data; readings are
     * stored by update(OpenAccessClientDataRepository) through beforeReturningDataOld.
     */
    public int beforeReturningData(DataEvent arg1, OpenAccessClientData oacd, WhatDaq daq, int arg3, Date arg4) {
        WhatDaq device = oacd.getDevice();
        String device_name = device.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|" + device_name+"| DI=" + device.getDeviceIndex());

        return 0;
    }

    /**
     * Fills one repository entry with a fresh value: first the E:TEST3 test device, then the
     * status device, then mapped OPC devices on properties 4, 12 and 13. Problems are reported
     * only through the status passed to setData, and every path returns 0.
     */
    public int beforeReturningDataOld(DataEvent arg1, OpenAccessClientData oacd, WhatDaq daq, int arg3, Date arg4) {
        WhatDaq device = oacd.getDevice();
        String device_name = device.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|" + device_name+"| DI=" + device.getDeviceIndex());
        Timestamp time_now = new Timestamp(System.currentTimeMillis());

        // E:TEST3 reports alarmPlaceHolder on properties 4 and 12, is left alone on other
        // properties, and never reaches the OPC lookup below.
        if(device_name.equals("E:TEST3")){
            switch(device.getPropertyIndex()) {
                case 12:
                case 4:
                     oacd.setData(false, 0, 0, ToFromBytes.int2bytes(alarmPlaceHolder), time_now, false);
                    break;
            }
            return 0;

        }
        // Matches the status device by case-insensitive prefix; a property other than 4 or 12
        // falls through to the mapped-device path.
        if((acnetStatusDevice != null && acnetStatusDevice.trim().length() > 0) &&   device_name.toLowerCase().startsWith(acnetStatusDevice.toLowerCase()) ){
            log.fine("beforeReturningData" );

            int type = device.getPropertyIndex();
            switch(type) {
                case 12:
                case 4: {
                    // probe the uptime tag through the opcclient; report 0 if reachable, 1 otherwise
                    try {
                        String name = acnetUptimeDevice.toUpperCase() + "_" + 12;
                        ForeignDevice fd = acnetDeviceName2OPCTagMap.get(name);
                        String serverId = acnetDeviceName2ServerIdMap.get(name);
                        OPCClient opcclient = opcclientMap.get(serverId);
                        // The value read is discarded; only whether the read throws matters. A
                        // missing map entry, absent client or failed read all throw and give 1.
                        getIntFromOPCType(opcclient.getItem(fd.getProcessVariableName()));
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(0), time_now, false);
                        log.fine("beforeReturningData:246090 OK");
                    } catch (Throwable t) {
                        t.printStackTrace();
                        log.warning("beforeReturningData:246090:exception:" + t.getMessage());
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(1), time_now, false);
                    }
                    return 0;
                }
            }
        }

        String name = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
        // Devices whose key has no foreign-device mapping are left unchanged.
        if(!acnetDeviceName2OPCTagMap.containsKey(name)){
            return 0;
        }
        String serverId = acnetDeviceName2ServerIdMap.get(name);
        log.fine("Dev2Thread: thread="+serverId+" device="+name);
        // A mapped key with no server id gets DAE_OAC_UNAVAIL.
        if( serverId == null || serverId.trim().length() == 0){
            log.fine("acnetDeviceName2ServerIdMap.get(name) returns no thread for device=" + name + "|, prob codeing error");
            pln("acnetDeviceName2ServerIdMap.get(name) returns no thread for device=" + name + "|, prob codeing error");
            oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, time_now, false);
            return 0;
        }

        OPCClient opcclient = opcclientMap.get(serverId);
        // No client until update() first starts this chunk's server, or a dead one; both get
        // DAE_OAC_UNAVAIL.
        if( opcclient == null || !opcclient.isAlive()){
            log.fine("opcclient is missing: thread="+serverId+" device="+name);
            oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, time_now, false);
            return 0;
        }

        ForeignDevice fdev = acnetDeviceName2OPCTagMap.get(name);
        int type = device.getPropertyIndex();
        int opcType = -1;
        String dataType = "unknown";

        // Properties 1 and 3 are only logged and the entry is left unchanged; any property outside
        // 1, 3, 4, 12 and 13 logs a warning.
        switch(type) {
            case 1:
                log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="+serverId+" device="+name);
                break;
            case 3:
                log.fine("CONTROL is not implemented: thread="+serverId+" device="+name);
                break;
            case 4:
            case 12:
            case 13:
                try{
                    String fullName = fdev.getProcessVariableName();
                    log.fine("FD PV name=" + fullName + "|");
                    // Takes the text after .TAG., matched ignoring case: GRP.A.TAG.T1 gives T1,
                    // the same name the server's tag list holds.
                    String tag = fullName.substring(fullName.toUpperCase().indexOf(".TAG.")+5);
                    log.fine("tag name=" + tag + "|");
                    OPCClientItem item = opcclient.getItem(tag);
                    JIVariant data = item.getData();
                    // A null variant means the client holds no value yet for the tag.
                    if (data == null) {
                        log.fine("data is missing: thread=" + serverId + " device=" + name);
                        oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, time_now, false);
                        return 0;
                    }
                    opcType = data.getType();
                    if (opcType == 0) {   // VT_EMPTY
                        log.fine("data type is empty: thread=" + serverId + " device=" + name);
                        // An empty variant gets status DAE_SYNCH_PENDING, kept apart from
                        // DAE_OAC_UNAVAIL for missing data or a failed read.
                        oacd.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, time_now, false);
                        return 0;
                    }

                    dataType = fdev.getForeignDataTypeName();
                    // A blank data type defaults to float; the upper-casing doesn't change the
                    // checks below, which all ignore case.
                    if(dataType == null || dataType.trim().length() == 0)dataType = "float";
                    dataType = dataType.trim().toUpperCase();
                    // An _array suffix on the tag selects this double-array path whatever type is
                    // declared, ahead of int or float.
                    if ("double_array".equalsIgnoreCase(dataType) || (tag.toLowerCase().endsWith("_array"))) {
                        // The variant must hold a Double array or the cast throws and the catch
                        // sets DAE_OAC_UNAVAIL; the values are copied unchanged into a double[]
                        // for putScaled.
                        Double[] array = (Double[]) data.getObjectAsArray().getArrayInstance();
                        double[] scaled = new double[array.length];
                        int defl_dpv = 0;
                        for (int i = 0; i < scaled.length; i++) {
                            scaled[i] = array[i].doubleValue();
                        }
                        ((OpenAccessClientReadingSettingData)oacd).putScaled(defl_dpv,scaled);
                    }else if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
                        int value = getIntFromOPCType(item);
                        log.fine("update int: device="+name+" value=" + value);
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(value), time_now, false);
                    } else if ("double".equalsIgnoreCase(dataType)) {
                        // Doubles are narrowed to float and sent as float bytes, so 1e-50 reads as
                        // 0 and large values lose digits.
                        float value = (float) item.getData().getObjectAsDouble();
                        log.fine("update double: device="+name+" value="+value);
                        oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value), time_now, false);
                    } else if ("float".equalsIgnoreCase(dataType)) {
                        float value = item.getData().getObjectAsFloat();
                        log.fine("update float: device="+name+" value="+value);
                        oacd.setData(false, 0, 0, ToFromBytes.float2bytes(value), time_now, false);
                    } else if ("boolean".equalsIgnoreCase(dataType)) {
                        // VT_BOOL maps directly; any other type is read as int, or as short if
                        // that fails, and only values above 0 give 1, so -1 gives 0.
                        int value = 0;
                        if (opcType == 11) {   // VT_BOOL
                            value = item.getData().getObjectAsBoolean() ? 1 : 0;
                        } else {
                            int iValue;
                            try{
                                iValue = item.getData().getObjectAsInt();
                            }catch(Throwable t){
                                t.printStackTrace();
                                iValue = item.getData().getObjectAsShort();
                            }
                            value = iValue > 0 ? 1 : 0;
                        }
                        log.fine("update boolean: device="+name+" value="+value);
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(value), time_now, false);
                    } else if ("int_array".equalsIgnoreCase(dataType)) {
                        // Also expects Double elements; each is truncated and stored raw at its
                        // own index, so 3.7 at index 2 becomes raw 3 at index 2.
                        Double[] array = (Double[]) data.getObjectAsArray().getArrayInstance();
                        int[] scaled = new int[array.length];
                        for (int i = 0; i < scaled.length; i++) {
                            scaled[i] = array[i].intValue();
                            ((OpenAccessClientReadingSettingData)oacd).putRaw(i,scaled[i]);
                        }
                    } else {
                        // An unknown data type only logs a warning; the entry's data is not set.
                        log.warning("not implemented data type: device="+name+" type=|"+dataType+"|");
                    }
                } catch (Throwable t) {
                    // Any failure while reading or converting marks the entry unavailable; the
                    // stack trace is logged only at FINE.
                    oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, time_now, false);
                    log.severe("exception when reading dev=|" + name + "| dabbelDataType=|" + dataType + "| opcType=" + opcType+": "+t.getMessage());
                    if(log.isLoggable(Level.FINE))
                        log.log(Level.SEVERE, "exception when reading dev=|" + name + "| dabbelDataType=|" + dataType + "| opcType=" + opcType+": "+t.getMessage(), t);
                }
                break;
            default:
                log.warning("Unknown property " +type + " for "+name) ;
                break;

        }
        return 0;

    }

    /**
     * Setting observer hook: decodes the bytes in arg5 by the device's data type and writes them
     * to its OPC tag. Alarm properties are only dumped, and the control device's integer setting
     * runs as a command. Returns 0 on success or for a command, 1 for an unmapped device, and
     * DAE_OAC_UNAVAIL for an unknown type or a failed write.
     */
    public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq daq, int arg3, int arg4, byte[] arg5, Date arg6) {

        log.fine("beforeUserSettingData");
        // The property comes from daq while the name comes from oacd's device, and the lookup key
        // combines both.
        int property = daq.getPropertyIndex();
        final String name = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + property;
        final String rdn = daq.getDeviceName().trim().toUpperCase();//raw device name

        // debug function: print hex for the alarm mask
        if(property == 5){
            pln("digital alarm download: " + name + " rdn=" + rdn);
            for(int i = 0; i < arg5.length; i++){
                // Masking with 0xff prints a negative byte as two hex digits: -1 prints ff, not
                // ffffffff.
                pln("alarm d[" + i + "]=" + Integer.toHexString(((int)arg5[i])&0xff) );
            }
            return 0;
        }
        if(property == 1){
            pln("analog alarm download: " + name + " rdn=" + rdn);
            for(int i = 0; i < arg5.length; i++){
                pln("alarm d[" + i + "]=" + Integer.toHexString(((int)arg5[i])&0xff) );
            }
            return 0;
        }

        // Compared on the bare device name ignoring case, so every property of the control device
        // is handled here as a command.
        if(oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)){
            try{
                int setting = ToFromBytes.bytes2int(arg5);
                pln("acnetControlDevice setting int:" + name + " rdn=" + rdn+ " setting=" +setting);
                pln("acnetControlDevice cmd=" + CMD_MAP.get(Integer.valueOf(setting)));
                // A value that is no known command is stored: writing 42 sets alarmPlaceHolder to
                // 42, which E:TEST3 then reports on properties 4 and 12.
                switch(setting) {
                    case CMD_FORCE_DOWNLOAD:
                    case CMD_FORCE_FAIL_OVER:
                        System.out.println("********************** Mark "+getOACName()+" to FORCE DOWNLOAD ********************");
                        // With _initialized false, the next clientDownloadComplete runs its full
                        // setup instead of returning early.
                        _initialized = false;//
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                        break;
                    case CMD_FORCE_RESTART:
                        doForceRestart(true);

                        getParametersFromDB();

                        System.out.println("******************************* DAE restart ********************");

                        sendmail(alertEmails, "Shutdown ib1cry OAC:", "Shutdown ib1cry OAC: at " + (new Date()));
                        // Ends the process with exit status 100, so the break after it is never
                        // reached.
                        System.exit(100);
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
                    case 10:
                        pln("acnetControlDevice setting: re-init monitor");
                        break;
                    case 11:
                    case 12:
                    case 13:
                        pln("acnetControlDevice setting: change monitor verbose");
                        break;
                    default:
                        alarmPlaceHolder = setting;
                        break;
                }
            }catch(Throwable t){
                // A failure while decoding or running a command is printed, and the method still
                // returns 0.
                System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
                t.printStackTrace();
            }
            return 0;
        }
        if(!acnetDeviceName2OPCTagMap.containsKey(name)){
            // A device with no foreign-device mapping returns 1 and nothing is written.
            log.warning("before user setting warning: no name found in acnetDev map:" +name+" rdn="+rdn);
            return 1;
        }
        final ForeignDevice fdev = acnetDeviceName2OPCTagMap.get(name);
        String tag = fdev.getProcessVariableName();
        // This search is case-sensitive, and only a match past position 0 strips the prefix:
        // GRP.A.TAG.T1 gives T1, while a name without TAG. is written to whole.
        int position = tag.indexOf("TAG.");
        if( position > 0) tag = tag.substring(position +4);
        String dataType = fdev.getForeignDataTypeName();
        log.fine("before1 setting: name found in acnetDev map:" +name+" rdn="+rdn +" tag="+tag+" len="+arg5.length);
        // A blank type defaults to Float, the same default the read path uses.
        if(dataType == null || dataType.trim().length() ==0)dataType = "Float";
        try{
            // A missing server id or client gives null here; the doSetting call below then throws
            // and the catch returns DAE_OAC_UNAVAIL.
            OPCClient opcclient = opcclientMap.get(acnetDeviceName2ServerIdMap.get(name));
            if( "int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType) ) {
                int setting = ToFromBytes.bytes2int(arg5);

                log.fine("before setting int:" + name + " rdn=" + rdn + " tag=" + tag + " setting=" + setting);

                opcclient.doSetting(tag, setting);
            }else if( "float".equalsIgnoreCase(dataType)  ) {
                float setting = ToFromBytes.bytes2float(arg5);
                log.fine("before setting float:" + name + " rdn=" + rdn + " tag=" + tag + " setting=" + setting);
                opcclient.doSetting(tag, setting);

            }else if( "double".equalsIgnoreCase(dataType)  ) {
                // Decoded as a 4-byte float and widened, matching the read path, which sends
                // doubles as floats.
                double setting = ToFromBytes.bytes2float(arg5);
                log.fine("before setting double:" + name + " rdn=" + rdn + " tag=" + tag + " setting=" + setting);
                opcclient.doSetting(tag, setting);
            }else if( "boolean".equalsIgnoreCase(dataType) ) {
                int setting = ToFromBytes.bytes2int(arg5);
                log.fine("before setting boolean:" + name + " rdn=" + rdn + " tag=" + tag + " setting=" + setting);
                // Any nonzero setting, negative included, writes true.
                boolean bool = setting != 0 ? true:false;
                opcclient.doSetting(tag, bool);
            }else {
              log.warning("Device" + name+":Unknown data type=|"+dataType)  ;
              return AcnetErrors.DAE_OAC_UNAVAIL;
            }
        }catch(Throwable t){
            log.log(Level.SEVERE, "Exception when doSetting: Device" + name+":"+t.getMessage(), t)  ;
            return AcnetErrors.DAE_OAC_UNAVAIL;
        }
        return 0;

    }


    /**
     * Loads general settings from the first active opc_acl row whose oac_name starts with oacId,
     * in opc_server_seq order. Only opcServer, opcServerId, acnetControlDevice and alertEmails are
     * kept; the other columns are just printed. With no row or a database error these fields keep
     * their earlier values.
     */
    public static void getParametersFromDB(){
        ResultSet result = null;

        pln("======= getParametersFromDB ==========");

        String cmd = null;
        try{
            DbServer db = DbServer.getDbServer("adbs");
            // In SIMILAR TO the quoted pattern's % matches any suffix, so per-group names such as
            // Ib1cry_A match as well.
            cmd = "SELECT * FROM opsuser.opc_acl where oac_name similar to " + DbServer.PQLQuote(oacId+"%") + " and active_flag = TRUE order by opc_server_seq";
            result = db.executeQuery(cmd);
            if (result.next()) {
                opcServer = result.getString("opc_server_name");
                opcServerId = 0;
                try{
                    opcServerId = Integer.parseInt(result.getString("opc_server_id"));
                }catch(Throwable t){}
                String opcUser = result.getString("username");
                String progID = result.getString("prog_id");
                String heartbeatTag = result.getString("heartbeat_tag");
                String updateFrequencyInHz = result.getString("update_freq_in_hz");
                acnetControlDevice = result.getString("acnet_control_device");

                alertEmails = result.getString("alert_emails");
                // for debug

                pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + opcUser + "| progID=" + progID +"|");
                pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
                pln("heartbeat_tag=" + heartbeatTag + "| updateFreq=" + updateFrequencyInHz + "| acnetControlDevice=" + acnetControlDevice + "|");
                pln("alertEmails=" + alertEmails + "|");


            }

        } catch(SQLException thrown) {
            log.log(Level.SEVERE, oacId+":1: "+thrown.getMessage(), thrown);
        } catch(Exception thrown) {
            log.log(Level.SEVERE, oacId+":2: "+thrown.getMessage(), thrown);
        }
        // ------- close DB -------

        try {
            // Closes the result set whether the query succeeded or failed.
            if (result != null) {
                result.close();
            }
        } catch (Exception finalE) {
            log.fine(oacId+": - closing" + finalE.getMessage());
            finalE.printStackTrace();
        }

    }
    /**
     * Builds the client for one server id from that group's opc_acl row: T_GA_1 has group A, the
     * text between T_G and the last underscore, so it looks up oac_name Ib1cry_A. Throws
     * IllegalArgumentException when server, user, password or prog id is blank or missing, and
     * returns null when the OPCClient constructor fails; heartbeatTag may be null.
     */
    public static OPCClient startOPCClient(String serverId, ArrayList<String> opcTagList){
        ResultSet result = null;

        String opcUser = null;
        String opcPwd = null;
        String opcProgID = null;
        String heartbeatTag = null;

        String cmd = null;
        try{
            // A server id with no underscore after its prefix makes substring throw; the catch
            // logs it, and the missing credentials then raise the IllegalArgumentException below.
            String trailingPart = serverId.substring(3);
            String subId = trailingPart.substring(0, trailingPart.lastIndexOf("_"));
            DbServer db = DbServer.getDbServer("adbs");
            cmd = "SELECT * FROM opsuser.opc_acl where oac_name = " + DbServer.PQLQuote(oacId + "_" + subId) + " and active_flag = TRUE order by opc_server_seq  LIMIT 1 ";
            result = db.executeQuery(cmd);
            if (result.next()) {
                // These static fields are overwritten by each server's row, so after several
                // starts they hold the values of the server started last.
                opcServer = result.getString("opc_server_name");
                opcServerId = 0;
                try{
                    opcServerId = Integer.parseInt(result.getString("opc_server_id"));
                }catch(Throwable t){}
                opcUser = result.getString("username");
                // The stored password is decrypted with the row's phrase column.
                opcPwd  = AESEncryptor.decrypt(result.getString("password") , result.getString("phrase"));
                opcProgID = result.getString("prog_id");
                heartbeatTag = result.getString("heartbeat_tag");
                result.getString("update_freq_in_hz");
                acnetControlDevice = result.getString("acnet_control_device");
            }

        } catch(SQLException thrown) {
            log.log(Level.SEVERE, oacId+":serverId=" +serverId+" get acl 1: "+thrown.getMessage(), thrown);
        } catch(Exception thrown) {
            log.log(Level.SEVERE, oacId+":serverId=" +serverId+" get acl 2: "+thrown.getMessage(), thrown);
        }
        // ------- close DB -------
        try {
            if (result != null) {
                result.close();
            }
        } catch (Exception finalE) {
            log.fine(oacId+": get acl - closing" + finalE.getMessage());
            finalE.printStackTrace();
        }

        OPCClient opcClient = null;
        // opcServer is static, so a value from an earlier call can pass this check, but user,
        // password and prog id are locals that need this call's own row.
        if(opcServer != null && opcServer.trim().length() != 0 && opcUser != null && opcUser.trim().length() != 0 && opcPwd != null && opcPwd.trim().length() != 0 &&
                opcProgID != null && opcProgID.trim().length() != 0) {
            try {
                opcClient = new OPCClient(serverId, opcServer, opcUser, opcPwd, opcProgID, opcTagList, heartbeatTag);
                opcClient.setAutoUpdate(autoUpdateData);
                opcClient.doDebugTiming(true);
                log.info("OPCClient created:autoUpdateData=" + autoUpdateData);
            } catch (Throwable opase) {
                return null;
            }
            log.info("OPCClient initialized");
        }else{
            throw new IllegalArgumentException("opc acl is not available");
        }
        return opcClient;
    }

    public boolean isAutoUpdateData() {
        return true;
    }

    public void setAutoUpdateData(boolean autoUpdateData) {
    }

    public static void sendmail(final String to, final String subject, final String messageText) {
        return;
    }
    /**
     * Sends in a separate named thread so the caller doesn't wait on delivery; a blank _to returns
     * at once and send exceptions are dropped.
     */
    public static void sendmail(String to_email, final String _to, final String _subject, final String _bodyOfText) {
        if(_to == null || _to.trim().length() == 0) return;
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    Thread.currentThread().setName("sendmail");
                    TextMessage message = new TextMessage(_to);
                    message.setSubject(_subject);
                    message.setMessageText(_bodyOfText);
                    message.send();
                }catch(Exception e){

                }
            }

        });
        thread.start();

	}

    /**
     * Sets the static thisClient to this new instance and stops the scan of the inherited alarm
     * monitor.
     */
    public Ib1cry(OpenAccessClient client) {
        super(client);
        thisClient = this;
        getClientAlarmMonitor().stopAlarmScan();	// no alarms for this oac
    }

    /**
     * Upper-cased simple class name: the class Ib1cry gives IB1CRY.
     */
    public String getOACName() {
        String name = this.getClass().getName();
        return name.substring(name.lastIndexOf('.')+1).toUpperCase();
    }

    /**
     * Builds a new instance around the host client registered under oacName, replacing thisClient.
     */
    public static Ib1cry getIb1cry() {
        return (new Ib1cry(
            OpenAccessHost.getClient(oacName)
        ));
    }


    /**
     * Prints the outcome of a completed setting, using the status text for a nonzero statusID.
     */
    public void settingComplete(WhatDaq daq,int requestID,int statusID,Date timestamp,CollectionContext collectionContext) {
        if (statusID != 0) {
            System.out.println((new Date())+": setting failed "+AcnetError.getText(statusID));
        }
        else {
            System.out.println("setting worked");
        }
    }

    /**
     * Prints a reading with its units on status 0, otherwise only the status text.
     */
    public void reading(
            WhatDaq daq,
            int requestID,
            int statusID,
            Date timestamp,
            CollectionContext collectionContext,
            double value) {
        String scaledString = null;
        if (statusID == 0) {
            scaledString = (new Double(value)).toString();
            System.out.println((new Date())+": "+daq.getDeviceName()+": "+scaledString+" "+daq.getUnitsString(""));
        } else {
            scaledString = AcnetError.getText(statusID);
            System.out.println(scaledString);
        }
    }

    /**
     * Repository handler registered in clientDownloadComplete: passes every entry through
     * beforeReturningDataOld, which reads its OPC tag and stores the value; a failure on one entry
     * is printed and the loop continues with the rest.
     */
    public void update(OpenAccessClientDataRepository repository) {

        log.fine(getClass().getName() + " (v2018061210): OACUpdate():" + new Date());
        Iterator oacdIterator = repository.getClientDataEntries();
        if(oacdIterator == null){
            log.fine("oacdIterator null, no updating");
            return;
        }
        while(oacdIterator.hasNext()) {
            OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq device = oacd.getDevice();
            try {
                beforeReturningDataOld(null, oacd, device, 0, null);
            }catch(Throwable t){
                t.printStackTrace();
            }

        }
    }
}
