/*
 * Connects an open access client to SNMP agents. During download it reads each repository entry's
 * foreign device tag and groups tags of the form GRP.<group>.<kind>.<value> into one SnmpClient
 * per group. It also registers itself as the read and setting observer for those entries. Reads of
 * live values happen in beforeReturningDataOld, which the repository update handler calls for
 * every entry; settings go through beforeUserSettingData, which turns bytes into SNMP variables
 * or, for the control device, into commands. All maps, counters and the initialized flag are
 * static and shared by every instance, and clientDownloadComplete must run before reads or sets
 * can find a group client. Database-driven MonitorAndProtector threads run alongside, and control
 * commands can restart or retune them.
 */
package gov.velvetro.controls.daq.oac.clients.nvtbps;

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
 * Observer of reads and user settings for the entries it registers in clientDownloadComplete, and
 * the update handler it passes to scheduleRepositoryUpdateHandler.
 */
public class Nvtbps extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver,BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate {
static boolean classBugs = false;
  static int MAX_BLOCK = 20;
  static int NUM_DEVICES = 9;
  /**
   * Counters shown by reportStatistics, each listed only once it is nonzero.
   */
  static int numReportStatistics=0;
  static int numStub=0;
  static int numDownloadComplete=0;
  static int numActivation=0;
  static int numTermination=0;
  /**
   * Most recently constructed instance; dumpPools lists repository entries through it, so that
   * listing is skipped while it is null.
   */
  static  Nvtbps thisClient = null;
  static int sindex=0;
  OpenAccessClientLog clientLog = null;
  boolean shutdownInProgress = false;
  /**
   * Keyed by trimmed upper-case device name, "_" and property index, e.g. "ABC_12"; replaced on
   * each full download and filled lazily by the read and setting paths when a key is missing.
   */
  protected static HashMap<String, ForeignDevice> acnetDeviceName2TagMap = new HashMap<>();
  /**
   * Names already registered as observers, so a name met in several entries is added only once per
   * download.
   */
  static ArrayList<String> observedList = new ArrayList<>();
  /**
   * One SnmpClient per group id, keyed in upper case; reads and sets look up tagParts[1], which
   * matches because the whole tag is upper-cased before splitting.
   */
  static HashMap<String, SnmpClient> snmpClientMap = new HashMap<>();
  /**
   * Set at the end of clientDownloadComplete; while true, further download completions return at
   * once, and the restart, fail-over and download commands clear it to force a full rebuild.
   */
  static boolean _initialized = false;
  static boolean _forceRestart = false;
  /**
   * Device name, without property suffix, whose settings are commands rather than SNMP writes;
   * reads of it return without storing data.
   */
  static String acnetControlDevice = "E:PWRCTL";

  /**
   * Command values written to the control device as an int; values 10 to 13 are also handled in
   * beforeUserSettingData without named constants.
   */
  public final static int CMD_FORCE_RESTART = 9999;
  public final static int CMD_FORCE_FAIL_OVER = 9998;
  public final static int CMD_FORCE_DOWNLOAD = 9997;
  public final static int CMD_LOG_LEVEL_WARN = 1;
  public final static int CMD_LOG_LEVEL_INFO = 2;
  public final static int CMD_LOG_LEVEL_FINE = 3;

  /**
   * Used only to name commands in log lines; an unknown value prints as null.
   */
  public final static HashMap<Integer, String> CMD_MAP = new HashMap<>();
  static {
	  CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
	  CMD_MAP.put(CMD_FORCE_FAIL_OVER,"CMD_FORCE_FAIL_OVER");
	  CMD_MAP.put(CMD_FORCE_DOWNLOAD,"CMD_FORCE_DOWNLOAD");
	  CMD_MAP.put(CMD_LOG_LEVEL_WARN,"CMD_LOG_LEVEL_WARN");
	  CMD_MAP.put(CMD_LOG_LEVEL_INFO,"CMD_LOG_LEVEL_INFO");
	  CMD_MAP.put(CMD_LOG_LEVEL_FINE,"CMD_LOG_LEVEL_FINE");
  }
  
  /**
   * The handler passes FINE and above, so the logger level alone decides what is printed; the log
   * level commands change only the logger.
   */
  static Logger log = Logger.getLogger("snmp_opc");
  static Handler logHandler = new ConsoleHandler();
  static {
	  try {
	      logHandler.setLevel(Level.FINE);
          log.setLevel(Level.INFO);
	      log.addHandler(logHandler);
      } catch (Throwable e) {
		  log.fine("static setup log exception:"+e.getMessage());
		  e.printStackTrace();
	  }
  }

  /**
   * Each construction records itself in thisClient and increments numStub; terminal echo of the
   * client log is turned off.
   */
  public Nvtbps(OpenAccessClient openAccessClient) { 
    super(openAccessClient);
    thisClient = this;
	numStub++;
    clientLog = getClientLogFile();
    clientLog.setTerminalEcho(false);
  }

      public DataSource getClientDownloadSource() {
        return null;
      }

      /**
       * Builds a new instance on each call, bound to the host client "NVTBPS"; this also replaces
       * thisClient.
       */
      public static Nvtbps getNvtbps() {
        return new Nvtbps(OpenAccessHost.getClient("NVTBPS"));
      }

