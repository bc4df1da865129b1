/*
 * Bridges OPC server tags to open access client readings and settings. clientDownloadComplete must
 * run first: it loads settings from the database and observes the downloaded entries. It maps each
 * "NAME_propertyIndex" key to its ForeignDevice and to a connection key, splits each group's tags
 * into lists of at most 40, and starts a Timer that calls update. update creates or restarts one
 * OPCClient per connection key in opcclientMap, then re-pushes alarm-able readings.
 * beforeReturningData copies cached OPC values into entries, and beforeUserSettingData writes
 * settings back or runs control commands, mostly through static shared state.
 */
package gov.velvetro.controls.daq.oac.clients.utlopc;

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


public class Utlopc extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver {
    /**
     * Changed only by setClassBugs, which also steps verbose and the logger level; the stored
     * value does not tell which level resulted.
     */
    static boolean classBugs = true;
    static boolean _initialized = false;

    static int numReportStatistics = 0;
    static int numStub = 0;
    /**
     * Counts every clientDownloadComplete call, including those that return early; it only appears
     * in log text.
     */
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;

    /**
     * Wall-clock millis of the latest restart attempt made by update; stays -1 until the first
     * one.
     */
    static long _opcDeadTime = -1;

    /**
     * Read once at the start of each update pass; set true by clientDownloadComplete and
     * CMD_FORCE_RESTART, cleared by update when it restarts a connection.
     */
    static boolean _forceRestart = false;
	/**
	 * Compared against device names in clientDownloadComplete and beforeUserSettingData; the empty
	 * default disables the prefix match there. Refreshed from the acnet_control_device column.
	 */
	static String acnetControlDevice = "";
	/**
	 * Name prefix of the status device served by beforeReturningData; the empty default turns that
	 * branch off.
	 */
	static String acnetStatusDevice = "";
	/**
	 * Device whose property-12 tag is read as a probe whenever the status device is read.
	 */
	static String acnetUptimeDevice = "";
	static String alertEmails = "";
	/**
	 * Kept as database text; clientDownloadComplete parses it into the timer period and falls back
	 * to 1 Hz when it is null or not a number.
	 */
	static String updateFreqInHzString = null;

	/**
	 * Written by both getParametersFromDB and startOPCClient, so it holds the server name from
	 * whichever lookup ran last.
	 */
	static String opcServer = null;
	static int opcServerId = 0;
	static String oacId = "Utlopc";

	/**
	 * Counts connects of the connection key visited first in each update pass; beforeReturningData
	 * serves it as the value of devices whose name contains CONN.
	 */
	static int nConnection1stThread = 0;
	static public int getnConnection1stThread() {
		return nConnection1stThread;
	}
	static public void setnConnection1stThread(int nConnection1stThread) {
		Utlopc.nConnection1stThread = nConnection1stThread;
	}

	/**
	 * Kept in the range 1 to 3 by setClassBugs: 3 means FINE, 2 INFO and 1 WARNING.
	 */
	public static int verbose = 2;

	/**
	 * Live OPC connection per connection key of the form T_G<group>_<index>; update stores a
	 * client here only after it reports alive.
	 */
	static ConcurrentHashMap<String,OPCClient> opcclientMap = new ConcurrentHashMap<String,OPCClient>();
    /**
     * Number of restart attempts per connection key; the counter is created on the first attempt.
     */
    static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Keyed by the upper-cased device name, "_" and the property index, for example "X:PUMP_12".
     * Only entries whose PV name has the GRP.<group>.TAG.<tag> shape are stored, and this key set
     * decides which entries are read and set through OPC.
     */
    protected static HashMap<String,ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String,ForeignDevice>();
    /**
     * Same key as the tag map; the value is the connection key whose OPCClient holds that device's
     * tag.
     */
    protected static HashMap<String,String> acnetDeviceName2ServerIdMap = new HashMap<String,String>();
    /**
     * Keys already registered as observers, so a repeated download does not add this object twice
     * to the same entry.
     */
    static ArrayList<String> observedList = new ArrayList<String>();

   	/**
   	 * Stays null until clientDownloadComplete sets it; update depends on it for both of its walks
   	 * over the entries.
   	 */
   	protected OpenAccessClientDataRepository oacdRepository = null;

    static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
    static long lastActiveReadMapScanTime = 0L;

    /**
     * Connection key to the list of at most 40 tag names its OPCClient subscribes to; built by
     * clientDownloadComplete and the source of the keys update walks.
     */
    static HashMap<String,ArrayList<String>> _OPCTagListMap = new HashMap<String,ArrayList<String>>();


    // a list of tags that are "incremental"
    private ArrayList<String> _incrementalTagList = new ArrayList<String>();

    /**
     * Upper-cased names of devices downloaded with property 1; update refreshes their property-12
     * entries each pass.
     */
    private ArrayList<String> _analogAlarmableList  = new ArrayList<String>();
    /**
     * Upper-cased names of devices downloaded with property 5; update refreshes their property-4
     * entries each pass.
     */
    private ArrayList<String> _digitalAlarmableList = new ArrayList<String>();

    /**
     * Handed to every new OPCClient through setAutoUpdate in startOPCClient.
     */
    private static boolean autoUpdateData = true;
    
    /**
     * Set to 0 after each update pass finishes its restart loop.
     */
    public static int opcStatus = 0;
    /**
     * Either 0 or 1: raised to 1 once the first connection key has connected more than once,
     * cleared when that key is found alive; served as the value of devices whose name contains
     * ALRM.
     */
    public static int alarmPlaceHolder = 0;

    public static int getAlarmPlaceHolder() {
		return alarmPlaceHolder;
	}

	public static void setAlarmPlaceHolder(int alarmPlaceHolder) {
		Utlopc.alarmPlaceHolder = alarmPlaceHolder;
	}

	public static final int CMD_FORCE_RESTART      = 9999; // cause the OAC to exit so the DAE restarts
    public static final int CMD_FORCE_FAIL_OVER    = 9998; // handled the same as CMD_FORCE_DOWNLOAD
    public static final int CMD_FORCE_DOWNLOAD     = 9997; // request a new download
    
    public static final int CMD_LOG_LEVEL_WARN = 1; // cause the logging to switch to WARNING
    public static final int CMD_LOG_LEVEL_INFO = 2; // cause the logging to switch to INFO
    public static final int CMD_LOG_LEVEL_FINE = 3; // cause the logging to switch to FINE

    /**
     * Command code to name, used only to print which command arrived on the control device.
     */
    public static final HashMap<Integer,String> CMD_MAP = new HashMap<Integer,String>();

