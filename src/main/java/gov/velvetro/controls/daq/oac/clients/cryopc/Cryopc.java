/*
 * Bridges ACNET devices to OPC tags read and written through OPCClient connections. After the
 * first completed download, the code walks the client repository, maps each NAME_property key to
 * its ForeignDevice, and splits the tags into groups of up to 40 with ids T_0, T_1 and so on. It
 * then schedules update() on a Timer and registers a repository handler. update() restarts missing
 * or dead group clients, counts failures across passes and, after repeated unhealthy passes, moves
 * the database to the next OPC server and exits. Reads convert OPC variants to ACNET bytes in
 * beforeReturningDataOld, and settings either run control commands or write to the tag. Nearly all
 * state is static and shared by every instance.
 */
package gov.velvetro.controls.daq.oac.clients.cryopc;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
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

public class Cryopc extends OpenAccessClientStub 
	implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver, 
		OpenAccessClientDataRepositoryUpdate {

    /**
     * Holds the last value passed to setClassBugs, which also steps the verbose level.
     */
    static boolean classBugs = true;
    static boolean _initialized = false;
    /**
     * Set after the first successful additionalDownload request, either from update() or from
     * CMD_FORCE_DOWNLOAD_SETTING. update() only asks for the download while this is false.
     */
    static boolean _initialSettingDownloaded = false;
    /**
     * Counters printed by reportStatistics. In this class only numReportStatistics and
     * numDownloadComplete are incremented, and clearStatistics zeroes numDownloadComplete,
     * numActivation and numTermination.
     */
    static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Time in ms of the latest restart attempt made by update(). It is -1 until the first attempt.
     */
    static long _opcDeadTime = -1;
    /**
     * When true, the next update() pass treats every tag group as dead. Control commands set it
     * and update() clears it.
     */
    static boolean _forceRestart = false;
    
    /** ACNET devices used by the service */
    static String acnetControlDevice = "N:SS7CTL";
    /**
     * Reads of this device report 0 when the uptime device's tag can be converted to an int, and 1
     * otherwise.
     */
    static String acnetStatusDevice = "N:SS7STA";
    static String acnetSrvIdDevice = "N:SS7OPC";
    /**
     * Used only to build the key NAME_12 whose tag is probed when the status device is read.
     */
    static String acnetUptimeDevice = "N:SS7UPT";
    /**
     * Filled by getParametersFromDB from the alert_emails column of the active row.
     */
    static String alertEmails = "";
    /**
     * Rate in Hz from update_freq_in_hz. It is parsed once, when the update timer is scheduled.
     */
    static String updateFreqInHzString = null;
    /**
     * Server name of the active opc_acl row, which is the one with the lowest opc_server_seq.
     * startOPCClient and getParametersFromDB both overwrite it.
     */
    static String opcServer = null;
    /**
     * Numeric id of the active row. It is 0 when the column doesn't parse as an integer, and reads
     * of the server-id device return it.
     */
    static int opcServerId = 0;
    /**
     * Value of oac_name used in every opc_acl query of this class.
     */
    static String oacId = "Cryopc";
  
    /**
     * Level from 1 to 3 that setClassBugs cycles through: 1 maps to WARNING, 2 to INFO and 3 to
     * FINE.
     */
    public static int verbose = 2;

    /**
     * Steps verbose up on true and down on false, wrapping around within 1 to 3, then sets the log
     * level to match. For example, from 3 a true call gives 4, which wraps to 1 and sets WARNING.
     * From 1 a false call gives 0, which wraps to 3 and sets FINE.
     */
    public static void setClassBugs(boolean bugs) {
		if (bugs) {
			verbose += 1;
		} else {
			verbose -= 1;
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
		Cryopc.classBugs = bugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	static String alarmScanningDev = "N:SS7ALS";
	/**
	 * When false, update() no longer starts alarm scanning after a healthy pass.
	 * CMD_ALARM_SCAN_OFF and CMD_ALARM_SCAN_ON toggle it.
	 */
	public static volatile boolean alarmScanningControlEnable = true;
	/**
	 * 1 after alarm scanning is started and 0 after it is stopped. getAlarmScanningStatus reports
	 * this value.
	 */
	public static volatile int alarmScanning = 0;
	/**
	 * Runs update() at the configured rate once clientDownloadComplete has finished
	 * initialization. A java.util.Timer uses one thread, so a slow pass delays the ones after it.
	 */
	Timer periodicUpdater = new Timer();

	/**
	 * Dead-group count from the previous update() pass. The value -1 before the first pass keeps
	 * that pass from raising retryCount.
	 */
	public static int lastTotalDead = -1;
	/**
	 * Number of consecutive unhealthy update() passes. Once it goes above 3, update() fails over
	 * and exits.
	 */
	public static int retryCount = -1;
	/**
	 * Time the update timer was scheduled. It is passed to every OPCClient built by
	 * startOPCClient.
	 */
	public static long oacStartTime=0;

	/**
	 * Client per tag group id. An entry is replaced only when a restarted client reports
	 * isAlive().
	 */
	static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
	static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
	
	/** key is acnetDeviceName_property, value=foreign device holding the OPC tag */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
	/**
	 * key is acnetDeviceName_property, value=tag group id (T_n), the key of
	 * the group in _OPCTagListMap and opcclientMap
	 */
	protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();
	/** list of devices the OAC has been subscribed to */
	static ArrayList<String> observedList = new ArrayList<String>();
	/** OAC repository scanned by update() */
	protected OpenAccessClientDataRepository oacdRepository = null;

	static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
	static long lastActiveReadMapScanTime = 0;

	/** tag lists per tag group id, at most 40 tags each */
	static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
	/**
	 * setIncrementalTagList turns null into an empty list, so getIncrementalTagList never returns
	 * null.
	 */
	private ArrayList<String> _incrementalTagList = new ArrayList<String>();

	/**
	 * Passed to every new OPCClient through setAutoUpdate.
	 */
	private static boolean autoUpdateData = true;

	/**
	 * Set to 2 just before the process fails over and exits, and back to 0 on every pass that gets
	 * past that check.
	 */
	public static int opcStatus = 0;

	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}

	public static void setActiveReadMap(ConcurrentHashMap<String, Long> map) {
		activeReadMap = map;
	}

	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}

	public static void setLastActiveReadMapScanTime(long time) {
		lastActiveReadMapScanTime = time;
	}

	/**
	 * Returns null for a group id that download never created. startOPCClient then receives that
	 * null as its tag list.
	 */
	public ArrayList<String> getOPCTagList(String serverId) {
		return _OPCTagListMap.get(serverId);
	}

	public void setIncrementalTagList(ArrayList<String> incrementalTagList) {
		_incrementalTagList = incrementalTagList;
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

	public static void setOPCDeadTime(long t) {
		_opcDeadTime = t;
	}

	public static boolean forceRestart() {
		return _forceRestart;
	}

	public static void doForceRestart(boolean forceRestart) {
		_forceRestart = forceRestart;
	}

	/**
	 * Restarts dead OPC clients, marks their devices as failed and fails over
	 * to the next OPC server after repeated failures.
	 */
	@SuppressWarnings("rawtypes")
	protected void update() {
		// Counts the groups found missing, dead or force-restarted in this pass. The count is
		// compared with lastTotalDead after the loop.
		int totalDead = 0;
		try {
			// One iterator serves the whole pass. The first dead group walks it to the end, so
			// device errors are set once per pass rather than once per group.
			Iterator oacdIterator = oacdRepository.getClientDataEntries();
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}
			OpenAccessClientData oacd = null;

			Timestamp ts = new Timestamp(System.currentTimeMillis());
			boolean forced = forceRestart();
			Iterator itr = _OPCTagListMap.keySet().iterator();
			while (itr.hasNext()) {
				String tagGroupName = null;
				try {
					tagGroupName = (String) itr.next();
					
					if (!tagGroupName.startsWith("T_1")) {
					}
					OPCClient opcclient = opcclientMap.get(tagGroupName);
					// A group is restarted when forced, when it has no client yet (the first pass
					// after download), or when its client's isAlive() is false.
					if (forced || opcclient==null || !opcclient.isAlive()) {
						
						// update device status
						while (oacdIterator.hasNext()) {
							oacd = (OpenAccessClientData) oacdIterator.next();
							WhatDaq daq = oacd.getDevice();
							// Builds the same NAME_property key used when the maps were filled in
							// clientDownloadComplete. For example, device n:abc with property 12
							// gives N:ABC_12.
							String deviceName = daq.getDeviceName().trim().toUpperCase() + "_" + daq.getPropertyIndex();
							if (acnetDeviceName2OPCTagMap.containsKey(deviceName)) {
								// Only properties 4, 12 and 13 get the server-unavailable error.
								// These are the same properties beforeReturningDataOld fills from
								// OPC data.
								switch (daq.getPropertyIndex()) {
								case 4:
								case 12:
								case 13:
									oacd.setData(false, AcnetErrors.DAE_OPC_SERVER_UNAVAIL, 0, null, ts,false);
									break;
								}
							}
						}// while 
						
						totalDead++;
						setOPCDeadTime(System.currentTimeMillis());
						log.warning("CRYOPC: opc down, re-establish");
						if (opcclient != null) {
							opcclient.shutdown();
						}
						opcclient = null;
						log.fine("CRYOPC: opc down, pause 5 sec");
						// The sleep runs on the Timer thread, so each dead group lengthens the
						// pass by 5 s and later timer runs wait behind it.
						Thread.sleep(5000);
						log.fine("CRYOPC: opc down, re-start opcclient");
						// Cleared before the restart. The later groups of the pass still restart, as
						// the flag was read at the pass start.
						doForceRestart(false);
						// startOPCClient re-reads the active opc_acl row, so a restart uses
						// whichever server the database now ranks first. It returns null or throws
						// on failure. The per-group catch below logs the error, and the remaining
						// groups are still checked.
						opcclient = startOPCClient(tagGroupName, getOPCTagList(tagGroupName), Cryopc.oacStartTime);
						
						// A failed start leaves the old map entry in place, so the next pass
						// checks that old client again.
						if (opcclient != null && opcclient.isAlive()) {
							opcclientMap.put(tagGroupName, opcclient);
							log.fine("CRYOPC: opc down, re-start opcclient OK");
						}
						log.fine("CRYOPC: opc re-start client done");
					}
					
				} catch (Throwable e) {
					log.log(Level.SEVERE, tagGroupName + ": startOPCClient failed", e);
				}
			}
			
			log.fine("totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
			// A pass is unhealthy when some group is dead and no fewer are dead than in the
			// previous pass. For example, counts 0, 2, 2, 1 give retryCount 0, 1, 2, 0: the last
			// pass resets because 1 < 2.
			if (totalDead != 0 && (lastTotalDead != -1 && totalDead >= lastTotalDead)) {
				retryCount++;
				log.warning("CRYOPC:Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount=" + retryCount);
				System.out.println("CRYOPC:Unhealthy: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount="+ retryCount);
			} else {
				retryCount = 0;
				// Alarm scanning is started only after a pass with no dead groups, and only while
				// the control device hasn't switched it off.
				if (totalDead == 0 && alarmScanningControlEnable) {
					alarmScanning = 1;
					log.fine("startAlarmScan()");
					getClientAlarmMonitor().startAlarmScan();
				}
			}
			
			lastTotalDead = totalDead;
			// Reached after four unhealthy passes in a row.
			if (retryCount > 3) {
				log.severe("Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead + " retryCount="+retryCount);
				System.out.println("P:Switch to other: totalDead=" + totalDead + " lastTotalDead=" + lastTotalDead+ " retryCount=" + retryCount);
				opcStatus=2;
				
			    try {
		    		Thread.sleep(3000);
		    	} catch (Throwable holdOn) {
		    		
		    	}

		    	// Refreshes alertEmails and the other row fields before failing over.
		    	getParametersFromDB();
		    	String emails=alertEmails;
		    	if (emails!=null && emails.trim().length()>0) {
		    		emails = emails.trim()+",oncall@lab.example";
		    	}
				try {
					// On success, failOverOPCServer advances the server sequence and exits the
					// process itself. If it throws, the exit below still runs, so the process ends
					// with status 100 either way.
					failOverOPCServer(oacId);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				log.warning("RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
	            System.out.println("RestartDAE CRYOPC on host:"+InetAddress.getLocalHost());
	           	System.exit(100);
			}
			opcStatus=0;
			
			//wait until all OPC threads are ready
			if (totalDead == 0 && !_initialSettingDownloaded) {
				try {
					log.warning("update: ++++++++++ all OPC thread ready; can initiate download settting");
					DataItem host = null;
					OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(host, true);
					_initialSettingDownloaded = true;
				} catch (Throwable e) {
					log.logp(Level.WARNING, "CRYOPC", "update", "Unable to initiate download setting", e);
					e.printStackTrace();
				}
			}
		}catch (Throwable e) {
			// A failure outside the per-group catch ends only this pass, and the timer calls
			// update() again at its next period.
			log.severe(""+getOACName()+":update exception:"+e.getMessage());
			if (log.isLoggable(Level.FINE) || (e.getMessage()==null) || (e.getMessage().trim().length()==0)) {
				e.printStackTrace();
			}
			return;
		}
	}
	
	/**
	 * Reads the user and decrypted password of the active row whose oac_name is 'failover'. With
	 * those credentials it adds one to opc_server_seq of every row of oac_name, modulo the largest
	 * seq plus one, so the rows rotate: seqs 0, 1, 2 become 1, 2, 0, and the row that had 2 now
	 * sorts first. It then re-reads and prints the new first row and exits with status 100.
	 * Without both credentials it throws, and the caller decides what follows. Being static
	 * synchronized, calls from update() and from the control device run one at a time.
	 */
	public static  synchronized void failOverOPCServer(String oac_name) throws Exception {
    	pln("======= failOverOPCServer ==========");

		ResultSet rs = null;
		String username = null;
    	String password = null;
		try {
		    
			rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin."+"opc_acl where oac_name = 'failover'  and active_flag = TRUE ");
			if (rs.next()) {

			username = rs.getString("username");
			password = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
			}
		
		 
		} catch (Exception e) {
		    log.log(Level.SEVERE, ""+oacId+": failover 1: "+e.getMessage(), e);
		}
		try {
		    if (rs!=null) {rs.close();}
		} catch (Exception e) {
		    log.fine(""+oacId+": get acl - closing"+e.getMessage());
		    e.printStackTrace();
		}
		if(username!=null && password !=null) {
	    	
	    	pln("======= failOverOPCServer update DB ==========");
			DbServer.getDbServer("adbs").executeUpdate(username, password,
					 " update opcadmin.opc_acl set opc_server_seq = (opc_server_seq + 1) %  (select max(opc_server_seq) + 1 from opcadmin.opc_acl where oac_name = " +
					  DbServer.PQLQuote(oac_name)+" )  where oac_name = " + DbServer.PQLQuote(oac_name) );
			
	    	pln("======= failOverOPCServer done OK ==========");

	    	rs = null;
	    	String opcServer2=null;
	    	int acnetControlDeviceId2=0;
	    	String username2 = null;
	    	String clsidOPCServer2=null;
	    	String hbtag = null;
	    	String updfreq2 = null;
	    	String controlDevice2 = null;
	    	String emails = null;
	    	
	    	pln("======= verify next opc_server_id ==========");
			try {
			    rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin.opc_acl where oac_name = " + DbServer.PQLQuote(oac_name)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
				if (rs.next()) {
				opcServer2 = rs.getString("opc_server_name");
				acnetControlDeviceId2 = 0;
				try {
					acnetControlDeviceId2 = Integer.parseInt(rs.getString("opc_server_id"));
				} catch (Throwable t) {}
				
				username2 = rs.getString("username");
				
				clsidOPCServer2 = rs.getString("prog_id");
				hbtag = rs.getString("heartbeat_tag");
				updfreq2 = rs.getString("update_freq_in_hz");
				controlDevice2 = rs.getString("acnet_control_device");
				emails = rs.getString("alert_emails");
				
				pln("opc_acl for "+ oac_name+":s="+opcServer2+"| u="+username2+"| progID="+clsidOPCServer2+"|");
				pln("opc_acl for "+ oac_name+":s="+opcServer2+"| opcServerId="+acnetControlDeviceId2);
				
				pln("heartbeat_tag="+hbtag+"| updateFreq="+updfreq2+"| acnetControlDevice="+controlDevice2+"|");
				pln("alertEmails="+emails+"|");
				
				}
				pln("======= verify next opc_server_id OK ==========");
			
			 
			} catch (Exception e) {
			    e.printStackTrace();
			    pln("failOver: verify:"+oac_name+":2: "+e.getMessage());
			}
			try {
			    if (rs!=null) {rs.close();}
			} catch (Exception e) {}
			System.exit(100);
			
		} else {
		    throw new RuntimeException("failover: unable to get DB credential");
		}

	}
	
	/**
	 * Called when we have received all of the ACNET devices from our ACL list.
	 */
	@Override
	public synchronized void clientDownloadComplete(boolean download) {
		// Counts every call, including the ones that return early below.
		numDownloadComplete++;
		log.info(getClass().getName() + "(v2016051710): numDownloadComplete="+ numDownloadComplete);
	    
	    // Only the first completed download builds the maps and starts the timer. Later downloads
	    // return here and keep the existing groups.
	    if (_initialized) {
	        log.fine(getClass().getName() + ": already init, skip numDownloadComplete="+ numDownloadComplete);
	        return;
	    }

	    // Alarm scanning stays off until update() sees a pass with no dead groups.
	    this.getClientAlarmMonitor().stopAlarmScan();
	    alarmScanning=0;
	    // Loads updateFreqInHzString, acnetControlDevice and alertEmails before they are used
	    // below.
	    getParametersFromDB();
	   
	    sendmail(alertEmails, "Restart Cryopc OAC:","Restart Cryopc OAC: at "+(new Date()));
		
		// These jcifs settings are applied before any OPCClient is created, because the clients
		// are only started later by update().
		Config.setProperty("jcifs.smb.lmCompatibility", "5");
		Config.setProperty("jcifs.netbios.hostname", "opcclient");

		oacdRepository = getClientRepository();
		Iterator iterator = null;
		/** ACNET device name associated with this ForeignDevice */
		String acnetDeviceName = null;
		/** tag alias in opcclient */
		String tagName = null;
		/** type of data when read through opcclient */
		String type = null;
		// nTag counts the full groups, and tID is the id of the group being filled, starting at
		// T_0.
		int nTag = 0;
		String tID = "T_"+nTag;
		iterator = getClientRepository().getClientDataEntries();
		
    	ForeignDevice fd = null;
    	OpenAccessClientData oacd=null;
    	WhatDaq d=null;
    	ArrayList<String> tagList = new ArrayList<String>();
    	while (iterator.hasNext()) {
    		oacd = (OpenAccessClientData) iterator.next();
    		
    		d=oacd.getDevice();
    		acnetDeviceName = d.getDeviceName().trim().toUpperCase()+"_"+d.getPropertyIndex();
    		log.info(getClass().getName()+": download acnet name=|"+acnetDeviceName+"|");
    		fd = ForeignDevice.getForeignDevice(oacd);
    		// Entries without a ForeignDevice get no OPC tag. Those whose key starts with the
    		// control, status, alarm-scan or server-id device name are still observed, so their
    		// settings and reads reach this class. All other entries are ignored.
    		if (fd==null) {
    			log.info(getClass().getName()+": download acnet name=|"+acnetDeviceName+"| no FD");
    			if ((acnetControlDevice!=null && (acnetDeviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase())))
        				|| (acnetStatusDevice!=null && (acnetDeviceName.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())))
        				|| (alarmScanningDev!=null && (acnetDeviceName.toUpperCase().startsWith(alarmScanningDev.toUpperCase())))
        				|| (acnetSrvIdDevice!=null && (acnetDeviceName.toUpperCase().startsWith(acnetSrvIdDevice.toUpperCase())))
    					) {
        				// observedList stops a repeated key from adding this client as an observer
        				// twice.
        				if (!observedList.contains(acnetDeviceName)) {
        					log.warning(getClass().getName()+": add to observer:name= |"+acnetDeviceName+"|");
        					oacd.addObserver(this);
        					observedList.add(acnetDeviceName);
        				} else{
        					log.warning(getClass().getName()+": already in observer (skip) :name= |"+acnetDeviceName+"|");
        				}
    			}
    			continue;
    		} else {
	    		//subscribe to its data changes
	    		if (!observedList.contains(acnetDeviceName)) {
	    			oacd.addObserver(this);
	    			observedList.add(acnetDeviceName);
	    		}
    		}
    		
    		// A key seen before keeps its group and adds no second tag, although its ForeignDevice
    		// is replaced below.
    		if (!acnetDeviceName2OPCTagMap.containsKey(acnetDeviceName)) {
    			
    			tagName = fd.getProcessVariableName();
    			type = fd.getForeignDataTypeName();
    			log.fine(getClass().getName()+": found acnet name= |"+acnetDeviceName+"|");
    			log.fine(getClass().getName()+": found new tagName=|"+tagName+"|");
    			log.fine(getClass().getName()+": found dataType=   |"+type+"|");
    			
    			tagList.add(tagName);
    			acnetDeviceName2ServerIdMap.put(acnetDeviceName, tID);
    			// Closes a group at 40 tags. For example, 95 tagged devices give T_0 and T_1 with
    			// 40 tags each here, T_2 with 15 after the loop, and a logged nServerInstance of
    			// 2.
    			if (tagList.size()>=40) {
    				_OPCTagListMap.put(tID, tagList);
    	    		tagList = new ArrayList<String>();
    				nTag++;
    				tID = "T_"+nTag;
    			}
    		}
    		acnetDeviceName2OPCTagMap.put(acnetDeviceName, fd);
    	}//while
    	// Stores the last, partly filled group. An empty remainder is skipped, so 80 tags give
    	// only T_0 and T_1.
    	if (tagList.size()>0) {
    		_OPCTagListMap.put(tID, tagList);
    	}
    	log.info(getClass().getName()+": nServerInstance="+nTag);
    	
    	if (_initialized) {
    	    log.info(getClass().getName()+": already started OPC client, skip: numDownloadComplete="+ numDownloadComplete);
    	    return;
    	}
    	
    	log.info(getClass().getName()+": start periodicUpdater: numDownloadComplete="+ numDownloadComplete);
	    // numTimes is the configured rate in Hz, 1 by default, so update() runs every 1000 /
	    // numTimes ms, starting 88 ms after scheduling. The 33 ms floor caps the rate near 30 Hz.
	    float dttl = (1f / 1f);
		try {
			// Float.parseFloat throws on null or non-numeric text, so a missing or bad column
			// leaves dttl at 1.
			dttl = Float.parseFloat(updateFreqInHzString);
		} catch (Throwable t) {
		}
		float numTimes = dttl;
		oacStartTime = System.currentTimeMillis();
		// For example, 4 Hz gives 1000 / 4 = 250 ms and 100 Hz gives 10 ms, which is raised to 33.
		// A rate of 0 divides to infinity, which the long cast turns into Long.MAX_VALUE. A
		// negative rate gives a negative period, which the floor raises to 33.
		periodicUpdater.schedule(new TimerTask() {
			@Override
			public void run() {
				update();
			}
		}, 88, (long) Math.max(33, (1000 / numTimes)));
		// Registers this object as the repository update handler with the value 2000. Its
		// update(OpenAccessClientDataRepository) then refreshes every entry from OPC.
		scheduleRepositoryUpdateHandler(2000, this);
	    
		// Set only after the timer is scheduled. Because the method is synchronized, a second call
		// waits and then returns at the first check.
		_initialized = true;
	    log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="+ numDownloadComplete);
	}

	/**
	 * Converts a tag's variant to an int according to its VT type. Booleans become 1 or 0 and
	 * integer types use their getters. Floats and doubles are truncated toward zero, so 2.9 gives
	 * 2 and -2.9 gives -2, and any other type is cast from its object to Integer. Every failure,
	 * including a null item or null data, becomes a RuntimeException that names the type, which is
	 * -1 if the type couldn't be read.
	 */
	public static int getIntFromOPCType(OPCClientItem item) {
	    int type=-1;
    	try {
	    	type = item.getData().getType();
	    	int value;
	    	if (type == JIVariant.VT_BOOL) {
	    	    value = item.getData().getObjectAsBoolean() ? 1:0;
	    	} else if (type == JIVariant.VT_I1 || type == JIVariant.VT_I4 //
	    		|| type == JIVariant.VT_I8 || type == JIVariant.VT_INT) {
	    	    value = item.getData().getObjectAsInt();
	    	} else if (type == JIVariant.VT_I2) {
	    	    value = item.getData().getObjectAsShort();
	    	} else if (type == JIVariant.VT_UI1 || type == JIVariant.VT_UI2 //
	    		|| type == JIVariant.VT_UI4 || type == JIVariant.VT_UINT) {
	    	    value = item.getData().getObjectAsUnsigned().getValue().intValue();
	    	} else if (type == JIVariant.VT_R4 || type == JIVariant.VT_R8) {
	    	    value = type == JIVariant.VT_R8 ? (int) item.getData().getObjectAsDouble() : (int) item.getData().getObjectAsFloat();
	    	} else {
	    	    value = (Integer) item.getData().getObject();
	    	}
    	    return value;
    	} catch (Throwable t) {
    	    throw new RuntimeException("Fail to return integer from OPC:type="+type+" is unknown", t);
    	}
    }
	
	/**
	 * Read hook that only logs the device and returns 0. The values themselves are filled by the
	 * repository handler, which calls beforeReturningDataOld.
	 */
	@Override
	public int beforeReturningData(DataEvent ev, OpenAccessClientData 
			acnetData, WhatDaq daq, int mode, Date timeout) {
		WhatDaq d=acnetData.getDevice();
		String deviceName = d.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|"+deviceName+"| DI="+d.getDeviceIndex());
		return 0;
	}
	
	/**
	 * Fills one repository entry and returns 0 whenever it returns. On properties 4 and 12, the
	 * server-id and alarm-scan devices get opcServerId or alarmScanning as ints. The status device
	 * gets 0 when the uptime tag converts to an int and 1 on any failure. Any other key must be in
	 * the tag map and have a live group client, otherwise it gets server-unavailable. Properties
	 * 4, 12 and 13 then convert the tag by the ForeignDevice type, Float when blank, so an int
	 * type on 3.7 stores 3. Errors store bad-data.
	 */
	public int beforeReturningDataOld(DataEvent ev, OpenAccessClientData 
		acnetData, WhatDaq daq, int mode, Date timeout) {
	
		WhatDaq d=acnetData.getDevice();
		String deviceName = d.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData deviceName=|"+deviceName+"| DI="+d.getDeviceIndex());
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		if (deviceName.startsWith(acnetSrvIdDevice)) {
			log.fine("beforeReturningData:237300:opcServerId="+opcServerId);
			switch (d.getPropertyIndex()) {
			case 12:
				acnetData.setData(false,0, 0, ToFromBytes.int2bytes(opcServerId),ts,false);
				return 0;
			case 4:
				acnetData.setData(false,0, 0, ToFromBytes.int2bytes(opcServerId),ts,false);
				return 0;
			}
		}
		
		if (deviceName.startsWith(alarmScanningDev)) {
			log.fine("reading alarmScanningDev="+ alarmScanningDev);
			
			switch (d.getPropertyIndex()) {
			case 12:
				acnetData.setData(false,0, 0, ToFromBytes.int2bytes(getAlarmScanningStatus()),ts,false);
				return 0;
			case 4:
				acnetData.setData(false,0, 0, ToFromBytes.int2bytes(getAlarmScanningStatus()),ts,false);
				return 0;
			}
		}
		
		if (deviceName.startsWith(acnetStatusDevice)) {
			log.fine("beforeReturningData:246090");
			switch (d.getPropertyIndex()) {
			case 12:
			case 4:
				try {
					// the status is good when the uptime tag can be read
					String ds = acnetUptimeDevice.toUpperCase()+"_"+12;
					ForeignDevice fd=acnetDeviceName2OPCTagMap.get(ds);
			    	String key = acnetDeviceName2ServerIdMap.get(ds);
			    	OPCClient opcclient = opcclientMap.get(key);
				    OPCClientItem item = opcclient.getItem(fd.getProcessVariableName());
				    getIntFromOPCType(item);
					acnetData.setData(false,0, 0, ToFromBytes.int2bytes(0),ts,false);
					log.fine("beforeReturningData:246090 OK");
				} catch (Throwable t1) {
					log.fine("beforeReturningData:246090:exception:"+t1.getMessage());
					acnetData.setData(false,0, 0, ToFromBytes.int2bytes(1),ts,false);
				}
				return 0;
			}
		}
		
		
		String acnetDevName = d.getDeviceName().trim().toUpperCase()+"_"+d.getPropertyIndex();
		if (!acnetDeviceName2OPCTagMap.containsKey(acnetDevName)) {
			log.fine("no name found in acnetDev map:"+acnetDevName);
			return 0;
		}
		//get and check OPC thread
    	String ds = acnetDeviceName2ServerIdMap.get(acnetDevName);
    	log.fine("Dev2Thread: thread="+ds+" device="+acnetDevName);
    	OPCClient opcclient = opcclientMap.get(ds);
    	if (opcclient==null || !opcclient.isAlive()) {
			log.fine("opcclient is missing: thread="+ds+" device="+acnetDevName);
			acnetData.setData(false,AcnetErrors.DAE_OPC_SERVER_UNAVAIL,0,null,ts,false);
    		return 0;
    	}
		
		ForeignDevice fd=acnetDeviceName2OPCTagMap.get(acnetDevName);
		switch (d.getPropertyIndex()) {
		case 1:
			log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="+ds+" device="+acnetDevName);
			
			break;
		case 3:
			log.fine("CONTROL is not implemented: thread="+ds+" device="+acnetDevName);
			break;
		case 4: //fall through
		case 12: //fall through
		case 13:
			int dataType = -1;
			String dabbelDataType = "unknown";
			try {				
				OPCClientItem item = opcclient.getItem(fd.getProcessVariableName());
				JIVariant v = item.getData();
				if (v==null) {
					log.fine("data is missing: thread="+ds+" device="+acnetDevName);
					acnetData.setData(false,AcnetErrors.DAE_OPC_BAD_DATA,0,null,ts,false);
		    		return 0;
				}
				dataType = v.getType();
				if (dataType == JIVariant.VT_EMPTY)  {
					log.fine("data type is empty: thread="+ds+" device="+acnetDevName);
					acnetData.setData(false,AcnetErrors.DAE_OPC_BAD_DATA,0,null,ts,false);
		    		return 0;
				}
			
				dabbelDataType = fd.getForeignDataTypeName();
				if (dabbelDataType==null || dabbelDataType.trim().length()==0) {
					dabbelDataType="Float";
				}

				dabbelDataType = dabbelDataType.trim().toUpperCase();

				if("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
					int value = getIntFromOPCType(item);
					log.fine("update int: device="+acnetDevName+" value="+value);
					acnetData.setData(false,0, 0, ToFromBytes.int2bytes(value),ts,false);
				} else if("double".equalsIgnoreCase(dabbelDataType)) {
					float value = (float) item.getData().getObjectAsDouble();
					log.fine("update double: device="+acnetDevName+" value="+value);
					acnetData.setData(false,0, 0, ToFromBytes.float2bytes(value),ts,false);
				} else if("float".equalsIgnoreCase(dabbelDataType)) {
					float value =  item.getData().getObjectAsFloat();				
					log.fine("update float: device="+acnetDevName+" value="+value);
					acnetData.setData(false,0, 0, ToFromBytes.float2bytes(value),ts,false);
				} else if("boolean".equalsIgnoreCase(dabbelDataType)) {
				    int value=0;
					if (dataType == JIVariant.VT_BOOL) {
					    value = item.getData().getObjectAsBoolean() ? 1:0;
					} else {
					    int tt=0;
					    try {
					    	tt = item.getData().getObjectAsInt();
					    } catch (Throwable t) {
					    	t.printStackTrace();
					        tt = item.getData().getObjectAsShort();
					    }
					    value = tt>0?1:0;
					}
					log.fine("update boolean: device="+acnetDevName+" value="+value);
					acnetData.setData(false,0,0 ,ToFromBytes.int2bytes(value),ts,false);
				} else {
					log.warning("not implemented data type: device="+acnetDevName+" type=|"+dabbelDataType+"|");
				}
			} catch (Throwable tt) {
				acnetData.setData(false,AcnetErrors.DAE_OPC_BAD_DATA,0,null,ts,false);
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.SEVERE, "exception when reading dev=|"+acnetDevName+
							"| dabbelDataType=|"+dabbelDataType+"| opcType="+dataType+": "+tt.getMessage(), tt);
				} else if (Math.random()<0.01) {
					log.severe("exception when reading (1% logging) dev=|"+acnetDevName+
							"| dabbelDataType=|"+dabbelDataType+"| opcType="+dataType+": "+tt.getMessage());
				}
			}
			break;
		default:
			log.warning("Unknown property "+d.getPropertyIndex()+" for "+daq.getDeviceName());
			break;
		}

		return 0;
	}

	/**
	 * Settings of the control device are commands to the service; other
	 * settings are written to the OPC tag of the device.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq wd, int mode, int dataLength, byte[] data, Date timeStamp) {
		logset.fine("beforeUserSettingData");
		// The key is built like the map keys, but from the entry's device name and the setting's
		// property index. acnetInputDevName is only logged.
		String acnetActualDevName = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + wd.getPropertyIndex();
		String acnetInputDevName = wd.getDeviceName().trim().toUpperCase();

		// Matching is on the device name alone, so a setting to any property of the control device
		// is treated as a command.
		if ((oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice))) {
			// allow special service control devices to be set without regard
			// being available from the ACL
			try {
			// The data is read as one int command. An unknown number is logged and ignored, and
			// any exception is printed. Both cases still return 0.
			int cmd = ToFromBytes.bytes2int(data);
			pln("acnetControlDevice setting int:" + acnetActualDevName + " rdn=" + acnetInputDevName+" setting="+cmd);
			pln("acnetControlDevice cmd="+CMD_MAP.get(cmd));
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

		    case CMD_FORCE_DOWNLOAD_SETTING:
		    	pln("--acnetControlDevice: triggering CMD_FORCE_DOWNLOAD_SETTING");
		    	
		    	DataItem host = null;
		    	
				// Makes the same download request that update() makes once all groups are up.
				// Setting the flag stops update() from asking again.
				OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(host, true);
				_initialSettingDownloaded = true;


		        break;
				case CMD_ALARM_SCAN_OFF:
				    // Clearing the enable flag also stops update() from restarting the scan after
				    // healthy passes.
				    alarmScanningControlEnable = false;
				    this.getClientAlarmMonitor().stopAlarmScan();
				    alarmScanning=0;
				    pln("acnetControlDevice stop alarm scanning");
				    break;
				case CMD_ALARM_SCAN_ON:
				    alarmScanningControlEnable = true;
				    this.getClientAlarmMonitor().startAlarmScan();
				    alarmScanning=1;
				    pln("acnetControlDevice start alarm scanning");
				    break;
		    	case Cryopc.CMD_FORCE_FAIL_OVER:
		    		doForceRestart(true);
		    		getParametersFromDB();
		    		
		    		System.out.println("********************** FailOver DAE restart ********************");
		    		sendmail(alertEmails, "Shutdown/FailOver Cryopc OAC:", "Shutdown/FailOver Cryopc OAC: at "
							+ (new Date()));		    		
		    		// On success this call exits the process itself. If it throws, the catch below
		    		// skips the exit and the force-restart flag stays set. The next update pass
		    		// then restarts every group.
		    		failOverOPCServer(oacId);
			    	System.exit(100);
					break;
				case CMD_FORCE_RESTART:
					// Exits with status 100 like the fail-over command, but leaves opc_server_seq
					// unchanged, so the same server stays first.
					doForceRestart(true);
					getParametersFromDB();
					
					System.out.println("******************************* DAE restart ********************");
					sendmail(alertEmails, "Shutdown Cryopc OAC:", "Shutdown Cryopc OAC: at "
							+ (new Date()));
			    	System.exit(100);
				    break;
			    default:
				pln("acnetControlDevice unknown cmd, ignore");
				break;
			    }
		    } catch (Throwable t) {
		    	System.out.println("Exception when setting control device:"+acnetControlDevice+"|");
		    	t.printStackTrace();
		    }
			return 0;
		}

		// A setting to a device with no ForeignDevice in the map is rejected with 1.
		if (!acnetDeviceName2OPCTagMap.containsKey(acnetActualDevName)) {
			logset.warning("before user setting warning: no name found in acnetDev map:" + acnetActualDevName+" rdn="+acnetInputDevName);
			return 1;
		}
		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(acnetActualDevName);
		String tagName = fd.getProcessVariableName();
		String dataTypeName = fd.getForeignDataTypeName();
		logset.fine("before1 setting: name found in acnetDev map:" + acnetActualDevName+" rdn="+acnetInputDevName+" tag="+tagName+" len="+data.length);
		// A blank type is treated as Float, as on the read path.
		if (dataTypeName == null || dataTypeName.trim().length() == 0) {
		    dataTypeName = "Float";
		}
		try {
			int rc = 0;
			String key = acnetDeviceName2ServerIdMap.get(acnetActualDevName);
		    // Uses whatever client is mapped for the group, alive or not. A null key or a null
		    // client throws inside the try and returns the bad-data code.
		    OPCClient opcclient = opcclientMap.get(key);
		    if ("int".equalsIgnoreCase(dataTypeName) || "integer".equalsIgnoreCase(dataTypeName)) {
			int v = ToFromBytes.bytes2int(data);
			logset.fine("before setting int:" + acnetActualDevName+" rdn="+acnetInputDevName+" tag="+tagName+" setting="+v);
			opcclient.doSetting(tagName, v);
		    } else if ("float".equalsIgnoreCase(dataTypeName)) {
			float v = ToFromBytes.bytes2float(data);
			logset.fine("before setting float:" + acnetActualDevName+" rdn="+acnetInputDevName+" tag="+tagName+" setting="+v);
			opcclient.doSetting(tagName, v);
		    } else if ("double".equalsIgnoreCase(dataTypeName)) {
			double v = ToFromBytes.bytes2float(data);
			logset.fine("before setting double:" + acnetActualDevName+" rdn="+acnetInputDevName+" tag="+tagName+" setting="+v);
			opcclient.doSetting(tagName, v);
		    } else if ("boolean".equalsIgnoreCase(dataTypeName)) {
			// Any non-zero int is written as true, so 2 gives true and 0 gives false.
			int v = ToFromBytes.bytes2int(data);
			logset.fine("before setting boolean:" + acnetActualDevName+" rdn="+acnetInputDevName+" tag="+tagName+" setting="+v);
			opcclient.doSetting(tagName, (v!=0));
		    } else {
			logset.warning("Device" + acnetActualDevName + ":Unknown data type=|" + dataTypeName);
			rc = AcnetErrors.DAE_OPC_BAD_DATA;
		    }

		    return rc;
		} catch (Throwable t) {
		  if (logset.isLoggable(Level.FINE)) {
		      logset.log(Level.SEVERE, "Exception when doSetting: Device" + acnetActualDevName + ":" + t.getMessage(), t);
		  } else if (Math.random()<0.2) {
		      logset.log(Level.SEVERE, "Exception when doSetting (20% logging): Device" + 
		      	acnetActualDevName + ":" + t.getMessage(), t);
		  }
		    return AcnetErrors.DAE_OPC_BAD_DATA;
		}
	}
	
	/**
	 * Reads the active opc_acl row for oacId, the one with the lowest opc_server_seq. It copies
	 * the server name, id, update rate, control device name and alert emails into the statics and
	 * logs the rest, and an id that isn't an integer becomes 0. With no row, the statics keep
	 * their old values. Query errors are logged rather than thrown, and the result set is closed
	 * afterwards.
	 */
	public static void getParametersFromDB() {
    	ResultSet rs = null;
    	String username2 = null;
    	String clsidOPCServer2=null;
    	String hbtag = null;
    	String updfreq2 = null;
    	
    	pln("======= getParametersFromDB ==========");
		try {
		    rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin.opc_acl where oac_name = " + DbServer.PQLQuote(oacId)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
			if (rs.next()) {
			    opcServer = rs.getString("opc_server_name");
			    opcServerId = 0;
			    try {
			    	opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
				} catch (Throwable t) {}
			    
			    username2 = rs.getString("username");
			   
			    clsidOPCServer2 = rs.getString("prog_id");
			    hbtag = rs.getString("heartbeat_tag");
			    updfreq2 = rs.getString("update_freq_in_hz");
			    updateFreqInHzString = updfreq2;
			    acnetControlDevice = rs.getString("acnet_control_device");
			   
			    alertEmails = rs.getString("alert_emails");
			    
			    pln("opc_acl for "+ oacId+":s="+opcServer+"| u="+username2+"| progID="+clsidOPCServer2+"|");			    
			    pln("opc_acl for "+ oacId+":s="+opcServer+"| opcServerId="+opcServerId);
			    pln("heartbeat_tag="+hbtag+"| updateFreq="+updfreq2+"| acnetControlDevice="+acnetControlDevice+"|");
			    pln("alertEmails="+alertEmails+"|");		
			
			}
		} catch (SQLException sqle) {
		    log.log(Level.SEVERE,""+oacId+":1: "+sqle.getMessage(), sqle);
		} catch (Exception e) {
		    log.log(Level.SEVERE,""+oacId+":2: "+e.getMessage(), e);
		}
		try {
		    if (rs!=null) {rs.close();}
		} catch (Exception ex) {
			log.fine(""+oacId+": - closing"+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the same top-ranked opc_acl row, decrypting the password with the row's phrase and
	 * overwriting opcServer and opcServerId. It then builds an OPCClient for the group id and tag
	 * list with that server, account, prog_id and heartbeat tag. A blank or missing server, user,
	 * password or prog_id throws IllegalArgumentException before any client is built. A failed
	 * query throws the same way, because the local fields stay null. If construction throws, it
	 * logs the error (with the stack trace at FINE or about 30% of the time), refreshes the
	 * parameters and returns null.
	 */
	public static OPCClient startOPCClient(String tag, ArrayList<String> tagList, long startTime) {
		ResultSet rs = null;
    	String username = null;
    	String password = null;

    	String hbtag = null;
    	String clsidOPCServer = null;
		try {
		    rs = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM opcadmin.opc_acl where oac_name = " + DbServer.PQLQuote(oacId)+" and active_flag = TRUE order by opc_server_seq  LIMIT 1 ");
			if (rs.next()) {
			    opcServer = rs.getString("opc_server_name");
			    
			    opcServerId = 0;
			    try {
			    	opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
				} catch (Throwable t) {}
			    
			    username = rs.getString("username");
			    password =AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
			    
			    clsidOPCServer = rs.getString("prog_id");
			    hbtag = rs.getString("heartbeat_tag");
			    String updfreq2 = rs.getString("update_freq_in_hz");
			
			    pln("opc_acl for "+ oacId+":s="+opcServer+"| u="+username+"| progID="+clsidOPCServer+"|");			    
			    pln("opc_acl for "+ oacId+":s="+opcServer+"| opcServerId="+opcServerId);
			    pln("heartbeat_tag="+hbtag+"| updateFreq="+updfreq2+"| acnetControlDevice="+acnetControlDevice+"|");
			}
		} catch (SQLException sqle) {
		    log.log(Level.SEVERE,""+oacId+": get acl 1: "+sqle.getMessage(), sqle);
		} catch (Exception e) {
		    log.log(Level.SEVERE,""+oacId+": get acl 1: "+e.getMessage(), e);
		}
		try {
		    if (rs!=null) {rs.close();}
		} catch (Exception ex) {
			log.fine(""+oacId+": get acl - closing"+ex.getMessage());
			ex.printStackTrace();
		}
		
		//get config parameters end
		if (opcServer==null || opcServer.trim().length()==0) {
		    throw new IllegalArgumentException("opc acl is not available");
		} else if (username==null || username.trim().length()==0) {
		    throw new IllegalArgumentException("opc acl is not available");
		} else if (password==null || password.trim().length()==0) {
		    throw new IllegalArgumentException("opc acl is not available");
		} else if (clsidOPCServer==null || clsidOPCServer.trim().length()==0) {
		    throw new IllegalArgumentException("opc acl is not available");
		}
		try {

		    OPCClient oPCClient = new OPCClient(tag, opcServer, username, password, clsidOPCServer, tagList, hbtag, startTime);
			oPCClient.setAutoUpdate(autoUpdateData);
			oPCClient.doDebugTiming(true);
			log.info("OPCClient created:autoUpdateData="+autoUpdateData);
		    log.info("OPCClient initialized");
		    return oPCClient;

		} catch (Throwable oj) {
		    if (log.isLoggable(Level.FINE)) {
		    	log.log(Level.SEVERE,"OCPClient:startOPCClient:throwable"+oj.getMessage(), oj);
		    } else if (Math.random()<0.3) {
		    	log.log(Level.SEVERE,"OCPClient:startOPCClient:throwable"+oj.getMessage(), oj);
		    } else {
		    	log.log(Level.SEVERE,"OCPClient:startOPCClient:throwable"+oj.getMessage());
		    }
			getParametersFromDB();
	   
		    sendmail(alertEmails, "Restart Cryopc:"+tag+" failed", oj.getMessage());
		}
		return null;
	}
	
	

	public boolean isAutoUpdateData() {
		
		return true;
	}

	public void setAutoUpdateData(boolean b) {
	}

	static Logger log;
	static Logger logset;
	static Handler logHandler;
	static {
		// log starts at INFO and logset at FINE. Both share one console handler set to FINE, so
		// each logger's own level decides what prints through it.
		log = Logger.getLogger(Cryopc.class.getSimpleName());
		logset = Logger.getLogger(Cryopc.class.getSimpleName()+"Set");
		logHandler = new ConsoleHandler();
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
			logset.setLevel(Level.FINE);
			logset.addHandler(logHandler);


		} catch (Throwable tt) {
			System.out.println("static setup log exception:" + tt.getMessage());
			tt.printStackTrace();
		}
	}

	/**
	 * Set by the constructor to the newest instance and cleared by finalize. dumpPools reads it.
	 */
	static Cryopc thisClient = null;
	/**
	 * Name of the OAC this client is associated with
	 */
	static final String oacName = "CRYOPC";

	public static void sendmail(String alertEmails, final String subject, final String body) {
	}
	
	
	
	/**
	 * Returns at once for a blank recipient. Otherwise it sends on a new thread named sendmail, so
	 * the caller never waits, and any send exception is dropped.
	 */
	public static void sendmail(String alertEmails, final String _to, final String _subject,
			final String _bodyOfText) {
		if (_to==null || _to.trim().length()==0) {
	    	return;
	    }
		
			    	Thread t = new Thread(new Runnable() {
						public void run() {
							try{
								Thread.currentThread().setName("sendmail");
								TextMessage tm = new TextMessage(_to);
								tm.setSubject(_subject);
								tm.setMessageText(_bodyOfText);
								tm.send();
								
							}catch (Exception ex) {
							}
						}
					});//Thread
			    	t.start();
	}

	/**
	 * Builds a text report from the statistics and, when useRepository is set and an instance
	 * exists, from the repository listing.
	 */
	public static String dumpPools(boolean entries, boolean details, boolean meta, boolean clientdata, boolean useRepository, boolean statistics, boolean verbose, boolean showOnVerbose) {
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Cache[entries][details][stats]:");

		if (statistics) {
			sb.append("\r\n" + reportStatistics());
		}

		if (useRepository && (thisClient != null)) {
			sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, showOnVerbose, showOnVerbose, showOnVerbose));
		}

		sb.append("\r\n");

		return sb.toString();
	}

	public static int getAlarmScanningStatus() {
	
		return alarmScanning;
	}
	
	/**
	 * Counts its own call before building the report, so the first report already shows
	 * numReportStatistics 1. Zero counters and a never-cleared date are left out.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Cache:");

		if (numStub != 0) {
			sb.append("\r\n\t" + "numStub: " + numStub);
		}
		if (numDownloadComplete != 0) {
			sb.append("\r\n\t" + "numDownloadComplete: " + numDownloadComplete);
		}
		if (numActivation != 0) {
			sb.append("\r\n\t" + "numActivation: " + numActivation);
		}
		if (numTermination != 0) {
			sb.append("\r\n\t" + "numTermination: " + numTermination);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
		}
		return sb.toString();
	}

	/**
	 * Records the time it ran and zeroes three counters. numReportStatistics and numStub keep
	 * their values.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}

	protected static void pln(Object obj) {
		System.out.println(obj);
	}

	/**
	 * Registers the new object as the static current instance and stops alarm scanning until
	 * update() finds all groups up.
	 */
	public Cryopc(OpenAccessClient oac) {
		super(oac, false);
		thisClient = this;
	    this.getClientAlarmMonitor().stopAlarmScan();
	    alarmScanning=0;
	}

	@Override
	public void finalize() {
		pln("finalize called()");
		thisClient = null;
	}

    /**
     * Derives the name from the runtime class, so a subclass reports its own simple name in upper
     * case.
     */
    public String getOACName() {
		pln("getOACName called()");
		String name = getClass().getName();
		// "gov.velvetro.controls.daq.oac.clients.cryopc.Cryopc" gives "CRYOPC".
		name = name.substring((name.lastIndexOf('.') + 1)).toUpperCase();
		return name;
	}

    @Override
    public DataSource getClientDownloadSource() {
	pln("getClientDownloadSource");
	return null;
    }

	/**
	 * Builds a new instance for the host client named CRYOPC. Through the constructor, that
	 * instance also replaces thisClient.
	 */
	public static Cryopc getCryopc() {
		pln("getCryopc called()");
		return new Cryopc(OpenAccessHost.getClient(oacName));
	}

	@Override
	public String clientStatistics() {
		pln("clientStatistics()");
	   return reportStatistics();
	}

    /**
     * Command numbers accepted by the control device. CMD_MAP gives their names for logging, and a
     * number not in it maps to null.
     */
    static public final int CMD_FORCE_RESTART=9999;
    static public final int CMD_FORCE_FAIL_OVER=9998;

    static public final int CMD_ALARM_SCAN_OFF=9990;
    static public final int CMD_ALARM_SCAN_ON=9991;
    
    static public final int CMD_FORCE_DOWNLOAD_SETTING=8888;

    static public final int CMD_LOG_LEVEL_WARN=1;
    static public final int CMD_LOG_LEVEL_INFO=2;
    static public final int CMD_LOG_LEVEL_FINE=3;
   
    static public final HashMap<Integer, String> CMD_MAP = new HashMap<Integer,String>();
    static {
    	 CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
    	 CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
    	 CMD_MAP.put(CMD_ALARM_SCAN_OFF, "CMD_ALARM_SCAN_OFF");
    	 CMD_MAP.put(CMD_ALARM_SCAN_ON, "CMD_ALARM_SCAN_ON");
    	 CMD_MAP.put(CMD_FORCE_DOWNLOAD_SETTING, "CMD_FORCE_DOWNLOAD_SETTING");
    	 CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
    	 CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
    	 CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
    }
    
	/**
	 * Repository handler scheduled in clientDownloadComplete. It refreshes every entry through
	 * beforeReturningDataOld, printing and skipping any entry that throws so that the rest still
	 * update.
	 */
	@Override
	public void update(OpenAccessClientDataRepository oacdr) {
		Iterator oacdIterator = oacdr.getClientDataEntries();
		if (oacdIterator == null) {
			log.fine("oacdIterator null, no updating");
			return;
		}
		OpenAccessClientData oacd = null;

		while (oacdIterator.hasNext()) {
			oacd = (OpenAccessClientData) oacdIterator.next();
			WhatDaq daq = oacd.getDevice();

			try {
				beforeReturningDataOld(null,oacd, daq, 0, null);
			} catch (Throwable t) {t.printStackTrace();}
		}
	}
}
