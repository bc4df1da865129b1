/*
 * Bridges ACNET device reads and settings to SNMP agents through tags of the form
 * GRP.group.kind.value held by foreign-device mappings. clientDownloadComplete walks the client
 * repository, registers this object as observer of mapped devices and of the control device, and
 * builds one SnmpClient per group in snmpClientMap from SVR, COMM, BOID and TRAP tags.
 * beforeReturningData splits a device's tag at read time and either answers a zero placeholder or
 * fetches the value through the group's SnmpClient and converts it by the mapping's data type.
 * beforeUserSettingData prints alarm blocks, turns control-device integers into log-level or
 * re-download commands, and writes property-13 settings as SNMP sets. State is static and shared
 * by every instance, and the download must run before reads can find their group.
 */
package gov.velvetro.controls.daq.oac.clients.lrhvac;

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

import org.snmp4j.PDU;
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
 * SNMP OAC implementation
 */
public class Lrhvac extends OpenAccessClientStub implements BeforeReadObserver, BeforeUserSettingObserver {
	/**
	 * Plain flag reached through isClassBugs and setClassBugs.
	 */
	static boolean        classBugs = false;
	static int            MAX_BLOCK = 20;
	static int            NUM_DEVICES = 9;
	/**
	 * Static counters shared by all instances; reportStatistics prints each one only when it is
	 * non-zero.
	 */
	static int            numReportStatistics = 0;
	static int            numStub = 0;
	static int            numDownloadComplete = 0;
	static int            numActivation = 0;
	static int            numTermination = 0;
	/**
	 * Last constructed instance, which dumpPools uses to reach the client repository.
	 */
	static Lrhvac         thisClient = null;
	static int sindex = 0;
	OpenAccessClientLog   clientLog = null;
	/**
	 * Set by clientTermination.
	 */
	boolean               shutdownInProgress = false;

	/**
	 * Table names that getOID matches by prefix against the table part of a long device name, so
	 * "temp2" selects the "temp" entry.
	 */
	static String TABLE_TEMP="temp"; 
	static String TABLE_HUMI="humi"; 
	static String TABLE_DEW_POINT="dewpoint"; 
	static String TABLE_AUDIO="audio";
	static String TABLE_AIR_FLOW="airflow";
	static String TABLE_AMP_DETECT="ampdetect";
		
	/**
	 * Table name to table number, appended to the group's base OID by getOID. No key is a prefix
	 * of another, so at most one key matches a table part.
	 */
	static final HashMap<String, String>tableOIDMap = new HashMap<String, String>();
	static{
	    tableOIDMap.put(TABLE_TEMP,	 	"1");
	    tableOIDMap.put(TABLE_HUMI,		"2"); 
	    tableOIDMap.put(TABLE_DEW_POINT,	"3");
	    tableOIDMap.put(TABLE_AUDIO, 	"4");
	    tableOIDMap.put(TABLE_AIR_FLOW,	"5");
	    tableOIDMap.put(TABLE_AMP_DETECT,	"6");
	}
	static String COLUMN_ID=			"id";
	static String COLUMN_VALUE=			"value";
	static String COLUMN_ERROR_STATUS =		"errorstatus";
	static String COLUMN_LABEL =			"label";
	static String COLUMN_ENC_ID =			"encid";
	static String COLUMN_PORT_ID =			"portid";
	static String COLUMN_VALUE_STR =		"valuestr";
	static String COLUMN_VALUE_INT =		"valueint";
	static String COLUMN_VALUE_INT_F =		"valueintf";

	/**
	 * Column name to column number; getOID searches column "1" (id) for the row, then swaps in the
	 * number of the requested column.
	 */
	static final HashMap<String, String>columnOIDMap = new HashMap<String, String>();
	static {
		columnOIDMap.put(COLUMN_ID,		"1");
		columnOIDMap.put(COLUMN_VALUE,		"2");
		columnOIDMap.put(COLUMN_ERROR_STATUS,	"3"); 
		columnOIDMap.put(COLUMN_LABEL,		"4");
		columnOIDMap.put(COLUMN_ENC_ID,		"5");
		columnOIDMap.put(COLUMN_PORT_ID,	"6");
		columnOIDMap.put(COLUMN_VALUE_STR,	"7");
		columnOIDMap.put(COLUMN_VALUE_INT,	"8");
		columnOIDMap.put(COLUMN_VALUE_INT_F,	"9");
	}