      /**
       * Takes the class name after the last dot and upper-cases it, so this class gives "NVTBPS".
       */
      public  String getOACName() {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.')+1);
        name = name.toUpperCase();
        return name;
      }

      /**
       * One-time setup after download; the counter is incremented inside the log line, so the
       * printed value is the count before this call.
       */
      public     void clientDownloadComplete(boolean dbDownload) {
        pln(getClass().getName()+": numDownloadComplete(20190304)="+(numDownloadComplete++)+" isDBDnld="+dbDownload);
        log.fine(getClass().getName()+": numDownloadComplete="+numDownloadComplete);
        // After setup, later completions do nothing until a command clears _initialized; otherwise
        // observers, timers and monitor threads would be created again.
        if(_initialized) {
          log.fine(getClass().getName()+": already init, skip numDownloadComplete="+numDownloadComplete);
          return;
        }

        OpenAccessClientDataRepository source = getClientRepository();
        Iterator i = source.getClientDataEntries();
        // The three static maps are replaced, not cleared, so a rerun drops every group client and
        // registration from the previous download.
        acnetDeviceName2TagMap = new HashMap<>();
        observedList = new ArrayList<>();
        snmpClientMap = new HashMap<>();

        while (i.hasNext()) {     
          OpenAccessClientData oacd = (OpenAccessClientData) i.next();         // get the DABBEL response
     
          WhatDaq device = oacd.getDevice();

          String name = (device.getDeviceName().trim()).toUpperCase()+"_"+device.getPropertyIndex();
          pln(getClass().getName()+": download acnet name=|"+name+"|");
          ForeignDevice fdev = ForeignDevice.getForeignDevice(oacd);
          if(fdev==null) {
            pln(getClass().getName()+": download acnet name=|"+name+"| no FD");
            // no foreign device: only the control device gets observed
            if(acnetControlDevice!=null && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) {
              if(!observedList.contains(name)) {
                oacd.addObserver(this);
                pln("add to Observer:"+name);
                observedList.add(name);
              }
            }
            // Entries without a foreign device never reach the tag parsing below.
            continue;
          } else {
            // Every entry with a foreign device is observed, whatever its tag kind.
            if(!observedList.contains(name)) {
              oacd.addObserver(this);
              pln("add to Observer:"+name);
              observedList.add(name);
            }

          }
                
    
          String tagName= fdev.getProcessVariableName();
          String dataType = fdev.getForeignDataTypeName();

          pln(getClass().getName()+": found acnet name= |"+name+"|");
          pln(getClass().getName()+": found new tagName=|"+tagName+"|");
          pln(getClass().getName()+": found dataType=   |"+dataType+"|");
          // The device is mapped even when its tag is not a GRP tag, so the read and set paths
          // find it and reject the tag themselves.
          acnetDeviceName2TagMap.put(name, fdev);
          // tag must follow format:
          // GRP.<GroupName>.SVR.<IP>
          // GRP.<GroupName>.COMM.<OPCCOMM>
          // GRP.<GroupName>.OID.<OPCOID>
          //

          if(tagName != null && tagName.toUpperCase().startsWith("GRP.")) {
            // Limit 4 keeps dots inside the value, e.g. "GRP.g1.BOID.1.3.6" splits into "GRP",
            // "g1", "BOID", "1.3.6".
            String tagggg[] = tagName.split("\\.", 4);
            if(tagggg.length==4) {
	      // The group id is upper-cased for the map key, while setGroupID below receives the
	      // original spelling.
	      String gid = tagggg[1].toUpperCase();
              for(int ii=0; ii<tagggg.length;ii++) {
                pln("tagggg2g["+ii+"]="+tagggg[ii]+"|");
              }
              // The first tag of a group creates its client with 0 non-repeaters and 6 max
              // repetitions; later tags of the same group configure that same object.
              SnmpClient snmpClient = snmpClientMap.get(gid);
	            if(snmpClient==null) {
		              pln("No SnmpClient for \""+gid+"\", create one");
		              snmpClient= new SnmpClient();
		              snmpClient.setNonRepeaters(0);
			      snmpClient.setMaxRepetitions(6);
			      snmpClient.setBulkInitialOIDSuffix(0);
			      snmpClient.setHVflag(false);
                            }
              snmpClient.setGroupID(tagggg[1]);
              // Only SVR, COMM, BOID and HV change the client; any other kind, such as OID, still
              // stores the group's client so reads can find it.
              if("SVR".equalsIgnoreCase(tagggg[2])) {
                snmpClient.setStrIPAddress(tagggg[3]);
              }
              else if("COMM".equalsIgnoreCase(tagggg[2])) {
                snmpClient.setCommunity(tagggg[3]);
              }
              else if("BOID".equalsIgnoreCase(tagggg[2])) {
                snmpClient.setOidBase(tagggg[3]);
	      }
	      else if("HV".equalsIgnoreCase(tagggg[2])) {
		      	log.fine("--------HV found: "+tagName);
		      	snmpClient.setHVflag(true);
			snmpClient.setNonRepeaters(0);
			snmpClient.setMaxRepetitions(8);
			snmpClient.setBulkInitialOIDSuffix(0);
		}
	      pln("add to SnmpClientMap for \""+gid+"\"");
	      snmpClientMap.put(gid, snmpClient);
            } else {
              // A GRP tag with fewer than four parts is only logged; its device stays mapped.
              pln("==========================================bad tag?="+tagName);
            }
          }
        }

	// start Periodic Updater
	log.info(getClass().getName()+": start periodicUpdater: numDownloadComplete="+numDownloadComplete);
	// One timer per group: a timer left from an earlier run is cancelled first, then a new one
	// runs PeriodicUpdater after 88 ms and every 5000 ms, and is stored so the next run can cancel
	// it.
	for(Iterator siit = snmpClientMap.keySet().iterator(); siit.hasNext(); ) {
            String scKey = (String)siit.next();
		try {
			Timer timer = periodicUpdaterTable.get(scKey);
			if(timer!=null) {
				try {
					timer.cancel();
					log.info(getOACName()+": "+scKey+": updater cancelled");
				} catch (Throwable xc) {
				}
			}

			if(scKey.startsWith("hv")) {
 				log.fine(getOACName()+" updater starting: scServerStr="+scKey+"|");
			}
			log.info(getOACName()+" updater starting: scServerStr="+scKey+"|");
			long periodMs = 5000l;
			log.fine(getOACName()+" updater starting: scServerStr="+scKey+"| with period(ms)="+periodMs);
			timer = new Timer();
			timer.schedule(new PeriodicUpdater(scKey), 88, periodMs);
			periodicUpdaterTable.put(scKey, timer);
		} catch (Throwable stx) {
			stx.printStackTrace();
		}
	}

	// end Periodic Updater
	log.fine("\n\n------------\nstarting monitorandprotector\n\n");
	log.info(getOACName()+" monitorAndProtector starting");
	// Monitors and the update handler start only after every group client exists, since update
	// reads through those clients.
	startMonitorAndProtector();

        // Registers this object's update method with a 5000 argument; update drives the read path
        // for every entry.
        scheduleRepositoryUpdateHandler(5000, this);
	// end monitor and Protector

	_initialized = true;
        log.info(getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
        pln(getClass().getName()+": downloadComplete, Initialization complete. numDownloadComplete="+numDownloadComplete);
}

      /**
       * The observer hook only logs and returns 0, so a read request itself sends no SNMP traffic;
       * stored values come from beforeReturningDataOld.
       */
      public int  beforeReturningData(DataEvent deCallback, OpenAccessClientData oacd, WhatDaq wDaq, int b, Date datec) {
	WhatDaq device = oacd.getDevice();
        String name = (device.getDeviceName().trim()).toUpperCase();

        log.fine("beforeReturningData deviceName=|"+name+"|"+" DI="+device.getDeviceIndex());
	return 0;
      }
      /**
       * Reads one entry from SNMP and stores the result with oacd.setData; returns
       * DAE_OAC_NOT_IN_REPOSITORY only when the foreign device or its tag is missing, otherwise 0,
       * with other failures stored as error codes in the data.
       */
      public int  beforeReturningDataOld(DataEvent deCallback, OpenAccessClientData oacd, WhatDaq wDaq, int b, Date datec) {
	int verbose=0;
        WhatDaq device = oacd.getDevice();
        String name = (device.getDeviceName().trim()).toUpperCase();

        name+="_"+device.getPropertyIndex();
        log.fine("read start: name="+name+"|");
	if(acnetControlDevice!=null && name.toUpperCase().startsWith(acnetControlDevice.toUpperCase())) {
	    return 0;
	}

	// A device not seen at download is looked up now and cached, so later reads skip the lookup.
	ForeignDevice fd = acnetDeviceName2TagMap.get(name);
        if(fd==null) {
            log.fine("before rdning:fd is null for name:"+name+"; update");
            ForeignDevice fdev = ForeignDevice.getForeignDevice(oacd);
            if(fdev!=null) {
                String pn = fdev.getProcessVariableName();
                String dt = fdev.getForeignDataTypeName();
                pln(getClass().getName()+": found acnet name= |"+name+"|");
                pln(getClass().getName()+": found new tagName=|"+pn+"|");
                pln(getClass().getName()+": found dataType=   |"+dt+"|");
                acnetDeviceName2TagMap.put(name, fdev);
		fd=fdev;
            }
	}

	if(fd==null) {
            log.fine("before rdning:fd is null for name:"+name);
	    return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
	}
	String tagName = fd.getProcessVariableName();
	if(tagName==null || tagName.trim().length()==0) {
            log.fine("before rdning:tag is null for name:"+name);
	    return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
	}
	String dabbelDataType = fd.getForeignDataTypeName();

        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	// line sent is
	// GRP.<group id>.sever.addr
	// GRP.<group id>.comm.community string
	// GRP.<group id>.oid  this is prefix to set/get var, 
	//      so actual oid must be GRP.<group id>.oid.oid-suffix

	String tagParts[] = tagName.toUpperCase().split( "\\.", 4);
	Variable variable = null;
	if(tagParts.length==4) {
		// Configuration tags hold no value; a float 0 is stored so the read succeeds.
		if("SVR".equalsIgnoreCase(tagParts[2]) || "COMM".equalsIgnoreCase(tagParts[2])
			|| "NOID".equalsIgnoreCase(tagParts[2])
			|| "HV".equalsIgnoreCase(tagParts[2])
			|| "BOID".equalsIgnoreCase(tagParts[2])) {
			// skip configuration tags
			log.fine("SNMPGet skip dev=|"+name+" tag="+tagName+"|" );
			oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0), timestamp, false);
            return 0;
		}
		else if("OID".equalsIgnoreCase(tagParts[2])) {
			// The group client must exist from download; without it DAE_NOVA_PW_UNAVAIL is stored.
			SnmpClient snmpClient = snmpClientMap.get(tagParts[1]);

			if(snmpClient==null) {
				// set error - either group not defined or GRP.<group_id> have no address
	 			log.fine("SNMPGet dev=|"+name+" tag="+tagName+"| snmpClient is null" );
				// DAE_NOVA_PW_UNAVAIL marks a missing group client, a failed get, or a null or
				// exception variable.
				oacd.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timestamp, false);
				return 0;
			}

	  		// A failed get stores DAE_NOVA_PW_UNAVAIL; the stack trace prints only at FINE or when
	  		// the message is empty.
	  		try {
	  			variable = snmpClient.snmpGet(tagParts[3]);
			} catch (Throwable xc) {
  	  			log.severe("SNMPGet dev=|"+name+" tag="+tagName+"|:"+xc.getMessage());
                		oacd.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timestamp, false);
				if(log.isLoggable(Level.FINE)
				|| xc.getMessage()==null
				|| xc.getMessage().trim().length()==0) {
					xc.printStackTrace();
					}
				return 0;
			}
		} else if("CFG".equalsIgnoreCase(tagParts[2])) {
        		log.fine("read start: name="+name+"|");
			int offset = wDaq.getOffset();
			int length = wDaq.getLength();
			int ftd = wDaq.getFTD();
        		log.fine("off="+offset+" len="+length+" FTD="+ftd+" ftdNotZero="+(ftd!=0));
			// Only FTD 0 is accepted; any other value stores DAE_OAC_INVALID_LENGTH.
			if(ftd!=0) {
				String msg="off="+offset+" len="+length+" FTD="+ftd
					+" ftdNotZero="+(ftd!=0)
					+": ftd must be 0";
        			log.fine(msg);
				oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timestamp, false);
				return 0;
			}
			// Offset and length are byte counts of 4-byte elements, so both must divide by 4.
			if(offset%4!=0 || length%4!=0) {
				String msg="off="+offset+" len="+length+" FTD="+ftd
					+" ftdNotZero="+(ftd!=0)
					+": off/len must be multiples of 4";
        			log.fine(msg);
				oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timestamp, false);
				return 0;
			}
			// Example: offset 8 and length 12 give startIndex 2 and nElements 3, reading elements
			// 2 to 4; the bound check needs 2 + 3 <= 12.
			int startIndex = offset/4 + 0;
			int nElements = length/4;
			if(startIndex+nElements>cfgList.length) {
				String msg="off="+offset+" len="+length+" FTD="+ftd
					+" ftdNotZero="+(ftd!=0)
					+": request out of cfgList boundry:\nstartIndex="+startIndex
					+" nElements="+nElements
					+" cfgList.len="+cfgList.length;
        			log.fine(msg);
				oacd.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timestamp, false);
				return 0;
			}
			String msg="off="+offset+" len="+length+" FTD="+ftd
				+" ftdNotZero="+(ftd!=0)
				+"startIndex="+startIndex
				+" nElements="+nElements
				+" cfgList.len="+cfgList.length;
        		log.fine(msg);

			try {
				// A missing group client throws at the first get, which the catch turns into
				// DAE_NOVA_PW_BAD_DATA; elements put before a failure stay put.
				SnmpClient snmpClient = snmpClientMap.get(tagParts[1]);
				double array[] = new double[cfgList.length];
				for(int ii=startIndex; ii<startIndex+nElements; ii++) {
					// Each OID is a cfgList prefix followed by the tag's value part.
					String oid = cfgList[ii]+tagParts[3];
        				log.fine("read config:["+ii+"]:oid="+oid);
					Variable var = snmpClient.snmpGet(oid);
        				log.fine("read config:["+ii+"]:var="+var);
					Object val = varToValue(var, "float");
					// An element that converts to null is stored as -1; a Float or Integer from
					// varToValue is widened into float.
					float tval = -1;
					if(val!=null) {
						if(val instanceof Float)
							tval = ((Float)val).floatValue();
						else if(val instanceof Integer)
							tval = ((Integer)val).intValue();
					}
        				log.fine("read config:["+ii+"]="+tval);
					// The array has one slot per cfgList entry, but only the requested range is
					// written.
					array[ii] = tval;
        				log.fine("array["+ii+"]="+array[ii]);
					((OpenAccessClientReadingSettingData)oacd).putScaled(ii, array[ii]);
				}
			} catch (Throwable xc) {
				log.log(Level.SEVERE, "SNMPGet dev=|"+name+" tag="+tagName+"| valueStr=|"+variable+"|:"+xc.getMessage(), xc);
				oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timestamp, false);
			}
			// The CFG branch always returns here and never reaches the property switch.
			return 0;
		} 

	}

        // A tag without four parts, or with an unknown kind, arrives here with variable still null
        // and stores DAE_NOVA_PW_UNAVAIL.
        log.fine("SNMPGet dev=|"+name+" tag="+tagName + "| valueStr=|"+variable+"|");
        if(verbose!=0) log.fine("SNMPGet dev=|"+name+" tag="+tagName + "| valueStr=|"+variable+"|");
        if(variable==null || variable.isException()) {
                oacd.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timestamp, false);
          return 0;
        }
        // Only properties 4, 12 and 13 convert the value; property 1, 3 and any other index only
        // log and store nothing.
        switch (device.getPropertyIndex()) {
          case 4:
          case 12:
          case 13:
        	int syntax=-1;
        	try {
			syntax = variable.getSyntax();
        		// An empty data type defaults to float.
        		if(dabbelDataType==null || dabbelDataType.trim().length()==0) {
				dabbelDataType="float";
			}
        		dabbelDataType=dabbelDataType.trim().toUpperCase();
			if("int".equalsIgnoreCase(dabbelDataType) 
			|| "integer".equalsIgnoreCase(dabbelDataType)) {
				int val = 0;
				// Syntax 4 is handled as an OctetString and decoded by getInt16FromOctet; any
				// other syntax uses toInt.
				if(syntax==4) {
			 		val = SnmpClient.getInt16FromOctet ((OctetString )variable);
                        	} else {
			 		val = variable.toInt();
				}
				oacd.setData(false, 0, 0, ToFromBytes.int2bytes(val), timestamp, false);
			} else if("double".equalsIgnoreCase(dabbelDataType) 
			|| "float".equalsIgnoreCase(dabbelDataType)) {
				// For float and double, only syntax 68 (cast to Opaque) and syntax 4 (its text
				// parsed by Float.parseFloat) are accepted; both are stored as 4-byte floats and
				// any other syntax stores bad data.
				if(syntax==68) {
					float val = SnmpClient.getFloatFromOpaque ((Opaque )variable);
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(val), timestamp, false);
				} else if(syntax==4) {
					float val = Float.parseFloat(variable.toString());
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(val), timestamp, false);
				} else {
					pln("Type mismatch: DABBEL:"+dabbelDataType+" SNMP:syntax="+syntax);
					oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timestamp, false);
				}
			} else if("boolean".equalsIgnoreCase(dabbelDataType)) {
				// Any positive value gives 1, zero or negative gives 0, e.g. 5 gives 1 and -2
				// gives 0.
				int val = variable.toInt()>0?1:0;
				oacd.setData(false, 0, 0, ToFromBytes.int2bytes(val), timestamp, false);
			} else {
				pln("not implemented data type: device="+name
					+" type=|"+dabbelDataType+"|");
				oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timestamp, false);
			}
		} catch (Throwable xc) {
			// A failed cast or parse in any branch stores DAE_NOVA_PW_BAD_DATA.
			oacd.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timestamp, false);
			pln("exception when reading dev=|"+name
				+"| dabbelDataType=|"+dabbelDataType
				+"| opcType="+syntax+" var= "+variable+"|"
				+" error: "+xc.getMessage());
		}
            break;
          case 1:
            pln("ANALOG_ALARM_BLOCK is not implemented: device=" + name);
            break;
          case 3:
            log.fine("CONTROL is not implemented: device=" + name);
            break;
          default:
                pln("Unknown property "+device.getPropertyIndex()+" for "+wDaq.getDeviceName());
            break;
        }
        return 0;
      }

	/**
	 * Converts a variable to a boxed value: Integer for int, integer and boolean, Float for float
	 * and double; null for a null or exception variable, an unknown type, or any exception. An
	 * empty type means float.
	 */
	public static Object varToValue(Variable variable, String dabbelDataType) {
        if(variable==null || variable.isException()) {
          return null;
        }
        		int syntax=-1;
        	try {
			syntax = variable.getSyntax();
        		if(dabbelDataType==null || dabbelDataType.trim().length()==0) {
				dabbelDataType="float";
			}
        		dabbelDataType=dabbelDataType.trim().toUpperCase();
			if("int".equalsIgnoreCase(dabbelDataType) 
			|| "integer".equalsIgnoreCase(dabbelDataType)) {
				int val = 0;
				if(syntax==4) {
			 		val = SnmpClient.getInt16FromOctet ((OctetString )variable);
                        	} else {
			 		val = variable.toInt();
				}
				return val;
			} else if("double".equalsIgnoreCase(dabbelDataType) 
			|| "float".equalsIgnoreCase(dabbelDataType)) {
				if(syntax==68) {
					float val = SnmpClient.getFloatFromOpaque ((Opaque )variable);
					return val;
				} else if(syntax==4) {
					float val = Float.parseFloat(variable.toString());
					return val;
				} else if(syntax==2 || syntax==2) {
					float val = variable.toInt();
					return val;
				} else {
					// Unlike the read path, a float request with an unexpected syntax falls back
					// to toInt; if toInt throws, the catch returns null.
					pln("Type mismatch: DABBEL:"+dabbelDataType+" SNMP:syntax="+syntax+" treat it as integer");
					float val = variable.toInt();
					return val;
				}
			} else if("boolean".equalsIgnoreCase(dabbelDataType)) {
				int val = variable.toInt()>0?1:0;
				return val;
			}
		} catch (Throwable xc) {
			pln("exception when reading dabbelDataType=|"+dabbelDataType
				+"| opcType="+syntax+" var= "+variable+"|"
				+" error: "+xc.getMessage());
		}
		return null;

	}


      /**
       * Applies a user setting; returns 0 unless the foreign device or tag is missing, the type is
       * unknown, or building or sending the SNMP value throws.
       */
      public int  beforeUserSettingData(OpenAccessClientData oacd, WhatDaq wd, int offset, int length, byte[] data, Date date) {
        log.fine("beforeUserSettingData");
        int pindex = wd.getPropertyIndex();
        String name = (oacd.getDevice().getDeviceName().trim()).toUpperCase()+"_"+pindex;
        String rawName = wd.getDeviceName().trim().toUpperCase();

	log.fine ("Nvtbps: setting received: name="+name+" rdn="+rawName);

        // Properties 5 and 1 are only dumped as hex bytes and accepted.
        if(pindex==5) {
                pln("digital alarm download: "+name+" rdn="+rawName);
                for(int i=0; i<data.length; i++) {
                        pln("alarm d["+i+"]="+Integer.toHexString(data[i]&0xff));
                }
                return 0;
         }
        if(pindex==1) {
                pln("analog alarm download: "+name+" rdn="+rawName);
                for(int i=0; i<data.length; i++) {
                        pln("alarm d["+i+"]="+Integer.toHexString(data[i]&0xff));
                }
                return 0;
        }

        // Compared without the property index, so a setting on any property of the control device
        // is a command.
        if(oacd.getDevice().getDeviceName().trim().equalsIgnoreCase( acnetControlDevice)) {
                try {
		// The whole payload is decoded as one int command; any exception is printed and 0 is
		// returned.
		int cmd=ToFromBytes.bytes2int(data);
                pln("acnetControlDevice setting int:"+name+" rdn="+rawName+" setting="+(cmd));
                pln("acnetControlDevice cmd="+CMD_MAP.get(cmd));
		switch(cmd) {
		    // Restart clears _initialized, requests an additional download and ends the process
		    // with status 100.
		    case CMD_FORCE_RESTART:
			    log.fine("******************************* SNMP: reinitialize clientDownload ********************");
			    _initialized=false;
			    OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
			    System.exit(100);
			    break;
		    // Both clear _initialized and request an additional download, so the next
		    // clientDownloadComplete rebuilds maps, timers and monitors.
		    case CMD_FORCE_FAIL_OVER:
		    case CMD_FORCE_DOWNLOAD:
			    log.fine("********************** Mark "+getOACName()+" to FORCE DOWNLOAD ********************");
			    _initialized=false;
			    OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
			    break;
		    case CMD_LOG_LEVEL_WARN:
			    log.setLevel(Level.WARNING); pln("acnetControlDevice setting log level=WARNING");
			    break;
		    case CMD_LOG_LEVEL_INFO:
			    log.setLevel(Level.INFO); pln("acnetControlDevice setting log level=INFO");
			    break;
		    case CMD_LOG_LEVEL_FINE:
			    log.setLevel(Level.FINE); pln("acnetControlDevice setting log level=FINE");
			    break;
		    // Reloads monitor rows from the database and restarts their threads.
		    case 10:
			    pln("acnetControlDevice setting: re-init monitor");
			    startMonitorAndProtector();
			    break;
		    // Verbose level is cmd minus 10: 11 gives 1, 12 gives 2, 13 gives 3.
		    case 11:
		    case 12:
		    case 13:
		      pln("acnetControlDevice setting: change monitor verbose");
			    for(Iterator it = monitorMap.keySet().iterator(); it.hasNext(); ) {
				    String keyStr = (String)it.next();
				    HashMap miMap = (HashMap)monitorMap.get(keyStr);
				    log.fine("\n\n------------\ndump thread map\n\n"+miMap);
				    MonitorAndProtector thread = (MonitorAndProtector)miMap.get("thread");
				    if(thread!=null) {
					    log.fine("modify thread");
					    thread.setVerbose(cmd-10);
					    log.fine("modify thread issued");
				    }
			    }
			    break;

		    default:
	    	    pln("acnetControlDevice unknown cmd, ignore");
		}

            } catch (Throwable x) {
		    log.fine("Exception when setting control device:"+acnetControlDevice+"|");
		    x.printStackTrace();
	    }
            return 0;
        }

        // Same lazy lookup and caching as the read path.
        ForeignDevice fd = acnetDeviceName2TagMap.get(name);
        if(fd==null) {
            log.fine("before setting:fd is null for name:"+name+"; update");
            ForeignDevice fdev = ForeignDevice.getForeignDevice(oacd);
            if(fdev!=null) {
                String pn = fdev.getProcessVariableName();
                String dt = fdev.getForeignDataTypeName();
	        pln(getClass().getName()+": found acnet name= |"+name+"|");
	        pln(getClass().getName()+": found new tagName=|"+pn+"|");
	        pln(getClass().getName()+": found dataType=   |"+dt+"|");
                acnetDeviceName2TagMap.put(name, fdev);
		fd=fdev;
	    }
	}
	if(fd==null) {
            log.fine("before setting:fd is null for name:"+name);
	    return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
	}


	String tagName = fd.getProcessVariableName();

	if(tagName==null || tagName.trim().length()==0) {
            log.fine("before setting:tag is null for name:"+name);
	    return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
	}
	String dabbelDataType = fd.getForeignDataTypeName();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        log.fine("before1 setting: name found in acnetDev map:"+name + " rdn="+rawName + " tag="+tagName + " len="+data.length);
	// An empty data type defaults to Float for settings.
	if(dabbelDataType==null || dabbelDataType.trim().length()==0) {
		dabbelDataType="Float";
	}

	for(int i=0; i<data.length; i++) {
		log.fine("data["+i+"]="+data[i]);
	}


	// Upper-cased and split like the read path.
	String tagParts[] = tagName.toUpperCase().split("\\.", 4);
	Object value = null;
	try {
	if(tagParts.length==4) {
		// Configuration tags accept the setting without sending anything and store float 0.
		if("SVR".equalsIgnoreCase(tagParts[2]) || "COMM".equalsIgnoreCase(tagParts[2])
			|| "NOID".equalsIgnoreCase(tagParts[2])
			|| "HV".equalsIgnoreCase(tagParts[2])
			|| "BOID".equalsIgnoreCase(tagParts[2])) {
			// skip configuration tags
			log.fine("SNMPSet skip dev=|"+name+" tag="+tagName+"|" );
			oacd.setData(false, 0, 0, ToFromBytes.float2bytes(0), timestamp, false);
            return 0;
		}
		else if("OID".equalsIgnoreCase(tagParts[2])) {
			// Any type starting with "int", such as "integer", sends an Integer32 decoded by
			// bytes2int.
			if (dabbelDataType.toLowerCase ().startsWith ("int")) {
				int i = ToFromBytes.bytes2int(data);
				log.fine("before setting int:"+name + " rdn="+rawName + " tag="+tagName+" setting="+i);
				value = new Integer32 (i);
			} else if ("float".equalsIgnoreCase (dabbelDataType)) {
				float f = ToFromBytes.bytes2float(data);
				log.fine("before setting float:"+name + " rdn="+rawName + " tag="+tagName+" setting="+f);
				value = SnmpClient.getOpaqueFromFloat (f);
			} else if ("double".equalsIgnoreCase (dabbelDataType)) {
				float f = ToFromBytes.bytes2float(data);
				log.fine("before setting double:"+name + " rdn="+rawName + " tag="+tagName+" setting="+f);
				value = SnmpClient.getOpaqueFromFloat (f);
			} else if ("boolean".equalsIgnoreCase (dabbelDataType)) {
				// Boolean sends the decoded int unchanged, with no clamping to 0 or 1.
				int i = ToFromBytes.bytes2int(data);
				log.fine("before setting boolean:"+name + " rdn="+rawName + " tag="+tagName+" setting="+i);
				value = new Integer32 (i);
			} 
			else {
				log.warning("Device"+name+":"+"Unknown data type=|"+dabbelDataType);
				return AcnetErrors.DAE_NOVA_PW_BAD_DATA;
			}
			// A group without a client throws here, and the catch returns DAE_NOVA_PW_BAD_DATA.
			snmpClientMap.get(tagParts[1]).snmpSet(tagParts[3], (Variable)value);
		}
	}
	} catch (Throwable xc) {
		// Any failure during set returns DAE_NOVA_PW_BAD_DATA; tags other than configuration or
		// OID, CFG included, send nothing and return 0.
		log.log(Level.SEVERE, "Exception when doSetting: "+"Device"+name+":"+xc.getMessage(),xc);
		return AcnetErrors.DAE_NOVA_PW_BAD_DATA;
	}

        log.fine("SNMPSet dev=|"+name+" tag="+tagName + "| valueStr=|"+value+"|");

	return 0;
      }
      /**
       * Timers per group id; the table survives downloads, so a rerun can cancel the earlier timer
       * for the same group.
       */
      private static Hashtable <String,Timer> periodicUpdaterTable = new Hashtable<>();

      public static void doForceRestart(boolean v) {
	      _forceRestart = v;
      }

      public void clientActivation() {
	      numActivation++;
      }
      public void clientTermination() {
	      numTermination++;
              shutdownInProgress = true;
      }

      /**
       * @see gov.velvetro.controls.daq.oac.OpenAccessClientStub#clientStatistics()
       */
      public String clientStatistics()
      {
        return reportStatistics();
      }

      /**
       * Appends statistics when clientStats is set, and a repository listing when m is set and an
       * instance exists, passing withEmpty for the listing's three empty flags.
       */
      public static String dumpPools(boolean entries,
                                     boolean details,
                                     boolean byne,
                                     boolean byTime,
                                     boolean m,
                                     boolean clientStats,
                                     boolean getLock,
                                     boolean withEmpty) {
        
        StringBuffer sb = new StringBuffer();

        sb.append("OpenAccessClient Nvtbps[entries][details][stats][ping][clock][periodic][empty]:");
        if(clientStats) {
          sb.append("\r\n"+reportStatistics());
        }
        if(m && thisClient!=null) {
          sb.append("\r\n"+thisClient.getClientRepository().listEntries(true, withEmpty,withEmpty,withEmpty));
        }

        sb.append("\r\n");
        return sb.toString();
      }

      /**
       * Counts its own call first, so numReportStatistics always appears; other counters appear
       * only once nonzero.
       */
      public static String reportStatistics() {
	      numReportStatistics++;
        StringBuffer statistics = new StringBuffer();

        statistics.append("\r\nOpenAccessClientStub Nvtbps:");
          if(numStub!=0) statistics.append("\r\n\tnumStub: "+numStub);
          if(numDownloadComplete!=0) statistics.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
          if(numActivation!=0) statistics.append("\r\n\tnumActivation: "+numActivation);
          if(numTermination!=0) statistics.append("\r\n\tnumTermination: "+numTermination);
          if(numReportStatistics!=0) statistics.append("\r\n\tnumReportStatistics: "+numReportStatistics);

        return statistics.toString();
      }


      public void shutdown() {
	      clientLog.finalReport ("Nvtbaps shutting down");
      }

    public static boolean isClassBugs() { return classBugs; }
    public static void setClassBugs(boolean v) {classBugs = v; }

    /**
     * Prints to standard output, outside the logger and its level.
     */
    protected static void pln(Object o) {System.out.println(""+o);}

    /**
     * Monitor items keyed by monitored device, "_" and action device; each holds the row fields as
     * strings and, once started, its thread under "thread".
     */
    private static HashMap<String, HashMap<String, Object>> monitorMap = new HashMap<>();
    /**
     * Prefixes for CFG reads; element i uses cfgList[i] plus the tag's value, so a CFG request
     * covers at most 12 elements.
     */
    static final private String cfgList[] = { 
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
              ".1.3.2.1.24." };
    /**
     * Prefix of the oac_name pattern that selects monitor rows.
     */
    static String oacId = "Nvtbps";

    /**
     * Replaces all monitor threads: existing ones are told to exit, active rows are reloaded, and
     * one MonitorAndProtector starts per row.
     */
    private static void startMonitorAndProtector() {

        pln("======= getMonitorFromDB ==========");

	// stop running threads
        for(Iterator it = monitorMap.keySet().iterator(); it.hasNext(); ) {
            String keyStr = (String)it.next();
            HashMap miMap = (HashMap)monitorMap.get(keyStr);
	    log.fine("\n\n------------\ndump thread map\n\n"+miMap);
	    MonitorAndProtector thread = (MonitorAndProtector)miMap.get("thread");
	    if(thread!=null) {
		    log.fine("stopping thread");
		    // The loop asks each thread to exit and does not wait for it.
		    thread.setDoExit(true);
		    log.fine("stop thread issued");
	    }
	}

	monitorMap = new HashMap<>();

        ResultSet rs =null;
        try {
        // Selects rows whose oac_name matches the "Nvtbps%" pattern and whose active flag is true.
        rs =DbServer.getDbServer("adbs").executeQuery("SELECT * FROM youj.monitor_protector where oac_name similar to " + DbServer.PQLQuote(oacId + "%") + " and active_flag = TRUE"); 
        while (rs.next()) {
          String md=rs.getString("monitored_device");
          String aD=rs.getString("action_device");
          String PI=rs.getString("action_device_pi");
          String vD=rs.getString("action_device_double");
          String vI=rs.getString("action_device_int");
          String pds=rs.getString("monitor_period_in_seconds");
          String mode=rs.getString("mode");
          pln("md="+md+" aD="+aD+" PI="+PI+" vD="+vD+" vI="+vI+" pd="+pds+" mode="+mode);
          
	  HashMap<String, Object> miMap = new HashMap<>();
	  miMap.put("monitoredDevice", md);
	  miMap.put("actionDevice", aD);
	  miMap.put("actionDevicePI", PI);
	  miMap.put("actionValueDouble", vD);
	  miMap.put("actionValueInt", vI);
	  miMap.put("monitorPeriodInSeconds", pds);
	  miMap.put("mode", mode);
	  // Two rows with the same monitored and action device pair share a key, so the later row
	  // replaces the earlier.
	  monitorMap.put(md+"_"+aD, miMap);
	}

      } catch (SQLException sx) {
        // On a database error, threads still start for rows read before the failure.
        log.log(Level.SEVERE, oacId+":1: "+sx.getMessage(), sx);
      } catch (Exception e) {
        log.log(Level.SEVERE, oacId+":2: "+e.getMessage(), e);
      }

      // The result set is closed after success and after failure alike.
      try { if(rs!=null) rs.close(); } catch (Exception x) {
        log.fine(oacId+": - closing"+x.getMessage());
        x.printStackTrace();
      }


	// now just start
        for(Iterator it = monitorMap.keySet().iterator(); it.hasNext(); ) {
            String keyStr = (String)it.next();
		    HashMap<String, Object> miMap = monitorMap.get(keyStr);
		    MonitorAndProtector mo = new MonitorAndProtector();
		    mo.setMonitorItemMap(miMap);
		    // kept in the map so the verbose mode can be changed remotely
		    miMap.put("thread", mo);
		    mo.start();

	}
    }
  /**
   * Runs the read path for every entry; a null iterator ends the call, and a failure in one entry
   * is printed while the rest still run.
   */
  public void update(OpenAccessClientDataRepository oacdr) {
        Iterator oacdIterator = oacdr.getClientDataEntries();		
	if(oacdIterator==null) { 
		log.fine("oacdIterator null, no updating");
		return;
	}

        while (oacdIterator.hasNext()) {
          OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
          WhatDaq wd = oacd.getDevice();
          try {
        	beforeReturningDataOld(null, oacd, wd, 0, null);
          } catch (Throwable xc) {
		  xc.printStackTrace();
	  }
	}
  }

}
