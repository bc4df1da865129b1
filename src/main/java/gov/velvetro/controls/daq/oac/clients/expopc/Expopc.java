/*
 * Bridges control-system devices to OPC server tags. After a device download,
 * clientDownloadComplete groups the tags named by each device's foreign-device entry, splits each
 * group into chunks of at most 40 tags, and records in shared static maps which tag and which
 * chunk id serve each device key (upper-cased name, underscore, property index). A timer runs
 * update(), which rebuilds any chunk's OPCClient that is missing or dead, or every chunk when a
 * forced restart is flagged, and marks affected devices unavailable while it does so. Readings
 * reach repository entries through update(repository), which calls beforeReturningDataOld;
 * settings go out through beforeUserSettingData, which either writes to a tag or runs a
 * control-device command. Connection rows and monitor rules come from database tables, and nothing
 * is scheduled until a download has built the maps.
 */
package gov.velvetro.controls.daq.oac.clients.expopc;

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

import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIVariant;

/**
 * Most state is static, so every instance made by getExpopc or the constructor shares the same tag
 * maps, client map and flags; instance fields hold only the repository, the timer and the
 * alarmable name lists.
 */
public class Expopc extends OpenAccessClientStub  implements DbServer.Constants,
   BeforeReadObserver, BeforeUserSettingObserver,OpenAccessClientDataRepositoryUpdate {  
  
    static boolean              classBugs = true;
    static boolean              _initialized = false;
    static int                  numReportStatistics = 0;
    static int                  numStub = 0;
    /**
     * Counts every clientDownloadComplete call, including those that return early; it only appears
     * in log text.
     */
    static int                  numDownloadComplete = 0;
    static int                  numActivation = 0;
    static int                  numTermination = 0; 
    
    /**
     * Set to the current time each time update() starts restarting a server, and read back through
     * getOPCDeadTime.
     */
    static long                 _opcDeadTime=-1;
    /**
     * Dead-server count from the previous timer pass, -1 before the first pass; update() compares
     * it with the current count to decide whether to start the alarm scan.
     */
    static int                  _lastTotalDead=-1;
    /**
     * When true, the next update() pass restarts every chunk client, live or not; it is set at
     * download and by the restart command, and cleared inside update().
     */
    static boolean              _forceRestart=false;
    
    /**
     * Settings to the device with this name are treated as command codes by beforeUserSettingData;
     * the value is filled from the opc_acl table by getParametersFromDB and again by
     * startOPCClient.
     */
    static String acnetControlDevice = "";  
    /**
     * Name prefix for the status device read in beforeReturningDataOld; the empty default makes
     * that branch's non-empty check fail, so the branch is skipped.
     */
    static String acnetStatusDevice = "";   
    /**
     * Device whose property 12 tag is read as a probe whenever the status device is read.
     */
    static String acnetUptimeDevice = "";
    static String alertEmails = "";     
    /**
     * Kept as text and parsed only at download; null or unparsable text leaves the timer at 1 Hz.
     */
    static String updateFreqInHzString = null;   
    /**
     * This field and opcServerId are overwritten by every getParametersFromDB and startOPCClient
     * call, so they hold the row read last; opcServerId becomes 0 when the column is not an
     * integer.
     */
    static String opcServer = null;
    static int opcServerId = 0;
    /**
     * Prefix that selects this client's rows in opc_acl and monitor_protector; startOPCClient
     * appends an underscore and the group name to it.
     */
    static String oacId = "Expopc";
    /**
     * Cycled within 1 to 3 by setClassBugs, where 1 means WARNING, 2 INFO and 3 FINE on the
     * logger.
     */
    public static int verbose = 2;
        
    
    /**
     * Steps verbose up for true and down for false, wraps it back into 1..3, then sets the logger
     * level to match. From 3, true gives 4, which wraps to 1 and WARNING; from 1, false gives 0,
     * which wraps to 3 and FINE.
     */
    public static void        setClassBugs(boolean flag) { 
        
        if (flag) verbose++; else verbose--;

        
        if (verbose>3) verbose =1;
        if (verbose<1) verbose =3;
        
        System.out.println("setVerboseLevel="+verbose); 
        if (verbose ==3)  { log.setLevel(Level.FINE);       System.out.println("setLogLevel=FINE");}
        else if (verbose==2)  { log.setLevel(Level.INFO);   System.out.println("setLogLevel=INFO");}
        else if (verbose==1)  { log.setLevel(Level.WARNING);System.out.println("setLogLevel=WARNING");}
        else {System.out.println("invalid verbose level. no logLevel change");}
        
        classBugs = flag; 
    }
    public static boolean     isClassBugs() {return(classBugs);}

    
    /**
     * Drives update(); clientDownloadComplete cancels it and makes a new Timer, because a
     * cancelled Timer refuses new tasks.
     */
    Timer periodicUpdater = new Timer();

    /**
     * Last instance built by the constructor; finalize clears it again.
     */
    static Expopc thisClient=null;
    static final String oacName = "EXPOPC";
    @Override public void finalize() {
       pln( "finalize called()");
       thisClient=null;
    }   
    
     @Override  public DataSource getClientDownloadSource() {
         pln("getClientDownloadSource"); 
        return(null);
    }
    
    @Override  public String clientStatistics() {
        pln("clientStatistics()");
        return(reportStatistics());
    }
    /**
     * Writes straight to standard output, so the message appears whatever the logger level is.
     */
    protected static void pln(Object o) { System.out.println(o); } 
    
    
  
 /**
  * The static map is shared by all instances; the setter swaps the map object itself, so holders
  * of the old reference stop seeing new entries.
  */
 public static ConcurrentHashMap<String,Long> getActiveReadMap() {
        return activeReadMap;
    }
    public static void setActiveReadMap(ConcurrentHashMap<String,Long> activeReadMap) {
        Expopc.activeReadMap = activeReadMap;
    }
    public static long getLastActiveReadMapScanTime() {
        return lastActiveReadMapScanTime ;
    }
    public static void setLastActiveReadMapScanTime(long time) {
        lastActiveReadMapScanTime = time;
    }
    
  
   
   
    /**
     * Returns the tag chunk stored under an id such as T_GPUMPS_0, or null for an id no download
     * has created.
     */
    public ArrayList<String>  getOPCTagList(String opcServerId) {
        return(_OPCTagListMap.get(opcServerId));
    } 




    /**
     * A null argument is replaced by an empty list, so the getter never returns null.
     */
    public void setIncrementalTagList(ArrayList<String> incrList)
    {_incrementalTagList=incrList ; 
    if( _incrementalTagList==null) {_incrementalTagList=new ArrayList<String>();}}
    public ArrayList<String> getIncrementalTagList() {return(_incrementalTagList);}
    
    public static long getOPCDeadTime() {
        return(_opcDeadTime);
    } 
  
    public static void setOPCDeadTime(long tx) {
        _opcDeadTime=tx;
    } 
    
    /**
     * update() reads this once at the start of each pass.
     */
    public static boolean forceRestart() {
        return(_forceRestart);
    } 
    public static void doForceRestart(boolean flag) {
         _forceRestart=flag;
    } 

  
 
    static ConcurrentHashMap<String,Long> activeReadMap = new ConcurrentHashMap();
    static long lastActiveReadMapScanTime=0;
    
    /**
     * Chunk id (T_G, group, underscore, chunk index) mapped to its tag names, at most 40 per
     * chunk; its key set decides which clients update() checks.
     */
    static HashMap<String,ArrayList<String> > _OPCTagListMap=new HashMap<String, ArrayList<String> >();
    
    /**
     * Chunk id mapped to its running OPCClient; an entry is replaced only after a successful
     * restart, so a failed restart leaves the previous client in place.
     */
    static ConcurrentHashMap<String,OPCClient> opcclientMap = new ConcurrentHashMap<String,OPCClient>();

    /**
     * Chunk id mapped to the number of restart attempts update() has made; the counts only grow.
     */
    static           ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap();
    /**
     * Device key NAME_PI mapped to its foreign device; being in this map is what makes a device
     * OPC-backed for reads and settings.
     */
    protected static HashMap<String,ForeignDevice>            acnetDeviceName2OPCTagMap = new HashMap();
    /**
     * Device key NAME_PI mapped to the chunk id whose client holds its tag.
     */
    protected static HashMap<String,String>                   acnetDeviceName2ServerIdMap = new HashMap();

    /**
     * Device keys that already have this object as an observer, so a later download does not add
     * it twice.
     */
    static ArrayList<String> observedList= new ArrayList<String>();
    /**
     * Key is monitored device, underscore, action device; the value holds the row's columns and,
     * once started, the MonitorAndProtector under the key thread.
     */
    private static HashMap<String,HashMap<String,Object>> monitorMap = new HashMap<String,HashMap<String,Object>>();
 

    /**
     * Set by clientDownloadComplete before the timer is scheduled, so update() always finds it
     * set.
     */
    protected OpenAccessClientDataRepository oacdRepository=null;
    private ArrayList<String>  _incrementalTagList=new ArrayList<String>();  
    /**
     * Upper-cased names of devices that had a property 1 entry (analog) or a property 5 entry
     * (digital) at the last full download.
     */
    private ArrayList<String>  _analogAlarmableList=new ArrayList<String>();
    private ArrayList<String>  _digitalAlarmableList=new ArrayList<String>();
    /**
     * Passed to every OPCClient that startOPCClient builds.
     */
    private static boolean autoUpdateData= true;
           
    public static int opcStatus=0;
    
    /**
     * Holds the last control-device setting that matched no command; beforeReturningDataOld
     * returns it as the value of E:TEST3.
     */
    public static int alarmPlaceHolder=0;
    
    /**
     * Command codes are written as an int setting to the control device; codes 10 to 13 are
     * handled too but have no constant here.
     */
    public static final int CMD_FORCE_RESTART=9999;
    public static final int CMD_FORCE_FAIL_OVER=9998;
    public static final int CMD_FORCE_DOWNLOAD=9997;
    public static final int CMD_LOG_LEVEL_WARN=1;
    public static final int CMD_LOG_LEVEL_INFO=2;
    public static final int CMD_LOG_LEVEL_FINE=3;
    /**
     * Used only to print a command's name; an unknown code prints null.
     */
    static public final HashMap<Integer,String> CMD_MAP = new HashMap<Integer, String>() ;  
    static {
        CMD_MAP.put(CMD_FORCE_RESTART,  "CMD_FORCE_RESTART");
        CMD_MAP.put(CMD_FORCE_FAIL_OVER,"CMD_FORCE_FAIL_OVER");
        CMD_MAP.put(CMD_FORCE_DOWNLOAD, "CMD_FORCE_DOWNLOAD");
        CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
        CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
        CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
        
        
    }
    
    
    //////////////////////////////////////////
    static Logger log=Logger.getLogger("Expopc");
    /**
     * The handler passes FINE and above, so the logger's own level, INFO at start, decides what is
     * printed.
     */
    static Handler logHandler = new ConsoleHandler();
    static{
        try {
             logHandler.setLevel(Level.FINE);
             log.setLevel(Level.INFO);
             // A second logger named opcoac is held at INFO independently of this one.
             Logger.getLogger("opcoac").setLevel(Level.INFO);
             log.addHandler(logHandler);
        } catch(Throwable t){
            System.out.println("static setup log exception:"+t.getMessage());
            t.printStackTrace();
        }
    } 
    /////////////////////////////////////////////
    
    
    


    protected void  update() {
        // Timer body. It restarts chunk clients that are missing or dead (or all of them on a
        // forced pass), then decides whether to start the alarm scan and runs the alarmable
        // entries. Each server is handled in its own try, so one failed restart does not stop the
        // others.
        Object obj=null;
        final java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        log.fine("OPC("+getOACName()+")updater run at "+timestamp);
        
        // take each thread name and compare against the database and see of it's there.
        try {
            // The entry iterator is taken once here and used by the marking loop below; a null
            // iterator means no download has happened, so the pass ends.
            Iterator oacdIterator = oacdRepository.getClientDataEntries();
            if(oacdIterator==null) {
            	log.fine("oacdIterator null, no updating");
            	return;	
            }                        
            int totalDead=0;
            boolean forced = forceRestart();
            
            //NOTE: should only run this code if opcclient.alive is false
            for ( Iterator<String> it = new ArrayList<String>(_OPCTagListMap.keySet()).iterator(); it.hasNext();) {
                // The loop runs over a copy of the key set, so changes to _OPCTagListMap during
                // the pass do not disturb it.
                String opcServerId = null;
                try {
                opcServerId = it.next();
                OPCClient  opcclient =opcclientMap.get(opcServerId);
               
                // Unless the pass is forced, live clients are skipped and everything else
                // restarts: a null entry or a client whose isAlive() is false goes on, a live one
                // does not.
                if(!forced&& opcclient!=null && opcclient.isAlive() ) continue;
                
                
                // just assume we have to restart every one null=dead
                if( opcclient==null) { log.warning("opcclient==null: serverId="+opcServerId);}
                else if (! opcclient.isAlive() ){log.warning("opcclient not alive: serverId="+opcServerId);}
                else {log.warning("opcclient ???: serverId="+opcServerId);}


                // On a forced pass the running client is shut down first; a failure here is logged
                // and the restart still goes ahead.
                if( forced ){
                    log.warning("forceRestart: serverId="+opcServerId);
					try { // shutting down 
							if(opcclient!=null) {
								log.warning("shutting down "+opcclient.getServerId());
								opcclient.shutdown();
							}
					} catch (Throwable ee) {
						log.severe("Unable to shutdown "+opcclient.getServerId());
						ee.printStackTrace();
					}			
                }


                // Marks entries whose device key maps to this chunk id; equalsIgnoreCase returns
                // false when the device has no chunk id, so unmapped entries are passed over.
                while(oacdIterator.hasNext()) {
                        final OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();            
                        WhatDaq wd = oacd.getDevice();
                        // Builds the same key the static maps use: device e:test3 with property 12
                        // gives E:TEST3_12.
                        String acnetName =wd.getDeviceName().trim().toUpperCase()+"_"+wd.getPropertyIndex();
                        String __opcServerId  =	acnetDeviceName2ServerIdMap.get(acnetName);
										
                        // if we match the thread we want and the oacd IS in the foreign device map
                        if(opcServerId.equalsIgnoreCase(__opcServerId )) {
                            log.fine("shutting down (target serverId="+opcServerId+"| in progress: deviceName="+acnetName+"(__serverId="+__opcServerId+"| mark OAC_UNAVAILABLE");
                            // Only OPC-backed devices are marked, and only on properties 4, 12 and
                            // 13; other properties keep their last data.
                            if(acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
                              switch (wd.getPropertyIndex()) {   
                                case 4:
                                case 12:
                                case 13:                                    
                                    // While their server restarts, devices mapped to it report status
                                    // DAE_OAC_UNAVAIL with no data on properties 4, 12 and 13.
                                    oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timestamp,false);
                                    break;  
                                }
                            }
                        }
                }

                // Counted once per server that reaches this point; the total drives the alarm-scan
                // decision after the loop.
                totalDead++;
                // A server's first restart creates its counter; later restarts only increment it.
                if(retryCountMap.get(opcServerId)==null) retryCountMap.put(opcServerId,new AtomicInteger());
                AtomicInteger totalTries =retryCountMap.get(opcServerId);
                totalTries.getAndIncrement();
                    Expopc.setOPCDeadTime(System.currentTimeMillis());
                    if(opcclient!=null) {
                        log.warning("EXPOPC:  shutdown running opcclient=="+opcServerId);
                        opcclient.shutdown();
                    } else {
                        log.warning("EXPOPC:  already null:    opcclient=="+opcServerId);
                    }
                    opcclient=null;                           

                    log.fine("EXPOPC: opc down, pause 1 sec");
                    // Waits one second between shutdown and start, blocking the timer thread, so a
                    // pass that restarts three servers takes at least three seconds.
                    Thread.sleep(1000l);
                    log.fine("EXPOPC: opc down, re-start opcclient");
                    // The flag is cleared before the first restart of a pass. Servers reached
                    // later in the same pass still restart, as it was read at the pass start.
                    Expopc.doForceRestart(false);
                    // Reads the group's connection row and builds a client from this chunk's tag
                    // list; a missing row throws, which the catch below logs as a failed restart.
                    opcclient =startOPCClient(opcServerId,getOPCTagList(opcServerId)); 
                       
                    // Only a live client is stored; otherwise the old entry stays, still not
                    // alive, and the next pass tries again.
                    if(opcclient!=null && opcclient.isAlive()){
                        opcclientMap.put(opcServerId,opcclient);
                        log.warning("EXPOPC: opc down, re-start opcclient OK: opcclient="+opcServerId);
                    } else {
                        log.warning("EXPOPC: opc down, re-start opcclient failed: opcclient="+opcServerId);
                    }
                    log.fine("EXPOPC: opc re-start client done");
                } catch (Throwable t0) {
                    // Logs the failure with the server id and moves on to the next chunk.
                    log.log(Level.SEVERE,opcServerId+": startOPCClient failed", t0);

                }   
            
            }
            
            opcStatus=0;
            // The alarm scan starts when no server was dead this pass or when the dead count
            // equals the previous pass. With 2 dead then 2 dead, the second pass starts it; with 2
            // then 1 it does not; 0 always does.
            if (_lastTotalDead==totalDead||totalDead==0){
            	log.warning("startAlarmScan()");
            	getClientAlarmMonitor().startAlarmScan();
            }
            _lastTotalDead=totalDead;

            try { 
                // Takes a fresh iterator for the alarm pass, separate from the one used for
                // marking.
                oacdIterator = oacdRepository.getClientDataEntries();
                if(oacdIterator!=null) {
                    while(oacdIterator.hasNext() ) {
                        try {

                            final OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
                            WhatDaq wd = oacd.getDevice();
                            String name =wd.getDeviceName().trim().toUpperCase()+"_"+wd.getPropertyIndex();
                            // Digital alarmable devices (property 5 seen at download) have their
                            // property 4 entry passed to beforeReturningData; analog ones
                            // (property 1) have their property 12 entry passed, in the next test.
                            if( _digitalAlarmableList.contains(wd.getDeviceName().trim().toUpperCase())&& 4==wd.getPropertyIndex() ){
                                int rc = beforeReturningData(null, oacd, null, 0, null); 
                            }

                            if( _analogAlarmableList.contains(wd.getDeviceName().trim().toUpperCase())&& 12==wd.getPropertyIndex() ){
                                int rc = beforeReturningData(null, oacd, null, 0, null); 
                            }

                        
                        } catch(Throwable t) {
                                // A failure on one entry is printed and the walk continues with
                                // the next.
                                t.printStackTrace();  
                            }
                        }
                    }
                            
            } catch(Throwable t) {
                t.printStackTrace();  
            }         
        } catch(Throwable t) {
            // Any failure outside the per-server try ends the pass; the stack trace prints at FINE
            // or when the message is empty.
            log.severe("nmloac.update exception:"+t.getMessage());
            if(log.isLoggable(Level.FINE) || t.getMessage()==null || t.getMessage().trim().length()==0) t.printStackTrace();
      
        }
    }


