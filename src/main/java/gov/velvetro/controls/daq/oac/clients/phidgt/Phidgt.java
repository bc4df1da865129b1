/*
 * Connects control-system devices to tags on OPC servers, using the tag names kept in each
 * device's foreign-device description. When a download completes, the repository entries are
 * grouped by the group named in each process variable name, and each group is split into chunks of
 * up to 40 tags, one client id per chunk. A 1 Hz timer then runs update(), which starts or
 * restarts one OPCClient per chunk id from access data read from a database table, and refreshes
 * the alarm-related entries. Reads pass through beforeReturningData, which converts the chunk
 * client's variant to bytes by the foreign data type, and settings pass through
 * beforeUserSettingData, which either runs control commands or writes the value to the tag. The
 * static maps are filled only in clientDownloadComplete, so it must run before update or a read
 * can resolve a tag-backed device.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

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
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.opcoac.AESEncryptor;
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

public class Phidgt extends OpenAccessClientStub implements DbServer.Constants,BeforeReadObserver,BeforeUserSettingObserver {
	/**
	 * Only stored by setClassBugs and returned by isClassBugs; the flag passed to setClassBugs
	 * steps verbose up or down rather than being copied into it.
	 */
	static boolean classBugs=true;
	/**
	 * Set once clientDownloadComplete has built the maps and started the timer; later download
	 * completions return at once until a CMD_FORCE_DOWNLOAD or CMD_FORCE_FAIL_OVER setting clears
	 * it.
	 */
	static boolean _initialized=false;
	/**
	 * Of these counters only numDownloadComplete is incremented in this class.
	 */
	static int numReportStatistics=0,numStub=0,
			numDownloadComplete=0,numActivation=0,numTermination=0;
	/**
	 * Millisecond time of the most recent client restart attempt in update; -1 until the first
	 * one.
	 */
	static long _opcDeadTime=-1l;
	/**
	 * When true, the next update pass shuts down and restarts every chunk client; update reads it
	 * once per pass, so clearing it during the pass does not stop the remaining restarts.
	 */
	static boolean _forceRestart=false;
	/**
	 * Each check on these names first requires a non-blank value, so an empty name turns off the
	 * matching branch in clientDownloadComplete, beforeReturningData or beforeUserSettingData.
	 */
	static String acnetControlDevice="";
	static String acnetStatusDevice="";
	static String acnetUptimeDevice="";
	static String alertEmails="";
	/**
	 * clientDownloadComplete parses this value; a parse failure, including on null, falls back to
	 * 1, and the rate is then fixed at 1 Hz in any case.
	 */
	static String updateFreqInHzString=null;
	/**
	 * Overwritten by every getParametersFromDB and startOPCClient lookup, so it holds the server
	 * name from the most recent row found.
	 */
	static String opcServer=null;
	static int opcServerId=0;
	/**
	 * Prefix for the database lookups: getParametersFromDB matches oac_name values that start with
	 * it, and startOPCClient looks up exactly oacId + "_" + group.
	 */
	static String oacId="Phidgt";

	/**
	 * Kept in the range 1..3 by setClassBugs, which maps 1, 2 and 3 to WARNING, INFO and FINE.
	 */
	public static int verbose=2;

	/**
	 * Chunk id, such as "T_GA_0", to its client; update stores only clients that came up alive,
	 * and reads treat a missing or dead entry as unavailable.
	 */
	static ConcurrentHashMap<String,OPCClient> opcclientMap =
		new ConcurrentHashMap<String,OPCClient>();
	/**
	 * Restart attempts per chunk id, counted by update; each counter is created on the first
	 * restart of its chunk.
	 */
	static ConcurrentHashMap<String,AtomicInteger> retryCountMap =
		new ConcurrentHashMap<String,AtomicInteger>();
	/**
	 * acnet device name (NAME_propertyIndex) to its foreign device description
	 */
	protected static HashMap<String,ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String,ForeignDevice>();
	/**
	 * acnet device name (NAME_propertyIndex) to the id of the OPC client serving it
	 */
	protected static HashMap<String,String> acnetDeviceName2ServerIdMap = new HashMap<String,String>();
	/**
	 * Device names (NAME_property) already registered with addObserver, so a repeated download
	 * does not register this object a second time.
	 */
	static ArrayList<String> observedList=new ArrayList<String>();

	/**
	 * Assigned in clientDownloadComplete; update walks its entries twice per pass.
	 */
	protected OpenAccessClientDataRepository oacdRepository=null;
	/**
	 * Only exposed through the static getter and setter below.
	 */
	static ConcurrentHashMap<String,Long> activeReadMap =
		new ConcurrentHashMap<String,Long>();

	static long lastActiveReadMapScanTime=0;

	/* key=OPC client server id, value=its tag list */
	static HashMap<String,ArrayList<String>> _OPCTagListMap =
			new HashMap<String,ArrayList<String>>();

	/**
	 * The setter turns null into an empty list, so the getter never returns null.
	 */
	private ArrayList<String> _incrementalTagList = new ArrayList<String>();

	/**
	 * names of the devices that have an analog alarm block
	 */
	private ArrayList<String> _analogAlarmableList = new ArrayList<String>();
	/**
	 * names of the devices that have a digital alarm block
	 */
	private ArrayList<String> _digitalAlarmableList = new ArrayList<String>();

	/**
	 * Passed to every new OPCClient; the instance accessors isAutoUpdateData and setAutoUpdateData
	 * do not read or change it.
	 */
	private static boolean autoUpdateData = true;
	public static int opcStatus = 0;
	/**
	 * Last integer written to the control device that is not a command code; E:TEST3 reads of
	 * properties 4 and 12 return it.
	 */
	public static int alarmPlaceHolder = 0;
	/**
	 * Command codes written as integers to the control device and handled in
	 * beforeUserSettingData.
	 */
	public static final int CMD_FORCE_RESTART=9999;
	public static final int CMD_FORCE_FAIL_OVER=9998;
	public static final int CMD_FORCE_DOWNLOAD=9997;
	public static final int CMD_LOG_LEVEL_WARN=1;
	public static final int CMD_LOG_LEVEL_INFO=2;
	public static final int CMD_LOG_LEVEL_FINE=3;
	/**
	 * Code-to-name table used for logging; values that are not commands give null here and are
	 * stored in alarmPlaceHolder instead.
	 */
	public static final HashMap<Integer,String> CMD_MAP = new HashMap<Integer,String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(CMD_FORCE_DOWNLOAD, "CMD_FORCE_DOWNLOAD");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
	}

	/**
	 * The handler passes FINE so that raising the logger to FINE, through setClassBugs or a
	 * command, produces console output.
	 */
	static Logger log=Logger.getLogger("Phidgt");
	static Handler logHandler=new ConsoleHandler();
	static {
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);

		}catch(Throwable e) {
			System.out.println("static setup log exception:"+e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * Clears the static thisClient reference even if it points at another instance.
	 */
	@Override
	public void finalize() {
		pln("finalize called()");
		thisClient=null;
	}
	/**
	 * true raises verbose by one and false lowers it, wrapping around; for example verbose 3 with
	 * true gives 4, which wraps to 1 (WARNING), and verbose 1 with false gives 0, which wraps to 3
	 * (FINE).
	 */
	public static void setClassBugs(boolean classBugs) {
		if(classBugs){
			verbose++;
		}else{
			verbose--;
		}
		if(verbose > 3) verbose=1;
		if(verbose <1 )verbose=3;
		System.out.println("setVerboseLevel="+verbose);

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

		Phidgt.classBugs = classBugs;

	}
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Replaced by a new Timer on each full initialization, because a cancelled Timer cannot accept
	 * new tasks.
	 */
	Timer periodicUpdater = new Timer();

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
	 * Writes straight to standard output regardless of the logger level.
	 */
	protected static void pln(Object s) {
		System.out.println(s);
	}


	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}

	public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap) {
		Phidgt.activeReadMap = activeReadMap;
	}


	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}

	public static void setLastActiveReadMapScanTime(
			long lastActiveReadMapScanTime) {
		Phidgt.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	}

	/**
	 * Returns null for an unknown chunk id; update passes that result unchanged to startOPCClient.
	 */
	public ArrayList<String> getOPCTagList(String tcName) {
		return _OPCTagListMap.get(tcName);
	}


	public void setIncrementalTagList(ArrayList<String> l) {
		_incrementalTagList=l;
		if(_incrementalTagList==null) {
			_incrementalTagList=new ArrayList<String>();
		}
	}
	public ArrayList<String> getIncrementalTagList() {
		return _incrementalTagList;
	}

	public static long getOPCDeadTime() {
		return _opcDeadTime;
	}

	public static void setOPCDeadTime(long opcDeadTime) {
		Phidgt._opcDeadTime = opcDeadTime;
	}

	public static boolean forceRestart() {
		return _forceRestart;
	}

	public static void doForceRestart(boolean r) {
		_forceRestart = r;
	}
	/**
	 * Runs on the timer thread about once a second. The first loop keeps one live client per chunk
	 * id; the second re-reads the alarm-related entries through beforeReturningData.
	 */
	protected  void update() {
	    OPCClient opcclient=null;

		Iterator<OpenAccessClientData> oacdIterator=null;
		Timestamp moveList_update_time;
		moveList_update_time = new Timestamp(System.currentTimeMillis());
		log.fine("OPC("+getOACName()+")updater run at " + moveList_update_time);

		try {
			oacdIterator = oacdRepository.getClientDataEntries();
			// With no repository entries, neither the restart loop nor the alarm refresh runs in
			// this pass.
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}

			// start each opc client that is down or must be restarted
			boolean forced = forceRestart();
			// Iterates over a copy of the chunk ids taken at the start of the pass.
			Iterator<String> keys = new ArrayList<String>(_OPCTagListMap.keySet()).iterator();
			while (keys.hasNext()) {
				String key=null;
				try {
					key = keys.next();

					opcclient = opcclientMap.get(key);
					if(forced || opcclient == null
							|| ! opcclient.isAlive() ){
						if(forced && opcclient != null){
							try {
								log.warning("shutting down "+opcclient.getServerId());
								opcclient.shutdown();
							}catch(Throwable t) {
								log.severe("Unable to shutdown "+opcclient.getServerId());
								t.printStackTrace();
							}
						}
						// The counter is created on the first restart of this chunk id and
						// incremented on every restart.
						if(retryCountMap.get(key) == null){
							retryCountMap.put(key,new AtomicInteger());
						}
						retryCountMap.get(key).getAndIncrement();
						setOPCDeadTime(System.currentTimeMillis());
						log.warning("PHIDGT: opc down, re-establish");
						// A forced client is shut down here a second time, outside the guarded
						// block above; an exception here ends this chunk's attempt through the
						// per-chunk catch.
						if(opcclient != null)
							opcclient.shutdown();
						// clear the thread reference to force cleanup
						opcclient=null;
						log.fine("PHIDGT: opc down, pause 1 sec");
						// Each restarted chunk delays the rest of the pass by at least a second,
						// since this sleep runs on the timer thread.
						Thread.sleep(1000);

						log.fine("PHIDGT: opc down, re-start opcclient");
						doForceRestart(false);
						// startOPCClient throws when the access data is incomplete; the per-chunk
						// catch logs it and the loop goes on to the next chunk id.
						opcclient = startOPCClient(key,getOPCTagList(key));

						// A client that failed to start is not stored, so the previous map entry
						// stays and the next pass tests it again.
						if(opcclient != null && opcclient.isAlive()){
							opcclientMap.put(key, opcclient);
							log.fine("PHIDGT: opc down, re-start opcclient OK");
						}
						opcclient= null;
						log.fine("PHIDGT: opc re-start client done");
					}
				}catch(Throwable e) {
					log.log(Level.SEVERE,key+": startOPCClient failed",e);
				}
			}
			opcStatus = 0;

			// refresh the alarm-able devices
			try {
				// Entries whose device name was marked at download (property 5 for digital,
				// property 1 for analog) get their property 4 or property 12 entry refreshed; for
				// example, a device marked analog has its property 12 entry pushed through
				// beforeReturningData with a null event.
				oacdIterator = oacdRepository.getClientDataEntries();
				if (oacdIterator != null) {
					while (oacdIterator.hasNext()) {
						try {
							OpenAccessClientData oacd = oacdIterator.next();
							WhatDaq wDevice = oacd.getDevice();
							// The list checks below use the bare device name, not this
							// NAME_property form.
							String deviceName=
									wDevice.getDeviceName().trim().toUpperCase()+
									"_"+wDevice.getPropertyIndex();

							if(_digitalAlarmableList.contains(wDevice.getDeviceName().trim().toUpperCase()) &&
									4==wDevice.getPropertyIndex()) {
								this.beforeReturningData(null, oacd, null, 0, null);
							}

							if(_analogAlarmableList.contains(wDevice.getDeviceName().trim().toUpperCase()) &&
									12==wDevice.getPropertyIndex()) {
								this.beforeReturningData(null, oacd, null, 0, null);
							}

						}catch(Throwable t) {
							// A failure on one entry does not stop the scan of the rest.
							t.printStackTrace();
						}
					}

				}
			}catch(Throwable oe) {
				oe.printStackTrace();
			}
		} catch (Throwable t) {
			log.severe("phidgt.update exception:" + t.getMessage());
			// The stack trace is printed only at FINE level or when the exception carries no
			// message text.
			if(log.isLoggable(Level.FINE)
					|| t.getMessage() == null
					|| t.getMessage().trim().length() == 0
					) {
				// print the stack trace if the debug level is enabled
				// or if the exception has no message text
				t.printStackTrace();
			}
		}
	}

	public static synchronized void failOverOPCServer(String name) throws Exception {
	}

	public synchronized void _clientDownloadComplete(boolean downloadInfo) {
	}

	@Override
	public synchronized void clientDownloadComplete(boolean downloadInfo) {
		numDownloadComplete++;
		log.fine(getClass().getName()+": numDownloadComplete="+numDownloadComplete);
		if(_initialized) {
			log.fine(getClass().getName()+": already init, skip numDownloadComplete="+numDownloadComplete);
			return;
		}

		// Makes the first update pass restart every chunk client, and loads the control device and
		// alert list before the mail below uses them.
		Phidgt.doForceRestart(true);
		getParametersFromDB();

		sendmail(Phidgt.alertEmails, "Restart Phidgt OAC:","Restart Phidgt OAC: at "+new java.util.Date());

		// Process-wide jcifs settings, made before update starts the first client.
		Config.setProperty("jcifs.smb.lmCompatibility","5");

		//the host name of this PC as seen in windows explorer
		Config.setProperty("jcifs.netbios.hostname","opcclient");

		oacdRepository = getClientRepository();
		Iterator<OpenAccessClientData> oacdIterator = 
				getClientRepository().getClientDataEntries();

		ArrayList<String> tagList = new ArrayList<String>();
		HashMap<String,ArrayList<String>> groupMap = new 
				HashMap<String,ArrayList<String>>();
		HashMap<String,String> tag2AcnetMap = 
				new HashMap<String,String>();

		// The alarm lists are rebuilt on each full download, while observedList and the static
		// maps keep their earlier entries.
		_analogAlarmableList = 
				new ArrayList<String>();

		_digitalAlarmableList = 
				new ArrayList<String>();

		while (oacdIterator.hasNext())
		{
			OpenAccessClientData oacd = oacdIterator.next();

			WhatDaq d =             oacd.getDevice();
			String deviceName = d.getDeviceName().trim().toUpperCase()
					+"_"
					+ d.getPropertyIndex();

			String rdn = d.getDeviceName().trim().toUpperCase();
			log.info(getClass().getName()+": download acnet name="
					+"|"+deviceName+"|");


			/* analog alarm block */
			if( 1 == 
					d.getPropertyIndex()) {

				_analogAlarmableList.add(rdn);
			}

			/* digital alarm block */
			if( 5 == 
					d.getPropertyIndex()) {

				_digitalAlarmableList.add(rdn);
			}

			// An entry without a foreign device is observed only when it starts with the control
			// or status device name, or with "E:TEST"; for example, with a control device "Z:CTL",
			// the entry "Z:CTL_3" is observed. Other entries are skipped.
			ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);
			if(fd == null) {
				log.fine(getClass().getName()+": download acnet name="
						+"|"+deviceName+"| no FD");

				if(acnetControlDevice != null
						&& acnetControlDevice.trim().length() > 0
						&& deviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase()) 
						||
						(acnetStatusDevice != null
						&& acnetStatusDevice.trim().length() > 0)
						&& deviceName.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())
						) {
					if(! observedList.contains(deviceName)){
						oacd.addObserver(this);
						observedList.add(deviceName);
					}
				}

				if(deviceName.toUpperCase().startsWith("E:TEST")){
					if(! observedList.contains(deviceName)){
						pln("==== adding to observer: "+deviceName);
						oacd.addObserver(this);
						observedList.add(deviceName);
					}
				}
				continue;
			}

			// Every entry with a foreign device is observed, even if its tag fails the parsing
			// below.
			if(! observedList.contains(deviceName)){
				oacd.addObserver(this);
				observedList.add(deviceName);
			}

			String tag = fd.getProcessVariableName();
			String dataType = fd.getForeignDataTypeName();

			log.fine(getClass().getName()+": found acnet name= |"+deviceName+"|");
			log.fine(getClass().getName()+": found new tagName=|"+tag+"|");
			log.fine(getClass().getName()+": found dataType=   |"+dataType+"|");
			// expected tag form: GRP.<group>.TAG.<opc tag>
			if(tag.toUpperCase().startsWith("GRP.")){
				// A split limit of 4 keeps any dots in the OPC tag: "GRP.A.TAG.Ch.Temp" gives
				// group "A" and tag "Ch.Temp". Tags of any other shape are never put in
				// acnetDeviceName2OPCTagMap, so reads of that device return without setting data.
				String[] a = tag.split("\\.",4);
				if(a.length == 4){
					for (int k=0;k<a.length;k++){
						pln("TAG["+k+"]="+a[k]+"|");
					}
					if("TAG".equalsIgnoreCase(a[2])){
						ArrayList<String> gList = groupMap.get(a[1]);
						if(gList == null){
							gList = new ArrayList<String>();
						}
						tag = a[3];
						gList.add(tag);
						groupMap.put(a[1], gList);
						// Keyed by tag, so when two devices share a tag the later one overwrites
						// the earlier, and the chunk loop then gives a server id only to the later
						// device.
						tag2AcnetMap.put(tag,deviceName);

						acnetDeviceName2OPCTagMap
						.put(deviceName, fd);
					}
				}else{
					pln("bad tag?:"+tag+"|");
				}
			}else{
				pln("bad tag?:"+tag+"|");
			}

		}
		// For example, a group "A" of 95 tags gives T_GA_0 with 40 tags, T_GA_1 with 40 and T_GA_2
		// with 15.
		int chunkSize = 40;

		// split each group into tag lists of at most chunkSize tags, one OPC client each
		Iterator<String> i = groupMap.keySet().iterator();

		while(i.hasNext()){
			int chunkCounter=0;
			String group = i.next();
			ArrayList<String> gList = groupMap.get(group);
			ArrayList<String> opcTagList = new ArrayList<String>();
			for(int ii=0;ii<gList.size();ii++){
				String tag = gList.get(ii);
				pln("build _OPCTagListMap:tag="+tag+"|");
				opcTagList.add(tag);
				String key = tag2AcnetMap.get(tag);
				// The id is assigned before the size check, so the 40th tag still belongs to the
				// current chunk. startOPCClient parses the group back out of this
				// "T_G<group>_<chunk>" form.
				String serverId = "T_G"+group+"_"+chunkCounter;
				pln("acnetDeviceName2ServerIdMap.put(\""+key
						+"\", \""+serverId+"\")");
				acnetDeviceName2ServerIdMap.put(key,serverId);
				if(opcTagList.size()>=chunkSize){

					pln("_OPCTagListMap.put(\""+serverId+"\", opcTagList)");
					_OPCTagListMap.put(serverId, opcTagList);
					opcTagList = new ArrayList<String>();
					chunkCounter++;
				}
			}

			// Stores the last, partly filled chunk; a group whose size is an exact multiple of 40
			// leaves nothing here.
			if(opcTagList.size()>0){
				String serverId = "T_G"+group+"_"+chunkCounter;
				pln("_OPCTagListMap.put(\""+serverId+"\", opcTagList)");
				_OPCTagListMap.put("T_G"+group+"_"+chunkCounter, opcTagList);
			}

		}

		if(_initialized) {
			log.info(getClass().getName()+": already started OPC client, skip: numDownloadComplete="+numDownloadComplete);
			return;
		}

		log.info(getClass().getName()+": start periodicUpdater: numDownloadComplete="+numDownloadComplete);


		// With the rate fixed at 1 Hz the period is max(33, 1000/1) = 1000 ms, and the first run
		// comes after 88 ms.
		float updateHz=1;
		try {
			updateHz = Float.parseFloat(updateFreqInHzString);
		}catch(Throwable t) {
			updateHz = 1.0f;
		}
		// the updater always runs at 1 Hz
		updateHz = 1.0f;

		try {
			// Stops any earlier updater so that only one timer calls update.
			periodicUpdater.cancel();
			log.info(getOACName()+" updater cancelled");
		}catch(Throwable t) {

		}
		log.info(getOACName()+" updater starting");
		periodicUpdater = new Timer();
		periodicUpdater.schedule(
				new TimerTask() {
					@Override
					public void run() {
						update();
					}
				},88,(long)Math.max(33,1000/updateHz)
				);

		_initialized=true;
		log.info(getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+
				numDownloadComplete);
	}

	/**
	 * Converts by variant type: booleans give 1 or 0, and floats and doubles are cast, truncating
	 * toward zero (2.9 gives 2, -2.9 gives -2). Any other type must hold an Integer; every failure
	 * is rethrown as a RuntimeException.
	 */
	public static int getIntFromOPCType(OPCClientItem i) {
		try {
			int vt = i.getData().getType();
			int ov=0;

			if (vt == JIVariant.VT_BOOL) {
				ov = (i.getData().getObjectAsBoolean() ? 1 : 0);
			} else if (
					vt ==  JIVariant.VT_I1 ||
					vt ==  JIVariant.VT_I4 ||
					vt ==  JIVariant.VT_I8 ||
					vt ==  JIVariant.VT_INT
					) {
				ov = i.getData().getObjectAsInt();
			} else if (vt ==  JIVariant.VT_I2) {
				ov = i.getData().getObjectAsShort();
			} else if (
					vt ==  JIVariant.VT_UI1 ||
					vt ==  JIVariant.VT_UI2 ||
					vt ==  JIVariant.VT_UI4 ||
					vt ==  JIVariant.VT_UINT
					) {
				ov = i.getData().getObjectAsUnsigned().getValue().intValue();
			}else if (vt ==  JIVariant.VT_R4 || vt ==  JIVariant.VT_R8 ) {
				ov = vt ==  JIVariant.VT_R8 ? (int)i.getData().getObjectAsDouble() : (int)i.getData().getObjectAsFloat();
			}else {
				ov = ((Integer)i.getData().getObject()).intValue();
			}
			return ov;

		}catch(Throwable t) {
			throw new RuntimeException("Fail to return integer from OPC",t);
		}
	}

	@Override
	public int beforeReturningData(DataEvent e,OpenAccessClientData oacd,WhatDaq d,
			int flags, Date time_stamp) {
		WhatDaq wDevice = oacd.getDevice();
		String deviceName = wDevice.getDeviceName().trim().toUpperCase();
		log.fine("beforeReturningData"
				+" deviceName=|"+deviceName+"| DI="+wDevice.getDeviceIndex()+" serviceEvent="+e);
		byte[] data=null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		int oFlag=0;
		// Properties 12 and 4 of this test device return alarmPlaceHolder; its other properties
		// return without setting data.
		if(deviceName.equals("E:TEST3")){
			int p = wDevice.getPropertyIndex();
			if(p== 12 || p== 4){
				oacd.setData(false, oFlag, 0, ToFromBytes.int2bytes(alarmPlaceHolder), timestamp, false);
			}
			return 0;
		}


		// Properties 12 and 4 of the status device read the uptime device's property 12 tag
		// through its chunk client. They write 0 when that read succeeds and 1 when any step
		// throws, such as a missing mapping, client or item. Other properties fall through to the
		// normal lookup.
		if(acnetStatusDevice != null
				&& acnetStatusDevice.trim().length() > 0
				&& deviceName.toLowerCase().startsWith(acnetStatusDevice.toLowerCase())){
			log.fine("beforeReturningData");
			int p = wDevice.getPropertyIndex();
			if(p== 12 || p== 4){//analog
				try{
					String key = acnetUptimeDevice.toUpperCase()+"_"+12;
					ForeignDevice fd = acnetDeviceName2OPCTagMap.get(key);
					String serverId = acnetDeviceName2ServerIdMap.get(key);
					int opcUptime = getIntFromOPCType(opcclientMap.get(serverId).
							getItem(fd.getProcessVariableName()));
					oacd.setData(false, oFlag, 0,
							ToFromBytes.int2bytes(0), timestamp, false);
					log.fine("beforeReturningData:246090 OK");
				}catch(Throwable t){
					t.printStackTrace();
					log.warning("beforeReturningData:246090:exception:"+t.getMessage());
					oacd.setData(false, oFlag, 0,
							ToFromBytes.int2bytes(1), timestamp, false);
				}
				return 0;
			}
		}

		/* acnetDevice */
		String key= wDevice.getDeviceName().trim().toUpperCase()
				+"_"+wDevice.getPropertyIndex();

		// Devices with no parsed tag return without calling setData.
		if(! acnetDeviceName2OPCTagMap.containsKey(key)) return 0;
		String serverId = acnetDeviceName2ServerIdMap.get(key);
		log.fine("Dev2Thread: thread="+serverId+
				" device="+key);

		// Reached when the tag mapping exists but the chunk loop gave the device no server id.
		if(serverId == null
				|| serverId.trim().length() == 0
		){
			pln("acnetDeviceName2ServerIdMap.get(name)"
					+" returns no thread for device="+key+"|, prob codeing error");
			oacd.setData(false, oFlag | AcnetErrors.DAE_NOVA_PHIDGT_UNAVAIL, 0, data, timestamp, false);
			return 0;
		}

		// The client exists only once update has started it, so reads before the first successful
		// start report unavailable.
		OPCClient opcclient=opcclientMap.get(serverId);
		if(opcclient == null || ! opcclient.isAlive()){
			log.fine("opcclient is missing:"
					+" thread="+serverId
					+" device="+key);
			oacd.setData(false, oFlag | AcnetErrors.DAE_NOVA_PHIDGT_UNAVAIL, 0, data, timestamp, false);
			return 0;
		}

		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(key);
		int opcType=-1;
		String dabbelDataType="unknown";

		// Only properties 4, 13 and 12 read a value; properties 1 and 3 only log, and any other
		// property logs a warning, and none of these set data.
		switch(wDevice.getPropertyIndex()){
		case 1: //analog alarm
		{
			log.fine("ANALOG_ALARM_BLOCK is not implemented:"
					+" thread="+serverId
					+" device="+key);
			break;
		}
		case 3: //control
		{
			log.fine("CONTROL is not implemented:"
					+" thread="+serverId
					+" device="+key);
			break;
		}
		case 4: //digital alarm
		case 13: //digital status properties
		case 12: //read analog property scaled
		{
			try {
				dabbelDataType="unknown";
				String tag = fd.getProcessVariableName();
				log.fine("FD PV name="+tag+"|");
				// Keeps what follows the first ".TAG.", found without regard to case;
				// "GRP.A.TAG.Ch.Temp" gives "Ch.Temp", the form stored in the chunk's tag list.
				tag = tag.substring(tag.toUpperCase().indexOf(".TAG.")+5);
				log.fine("tag name="+tag+"|");
				OPCClientItem opcItem = opcclient.getItem(tag);
				JIVariant jiv = opcItem.getData();
				if(jiv == null){
					log.fine("data is missing:"
							+" thread="+serverId
							+" device="+key);
					oFlag |= AcnetErrors.DAE_NOVA_PHIDGT_BAD_DATA;
					oacd.setData(false, oFlag, 0, null, timestamp, false);
					return 0;
				}
				opcType=jiv.getType();
				float f=0.0f;
				// A non-empty variant is converted by the foreign data type, which defaults to
				// float when blank.
				if (opcType != JIVariant.VT_EMPTY) {
					dabbelDataType=fd.getForeignDataTypeName();
					if (dabbelDataType == null || dabbelDataType.trim().length()==0) {
						dabbelDataType="float";
					}
					dabbelDataType=dabbelDataType.trim().toUpperCase();
					// Also taken for any tag ending in "_array", whatever its declared type; it
					// needs Double elements, and oacd must be an
					// OpenAccessClientReadingSettingData.
					if ("double_array".equalsIgnoreCase(dabbelDataType) 
							|| tag.toLowerCase().endsWith("_array")) {
						Double[] doubleArray = (Double[])jiv.getObjectAsArray().getArrayInstance();
						double[] arrayInt = new double[doubleArray.length];
						for(int ii=0; ii<arrayInt.length;ii++){
							arrayInt[ii] = doubleArray[ii].doubleValue();
						}
						((OpenAccessClientReadingSettingData) oacd).putScaled(0,arrayInt);
						break;

					}
					if ("int".equalsIgnoreCase(dabbelDataType) 
							|| "integer".equalsIgnoreCase(dabbelDataType)) {
						int i=getIntFromOPCType(opcItem);
						log.fine("update int:"
								+" device="+key
								+" value="+i);
						oacd.setData(false, oFlag, 0, ToFromBytes.int2bytes(i), timestamp, false);
					} else if ("double".equalsIgnoreCase(dabbelDataType)) {
						f = (float)opcItem.getData().getObjectAsDouble();
						log.fine("update double:"
								+" device="+key
								+" value="+f);
						oacd.setData(false, oFlag, 0, ToFromBytes.float2bytes(f), timestamp, false);
					} else if ("float".equalsIgnoreCase(dabbelDataType)) {
						f = opcItem.getData().getObjectAsFloat();
						log.fine("update float:"
								+" device="+key
								+" value="+f);
						oacd.setData(false, oFlag, 0, ToFromBytes.float2bytes(f), timestamp, false);
					} else if ("boolean".equalsIgnoreCase(dabbelDataType)) 
					{
						int k=0;
						if(opcType == JIVariant.VT_BOOL) {
							k= opcItem.getData().getObjectAsBoolean() ? 1 : 0;
						}else{
							try {
								k= opcItem.getData().getObjectAsInt();
							}catch(Throwable eInt) {
								eInt.printStackTrace();
								k= opcItem.getData().getObjectAsShort();
							}
							k = (k>0? 1 : 0);
						}
						log.fine("update boolean:"
								+" device="+key
								+" value="+k);
						oacd.setData(false, oFlag, 0, ToFromBytes.int2bytes(k), timestamp, false);
					} else if("int_array".equalsIgnoreCase(dabbelDataType)){
						Object o = jiv.getObjectAsArray().getArrayInstance();
						Double[] arrayObject = (Double[])o;
						int[] arrayInt = new int[arrayObject.length];
						for(int ii=0; ii<arrayInt.length;ii++){
							arrayInt[ii] = arrayObject[ii].intValue();
							((OpenAccessClientReadingSettingData) oacd).putRaw(ii,arrayInt[ii]);
						}
					} else {
						log.warning("not implemented data type: device="+key+" type=|"+dabbelDataType+"|");
					}
				} else {
					log.fine("data type is empty:"
							+" thread="+serverId
							+" device="+key);
					oFlag |= AcnetErrors.DAE_NOVA_PHIDGT_BAD_DATA;
					oacd.setData(false, oFlag, 0, null, timestamp, false);
					return 0;
				}
			}catch(Throwable t) {
				oFlag |= AcnetErrors.DAE_NOVA_PHIDGT_UNAVAIL;
				oacd.setData(false, oFlag, 0, null, timestamp, false);
				log.severe("exception when reading"
						+" dev=|"+key+"|"
						+" dabbelDataType=|"+dabbelDataType+"|"
						+" opcType="+opcType+": "+t.getMessage());
				if(log.isLoggable(Level.FINE))
					log.log(Level.SEVERE,"exception when reading"
							+" dev=|"+key+"|"
							+" dabbelDataType=|"+dabbelDataType+"|"
							+" opcType="+opcType+": "+t.getMessage(),t);
			}
			break;
		}
		default:
			log.warning("Unknown property "+wDevice.getPropertyIndex()+" for "+key);
		}

		return 0;

	}

	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd,WhatDaq d,
			int i, int j, byte[] data, Date time_stamp) {
		log.fine("beforeUserSettingData");
		int ofi = d.getPropertyIndex();
		String deviceName=oacd.getDevice().getDeviceName().trim().toUpperCase()+
				"_"+ofi;
		String rdn=d.getDeviceName().trim().toUpperCase();

		if(ofi == 5){
			pln("digital alarm download: "+deviceName+" rdn="+rdn);
			for(int z=0;z<data.length;z++){
				pln("alarm d["+z+"]="+Integer.toHexString(data[z]&0xff));
			}
			return 0;
		}
		if(ofi == 1){
			pln("analog alarm download: "+deviceName+" rdn="+rdn);
			for(int z=0;z<data.length;z++){
				pln("alarm d["+z+"]="+Integer.toHexString(data[z]&0xff));
			}
			return 0;
		}

		// Matches the whole device name without regard to case, unlike the prefix match used at
		// download, and applies to every property of that device.
		if(oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)){
			try{
				int iii=ToFromBytes.bytes2int(data);
				pln("acnetControlDevice setting int:"+deviceName+" rdn="+rdn
						+" setting="
						+iii);
				pln("acnetControlDevice cmd="+CMD_MAP.get(iii));

				switch(iii){
				// Ends the process with status 100 right after starting the mail thread, so the
				// break below is not reached.
				case CMD_FORCE_RESTART:
					doForceRestart(true);
					getParametersFromDB();
					System.out.println("******************************* DAE restart ********************");
					sendmail(alertEmails,"Shutdown Phidgt OAC:","Shutdown Phidgt OAC: at "+new java.util.Date());
					System.exit(100);
					break;
				// Clearing _initialized lets the next download completion rebuild the maps and the
				// timer.
				case CMD_FORCE_DOWNLOAD:
				case CMD_FORCE_FAIL_OVER:
					System.out.println("********************** Mark "+getOACName()+" to FORCE DOWNLOAD ********************");
					_initialized=false;
					OpenAccessClientService.getOpenAccessClientService(
							getClient()
							).additionalDownload(null, true);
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
				// Any other integer is kept for the E:TEST3 reads.
				default:
					alarmPlaceHolder = iii;

				}


			}catch(Throwable t){

				System.out.println("Exception when setting control device:"+Phidgt.acnetControlDevice+"|");
				t.printStackTrace();
			}
			return 0;
		}

		if(! acnetDeviceName2OPCTagMap.containsKey(deviceName)) {
			log.warning("before user setting warning: no name found in acnetDev map:"+deviceName+" rdn="+rdn);
			return 1;
		}

		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(deviceName);
		String tag = fd.getProcessVariableName();
		String dabbelDataType=fd.getForeignDataTypeName();

		log.fine("before1 setting: name found in acnetDev map:"+deviceName+" rdn="+rdn
				+" tag="+tag
				+" len="+data.length);
		if (dabbelDataType == null || dabbelDataType.trim().length() == 0) {
			dabbelDataType="Float";
		}
		
		try{
			// With no server id or no started client this yields null, and the doSetting call then
			// throws into the catch below.
			OPCClient opcclient =opcclientMap
					.get(acnetDeviceName2ServerIdMap.get(deviceName));
			if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
				int iii=ToFromBytes.bytes2int(data);
				log.fine("before setting int:"+deviceName+" rdn="+rdn
						+" tag="+tag
						+" setting="
						+iii);
				opcclient.doSetting(tag, iii);
				return 0;

			} else if ("float".equalsIgnoreCase(dabbelDataType)) {
				float teee=ToFromBytes.bytes2float(data);
				log.fine("before setting float:"+deviceName+" rdn="+rdn
						+" tag="+tag
						+" setting="
						+teee);
				opcclient.doSetting(tag, teee);
				return 0;

			} else if ("double".equalsIgnoreCase(dabbelDataType)) {
				// Decoded as a 4-byte float and widened, matching reads, which send double tags as
				// 4-byte floats.
				double dlbl=ToFromBytes.bytes2float(data);
				log.fine("before setting double:"+deviceName+" rdn="+rdn
						+" tag="+tag
						+" setting="
						+dlbl);
				opcclient.doSetting(tag, dlbl);
				return 0;

			} else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
				// Any nonzero integer writes true.
				int lliii=ToFromBytes.bytes2int(data);
				log.fine("before setting boolean:"+deviceName+" rdn="+rdn
						+" tag="+tag
						+" setting="
						+lliii);
				opcclient.doSetting(tag, lliii != 0);
				return 0;
			}
			log.warning("Device"+deviceName+":"+"Unknown data type=|"+dabbelDataType);
			return AcnetErrors.DAE_NOVA_PHIDGT_UNAVAIL;

		}catch(Throwable t) {
			log.log(Level.SEVERE,"Exception when doSetting: Device"+deviceName+":"+t.getMessage(),t);
			return AcnetErrors.DAE_NOVA_PHIDGT_UNAVAIL;
		}

	}

	/**
	 * Loads settings from the first active row, by opc_server_seq, whose oac_name matches the
	 * oacId prefix through SIMILAR TO with "%". When no row is found or the query fails, the
	 * static fields keep their earlier values; the update rate is read into a local that is only
	 * printed.
	 */
	public static  void getParametersFromDB() {
		ResultSet resultset = null;
		String adidServer=null;
		String adidUser=null;
		String adidPass=null;
		String adidDB=null;

		pln("======= getParametersFromDB ==========");
		try {
			/* the oac name starts with the oac id */
			resultset = DbServer.getDbServer( "adbs" ).executeQuery( "SELECT * FROM youj."
					+ "opc_acl where oac_name similar to " +
					DbServer.PQLQuote(oacId+"%")+
					" and active_flag = TRUE"
					+ " order by opc_server_seq"
					);
			if(resultset.next()){
				String u=null,s=null,progID=null,description=null;
				opcServer=resultset.getString("opc_server_name");
				opcServerId=0;
				try{
					// A non-numeric or missing id leaves opcServerId at 0.
					opcServerId=Integer.parseInt(resultset.getString("opc_server_id"));
				}catch(Throwable tMore){}


				u=resultset.getString("username");
				progID=resultset.getString("prog_id");
				description=resultset.getString("heartbeat_tag");
				String updateFreqInHzString=resultset.getString("update_freq_in_hz");
				acnetControlDevice =resultset.getString("acnet_control_device");
				alertEmails=resultset.getString("alert_emails");


				pln("opc_acl for "+oacId+":" + "s=" + opcServer + "| u=" + u 
						+ "| progID="+progID
						+ "|");
				pln("opc_acl for "+oacId+":" + "s=" + opcServer + "| opcServerId=" + opcServerId);

				pln("heartbeat_tag=" + description 
						+ "| updateFreq="+updateFreqInHzString
						+ "| acnetControlDevice="+acnetControlDevice+"|");
				pln("alertEmails="+alertEmails+"|");

			}
		}catch (SQLException s) {
			log.log(Level.SEVERE,oacId+":1: "+s.getMessage(),s);
		}catch (Exception e) {
			log.log(Level.SEVERE,oacId+":2: "+e.getMessage(),e);
		}
		// The result set is closed in every path, including after a query failure.
		try {
			if (resultset != null)
				resultset.close();
		}catch (Exception e) {
			log.fine(oacId+": - closing"+e.getMessage());
			e.printStackTrace();
		}
	}

	/* this is for each instance */
	public static  OPCClient startOPCClient(
			String id, ArrayList<String> opcTagList
			) {

		// Looks up the access row for one chunk and builds its client; it throws when the access
		// data is incomplete and returns null when construction fails.
		ResultSet resultset = null;
		String user=null;
		String pass=null;
		String progID=null;
		String description=null;
		String oacName = null;
		try{
			// the id has the form T_G<group>_<chunk>
			String inID=id;
			// Takes the text between the "T_G" prefix and the last underscore, so "T_GA_B_1" gives
			// group "A_B".
			inID=inID.substring(3, inID.lastIndexOf("_"));

			oacName = oacId+"_"+inID;
			String sql = "SELECT * FROM youj."
					+ "opc_acl where oac_name = " +
					DbServer.PQLQuote( oacName )+
					" and active_flag = TRUE"
					+ " order by opc_server_seq LIMIT 1";

			resultset = DbServer.getDbServer( "adbs" ).executeQuery(sql		);
			pln("lookup OPC server: sql=\n"+sql);

			/* for each thread, find the active opc server */
			if(resultset.next()){
				opcServer=resultset.getString("opc_server_name");
				opcServerId=0;
				try{
					opcServerId=Integer.parseInt(resultset.getString("opc_server_id"));
				}catch(Throwable tMore){}


				user=resultset.getString("username");
				// The stored password is decrypted with the phrase from the same row.
				pass=AESEncryptor.decrypt(resultset.getString("password"),resultset.getString("phrase"));
				progID=resultset.getString("prog_id");
				description=resultset.getString("heartbeat_tag");
				String updateFreqInHzString=resultset.getString("update_freq_in_hz");
				acnetControlDevice =resultset.getString("acnet_control_device");


				pln("opc_acl for "+oacId+":" + "s=" + opcServer + "| u=" + user 
						+ "| progID=" + progID + "|");
				pln("opc_acl for "+oacId+":" + "s=" + opcServer + "| opcServerId=" + opcServerId);
				pln("heartbeat_tag=" + description
						+ "| updateFreq=" + updateFreqInHzString
						+ "| acnetControlDevice="+acnetControlDevice+"|"
						);

			}
		}catch (SQLException s) {
			log.log(Level.SEVERE,oacId+":serverId="+id+" get acl 1: "+s.getMessage(),s);
		}catch (Exception e) {
			log.log(Level.SEVERE,oacId+":serverId="+id+" get acl 2: "+e.getMessage(),e);
		}


		try {
			if (resultset != null)
				resultset.close();
		}catch (Exception e) {
			log.fine(oacId+": get acl - closing"+e.getMessage());
			e.printStackTrace();
		}
		// user, pass and progID are locals, so a missing row always fails this check, while
		// opcServer is shared and may still hold the name from an earlier lookup.
		if(opcServer == null
				|| opcServer.trim().length() == 0
				|| user == null
				|| user.trim().length() == 0
				|| pass == null
				|| pass.trim().length() == 0
				|| progID == null
				|| progID.trim().length() == 0
				){
			throw new IllegalArgumentException("opc acl is not available");
		}else{
			OPCClient opcclient =null;
			try {
				// A construction failure is logged and mailed, and null is returned; update then
				// leaves the map entry unchanged.
				opcclient = 
						new OPCClient(
								id,
								opcServer, user, pass, progID
								,opcTagList,description
								);

				opcclient.setAutoUpdate(autoUpdateData);
				opcclient.doDebugTiming(true);
				log.info("OPCClient created:autoUpdateData="+autoUpdateData);
				log.info("OPCClient initialized");
				return opcclient;

			}catch(Throwable t) {
				log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable"+t.getMessage(),t);
				sendmail(alertEmails,"Restart Phidgt:"+id+" failed",t.getMessage());
				return null;		
			}

		}

	}
	/**
	 * Always true; the setter below ignores its argument, and neither one touches the static
	 * autoUpdateData.
	 */
	public boolean isAutoUpdateData() {
		return true;
	}
	public void setAutoUpdateData(boolean autoUpdateData) {
	}
	/**
	 * Returns at once when the second argument is blank; otherwise it sends the message on a new
	 * thread named "sendmail" and discards any exception, so callers never wait for or see a send
	 * failure.
	 */
	public static void sendmail(String recipients,String _to, String _subject ,String _bodyOfText ){
		if(_to == null || _to.trim().length() ==0) return;
		final String to = recipients;
		new Thread(new Runnable(){
			public void run(){
				try{
					Thread.currentThread().setName("sendmail");
					TextMessage newMessage = new TextMessage(_to);
					//  Set the subject line
					newMessage.setSubject(_subject);
					//  Set the text of the message
					newMessage.setMessageText(_bodyOfText);
					//  Send the message
					newMessage.send();
				}catch(Exception e){

				}
			}
		}).start();


	}
	public static void sendmail(String to, String subject ,String bodyOfText ){
	}

	/**
	 * The static thisClient always points at the most recently constructed instance.
	 */
	public Phidgt(OpenAccessClient oc) {
		super(oc);
		thisClient=this;
	}
	/**
	 * Simple class name in upper case, "PHIDGT" for this class; a subclass gets its own name.
	 */
	public String getOACName() {
		String n = getClass().getName();
		n=n.substring(n.lastIndexOf('.')+1);
		return n.toUpperCase();
	}
	static final String oacName="PHIDGT";

	static Phidgt thisClient=null;
	/**
	 * Builds a new instance for the host client named PHIDGT on each call, instead of returning
	 * thisClient.
	 */
	public static Phidgt getPhidgt() {
		return new Phidgt(OpenAccessHost.getClient(oacName));
	}

}