	/**
	 * Keyed by the upper-cased device name, an underscore and the property index, e.g.
	 * "Z:TEMP1_12"; filled at download and lazily on reads and settings.
	 */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2TagMap = new HashMap<String, ForeignDevice>();
	/**
	 * Keys already registered as observers, so a repeated download never adds the same observer
	 * twice.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();
	/**
	 * Cache of upper-cased long device name to resolved column OID; cleared at the end of each
	 * download so OIDs are looked up again.
	 */
	static ConcurrentHashMap<String, String>varIdOIDMap = new ConcurrentHashMap<String, String>(); //long name:oid

	/**
	 * One SnmpClient per group, keyed by the upper-cased group id so that lookups with the
	 * upper-cased tag fields find it.
	 */
	static HashMap<String, SnmpClient> snmpClientMap = new HashMap<String, SnmpClient>();
	/**
	 * Set once a download has finished; while true, later downloads return at once. Restart and
	 * fail-over commands clear it.
	 */
	static boolean _initialized = false;	
	static boolean _forceRestart = false;
	/**
	 * A device whose name contains "NMCTL" is treated as the control device: its reads return
	 * nothing and its settings are commands.
	 */
	static String acnetControlDevice = "Z:NMCTL";
	static String acnetControlDeviceEnd = "NMCTL";
	/**
	 * Integer values written to the control device, mapped to names in CMD_MAP for printing.
	 */
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_FORCE_FAIL_OVER = 9998;
	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();

	/**
	 * The handler passes FINE, but the logger starts at INFO, so fine messages stay hidden until
	 * CMD_LOG_LEVEL_FINE is set.
	 */
	static Logger log = null;
	static Handler logHandler = null;
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");