	static Logger log = Logger.getLogger("Utlopc");
	/**
	 * The handler passes FINE and above while the logger starts at INFO, so the logger level alone
	 * decides what this handler prints; setClassBugs and the control commands change only the
	 * logger.
	 */
	static  Handler logHandler = new ConsoleHandler();
	static {
	    CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
	    CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
	    CMD_MAP.put(CMD_FORCE_DOWNLOAD, "CMD_FORCE_DOWNLOAD");
	    CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
	    CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
	    CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
 
		// A failure here is printed and swallowed so class initialization still completes and the
		// command map stays filled.
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
		}
		catch(Throwable t) {
			System.out.println("static setup log exception:" + t.getMessage());
			t.printStackTrace();
		}
	}

	/**
	 * Steps verbose up for true and down for false and wraps: from 3, true gives 4 which becomes 1
	 * (WARNING); from 1, false gives 0 which becomes 3 (FINE).
	 */
	public static void setClassBugs(boolean _classBugs) {
	    if(_classBugs) {
	        verbose++;
	    }
	    else {
	        verbose--;
	    }
        if(verbose > 3) {
            verbose = 1;
        }
        if(verbose < 1) {
            verbose = 3;
        }
        System.out.println("setVerboseLevel=" + verbose);
        
        if(verbose == 3) {
            log.setLevel(Level.FINE);
            System.out.println("setLogLevel=FINE");
        }
        else if(verbose == 2) {
            log.setLevel(Level.INFO);
            System.out.println("setLogLevel=INFO");
        }
        else if(verbose == 1) {
            log.setLevel(Level.WARNING);
            System.out.println("setLogLevel=WARNING");
        }
        else {
            System.out.println("invalid verbose level. no logLevel change");
        }
		classBugs = _classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Replaced with a new Timer in clientDownloadComplete after the old one is cancelled, because
	 * a cancelled java.util.Timer cannot schedule again.
	 */
	Timer periodicUpdater = new Timer();
	/**
	 * Points at the most recently constructed instance; the constructor overwrites it each time.
	 */
	static Utlopc thisClient = null;

	static final String oacName = "UTLOPC";

	/**
	 * Clears the static instance reference when the collector finalizes this object.
	 */
	public void finalize() {
		pln("finalize called()");
		thisClient = null;
	}

	public DataSource getClientDownloadSource() {
		pln("getClientDownloadSource");
		return null;
	}
	/**
	 * returns the client's statistics report.
	 */

	public String clientStatistics() {
		pln("clientStatistics()");
		return reportStatistics();
	}

	protected static void pln (Object s) {
		System.out.println(s);
    }

    static public ConcurrentHashMap<String, Long> getActiveReadMap(){
			return activeReadMap;
	  }

	  public static void setActiveReadMap(ConcurrentHashMap<String, Long> activeReadMap){
			Utlopc.activeReadMap = activeReadMap;
	  }
	  public static long getLastActiveReadMapScanTime(){
			return lastActiveReadMapScanTime;
	  }

	  public static void setLastActiveReadMapScanTime(long lastActiveReadMapScanTime){
			Utlopc.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	  }
	  /**
	   * Returns null for a connection key that clientDownloadComplete did not create.
	   */
	  public ArrayList<String> getOPCTagList(String tag){
			return _OPCTagListMap.get(tag);
	  }

	    /**
	     * A null argument is replaced by an empty list, so getIncrementalTagList never returns
	     * null.
	     */
	    public void setIncrementalTagList(ArrayList<String> list) {
	        _incrementalTagList = list;
	        if(_incrementalTagList == null) {
	            _incrementalTagList = new ArrayList<String>();
	        }
	    }
	    public ArrayList<String> getIncrementalTagList() {
	        return _incrementalTagList;
	    }

	    public static long getOPCDeadTime() {
	        return _opcDeadTime;
	    }
	    public static void setOPCDeadTime(long l) {
	        _opcDeadTime = l;
	    }

	    public static boolean forceRestart() {
	        return _forceRestart;
	    }

	     /**
	     * set _forceRestart.
	     * _forceRestart causes the next update to restart the OPC clients.
	     */

	    public static void doForceRestart(boolean flag) {
	        _forceRestart = flag;
	    }

	    /**
	     * Runs on the Timer thread each period. First it walks every connection key and, when the
	     * force flag is set or the client is missing or dead, shuts the old client down, marks
	     * mapped property 4, 12 and 13 entries unavailable, waits one second and starts a new
	     * client with the key's tag list. Then it pushes the alarm-able readings through
	     * beforeReturningData. A failure for one key is logged and the loop moves to the next key.
	     */
	    protected void update() {
	        OPCClient opc = null;
	        String tag = null;
	        Iterator oacdIterator = null;

	        Timestamp start = new Timestamp(System.currentTimeMillis());
	        log.fine("OPC(" + getOACName() + ")updater run at " + start);
			try {
				// A fresh iterator per pass; null means nothing is downloaded yet, so the pass
				// ends without touching any connection.
				oacdIterator = oacdRepository.getClientDataEntries();
				if(oacdIterator==null){			  
				    log.fine("oacdIterator null, no updating");
				    return;
				}
				// index follows the HashMap's key iteration order; the key at index 0 is the one
				// whose connects are tallied in nConnection1stThread.
				int index = 0;			
	            // Read once so every key in this pass sees the same value, even though
	            // doForceRestart(false) runs inside the loop.
	            boolean forced = forceRestart();
	            Iterator<String> itr = _OPCTagListMap.keySet().iterator();
	            while(itr.hasNext()){
	          	tag = null;
		  		try {
		          tag = itr.next();
		          opc = opcclientMap.get(tag);
		  	     // restart the opc connection if it is down or a restart is forced.
		  	     if(forced || opc == null || !opc.isAlive()) {
		      	      // When forced, a client that may still be running is shut down here, with
		      	      // its own catch so a failed shutdown does not stop the restart.
		      	      if(forced) {
		      	          if(opc != null) {
		      	              try {
		      	                  log.warning("shutting down " + opc.getServerId());
		      	                  opc.shutdown();
		      	              }
		      	              catch(Throwable t2) {
		      	                  log.severe("Unable to shutdown " + opc.getServerId());
		      	                  t2.printStackTrace();
		      	              }
		      	          }
		      	      }
		      	      // While a key is down, every downloaded entry whose key is in the tag map
		      	      // and whose property is 4, 12 or 13 gets the unavailable status from
		      	      // AcnetErrors with no data, so readers see an error rather than a stale
		      	      // value.
		      	      while(oacdIterator.hasNext()) {
		      	          OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
		      	          WhatDaq di = oacd.getDevice();
		      	          String name = di.getDeviceName().trim().toUpperCase() + "_" + di.getPropertyIndex();
		      	          if(!acnetDeviceName2OPCTagMap.containsKey(name)) {
		      	              continue;
		      	          }
		      	          switch(di.getPropertyIndex()) {
		      	              case 4:
		      	              case 12:
		      	              case 13:
		      	                  // return discrete data quality error.
		      	                  oacd.setData(false, AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL, 0, null, start, false);
		      	                  break;
		      	              default:
		      	                  break;
		      	          }
		      	      }

		      	      // Creates the counter on the first restart of this key, then counts the
		      	      // attempt.
		      	      if(retryCountMap.get(tag)==null){
		  	             retryCountMap.put(tag, new AtomicInteger());
		      	      }
		      	      retryCountMap.get(tag).getAndIncrement();

		      	      // Records when the outage was seen; getOPCDeadTime exposes this value.
		      	      setOPCDeadTime(System.currentTimeMillis());
		      	      log.warning("UTLOPC: opc down, re-establish");
		  		
		      	      if(opc != null) {
		              	opc.shutdown();
		          	  }
		      	      opc = null;
		      	      
		      	      Object mutex = null;
		      	      {
		      	          log.fine("UTLOPC: opc down, pause 1 sec");
		  		        // The sleep runs on the timer thread, so each restarted key lengthens the
		  		        // pass by a second; with fixed-delay scheduling the next run starts a full
		  		        // period after this pass ends.
		  		        Thread.sleep(1000);
		          		log.fine("UTLOPC: opc down, re-start opcclient");
		          		// The flag is cleared within the first restarted key. Later keys in the
		          		// same pass still restart, as it was read at the pass start.
		          		doForceRestart(false);
		          		// Only the first key counts connects. The initial connect makes the count
		          		// 1 with no alarm; a second connect makes it 2 and raises alarmPlaceHolder
		          		// to 1.
		          		if(index==0){
		          		    nConnection1stThread++;
		          		    Utlopc.setnConnection1stThread(nConnection1stThread);
		          		    System.out.println("Re-connect to Siemens server "+tag+" nConnect="+nConnection1stThread+" at "+new java.util.Date());
		          		    if(nConnection1stThread>1){
		          		        alarmPlaceHolder = 1;
		          		        setAlarmPlaceHolder(alarmPlaceHolder);
		          		    }
		          		}

		      	          // startOPCClient throws when its database row is incomplete; the catch
		      	          // below logs it, and since nothing was stored the key is retried next
		      	          // pass.
		      	          opc = startOPCClient(tag,getOPCTagList(tag));
		      	          // A client that failed to connect is not stored, so the key still looks
		      	          // missing and is retried on the next pass.
		      	          if(opc != null && opc.isAlive()) {
		      	              opcclientMap.put(tag, opc);
		                	log.fine("UTLOPC: opc down, re-start opcclient OK");
		  		      	    }
		      	          log.fine("UTLOPC: opc re-start client done");
		      	      }
		              }
		      	    else {
		              // The first key being alive clears the alarm raised by repeated reconnects.
		              if(index == 0) {
		                alarmPlaceHolder = 0;
		      	        setAlarmPlaceHolder(alarmPlaceHolder);
		      	      }
		          }
		      }
		      catch(Throwable t) {
		      	    // Failures are caught per key so the remaining keys are still checked; index
		      	    // still advances after the catch.
		      	    log.log(Level.SEVERE, tag + ": startOPCClient failed", t);
		      }
					index++;
	            }
	            opcStatus = 0;
	            try {
	                // Second walk over all entries with a new iterator; each entry has its own
	                // catch so one bad entry does not stop the rest.
	                oacdIterator = oacdRepository.getClientDataEntries();
	                if(oacdIterator != null) {
	                    while(oacdIterator.hasNext()) {
	                        try {
	                        OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
	                        WhatDaq di = oacd.getDevice();
	                        String name = di.getDeviceName().trim().toUpperCase() + "_" + di.getPropertyIndex();
	                        // Digital alarm-able names have their property-4 entry refreshed and
	                        // analog ones their property-12 entry. Null event and task are passed
	                        // because beforeReturningData reads only oacd.
	                        if(_digitalAlarmableList.contains(di.getDeviceName().trim().toUpperCase())){
	                            if(4==di.getPropertyIndex()) 
	                            	beforeReturningData(null,oacd,null,0,null);
	                        }
	                        if(_analogAlarmableList.contains(di.getDeviceName().trim().toUpperCase())){
	                            if(12==di.getPropertyIndex()) 
	                            	beforeReturningData(null,oacd,null,0,null);
	                        }
	                        } catch (Throwable th){
	                        	th.printStackTrace();
	                        }
	                    }
	                }
	            }
	            catch (Throwable th){
	            	th.printStackTrace();
	            }
			}
			catch(Throwable ex) {

			    // The stack trace is printed only at FINE or when the message is empty, since the
			    // one-line log would then carry no detail.
			    log.severe("utiopc.update exception:" +
					           ex.getMessage());
					if(log.isLoggable(Level.FINE) ||
					   ex.getMessage()==null || ex.getMessage().trim().length()==0)
					{
							ex.printStackTrace();
					}
			}
	    }

    public static synchronized void failOverOPCServer(String tag) throws Exception {
    }

    /**
     * called when the device table has been downloaded.
*/

    public synchronized void clientDownloadComplete(boolean firstTime) {
    	// The method is synchronized, so a second download waits for the first to finish; the
    	// counter grows even for calls that are skipped.
    	numDownloadComplete++;
    	log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
		// After one full setup later downloads return at once; CMD_FORCE_DOWNLOAD and
		// CMD_FORCE_FAIL_OVER clear _initialized so the next download rebuilds.
		if(_initialized) {
				log.fine(getClass().getName() + ": already init, skip numDownloadComplete=" + numDownloadComplete);
			return;
		}

		// Makes the first update pass after this setup shut down and re-create every connection,
		// including clients left over from before a forced download.
		doForceRestart(true); // restart the OPC clients on the next update

		// Loads the update frequency, control device and alert addresses used further down in this
		// method.
		getParametersFromDB();
		sendmail(alertEmails, "Restart Utlopc OAC:", "Restart Utlopc OAC: at "+new java.util.Date());

		// The jcifs properties are set here, before update creates any OPCClient, so those
		// connections pick them up.
		Config.setProperty("jcifs.smb.lmCompatibility", "5");
		Config.setProperty("jcifs.netbios.hostname", "opcclient");
		// Cached for update; the loop below asks the host for its own iterator.
		oacdRepository = getClientRepository();
		Iterator<OpenAccessClientData> oacdItr = getClientRepository().getClientDataEntries();

		ArrayList<String> tagList = null;
		String tagName = null;
		HashMap<String, ArrayList<String>> tagListByGroupName = new HashMap<String, ArrayList<String>>();
		HashMap<String, String> acnetNameByTagName = new HashMap<String, String>();

		// Rebuilt on each full download so devices that were removed drop out of the alarm
		// refresh.
		_analogAlarmableList  = new ArrayList<String>();
		_digitalAlarmableList = new ArrayList<String>();
		while(oacdItr.hasNext()) {
			OpenAccessClientData oacd = oacdItr.next();
			WhatDaq dev = oacd.getDevice();
			// name is the lookup key used everywhere: device " x:pump" with property 12 gives
			// "X:PUMP_12".
			String name = dev.getDeviceName().trim().toUpperCase() + "_" + dev.getPropertyIndex();
            String name2= dev.getDeviceName().trim().toUpperCase();
            log.info(getClass().getName() + ": download acnet name=|" + name + "|");
            // Property 1 marks an analog alarm-able device and property 5 a digital one.
            if(1==dev.getPropertyIndex()) 
                _analogAlarmableList.add(dev.getDeviceName().trim().toUpperCase());
            if(5==dev.getPropertyIndex()) 
                _digitalAlarmableList.add(dev.getDeviceName().trim().toUpperCase());
            // Entries without a foreign device are not OPC tags; they are observed only if they
            // match the control or status prefix or the E:TEST, CONN or ALRM patterns handled by
            // the special branches, and are then skipped.
            ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);
            if(fd == null) {
            	log.fine(getClass().getName() + ": download acnet name=|" + name + "| no FD");
                // A blank prefix is tested explicitly because every string starts with the empty
                // string and would otherwise match.
                if(((acnetControlDevice != null && acnetControlDevice.trim().length()>0)
                   && (name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())))
                || ((acnetStatusDevice != null && acnetStatusDevice.trim().length()>0)
                        && (name.toUpperCase().startsWith(acnetStatusDevice.toUpperCase())))) {
                    if(!observedList.contains(name)){
                        oacd.addObserver(this);
                        observedList.add(name);
                    }
                }
                if(name.toUpperCase().startsWith("E:TEST") ||
                   name.toUpperCase().contains("CONN") ||
                   name.toUpperCase().contains("ALRM")) {
                    if(!observedList.contains(name)){
                        pln("==== adding to observer: " + name);
                        oacd.addObserver(this);
                        observedList.add(name);
                    }
                }
                continue;
            }
            // Every entry with a foreign device is observed, even if its PV name is rejected
            // below; beforeReturningData then ignores it because its key is missing from the tag
            // map.
            if(!observedList.contains(name)){
                oacd.addObserver(this);
                observedList.add(name);
            }
			String opcVarName = fd.getProcessVariableName();
            String opcDataType = fd.getForeignDataTypeName();
			log.fine(getClass().getName() + ": found acnet name= |" + name + "|");
			log.fine(getClass().getName() + ": found new tagName=|" + opcVarName + "|");
			log.fine(getClass().getName() + ": found dataType=   |" + opcDataType + "|");
			// expected tag format: GRP.<group>.TAG.<tag name>
			if(opcVarName.toUpperCase().startsWith("GRP.")) {
			    // The limit of 4 keeps dots inside the tag name: "GRP.A.TAG.Flow.Rate" splits into
			    // GRP, A, TAG and "Flow.Rate". Fewer than four parts is reported as a bad tag,
			    // while a third part other than TAG is dropped without a message.
			    String[] tagNodes = opcVarName.split("\\.", 4);
			    if(tagNodes.length == 4) {
			        for(int i=0; i<tagNodes.length; i++) {
			            pln("TAG[" + i + "]=" + tagNodes[i] + "|");
			        }
			        if("TAG".equalsIgnoreCase(tagNodes[2])) {
			            // Tag names are stored without their prefix; when two devices share a tag
			            // name, acnetNameByTagName keeps only the device seen last.
			            tagList = tagListByGroupName.get(tagNodes[1]);
			            if(tagList == null) {
			                tagList = new ArrayList<String>();
			            }
			            tagName = tagNodes[3];
		                tagList.add(tagName);
		                tagListByGroupName.put(tagNodes[1], tagList);
		                acnetNameByTagName.put(tagNodes[3], name);
		                // Only accepted tags enter this map, which is what makes a device readable
		                // and settable through OPC.
		                acnetDeviceName2OPCTagMap.put(name, fd);
			        }
			    }
			    else {
	                pln("bad tag?:" + opcVarName + "|");
			    }
			}
			else {
	            pln("bad tag?:" + opcVarName + "|");
			}
        }
        {
            /**
             * now allocate tags to threads.
             * group the tags into maximum 40 tags per thread.
             */

            Iterator<String> groupNameItr = tagListByGroupName.keySet().iterator();
            // Example with 90 tags in group A: tags 1 to 40 go to T_GA_0, 41 to 80 to T_GA_1 and
            // the last 10 to T_GA_2. Each device is mapped to tkey before the full list is closed,
            // so the 40th tag still gets index 0.
            int maxTagNames = 40;
            int index = 0;
            while(groupNameItr.hasNext()) {
                String groupName = groupNameItr.next();
                // Chunk numbering restarts at 0 for each group, so keys differ by group name and
                // index.
                index = 0;
                tagList = tagListByGroupName.get(groupName);
                ArrayList<String> opcTagList = new ArrayList<String>();
                for(int j=0; j<tagList.size(); j++) {
                    String tagName2 = tagList.get(j);
                    pln("build _OPCTagListMap:tag=" + tagName2 + "|");

                    opcTagList.add(tagName2);
                    String acnetName = acnetNameByTagName.get(tagName2);
                    // A group name containing an underscore still parses back in startOPCClient,
                    // which cuts the key at its last underscore.
                    String tkey = "T_G" + groupName + "_" + index;
                    pln("acnetDeviceName2ServerIdMap.put(\"" + acnetName + "\", \"" + tkey + "\")");
                    acnetDeviceName2ServerIdMap.put(acnetName, tkey);

                    if(opcTagList.size()>=maxTagNames) {
                        pln("_OPCTagListMap.put(\"" + tkey + "\", opcTagList)");
                        _OPCTagListMap.put(tkey, opcTagList);
                        opcTagList = new ArrayList<String>();
                        index++;
                    }
                }
                // Stores the last, partly filled list; a group whose tag count is a multiple of 40
                // ends with an empty list and adds no extra key.
                if(opcTagList.size() > 0) {
                    String tkey = "T_G"+groupName+"_"+index;
                    pln("_OPCTagListMap.put(\"" + tkey + "\", opcTagList)");
                    _OPCTagListMap.put("T_G"+groupName+"_"+index, opcTagList);
                }
            }
        }
		
		if(_initialized) {
			log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);
			return;
		}

      log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);

      // Period example: 1 Hz gives 1000 ms and 2 Hz gives 500 ms; anything above about 30 Hz is
      // clamped to 33 ms, and 0 gives 1000/0 as infinity, which casts to Long.MAX_VALUE. A null or
      // malformed string leaves 1 Hz.
      float updateFreqInHz = 1.0f;
      try {
          updateFreqInHz = Float.parseFloat(updateFreqInHzString);
      }
      catch(Throwable t) {
      }
      try {
		  // Stops an updater left from a previous setup before a new one starts; a failure here is
		  // ignored.
		  periodicUpdater.cancel();
		  log.info(getOACName() + " updater cancelled");
      }
      catch(Throwable t) {
      }
		log.info(getOACName() + " updater starting");
		periodicUpdater = new Timer();
        // First run after 88 ms, then fixed-delay runs of update on this Timer's single thread.
        periodicUpdater.schedule(new TimerTask() {public void run() {update();}}, 88L,
                         Math.max(33, (long) (1000 / updateFreqInHz)));

      // Set only after the timer is running, so an exception earlier in this method leaves the
      // next download free to retry.
      _initialized = true;
      log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
    }
    /**
     * convert opc type to integer type
     */
    public static int getIntFromOPCType(OPCClientItem item) {
    	// Converts by variant type: booleans to 1 or 0, signed and unsigned integer types through
    	// the matching getter, and reals by a Java cast that truncates toward zero (2.9 gives 2,
    	// -2.9 gives -2). Any other type must hold an Integer. Every failure, including a class
    	// cast, is rethrown as RuntimeException with the cause attached.
    	try {
    		int v0 = 0;
    		int t = item.getData().getType();
            if(t == JIVariant.VT_BOOL) {
                v0 = item.getData().getObjectAsBoolean() ? 1 : 0;
            }
            else if(t == JIVariant.VT_I1 || t== JIVariant.VT_I4 || t== JIVariant.VT_I8 || t== JIVariant.VT_INT) {
            	v0 = item.getData().getObjectAsInt();
            }
            else if(t == JIVariant.VT_I2) {
            	v0 = item.getData().getObjectAsShort();
            }
            else if(t == JIVariant.VT_UI1 || t== JIVariant.VT_UI2 || t== JIVariant.VT_UI4 || t== JIVariant.VT_UINT) {
                    // intValue keeps only the low 32 bits, so an unsigned value above
                    // Integer.MAX_VALUE comes out negative.
                    v0 = item.getData().getObjectAsUnsigned().getValue().intValue();
            }
            else if(t == JIVariant.VT_R4 || t== JIVariant.VT_R8) {
                v0 = t== JIVariant.VT_R8 ? (int)item.getData().getObjectAsDouble() : (int)item.getData().getObjectAsFloat();
            }
            else {
            	v0 = ((Integer) item.getData().getObject()).intValue();
            }
            return v0;
    	} catch (Throwable e) {
            throw new RuntimeException("Fail to return integer from OPC", e);
    	}
    }
    /**
     * the class is observing particular oacd's status from OPC.
     * the number of tags is limited per thread.
     *
     * in this method, we pull the data from the opc and
     * update the oacd.setData allowing the DAE to drain
     * the values to the rest of ACNET.
     */

    public int beforeReturningData(DataEvent event, OpenAccessClientData oacd, WhatDaq task, int taskId, Date drainTimeUTC) {
        // Branches are tried in order and the first match returns: names containing ALRM, names
        // containing CONN, names starting with acnetStatusDevice, then devices in the tag map.
        // Only oacd is read, so the other arguments may be null as update passes them.
        int status = 0;
        byte[] data = null;

        WhatDaq dev = oacd.getDevice();
        String devName = dev.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|" + devName +
                "| DI=" + dev.getDeviceIndex());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Any property of an ALRM device returns here, but only properties 12 and 4 get a value:
        // alarmPlaceHolder encoded with int2bytes.
        if(devName.toUpperCase().contains("ALRM")){
            int pi = dev.getPropertyIndex();
            log.fine("reading ALRM:"+devName+" pi="+pi);
            if(pi==12 || pi==4 ){
                int v = getAlarmPlaceHolder();
                log.fine("reading ALRM:"+devName+" pi="+pi+" v="+v);
                data = ToFromBytes.int2bytes(v);
                oacd.setData(
                        false,
                        0,
                        0,
                        data,
                        timestamp,
                        false);
            }
            return 0;
        }
        
        // Any property of a CONN device returns here; properties 12 and 4 get the connect count of
        // the first connection key.
        if( devName.toUpperCase().contains("CONN")){
            int pi = dev.getPropertyIndex();
            log.fine("reading device:"+devName+" pi="+pi);
            if(pi==12 || pi==4 ){
                int v = getnConnection1stThread();
                log.fine("reading device:"+devName+" pi="+pi+" v="+v);
                data = ToFromBytes.int2bytes(v);
                oacd.setData(
                        false,
                        0,
                        0,
                        data,
                        timestamp,
                        false);
            }
            return 0;
        }
        // The blank-prefix guard matters here too, since every name starts with the empty string.
        if(acnetStatusDevice != null && acnetStatusDevice.trim().length()>0
           && devName.toLowerCase().startsWith(acnetStatusDevice.toLowerCase())) {
            log.fine("beforeReturningData");
            int pi = dev.getPropertyIndex();
            if(pi == 12 || pi == 4) {
                try {
                    // The status value comes from a probe: the uptime device's property-12 tag is
                    // found through both maps and read from its client. If every step succeeds the
                    // status device reads 0; a missing mapping, missing client or unreadable value
                    // throws and it reads 1.
                    String devName2 = acnetUptimeDevice.toUpperCase() + "_" + 12;
                    ForeignDevice fd2 = acnetDeviceName2OPCTagMap.get(devName2);
                    String tkey = acnetDeviceName2ServerIdMap.get(devName2);
                    int v0 = getIntFromOPCType(opcclientMap.get(tkey).getItem(fd2.getProcessVariableName()));
                    data = ToFromBytes.int2bytes(0);
                    oacd.setData(
                            false,
                            0,
                            0,
                            data,
                            timestamp,
                            false);
                    log.fine("beforeReturningData:246090 OK");
                }
                catch(Throwable t) {
                    t.printStackTrace();
                    log.warning("beforeReturningData:246090:exception:" + t.getMessage());
                    data = ToFromBytes.int2bytes(1);
                    oacd.setData(
                            false,
                            0,
                            0,
                            data,
                            timestamp,
                            false);
                }
                return 0;
            }
        }


        // Same key form as clientDownloadComplete; devices not in the tag map fall through and
        // receive no data from this call.
        String key = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + oacd.getDevice().getPropertyIndex();
        if(acnetDeviceName2OPCTagMap.containsKey(key)) {
            String tag = acnetDeviceName2ServerIdMap.get(key);
            log.fine("Dev2Thread: thread=" + tag + " device=" + key);

            // A mapped device without a connection key is reported as unavailable in the else
            // branch below.
            if(tag != null && tag.trim().length() != 0) {
                OPCClient opc = opcclientMap.get(tag);
                // A client that is missing or not alive yields the unavailable status without
                // data, matching what update sets while it reconnects.
                if(opc == null || !opc.isAlive()) {
                    log.fine("opcclient is missing: thread=" + tag + " device=" + key);
                    oacd.setData(
                            false,
                            AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL,
                            0,
                            null,
                            timestamp,
                            false);
                    return 0;
                }
                ForeignDevice fd = acnetDeviceName2OPCTagMap.get(key);
                // Properties 1 and 3 are only logged; 4, 12 and 13 are read from the client's
                // cached item.
                switch(dev.getPropertyIndex()) {
                    case 1:
                        log.fine("ANALOG_ALARM_BLOCK is not implemented: thread=" + tag + " device=" + key);
                        break;
                    case 3:
                        log.fine("CONTROL is not implemented: thread=" + tag + " device=" + key);
                        break;
                    case 4:
                    case 12:
                    case 13:
                        int dType = -1;
                        String _ms_dType = "unknown";
                        try {
                            String d = fd.getProcessVariableName();
                            log.fine("FD PV name="+d+"|");
                            // Takes what follows ".TAG." as the item name, so
                            // "GRP.A.TAG.Flow.Rate" gives "Flow.Rate", the same string stored in
                            // the key's tag list.
                            int idx = d.toUpperCase().indexOf(".TAG.");
                            String _tagName = d.substring(idx+5);
                            log.fine("tag name="+_tagName+"|");
                            OPCClientItem opcitem = opc.getItem(_tagName);
                            JIVariant jiVariant = opcitem.getData();
                            data = null;
                            // No variant yet reports unavailable, while a variant of type 0
                            // (VT_EMPTY) reports bad data.
                            if(jiVariant == null)
                            {
                                log.fine("data is missing: thread=" + tag + " device=" + key);
                                oacd.setData(
                                        false,
                                        AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                return 0;
                            }
                            dType = jiVariant.getType();
                            if(dType == 0)
                            {
                                log.fine("data type is empty: thread=" + tag + " device=" + key);
                                oacd.setData(
                                        false,
                                        AcnetErrors.DAE_NOVA_SIEMENS_BAD_DATA,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                return 0;
                            }
                            else
                            {
                                // The declared type picks the encoding and defaults to float when
                                // blank. A tag name ending in _array or the type DOUBLE_ARRAY is
                                // checked first, so it wins over any other declared type.
                                _ms_dType = fd.getForeignDataTypeName();
                                if(_ms_dType==null || _ms_dType.trim().length()==0){
                                	_ms_dType = "float";
                                }
                                _ms_dType = _ms_dType.trim().toUpperCase();
                                if("DOUBLE_ARRAY".equalsIgnoreCase(_ms_dType) || _tagName.toLowerCase().endsWith("_array")){
                                    // Array values are written scaled from index 0 through
                                    // putScaled rather than setData.
                                    Double[] v111 = (Double[]) jiVariant.getObjectAsArray().getArrayInstance();
                                    double[] v222 = new double[v111.length];
                                    for(int j=0; j< v222.length; j++){
                                        v222[j] = v111[j];
                                    }
                                    ((OpenAccessClientReadingSettingData) oacd).putScaled(0,v222);
                                }
                                else if("int_array".equalsIgnoreCase(_ms_dType)){
                                        // Each element is truncated to int and written raw at its
                                        // own index.
                                        Double[] v111 = (Double[]) jiVariant.getObjectAsArray().getArrayInstance();
                                        int[] v222 = new int[v111.length];
                                        for(int j=0; j< v222.length; j++){
                                            v222[j] = v111[j].intValue();
                                            ((OpenAccessClientReadingSettingData) oacd).putRaw(j, v222[j]);
                                        }
                                }
                                else if("int".equalsIgnoreCase(_ms_dType) || "integer".equalsIgnoreCase(_ms_dType)){
                                    // Integer types go through getIntFromOPCType, so a real-valued
                                    // item is truncated before it is encoded with int2bytes.
                                    int v0 = getIntFromOPCType(opcitem);
                                    log.fine("update int: device=" + key + " value=" + v0);
                                    data = ToFromBytes.int2bytes(v0);
                                    oacd.setData(
                                        false,
                                        status,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                }
                                else if("double".equalsIgnoreCase(_ms_dType)){
                                    // The double is narrowed to float before encoding, keeping
                                    // about 7 significant digits; a value beyond float range
                                    // becomes infinity.
                                    double obj = opcitem.getData().getObjectAsDouble();
                                    float rawf = (float) obj;
                                    log.fine("update double: device=" + key + " value=" + rawf);
                                    data = ToFromBytes.float2bytes(rawf);
                                    oacd.setData(
                                        false,
                                        status,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                }
                                else if("float".equalsIgnoreCase(_ms_dType)){
                                    float rawf = opcitem.getData().getObjectAsFloat();
                                    log.fine("update float: device=" + key + " value=" + rawf);
                                    data = ToFromBytes.float2bytes(rawf);
                                    oacd.setData(
                                        false,
                                        status,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                }
                                else if("boolean".equalsIgnoreCase(_ms_dType)){
                                	 // A VT_BOOL maps to 1 or 0; any other variant is true when
                                	 // its int value, or its short value if the int read fails, is
                                	 // greater than 0, so negative numbers read as 0.
                                	 int xx = 0;
                                	 if(dType == JIVariant.VT_BOOL) {
                                         xx = opcitem.getData().getObjectAsBoolean() ? 1 : 0;
                                     }
                                     else {
                                    	 int v0 = 0;
                                    	 try {
                                    		 v0 = opcitem.getData().getObjectAsInt();
                                    	 } catch (Throwable t) {
                                    		 t.printStackTrace();
                                    		 v0 = opcitem.getData().getObjectAsShort();
                                    	 }
                                         xx = v0 > 0 ? 1 : 0;
                                     }
                                	log.fine("update boolean: device=" + key + " value=" + xx);
                                    data = ToFromBytes.int2bytes(xx);
                                    oacd.setData(
                                        false,
                                        status,
                                        0,
                                        data,
                                        timestamp,
                                        false);
                                }
                                else {
                                	 // An unknown declared type leaves the entry unchanged.
                                	 log.warning("not implemented data type: device=" + key + " type=|"+(_ms_dType)+"|");
                                }
                            }
                        } catch (Throwable t) {
                            // Any exception in the lookup, cast or conversion reports unavailable
                            // with no data; the full stack trace is logged only at FINE.
                            oacd.setData(
                                    false,
                                    AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL,
                                    0,
                                    null,
                                    timestamp,
                                    false);
                            String x = "exception when reading dev=|"+key+"| dabbelDataType=|"+_ms_dType+"| opcType=" + dType + ": "+t.getMessage();
                            log.severe(x);
                            if(log.isLoggable(Level.FINE)) {
                            		log.log(Level.SEVERE, x, t);
                            }
                        }
                        break;
                    default:
                        log.warning("Unknown property " + dev.getPropertyIndex() + " for " + key);
                            break;
                }
            }
			else {
                pln("acnetDeviceName2ServerIdMap.get(name) returns no thread for device=" + key + "|, prob codeing error");
				oacd.setData(
						false,
						AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL,
						0,
						data,
						timestamp,
						false);
			}
		}
        return status;
    }

    /**
     * Handles a setting in this order: alarm block properties 5 and 1 are only printed, the
     * control device runs a command, and mapped devices are written to their OPC tag. Returns 0 on
     * success, 1 for an unmapped key, and the unavailable status when the type is unknown or the
     * write throws.
     */
    public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq task,
            int userCode, int flags, byte[] data, Date taskTimestampUTC) {
    	log.fine("beforeUserSettingData");
    	int status = 0;

        // The property comes from task while the device name in the key comes from oacd; r_dName
        // from task is only logged.
        int deviceProperty = task.getPropertyIndex();
        String key = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + deviceProperty;
        String r_dName   = task.getDeviceName().trim().toUpperCase();
        if(deviceProperty == 5) {
            pln("digital alarm download: " + key + " rdn=" + r_dName);
            // Each byte is printed unsigned in hex, so byte -1 shows as ff; nothing is written to
            // OPC.
            for(int i=0; i<data.length; i++) {
                pln("alarm d[" + i + "]=" + Integer.toHexString(data[i]&0xFF));
            }
            return status;
        }
        if(deviceProperty == 1) {
            pln("analog alarm download: " + key + " rdn=" + r_dName);
            for(int i=0; i<data.length; i++) {
                pln("alarm d[" + i + "]=" + Integer.toHexString(data[i]&0xFF));
            }
            return status;
        }
        // check the control device first, since it is not in the tag map.
        if(oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
            try {
                // The data is read with bytes2int as a command code. Matching is by device name
                // only, so any property of the control device reaches this switch.
                int v = ToFromBytes.bytes2int(data);
                pln("acnetControlDevice setting int:" + key + " rdn=" + r_dName + " setting=" + v);
                pln("acnetControlDevice cmd="+CMD_MAP.get(v));

                switch(v) {
                    // System.exit ends the process after the mail thread is started, so the break
                    // is never reached and no status is returned.
                    case CMD_FORCE_RESTART:
                    	    doForceRestart(true);
                	    getParametersFromDB();
                    	    System.out.println("******************************* DAE restart ********************");
                    	    sendmail(alertEmails, "Shutdown Utlopc OAC:", "Shutdown Utlopc OAC: at "+new java.util.Date());
                            System.exit(100);
                            break;
                    case CMD_FORCE_FAIL_OVER:
                    // Clearing _initialized lets the next clientDownloadComplete rebuild the maps
                    // and timer, and additionalDownload asks the service for that download.
                    case CMD_FORCE_DOWNLOAD:
                        System.out.println("********************** Mark " + getOACName() + " to FORCE DOWNLOAD ********************");
                        _initialized = false;
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                        break;
                    // The level commands change only the logger; verbose keeps its old value, so a
                    // later setClassBugs steps from there.
                    case CMD_LOG_LEVEL_FINE:
                        log.setLevel(Level.FINE);
                        pln("acnetControlDevice setting log level=FINE");
                        break;
                    case CMD_LOG_LEVEL_INFO:
                        log.setLevel(Level.INFO);
                        pln("acnetControlDevice setting log level=INFO");
                        break;
                    case CMD_LOG_LEVEL_WARN:
                        log.setLevel(Level.WARNING);
                        pln("acnetControlDevice setting log level=WARNING");
                        break;
                    default:
                        pln("acnetControlDevice unknown cmd, ignore");
                        break;
                }
            }
            catch(Throwable t) {
                System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
                t.printStackTrace();
            }
            return status;
        }

		// An unmapped key returns status 1 rather than an AcnetErrors code, and nothing is
		// written.
		if(!acnetDeviceName2OPCTagMap.containsKey(key)) {
            status = 1;
            log.warning("before user setting warning: no name found in acnetDev map:" + key + " rdn=" + r_dName);
			return status;
		}
		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(key);
        String opcTagName = fd.getProcessVariableName();
        String opcDataType = fd.getForeignDataTypeName();
        log.fine("before1 setting: name found in acnetDev map:" + key + " rdn=" + r_dName + " tag=" + opcTagName + " len=" + data.length);
        // A blank declared type is treated as Float, matching the float default used when reading.
        if(opcDataType == null || opcDataType.trim().length()==0) {
            opcDataType = "Float";
        }
        try {
            // If the key has no connection key or no client, the write throws and the catch turns
            // it into the unavailable status.
            OPCClient opc = opcclientMap.get(acnetDeviceName2ServerIdMap.get(key));
	        	if("int".equalsIgnoreCase(opcDataType) || "integer".equalsIgnoreCase(opcDataType)) {
                    int v = ToFromBytes.bytes2int(data);
                    log.fine("before setting int:" + key + " rdn=" + r_dName + " tag=" + opcTagName + " setting=" + v);
                    opc.doSetting(opcTagName, v);
                }
                else if("float".equalsIgnoreCase(opcDataType)) {
                    float v = ToFromBytes.bytes2float(data);
                    log.fine("before setting float:" + key + " rdn=" + r_dName + " tag=" + opcTagName + " setting=" + v);
                    opc.doSetting(opcTagName, v);
                }
                else if("double".equalsIgnoreCase(opcDataType)) {
                    // The bytes are decoded with bytes2float and widened to double before the
                    // write.
                    double v = ToFromBytes.bytes2float(data);
                    log.fine("before setting double:" + key + " rdn=" + r_dName + " tag=" + opcTagName + " setting=" + v);
                    opc.doSetting(opcTagName, v);
                }
                else if("boolean".equalsIgnoreCase(opcDataType)) {
                    int v = ToFromBytes.bytes2int(data);
                    log.fine("before setting boolean:" + key + " rdn=" + r_dName + " tag=" + opcTagName + " setting=" + v);
                    // Any non-zero int sets the boolean tag true.
                    opc.doSetting(opcTagName, v != 0);
                }
                else {
                    status = AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL;
                    log.warning("Device" + key + ":Unknown data type=|" + opcDataType);
                }
		} catch(Throwable th) {
            status = AcnetErrors.DAE_NOVA_SIEMENS_UNAVAIL;
			log.log(Level.SEVERE, "Exception when doSetting: Device" + key + ":" + th.getMessage(), th);
        }
        return status;
    }

    /**
     * Takes only the first active row whose oac_name starts with oacId, in opc_server_seq order.
     * It refreshes the static server, id, update frequency, control device and alert addresses. With
     * no row, those keep their previous values. The password is not read here.
     */
    public static void getParametersFromDB() {
  	ResultSet rs = null;
  	String opcUser = null;
  	String opcPassword = null;
  	String opcProgID = null;
  	String opcHeartbeatTag = null;
  	pln("======= getParametersFromDB ==========");

	  try {
			DbServer ds = DbServer.getDbServer("adbs");
			String sql = "SELECT * FROM youj.opc_acl where oac_name similar to " + DbServer.PQLQuote(oacId + "%") + " and active_flag = TRUE order by opc_server_seq";
			rs = ds.executeQuery(sql);
	    if (rs.next()) {
	        opcServer = rs.getString("opc_server_name");
	        opcServerId = 0;
	        try {
	        	// A missing or non-numeric opc_server_id leaves the id at 0 instead of failing the
	        	// lookup.
	        	opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
	        }
	        catch(Throwable t) {}
	    	opcUser = rs.getString("username");
	    	opcProgID = rs.getString("prog_id");
	    	opcHeartbeatTag = rs.getString("heartbeat_tag");
	    	updateFreqInHzString = rs.getString("update_freq_in_hz");
	        acnetControlDevice = rs.getString("acnet_control_device");
	        alertEmails = rs.getString("alert_emails");
	          pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + opcUser + "| progID=" + opcProgID + "|");
	          pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
	          pln("heartbeat_tag=" + opcHeartbeatTag + "| updateFreq="+updateFreqInHzString+"| acnetControlDevice=" + acnetControlDevice + "|");
	          pln("alertEmails=" + alertEmails + "|");
	    }
	    } catch (SQLException sx) {
	      log.log(Level.SEVERE, oacId + ":1: " + sx.getMessage(), sx);
	    } catch (Exception e) {
	  	log.log(Level.SEVERE, oacId + ":2: " + e.getMessage(), e);
	    };
	    // Closing is a separate step so it runs whether or not the read failed; rs is still null
	    // when the query itself threw.
	    try {
	    if (rs != null) {
	      rs.close();
	      }
	    } catch (Exception e) {
	  	log.fine(oacId + ": - closing" +e.getMessage());
	  	e.printStackTrace();
	    }
  }//end getParametersFromDB

    /**
     * Looks up the settings row for one connection key, decrypts its password and builds an
     * OPCClient for the given tag list. It returns null if construction fails and throws
     * IllegalArgumentException when required settings are missing. Besides the returned client, it
     * overwrites the static opcServer, opcServerId and acnetControlDevice.
     */
    public static OPCClient startOPCClient(String tkey, ArrayList<String> opcTagList) {
    	ResultSet rs = null;
    	String opcUser = null;
    	String opcPassword = null;
    	String opcProgID = null;
    	String opcHeartbeatTag = null;
		// This local hides the static field, so this lookup does not change the update frequency
		// used by the timer.
		String updateFreqInHzString = null;

        try {
		  		String oacSrcId = oacId;
		            // The group is the text between "T_G" and the last underscore: "T_GA_2" gives
		            // "A" and "T_GB_C_0" gives "B_C", so the row sought has oac_name "Utlopc_A" or
		            // "Utlopc_B_C".
		            String group = tkey.substring(3, tkey.lastIndexOf("_"));                    //tkey="T_G"+groupName+"_"+index;
		            oacSrcId = oacSrcId + "_" + group;
			  	String sql = "SELECT * FROM youj.opc_acl where oac_name = " + DbServer.PQLQuote(oacSrcId) + " and active_flag = TRUE order by opc_server_seq " + " LIMIT 1";
				DbServer ds = DbServer.getDbServer("adbs");
				rs = ds.executeQuery(sql);
				pln("lookup OPC server: sql=\n" + sql);
		      	    if (rs.next()) {
		   	        opcServer = rs.getString("opc_server_name");
		   	        opcServerId = 0;
		   	        try {
		   	        	opcServerId = Integer.parseInt(rs.getString("opc_server_id"));
		   	        }
		   	        catch(Throwable t) {}
		  	    	opcUser = rs.getString("username");
		  	    	// The stored password is decrypted with the row's phrase; a failure is caught
		  	    	// below and leaves opcPassword null, which the following check rejects.
		  	    	opcPassword = AESEncryptor.decrypt(rs.getString("password"), rs.getString("phrase"));
		  	    	opcProgID = rs.getString("prog_id");
		  	    	opcHeartbeatTag = rs.getString("heartbeat_tag");
		  	    	updateFreqInHzString = rs.getString("update_freq_in_hz");
		  	        acnetControlDevice = rs.getString("acnet_control_device");
		  	          pln("opc_acl for " + oacId + ":s=" + opcServer + "| u=" + opcUser + "| progID=" + opcProgID + "|");
		  	          pln("opc_acl for " + oacId + ":s=" + opcServer + "| opcServerId=" + opcServerId);
		  	          pln("heartbeat_tag=" + opcHeartbeatTag + "| updateFreq="+updateFreqInHzString+"| acnetControlDevice=" + acnetControlDevice + "|");
		  	            }
	    } catch (SQLException sx) {
	      log.log(Level.SEVERE, oacId + ":serverId=" + tkey + " get acl 1: " + sx.getMessage(), sx);
	    } catch (Exception e) {
	  	log.log(Level.SEVERE, oacId + ":serverId=" + tkey + " get acl 2: " + e.getMessage(), e);
	    };
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			log.fine(oacId + ": get acl - closing" +e.getMessage());
			e.printStackTrace();
		}

		// opcServer is static, so with no row it still holds an earlier lookup's value; user,
		// password and prog id are locals and make the check fail in that case.
		if(opcServer == null || opcServer.trim().length()==0 ||
		   opcUser == null   || opcUser.trim().length()==0 ||
		   opcPassword == null || opcPassword.trim().length()==0 ||
		   opcProgID == null || opcProgID.trim().length()==0) {
			throw new IllegalArgumentException("opc acl is not available");
		}

		try {
			OPCClient opc = new OPCClient(tkey, opcServer, opcUser, opcPassword, opcProgID, opcTagList, opcHeartbeatTag);
			// Every client gets the shared autoUpdateData flag and debug timing turned on.
			opc.setAutoUpdate(autoUpdateData);
            opc.doDebugTiming(true);
            log.info("OPCClient created:autoUpdateData="+autoUpdateData);
			log.info("OPCClient initialized");
			return opc;
		} catch (Throwable th) {
			log.log(Level.SEVERE, "OCPClient:startOPCClient:throwable" + th.getMessage(), th);
			// Reloading the general parameters refreshes alertEmails before the alert is sent, and
			// returning null tells update not to store a client.
			getParametersFromDB();
			sendmail(alertEmails, "Restart Utlopc:"+tkey+" failed", th.getMessage());
			return null;
		}
    }

	public boolean isAutoUpdateData() {
		return true;
	}

	public void setAutoUpdateData(boolean _autoUpdateData) {
	}

   public static void sendmail(String to, String subject, String bodyOfText) {
   }

   public static void sendmail(String sender, String _to, String _subject, String _bodyOfText) {

	   final String from = sender;
       // Returns without sending when there is no recipient.
       if(_to==null || _to.trim().length()==0)
	 	   return;

       final String _from = from;
       final String to = _to;
       final String subject = _subject;
       final String bodyOfText = _bodyOfText;
       // The message is built and sent on its own thread named sendmail, so the caller never waits
       // on the send; any send error is swallowed.
       Thread mailThread = new Thread(new Runnable() {
    	   public void run() {
        	try {
        	    Thread.currentThread().setName("sendmail");

        		TextMessage m = new TextMessage(to);
        		    m.setSubject(subject);
        		    m.setMessageText(bodyOfText);
        		    m.send();
        	} catch (Exception ex) {
        	}
        }
      });
      mailThread.start();
   }


	public Utlopc(OpenAccessClient client) {
		// Each construction replaces the static thisClient reference with the new instance.
		super(client);
		thisClient = this;
	}

	public String getOACName() {
	    // Upper-cases the simple class name, so this class gives "UTLOPC"; a subclass would get
	    // its own name.
	    String cname = getClass().getName();
	    return cname.substring(cname.lastIndexOf('.') + 1).toUpperCase();
	}

	static public Utlopc getUtlopc() {
		// Builds a new instance on every call, bound to the host's client registered under
		// oacName.
		return new Utlopc(OpenAccessHost.getClient(oacName));
	}

}
