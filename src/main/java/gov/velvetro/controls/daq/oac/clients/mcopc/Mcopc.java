/*
 * Connects repository devices to tags on an OPC server, reading and setting tag values through
 * groups of OPCClient connections. On the first download, clientDownloadComplete maps each
 * "NAME_propertyIndex" key to its ForeignDevice and to a group id "T_n" of at most 40 tags. It
 * then starts a timer that runs update() to restart dead groups, and registers update(repository)
 * to copy OPC values into each device through beforeReturningDataOld. Settings flow the other way
 * through beforeUserSettingData, which writes a tag or, for the control device, changes the log
 * level or forces a restart or failover. Connection details come from the first active opc_acl row
 * by opc_server_seq, and most state is static, shared by the timer thread and the observer
 * callbacks.
 */
package gov.velvetro.controls.daq.oac.clients.mcopc;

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
 * Registered as observer of every repository entry it maps, so reads, settings and the periodic
 * repository update all come back into this class.
 */
public class Mcopc extends OpenAccessClientStub 
                   implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {
	
	/**
	 * Set by setClassBugs and returned by isClassBugs; no logging decision in this class reads it.
	 */
	static boolean classBugs = true;
	/**
	 * Once true, clientDownloadComplete only counts the call and returns; failOverOPCServer clears
	 * it so that the next download rebuilds every map.
	 */
	static boolean _initialized = false;
	static int  numReportStatistics = 0;
	static int  numStub = 0;
	/**
	 * Counts clientDownloadComplete calls, compared against lastNumDownloadComplete to throttle
	 * the restart and failover commands.
	 */
	static int  numDownloadComplete = 0;
	static int  numActivation = 0;
	static int  numTermination = 0;
	/**
	 * Stays -1 until update() first finds a dead or forced group, then holds the wall-clock millis
	 * of the latest restart attempt.
	 */
	static long _opcDeadTime = -1;
	/**
	 * Set by CMD_FORCE_RESTART so that the next update() scan restarts every group, alive or not.
	 */
	static boolean _forceRestart = false;
	/**
	 * Name prefixes matched in clientDownloadComplete to observe the control devices that have no
	 * ForeignDevice; acnetControlDevice is overwritten from the database by getParametersFromDB.
	 */
	static String acnetControlDevice= "C:MCOCTL";
	static String acnetStatusDevice = "C:MCOSTA";
	static String acnetSrvIdDevice = "C:MCOOPC";
	static String acnetUptimeDevice = "C:MCOUPT";
	/**
	 * Filled from the alert_emails column and handed to sendmail.
	 */
	static String alertEmails = "";
	/**
	 * Parsed in clientDownloadComplete to set the update() period; null or non-numeric text leaves
	 * the default of 1 Hz.
	 */
	static String updateFreqInHzString = null;
	/**
	 * Both are overwritten by getParametersFromDB and startOPCClient; a non-numeric opc_server_id
	 * gives 0.
	 */
	static String opcServer = null;
	static int  opcServerId = 0;
	/**
	 * Selects the opc_acl rows for this client; differs from oacName, which is the host lookup
	 * name.
	 */
	static String oacId = "Mcopc";
	
	/**
	 * Kept in the range 1 to 3 by setClassBugs, where 1, 2 and 3 select WARNING, INFO and FINE.
	 */
	public  static int verbose = 2;
	/**
	 * 0 after the constructor stops alarm scanning, 1 once an update() scan finds no dead group
	 * and starts it again.
	 */
	public volatile static int alarmScanning = 0;
	/**
	 * Dead-group count of the previous update() scan; -1 before the first scan, so that scan never
	 * counts as a retry.
	 */
	public static  int lastTotalDead = -1;
	/**
	 * Number of consecutive scans whose dead count did not fall; going above 3 triggers a
	 * failover.
	 */
	public static int retryCount = -1;
	public static long oacStartTime = 0;
	
	/**
	 * Group id "T_n" to its running OPCClient; clientDownloadComplete shuts the old clients down
	 * before replacing the map.
	 */
	static ConcurrentHashMap<String,OPCClient> opcclientMap = new ConcurrentHashMap<String,OPCClient>();
	/**
	 * update() puts a fresh zero counter here for each group it finds alive.
	 */
	static ConcurrentHashMap<String,AtomicInteger> retryCountMap = new ConcurrentHashMap<String,AtomicInteger>();

	// acnetDeviceName2OPCTagMap maps "DEVICENAME_propertyIndex" to its ForeignDevice (OPC tag)
	protected static HashMap<String,ForeignDevice> acnetDeviceName2OPCTagMap= new HashMap<String,ForeignDevice>();
	
	// acnetDeviceName2ServerIdMap maps "DEVICENAME_propertyIndex" to its client group id, e.g. "T_0"
	protected static HashMap<String,String> acnetDeviceName2ServerIdMap= new HashMap<String,String>();
	/**
	 * Keys that already have this object as an observer, so a key that appears twice in one
	 * download is observed once.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();

	// OAC (OpenAccessClient) Data Repository:
	protected OpenAccessClientDataRepository oacdRepository = null;
	
	/**
	 * Only reached through its accessors here, and reset to empty on each full download.
	 */
	static ConcurrentHashMap<String,Long>  activeReadMap = new ConcurrentHashMap<String,Long> ();
	static long lastActiveReadMapScanTime = 0;
	
	/**
	 * Group id to its tag names; update() walks these keys to decide which groups must have a live
	 * client.
	 */
	static HashMap<String,ArrayList<String>>  _OPCTagListMap = new HashMap<String,ArrayList<String>>();
	/**
	 * Instance list; the setter turns null into an empty list so getIncrementalTagList never
	 * returns null.
	 */
	private ArrayList<String> _incrementalTagList = new ArrayList<String>();

	/**
	 * Passed to each new OPCClient through setAutoUpdate in startOPCClient.
	 */
	private static boolean autoUpdateData = true;
	/**
	 * Set to 2 while update() runs a failover and back to 0 at the end of every scan that does not
	 * throw.
	 */
	public static int opcStatus = 0;
	/**
	 * Throttle for the restart commands: one kicks off only if 60 s have passed since the last one
	 * or more than 5 downloads have completed since.
	 */
	public static long lastDownloadInMillis = 0;
	public static int lastNumDownloadComplete = 0;
	/**
	 * Command values written as an int to the control device and dispatched in
	 * beforeUserSettingData.
	 */
	public static final int CMD_FORCE_RESTART=9999;
	public static final int CMD_FORCE_FAIL_OVER=9998;
	public static final int CMD_LOG_LEVEL_WARN=1;
	public static final int CMD_LOG_LEVEL_INFO=2;
	public static final int CMD_LOG_LEVEL_FINE=3;

	/**
	 * Used only to print a command's name; an unknown value prints as null.
	 */
	public static final HashMap<Integer,String> CMD_MAP = new HashMap<Integer,String>();
	static{
		 CMD_MAP.put(CMD_FORCE_RESTART, 	"CMD_FORCE_RESTART");
		 CMD_MAP.put(CMD_FORCE_FAIL_OVER, 	"CMD_FORCE_FAIL_OVER");
		 CMD_MAP.put(CMD_LOG_LEVEL_WARN, 	"CMD_LOG_LEVEL_WARN");
		 CMD_MAP.put(CMD_LOG_LEVEL_INFO, 	"CMD_LOG_LEVEL_INFO");
		 CMD_MAP.put(CMD_LOG_LEVEL_FINE, 	"CMD_LOG_LEVEL_FINE");
	}
	/**
	 * Each call steps verbose up for true or down for false and wraps it: 3 + 1 gives 4, wrapped
	 * to 1 (WARNING), and 1 - 1 gives 0, wrapped to 3 (FINE). The logger level follows the new
	 * value.
	 */
	public static void setClassBugs(boolean onoff) {
		if ( onoff ) {
			verbose += 1;
		}else {
			verbose -= 1;
		}
		if ( verbose > 3 )
			verbose = 1;
		if ( verbose < 1 )
			verbose = 3;
		System.out.println("setVerboseLevel="+verbose);
		if ( verbose == 3 ) {
			log.setLevel(Level.FINE);
			System.out.println("setLogLevel=FINE");
		}else if ( verbose == 2 ) {
			log.setLevel(Level.INFO);
			System.out.println("setLogLevel=INFO");
		}else if ( verbose == 1 ) {
			log.setLevel(Level.WARNING);
			System.out.println("setLogLevel=WARNING");
		}else {
			System.out.println("invalid verbose level. no logLevel change");
		}
		classBugs = onoff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
	/**
	 * Its thread runs update() for this instance, started once by clientDownloadComplete.
	 */
	Timer periodicUpdater = new Timer();
	
	/**
	 * Holds the most recently constructed instance; finalize clears it.
	 */
	static Mcopc thisClient = null;
	@Override
	public void finalize(){
		pln("finalize called()");
		thisClient=null;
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
	 * Its level is changed at runtime by setClassBugs and by the log-level commands; the handler
	 * is fixed at FINE, so the logger level is the only filter.
	 */
	static  Logger log = Logger.getLogger("Mcopc");
	static  Handler logHandler = new ConsoleHandler();
	static {
		// Any failure in this setup is printed rather than thrown, so class loading still
		// succeeds.
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
		}catch(Throwable t) {
			System.out.println("static setup log exception:"+t.getMessage());
			t.printStackTrace();
		}
	}

	/**
	 * Name looked up in OpenAccessHost by getMcopc.
	 */
	final static String oacName = "MCOPC";

	
	protected static void pln( Object x ){
		System.out.println(x);
	}

	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}
	public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
		Mcopc.activeReadMap = activeReadMap;
	}
	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}
	public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime) {
		Mcopc.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	}
	public ArrayList<String> getOPCTagList(String name)
	{
		return _OPCTagListMap.get(name);
	}
	/**
	 * A null list is replaced by an empty one.
	 */
	public void setIncrementalTagList(ArrayList<String> list) {
		_incrementalTagList = list;
		if (_incrementalTagList == null)
			_incrementalTagList = new ArrayList<String>();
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
		return _forceRestart;
	}
	public static void doForceRestart(boolean onoff) {
		_forceRestart = onoff;
	}
	/**
	 * Timer task. Walks each group id, skips groups with a live client unless a restart is forced,
	 * and for each other group shuts the client down, waits 5 s and starts a new one. A scan with
	 * three dead groups therefore takes more than 15 s. Because the timer uses fixed delay, the
	 * next run waits for the scan to finish. The dead count then drives the health rule and, when
	 * needed, the failover.
	 */
	protected void update(){
		try{

			// Only checked for null, which skips the whole scan; the entries themselves are not
			// read here.
			Iterator<OpenAccessClientData> oacdIterator = oacdRepository.getClientDataEntries();
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}
			
			String dev = null;
			int totalDead = 0;
			// Sampled once, before any group clears the flag.
			boolean forced = forceRestart();
			for (Iterator<String> iter = _OPCTagListMap.keySet().iterator() ; iter.hasNext() ; ) {
try{				
				dev = iter.next();
				if ( !dev.startsWith("T_1")) {
				}
				OPCClient opcClient = opcclientMap.get(dev);
				// A group found alive resets its retry counter even when the scan is forced.
				if ( opcClient != null && opcClient.isAlive() ) {
					retryCountMap.put(dev, new AtomicInteger());
				}
				if ( !forced && opcClient != null && opcClient.isAlive() ) {
					continue;
				}
				// Counts forced restarts as dead groups, so a forced scan also feeds the health
				// rule below.
				totalDead++;
				setOPCDeadTime(System.currentTimeMillis());
				log.warning("MCOPC: opc down, re-establish");
				if ( opcClient != null)
					opcClient.shutdown();
				opcClient = null;
				log.fine("MCOPC: opc down, pause 5 sec");
				// Gives the server a pause between shutting the old connection down and opening
				// the new one.
				Thread.sleep(5000);
				log.fine("MCOPC: opc down, re-start opcclient");
				// The force flag is cleared on the first group it reaches; it was read at the scan
				// start, so the groups later in this scan are restarted too.
				doForceRestart(false);
	    		// startOPCClient throws when the acl row is incomplete and returns null when
	    		// construction fails; the catch below handles each group on its own, so the
	    		// remaining groups are still tried.
	    		opcClient = startOPCClient(dev, getOPCTagList(dev));
				// A client that did not come up is not stored, so the map keeps whatever entry the
				// group had before.
				if ( opcClient != null && opcClient.isAlive() ) {
					opcclientMap.put(dev, opcClient);
					log.fine("MCOPC: opc down, re-start opcclient OK");
				}
				log.fine("MCOPC: opc re-start client done");
			}catch(Throwable t) {
				log.log(Level.SEVERE, dev + ": startOPCClient failed", t);
			}
			}
			log.fine("totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+ retryCount);

			// Only a nonzero dead count that did not fall counts as a retry. With 1 dead group on
			// five scans in a row, the first scan resets retryCount to 0 (lastTotalDead was -1),
			// and scans two to five raise it to 1, 2, 3 and 4. At 4 the failover below runs.
			if ( totalDead != 0 && lastTotalDead != -1 && totalDead >= lastTotalDead ) {
				retryCount++;
				log.warning("Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+ retryCount);
				System.out.println("P:Unhealthy: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+ retryCount);
			}else {
				// totalDead=0
				// totalDead=1 lastTotalDead=-1
				retryCount = 0;
				// Alarm scanning restarts on every scan with no dead group, not only on the first
				// one.
				if ( totalDead == 0 ) {
					log.fine("startAlarmScan()");
					getClientAlarmMonitor().startAlarmScan();
					alarmScanning = 1;
				}
			}
			lastTotalDead = totalDead;
			// Failover: refresh the settings, hand the switch to Nmlopc for this client id, then
			// start counting from zero again.
			if ( retryCount > 3 ) {
				log.severe("Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+ retryCount);
				System.out.println("P:Switch to other: totalDead="+totalDead+" lastTotalDead="+lastTotalDead+" retryCount="+ retryCount);
				opcStatus = 2;
				
				try {
					Thread.sleep(3000);
				}catch(Throwable t) {	}
				getParametersFromDB();
				String emails = alertEmails;
				if ( emails != null && emails.trim().length() > 0 ) {
					emails = emails.trim() + ",alerts@mail.example";
				}
				try {
					// Errors from the failover are printed and ignored, so the scan still
					// completes and opcStatus returns to 0.
					Nmlopc.failOverOPCServer(oacId);
				}catch(Throwable t) {	
					t.printStackTrace();
				}
				retryCount = 0;
				
				log.warning("RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
				System.out.println("RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
			}
			// Reached on every scan that does not throw, so opcStatus stays 2 only during the
			// failover block.
			opcStatus = 0;
		}catch (Throwable t) {
			log.severe("" + getOACName()+":update exception:" + t.getMessage());

			// The stack trace is printed at FINE, or whenever the exception has no message to log.
			if ( log.isLoggable(Level.FINE) || ( t.getMessage() == null || t.getMessage().trim().length() == 0 ) )
			t.printStackTrace();
		}
	
	}
	/**
	 * Reads the failover credentials from the 'failover' row and rotates opc_server_seq for every
	 * row of oacName so that the next server comes first. It then reads that row back and prints
	 * it, and clears _initialized so the next download rebuilds everything. Being synchronized on
	 * the class, two failovers never rotate the sequence at the same time.
	 */
	public static  synchronized void failOverOPCServer(String oacName, String msg) throws Exception  {
		pln("======= failOverOPCServer === reason:"+msg+" =======");
		ResultSet rs = null;
		String Username =null;
		String Password =null;
		try{
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acladmin.opc_acl where oac_name = 'failover'  and active_flag = TRUE ");
			// Only the first matching row is used; its password is decrypted with its phrase
			// column.
			if (rs.next()) {
				Username =rs.getString("username");
				Password =AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
			}
		}catch(Exception ex){
				log.log(Level.SEVERE, oacId+": failover 1: "+ ex.getMessage(), ex);
		}
		try {
			if (rs != null)
				rs.close();
		}catch(Exception e) {
			log.fine(oacId+": get acl - closing" + e.getMessage());
			e.printStackTrace();
		}
		// Without credentials the method throws before the database is touched, so the server
		// order stays unchanged.
		if ( Username == null || Password == null  ) {
			throw new RuntimeException("failover: unable to get DB credential");
		}
		pln("======= failOverOPCServer updating DB ==========");
		
		// Rotates the sequence: new = (seq + 1) % (max + 1). With rows at 0, 1 and 2 the divisor
		// is 3, giving 1, 2 and 0, so the row that was last becomes the one the "order by
		// opc_server_seq LIMIT 1" queries pick.
		DbServer.getDbServer("adbs").executeUpdate(Username, Password, " update acladmin.opc_acl set opc_server_seq = (opc_server_seq + 1) %  (select max(opc_server_seq) + 1 from acladmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacName)+" )  where oac_name = "+DbServer.PQLQuote(oacName));
		
		pln("======= failOverOPCServer updating DB done OK ==========");

		String server = null;
		int id = 0;
		String user = null;
		String mail = null;
		String progId = null;
		String strFreq = null;
		String controllerDevice = null;
		String idField = "opc_server_id";
	
		pln("======= failOverOPCServer verify next opc_server_id ==========");
		try{
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acladmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacName)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
			if (rs.next()) {
				server  = rs.getString("opc_server_name");
				id  = 0;
				// A missing or non-numeric id reads as 0.
				try{ id = Integer.parseInt(rs.getString(idField));}catch(Throwable t){}
				user    = rs.getString("username");
				progId  = rs.getString("prog_id");
		    	String heartbeatTag = rs.getString("heartbeat_tag");
		    	strFreq = rs.getString("update_freq_in_hz");
				controllerDevice = rs.getString("acnet_control_device");
				mail = rs.getString("alert_emails");
				pln("opc_acl for "+oacName+":s="+server+"| u="+user+"| progID="+progId+"|");
				pln("opc_acl for "+oacName+":s="+server+"| opcServerId="+id);
				pln("heartbeat_tag="+heartbeatTag+"| updateFreq="+strFreq+"| acnetControlDevice="+controllerDevice+"|");
				pln("alertEmails="+mail+"|");
			}
			pln("======= failOverOPCServer verify next opc_server_id OK == will switch from (now="+opcServerId +") to (new="+id +") ========");
		}catch(Exception ex){
			pln("======= failOverOPCServer verify next opc_server_id FAILED:oac="+oacName+":2: "+ ex.getMessage());
			ex.printStackTrace();
		}
		try {
			if (rs != null)
				rs.close();
		}catch(Exception e) {
		}
		rs = null;
		// Clearing this makes the next clientDownloadComplete shut the clients down and rebuild
		// the maps against the new first row.
		_initialized=false;
	}
	@Override
	public synchronized void clientDownloadComplete(boolean addMerge) {
		if ( _initialized ) {
			numDownloadComplete++;
			log.fine(getClass().getName()+": numDownloadComplete="+numDownloadComplete);
			log.fine(getClass().getName()+": already init, skip numDownloadComplete="+numDownloadComplete);
			return;
		}
		log.warning("clientDownloadComplete( version=202008201220 ) called at "+new Date());
		
		if ( opcclientMap != null ) {
			for (Enumeration<OPCClient> opcClients = opcclientMap.elements(); opcClients != null && opcClients.hasMoreElements(); ) {
				// Each shutdown failure is ignored so that every client still gets its shutdown
				// call.
				try{
					opcClients.nextElement().shutdown();
				}catch(Throwable t){}
			}
		}
		// All shared maps are replaced rather than cleared, starting the grouping from an empty
		// state.
		opcclientMap= new ConcurrentHashMap<String,OPCClient>();
		retryCountMap= new ConcurrentHashMap<String,AtomicInteger>();
		acnetDeviceName2OPCTagMap= new HashMap<String,ForeignDevice>();
		acnetDeviceName2ServerIdMap= new HashMap<String,String>();
		observedList = new ArrayList<String>();

		// OAC (OpenAccessClient) Data Repository:
		oacdRepository = null;
		
		activeReadMap= new ConcurrentHashMap<String,Long> ();
		lastActiveReadMapScanTime = 0;
		
		_OPCTagListMap = new HashMap<String,ArrayList<String>>();
		_incrementalTagList = new ArrayList<String>();

		autoUpdateData = true;

		
		

		getParametersFromDB();
		// The three-argument sendmail only prints the message.
		sendmail(alertEmails, "Restart Mcopc OAC:","Restart Mcopc OAC: at " + new Date());

		// Global jcifs properties, set before the update timer creates any OPCClient.
		Config.setProperty("jcifs.smb.lmCompatibility","5");
		Config.setProperty("jcifs.netbios.hostname","opcclient");



		oacdRepository = getClientRepository();
		Iterator<OpenAccessClientData> oacdIterator = getClientRepository().getClientDataEntries();

		int nServerInstance = 0;

		ArrayList<String> list = new ArrayList<String>();
		OpenAccessClientData oacd;
		while (oacdIterator.hasNext()) {

			oacd = oacdIterator.next();
			WhatDaq device = oacd.getDevice();

            String tagName;
            String dataType;

            // Key used in every map: device name trimmed and upper-cased plus "_" and the property
            // index, e.g. " t:xyz" with property 12 becomes "T:XYZ_12".
            final String acnetDeviceName =  (device.getDeviceName().trim().toUpperCase()+"_"+device.getPropertyIndex());

            log.info(this.getClass().getName()+": download acnet name=|" + acnetDeviceName+"|");

            final ForeignDevice foreignDevice = ForeignDevice.getForeignDevice(oacd);
            // Entries without a ForeignDevice are observed only when their key starts with the
            // control, status or server-id prefix; all others are skipped entirely.
            if( foreignDevice == null ){
				log.fine(this.getClass().getName()+": download acnet name=|" + acnetDeviceName + "| no FD");

            	////////////////////////////////
            	// find the devices that are used for control
            	if( ( acnetControlDevice != null && acnetDeviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase()) ) ||
            		( acnetStatusDevice  != null && acnetDeviceName.toUpperCase().startsWith(acnetStatusDevice.toUpperCase()) ) ||
            		( acnetSrvIdDevice  != null && acnetDeviceName.toUpperCase().startsWith(acnetSrvIdDevice.toUpperCase()) ) ) {
            		if ( !observedList.contains(acnetDeviceName) ) {
            		oacd.addObserver(this);
            		observedList.add(acnetDeviceName);
            		}
            	}
            	////////////////////////////////

            	
            	continue;
            }

            if ( !observedList.contains(acnetDeviceName) ) {
            oacd.addObserver(this);
            observedList.add(acnetDeviceName);
            }

            // Only the first entry for a key gets a group and adds its tag name; a later duplicate
            // keeps that group, but the put below still replaces its ForeignDevice.
            if( !acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName) ){

                tagName          = foreignDevice.getProcessVariableName();
                dataType         = foreignDevice.getForeignDataTypeName();

                log.fine(this.getClass().getName()+": found acnet name= |"+acnetDeviceName+"|");
				log.fine(this.getClass().getName()+": found new tagName=|"+tagName+"|");
				log.fine(this.getClass().getName()+": found dataType=   |"+dataType+"|");

	            list.add(tagName);
                acnetDeviceName2ServerIdMap.put(acnetDeviceName, "T_"+nServerInstance);
                // start a new client group after every 40 tags;
                // each group needs its own list object
                if (list.size() >= 40) {
                	// A full group is stored and a new list begun: 95 tagged keys give T_0 and T_1
                	// with 40 tags each and T_2 with 15.
                	_OPCTagListMap.put("T_"+nServerInstance,list);
                	list = new ArrayList<String>();
                	nServerInstance++;
                }
            }
            acnetDeviceName2OPCTagMap.put(acnetDeviceName, foreignDevice);
		}

		// Stores the partial last group. With exactly 80 keys the list is empty here, so only T_0
		// and T_1 exist even though nServerInstance is 2.
		if ( list.size() > 0 )
		{
			_OPCTagListMap.put("T_"+nServerInstance,list);
		}

		log.info(this.getClass().getName()+": nServerInstance="+nServerInstance);
		if ( _initialized ) {
			numDownloadComplete++;
			log.fine(this.getClass().getName()+": numDownloadComplete="+numDownloadComplete);
			log.info(this.getClass().getName()+": already started OPC client, skip: numDownloadComplete="+numDownloadComplete);
			return;
		}

		log.info(this.getClass().getName()+": start periodicUpdater: numDownloadComplete="+numDownloadComplete);
		// Default rate when updateFreqInHzString is missing or not a number.
		float freqInHz = 1;
		try{
			freqInHz = Float.parseFloat(updateFreqInHzString);
		}catch(Throwable t) {}
		// Fixed-delay period max(33, 1000 / f) ms after an 88 ms start: 2 Hz gives 500 ms, 50 Hz
		// gives 20 raised to 33, and a negative rate also gives 33.
		periodicUpdater.schedule(new TimerTask() {
        @Override
        public void run() {
        	Mcopc.this.update();
        	}
		}, 88, (long) Math.max(33, (1000f / freqInHz)));
        // Registers this object's update(repository) with a 5000 ms interval; that is where OPC
        // values reach the devices.
        scheduleRepositoryUpdateHandler(1000*5, this);
			

		// Set only after both schedules exist, so a later call cannot start a second timer task.
		_initialized = true;
		numDownloadComplete++;
		log.fine(this.getClass().getName()+": numDownloadComplete="+numDownloadComplete);
		log.info(this.getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
	
	}

	
	
	/**
	 * Converts the item's current variant to an int by its type code. The code read as boolean
	 * gives 1 or 0, the two floating types truncate toward zero (2.9 gives 2, -2.9 gives -2), and
	 * any unlisted type must hold an Integer object. Every failure, including a failed cast, is
	 * rethrown as a RuntimeException naming the type, which stays -1 if getData itself failed.
	 */
	public static int getIntFromOPCType(OPCClientItem item) {
		int value;
		int type = -1;
		try{
			type = item.getData().getType();
			if( type == 11 ){
				boolean b = item.getData().getObjectAsBoolean();
				value = b ? 1 : 0;
			}else if ( type == 16 || type == 3 || type == 20 || type == 22 ) {
				value = item.getData().getObjectAsInt();
			}else if ( type == 2 ) {
				value = (int) item.getData().getObjectAsShort();
			}else if ( type == 17 || type == 18 || type == 19 || type == 23) {
				value = item.getData().getObjectAsUnsigned().getValue().intValue();
			}else if ( type == 4 || type == 5) {
				double d = type == 5 ? item.getData().getObjectAsDouble() : item.getData().getObjectAsFloat();
				value = (int )d;
			}else {
				value = (Integer) item.getData().getObject();
			}
			return value;
		}catch(Throwable t) {
			throw new RuntimeException("Fail to return integer from OPC:type="+type+" is unknown", t);
		}
	}
	

	
	
	@Override
	public int beforeReturningData(DataEvent devt, OpenAccessClientData oacd, WhatDaq daq, int dataLength, Date theStamp) {
		
		WhatDaq device = oacd.getDevice();
        String acnetDeviceName =  device.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|"+acnetDeviceName+"| DI="+device.getDeviceIndex());
        
		return 0;
	}

	// Reads the current OPC values into the repository data of a device
	public int beforeReturningDataOld(DataEvent devt, OpenAccessClientData oacd, WhatDaq daq, int dataLength, Date theStamp) {

		WhatDaq device = oacd.getDevice();
        String acnetDeviceName =  device.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|"+acnetDeviceName+"| DI="+device.getDeviceIndex());
        final Timestamp deviceTimeStamp	= new Timestamp(System.currentTimeMillis());

        // The server-id and status devices are answered for property 12 or 4 before the tag
        // lookup, so they need no OPC group.
        if( acnetDeviceName.startsWith(acnetSrvIdDevice) ){
	        // server id device: report the id of the active OPC server
	        log.fine("beforeReturningData:C:Mcopc:opcServerId="+opcServerId);

	        if ( (device.getPropertyIndex() == 12) ||
        		 (device.getPropertyIndex() == 4) ) {
	        	final byte [] cBytes = ToFromBytes.int2bytes(opcServerId);
	        	oacd.setData(false, 0, 0, cBytes, deviceTimeStamp, false);
	        	return 0;
	        }
        }
        
        if( acnetDeviceName.startsWith(acnetStatusDevice) ){
            // status device: always reports 0
            log.fine("beforeReturningData:statusDevice="+acnetDeviceName);

            if ( (device.getPropertyIndex() == 12) ||
         		 (device.getPropertyIndex() == 4) ) {
            	final byte [] sBytes = ToFromBytes.int2bytes(0);
            	oacd.setData(false, 0, 0, sBytes, deviceTimeStamp, false);
            	return 0;
            }
        }

        
        
        // Tag lookups need the property suffix; the plain name above is only used for the prefix
        // checks.
        String acnetDeviceName2 =  (device.getDeviceName().trim().toUpperCase()+"_"+device.getPropertyIndex());
        if ( !acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName2) ) {
        	return 0;
        }
        /////////////////////////////////
        //
        // Find the server (client) that is associated with 
        // this property and poll it
        //
        String serverId = acnetDeviceName2ServerIdMap.get(acnetDeviceName2);
		log.fine("Dev2Thread: thread=" + serverId + " device=" + acnetDeviceName2);
		OPCClient opcClient = opcclientMap.get(serverId);
		// Without a live group client the device gets DAE_OPC_SERVER_UNAVAIL and no data, rather
		// than a stale value.
		if( opcClient == null || !opcClient.isAlive() ){
	        final byte [] data = null;
            log.fine("opcclient is missing: thread=" + serverId + " device=" + acnetDeviceName2);
	        oacd.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, data, deviceTimeStamp, false);
            return 0;
		}
		///////////////////////////////
        ForeignDevice foreignDevice = acnetDeviceName2OPCTagMap.get(acnetDeviceName2);

		// Set the correct property string for the device and its data
		switch (device.getPropertyIndex()) {
			case 1:
				log.fine("ANALOG_ALARM_BLOCK is not implemented: thread=" + serverId + " device=" + acnetDeviceName2);
				break;
			case 4:
			case 12:
			case 13:
				// Properties 4, 12 and 13 read the tag, convert it by the ForeignDevice data type
				// and store the value as 4 bytes.
				int opcType = -1;
				String dabbelDataType = "unknown";
				try {
				OPCClientItem opcItem = opcClient.getItem(foreignDevice.getProcessVariableName());

				JIVariant opcValue = opcItem.getData();

				if( opcValue == null ){
			        final byte [] data = null;
		            log.fine("data is missing: thread=" + serverId + " device=" + acnetDeviceName2);
			        oacd.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, data, deviceTimeStamp, false);
					return 0;
				}				
				opcType = opcValue.getType();
				if( opcType == JIVariant.VT_EMPTY){
			        final byte [] data = null;
		            log.fine("data type is empty: thread=" + serverId + " device=" + acnetDeviceName2);
			        oacd.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, data, deviceTimeStamp, false);
					return 0;
				}
				dabbelDataType = foreignDevice.getForeignDataTypeName();
				// A blank data type is treated as float; the upper-casing does not matter because
				// the checks below ignore case.
				if( dabbelDataType == null || dabbelDataType.trim().length()==0 ){
					dabbelDataType = "float";
				}
				dabbelDataType = dabbelDataType.trim().toUpperCase();
                
				if ( "int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType) ) {
            		int v1 = getIntFromOPCType(opcItem);
            		log.fine("update int: device=" + acnetDeviceName2 + " value=" + v1 );
                	final byte [] data = ToFromBytes.int2bytes(v1);
                	oacd.setData(false, 0, 0, data, deviceTimeStamp, false);
                	break;
                }
                if ( "double".equalsIgnoreCase(dabbelDataType) ) {
                	// The double is narrowed to float, so it is stored as the same 4-byte float
                	// form as the float type.
                	float v1 = (float ) opcItem.getData().getObjectAsDouble();
                	log.fine("update double: device=" + acnetDeviceName2 + " value=" + v1 );
                    final byte [] data = ToFromBytes.float2bytes(v1);
                    oacd.setData(false, 0, 0, data, deviceTimeStamp, false);
                    break;
    
                }
                if ( "float".equalsIgnoreCase(dabbelDataType) ) {
                	float v1 = opcItem.getData().getObjectAsFloat();
                	log.fine("update float: device=" + acnetDeviceName2 + " value=" + v1 );
                    final byte [] data = ToFromBytes.float2bytes(v1);
                    oacd.setData(false, 0, 0, data, deviceTimeStamp, false);
                    break;
                }
                if ( "boolean".equalsIgnoreCase(dabbelDataType) ) {
                	int v1 = 0;
                    // Anything not read as boolean becomes 1 only when positive: 5 gives 1, while
                    // 0 and -1 give 0.
                    if( opcType == 11 ){
                    	v1 = opcItem.getData().getObjectAsBoolean() ? 1 : 0;
                    }else{
                    	try{
	                        v1 = opcItem.getData().getObjectAsInt() ;
	                        v1 = v1 > 0 ? 1 : 0;
                    	}catch(Throwable e) {
							e.printStackTrace();
                    		// Falls back to a short read when the int read throws.
                    		short v2 = opcItem.getData().getObjectAsShort();
	                        v1 = v2 > 0 ? 1 : 0;
                    	}
                    }
                	log.fine("update boolean: device=" + acnetDeviceName2 + " value=" + v1 );
                    final byte [] data = ToFromBytes.int2bytes(v1);
                    oacd.setData(false, 0, 0, data, deviceTimeStamp, false);
                    break;
                }
                
                // An unsupported type stores nothing, so the device keeps whatever data it held
                // before.
                log.warning("not implemented data type: device=" + acnetDeviceName2 + " type=|" + dabbelDataType + "|");
                break;
			}catch(Throwable t) {
				final byte [] data = null;
				oacd.setData(false, AcnetErrors.DAE_OPC_BAD_DATA, 0, data, deviceTimeStamp, false);
				if ( (Math.random()*600) < 1) {
				log.severe("exception when reading dev=|" + acnetDeviceName2 + "| dabbelDataType=|" + dabbelDataType + "| opcType="+opcType+": "+t.getMessage());
				}
				if ( log.isLoggable(Level.FINE) ) {
				log.log(Level.SEVERE, "exception when reading dev=|" + acnetDeviceName2 + "| dabbelDataType=|" + dabbelDataType + "| opcType="+opcType+": "+t.getMessage(), t);
				}
				break;
			}
				
			// Reached only with property 3: the branch for 4, 12 and 13 always breaks or returns
			// first.
			case 3:
				log.fine("CONTROL is not implemented: thread=" + serverId + " device=" + acnetDeviceName2);
				break;
			default:
				log.warning("Unknown property " + device.getPropertyIndex() + " for " + daq.getDeviceName());

		}
		// done with query, return success
		return 0;
	}
	
	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq daq, int dataLength, int settingIndex, byte[] data, Date theStamp) {
        log.fine("beforeUserSettingData");

        // keep composed name
        String acnetDeviceName2 =  (oacd.getDevice().getDeviceName().trim().toUpperCase()+"_"+daq.getPropertyIndex());
        String acnetDeviceName =  daq.getDeviceName().trim().toUpperCase();
        
        if ( oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice) ) {
            try{
            	int cmd = ToFromBytes.bytes2int(data);
                pln("acnetControlDevice setting int:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" setting=" + cmd );
                pln("acnetControlDevice cmd=" + CMD_MAP.get(cmd));
                switch( cmd ) {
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
                // Failover kick-off, throttled: with lastDownloadInMillis 100000, the time 150000
                // and 7 downloads against a last count of 3, neither 160000 < 150000 nor 7 > 8
                // holds, so it only prints. After a kick-off, the cleared _initialized flag makes
                // clientDownloadComplete rebuild. The process exits with status 100 in both cases.
                case CMD_FORCE_FAIL_OVER:
                	getParametersFromDB();
    				System.out.println("********************** FailOver DAE restart ********************");
    				sendmail(alertEmails, "Shutdown/FailOver Mcopc OAC:","Shutdown/FailOver Mcopc OAC: at " + new Date());
    				if ( lastDownloadInMillis + 60000 < System.currentTimeMillis() || numDownloadComplete > lastNumDownloadComplete+5  ){

    					System.out.println("********************** FailOver DAE restart kick off  numDownloadComplete="+numDownloadComplete+" lastNumDownloadComplete="+lastNumDownloadComplete);
    					lastDownloadInMillis = System.currentTimeMillis();
        				lastNumDownloadComplete = numDownloadComplete;
    					failOverOPCServer(oacId, "CMD_FORCE_FAIL_OVER");
    					OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
        				clientDownloadComplete(true);
    				}else {
    					System.out.println("********************** FAILOVER setting disabled:  numDownloadComplete="+numDownloadComplete+" lastNumDownloadComplete="+lastNumDownloadComplete);
    				}
	    			
    				System.exit(100);
                	break;
                // The force flag makes the next scan restart every group. The re-download under
                // the same throttle only bumps the counter while _initialized is true, and the
                // process then exits with status 100.
                case CMD_FORCE_RESTART:
                	doForceRestart(true);

                	getParametersFromDB();
    				System.out.println("******************************* DAE re-download ********************");
    				if ( lastDownloadInMillis + 60000 < System.currentTimeMillis() || numDownloadComplete > lastNumDownloadComplete+5  ){

        				System.out.println("********************** RESTART starts: numDownloadComplete="+numDownloadComplete+" lastNumDownloadComplete="+lastNumDownloadComplete);
    					lastDownloadInMillis = System.currentTimeMillis();
        				lastNumDownloadComplete = numDownloadComplete;
        				OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
        				clientDownloadComplete(true);

        				sendmail(alertEmails, "Shutdown Mcopc OAC:","Shutdown Mcopc OAC: at " + new Date());
    				}else {

    					System.out.println("********************** RESTART setting disabled:  numDownloadComplete="+numDownloadComplete+" lastNumDownloadComplete="+lastNumDownloadComplete);
    				}
    				System.exit(100);          
                	break;
                default:
                    pln("acnetControlDevice unknown cmd, ignore");
                	break;
                }

             }catch(Throwable t) {
                System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
                t.printStackTrace();
             }
            
            return 0;
        }

		// A key without a ForeignDevice is rejected with 1 and nothing is written.
		if( !acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName2) ){
			log.warning( "before user setting warning: no name found in acnetDev map:" + acnetDeviceName2 + " rdn="+acnetDeviceName);
			return 1;
		}
		ForeignDevice foreignDevice = acnetDeviceName2OPCTagMap.get(acnetDeviceName2);
        String tag = foreignDevice.getProcessVariableName();
        String type = foreignDevice.getForeignDataTypeName();
		log.fine("before1 setting: name found in acnetDev map:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" tag=" + tag + " len="+data.length);
		// A blank type is written as a float.
		if ( type == null || type.trim().length() == 0)
			type = "Float";            	
		
        try{
        	// If the group has no client, doSetting throws and the catch returns DAE_OPC_BAD_DATA.
        	OPCClient opcClient = opcclientMap.get(acnetDeviceName2ServerIdMap.get(acnetDeviceName2));
	    	if ( "int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type) ) {
	    		int setting = ToFromBytes.bytes2int(data);
	            log.fine("before setting int:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" tag=" + tag + " setting=" + setting );
	            opcClient.doSetting(tag, setting);
	            return 0;
	    	}else if ( "float".equalsIgnoreCase(type) ) {
	    		float setting = ToFromBytes.bytes2float(data);
	            log.fine("before setting float:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" tag=" + tag + " setting=" + setting );
	            opcClient.doSetting(tag, setting);
	            return 0;
	    	}else if ( "double".equalsIgnoreCase(type) ) {
	    		// The setting bytes are decoded as a 4-byte float and then widened to double.
	    		double setting = ToFromBytes.bytes2float(data);
	            log.fine("before setting double:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" tag=" + tag + " setting=" + setting );
	            opcClient.doSetting(tag, setting);
	            return 0;
	    	}else if ( "boolean".equalsIgnoreCase(type) ) {
	    		int i = ToFromBytes.bytes2int(data);
	            log.fine("before setting boolean:" + acnetDeviceName2 + " rdn="+acnetDeviceName+" tag=" + tag + " setting=" + i );
		    	// Any nonzero int writes true.
		    	boolean b = i != 0 ? true : false;
	            opcClient.doSetting(tag, b);
		    	return 0;	            
	    	}
	        log.warning("Device" + acnetDeviceName2 + ":Unknown data type=|" + type );
	        return AcnetErrors.DAE_OPC_BAD_DATA;
        }catch(Throwable t) {
            log.log( Level.SEVERE, "Exception when doSetting: Device" + acnetDeviceName2 + ":" + t.getMessage(), t );
	        return AcnetErrors.DAE_OPC_BAD_DATA;
        }
	}

	/**
	 * Records itself as the latest instance and keeps alarm scanning off until update() finds
	 * every group alive.
	 */
	public Mcopc(OpenAccessClient oacInterface) {
		super(oacInterface);
		thisClient=this;
		getClientAlarmMonitor().stopAlarmScan();
		alarmScanning = 0;
	}

	/**
	 * Reloads the static settings from the database. It is called before each alert and restart so
	 * that sendmail and the update rate use current values. Errors are logged and never thrown, so
	 * callers go on with the previous values.
	 */
	public static void getParametersFromDB() {
		ResultSet rs = null;
		String server = null;
		int id = 0;
		String user = null;
		String mail = null;
		String progId = null;
		String strFreq = null;
		String controllerDevice = null;
		

		pln("======= getParametersFromDB ==========");
		try{
			// Takes the first active row by opc_server_seq. If no row is found, opcServer,
			// opcServerId, updateFreqInHzString, acnetControlDevice and alertEmails keep their
			// previous values. A non-numeric opc_server_id becomes 0, and a null column sets
			// acnetControlDevice to null.
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acladmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacId)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
			if (rs.next()) {
				server  = rs.getString("opc_server_name");
				opcServer  = server;
				id  = 0;
				try{ id = Integer.parseInt(rs.getString("opc_server_id"));}catch(Throwable t){}
				opcServerId  = id;
				user    = rs.getString("username");
				progId  = rs.getString("prog_id");
		    	String heartbeatTag = rs.getString("heartbeat_tag");
		    	strFreq = rs.getString("update_freq_in_hz");
		    	updateFreqInHzString = strFreq;
				controllerDevice = rs.getString("acnet_control_device");
		    	acnetControlDevice = controllerDevice;
				mail = rs.getString("alert_emails");
				alertEmails = mail;
				pln("opc_acl for "+oacId+":s="+opcServer+"| u="+user+"| progID="+progId+"|");
				pln("opc_acl for "+oacId+":s="+opcServer+"| opcServerId="+opcServerId);
				pln("heartbeat_tag="+heartbeatTag+"| updateFreq="+strFreq+"| acnetControlDevice="+acnetControlDevice+"|");
				pln("alertEmails="+alertEmails+"|");
			}
		}catch(SQLException ex){
				log.log(Level.SEVERE, oacId+":1: "+ ex.getMessage(), ex);
		}catch(Exception ex){
				log.log(Level.SEVERE, oacId+":2: "+ ex.getMessage(), ex);
		}
		try {
			if (rs != null)
				rs.close();
		}catch(Exception e) {
			log.fine(oacId+": - closing" + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Reads the first active acl row, decrypts its password and builds an OPCClient for one group
	 * id with its tag list and heartbeat tag. An incomplete row throws IllegalArgumentException to
	 * the caller. A failure while constructing is logged, followed by a settings reload and an
	 * alert print, and gives null.
	 */
	public static OPCClient startOPCClient(final String serverId, ArrayList<String> OPCTagList) {
		ResultSet rs = null;
		
		String server = null;
		String user = null;
		String password = null;
		String progId = null;
		String strFreq = null;
    	String heartbeatTag = null;
		try{
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM acladmin.opc_acl where oac_name = "+DbServer.PQLQuote(oacId)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
			if (rs.next()) {
				server  = rs.getString("opc_server_name");
				opcServer  = server;
				int id  = 0;
				try{ id = Integer.parseInt(rs.getString("opc_server_id"));}catch(Throwable t){}
				opcServerId  = id;
				user    = rs.getString("username");
				password = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
				progId  = rs.getString("prog_id");
		    	heartbeatTag = rs.getString("heartbeat_tag");
		    	strFreq = rs.getString("update_freq_in_hz");
				pln("opc_acl for "+oacId+":s="+opcServer+"| u="+user+"| progID="+progId+"|");
				pln("opc_acl for "+oacId+":s="+opcServer+"| opcServerId="+opcServerId);
				pln("heartbeat_tag="+heartbeatTag+"| updateFreq="+strFreq+"| acnetControlDevice="+acnetControlDevice+"|");
			}
		}catch(SQLException ex){
			log.log(Level.SEVERE, oacId+": get acl 1: "+ ex.getMessage(), ex);
		}catch(Exception ex) {
			log.log(Level.SEVERE, oacId+": get acl 1: "+ ex.getMessage(), ex);
		}
		try {
			if (rs != null)
				rs.close();
		}catch(Exception e) {
			log.fine(oacId+": get acl - closing" + e.getMessage());
			e.printStackTrace();
		}

    	
    	
		// opcServer is the static field, so with no matching row it keeps the previous server, but
		// the empty user still fails this check.
		if (    opcServer == null || opcServer.trim().length() == 0
				||user == null || user.trim().length() == 0
				|| password == null || password.trim().length() == 0
				|| progId == null || progId.trim().length() == 0
				) {
			throw new IllegalArgumentException("opc acl is not available");
		}



		OPCClient o = null;
		try {
		    o = new OPCClient(serverId, opcServer, user, password, progId, OPCTagList, heartbeatTag);
		    o.setAutoUpdate(autoUpdateData);
		    o.doDebugTiming(true);
		    log.info("OPCClient created:autoUpdateData="+autoUpdateData);
		    log.info("OPCClient initialized");
		}catch(Throwable t) {
			// At FINE every stack is logged; otherwise about 1 failure in 30 logs its stack and
			// the rest log the message only.
			if ( log.isLoggable(Level.FINE)) {
				log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage(), t);
			} else if ( (Math.random()*30) < 1 ) {
				log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage(), t);
			}else {
				log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage());
			}
			getParametersFromDB();
			sendmail(alertEmails, "Restart Mcopc:"+serverId+" failed",t.getMessage());
			return null;
		}

		return o;
	}
	
	/**
	 * Always reports true, whatever is passed to setAutoUpdateData.
	 */
	public boolean isAutoUpdateData() {
		return true;
	}

	public  void setAutoUpdateData(boolean auto) {
	}
	/**
	 * Prints the recipients, subject and body to standard output; nothing is sent.
	 */
	public static void sendmail(String alert, String subject, String msg) {
		pln("sendmail:to="+alert+ " sub="+subject+"\n"+"body:\n"+msg);
	}
	/**
	 * Sends one message on a new thread so the caller never waits; a blank recipient sends
	 * nothing, and send failures are dropped.
	 */
	public static void sendmail(String alertList, final String _to, final String _subject, final String _bodyOfText)  {
		String alert = alertList;
		if ( _to == null || _to.trim().length() == 0)
			return;
		new Thread( new Runnable(){
		public void run(){
			try{
				Thread.currentThread().setName("sendmail");
				TextMessage	_textMessage = new TextMessage(_to);
				_textMessage.setSubject(_subject);
				_textMessage.setMessageText(_bodyOfText);
				
				_textMessage.send();
			}catch(Exception e){
				// swallow this
			}
		}}).start();
	}
	
	public String getOACName() {
		pln("getOACName called()");
		String name = this.getClass().getName();
		// Example: "gov.velvetro.controls.daq.oac.clients.mcopc.Mcopc" gives "MCOPC".
		return name.substring(name.lastIndexOf('.')+1).toUpperCase();
	}
	
	/**
	 * Each call builds a new instance bound to the host client named by oacName; its constructor
	 * also replaces thisClient and stops alarm scanning.
	 */
	public static Mcopc getMcopc() {
		pln("getMcopc called()");
		OpenAccessClient oac = OpenAccessHost.getClient(oacName);
		return new Mcopc(oac);
	}

	@Override
	public void update(OpenAccessClientDataRepository repository) {
		@SuppressWarnings("unchecked")
		Iterator<OpenAccessClientData> oacdIterator = repository.getClientDataEntries();
		if (oacdIterator == null) {
			log.fine("oacdIterator null, no updating");
			return;
		}
		while (oacdIterator.hasNext()) {
			final OpenAccessClientData oacd = oacdIterator.next();
			WhatDaq device = oacd.getDevice();

	        // Each entry's errors are printed and skipped, so one failing device does not stop the
	        // rest of the pass.
	        try{
	        	this.beforeReturningDataOld( null, oacd, device, 0, null);
	        }catch(Throwable t) {
	        	t.printStackTrace();
	        }
        }
	}
}