		log = Logger.getLogger("snmp_Lrhvac");
		logHandler = new ConsoleHandler();
		try {
		        logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
		        log.addHandler(logHandler);
		} catch (Throwable e) {
			System.out.println("static setup log exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Constructor for Lrhvac, construct from the OpenAccessClient.
	 *
	 * @param client  the OpenAccessClient -- created by OpenAccessHost.
	 */
	public Lrhvac(OpenAccessClient client) {
		super(client);
		// Every construction overwrites thisClient and bumps numStub.
		thisClient = this;
		numStub += 1;
		clientLog = getClientLogFile();
                clientLog.setTerminalEcho(false);
	}

	static public Lrhvac getLrhvac() {
		// Wraps the host's client registered under "Lrhvac" in a new instance.
		OpenAccessClient client = OpenAccessHost.getClient("Lrhvac");
		return(new Lrhvac(client));
	}

	/**
	 * For starting a Download of foreign data.
	 * <br>Don't need the "clientDownload" capability.
	 *
	 * @return (DataSource) null is returned.
	 */
	public DataSource getClientDownloadSource() {
		// A null source means this client offers no download of foreign data.
		return null;
	}

	/**
	 * Complete a client download.
	 *
	 * @param successful     if true, successful download, if false unsuccessful
	 *                       download or partial download.
	 */
	public void _clientDownloadComplete(boolean successful) {
		pln(getClass().getName() + ": disabled");
		return;
	}

	/**
	 * Complete a client download.
	 *
	 * @param successful     if true, successful download, if false unsuccessful
	 *                       download or partial download.
	 */
	public void clientDownloadComplete(boolean successful) {
		// numDownloadComplete++ is a post-increment, so this line prints the count before the
		// increment and the log line below shows it after.
		pln("**** Lrhvac download starting ****");
		pln(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete++);
		log.fine(this.getClass().getName() + ": numDownloadComplete=" + this.numDownloadComplete);
		// Once initialized, later downloads do nothing until a control command clears the flag.
		if (_initialized) {
		   log.fine(this.getClass().getName() + ": already init, skip numDownloadComplete=" + this.numDownloadComplete);
		   return;
		}
		Iterator clientIter = this.getClientRepository().getClientDataEntries();
		while (clientIter.hasNext()) {
			OpenAccessClientData clientData = (OpenAccessClientData)clientIter.next();
			WhatDaq daq = clientData.getDevice();
			int property = daq.getPropertyIndex();
			// Key format shared with the map, e.g. device "z:temp1 " with property 12 gives
			// "Z:TEMP1_12".
			String acnetName =  daq.getDeviceName().trim().toUpperCase() + "_" + property;
			pln(getClass().getName() + ": download acnet name= "  + acnetName);
			//check if this clientData has a ForeignDevice as its backing device.
			ForeignDevice fd = ForeignDevice.getForeignDevice(clientData);
			// Devices without a foreign mapping are skipped, except the control device, which must
			// be observed so its settings reach beforeUserSettingData.
			if ( fd == null ) {
				//here this daq is not a ForeignDevice
				//but if this is a control device, then add it to observed list anyway
				//so a later Snmp Client init can be triggered by setting this control device
				pln(getClass().getName() + ": download acnet name= "  + acnetName + "| no FD");
				if ((acnetControlDevice != null) && 
				    (acnetName.toUpperCase().contains(acnetControlDeviceEnd.toUpperCase())) &&
				    !observedList.contains(acnetName)) {
					clientData.addObserver( this );
					pln("add to Observer:" + acnetName);
					observedList.add(acnetName);
				}
				continue; //go to  next daq device
			}

			if (!observedList.contains(acnetName)) {
				clientData.addObserver(this);
				pln("add to Observer:" + acnetName);
				observedList.add(acnetName);
			}
			String newTagName = fd.getProcessVariableName();
			String dataType = fd.getForeignDataTypeName();
			pln(getClass().getName() + ": found acnet name=  " + acnetName);
			pln(getClass().getName() + ": found new tagName= " + newTagName);
			pln(getClass().getName() + ": found dataType=    " + dataType);
			// A later download replaces the mapping stored for the same key.
			acnetDeviceName2TagMap.put(acnetName, fd);
			if( newTagName != null && newTagName.toUpperCase().startsWith("GRP.")) {
			   // Limit 4 keeps dots inside the value field, e.g. "GRP.A.OID.2.1.3" splits into
			   // "GRP", "A", "OID", "2.1.3".
			   String[] tag =  newTagName.split("\\.", 4);
			   if (tag.length==4) {
			      for(int i=0; i<tag.length; i++) {
			      	pln("taggggg[" + i + "] = " + tag[i]);
			      }
			      // Reuses the group's client when it exists, so several tags fill in one
			      // SnmpClient, one field per tag.
			      SnmpClient target = snmpClientMap.get(tag[1].toUpperCase());
			      if (target == null) {
				 target = new SnmpClient();
			      }
			      target.setGroupID(tag[1]);
			      // SVR sets the address, COMM the community, BOID the base OID, and TRAP
			      // registers a trap code with count 0; OID and NOID tags change nothing here.
			      if("SVR".equalsIgnoreCase(tag[2])) {
			      	 target.setStrIPAddress(tag[3]);
			      } else if("COMM".equalsIgnoreCase(tag[2])) {
			         target.setCommunity(tag[3]);
			      } else if("BOID".equalsIgnoreCase(tag[2])) {
				 target.setOidBase(tag[3]);
			      } else if("TRAP".equalsIgnoreCase(tag[2])) {
				 target.trapOIDs.put(tag[3], Integer.valueOf("0"));
			      }
			      // The target is built only once both address and community are known, so a
			      // group's SVR and COMM tags may appear in either order.
			      if (target.getCommunity() != null && target.getStrIPAddress() != null) {
				 target.getTarget();
			      }
			      snmpClientMap.put(tag[1].toUpperCase(), target);
			   } else {
			      pln("bad tag?");
			   }
			}

			//fill the trap state OIDs of every known group
			for (String gid : snmpClientMap.keySet()) {
			    SnmpClient aClient = snmpClientMap.get(gid);
			    String bOID = aClient.getOidBase();
			    System.out.println("Filling up trap array for GRP " + gid);
			    for(String trapCode : aClient.trapOIDs.keySet()) {
				if (trapCode.startsWith(".")) {
				   trapCode = bOID + trapCode;
				}
				aClient.trapRcvr.stateOID.put(trapCode, 0);
			    }
			    snmpClientMap.put(gid, aClient);
			}
			System.out.println("");
		}

		// The cache is cleared after the download so that reads resolve OIDs against the new
		// mappings.
		varIdOIDMap.clear();//get up to date OIDs
		_initialized = true;
		log.info(this.getClass().getName() + ": downloadComplete, Initialization" + 
                                " complete. numDownloadComplete=" + this.numDownloadComplete);
		
		pln(this.getClass().getName() + ": downloadComplete, Initialization" + 
                                " complete. numDownloadComplete=" + this.numDownloadComplete);
	}

	/**
	 * Returns 0 in nearly all cases and reports read failures through the error code passed to
	 * setData. It returns DAE_OAC_NOT_IN_REPOSITORY only when no mapping or tag exists.
	 */
	public int beforeReturningData(DataEvent evt, OpenAccessClientData ocData, WhatDaq daq, int cycle, java.util.Date date) {
		WhatDaq ocDevice = ocData.getDevice();
		String acnetName = ocDevice.getDeviceName().trim().toUpperCase() + "_" + ocDevice.getPropertyIndex();
		int device = ocDevice.getPropertyIndex();
		// Control device reads return success without setting any data.
		if (acnetControlDevice != null && acnetName.toUpperCase().contains(acnetControlDeviceEnd.toUpperCase())) {
			return  0;
		}
		// Devices added after the download are looked up here and cached, so they can be read
		// without a new download.
		ForeignDevice fd = acnetDeviceName2TagMap.get(acnetName);
		if ( fd==null ) {
			pln("before rdning:fd is null for name:" + acnetName + " update");
			fd = ForeignDevice.getForeignDevice(ocData);
			if (fd != null) {
				String newTagName = fd.getProcessVariableName();
				String dataType = fd.getForeignDataTypeName();
				pln(getClass().getName() + ": found acnet name= |" + acnetName + "|" );
				pln(getClass().getName() + ": found new tagName=|" + newTagName + "|");
				pln(getClass().getName() + ": found dataType=   |" + dataType + "|");
				if (acnetDeviceName2TagMap.put(acnetName, fd) !=null) {
				   //remove corresponding snmp oid
				   varIdOIDMap.remove(newTagName);
				}
			}
		} 

		if (fd == null) {
			pln("before rdning:fd is null for name:" + acnetName);
			// DAE_OAC_NOT_IN_REPOSITORY is returned when the device has no foreign device mapping,
			// or when its tag is empty.
			return  ( AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY);
		}
		String tag = fd.getProcessVariableName();
		if (tag == null || tag.trim().length() == 0) {
			pln("before rdning:tag is null for name:" + acnetName);
			return  ( AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY);
		}
		String dataType = fd.getForeignDataTypeName();
		
		Timestamp tst = new Timestamp(System.currentTimeMillis());
		
		//tag must be of the form  GRP.GroupId.Kind.Value
		// GroupId is a specifier used to group related commands together
		// Kind is one of SVR, COMM, BOID, OID, TRAP or NOID
		String[] snmpTag = tag.toUpperCase().split("\\.", 4);
		Variable var=null;
	        if(snmpTag.length == 4) {
		   if("SVR".equalsIgnoreCase(snmpTag[2])) {
		      // Configuration tags (SVR, COMM, BOID) and NOID have no value of their own and
		      // answer a float 0.0 with success.
		      ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes((float)0.0), tst, false);
		      return 0;
		   }
		   if("COMM".equalsIgnoreCase(snmpTag[2])) {
		      ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes((float)0.0), tst, false);
		      return 0;
		   }
		   if("BOID".equalsIgnoreCase(snmpTag[2])) {
		      ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes((float)0.0), tst, false);
		      return 0;
		   }

		   if("OID".equalsIgnoreCase(snmpTag[2])) {
		      var = snmpClientMap.get(snmpTag[1]).snmpGet(snmpTag[3]);
		   } else if("TRAP".equalsIgnoreCase(snmpTag[2])) {
		      // A TRAP tag reads the group's count for that trap code as an Integer32.
		      Integer rtnVal = snmpClientMap.get(snmpTag[1]).snmpGetTrap(snmpTag[3]);
		      var = new Integer32(rtnVal.intValue());
		   } else if("NOID".equalsIgnoreCase(snmpTag[2])) {
		      ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes((float)0.0), tst, false);
		      return 0;
		   } 
		   //now we get actual results
		   if (var != null && !var.isException() ) {
			// Only properties 4, 12 and 13 convert a value. Properties 1 and 3 and any other index
			// only print a message and leave the data unset.
			switch (device) {
			case 1: pln("ANALOG_ALARM_BLOCK is not implemented: device=" + acnetName); break;
			case 3: pln("CONTROL is not implemented: device=" + acnetName); break;
			case 4: 
			case 12: 
			case 13:
				int opcType = -1;
				try {
					opcType = var.getSyntax();
					// A blank data type defaults to float.
					if (dataType==null || dataType.trim().length()==0) {
						dataType = "float";
					}
					dataType=dataType.trim().toUpperCase();
					if ("int".equalsIgnoreCase(dataType)||"integer".equalsIgnoreCase(dataType)) {
						int value=0;
						// Syntax 4 is the SMI OCTET STRING type, decoded as a 16-bit integer; any
						// other syntax is read through toInt.
						if (opcType == 4) {
						   //convert string into byte array first
						   value=SnmpClient.getInt16FromOctet((OctetString)var);
						} else {
						   value=var.toInt();
						}
						ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.int2bytes(value), tst, false);
					} else if ("double".equalsIgnoreCase(dataType)||"float".equalsIgnoreCase(dataType)) {
						// Syntax 68 is the SMI Opaque type, decoded as a float.
						if (opcType == 68) {
							float value = SnmpClient.getFloatFromOpaque((Opaque)var);
							ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes(value), tst, false);
						} else if (opcType == 4){
							// An octet string is parsed as decimal text, so "21.5" gives 21.5f.
							// Non-numeric text throws and is reported as DAE_OAC_UNAVAIL by the
							// catch below.
							float value = Float.parseFloat(var.toString());
							ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.float2bytes(value), tst, false);
						} else {
							pln("Type mismatch: DABBEL:" + dataType + " SNMP:syntax=" + opcType);
							ocData.setData(Boolean.FALSE, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, tst, false);
						}
					} else if ("boolean".equalsIgnoreCase(dataType)) {
						// Any positive value maps to 1 and zero or negative to 0, e.g. 3 gives 1
						// and -2 gives 0.
						int pval = var.toInt() > 0 ? 1 : 0;
						ocData.setData(Boolean.FALSE, 0, 0, ToFromBytes.int2bytes(pval), tst, false);
					} else {
						// Unknown data types leave the data unset.
						pln("not implemented data type: device=" + acnetName + " type=|" + dataType + "|");
					}
				} catch ( Throwable e ) {
					ocData.setData(Boolean.FALSE, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, tst, false);
					pln("exception when reading dev=|" + acnetName + "| dabbelDataType=|" + dataType + "| opcType=" + opcType + " var= " + var + "| error: " + e.getMessage());
				}
				break;
			default: pln("Unknown property " + device + " for " + daq.getDeviceName()); break;
			}
		   } else {
			// Reached when the fetch produced no value or an exception variable; both are reported
			// as unavailable.
			pln("exception when reading dev=|" + acnetName + "| dabbelDataType=|" + dataType + "| var= " + var + "| error:var=" + var);
			if (var!=null) {
				pln("exception when reading dev=|" + acnetName + "| dabbelDataType=|" + dataType + "| var= " + var + "| error:var has Exception");
			}
			ocData.setData(Boolean.FALSE, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, tst, false);
		   }
		} else {
			// A tag without exactly four fields, e.g. "GRP.A.OID", is reported as unavailable but
			// still returns 0.
			ocData.setData(Boolean.FALSE, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, tst, false); 
			return 0;
		}
		
		return 0;
	}
	
    /* get OID of the unknown device from target IP */
    public static String getOID(String longDevName, SnmpClient aCli) {
	   // The base OID must end with "." because the table number is appended directly, e.g. base
	   // "B." and table "1" give "B.1.1.".
	   String bOID = aCli.getOidBase();
	   String lowerLongDevName = longDevName.toLowerCase();
	   // A second character of ':' marks a one-letter prefix such as "z:", which is dropped, so
	   // "Z:rack1:temp2:value" becomes "rack1:temp2:value".
	   if (lowerLongDevName.charAt(1) == ':') {
	      lowerLongDevName = lowerLongDevName.substring(2);
	   }
	   //handle the special case for the built in sysUpTime
	   if ("sysUpTime".equalsIgnoreCase(lowerLongDevName)) {
		   // The standard sysUpTime instance OID, answered without contacting the agent.
		   return "1.3.6.1.2.1.1.3.0";
	   }
	   //normalize longDevName first
	   String[] tTok = lowerLongDevName.split(":", 3);
	   if (tTok.length != 3) {
		   throw new IllegalArgumentException("Illegal longDevName:" + longDevName + "|"); 
	   }
	   String shortName = tTok[0];
	   String tableName = tTok[1].trim();
	   String tableId = null;
		
	   for(final Iterator<String> it=tableOIDMap.keySet().iterator(); 
	      it.hasNext() && null==tableId;) {
		 final String inKey = it.next();
		 if ( tableName.startsWith(inKey) ) {
			 tableId = tableOIDMap.get(inKey);
		 }
	   }
	   String colName = tTok[2].trim();
	   String colId = columnOIDMap.get(colName);
		
	   String tableOID = bOID + tableId + ".1.";
	   System.out.println("varId=" + shortName + " tableid=" + tableId + " columnId=" + colId);
	   System.out.println("tableOID=" + tableOID);

	   String colOID = null;
	   Snmp snmp=null;
	   try {
	       // Each lookup opens its own UDP session, which the finally block closes; any error is
	       // printed and null is returned.
	       DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
	       snmp = new Snmp(transport);
	       // Do not forget this line!
	       snmp.listen();
	       DefaultPDUFactory pduFact = new DefaultPDUFactory(PDU.GET);
	       TableUtils util = new TableUtils(snmp, pduFact);
	       VariableBinding colIDval = new VariableBinding(new OID(tableOID + "1"));
	       OID[] columns = new OID[1];
	       columns[0] = colIDval.getOid();
	       // Null bounds walk the whole id column of the table.
	       List<TableEvent> colIds = util.getTable(aCli.getTarget(aCli.getStrIPAddress(), aCli.getCommunity()), columns, null, null);
	       for(int i=0; i<colIds.size() && colOID==null; i++) {
		   System.out.println("getOID loop i=" + i);
		   TableEvent row = colIds.get(i);
		   for(int j=0; j<row.getColumns().length && colOID==null; j++) {
		      String result = row.getColumns()[j].toString();
		      System.out.println("getOID:" + result);
		      // Each cell prints as "oid = value". A value equal to the short name picks that row,
		      // and its index suffix is moved onto the requested column, e.g. "B.1.1.1.7 = rack1"
		      // with column "2" gives "B.1.1.2.7".
		      int eqIndex = result.indexOf("=");
		      if(eqIndex != -1 && shortName.equalsIgnoreCase(result.substring(eqIndex+1).trim())) {
	                   System.out.println("getOID found:" + result);
			   colOID = result.substring(0,eqIndex).trim();
		   	   colOID = tableOID + colId + colOID.substring((tableOID+"1").length());
  		      }
    	           }
	       }
	    } catch (Exception e) {
	       e.printStackTrace();
	    } finally {
		try {
			snmp.close();
		} catch(Throwable ignore) {
		}
  	    }
	    // Null when no row matched or the lookup failed.
	    return(colOID);
	}
	
	public Variable snmpGetFromLongDevName (String longDevName, SnmpClient aCli) {
		Variable var =null;
		// The cache key is upper-cased, so names differing only in case share one entry.
		String mapKey = longDevName.toUpperCase();
		String oid = varIdOIDMap.get(mapKey);
		if (oid == null) {
			//getOID always gets oid for current one on Snmp device
			oid = getOID(longDevName, aCli);
			System.out.println("found oid=" + oid + "|");
			// Only a found OID is cached, so a failed lookup is retried on the next call.
			if (oid != null) {
				varIdOIDMap.put(mapKey, oid);
			}
		}
		if (oid == null) {
			// Callers get an exception, not a null variable, when the name cannot be resolved.
			throw new RuntimeException("Could not find OID for |" + mapKey + "|");
		}

		var = aCli.snmpGet(oid);
		return (var);
	}

	/**
	 * clientActivation is the method called when the client becomes
	 * active.
	 *
	 * The current implementation does nothing but count the number of time this
	 * client has been activated. These are reported by the
	 * reportStatistics() and dumpPools() methods.
	 */
	public void clientActivation() {
		// The counter is static, so this sums activations over every instance.
		this.numActivation += 1;
	}

	/**
	 * Called when the client is terminated. Counts the terminations and
	 * flags that a shutdown is in progress.
	 */
	public void clientTermination() {
		this.numTermination += 1;
		this.shutdownInProgress = true;
	}

	/**
	 * Reports on the internal statistics of the Client.
	 *
	 * @return (String) reporting on the statistics of the client.
	 */
	public String clientStatistics() {
		// Each call also counts toward numReportStatistics.
		return reportStatistics();
	}

	/**
	 * Dumps the state of the client: optionally the statistics and the
	 * entries in the request repository of the client.
	 *
	 * @param details  if true, a detailed dumpPools. Exact content not defined.
	 */
	public static String dumpPools(boolean details,
			boolean pingPool,	
			boolean timeoutPool,
			boolean periodicPool,
			boolean clientDataEntries,
			boolean statistics,
			boolean detailedClientDataEntries,
			boolean hexDump) {
		// Of the flags, only statistics, clientDataEntries and hexDump change the output; the
		// header text is fixed.
		StringBuffer buf = new StringBuffer();	    // result buffer
		buf.append("OpenAccessClient Lrhvac[entries][details][stats][ping][clock][periodic][empty]:");
		// perform the normal statistics
		if (statistics)
			buf.append("\r\n" + reportStatistics());
		
		// iterate over the current entries in the request repository of the client
		if (clientDataEntries && (thisClient != null))
			buf.append("\r\n" + thisClient.getClientRepository().listEntries(true, hexDump, hexDump, hexDump));

		buf.append("\r\n");
		return buf.toString();
	}

	/**
	 * A statistic report for the client. Can be called at any time,
	 * without loss of state of the client.
	 *
	 * @return   (String) the statistic
	 */
	public static String reportStatistics() {
		// The counter is bumped before the report is built, so the first report already shows 1.
		numReportStatistics += 1;
		StringBuffer buf = new StringBuffer();
		buf.append("\r\nOpenAccessClientStub Lrhvac:");
		if(numStub != 0)
			buf.append("\r\n\tnumStub: " + numStub);
		if(numDownloadComplete != 0)
			buf.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if(numActivation != 0)
			buf.append("\r\n\tnumActivation: " + numActivation);
		if(numTermination != 0)
			buf.append("\r\n\tnumTermination: " + numTermination);
		if(numReportStatistics != 0)
			buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return buf.toString();
	}

	/**
	 * Writes a final report to the client log.
	 */
	public void shutdown() {
		this.clientLog.finalReport("Lrhvac shutting down");
	}

	/**
	 * Gets the classBugs behavior variable value for this class.
	 *
	 * @return                  The classBugs value
	 **/
	public static boolean isClassBugs() {
		return Lrhvac.classBugs;
	}

	/**
	 * Sets the classBugs variable
	 *
	 * @param classBugs         The new classBugs value
	 */
	public static void setClassBugs(boolean classBugs) {
		Lrhvac.classBugs = classBugs;
	}

	/**
	 * Debugging print line method.
	 *
	 * @param string  printed.
	 */
	protected static
	void pln(Object string) {
		// Writes to standard output, not to the logger, so the log level does not filter it.
		System.out.println(string);
	}
	
	/**
	 * Checks run in order: property 5, property 1, control device, property 13. Any other setting
	 * returns 0 without action, and only a missing mapping or tag returns an error.
	 */
	public int beforeUserSettingData(OpenAccessClientData data, 
					WhatDaq requestDevice, 
					int selectedOffSet,
					int selectedLength, 
					byte[] bytes,
					Date d) {
		log.fine("beforeUserSettingData");
		//write directly to tag
		String acnetName;
		int property = requestDevice.getPropertyIndex();
		// The name comes from the observed entry's device, but the property comes from the
		// requesting device.
		acnetName = data.getDevice().getDeviceName().trim().toUpperCase() + "_" + property;
		String reqDevN = requestDevice.getDeviceName().trim().toUpperCase();
		System.out.println("Lrhvac: setting received: name=" + acnetName + " setname=" +  reqDevN);
		if(property == 5) {
			pln("digital alarm download: " + acnetName + " setname=" +  reqDevN);
			for(int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF prints bytes as unsigned, so byte -1 shows as "ff".
				pln("alarm d[" + i + "]=" + Integer.toHexString(bytes[i] & 0xFF));
			}
			return 0;
		}

		if(property == 1) {
			pln("analog alarm download: " + acnetName + " setname=" +  reqDevN);
			for(int i = 0; i < bytes.length; i++) {
				pln("alarm d[" + i + "]=" + Integer.toHexString(bytes[i] & 0xFF));
			}
			return 0;
		}				

		//control code should be treated separately
		if (data.getDevice().getDeviceName().trim().contains(acnetControlDeviceEnd)) {
			try {
				int setVal=ToFromBytes.bytes2int(bytes);
				pln("acnetControlDevice setting int:" + acnetName + " setname=" +  reqDevN + " setting=" + setVal);
				pln("acnetControlDevice cmd=" + CMD_MAP.get(setVal));
				switch(setVal) {
				// WARN and INFO switch every group's client to non-verbose; FINE switches it to
				// verbose.
				case CMD_LOG_LEVEL_WARN:
					log.setLevel(Level.WARNING);
					for(String gid : snmpClientMap.keySet()) {
						SnmpClient aClient = snmpClientMap.get(gid);	
						if (aClient != null) {
							aClient.setVerbose(false);
						}
					}
					pln("acnetControlDevice setting log level=WARNING"); 
					break;
				case CMD_LOG_LEVEL_INFO:
					log.setLevel(Level.INFO);
					for(String gid : snmpClientMap.keySet()) {
						SnmpClient aClient = snmpClientMap.get(gid);	
						if (aClient != null) {
							aClient.setVerbose(false);
						}
					}
					pln("acnetControlDevice setting log level=INFO"); 
					break;
				case CMD_LOG_LEVEL_FINE:
					log.setLevel(Level.FINE);
					for(String gid : snmpClientMap.keySet()) {
						SnmpClient aClient = snmpClientMap.get(gid);	
						if (aClient != null) {
							aClient.setVerbose(true);
						}
					}
					pln("acnetControlDevice setting log level=FINE"); 
					break;
				// Both commands clear _initialized before asking for an additional download, so
				// the next clientDownloadComplete runs the full setup again. snmpClientMap is not
				// cleared, so existing groups are updated in place.
				case CMD_FORCE_FAIL_OVER:
				case CMD_FORCE_RESTART:
					System.out.println("******************************* SNMP: reinitialize clientDownload ********************");
					//do a hard reset of all Snmp Clients
					_initialized = false; //reset Snmp Clients
					OpenAccessClientService oacService = OpenAccessClientService.getOpenAccessClientService(this.getClient()); 
					//do update
					oacService.additionalDownload(null, true);
					break;
				default:
					//ignore
					pln("acnetControlDevice unknown cmd, ignore");
					break;
				}
			} catch (Throwable e) {
				System.out.println("Exception when setting control device:" + acnetControlDeviceEnd + "|");
				e.printStackTrace();
			}
			return 0;
		}
		// Only property 13 sends values to an agent, and only for tags whose third field is OID.
		if(property == 13) { 
			System.out.println("doing setting");
			ForeignDevice fd = acnetDeviceName2TagMap.get(acnetName);
			if ( fd==null ) {
				System.out.println("before setting:fd is null for name:" + acnetName + " update");
				fd = ForeignDevice.getForeignDevice(data);
				if (fd != null) {
					String newTagName = fd.getProcessVariableName();
					String dataType = fd.getForeignDataTypeName();
					System.out.println(this.getClass().getName() + ": found acnet name= |" + acnetName + "|" );
					System.out.println(this.getClass().getName() + ": found new tagName=|" + newTagName + "|");
					System.out.println(this.getClass().getName() + ": found dataType=   |" + dataType + "|");
					if (acnetDeviceName2TagMap.put(acnetName, fd) !=null) {
					   //remove corresponding snmp oid
					   varIdOIDMap.remove(newTagName);
					}
				}
			}
			if (fd == null) {
				System.out.println("before setting:fd is null for name:" + acnetName);
				return  ( AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY);
			}
			String tag = fd.getProcessVariableName();
			
			if (tag == null || tag.trim().length() == 0) {
				System.out.println("before setting:tag is null for name:" + acnetName);
				return  (AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY);
			}
			
			//tag must be of the form  GRP.GroupId.OID.Value
			// GroupId is a specifier used to group related commands together
			// right now only OID is supported as the 3rd field for settings
			String[] snmpTag = tag.toUpperCase().split("\\.", 4);
			Integer32 setVal = null;
			if(snmpTag.length == 4) {
		   		if("OID".equalsIgnoreCase(snmpTag[2])) {
					SnmpClient aCli = snmpClientMap.get(snmpTag[1]);
					// The setting bytes become one int, sent as an Integer32 to the OID in the
					// tag's value field.
					int val=ToFromBytes.bytes2int(bytes);
					setVal = new Integer32(val);
					System.out.println(" setting=" + val);
					aCli.snmpSet(snmpTag[3], setVal); 
					System.out.println(" done with set ");
				} else {
					System.out.println("Foreign Device Mapping needs 'OID' for 3rd field");
				}
			}  else {
				// A malformed tag is only printed; the method still returns 0.
				System.out.println("Foreign Device Mapping has only " + snmpTag.length + "fields");
			}
		}
		return 0;
	}
}