public static synchronized void failOverOPCServer(String opcServerIdJustShutDown)throws Exception {
	
	

}

         
	public synchronized void  __clientDownloadComplete(boolean s) {
		log.info(this.getClass().getName()+":disabled: numDownloadComplete="+numDownloadComplete);
	}
    /**
     * Runs when a device download finishes. It loads parameters and builds the device and tag
     * maps, then schedules the timer, the repository update handler and the monitor threads. Once
     * _initialized is set, later calls only count and return, until the force-download command
     * clears the flag.
     */
    @Override public synchronized void  clientDownloadComplete(boolean s) {
    	numDownloadComplete++;
		log.info(this.getClass().getName()+" (v2018061210): numDownloadComplete="+numDownloadComplete);
    	if(_initialized){ log.fine(this.getClass().getName()+": already init, skip numDownloadComplete="+numDownloadComplete); return;}
		// Alarm scanning stays off until update() sees no dead servers or a steady dead count.
		this.getClientAlarmMonitor().stopAlarmScan();

		// Makes the first timer pass restart every chunk, so clients are rebuilt with the tag
		// lists this download produces.
		doForceRestart(true);
		// Must run before the timer is scheduled, because it sets updateFreqInHzString, read
		// below, and acnetControlDevice, used by settings.
		getParametersFromDB(); 
		
		
        sendmail(alertEmails, "Restart Expopc OAC:", "Restart Expopc OAC: at "+new Date());           
		// These jcifs settings are global and are made before any OPCClient is built.
		jcifs.Config.setProperty("jcifs.smb.lmCompatibility","5");
    	jcifs.Config.setProperty("jcifs.netbios.hostname","opcclient");
		
        // Stored for update(), which runs on the timer thread.
        oacdRepository = this.getClientRepository();
        Iterator iterator = getClientRepository().getClientDataEntries();
        
        ArrayList<String> opcTagList = new ArrayList<String>();

        // Local to this call; only devices not mapped before enter them, so they hold just this
        // download's additions.
        HashMap<String,ArrayList<String> > grp2TagMap=new HashMap<String, ArrayList<String> >();
        HashMap<String,String> tag2acnetDeviceMap=new HashMap<String, String >();

        // Rebuilt from scratch, so they list only devices present in this download.
        _analogAlarmableList =new ArrayList<String>();
        _digitalAlarmableList=new ArrayList<String>();
        while(iterator.hasNext()) {
            OpenAccessClientData openaccessclientdata = (OpenAccessClientData) iterator.next();
            WhatDaq wd = openaccessclientdata.getDevice();
            String acnetName =wd.getDeviceName().trim().toUpperCase()+"_"+wd.getPropertyIndex();
            String rawDeviceName =wd.getDeviceName().trim().toUpperCase();
            log.info(this.getClass().getName()+": download acnet name=|"+acnetName+"|");


                // Property 1 marks a device analog-alarmable and property 5 digital-alarmable;
                // update() later looks for their property 12 and property 4 entries.
                if(1==wd.getPropertyIndex()) {
                     _analogAlarmableList.add(wd.getDeviceName().trim().toUpperCase());
                }
                if(5==wd.getPropertyIndex()) {
                    _digitalAlarmableList.add(wd.getDeviceName().trim().toUpperCase());
                }
            
            // Entries without a foreign device are not OPC-backed; of those, only the control
            // device, the status device and names starting E:TEST get this object as observer.
            ForeignDevice fd = ForeignDevice.getForeignDevice(openaccessclientdata);
            if(fd==null) {
                log.fine(this.getClass().getName()+": download acnet name=|"+acnetName+"| no FD");
                if ((acnetControlDevice!=null && acnetControlDevice.trim().length()>0 && acnetName.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) ||
                     (acnetStatusDevice!=null && acnetStatusDevice.trim().length()>0  && acnetName.toUpperCase().startsWith(acnetStatusDevice.toUpperCase()))  
                    ) { 
                        if (! observedList.contains(acnetName)) {
                            openaccessclientdata.addObserver(this);
                            observedList.add(acnetName);
                        }
                }
             
                if (acnetName.toUpperCase().startsWith("E:TEST")){
                       if (!observedList.contains(acnetName)) {
                           pln("==== adding to observer: "+acnetName);
                           openaccessclientdata.addObserver(this);
                           observedList.add(acnetName);
                       }
                }   
                
                continue;
            }
             // ensure we can update everything !!
            if (! observedList.contains(acnetName)) {
                openaccessclientdata.addObserver(this);
                observedList.add(acnetName);
            }
            // A device mapped by an earlier download is skipped, so a repeat download adds only
            // new devices and leaves existing chunk ids alone.
            if (acnetDeviceName2OPCTagMap.containsKey(acnetName) ) {
                continue;
            }

            String opcTagName = fd.getProcessVariableName();
            String dabbelDataType = fd.getForeignDataTypeName();

            log.fine(this.getClass().getName()+": found acnet name= |"+acnetName+"|");
            log.fine(this.getClass().getName()+": found new tagName=|"+opcTagName+"|");
            log.fine(this.getClass().getName()+": found dataType=   |"+dabbelDataType+"|");
            
            // expected tag form: GRP.<group>.TAG.<tag>
            if (! opcTagName.toUpperCase().startsWith("GRP.")){
                pln("bad tag?:"+opcTagName+"|");
                continue;
            }
           
            // The limit of 4 keeps further dots inside the tag: GRP.PUMPS.TAG.P1.FLOW gives GRP,
            // PUMPS, TAG and P1.FLOW.
            String[] parsed = opcTagName.split("\\.", 4);
            // A name such as GRP.PUMPS gives only two parts and is skipped.
            if (parsed.length!=4){
                pln("bad tag?:"+opcTagName+"|");
                continue;
            }
            
            for (int i0=0;i0<parsed.length;i0++){
                pln("TAG["+i0+"]="+parsed[i0]+"|");
            }
            
            // A third part other than TAG skips the device; it stays observed but is never mapped.
            if (! "TAG".equalsIgnoreCase(parsed[2]) ){
                continue;     
            }
            
            // group -> tags, and tag -> space separated acnet device names
            ArrayList<String> tmpList=grp2TagMap.get(parsed[1]);
            if (tmpList==null) tmpList=new ArrayList<String>();
            tmpList.add(parsed[3]);
            grp2TagMap.put(parsed[1],tmpList);
            // A tag read by several device keys collects them all: after DEV_12 and then DEV_4,
            // the value is DEV_12 DEV_4.
            String deviceList=tag2acnetDeviceMap.get(parsed[3]);
            if (deviceList==null||deviceList.trim().length()<=0) {
                deviceList =acnetName;                
            }else{
                deviceList +=" "+acnetName;
            }
            pln("tag2acnetDeviceMap.put(\""+parsed[3]+"\", \""+deviceList+"\"");
            tag2acnetDeviceMap.put(parsed[3], deviceList);
            
            // Mapping the foreign device as the last step means a device rejected above never
            // counts as OPC-backed.
            acnetDeviceName2OPCTagMap.put(acnetName, fd);

        }
        
        // split each group into OPC clients of at most 40 tags
         for (String grpName:grp2TagMap.keySet() ) {
            // Counts the chunks already stored for the group; each chunk id is T_G, the group
            // name, an underscore and this index.
            int spill=0;
            // Continue after the chunks built by earlier downloads, so their tags are kept.
            while (_OPCTagListMap.containsKey("T_G"+grpName+"_"+(spill+1))) spill++;
            ArrayList<String> tmpList=grp2TagMap.get(grpName);

           ArrayList<String> tinyTagList = new ArrayList<String>();
           // The last existing chunk is topped up if it has room, otherwise a new one starts. A
           // first download of 90 tags in group A makes T_GA_0 and T_GA_1 with 40 each and T_GA_2
           // with 10; a later download adding 5 tags finds spill 2, copies those 10 tags and
           // stores 15 under T_GA_2.
           ArrayList<String> oldTagList=_OPCTagListMap.get("T_G"+grpName+"_"+spill);
           if (oldTagList!=null) {
               if (oldTagList.size()>=40) spill++; else tinyTagList.addAll(oldTagList);
           }
           for (int i0=0;i0<tmpList.size();i0++) {
                String tnm =tmpList.get(i0);
                pln("build _OPCTagListMap:tag="+tnm+"|");
                tinyTagList.add(tnm);
                // Every device key that reads this tag is pointed at the chunk the tag lands in.
                String dev0=tag2acnetDeviceMap.get(tnm);
                String[] devList=dev0.split("\\s");
                String opcServerId="T_G"+grpName+"_"+spill;
                for (int i1=0;i1<devList.length;i1++){
                    pln("acnetDeviceName2ServerIdMap.put(\""+devList[i1]+"\", \""+opcServerId+"\")");
                    acnetDeviceName2ServerIdMap.put(devList[i1], opcServerId);                        
                } 
                // At 40 tags the chunk is stored and a new one starts; a group of exactly 40
                // leaves nothing for the step after the loop.
                if (tinyTagList.size()>=40) {
                    pln("_OPCTagListMap.put(\""+opcServerId+"\", opcTagList)");
                    _OPCTagListMap.put(opcServerId,tinyTagList);
                    tinyTagList = new ArrayList<String>();
                    spill++;
                }
            } 
        
            // Stores the partly filled last chunk under the current index.
            if (tinyTagList.size()>0) {
                String opcServerId="T_G"+grpName+"_"+spill;
                pln("_OPCTagListMap.put(\""+opcServerId+"\", opcTagList)");
                _OPCTagListMap.put("T_G"+grpName+"_"+spill,tinyTagList);
            }
            
        }
 
        
        if (_initialized) {log.info(this.getClass().getName()+": already started OPC client, skip: numDownloadComplete="+numDownloadComplete); return;}
        log.info(this.getClass().getName()+": start periodicUpdater: numDownloadComplete="+numDownloadComplete);
        float updateHz=1;
        
        
        // Defaults to 1 Hz; parseFloat throws on null or bad text, which keeps that default.
        float updateFreqHz=1;
        
        try {
            updateFreqHz = Float.parseFloat(updateFreqInHzString);
        } catch(Throwable t2) {
        }
        
        try {
            // we have a watchdog, and must cancel it if a new one comes.  
            periodicUpdater.cancel();
            log.info(getOACName()+" updater cancelled");
        } catch(Throwable t) { } 
        log.info(getOACName()+" updater starting");
        periodicUpdater = new Timer();
        // The first run comes after 88 ms, then each run starts this period after the previous
        // one: 1000/Hz ms but never under 33. 2 Hz gives 500 ms, 50 Hz gives 20, which becomes 33.
        // A rate of 0 makes the division infinite, so the period becomes Long.MAX_VALUE and the
        // task runs once.
        this.periodicUpdater.schedule(new TimerTask() { public void run() {update();}} ,88l, (long) Math.max(33.0,1000.0f/updateFreqHz));
       
        pln("\n\n------------\nstarting monitorandprotector\n\n");
        log.info(getOACName()+" monitorAndProtector starting");
        // Hands this object to the repository update scheduler with 5000 as its argument;
        // update(repository) below is what copies OPC values into the entries.
        scheduleRepositoryUpdateHandler(5000, this);
        
        startMonitorAndProtector();
        // Set last, so an exception above leaves the flag clear and the next download runs the
        // whole setup again.
        _initialized = true;
        log.info(this.getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
    }
    

    /**
     * Replaces every monitor thread with a fresh set from the database. Existing threads are told
     * to exit through setDoExit(true), with no wait for them to stop; the map is replaced; active
     * rows matching the Expopc prefix are read; and one MonitorAndProtector is started per row.
     */
    private static void startMonitorAndProtector(){
        pln("======= getMonitorFromDB ==========");
        for (String key:monitorMap.keySet()){
            HashMap<String,Object> params = monitorMap.get(key);
            System.out.println("\n\n------------\ndump thread map\n\n"+params);
            MonitorAndProtector map = (MonitorAndProtector) params.get("thread");
            if (map!=null){
                System.out.println("stopping thread");
                map.setDoExit(true);
            
                System.out.println("stop thread issued");
            }
        }
        monitorMap =new HashMap<String,HashMap<String,Object>>();
        ResultSet tbl = null;
        try {
            tbl = gov.velvetro.controls.db.DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM youj.monitor_protector where oac_name similar to "+ DbServer.PQLQuote(oacId+"%")+ " and active_flag = TRUE");
            while(tbl.next()) {
                // Every column is kept as a string in the parameter map.
                String md = tbl.getString("monitored_device");
                String aD = tbl.getString("action_device");
                String PI = tbl.getString("action_device_pi");
                String vD = tbl.getString("action_device_double");
                String vI = tbl.getString("action_device_int");
                String pd = tbl.getString("monitor_period_in_seconds");
                pln("md="+md+" aD="+aD+ " PI="+PI+" vD="+vD+ " vI="+vI+" pd="+pd);
                HashMap<String,Object> params = new HashMap<String,Object>();
                params.put("monitoredDevice", md);
                params.put("actionDevice", aD);       
                params.put("actionDevicePI",PI);           
                params.put("actionValueDouble",vD);
                params.put("actionValueInt",vI);
                params.put("monitorPeriodInSeconds",pd);
                // Rows that repeat a monitored and action device pair overwrite each other, so
                // only the last such row gets a thread.
                monitorMap.put(md+"_"+aD,params);
            }
        } catch (SQLException s0){
            // A failed query leaves the new map empty; the old threads have already been told to
            // exit, so no monitors run.
            log.log(Level.SEVERE, oacId+":1: "+s0.getMessage(), s0);                
        } catch (Exception e0) {
            log.log(Level.SEVERE, oacId+":2: "+e0.getMessage(), e0);            
        }    
        try {
            if (tbl != null)tbl.close();
        } catch (Exception e1) {
            log.fine(oacId+": - closing"+e1.getMessage());
            e1.printStackTrace();    	    	 
        } 
        for (String key:monitorMap.keySet()){
            HashMap<String,Object> param = monitorMap.get(key);
            // Each thread is stored back under thread so later commands can stop it or change its
            // verbosity.
            MonitorAndProtector map = new MonitorAndProtector();
            map.setMonitorItemMap(param);
            param.put("thread", map);
            map.start();
            
        }
        for (String key:monitorMap.keySet()){
            HashMap<String,Object> param = monitorMap.get(key);
            System.out.println("\n\n------------\ndump thread map\n\n"+param);        
        }
    }
    
    /**
     * Converts an OPC item's VARIANT to int by its VT code. 16, 3, 20 and 22 are the signed I1,
     * I4, I8 and INT types; 17, 18, 19 and 23 are the unsigned UI1, UI2, UI4 and UINT types; 4 and
     * 5 are R4 and R8. Floats truncate toward zero, so 2.9 gives 2. An unsigned value above
     * 2147483647 wraps through intValue, so 3000000000 gives -1294967296. Type 2 (I2) gives its
     * short value; any other type has to hold an Integer object. Every failure is rethrown as a
     * RuntimeException.
     */
    public static   int getIntFromOPCType(final OPCClientItem opcclientitem)  {
        try {
            int opcType= opcclientitem.getData().getType();
            int value=0;
            
            // VT_BOOL maps true to 1 and false to 0.
            if(opcType== JIVariant.VT_BOOL) value = opcclientitem.getData().getObjectAsBoolean()?1:0;
            else if(opcType== 16 || opcType== 3|| opcType== 20|| opcType== 22 ) 
                value=opcclientitem.getData().getObjectAsInt();
            else if(opcType== 2 ) 
                value=opcclientitem.getData().getObjectAsShort();
            else if(opcType== 17 || opcType== 18|| opcType== 19 ||  
                    opcType== 23 ) 
                value=opcclientitem.getData().getObjectAsUnsigned().getValue().intValue();
            else if(opcType== 4 || opcType== 5 ) 
                value = opcType== 5 ? (int) opcclientitem.getData().getObjectAsDouble() : (int) opcclientitem.getData().getObjectAsFloat();  
            else value=(Integer) opcclientitem.getData().getObject(); 
            return(value);
        } catch(Throwable t) {
            throw new RuntimeException("Fail to return integer from OPC",t);
        }
    }
    
    
    /**
     * Observer hook; it logs the device name and index and returns 0 without touching the entry.
     * Values are filled by beforeReturningDataOld, which update(repository) calls for each entry.
     */
    @Override public int beforeReturningData( final DataEvent dataevent,
                                              final OpenAccessClientData oacd,
                                              final WhatDaq reportDaq,
                                              final int return_status,  final Date date) {

        WhatDaq wd = oacd.getDevice();
        String rdn=wd.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|"+rdn+"| DI="+wd.getDeviceIndex());
        return(0);
    }
    
    /**
     * Copies one entry's current value from its OPC item, choosing the path by device name and
     * property index. It returns 0 on every path and reports any problem through the status given
     * to setData.
     */
    public int beforeReturningDataOld( final DataEvent dataevent,
                                  final OpenAccessClientData oacd,
                                  final WhatDaq reportDaq,
                                  final int return_status,  final Date date) {

        WhatDaq wd = oacd.getDevice();
        String rdn=wd.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|"+rdn+"| DI="+wd.getDeviceIndex());
        // One timestamp is shared by every setData call for this entry.
        java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());

            
        // E:TEST3 returns alarmPlaceHolder, the last unrecognised control setting, on properties 4
        // and 12.
        if (rdn.equals("E:TEST3")) { 
            int pi = wd.getPropertyIndex(); 
            if (12 == pi || 4 == pi) {
                oacd.setData(false, 0, 0, ToFromBytes.int2bytes(alarmPlaceHolder), timestamp,false);     
            } 
            return(0);
        } 
        
            
        // For the status device, reading the uptime device's tag acts as a probe: success reports
        // 0, and any failure, such as a missing client raising NullPointerException, reports 1.
        if ((acnetStatusDevice!=null && acnetStatusDevice.trim().length()>0 && rdn.toLowerCase().startsWith(acnetStatusDevice.toLowerCase())) ){    
            log.fine("beforeReturningData");

            int pi = wd.getPropertyIndex(); 
            if (12 == pi ||  4 == pi){
                try {                                  
                    String acnetName =acnetUptimeDevice.toUpperCase()+"_"+12;
                    ForeignDevice fd = acnetDeviceName2OPCTagMap.get(acnetName);                                        
                    String __opcServerId  =	acnetDeviceName2ServerIdMap.get(acnetName);    
                    OPCClient  opcclient =opcclientMap.get(__opcServerId);    
                    int level = Expopc.getIntFromOPCType(opcclient.getItem(fd.getProcessVariableName())); 
                    oacd.setData(false, 0, 0, ToFromBytes.int2bytes(0), timestamp,false);     
                    log.fine("beforeReturningData:246090 OK");
                } catch (Throwable t) {
                    t.printStackTrace();
                    log.warning("beforeReturningData:246090:exception:"+t.getMessage());
                    oacd.setData(false, 0, 0, ToFromBytes.int2bytes(1), timestamp,false);     
                }
                return(0);
            }
        } 

        String acnetName =rdn.toUpperCase()+"_"+wd.getPropertyIndex();

        // Devices without a foreign device are left untouched.
        if(!acnetDeviceName2OPCTagMap.containsKey(acnetName)) return(0);
        String opcServerId  =	acnetDeviceName2ServerIdMap.get(acnetName);   
        log.fine("Dev2Thread: thread="+opcServerId +" device="+acnetName);
        if(opcServerId==null || opcServerId.trim().length()==0) {
            pln("acnetDeviceName2ServerIdMap.get(name) returns no thread for device="+acnetName+"|, prob codeing error");
            oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timestamp,false);
            return(0);
        } 
        
        OPCClient  opcclient =opcclientMap.get(opcServerId);
        // While the chunk's client is missing or restarting, reads report DAE_OAC_UNAVAIL with no
        // data.
        if(opcclient==null || !opcclient.isAlive()) {
            log.fine("opcclient is missing: thread="+opcServerId +" device="+acnetName);
            oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timestamp,false);
            return(0);
        }


        ForeignDevice fd = acnetDeviceName2OPCTagMap.get(acnetName);  

          
        
        switch (wd.getPropertyIndex()) {
           

          // Properties 1 and 3 are only logged; the entry keeps whatever data it had.
          case 1:
              log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="+opcServerId +" device="+acnetName);
              break;

        
	          case 3:
	              log.fine("CONTROL is not implemented: thread="+opcServerId +" device="+acnetName);
		          break;
    
        
	          case 4:
	          case 12:
	          case 13:
                JIVariant data=null;           

                
                
                int opcType=-1;
                String foreignDataType="unknown" ;              
                try {
                    String tagName =fd.getProcessVariableName();
                    log.fine("FD PV name="+tagName+"|");
                    
                    // The item name is the text after .TAG., which is the same text stored in the
                    // chunk list: GRP.PUMPS.TAG.P1.FLOW gives P1.FLOW.
                    tagName=tagName.substring(tagName.toUpperCase().indexOf(".TAG.")+5);
                    log.fine("tag name="+tagName+"|");
                    
                    OPCClientItem item = opcclient.getItem(tagName);
                    data = item.getData();
                    
                    
                    
                    JIArray array=null;
                    if (data==null) {
                        log.fine("data is missing: thread="+opcServerId +" device="+acnetName);
                        oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timestamp,false);
                        return(0);
                    } else {
                        opcType=data.getType();
                        if(opcType==0)  {
                            log.fine("data type is empty: thread="+opcServerId +" device="+acnetName);
                            // Type 0 is VT_EMPTY, an item that has no value yet. It is reported as
                            // DAE_SYNCH_PENDING rather than DAE_OAC_UNAVAIL.
                            oacd.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, timestamp,false);
                            return(0);
                        }
                        foreignDataType=fd.getForeignDataTypeName();
                        // A foreign device with no data type is read as float; case does not
                        // matter, since every compare below ignores it.
                        if(foreignDataType==null||foreignDataType.trim().length()==0) foreignDataType="float";
                        foreignDataType=foreignDataType.trim().toUpperCase();
                            
                    } 
                    // The array path wins when the tag ends in _array, whatever the type says, so
                    // LEVELS_ARRAY is read as doubles. Elements must arrive as Double; any other
                    // element type throws and the catch marks the entry unavailable.
                    if ("double_array".equalsIgnoreCase(foreignDataType) || tagName.toLowerCase().endsWith("_array")) {
                        array = data.getObjectAsArray();
                        Double[] list = (Double[]) array.getArrayInstance();
                        double[] d = new double[list.length];
                        for (int lastI = 0;lastI<d.length;lastI++){
                            d[lastI]=list[lastI];
                        }  
                        ((OpenAccessClientReadingSettingData) oacd).putScaled(0, d);   
                    } else if ("int".equalsIgnoreCase(foreignDataType) || "integer".equalsIgnoreCase(foreignDataType)) {                   
                        int i = getIntFromOPCType(item);                        
                        log.fine("update int: device="+acnetName +" value="+i);
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(i), timestamp,false);
                    } else if ("double".equalsIgnoreCase(foreignDataType)){                    
                        // Double values are narrowed to float and sent through float2bytes, the
                        // same form the float type uses.
                        float f =(float) item.getData().getObjectAsDouble();
                        log.fine("update double: device="+acnetName +" value="+f);
                        oacd.setData(false, 0, 0, ToFromBytes.float2bytes(f), timestamp,false);
                    } else if ("float".equalsIgnoreCase(foreignDataType)){
                        float f = item.getData().getObjectAsFloat();
                        log.fine("update float: device="+acnetName +" value="+f);
                        oacd.setData(false, 0, 0, ToFromBytes.float2bytes(f), timestamp,false);
                    } else if ("boolean".equalsIgnoreCase(foreignDataType)) {
                        // An integer counts as true only above zero: 5 gives 1, while 0 and -1
                        // give 0. If reading as int throws, the short value is tried instead.
                        int i = 0;
                        if (opcType== JIVariant.VT_BOOL) i = item.getData().getObjectAsBoolean()?1:0;
                        else{
                            try {
                                i = item.getData().getObjectAsInt();
                            } catch (Throwable t) { t.printStackTrace(); i = item.getData().getObjectAsShort();}
                            i=i>0?1:0;
                        }
                        log.fine("update boolean: device="+acnetName +" value="+i);
                        oacd.setData(false, 0, 0, ToFromBytes.int2bytes(i), timestamp,false);
                    } else if ("int_array".equalsIgnoreCase(foreignDataType)) {
                        // Each Double is truncated toward zero, 2.7 becoming 2, and written
                        // element by element with putRaw.
                        array = data.getObjectAsArray(); 
                        Double[] list = (Double[]) array.getArrayInstance();
                        int[] d = new int[list.length];
                        for (int lastI = 0;lastI<d.length;lastI++){
                            d[lastI]=list[lastI].intValue();
                            ((OpenAccessClientReadingSettingData) oacd).putRaw(lastI, d[lastI]);
                        }
                    } else {
                        // An unknown type leaves the entry's data unchanged.
                        log.warning("not implemented data type: device="+acnetName +" type=|"+foreignDataType+"|");
                    }
                    
                    
                } catch(Throwable t0) {
                    // Any exception in the read marks the entry unavailable; the full stack trace
                    // is logged only at FINE.
                    oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timestamp,false);
                      log.severe("exception when reading dev=|"+acnetName+"| dabbelDataType=|"+foreignDataType+"| opcType="+opcType+": "+t0.getMessage()) ;
                           if (log.isLoggable(Level.FINE)) log.log(Level.SEVERE, "exception when reading dev=|"+acnetName+"| dabbelDataType=|"+foreignDataType+"| opcType="+opcType+": "+t0.getMessage(), t0);
                }
                break;
              default:
	          log.warning("Unknown property "+wd.getPropertyIndex()+" for "+acnetName);
                  break;
        }
        return 0;
    }
    

    /**
     * Runs before a setting is applied. Alarm blocks are printed and accepted, the control device
     * runs a command, and other mapped devices have the bytes decoded by foreign data type and
     * written to their tag. Returns 0 on success, 1 for an unmapped device, and DAE_OAC_UNAVAIL
     * for an unknown type or a failed write.
     */
    @Override public int beforeUserSettingData(
            final OpenAccessClientData oacd,
            final WhatDaq wd,
            final int arrayOffset,
            final int byteCount,
            final byte data[],
            final Date when) {
    	
    	log.fine("beforeUserSettingData");
        // Property index: 5 is the digital alarm block and 1 the analog one; both are only
        // printed, then accepted.
        int di = wd.getPropertyIndex();
        String acnetName =oacd.getDevice().getDeviceName().trim().toUpperCase()+"_"+di;
        String rdn =wd.getDeviceName().trim().toUpperCase();
        
        
        if (di == 5){
            pln("digital alarm download: "+acnetName +" rdn="+rdn);  
            for (int lastI=0;lastI<data.length;lastI++){  
                // Masking with 0x00FF prints each byte unsigned, so -1 prints ff rather than
                // ffffffff.
                pln("alarm d["+lastI+"]="+Integer.toHexString((int)data[lastI]&0x00FF));  
            }
            return(0);  
        }
        
        if (di == 1){
            pln("analog alarm download: "+acnetName +" rdn="+rdn);  
            for (int lastI=0;lastI<data.length;lastI++){  
                pln("alarm d["+lastI+"]="+Integer.toHexString((int)data[lastI]&0x00FF));  
            }
            return(0);  
        }
       
        
        // The control device is matched by name alone, so a setting to any of its properties takes
        // this path.
        if( oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)) {
            try {
             // The bytes are decoded as an int command code; a failure is printed and 0 is still
             // returned.
             int setting = ToFromBytes.bytes2int(data);
             pln("acnetControlDevice setting int:"+acnetName +" rdn="+rdn+" setting="+setting);
             String cmdName=CMD_MAP.get(setting);
             
             pln("acnetControlDevice cmd="+cmdName);
             
             switch(setting){
             	case(CMD_FORCE_RESTART):
            	     // Reloads parameters and ends the process with status 100; System.exit does
            	     // not return, so the break is never reached.
            	     doForceRestart(true);
                     getParametersFromDB(); 
                     System.out.println("******************************* DAE restart ********************");
                     sendmail(alertEmails, "Shutdown Expopc OAC:", "Shutdown Expopc OAC: at "+new Date());
                     System.exit(100); 
                     break;

             	case(CMD_FORCE_FAIL_OVER):              
                case(CMD_FORCE_DOWNLOAD):
                 System.out.println("********************** Mark "+getOACName()+" to FORCE DOWNLOAD ********************");
                 // Clearing _initialized lets the next clientDownloadComplete run its full setup
                 // again, including a forced restart with the new tag lists.
                 _initialized= false;
             	 OpenAccessClientService openaccesscService= OpenAccessClientService.getOpenAccessClientService(getClient());     
                 openaccesscService.additionalDownload(null, true);     
                 break;

                case(CMD_LOG_LEVEL_WARN):
                   log.setLevel(Level.WARNING);
                   pln("acnetControlDevice setting log level=WARNING");
                   break;
                case(CMD_LOG_LEVEL_INFO):
                   log.setLevel(Level.INFO);
                   pln("acnetControlDevice setting log level=INFO");
                   break;
                case(CMD_LOG_LEVEL_FINE):
                   log.setLevel(Level.FINE);
                   pln("acnetControlDevice setting log level=FINE");
                   break;   
                   
                // Code 10 rebuilds every monitor thread from the database.
                case (10):
                   pln("acnetControlDevice setting: re-init monitor");
                   startMonitorAndProtector();
                   break;   
                   
                 // Codes 11 to 13 set each running monitor's verbosity to 1 to 3.
                 case (11):
                 case (12):
                 case (13):
                    pln("acnetControlDevice setting: change monitor verbose");
                    for (String key:monitorMap.keySet()){
                        HashMap<String,Object> params = monitorMap.get(key);
                        System.out.println("\n\n------------\ndump thread map\n\n"+params);
                        MonitorAndProtector map = (MonitorAndProtector) params.get("thread");
                        if (map!=null){
                            System.out.println("modify thread");
                            map.setVerbose(setting-10);
                            System.out.println("modify thread issued");
                        }
                    }
                   break;

                default:
                	// Any other code, such as 42, is kept here and read back as the value of
                	// E:TEST3.
                	alarmPlaceHolder=setting;
                  break;     
                
            }

            } catch (Throwable t) {
                System.out.println("Exception when setting control device:"+acnetControlDevice+"|");
                t.printStackTrace();
            }
            return(0);
        }
        
       // Only devices mapped by a download can be set; others are rejected with 1.
       if(!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
            log.warning("before user setting warning: no name found in acnetDev map:"+acnetName+" rdn="+rdn);
            return(1);
        }
        ForeignDevice fd = acnetDeviceName2OPCTagMap.get(acnetName);
        
        String tagList = fd.getProcessVariableName();
        // The write target is the text after TAG.; when TAG. is absent or at position 0, the full
        // name is used. GRP.PUMPS.TAG.P1 gives P1.
        int grpIndx = tagList.indexOf("TAG.");        
        if (grpIndx>0)  tagList=tagList.substring(grpIndx+4); 
 
        String dabbelDataType=fd.getForeignDataTypeName();
        log.fine("before1 setting: name found in acnetDev map:"+acnetName +" rdn="+rdn+" tag="+tagList+" len="+data.length);
        // A device with no data type is written as Float.
        if(dabbelDataType==null||dabbelDataType.trim().length()==0) dabbelDataType="Float";
        try {   
            // A missing client makes the write throw a NullPointerException, which the catch
            // returns as DAE_OAC_UNAVAIL.
            OPCClient opcclient =opcclientMap.get(acnetDeviceName2ServerIdMap.get(acnetName));
            if("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
                int intSet = ToFromBytes.bytes2int(data);
                log.fine("before setting int:"+acnetName +" rdn="+rdn+" tag="+tagList+" setting="+intSet);
                opcclient.doSetting(tagList,intSet);
            } else if("float".equalsIgnoreCase(dabbelDataType) ) {
                float floatSet = ToFromBytes.bytes2float(data);
                log.fine("before setting float:"+acnetName +" rdn="+rdn+" tag="+tagList+" setting="+floatSet);
                opcclient.doSetting(tagList,floatSet); 
                
            } else if("double".equalsIgnoreCase(dabbelDataType) ) {
                double doubleSet = ToFromBytes.bytes2float(data);
                log.fine("before setting double:"+acnetName +" rdn="+rdn+" tag="+tagList+" setting="+doubleSet);
                opcclient.doSetting(tagList,doubleSet); 
            } else if("boolean".equalsIgnoreCase(dabbelDataType)) {
                int intSet = ToFromBytes.bytes2int(data);
                log.fine("before setting boolean:"+acnetName +" rdn="+rdn+" tag="+tagList+" setting="+intSet);
                // Any nonzero int is written as true.
                opcclient.doSetting(tagList,(intSet!=0));
            } else {
                log.warning("Device"+acnetName+":Unknown data type=|"+dabbelDataType);
                return(AcnetErrors.DAE_OAC_UNAVAIL);
            }                   
        } catch (Throwable t) {
             log.log(Level.SEVERE, "Exception when doSetting: Device"+acnetName+":"+t.getMessage(), t);
            return(AcnetErrors.DAE_OAC_UNAVAIL);            
        }

        return 0;
    }

    

    //call to db to get some parameters.

    
    public static void getParametersFromDB() {

        // Loads the first active opc_acl row whose oac_name starts with Expopc, ordered by
        // opc_server_seq, into the static settings; with no row the previous values stay.
        ResultSet tbl = null;
        String user=null,__oacName=null,heartbeatTag;
        heartbeatTag=user=__oacName=null;
        
        pln("======= getParametersFromDB ==========");
        try {
             tbl = gov.velvetro.controls.db.DbServer.getDbServer("adbs").executeQuery(
                    "SELECT * FROM youj.opc_acl where oac_name similar to "+ DbServer.PQLQuote(oacId+"%")+ " and active_flag = TRUE order by opc_server_seq");
            if (tbl.next() ) {
                opcServer           =tbl.getString("opc_server_name");
                opcServerId = 0;
                try {
                    opcServerId =Integer.parseInt(tbl.getString("opc_server_id"));
                } catch(Throwable t) {};
                user                =tbl.getString("username");
                String prog_ID      =tbl.getString("prog_id");
                heartbeatTag        =tbl.getString("heartbeat_tag");
                String updateFreq   =tbl.getString("update_freq_in_hz");    
                updateFreqInHzString =updateFreq;
                acnetControlDevice  =tbl.getString("acnet_control_device");
                alertEmails  =tbl.getString("alert_emails");

                pln("opc_acl for "+oacId+":s="+   opcServer+"| u="+user+"| progID="+prog_ID+"|");
                pln("opc_acl for "+oacId+":s="+   opcServer+"| opcServerId="+opcServerId );
                pln("heartbeat_tag="+ heartbeatTag+"| updateFreq="+updateFreq+"| acnetControlDevice="+acnetControlDevice+"|");
                pln("alertEmails="+ alertEmails+"|");
            } 
        } catch (SQLException s) {
            log.log(Level.SEVERE, oacId+":1: "+s.getMessage(), s);                
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId+":2: "+e.getMessage(), e);            
        }    
        try {
            // The result set is closed whether or not the query succeeded.
            if (tbl != null)tbl.close();
        } catch (Exception e) {
            log.fine(oacId+": - closing"+e.getMessage());
            e.printStackTrace();    	    	 
        }  
    }

    
    
        //create a new OPCClient; its parameters are pulled out of the database.         
    public static OPCClient startOPCClient(String serverId, ArrayList<String> opcTagList) {
        // Builds one client for a chunk id from its group's opc_acl row. It throws
        // IllegalArgumentException when the row lacks a server, user, password or prog id, and
        // returns null when construction fails.
        ResultSet tbl = null;
        String user,__oacName,heartbeatTag=null,pass=null,domain=null,progID=null;
        user=__oacName=null;
        
        try {
            String oacName   	=serverId;
            // The group name lies between the T_G prefix and the last underscore: T_GPUMP_X_2
            // gives PUMP_X, so the row named Expopc_PUMP_X is used.
            String oacNamePrefix=oacName.substring(3,oacName.lastIndexOf("_"));
            __oacName=null;
            String selectAcl="SELECT * FROM youj.opc_acl where oac_name = "+ DbServer.PQLQuote(oacId+"_"+oacNamePrefix)+ " and active_flag = TRUE order by opc_server_seq  LIMIT 1 ";
            tbl = gov.velvetro.controls.db.DbServer.getDbServer("adbs").executeQuery(selectAcl);
            if (tbl.next() ) {
                // These are the shared statics, so every restart also changes opcServer,
                // opcServerId and acnetControlDevice for the whole class.
                opcServer           =tbl.getString("opc_server_name");      
                opcServerId = 0;
                try {
                    opcServerId =Integer.parseInt(tbl.getString("opc_server_id"));
                } catch(Throwable t) {};
                user                =tbl.getString("username");
                // The password column is decrypted with the row's phrase column.
                pass                =AESEncryptor.decrypt(tbl.getString("password"),tbl.getString("phrase"));
                progID              =tbl.getString("prog_id");
                heartbeatTag        =tbl.getString("heartbeat_tag");
                tbl.getString("update_freq_in_hz");
                acnetControlDevice  =tbl.getString("acnet_control_device");
            } 
        } catch (SQLException s) {
            log.log(Level.SEVERE, oacId+":serverId="+serverId+" get acl 1: "+s.getMessage(), s);                
        } catch (Exception e) {
            log.log(Level.SEVERE, oacId+":serverId="+serverId+" get acl 2: "+e.getMessage(), e);            
        }    
        try {
            if (tbl != null)tbl.close();
        } catch (Exception e) {
            log.fine(oacId+": get acl - closing"+e.getMessage());
            e.printStackTrace();    	    	 
        }   
        
        // Checked after the query so a missing row or a failed query both end here; update() logs
        // the thrown exception as a failed restart.
        if (opcServer==null||opcServer.trim().length()==0||
        	  user==null||user.trim().length()==0||
        	  pass==null||pass.trim().length()==0||
        	  progID==null||progID.trim().length()==0) {throw new IllegalArgumentException("opc acl is not available");}
        
        try {
            // Construction errors are dropped and give null, which update() treats as a failed
            // restart.
            OPCClient opcclient = new OPCClient(serverId,opcServer,user,pass,progID,opcTagList,heartbeatTag);
            opcclient.setAutoUpdate(autoUpdateData);
            opcclient.doDebugTiming(true);
            log.info("OPCClient created:autoUpdateData="+autoUpdateData);            
            log.info("OPCClient initialized");
            return(opcclient);
        } catch(Throwable t) { 
        }
        return(null);
    }

    public boolean   isAutoUpdateData() {return(true);}
    public void      setAutoUpdateData(boolean flag) { } 

     
    public static void sendmail(String emails, final String _to, final String _subject)  {
        //do nothing 
        
    }
 
    /**
     * Sends on its own thread so the caller is not blocked; an empty recipient sends nothing, and
     * send errors are dropped.
     */
    public static void sendmail(String emails, final String _to, final String _subject, final String _bodyOfText)  {
        final String email=emails;
        if (_to == null || _to.trim().length()==0) {
            return;
        }
        
        final Thread tone = new Thread( new Runnable() { 
            public void run() {
                try {
                    Thread.currentThread().setName("sendmail");
                    TextMessage msg = new TextMessage(_to);
                    msg.setSubject(_subject);
                    msg.setMessageText(_bodyOfText);
                    msg.send();
                } catch (Exception e) {   
                }
               
            } 
        });
        (tone).start(); 
       
    }   

 

    /////////////////////////////////////////////////////////////////////////////////
    
     
    public Expopc(OpenAccessClient client) {
      super(client);
      // Records the instance as thisClient and keeps alarm scanning off until update() starts it.
      thisClient=this;
      
        this.getClientAlarmMonitor().stopAlarmScan();
    }

    
    public String getOACName() { 
	    String name=this.getClass().getName();
	    // Character code 46 is the dot, so this keeps the simple class name, upper-cased: EXPOPC.
	    int indexOfLastDot = name.lastIndexOf(46);
	    name=name.substring(indexOfLastDot+1);
		return name.toUpperCase();
    }
        

	public static   Expopc getExpopc() {
        // Each call builds a new instance for the host client named EXPOPC; the static state means
        // every instance sees the same maps.
        OpenAccessClient OAC = OpenAccessHost.getClient(oacName);
        return new Expopc(OAC);
    }

   
   
    
    public void settingComplete(
        WhatDaq whatdaq,
        int i,
        int j,
        Date date,
        CollectionContext collectioncontext) {
        // A nonzero status prints its error text with the current time.
        if (j != 0)
            System.out.println(
                (new Date()).toString() + ": setting failed " + AcnetError.getText(j));
        else {
            System.out.println("setting worked");
        }
    }
    
    public void reading(
        WhatDaq whatdaq,
        int i,
        int j,
        Date date,
        CollectionContext collectioncontext,
        double d) {
        String s; 
        // A zero status prints the reading with the device's units; any other status prints its
        // error text.
        if (j == 0) {
            String d2s = new Double(d).toString();
            System.out.println(
                (new Date()).toString() + ": " + whatdaq.getDeviceName() + ": " + d2s + " " + whatdaq.getUnitsString(""));
        } else
            System.out.println(s=AcnetError.getText(j));
    }


    /**
     * Copies current OPC values into every repository entry through beforeReturningDataOld; each
     * entry has its own try, so one failure does not stop the rest.
     */
    @Override
    public void update(OpenAccessClientDataRepository repository) {
        log.fine(this.getClass().getName()+" (v2018061210): OACUpdate():"+new Date());
        Iterator oacdIterator = repository.getClientDataEntries();
        if(oacdIterator==null) {
            log.fine("oacdIterator null, no updating");
            return;
        }

        while(oacdIterator.hasNext() ) {
            final OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq wd = oacd.getDevice();
            try {
                int rc = beforeReturningDataOld(null, oacd, wd, 0, null);
            } catch(Throwable t) {
                t.printStackTrace(); 
            }
        } 
    }



      
}
