/*
 * Bridges control-system devices to SNMP agents through an open-access client.
 * clientDownloadComplete walks the client repository and registers this object as observer for
 * each mapped device. It turns each tag of the form GRP.group.key.value into settings on one
 * SnmpClient per group, starts a repeating PeriodicUpdater timer per group, and launches monitor
 * threads from a database table. Reads arrive in beforeReturningData and settings in
 * beforeUserSettingData; both look up the device in the shared static maps and dispatch on the key
 * part of the tag. The _initialized flag makes later downloads skip rebuilding until a
 * control-device command clears it.
 */
package gov.velvetro.controls.daq.oac.clients.ndosps;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.Variable;

/**
 * Registers itself as both read and setting observer on repository entries, so the two before...
 * callbacks below receive every read and setting for the devices added during the download pass.
 */
public class Ndosps 
		extends OpenAccessClientStub 
		implements 
			DbServer.Constants,
			BeforeReadObserver,
			BeforeUserSettingObserver
 {
	// implementation fields
	static boolean classBugs = false;
	static int MAX_BLOCK = 20;
	static int NUM_DEVICES = 9;
	static int numReportStatistics = 0;
		static int numStub = 0;
		static int numDownloadComplete = 0;
		static int numActivation = 0;
		static int numTermination = 0;
	/**
	 * Set by each constructor call, so it refers to the most recently built instance; dumpPools
	 * uses it to reach the repository from static code.
	 */
	static Ndosps thisClient = null;
	static int sindex = 0;
	/**
	 * Obtained from the superclass in the constructor and used by shutdown for the final report.
	 */
	OpenAccessClientLog clientLog = null;
	boolean shutdownInProgress = false;
    /**
     * Key is the upper-cased, trimmed device name plus "_" plus the property index, e.g. device
     * "m:abc " with property 12 gives "M:ABC_12"; the read and setting paths build the same key
     * and fill missing entries lazily.
     */
    protected static HashMap<String,ForeignDevice> acnetDeviceName2TagMap = new HashMap<String,ForeignDevice> ();
    /**
     * Holds the same name keys as the map above and stops this object from being added as observer
     * twice for one entry within a download pass.
     */
    static ArrayList<String> observedList = new ArrayList<String>();
    /**
     * Keyed by the group part of a tag (the second dot-separated field); one SnmpClient collects
     * the server, community, base OID and HV settings for all devices of that group.
     */
    static HashMap<String, SnmpClient> snmpClientMap = new HashMap<String, SnmpClient>();
    /**
     * Once true, further download-complete calls return at once; only the force commands on the
     * control device reset it.
     */
    static boolean _initialized = false;
    static boolean _forceRestart = false;
    /**
     * Devices whose key starts with this name bypass SNMP: reads return 0 at once and settings are
     * read as integer commands from the table below.
     */
    static String acnetControlDevice = "E:PWRCTL";
    /**
     * Integer setting values written to the control device; beforeUserSettingData also accepts 10
     * to 13, which have no names here.
     */
    public final static int CMD_FORCE_RESTART = 9999;
    public final static int CMD_FORCE_FAIL_OVER = 9998;
    public final static int CMD_FORCE_DOWNLOAD = 9997;
    public final static int CMD_LOG_LEVEL_WARN = 1;
    public final static int CMD_LOG_LEVEL_INFO = 2;
    public final static int CMD_LOG_LEVEL_FINE = 3;
    /**
     * Used only to print a readable name for a received command; values not in it print as null.
     */
    public final static HashMap<Integer,String> CMD_MAP = new HashMap<Integer,String>();
    static {
    	CMD_MAP.put(CMD_FORCE_RESTART , "CMD_FORCE_RESTART");
    	CMD_MAP.put(CMD_FORCE_FAIL_OVER , "CMD_FORCE_FAIL_OVER");
    	CMD_MAP.put(CMD_FORCE_DOWNLOAD , "CMD_FORCE_DOWNLOAD");
    	CMD_MAP.put(CMD_LOG_LEVEL_WARN , "CMD_LOG_LEVEL_WARN");
    	CMD_MAP.put(CMD_LOG_LEVEL_INFO , "CMD_LOG_LEVEL_INFO");
    	CMD_MAP.put(CMD_LOG_LEVEL_FINE , "CMD_LOG_LEVEL_FINE");
    }
    
	/**
	 * A record is shown only when it passes both the logger level (INFO at start) and the handler
	 * level (FINE), so fine() calls stay silent until command CMD_LOG_LEVEL_FINE lowers the logger
	 * level.
	 */
	static Logger log = Logger.getLogger("snmp_opc");
	static Handler logHandler = new ConsoleHandler();
		static {
	        try {
			    // Failures here are printed and swallowed so class loading still completes.
			    logHandler.setLevel(Level.FINE); // config for console handle
			    log.setLevel(Level.INFO); // level of the whole logger
			    log.addHandler(logHandler);
	        }
			catch(Throwable t) {
				System.out.println("static setup log exception:" + t.getMessage());
				t.printStackTrace();
			}
		}
	        
    /**
     * Twelve OID prefixes for CFG reads; entry i serves byte offset 4*i of the reading, and the
     * value part of the tag is appended to form the full OID, so a CFG reading spans at most 48
     * bytes.
     */
    private final static String[] cfgList = {
    	".1.3.2.1.13.",
    	".1.3.2.1.14.",
    	".1.3.2.1.15.",
    	".1.3.2.1.16.",
    	".1.3.2.1.17.",
    	".1.3.2.1.18.",
    	".1.3.2.1.19.",
    	".1.3.2.1.20.",
    	".1.3.2.1.21.",
    	".1.3.2.1.22.",
    	".1.3.2.1.23.",
    	".1.3.2.1.24."
    };
    
    /**
     * One timer per group id; being static and never replaced, it survives repeated downloads so
     * the old timer for a group can be cancelled before a new one is scheduled.
     */
    private static Hashtable<String, Timer> periodicUpdaterTable = new Hashtable<String, Timer>();
    
    /**
     * Prefix matched against the oac_name column when selecting monitor rows.
     */
    static String oacId = "Ndosps";
	// constructor
	public Ndosps(OpenAccessClient oac) {
		super(oac);
		// Overwrites the static reference, so after several constructions only the last instance
		// is reachable from static methods.
		thisClient = this;
		numStub++;
		// Terminal echo is turned off, so log-file records are not duplicated on the console.
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(false);
	}
	/**
	 * Builds a fresh instance around the host's client registered as "NDOSPS" on every call;
	 * nothing is cached.
	 */
	public static Ndosps getNdosps() {
		return new Ndosps(OpenAccessHost.getClient("NDOSPS"));
	}
	// methods
	public DataSource getClientDownloadSource() {
		return null;
	}
	public String getOACName() {
		// For example, "gov.velvetro.controls.daq.oac.clients.ndosps.Ndosps" gives "NDOSPS".
		String className = getClass().getName();
		return className = className.substring(className.lastIndexOf('.') + 1).toUpperCase();
	}
	/**
	 * Runs after each client download, but does the mapping work only once until _initialized is
	 * cleared. It rebuilds the device, observer and group maps from the repository, then starts
	 * the group timers and the monitor threads, and marks the client initialized last, so a
	 * failure before that point lets the next download try again.
	 */
	public void clientDownloadComplete(boolean isDatabaseDownload){
		// Post-increment: the first call prints 0 and leaves the counter at 1, while the later log
		// lines show the new value.
		pln(getClass().getName() + ": numDownloadComplete="+(numDownloadComplete++) + " isDBDnld="+isDatabaseDownload);
        log.fine(getClass().getName() + ": numDownloadComplete="+(numDownloadComplete));
		
        if(_initialized){
            log.fine(getClass().getName() + ": already init, skip numDownloadComplete="+(numDownloadComplete));
            return;
        }
        
        // for continious download, clear this map to forget what has been done
        Iterator<OpenAccessClientData> oacdIterator = getClientRepository().getClientDataEntries();
        // Fresh maps rather than cleared ones, so entries and groups from a previous pass are
        // dropped before the scan.
        acnetDeviceName2TagMap = new HashMap<String, ForeignDevice>();
        observedList = new ArrayList<String>();
        snmpClientMap = new HashMap<String, SnmpClient>();
        // now start to intercept all the properties to find our tagName
        while (oacdIterator.hasNext()){
			OpenAccessClientData oacd = oacdIterator.next();
			WhatDaq dev = oacd.getDevice();
			// Same key format as the read and setting paths, e.g. "M:ABC_4" for property 4.
			String name = dev.getDeviceName().trim().toUpperCase()+"_"+dev.getPropertyIndex();
			pln(getClass().getName() + ": download acnet name="+"|"+name+"|");
			ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);
			if(fd==null){
				pln(getClass().getName() + ": download acnet name="+"|"+name+"| no FD");
			    // Entries without a foreign device are normally skipped, but control-device
			    // entries still need observing so that command settings reach
			    // beforeUserSettingData.
			    if(acnetControlDevice!=null && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())  && !observedList.contains(name)){
			    	oacd.addObserver(this); // detect setting from control panel
			    	pln("add to Observer:"+name);
			    	observedList.add(name);
			    }
				continue;
			}
            if(!observedList.contains(name)){
            	oacd.addObserver(this); // detect setting from control panel
            	pln("add to Observer:"+name);
            	observedList.add(name);
            }
            String tagName = fd.getProcessVariableName();
			String dataType = fd.getForeignDataTypeName();
			pln(getClass().getName() + ": found acnet name= |"+name+"|");					
			pln(getClass().getName() + ": found new tagName=|"+tagName+"|");					
			pln(getClass().getName() + ": found dataType=   |"+dataType+"|");					
			// Every mapped device is stored, including ones whose tag is not an SNMP group tag, so
			// reads can still find and classify them.
			acnetDeviceName2TagMap.put(name, fd);
			// for snmp, convert tagName: GRP.<group>.<key>.<value> to Hashmap< group: snmpClient>
			if(tagName==null || !tagName.toUpperCase().startsWith("GRP.")) continue;
			// The limit of 4 keeps dots in the value together, e.g. "GRP.A.OID.1.3.6" splits into
			// "GRP", "A", "OID" and "1.3.6"; a tag with fewer than four fields fails the length
			// check below.
			String[] tag = tagName.split("\\.", 4);
			if(tag.length!=4){
				pln("bad tag?");
				continue;
			}
			for(int i=0;i<tag.length; i++){
				pln("taggggg["+i+"]="+tag[i]+"|");
			}
			// now tag = GRP, group id, key, value
			SnmpClient sc = snmpClientMap.get(tag[1]);
			if(sc==null) {
				sc = new SnmpClient();
	            sc.setNonRepeaters(0);
	            sc.setMaxRepetitions(6);
	            sc.setBulkInitialOIDSuffix(0);
	            sc.setHVflag(false);
			}
			
			sc.setGroupID(tag[1]);
            // Keys are compared ignoring case; a repeated key for the same group overwrites the
            // earlier value, and unknown keys such as OID or CFG leave the client unchanged apart
            // from its group id.
            if("SVR".equalsIgnoreCase(tag[2])) {
            	sc.setStrIPAddress(tag[3]);
            } else if("COMM".equalsIgnoreCase(tag[2])) {
            	sc.setCommunity(tag[3]);
            } else if("BOID".equalsIgnoreCase(tag[2])) {
            	sc.setOidBase(tag[3]);
            } else if( "HV".equalsIgnoreCase(tag[2])) {
				System.out.println("--------HV found: " + tagName);
            	sc.setHVflag(true);
            	sc.setNonRepeaters(0);
            	sc.setMaxRepetitions(8);
            	sc.setBulkInitialOIDSuffix(0);
            }
            // Stored again even for an existing client, which is harmless since it is the same
            // object.
            snmpClientMap.put(tag[1], sc);
		}
        
        log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete="+numDownloadComplete);
        float updateFreqInHz = 1f;
        // Replaces the 1 Hz start value: 1/0.2 gives a 5000 ms period below, well above the 33 ms
        // floor.
        updateFreqInHz = 1f/5f;
        // now start a timer per group to continiously refresh snmpClientCache
        try {
            // Iterates the group ids just built, so groups that disappeared from the repository
            // keep any timer they had.
            for (String _scServerStr : snmpClientMap.keySet()) {
	            Timer periodicUpdater = periodicUpdaterTable.get(_scServerStr);
	            // A group without an earlier timer gets null from the table; the exception from
	            // cancel is swallowed so a new timer is still created.
	            try {
	                periodicUpdater.cancel();
	                log.info(getOACName() + ": " + _scServerStr +": updater cancelled");
	            }
	            catch(Throwable tCancel) {
	            }
	            log.info(getOACName() + " updater starting");
	            periodicUpdater = new Timer();
	            // First run after 88 ms, then every max(33, 5000) = 5000 ms; each timer owns its
	            // own thread and is replaced on the next full download.
	            periodicUpdater.schedule(new PeriodicUpdater(_scServerStr), 88,  Math.max(33, (long)(1000/updateFreqInHz)));
	            periodicUpdaterTable.put(_scServerStr, periodicUpdater);
            }
        }
        catch(Throwable tSpawnUpdater) {
            tSpawnUpdater.printStackTrace();;
        }
        
        System.out.println("\n\n------------\nstarting monitorandprotector\n\n");
        log.info(getOACName() + " monitorAndProtector starting");
        // Started after the group timers and before the flag is set, so a forced download restarts
        // the monitor threads as well.
        startMonitorAndProtector();
        _initialized = true;
        
		// done
        log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
		pln(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
	}
	
	/**
	 * Called before returning read data. It resolves the device's foreign mapping, splits its tag
	 * and fills the data via oacd.setData or putScaled. Most outcomes, including failures, are
	 * reported through the data error with a return of 0; only a missing mapping or an empty tag
	 * returns an error code directly.
	 */
	@Override
	public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData oacd, WhatDaq whatDaq,
			int error, Date timeStamp) {
		
        boolean dbg = false;
        WhatDaq dev = oacd.getDevice();
        // Uses the repository entry's device name, while the CFG and default branches below read
        // from whatDaq.
        String name = dev.getDeviceName().trim().toUpperCase()+"_"+dev.getPropertyIndex();
		log.fine("read start: name="+"|"+name+"|");
		
		
        // Matches by prefix, so every property of the control device returns 0 without setting any
        // data.
        if(acnetControlDevice!=null 
        		&& name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) {
			return 0;
        }
		
		// A miss means the device was added after the download or had no mapping then; the lookup
		// is retried and cached on success.
		ForeignDevice fd = acnetDeviceName2TagMap.get(name);
		if(fd==null){ // never get it before??
			log.fine("before rdning:fd is null for name:"+name+"; update");
			// see if we can map it again
			ForeignDevice _fd = ForeignDevice.getForeignDevice(oacd);
			if(_fd!=null){
				String tagName = _fd.getProcessVariableName();
				String dataType = _fd.getForeignDataTypeName();
				pln(getClass().getName() + ": found acnet name= |"+name+"|");					
				pln(getClass().getName() + ": found new tagName=|"+tagName+"|");					
				pln(getClass().getName() + ": found dataType=   |"+dataType+"|");					
				acnetDeviceName2TagMap.put(name, _fd);
				fd = _fd;
			}
		}
		if(fd==null){
			log.fine("before rdning:fd is null for name:"+name);
			// DAE_OAC_NOT_IN_REPOSITORY means no foreign-device mapping or an empty tag for this
			// device.
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}

		String tag = fd.getProcessVariableName(); // tag example: "GRP.G-DOLX.SVR.203.0.113.10"
		if(tag==null || tag.trim().length()==0){
			log.fine("before rdning:tag is null for name:"+name);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}
		// now we have more info
		
		String dataType = fd.getForeignDataTypeName();
		Date now = new Timestamp(System.currentTimeMillis());
		// The tag is split in its original case, so the group key matches the one stored by the
		// download path.
		String[] tags = tag.split("\\.", 4);
		Variable var = null;
		// Tags not splitting into four fields fall through with var still null and get
		// DAE_NOVA_PW_UNAVAIL below; the same holds for four-field tags with an unrecognised key.
		if(tags.length == 4){
			// These keys only configure the group client, so a read reports a float 0.0 with no
			// error instead of querying the agent.
			if("SVR".equalsIgnoreCase( tags[2])
			|| "COMM".equalsIgnoreCase( tags[2])
			|| "NOID".equalsIgnoreCase( tags[2])
			|| "HV".equalsIgnoreCase( tags[2])
			|| "BOID".equalsIgnoreCase( tags[2])) { 
				//there is no actual reading, assign 0
				log.fine("SNMPGet skip dev="+"|"+name+" tag="+tag+"|");
				oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0.0f), now, false);
				return 0;
			} else if("OID".equalsIgnoreCase( tags[2])) {
				// The value part of the tag is the OID queried, e.g. "GRP.A.OID.1.3.6" asks group
				// A's client for "1.3.6".
				SnmpClient _sc = snmpClientMap.get(tags[1]);
			    var = _sc.snmpGet(tags[3]);
			} else if("CFG".equalsIgnoreCase( tags[2])) {
				System.out.println("read start: name="+"|"+name+"|");
				int offset = whatDaq.getOffset();
				int length = whatDaq.getLength();
				int ftd = whatDaq.getFTD();
				System.out.println("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd != 0));
				// CFG reads return DAE_OAC_INVALID_LENGTH for a non-zero FTD, a misaligned offset
				// or length, or a range past cfgList.
				if(ftd!=0) {
					System.out.println("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd != 0) +": ftd must be 0");
					oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH,0,null,now,false);
					return 0;
				}
				// Each cfgList entry is one 4-byte value, so offset 8 with length 12 is accepted,
				// while offset 6 is rejected.
				if(offset%4 !=0 || length%4!=0) {
					System.out.println("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd != 0) +": off/len must be multiples of 4");
					oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH,0,null,now,false);
					return 0;
				}
				// Worked example: offset 8 and length 12 give startIndex 2 and nElements 3, which
				// reads cfgList entries 2, 3 and 4.
				int startIndex = offset/4;
				int nElements = length/4;
				// E.g. offset 44 and length 8 give 11 + 2 = 13, which is more than the 12 entries,
				// so the read is refused.
				if(startIndex+nElements>cfgList.length) {
					System.out.println("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd != 0)
							+ ": request out of cfgList boundry:\n"
			        		+ "startIndex="+startIndex
			        		+ " nElements="+nElements
			        		+ " cfgList.len="+cfgList.length		
							);
					oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH,0,null,now,false);
					return 0;
				}
				System.out.println("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd != 0)
		        		+ "startIndex="+startIndex
		        		+ " nElements="+nElements
		        		+ " cfgList.len="+cfgList.length		
						);
				try {
			        SnmpClient _sc = snmpClientMap.get(tags[1]);
			        // Sized to the whole list so index j can be used directly; only the requested
			        // slots are filled.
			        double[] v = new double[cfgList.length];
					for(int j= startIndex; j<startIndex+nElements; j++){
						String oid = cfgList[j]+tags[3];
						System.out.println("read config:["+j+"]:oid="+oid);
						Variable _var = _sc.snmpGet(oid);
						System.out.println("read config:["+j+"]:var="+_var);
			            // Each configuration value is converted as a float whatever the device's
			            // own data type.
			            Object intOrFloat = varToValue(_var, "float"); // datatype to be passed in from des
			            // Stays -1 when the conversion gives null or a type other than Float or
			            // Integer.
			            float readValue = -1;
			            if(intOrFloat!=null) {
				            if(intOrFloat instanceof Float) {
				            	readValue = (Float) intOrFloat;
				            } else if (intOrFloat instanceof Integer) {
				            	readValue = (Integer)intOrFloat;
				            }
			            }
						System.out.println("read config:["+j+"]="+readValue);
						// The value is stored at its absolute cfgList index j, not at a position
						// relative to startIndex.
						v[j]= readValue;
						System.out.println("array["+j+"]="+v[j]);
						((OpenAccessClientReadingSettingData) oacd).putScaled(j, v[j]);
					}
				}
				catch(Throwable _tCFG) {
					// Any failure inside the loop marks the whole reading as bad data; values
					// already stored by putScaled stay in place.
					_tCFG.printStackTrace();
					oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA,0,null,now,false);
				}
				// CFG reads return here, so the property switch below applies only to OID reads.
				return 0;
			}
		}
		log.fine("SNMPGet dev="+"|"+name+" tag="+tag+"| valueStr="+"|"+var+"|");
		if(dbg)System.out.println("SNMPGet dev="+"|"+name+" tag="+tag+"| valueStr="+"|"+var+"|");
		// A missing variable or an SNMP exception value becomes DAE_NOVA_PW_UNAVAIL on the data,
		// while the method itself still returns 0.
		if(var==null || var.isException()){
			oacd.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, now, false);
			return 0;
		}
		// Only properties 4, 12 and 13 produce data; 1, 3 and any other index just print a message
		// and leave oacd untouched.
		switch (dev.getPropertyIndex()) {
		case 3: // control property, ignored
            pln("CONTROL is not implemented: device=" + name);
            break;
		case 4: // readable value properties
		case 12: 
		case 13: {
			// The foreign data type decides whether an Integer or a Float comes back; Integer
			// covers int, integer and boolean types.
			Object intOrFloat = varToValue(var, dataType);
			if(intOrFloat!=null) {
	            if(intOrFloat instanceof Float) {
	                // A Float is sent as 4 float bytes and an Integer as 4 int bytes; any other
	                // non-null type is treated as bad data.
	                oacd.setData(false, 0, 0, ToFromBytes.float2bytes((Float)intOrFloat), now, false);
	            } else if(intOrFloat instanceof Integer) {
	                oacd.setData(false, 0, 0, ToFromBytes.int2bytes(((Integer)intOrFloat).intValue()), now, false);
	            } else {
		            pln("data type must be either int or float: device=" + name + " type=|"+dataType+"|");
		            oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA,0,null,now,false);
		            return 0;
	            }
	        }
			else {
	            pln("NULL is returned: device=" + name + " type=|"+dataType+"|");
	            oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA,0,null,now,false);
	            return 0;
			}
		}
        break;
        case 1: // analog alarm block
            pln("ANALOG_ALARM_BLOCK is not implemented: device=" + name);
            break;
        default:
        	// unexpected
            pln("Unknown property " + dev.getPropertyIndex() + " for " + whatDaq.getDeviceName());
            break;
          
        }
		return 0; // no error
    } 
  
    /**
     * Converts an SNMP variable to an Integer or a Float according to the foreign data type name,
     * defaulting to float when none is given. It returns null for a null or exception variable, an
     * unknown type name, or any conversion failure, and callers treat null as bad data.
     */
    public static Object varToValue(Variable var, String expectedDataType) {
	    if(var==null || var.isException()){
	    	return null;
	    }
	    // Kept at -1 so the failure message can show that the syntax was never read.
	    int type = -1;
	    /*
		  SNMP syntax values used here:
		  Integer ::= 2
		  OCTET_STRING ::= 4
		  Opaque ::= 68
		*/
	    try {
		    type = var.getSyntax();
		    // default to float when no type is given
		    if(expectedDataType==null||expectedDataType.trim().length()==0){
		    	expectedDataType = "float";
		    }
		    // Upper-cased here, but every comparison below ignores case, so "Float", "FLOAT" and
		    // "float" behave alike.
		    expectedDataType = expectedDataType.trim().toUpperCase();
		    if("int".equalsIgnoreCase(expectedDataType)
		       ||"integer".equalsIgnoreCase(expectedDataType)){
                int v = 0;
                // An octet string is decoded by SnmpClient.getInt16FromOctet; every other syntax
                // goes through toInt.
                if(type == 4){//octectstring
                	v = SnmpClient.getInt16FromOctet((OctetString) var);
                } else { // assume int TimeTicks/counter/counter64/singed/unsingedint
                	v = var.toInt();
                }
                return v;
		    } else if("double".equalsIgnoreCase(expectedDataType)
				      || "float".equalsIgnoreCase(expectedDataType)){
                // Opaque is decoded as a float by SnmpClient; an octet string is parsed from its
                // text, e.g. "2.5" gives 2.5f, and non-numeric text throws and so returns null.
                if(type == 68){
                	float v = SnmpClient.getFloatFromOpaque((Opaque)var);
                	return v;
                } else if(type == 4){
                	float v = Float.parseFloat(var.toString());
                	return v;
                } else if(type == 2 || type == 2) { // int
                	float v = var.toInt();
                	return v;
                } else { // assume int
                	// Any other syntax is still tried with toInt, and a failure there lands in the
                	// catch and returns null.
                	pln("Type mismatch: DABBEL:"+expectedDataType+" SNMP:syntax="+type+" treat it as integer");
                    float v = var.toInt();
                	return v;
                }
		    } else if("boolean".equalsIgnoreCase(expectedDataType)){
                // Positive values map to 1 and zero or negative values to 0, e.g. -3 gives 0; the
                // result is an Integer, not a Boolean.
                int v = var.toInt();
                v = v>0?1:0;
                return v;
		    } else {
		    	return null;
		    }
	    } catch (Throwable t){
	        pln("exception when reading dabbelDataType=|"+expectedDataType+"| opcType="+type+" var= "+var+"| error: "+t.getMessage());
	        return null;
	    }
    } 

	/**
	 * Called before a user setting is applied. In order it handles alarm blocks, commands on the
	 * control device, and OID writes to the group's SNMP agent. It returns 0 when a setting is
	 * handled or ignored, DAE_OAC_NOT_IN_REPOSITORY for an unmapped device or empty tag, BAD_DATA
	 * for an unknown data type, and UNAVAIL when the write throws.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq whatDaq, int error,
			int offset, byte[] data, Date timeStamp) {
		log.fine("beforeUserSettingData");
		int pi = whatDaq.getPropertyIndex();
		// The key uses the entry's device name with whatDaq's property index; rdnname comes from
		// whatDaq and is only printed.
		String name = oacd.getDevice().getDeviceName().trim().toUpperCase()+"_"+pi;
		
		String rdnname = whatDaq.getDeviceName().trim().toUpperCase();
		System.out.println("ndosps: setting received: name="+name + " rdn="+rdnname);
		// Alarm block downloads for properties 5 and 1 are only printed byte by byte in hex and
		// never sent to an agent.
		if(pi == 5){ // digital alarm block
			pln("digital alarm download: " + name + " rdn="+rdnname);
			for(int i =0; i<data.length; i++){
				pln("alarm d["+i+"]="+Integer.toHexString(data[i]&0xff));
			}
			return 0;
		} 
		if(pi == 1){ // analog alarm block
			pln("analog alarm download: " + name + " rdn="+rdnname);
			for(int i =0; i<data.length; i++){
				pln("alarm d["+i+"]="+Integer.toHexString(data[i]&0xff));
			}
			return 0;
		} 
		// Exact name match, ignoring case, unlike the prefix match used on reads; property 5 and 1
		// settings for this device were already handled above.
		if(oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice)){
			try {
                // The whole setting is read as one int command; unknown values only print a
                // message and still return 0.
                int v = ToFromBytes.bytes2int(data);
	            pln("acnetControlDevice setting int:" + name + " rdn="+rdnname + " setting="+v);
	            pln("acnetControlDevice cmd="+CMD_MAP.get(v));
                switch(v) {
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
                    // Rebuilds the monitor threads from the database without redoing the SNMP
                    // download.
                    case 10:
                    	pln("acnetControlDevice setting: re-init monitor");
                	    startMonitorAndProtector();
        		        break;
                    // Values 11, 12 and 13 set verbosity 1, 2 and 3 on every running monitor
                    // thread that has been started.
                    case 11:
                    case 12:
                    case 13:
                    	pln("acnetControlDevice setting: change monitor verbose");
                    	for (String k : monitorMap.keySet()) {
                    	    HashMap<String, Object> __monitorItemMap = monitorMap.get(k);
                    	    System.out.println("\n\n------------\ndump thread map\n\n" + __monitorItemMap);
                    	    MonitorAndProtector mNp = (MonitorAndProtector)__monitorItemMap.get("thread");
                            if(mNp!=null){
                        	    System.out.println("modify thread");
                                mNp.setVerbose(v-10);
                        	    System.out.println("modify thread issued");
                            }
                    	}
        		        break;
        		    // Clearing the flag first is needed: otherwise the download requested next
        		    // would return at the _initialized check without rebuilding anything.
        		    case CMD_FORCE_DOWNLOAD:
            		case CMD_FORCE_FAIL_OVER:
                        System.out.println("********************** Mark " + getOACName() + " to FORCE DOWNLOAD ********************" );
                        _initialized = false;
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
    		        break;
        		    // Does the same as the two commands above: clears the flag and requests a full
        		    // download.
        		    case CMD_FORCE_RESTART: // redo the client download
                        System.out.println("******************************* SNMP: reinitialize clientDownload ********************" );
                        _initialized = false;
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
    		        break;
		            default:
			            pln("acnetControlDevice unknown cmd, ignore");
                }
            } catch (Throwable t){
            	System.out.println("Exception when setting control device:" + acnetControlDevice+ "|");
            	t.printStackTrace();
            }
			return 0;
		}
		
		// Same lazy lookup as on reads, so a device mapped after the download can still be
		// written.
		ForeignDevice fd = acnetDeviceName2TagMap.get(name);
		if(fd==null){ // never get it before??
			log.fine("before setting:fd is null for name:"+name+"; update");
			// see if we can map it again
			ForeignDevice _fd = ForeignDevice.getForeignDevice(oacd);
			if(_fd!=null){
				String tagName = _fd.getProcessVariableName();
				String dataType = _fd.getForeignDataTypeName();
				pln(getClass().getName() + ": found acnet name= |"+name+"|");					
				pln(getClass().getName() + ": found new tagName=|"+tagName+"|");					
				pln(getClass().getName() + ": found dataType=   |"+dataType+"|");					
				acnetDeviceName2TagMap.put(name, _fd);
				fd = _fd;
			}				
		}
		if(fd==null){
			log.fine("before setting:fd is null for name:"+name);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}

		String tag = fd.getProcessVariableName();
		if(tag==null || tag.trim().length()==0){
			log.fine("before setting:tag is null for name:"+name);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}
		// now we have more info

		String dataType = fd.getForeignDataTypeName();
		Date now = new Timestamp(System.currentTimeMillis());
		// Split with the same limit of four as on reads, so dotted OIDs stay in the last field.
		String[] tags = tag.split("\\.", 4);
		Object o = null;

	    log.fine("before1 setting: name found in acnetDev map:"+name + " rdn="+rdnname 
	    		+ " tag=" + tag + " len=" + data.length);
	    // A blank type defaults to float, giving an Opaque float write.
	    if(dataType==null || dataType.trim().length()==0) dataType = "Float";
	    for(int i =0; i<data.length; i++){
	    	System.out.println("data["+i+"]="+data[i]);
	    }
		try {
		    // Tags that do not split into four fields, and four-field keys such as CFG, send
		    // nothing and return 0.
		    if(tags.length == 4){
		    	if(	   "SVR".equalsIgnoreCase(tags[2])
		    			|| "COMM".equalsIgnoreCase(tags[2])
		    			|| "NOID".equalsIgnoreCase(tags[2])
		    			|| "HV".equalsIgnoreCase(tags[2])
		    			|| "BOID".equalsIgnoreCase(tags[2])) { 
		    		//there is no actual setting for these tags
		    		log.fine("SNMPSet skip dev="+"|"+name+" tag="+tag+"|");
		    		oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0.0f), now, false);
		    		return 0;
		    	} else if("OID".equalsIgnoreCase(tags[2])) {
		    		// Any type name starting with "int" (int, integer) writes an Integer32 built
		    		// from the setting bytes.
		    		if(dataType.toLowerCase().startsWith("int")){
		    			int v = ToFromBytes.bytes2int(data);
				        log.fine("before setting int:" + name + " rdn="+rdnname + " tag=" + tag + " setting="+v);
				        o = new Integer32(v);
		    		} else if("float".equalsIgnoreCase(dataType)) {
		    			float v = ToFromBytes.bytes2float(data);
				        log.fine("before setting float:" + name + " rdn="+rdnname + " tag=" + tag + " setting="+v);
		    			o = SnmpClient.getOpaqueFromFloat(v);
		    		} else if("double".equalsIgnoreCase(dataType)) {
		    			// A double type is still read from the bytes as a 4-byte float and written
		    			// as an Opaque float.
		    			float v = ToFromBytes.bytes2float(data);
				        log.fine("before setting double:" + name + " rdn="+rdnname + " tag=" + tag + " setting="+v);
		    			o = SnmpClient.getOpaqueFromFloat(v);
		    		} else if("boolean".equalsIgnoreCase(dataType)) {
				    	// Boolean writes pass the raw int on unchanged; unlike varToValue, there
				    	// is no mapping to 0 or 1.
				    	int v = ToFromBytes.bytes2int(data);
				        log.fine("before setting boolean:" + name + " rdn="+rdnname + " tag=" + tag + " setting="+v);
				        o = new Integer32(v);
		    		} else {
		    			log.warning("Device" + name + ":Unknown data type=|" + dataType);
		    			return AcnetErrors.DAE_NOVA_PW_BAD_DATA;
		    		}
				    // A missing group client is only printed; the snmpSet call then throws and the
				    // catch returns DAE_NOVA_PW_UNAVAIL.
				    SnmpClient _sc = snmpClientMap.get(tags[1]);
				    if(_sc==null){
				    	System.out.println("_sc is null:group="+tags[1]);
				    }
					_sc.snmpSet(tags[3], (Variable) o);
		    		
		    	}
		    }
		    log.fine("SNMPSet dev="+"|"+name+" tag="+tag+"| valueStr="+"|"+o+"|");
		}
		catch(Throwable t) {
		    log.log(Level.SEVERE, "Exception when doSetting: Device" + name + ":" + t.getMessage(), t);
		    // Any failure while converting or writing is logged at SEVERE and reported as
		    // unavailable.
		    return AcnetErrors.DAE_NOVA_PW_UNAVAIL;
		}        
        return 0;
    
	}
      
	public static void doForceRestart(boolean forceRestart) {
		_forceRestart= forceRestart;
	}
	
	public void clientActivation(){
		numActivation++;	
	}
	public void clientTermination(){
		numTermination++;	
		shutdownInProgress = true;
	}
	/**
	 * Delegates to the static counters, so all instances report the same figures.
	 */
	public String clientStatistics(){
		return reportStatistics();
	}

	/**
	 * Of the flags, only stats and entries change the output, and details is passed on to the
	 * repository listing; entries needs an instance to have been built.
	 */
	public static String dumpPools(
			boolean ping,
			boolean clock,
			boolean periodic,
			boolean empty,
			boolean entries,
			boolean stats,
			boolean troubles,
			boolean details
			){
			StringBuffer returnBuffer = new StringBuffer();
			
			returnBuffer.append("OpenAccessClient ndosps[entries][details][stats][ping][clock][periodic][empty]:");
			if(stats){
				returnBuffer.append("\r\n"+reportStatistics());
			}
			if(entries && thisClient != null){
				returnBuffer.append("\r\n"+thisClient.getClientRepository().listEntries(true, details, details, details));
			}
			returnBuffer.append("\r\n");
			
			return returnBuffer.toString();
	
	}

	/**
	 * Counts itself before building the text, so numReportStatistics always appears while other
	 * counters appear only once non-zero.
	 */
	public static String reportStatistics(){
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub ndosps:");
		if(numStub != 0){
			returnBuffer.append("\r\n\tnumStub: "+ numStub);
		}
		if(numDownloadComplete != 0){
			returnBuffer.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
		}
		if(numActivation != 0){
			returnBuffer.append("\r\n\tnumActivation: "+numActivation);
		}
		if(numTermination != 0){
			returnBuffer.append("\r\n\tnumTermination: "+numTermination);
		}
		if(numReportStatistics != 0){
			returnBuffer.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		}
		return returnBuffer.toString();
	}
	/**
	 * Writes the final report to the client log; the SNMP timers and monitor threads are not
	 * stopped here.
	 */
	public void shutdown(){ // user called
		clientLog.finalReport("ndosps shutting down");
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	public static void setClassBugs(boolean onOff) {
		classBugs = onOff;
	}
	/**
	 * Prints straight to standard output, so these messages ignore the logger level.
	 */
	protected static void pln(Object s) {
		System.out.println(s);
	}	
	
	/**
	 * Keyed by monitored device plus "_" plus action device; each value holds one row's column
	 * values as strings and, once started, the running thread under "thread".
	 */
	private static HashMap<String, HashMap<String,Object>> monitorMap = new HashMap<String, HashMap<String,Object>>();  
	
	/**
	 * Asks every current monitor thread to exit, reloads the active rows from the database, and
	 * starts one MonitorAndProtector per row. It only sets the exit flag and does not wait, so old
	 * and new threads can overlap briefly. If the query fails, the new map stays empty and no
	 * thread starts.
	 */
	private static void startMonitorAndProtector() {
        pln("======= getMonitorFromDB ==========");
        
        // get map to kill running threads
        for (String k : monitorMap.keySet()) {
    	    // The old map is read before it is replaced, so each previously started thread still
    	    // gets the exit request.
    	    HashMap<String, Object> __monitorItemMap = monitorMap.get(k);
    	    System.out.println("\n\n------------\ndump thread map\n\n" + __monitorItemMap);
    	    MonitorAndProtector mNp = (MonitorAndProtector)__monitorItemMap.get("thread");
            if(mNp!=null){
        	    System.out.println("stopping thread");
                mNp.setDoExit(true);
        	    System.out.println("stop thread issued");
            }
    	}
        
        // renew monitor map
        monitorMap = new HashMap<String, HashMap<String, Object>>();
        
        String monitoredDevice;
        String actionDevice;
        String actionDevicePI;
        String actionDeviceDouble;
        String actionDeviceInt;
        String monitorPeriodInSeconds;
        ResultSet rs = null; 
        try {
            // Selects active rows whose oac_name starts with oacId, e.g. "Ndosps" and anything
            // longer.
            rs = ADBS.executeQuery("SELECT * FROM ctluser.monitor_protector where oac_name like '" 
            		+ oacId + "%' "
            		+ " and active_flag = 1");
            while (rs.next()) {
                monitoredDevice = rs.getString("monitored_device");
                actionDevice = rs.getString("action_device");
                actionDevicePI = rs.getString("action_device_pi");
                actionDeviceDouble = rs.getString("action_device_double");
                actionDeviceInt = rs.getString("action_device_int");
                monitorPeriodInSeconds = rs.getString("monitor_period_in_seconds");
                pln("md="+monitoredDevice
                		+" aD="+ actionDevice
                		+" PI="+ actionDevicePI
                		+" vD="+ actionDeviceDouble
                		+" vI="+ actionDeviceInt
                		+" pd="+ monitorPeriodInSeconds);
        	    /******** initialize MonitorAndProtector ***************/
        	    HashMap<String, Object> _monitorItemMap = new HashMap<String,Object>();
        		_monitorItemMap.put("monitoredDevice", monitoredDevice);
        		_monitorItemMap.put("actionDevice", actionDevice);
        		_monitorItemMap.put("actionDevicePI", actionDevicePI);
        		_monitorItemMap.put("actionValueDouble", actionDeviceDouble);
        		_monitorItemMap.put("actionValueInt", actionDeviceInt);
        		_monitorItemMap.put("monitorPeriodInSeconds", monitorPeriodInSeconds);
        		// Two rows with the same monitored and action device give the same key, so the
        		// later row replaces the earlier one.
        		monitorMap.put(monitoredDevice+"_"+actionDevice, _monitorItemMap);
            }
        }
        catch (SQLException se) {
            log.log(Level.SEVERE,"" + oacId + ":1: " + se.getMessage(), se);
        }
        catch (Exception e) {
            log.log(Level.SEVERE,"" + oacId + ":2: " + e.getMessage(), e);
        }
        try { 
            // Closed on success and failure alike, since both catches above fall through to here.
            if (rs != null) rs.close(); 
        }
        catch (Exception e) {
            log.fine("" + oacId + ": - closing" + e.getMessage());
            e.printStackTrace();
        } 
        
        
    	// kick start all threads
    	for(String k: monitorMap.keySet()){
    		// Threads start only after the whole result set has been read, so a query failure part
    		// way still starts the rows collected so far.
    		HashMap<String, Object> __monitorItemMap = monitorMap.get(k);
    	    /******** initialize MonitorAndProtector ***************/
    		MonitorAndProtector monitorAndProtector = new MonitorAndProtector();
    		monitorAndProtector.setMonitorItemMap(__monitorItemMap);
    		// Stored before start so the verbosity commands and the next re-init can reach the
    		// thread through the map.
    		__monitorItemMap.put("thread", monitorAndProtector);
    		monitorAndProtector.start();
    	}
	}
	
}
