/*
 * Netmon serves ACNET devices from SNMP agents. When a download completes, it walks the client
 * repository and registers itself as an observer for devices that have a foreign-device record,
 * plus the control device. It parses tags of the form GRP.<group>.<key>.<value> into one
 * SnmpClient per group, adds the fixed NETBOT group, and hands update to
 * scheduleRepositoryUpdateHandler. Each update pass calls beforeReturningDataOld for every entry.
 * That method resolves the tag to an OID, either given directly or found by walking an agent table
 * and cached in varIdOIDMap. It then reads the value and stores it through setData, converted to
 * the device's foreign data type. Most state is static and shared by every instance, and settings
 * written to the control device change log levels or rerun the download setup.
 */
package gov.velvetro.controls.daq.oac.clients.netmon;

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
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.Snmp;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * An {@link OpenAccessClientStub} that serves ACNET devices from SNMP agents.
 */

public class Netmon extends OpenAccessClientStub implements
BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {

	static boolean classBugs = false;
	static int MAX_BLOCK = 20;
	static int NUM_DEVICES = 9;

	/**
	 * These counters are static, so they count across every Netmon instance; reportStatistics
	 * prints them.
	 */
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	/**
	 * Holds the most recently constructed instance so the static dumpPools can reach a repository.
	 */
	static Netmon thisClient = null;
	static int sindex = 0;
	
	OpenAccessClientLog clientLog = null;
	/**
	 * Set by clientTermination.
	 */
	boolean shutdownInProgress = false;
	
	/**
	 * getOID matches the second segment of a long device name against these names with startsWith,
	 * then uses the mapped number as the table step after the OID base.
	 */
	static String TABLE_TEMP = "temp";
	static String TABLE_HUMI = "humi";
	static String TABLE_DEW_POINT = "dewpoint";
	static String TABLE_AUDIO = "audio";
	static String TABLE_AIR_FLOW = "airflow";
	static String TABLE_AMP_DETECT = "ampdetect";

	/**
	 * No key is a prefix of another key, so at most one of them can match a table name and HashMap
	 * iteration order does not change the result.
	 */
	static final HashMap<String, String> tableOIDMap = new HashMap<String, String>();
	
	static
	{
		tableOIDMap.put(TABLE_TEMP, "1");
		tableOIDMap.put(TABLE_HUMI, "2");
		tableOIDMap.put(TABLE_DEW_POINT, "3");
		tableOIDMap.put(TABLE_AUDIO, "4");
		tableOIDMap.put(TABLE_AIR_FLOW, "5");
		tableOIDMap.put(TABLE_AMP_DETECT, "6");
	}
	
	/**
	 * getOID looks up the third segment of a long device name here by exact, lower-cased key; for
	 * example "value" maps to column "2".
	 */
	static String COLUMN_ID = "id";
	static String COLUMN_VALUE = "value";
	static String COLUMN_ERROR_STATUS = "errorstatus";
	static String COLUMN_LABEL = "label";
	static String COLUMN_ENC_ID = "encid";
	static String COLUMN_PORT_ID = "portid";
	static String COLUMN_VALUE_STR = "valuestr";
	static String COLUMN_VALUE_INT = "valueint";
	static String COLUMN_VALUE_INT_F = "valueintf";
	
	static final HashMap<String, String> columnOIDMap = new HashMap<String, String>();

	static
	{
		columnOIDMap.put(COLUMN_ID, "1");
		columnOIDMap.put(COLUMN_VALUE, "2");
		columnOIDMap.put(COLUMN_ERROR_STATUS, "3");
		columnOIDMap.put(COLUMN_LABEL, "4");
		columnOIDMap.put(COLUMN_ENC_ID, "5");
		columnOIDMap.put(COLUMN_PORT_ID, "6");
		columnOIDMap.put(COLUMN_VALUE_STR, "7");
		columnOIDMap.put(COLUMN_VALUE_INT, "8");
		columnOIDMap.put(COLUMN_VALUE_INT_F, "9");
	}
	
	/**
	 * Keys are the upper-cased, trimmed device name plus "_" and the property index, for example
	 * "Z:NMCTL_12"; filled during download and lazily in beforeReturningDataOld.
	 */
	protected static HashMap<String,ForeignDevice> acnetDeviceName2TagMap = new HashMap<String,ForeignDevice>();	
	
	/**
	 * Names that already have this object as observer, so a repeated download does not register it
	 * a second time on the same entry.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();
	
	/**
	 * Cache from the upper-cased long device name to its resolved OID string; it is cleared on
	 * each completed download so table lookups are redone.
	 */
	static ConcurrentHashMap<String, String> varIdOIDMap = new ConcurrentHashMap <String, String>();	
	/**
	 * One SnmpClient per group id, taken from the second segment of a GRP tag; the "NETBOT" entry
	 * is always set up at download.
	 */
	static HashMap<String, SnmpClient> snmpClientMap = new HashMap <String, SnmpClient>();	
	
	/**
	 * @param client the OpenAccessClient containing the OpenAccessClientData.
	 */
	public Netmon(OpenAccessClient client) {
		super(client);
		// Each construction replaces the shared instance and counts itself, and terminal echo of
		// the client log is turned off.
		thisClient = this;
		numStub++;
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(false);
	}

	public static Netmon getNetmon() {
		// Builds a new instance on every call from the host client registered as "NETMON".
		return new Netmon(OpenAccessHost.getClient("NETMON"));
	}
	/**
	 * @return null, meaning no download source.
	 */
	public DataSource getClientDownloadSource() {
		return null;
	}
	/**
	 * Only prints a disabled notice; it does no setup.
	 */
	public void _clientDownloadComplete(boolean complete) {
	    pln(getClass().getName()+": disabled");
	}
	/**
	 * Called upon completion of the downloading of devices. Registers observers for the
	 * foreign devices and the control device and sets up the SNMP clients.
	 */
	public void clientDownloadComplete(boolean complete) {
		pln("**** NETMON download starting ****");
		// The post-increment prints the count from before this call, while the following log line
		// shows the incremented value.
		pln(getClass().getName()+": numDownloadComplete(20190219)="+numDownloadComplete++);
		log.fine(getClass().getName()+": numDownloadComplete="+numDownloadComplete);
		
		// _initialized is static, so only the first completed download does the setup; the restart
		// commands in beforeUserSettingData clear it to allow a rerun.
		if(_initialized) {
			log.fine(getClass().getName()+": already init, skip numDownloadComplete="+numDownloadComplete);
			return;
		}
		
	    final Iterator iterator = getClientRepository().getClientDataEntries();
	    while (iterator.hasNext()) {
	        final OpenAccessClientData oacd = (OpenAccessClientData) iterator.next();
	        final WhatDaq device = oacd.getDevice();
	        
	        // This composite name is the key used in acnetDeviceName2TagMap and observedList.
	        String name = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
	        pln(getClass().getName()+": download acnet name=|"+name+"|");
	        
	        // property 1: analog alarm block, property 5: digital alarm block
	        if(1 == device.getPropertyIndex()) _analogAlarmableList.add(device.getDeviceName().trim().toUpperCase());
	        if(5 == device.getPropertyIndex()) _digitalAlarmableList.add(device.getDeviceName().trim().toUpperCase());
	        
	        ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);
	        
	        // Without a foreign device, an entry is observed only if its name starts with the
	        // control device name, compared case-insensitively, so "Z:NMCTL_12" qualifies.
	        if(fd == null) {	        	
	        	pln(getClass().getName()+": download acnet name=|"+name+"| no FD");
	        	if(acnetControlDevice != null && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) {
	        		if(!observedList.contains(name)) {
	        			oacd.addObserver(this);
	        			pln("add to Observer:"+name);
	        			observedList.add(name);
	        		}
	        	}
	        }
	        else {
	        	if(!observedList.contains(name)) {
	        		oacd.addObserver(this);
	        		pln("add to Observer:"+name);
	        		observedList.add(name);
	        	}
	        	String tagName = fd.getProcessVariableName();
	        	String dataType = fd.getForeignDataTypeName();
	        	pln(getClass().getName()+": found acnet name= |"+name+"|");
	        	pln(getClass().getName()+": found new tagName=|"+tagName+"|");
	        	pln(getClass().getName()+": found dataType=   |"+dataType+"|");
	        	acnetDeviceName2TagMap.put(name, fd);
	        	
	        	// Splitting with limit 4 keeps dots inside the value: "GRP.G1.BOID.1.3.6" gives
	        	// ["GRP", "G1", "BOID", "1.3.6"].
	        	if(tagName != null && tagName.toUpperCase().startsWith("GRP.")) {		
	        		String[] tgn = tagName.split("\\.",4);
	        		if(tgn.length == 4) {
	        			for(int i=0; i < tgn.length; i++) pln("taggggg["+i+"]="+tgn[i]+"|");
	        			
	        			// Several tags may configure the same group; each one sets a single field
	        			// (SVR the address, COMM the community, BOID the OID base) on the shared
	        			// client, so the settings add up across entries.
	        			SnmpClient clt = snmpClientMap.get(tgn[1]);
	        			if(clt == null) clt = new SnmpClient();
	        			clt.setGroupID(tgn[1]);
	        			if("SVR".equalsIgnoreCase(tgn[2])) clt.setStrIPAddress(tgn[3]);
	        			else if("COMM".equalsIgnoreCase(tgn[2]))clt.setCommunity(tgn[3]);
	        			else if("BOID".equalsIgnoreCase(tgn[2]))clt.setOidBase(tgn[3]);
		          		  
	        			// getTarget is called only once both address and community are known; its
	        			// return value is not used here.
	        			if(clt.getCommunity() != null && clt.getStrIPAddress() != null) {
	        				clt.getTarget();
	        			}
	        			snmpClientMap.put(tgn[1], clt);
	        		} else {
	        			pln("bad tag?");
	        		}


	        	}
	        }
	    }

	    
	    // Clearing the cache makes OIDs be looked up again against the possibly changed clients.
	    varIdOIDMap.clear();

	    // default NetBotz SNMP client
   		SnmpClient clt = snmpClientMap.get("NETBOT");
   		  if(clt == null) {
   			clt = new SnmpClient();
   		   }
   		clt.setGroupID("NETBOT");
   		clt.setStrIPAddress("snmp-sensor.example/161");
   		clt.setCommunity("SNMP_COMMUNITY_PLACEHOLDER");
   		clt.setOidBase("1.3.6.1.4.1.5528.100.4.1.");
   		clt.getTarget();
   		snmpClientMap.put("NETBOT", clt);
	    
	    // Registers this object's update method with the repository update scheduler, passing
	    // 5000.
	    scheduleRepositoryUpdateHandler(5000,this);   
	    
	    // Set only after the loop and client setup finish, so later calls return early.
	    _initialized = true;
	    log.info(getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
	    pln(getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
	    return;
	}
	
	/**
	 * Names of devices seen with property 1 (analog alarm) or property 5 (digital alarm) during
	 * download.
	 */
	private ArrayList<String> _analogAlarmableList = new ArrayList<String>();
	private ArrayList<String> _digitalAlarmableList = new ArrayList<String>();

	static boolean _initialized = false;
	static boolean _forceRestart = false;
	/**
	 * Compared as a prefix in clientDownloadComplete and beforeReturningDataOld, and as an exact,
	 * case-insensitive name in beforeUserSettingData.
	 */
	static String acnetControlDevice = "Z:NMCTL";
	
	/**
	 * Integer commands written as settings to the control device; both 9999 and 9998 trigger the
	 * same reinitialization.
	 */
	public static final int CMD_FORCE_RESTART    = 9999;
	public static final int CMD_FORCE_FAIL_OVER  = 9998;
	public static final int CMD_LOG_LEVEL_WARN    = 1;
	public static final int CMD_LOG_LEVEL_INFO    = 2;
	public static final int CMD_LOG_LEVEL_FINE    = 3;
	
	/**
	 * Used only to print command names; an unknown code yields null.
	 */
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
	}
	
    /**
     * Read callback: it only logs and returns 0 without touching the data; values reach entries
     * through the periodic update, which calls beforeReturningDataOld.
     */
    @Override 
   public int beforeReturningData(DataEvent event, final OpenAccessClientData oacd, final WhatDaq daq, int retStat,Date setStamp) {

     final WhatDaq device = oacd.getDevice();
     String name = device.getDeviceName().trim().toUpperCase();
     
     log.fine("beforeReturningData deviceName=|"+name+"| DI="+device.getDeviceIndex());
     
     return 0;
    }

    /**
     * Reads one device from SNMP and writes the result with setData. It returns
     * DAE_OAC_NOT_IN_REPOSITORY when no foreign device or tag exists and 0 otherwise, including
     * when the reading is stored as unavailable.
     */
    public int beforeReturningDataOld(DataEvent event, final OpenAccessClientData oacd, final WhatDaq daq, int retStat,Date setStamp) {

        final WhatDaq device = oacd.getDevice();
        String name =device.getDeviceName().trim().toUpperCase() +"_"+ device.getPropertyIndex();	   
        int propertyIndex = device.getPropertyIndex();	   // use it later

        // The control device carries commands, not readings, so it is skipped.
        if (acnetControlDevice != null && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) return 0;
        
    	// Devices missing at download are resolved here on first use and added to the map.
    	ForeignDevice fd = acnetDeviceName2TagMap.get(name);
    	if(fd == null) {
    		pln("before rdning:fd is null for name:"+name+" update");
    		fd = ForeignDevice.getForeignDevice(oacd);
        	if(fd != null) {
	        	String tagName = fd.getProcessVariableName();
	        	String dataType = fd.getForeignDataTypeName();
	        	pln(getClass().getName()+": found acnet name= |"+name+"|");
	        	pln(getClass().getName()+": found new tagName=|"+tagName+"|");
	        	pln(getClass().getName()+": found dataType=   |"+dataType+"|");
	        	// put returns any previous mapping; when there was one, the cache entry keyed by
	        	// the tag name is removed.
	        	ForeignDevice kd = acnetDeviceName2TagMap.put(name, fd);
	        	if(kd != null) {
	        		varIdOIDMap.remove(tagName);
	        	}	
        	}
    	}
    	if(fd == null) {
    		pln("before rdning:fd is null for name:"+name);
    		return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
    	}
        	
       	String tagName = fd.getProcessVariableName();
       	if(tagName == null || tagName.trim().length() == 0) {
    		pln("before rdning:tag is null for name:"+name);
    		return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
       		
       	}
    	String dataType = fd.getForeignDataTypeName();
      	

		Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());

		// Stays null for a four-part tag whose key is none of SVR, COMM, BOID, OID or NOID, which
		// sends it to the unavailable branch below.
		Variable var = null;
		String[] tgn = tagName.split("\\.",4);
		if(tgn.length == 4) {
			// Configuration tags hold no reading, so a float zero with status 0 is stored.
			if("SVR".equalsIgnoreCase(tgn[2]) || "COMM".equalsIgnoreCase(tgn[2]) || "BOID".equalsIgnoreCase(tgn[2])) {					
				pln("SNMPGet skip dev=|"+name+" tag="+tagName+"|");
				oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0), currentTimeStamp, false); 
				return 0;
			}
			else if("OID".equalsIgnoreCase(tgn[2])) {					
				// The group named in the tag must have been created at download, and the fourth
				// segment is used as the OID as given.
				var = snmpClientMap.get(tgn[1]).snmpGet(tgn[3]);
			}
			else if(("NOID".equalsIgnoreCase(tgn[2])  //skip
					)){
				pln("SNMPGet skip dev=|"+name+" tag="+tagName+"|");
				oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0), currentTimeStamp, false); 
				return 0;
			}
		} else {
    		try {
				// Any tag not in four-part form is treated as a long device name and resolved
				// against the NETBOT client through getOID and the cache.
				var = snmpGetFromLongDevName(tagName,snmpClientMap.get("NETBOT"));
				// For sysUpTime the actual value is replaced by a flag: 100 if the agent answered,
				// 0 if not.
				if("g:SysUpTime".equalsIgnoreCase(tagName)) {
					if(var != null && !var.isException()) {
						var = new Integer32(100);
					} else {
						var = new Integer32(0);	
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
								
		if (var != null && !var.isException()) {
		    // Only properties 4, 12 and 13 produce stored readings; 1 and 3 are just logged.
		    switch (propertyIndex) {
		    case 1:
				pln("ANALOG_ALARM_BLOCK is not implemented: device=" + name);
		    	break;
		        // reading
		        case 4:
		        case 12:
		        case 13:{
		        	int tsn = -1;
		        	try {
		        		tsn = var.getSyntax();
			            // A missing data type defaults to float, and the name is upper-cased
			            // before the case-insensitive comparisons.
			            if(dataType == null || dataType.trim().length() == 0) dataType = "float";
			            dataType = dataType.trim().toUpperCase();

		            	// SNMP syntax 68: opaque (float), 4: octet string
		            	if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
			            	// read octet string but client wants int
		            		int intVal = 0;
			            	if(tsn == 4) {
			            		// An octet-string value is converted with getInt16FromOctet when
			            		// an integer is wanted.
			            		intVal = SnmpClient.getInt16FromOctet((OctetString) var);			            		
			            		
			            	}
			            	// otherwise use the numeric value
			            	else {
			            		intVal = var.toInt();
			            	}
        					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(intVal), currentTimeStamp, false); 
		            	}
		            	else if ("double".equalsIgnoreCase(dataType) || "float".equalsIgnoreCase(dataType)) {
		    	            if (tsn == 68) {  //type match
		    	            	float v =  SnmpClient.getFloatFromOpaque((Opaque) var);
		    	            	oacd.setData(false, 0, 0, ToFromBytes.float2bytes(v), currentTimeStamp, false); 
		    	            }
		    	            else if (tsn == 4) {
		    	            	// Text values are parsed, so an octet string "21.5" gives 21.5f; a
		    	            	// non-numeric string throws and is caught below as unavailable.
		    	            	float v =  Float.parseFloat(var.toString());
	    	            	oacd.setData(false, 0, 0, ToFromBytes.float2bytes(v), currentTimeStamp, false); 
		    	            }
		    	            else {    //mismatch
		    	            	pln("Type mismatch: DABBEL:"+dataType+" SNMP:syntax="+tsn);
		    	            	oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, currentTimeStamp, false); 
		    	            }
		            	}
		            	else if ("boolean".equalsIgnoreCase(dataType)) {
	        				// Any positive numeric value becomes 1 and anything else 0.
	        				oacd.setData(false, 0, 0, ToFromBytes.int2bytes(var.toInt() > 0? 1 : 0), currentTimeStamp, false); 				
		            	}
		            	else {
		            		// An unknown type stores nothing, so the entry keeps its previous
		            		// data.
		            		pln("not implemented data type: device=" + name+" type=|"+dataType+"|");
		            	}
		        	} catch (Throwable t) {
		        		// Any conversion failure, such as a bad cast or parse, stores
		        		// DAE_OAC_UNAVAIL with null data.
		        		oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, currentTimeStamp, false); 
		        		pln("exception when reading dev=|"+name+"| dabbelDataType=|"+dataType+"| opcType="+tsn+" var= "+var+"| error: "+t.getMessage());
		        	}
		        	break;
		        }
		            // control
		        case 3:
					pln("CONTROL is not implemented: device=" + name);
		            break;
		        default:
					pln("Unknown property " + device.getPropertyIndex() + " for " +
		                    daq.getDeviceName());
		    }
		} else {
			pln("exception when reading dev=|"+name+"| dabbelDataType=|"+ dataType +"| var= "+var+"| error:var="+var);
			if(var != null) pln("exception when reading dev=|"+name+"| dabbelDataType=|"+ dataType +"| var= "+var+"| error:var has Exception");
    		// A null or exception variable, such as a timeout, stores DAE_OAC_UNAVAIL.
    		oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, currentTimeStamp, false);
		}
		
    	return 0;
    }
    public static String getOID(String longDevName, SnmpClient client) {
    	String oidBase = client.getOidBase();
    	String longDevNameLC = longDevName.toLowerCase();
    	// The prefix is removed only when the second character is ':', and this check comes before
    	// the sysUpTime check.
    	if(longDevNameLC.charAt(1) == ':') longDevNameLC = longDevNameLC.substring(2);
    	
    	if("sysUpTime".equalsIgnoreCase(longDevNameLC)) {
    		return "1.3.6.1.2.1.1.3.0";
    	}
    	
    	String[] tgn = longDevNameLC.split(":",3);
    	// After the prefix is removed, exactly three colon-separated parts are required, and
    	// anything else throws.
    	if(tgn.length != 3) throw new IllegalArgumentException("Illegal longDevName:"+longDevName+"|");
    	
    	String short_dev_name = tgn[0];
    	
    	String table_name = tgn[1].trim();
    	
    	String table_id_str = null;
    	Iterator iter = tableOIDMap.keySet().iterator();
    	while(iter.hasNext() && table_id_str == null) {
    		String key = (String) iter.next();
    		if(table_name.startsWith(key)) table_id_str = tableOIDMap.get(key);
    	}
    			
    	String column_name = tgn[2].trim();
    	String column_id_str = columnOIDMap.get(column_name);

    	String table_oid = oidBase+table_id_str+".1.";

    	System.out.println("varId="+short_dev_name+" tableid="+table_id_str+" columnId="+column_id_str);
    	System.out.println("tableOID="+table_oid);

    	String oid = null;
    	
        // Each lookup opens its own UDP session and closes it in finally; listen must run before
        // responses can be received.
        Snmp snmp = null;
        try {
          DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
          snmp = new Snmp(transport);
          // Do not forget this line!
          snmp.listen();

          DefaultPDUFactory pduFactory = new DefaultPDUFactory(-96);
          TableUtils tUtils = new TableUtils(snmp, pduFactory);
          OID [] vbs = new OID[1];
          vbs[0]  = new VariableBinding(new OID(table_oid+"1")).getOid();
          // With null lower and upper bounds, TableUtils retrieves the whole id column.
          List events = tUtils.getTable(client.getTarget(client.getStrIPAddress(), client.getCommunity()), vbs, null, null) ;
          
          // Both loops stop at the first row whose value matches the short device name.
          for(int i=0; i < events.size() && oid==null; i++) {
        	  System.out.println("getOID loop i="+i);
        	  TableEvent event = (TableEvent) events.get(i);
        	  VariableBinding[] vbe = event.getColumns();
        	  for(int j=0; j < vbe.length && oid==null; j++) {
        		  VariableBinding vbdata = vbe[j];
        		  String datastr = vbdata.toString();
        		  System.out.println("getOID:"+datastr);
        		  // The code relies on VariableBinding.toString giving "oid = value" to split the
        		  // OID from the value.
        		  int idx = datastr.indexOf("=");
        		  if(idx != -1 && short_dev_name.equalsIgnoreCase(datastr.substring(idx+1).trim())) {
        			  System.out.println("getOID found:"+datastr);
        			  String oid_s = datastr.substring(0,idx).trim(); 
        			  
        			  // The part after the id column's OID is the row index, and it is appended to
        			  // the requested column instead.
        			  oid  = table_oid+column_id_str+oid_s.substring((table_oid+"1").length());
        		  }
        	  }
          }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
          try {
			snmp.close();
		} catch (Throwable t) {
			
		}
        }        	
    	
    	return oid;
    }

    /**
     * The cache key is upper-cased, while getOID receives the original name. A null OID is not
     * cached, so it is looked up again on the next read, and the RuntimeException thrown here is
     * caught by beforeReturningDataOld.
     */
    public Variable snmpGetFromLongDevName(String longDevNameIn, SnmpClient client) {
 
    	String longDevName = longDevNameIn.toUpperCase();
    	
    	String oidStr = varIdOIDMap.get(longDevName);
    	if(oidStr == null) {
    		oidStr = getOID(longDevNameIn, client);
    		System.out.println("found oid="+oidStr+"|");
    		if(oidStr != null) 	varIdOIDMap.put(longDevName, oidStr);
    	}
    	if(oidStr == null)	throw new RuntimeException("Could not find OID for |"+longDevName+"|"); 
    	return client.snmpGet(oidStr);

}
    public void clientActivation() {
		numActivation++;
	}

	public void clientTermination() {
		numTermination++;
		shutdownInProgress = true;
	}
	
	public String clientStatistics() {
		return reportStatistics();
	}

	/**
	 * Output depends only on pStatistics and pRequestPoolEntries, and entries are listed only once
	 * an instance exists.
	 */
	public static String dumpPools(boolean pDynamicPings, boolean pGlobalClock, boolean pCurrentPeriodicPools,
			boolean pRequestPoolsCurrentlyEmpty, boolean pRequestPoolEntries, boolean pStatistics, boolean pDoubleThreadDebugging, 
			boolean pDumpDetails) {
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Netmon[entries][details][stats][ping][clock][periodic][empty]:");
		if(pStatistics) {
			sb.append("\r\n"+reportStatistics());				
		}
		if(pRequestPoolEntries) {
			if(thisClient != null) sb.append("\r\n"+thisClient.getClientRepository().listEntries(true,pDumpDetails, pDumpDetails, pDumpDetails)); 
		}
		sb.append("\r\n");
		return sb.toString();
	}

	public static String reportStatistics() {
		// The call counts itself before building the report, so its own call is included; counters
		// still at zero are left out.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Netmon:");
		if(numStub != 0) {
			sb.append("\r\n\tnumStub: "+numStub);				
		}
		if(numDownloadComplete != 0) {
			sb.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);				
		}
		if(numActivation != 0) {
			sb.append("\r\n\tnumActivation: "+numActivation);				
		}
		if(numTermination != 0) {
			sb.append("\r\n\tnumTermination: "+numTermination);				
		}
		if(numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);				
		}
		return sb.toString();
	}
	
	public void shutdown() {
		clientLog.finalReport("Netmon shutting down");
    }

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		Netmon.classBugs = classBugs;
	}
	
	
	/**
	 * Writes straight to standard output, bypassing the logger and its level.
	 */
	protected static void pln(Object x) {
		System.out.println(x);
	}
	
	/**
	 * The handler passes FINE but the logger starts at INFO, so log.fine messages stay hidden
	 * until CMD_LOG_LEVEL_FINE is set.
	 */
	static Logger log = Logger.getLogger("snmp_netmon");
	static Handler logHandler = new ConsoleHandler();

    static
	{
    	try {
			   logHandler.setLevel(Level.FINE);
			   log.setLevel(Level.INFO);
			   log.addHandler(logHandler);
			  }
		catch(Throwable t)
		{
		  System.out.println("static setup log exception:"+t.getMessage());
		  t.printStackTrace();
		}
	}
    /**
     * Setting callback: alarm blocks (property 5 or 1) are dumped in hex and accepted, while
     * settings to the control device are decoded as integer commands. It returns 0 in every case,
     * including errors.
     */
    @Override
	public int beforeUserSettingData(OpenAccessClientData oacd,
                                     final WhatDaq device,
                                     int code,
                                     int status,
                                     byte[] data,
                                     Date timeStamp)
	{
		log.fine("beforeUserSettingData");
		int propertyIndex = device.getPropertyIndex();
		// complexDevice comes from the repository entry and rdn from the device passed in; both
		// are printed.
		String complexDevice = oacd.getDevice().getDeviceName().trim().toUpperCase() + "_" + propertyIndex;
		String rdn = device.getDeviceName().trim().toUpperCase();
		System.out.println("netmon: setting received: name=" + complexDevice + " rdn="+rdn);
		
		// digital alarm block
		if (propertyIndex == 5)
		{
			pln("digital alarm download: " + complexDevice+ " rdn="+rdn);
			for(int i=0; i<data.length;i++) pln("alarm d[" + i+"]="+ Integer.toHexString(data[i] & 0xff));
			return 0;
		}
		// analog alarm block
		if (propertyIndex == 1)
		{
			pln("analog alarm download: " + complexDevice+ " rdn="+rdn);
			for(int i=0; i<data.length;i++) pln("alarm d[" + i+"]="+ Integer.toHexString(data[i] & 0xff));
			return 0;
		}
		else if (oacd.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice))
		{
			try {
				// The whole setting is read as one integer; an unknown value only prints a
				// message.
				int vi = ToFromBytes.bytes2int(data);
				pln("acnetControlDevice setting int:" + complexDevice+ " rdn="+rdn+" setting="+vi);
				pln("acnetControlDevice cmd="+CMD_MAP.get(vi));
				switch(vi) {
					case CMD_FORCE_FAIL_OVER:
					case CMD_FORCE_RESTART:
						System.out.println("******************************* SNMP: reinitialize clientDownload ********************");
				       // Clearing the flag before asking for an additional download lets the
				       // following clientDownloadComplete run the full setup again.
				       _initialized = false;
					   OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null,true);
						break;
					case CMD_LOG_LEVEL_FINE:
						log.setLevel(Level.FINE);
						// The verbose flag of every known group client follows the chosen level:
						// on only for FINE.
						for(String key: snmpClientMap.keySet()) {
							SnmpClient clt02 = snmpClientMap.get(key);
							if(clt02 != null) {
								clt02.setVerbose(true);
							}
						}
						pln("acnetControlDevice setting log level=FINE");
						break;
					case CMD_LOG_LEVEL_INFO:
						log.setLevel(Level.INFO);
						for(String key: snmpClientMap.keySet()) {
							SnmpClient clt02 = snmpClientMap.get(key);
							if(clt02 != null) {
								clt02.setVerbose(false);
							}
						}
						pln("acnetControlDevice setting log level=INFO");
						break;
					case CMD_LOG_LEVEL_WARN:
						log.setLevel(Level.WARNING);
						for(String key: snmpClientMap.keySet()) {
							SnmpClient clt02 = snmpClientMap.get(key);
							if(clt02 != null) {
								clt02.setVerbose(false);
							}
						}
						pln("acnetControlDevice setting log level=WARNING");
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
		
		return 0;
	}
    /**
     * Called through the scheduled repository update. It reads every entry in turn, and a failure
     * on one entry is caught so the remaining entries still get updated.
     */
    public void update(final OpenAccessClientDataRepository repository) {
    	
       	final Iterator oacdIterator = repository.getClientDataEntries();
    	if(oacdIterator == null) {
    		log.fine("oacdIterator null, no updating");
    		return;
    	}
    	while (oacdIterator.hasNext()) {
	        final OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();

    	    final WhatDaq device = oacd.getDevice();
    	    try {
    	    	// Null is passed for the event and timestamp, which beforeReturningDataOld does
    	    	// not use.
    	    	beforeReturningDataOld(null,oacd, device, 0,null);
    	    }
    	    catch(Throwable t) {
        		t.printStackTrace();    	    	
    	    }
    	}

	}

}
