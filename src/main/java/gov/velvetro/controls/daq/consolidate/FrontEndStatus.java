/*
 * Tracks the status of each front-end node that the acquisition engine talks to, optionally paired
 * with a service id, and keeps one shared instance per trunk, node and service key in static
 * tables. The static get methods create or refresh entries: they resolve the service client,
 * names, owning engine, pool statistics and subnet. Ping readings arrive through the
 * GenericCallback methods and drive alive and dead transitions, with a once-a-minute uptime
 * request as a second check. Static watchers react to timer and clock events: one starts a monitor
 * job on the clock item and counts clock events, and another periodically reads class codes for
 * every listed front end and flips its FTP state. Broadcast pool jobs are started and stopped per
 * front end, and the dump and report methods format the accumulated counters.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.BroadcastPoolDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.SaveDaq;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.BroadcastDaqPool;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.pool.PoolStatistics;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Extending AcceleratorDevice lets an instance be added as a device to an AcceleratorDevicesItem,
 * as the Gets32 selection methods at the end do. compareTo orders instances by serviceName,
 * ignoring case.
 */
public class FrontEndStatus extends AcceleratorDevice implements GenericCallback, ShutdownObserver, Comparable<FrontEndStatus> {

    private static final long serialVersionUID = 1L;
    
    /**
     * Debug switch set through setClassBugs; when true, many paths print extra diagnostics to
     * standard out.
     */
    private static transient boolean classBugs = false;
    
    /**
     * Transition logs shared by all front ends. The ftp buffers are appended by the class code
     * watcher and pingUptimeDown by the uptime ping. reportStatistics prints all of them and
     * clearStatistics replaces them with empty buffers; within this file the two clock buffers are
     * only read and reset.
     */
    protected static transient StringBuffer clockD98NoToYes = new StringBuffer();
    protected static transient StringBuffer clockD98YesToNo = new StringBuffer();
    private static transient StringBuffer ftpD98NoToYes = new StringBuffer();
    private static transient StringBuffer ftpD98YesToNo = new StringBuffer();
    private static transient StringBuffer pingUptimeDown = new StringBuffer();
    
    /**
     * Both start at class-load time, so the first clock report and the first report-time note each
     * wait a full interval after startup.
     */
    private static transient long lastAfterClockPingAcnetReport = System.currentTimeMillis();
    private static transient long lastAfterClockPingClockReport = System.currentTimeMillis();
    
    /**
     * Never reassigned or cleared here, so reportStatistics always prints it, even when empty.
     */
    private static transient StringBuffer specialBuffer = new StringBuffer();
    
    /**
     * High-water mark of how long one class code collection took, in milliseconds; it is updated
     * at the end of ClassCodePingWatch.update.
     */
    protected static transient long longestClassCodeMillis = 0;
    
    /**
     * findHash is keyed by "trunk,node,service", for example "9,35,0" for trunk 9, node 35 and no
     * service. nodeServiceNameHash is keyed by the display name that get computes, and get(String)
     * reads it.
     */
    private static transient Hashtable<String,FrontEndStatus> findHash = new Hashtable<String,FrontEndStatus>(1000);
    private static transient Map<String,FrontEndStatus> nodeServiceNameHash = Collections.synchronizedMap(new HashMap<String,FrontEndStatus>(1000));
    /**
     * Maps a host address string to a network switch name. It stays null until
     * establishIpNameToNetworkSwitchMap is called, and while it is null getNetworkSwitch returns
     * an empty string.
     */
    private static transient Map<String,String> ipNameToNetworkSwitch = null;


	/**
	 * info is the node passed to get. serviceInfo is the node of the resolved service client, or
	 * the same object as info when no service resolves; the capability flags and announcements use
	 * serviceInfo.
	 */
	private transient AcnetNodeInfo info;
	private transient boolean isLocalEngine = false;
	private transient AcnetNodeInfo    serviceInfo;


	/**
	 * Primary engine for this front end. getDAE may return the backup engine instead when
	 * consolidated engines are in use.
	 */
	private transient DAEStatus dae;
	/**
	 * Two-element array of trunk and node, filled by get and used by toString and by the uptime
	 * ping as the request destination.
	 */
	private transient short[] fe;
	/**
	 * Third byte of the node's raw network address. It stays 0 when no address is known.
	 */
	private transient int subnet;
	private transient int service;
	private transient int backup;
	private transient String name;
	private transient String serviceName;
	private transient boolean supportsServices;
	/**
	 * Volatile so a change made by the ping callbacks or the uptime ping is visible to threads
	 * that read isAlive.
	 */
	private transient volatile boolean isAlive;
	private transient boolean isLocalConsolidator = false;
	/**
	 * lastSetAlive is the reference point for the uptime comparison in UptimePing.replyReceive.
	 */
	private transient long lastSetAlive;
	private transient long lastSetDead;
	
	/**
	 * Created once per instance in the constructor; reading calls it on every ping reading.
	 */
	transient UptimePing uptimePing = null;
	private transient boolean isOperational;

	protected transient boolean fromEngineStartup = false;
   	private transient boolean clockOk = true;
	
   	/**
   	 * Each passed/needed pair is written together by its setter, so the two flags are always
   	 * opposites. They are only displayed, by dumpPools.
   	 */
   	private transient boolean passedGets32RepetitvePing = false;
	private transient boolean neededGets32RepetitvePing = false;
	private transient boolean passedGets32ClockEventPing = false;
	private transient boolean neededGets32ClockEventPing = false;
	private transient boolean passedGets32StateEventPing = false;
	private transient boolean neededGets32StateEventPing = false;
   	private transient boolean neededGets32StateEventReply = false;
	
   	/**
   	 * Clock transition counters. In this file they are only read, by frontEndStats.
   	 */
   	protected transient int clockGoingBad = 0;
   	protected transient int clockNotedGoingBad = 0;
   	protected transient int clockGoingGood = 0;
   	protected transient int clockNotedGoingGood = 0;
   	protected transient int clockTransitions = 0;
	
   	/**
   	 * FTP state driven by ClassCodePingWatch: ftpGoingBad counts failures toward a bad transition,
   	 * and ftpClassCode and snapClassCode hold the last successful reading.
   	 */
   	protected transient boolean ftpOk = true;
   	protected transient int ftpGoingBad = 0;
   	private transient int ftpTransitions = 0;
   	protected transient int ftpClassCode = 0;
   	protected transient int snapClassCode = 0;
   	protected transient Date lastAlive;
   	protected transient Date lastTevClock;
	protected transient CollectionContext lastTevClockContext;
   	protected transient Date lastAlarmScan;
    protected transient Date lastFTP;
   	/**
   	 * Gates most of the detail output in dumpPools and dumpPingStats. get resets it to false.
   	 */
   	protected transient boolean servicing = false;
   	protected transient boolean lacksPrimaryPingDevice = false;
   	protected transient boolean lacksAlternatePingDevice = false;
	protected transient boolean pinging = false;
   	protected transient boolean suppressPing = false;
   	protected transient boolean suppressClockPing = false;
   	protected transient boolean suppressBigSave = false;
   	protected transient boolean alarmer = false;
   	
	/**
	 * Last error code accepted on the "alive despite error" path in reading. Zero means none has
	 * been recorded.
	 */
	protected transient int pingError = 0;
	private transient int numPingErrors = 0;
	private transient int numPingIsAlive = 0;
	private transient int numPingNotAlive = 0;
	private transient int numPingGoingDead = 0;
	private transient int numPingGoingAlive = 0;
	private transient int numPingRestartTimeout = 0;
	private transient int numPingReplyTardy = 0;
	/**
	 * Starts at construction time so that the first tardy check in reading measures from object
	 * creation.
	 */
	protected transient Date lastPingReply = new Date();
	private transient int numPingRestart1st = 0;
	
	/**
	 * Inner-class callback that records clock readings into the fields below.
	 */
	protected transient GlobalClockEventPing clockPing;
	protected transient int clockError;
	private transient int classCodeError;
	
	/**
	 * Histogram of Gets32 collection timestamp offsets in milliseconds, filled by
	 * logGets32CollectionTimestampError. The bucket boundaries are exclusive upper bounds.
	 */
	private transient int less100 = 0;
	private transient int less250 = 0;
	private transient int less500 = 0;
	private transient int less1000 = 0;
	private transient int less2000 = 0;
	private transient int less5000 = 0;
	private transient int less10000 = 0;
	private transient int greater10000 = 0;
	
    /**
     * Volatile because GlobalClockEventPing.reading increments it from callback threads.
     */
    protected transient volatile int clockCount = 0;

    
	/**
	 * Created by get and not by the constructor, so the statistics and report methods depend on
	 * get having run.
	 */
	private transient PoolStatistics oneShotPoolStatistics = null;
	private transient PoolStatistics repetitivePoolStatistics = null;
	private transient PoolStatistics settingPoolStatistics = null;
	
	
	
   	/**
   	 * Indexed by pool id. Only ids 1 to MAX_BROADCAST_POOLS - 1 are used, so slot 0 always stays
   	 * null.
   	 */
   	private transient DaqJob[] broadcastJobs = new DaqJob[MAX_BROADCAST_POOLS];
   	private transient List<DaqPoolObserverInterface> poolObservers = new LinkedList<DaqPoolObserverInterface>();
	/**
	 * With 8 slots, the usable pool ids are 1 to 7, mapped to mask bits 0 to 6.
	 */
	public static final int MAX_BROADCAST_POOLS = 8;
   	/**
   	 * One user, source and job control are shared by the broadcast jobs of every front end. The
   	 * user is created lazily by startBroadcastPools and the other two by populateBroadcastPools.
   	 */
   	private static transient DaqUser broadcastUser = null;
    private static transient AcceleratorSource broadcastSource;
   	private static transient DaqJobControl broadcastJcl;
   	
   	private static transient boolean shuttingDown = false;
   	
   	/**
   	 * Durations in milliseconds: 600000 is ten minutes, 120000 is two minutes and 180000 is three
   	 * minutes.
   	 */
   	private static transient long tenMinutes = 600000;
   	private static transient long twoMinutes = 120000;
   	private static transient long threeMinutes = 180000;
    /**
     * One-shot delay after which GlobalClockWatch starts the clock ping job. It is set to null
     * once it has fired.
     */
    private static transient volatile DeltaTimeEvent globalClockJobStartWake = null;

    /**
     * Both events are created by the GlobalClockWatch constructor, and update tells them apart by
     * identity.
     */
    private static transient ClockEvent afterClockEvent = null;
    private static transient ClockEvent afterClockEventPlusDelay = null;
    /**
     * Number of clock events seen since the current clock job started. It is reset to 0 by a job
     * start and by clockJobTerminate.
     */
    private static transient int jobAfterClockEventCount = 0;
    protected static transient Date lastClockEvent = null;
    
    
    private static transient GlobalClockWatch clockWatcher = null;
    private static transient DaqUser clockUser = null;
    /**
     * Volatile because clockJobTerminate and GlobalClockWatch.update both read and replace it.
     */
    private static transient volatile DaqJob pingClockJob = null;
    
    /**
     * Pending wake for the class code collection. It is first scheduled for three minutes out and
     * then re-armed for every ten minutes after each run.
     */
    private static transient DeltaTimeEvent classCodePingJobWake = null;
    private static transient ClassCodePingWatch classCodePingWatcher = null;
    
    /**
     * Engine-wide counters printed by reportStatistics. clearStatistics zeroes all of them except
     * numReportStatistics.
     */
    private static transient int numStartBroadcastPools = 0;
    private static transient int numStartBroadcastPoolsJobError = 0;
    private static transient int numStopBroadcastPools = 0;
    private static transient int numStopBroadcastPoolsError = 0;
    private static transient int numClockSampledEvent = 0;
    private static transient int numClockNoStopDeltaTime = 0;
    private static transient int numClockPreviousStop = 0;
    private static transient int numClockJobStart = 0;
    private static transient int numClockJobTerminate = 0;
    private static transient int numClockJobStartError = 0;
    private static transient int numClassCodePingJob = 0;
    private static transient int numPingUptimeAnnounceDown = 0;
    private static transient int numReportStatistics = 0;
    private static transient Date lastClearedStatistics = new Date();
    
    /**
     * Stays null until establishGets32Logger runs. While it is null, timestamp errors are only
     * counted in the histogram.
     */
    private static transient ClientLoggingItem clientLoggingGets32Item = null;
    
    
	/**
	 * Only dni and pro go to the superclass, and the two ping helpers are created. Every other
	 * field, including name, info, fe and the pool statistics, is assigned by the static get that
	 * wraps this constructor.
	 */
	public FrontEndStatus(AcnetNodeInfo info, int service, DAEStatus dae, DeviceNameIndex dni, int pro, int backup) {
                          
		super(dni, pro, 0, 0);	
		
		clockPing = new GlobalClockEventPing(dni, pro);
		uptimePing = new UptimePing();
	}
	
	
	//******************************************************************************************************
    // static functions
    //******************************************************************************************************
	
	public static FrontEndStatus get(String ianName, int service) {
	    
		// Resolves the node by name and delegates to the trunk/node/service lookup, which may
		// create the entry. It prints a message and returns null when the name is unknown.
		FrontEndStatus fes = null;
		
		AcnetNodeInfo info = AcnetNodeInfo.get(ianName);
		
		if (info != null) {	
			
			fes = get(info.getTrunk(), info.getNode(), service);
		} else {
        	System.out.println("Cannot find FrontEndStatus for " + ianName);
        	return fes;
		}
       	return fes;
	}
	
    /**
     * Finds an entry by its display name first. On a miss, it only falls back for open access
     * client nodes, using the client's service id as the service. Any other unknown name returns
     * null.
     */
    public static FrontEndStatus get(String name) {
        
        FrontEndStatus fes = nodeServiceNameHash.get(name);
        
        if (fes == null) {
            AcnetNodeInfo info = AcnetNodeInfo.get(name);
            if (info != null && info.isOpenAccessClient() ) {
                OpenAccessClient opc = OpenAccessHost.getClient(info.toString());
                
                if (opc != null) {
                    fes = get(info.getTrunk(), info.getNode(), opc.getServiceClientId());
                }
            }
        }
        
        return fes;
    }
    
	/**
	 * Creates the entry for this key, or re-initializes an existing one. Every call resets alive
	 * state, capability flags, timestamps, names and statistics and stops broadcast jobs, so
	 * calling it on a live entry discards that entry's running status.
	 */
	public static FrontEndStatus get(AcnetNodeInfo info, int service, DAEStatus dae, DeviceNameIndex dni, int pro, int backup) {
	    
	    if (classBugs) {
	        System.out.println("FrontEndStatus, get, info: " + info + ", service: " + service + ", dae: " + dae + ", dni: " + dni + ", pro: " + pro + ", backup: " + backup);
	    }
	    
	    // if no service is given and info corresponds to an OpenAccessClient, then see if we can find the service
	    if (service == 0 && info.isOpenAccessClient() ) {
	        
	        OpenAccessClient opc = OpenAccessHost.getClient(info.toString());
	        
	        if (opc != null) {
	            service = opc.getServiceClientId();
	        }
	    }
	    
	    // The key is fixed here, before the service lookup below. If the service then fails to
	    // resolve, the entry stays stored under the requested service id while its service field
	    // becomes 0.
	    String hashKey = info.getTrunk() + "," + info.getNode() + "," + service;
	    
		FrontEndStatus feStatus = findHash.get(hashKey); // find this front-end w/ this service
		
		if (feStatus == null ) {
			feStatus = new FrontEndStatus(info, service, dae, dni, pro, backup);
		
		} else if (feStatus.getDeviceIndex() == dni.getDeviceIndex()
			&& feStatus.getPropertyIndex() != pro) {		// this is a different pro for the same device
		}
		
		// info is replaced on every call. serviceInfo defaults to the same node and is overridden
		// below when the service client resolves.
		feStatus.info = info;
		feStatus.serviceInfo = info;
		
		// The service resolves only if the service client exists and its client name maps to a
		// node. Either failure falls back to service 0, and in that case serviceInfo equals info.
		if (service != 0 ) {
			FrontEndServiceClientInterface sce = FrontEndServices.getClient(info, service);
			if (sce == null) {
			    if (classBugs) {
			        System.out.println("Cannot locate service " + service + " on " + info);
			    }
				service = 0;			    
				
			} else {
				String whois = sce.getServiceClientName();
				feStatus.serviceInfo = AcnetNodeInfo.get(whois);
				
				if (feStatus.serviceInfo == null) {
					System.out.println("FrontEndStatus, no AcnetNodeInfo for " + whois + " " + info + ", service " + service);
					service = 0;
					feStatus.serviceInfo = info;
				}
			}
		}
		
		feStatus.dae = dae;
		
		// A null engine only produces a stack dump here; the entry is still built and registered
		// with the null engine.
		if (dae == null) {
		    Thread.dumpStack();
		}
		
		feStatus.backup = backup;
		// isOperational comes from serviceInfo, so for a resolved service it reflects the service
		// client's node and not the host node.
		feStatus.isOperational = feStatus.serviceInfo.isOperational();
		feStatus.service = service;
		feStatus.supportsServices = info.supportsServices();
		
		if (feStatus.supportsServices) {
		    
		    if (classBugs) {
		        System.out.println("FES, comparing " + info + " with " + DAEStatus.getLocalEngine(info).getLocalNode() + " and " + DAEStatus.getLocalEngineNodeInfo() );
		    }
		    // The comparison is by object identity, so the entry is marked local only when info is
		    // the very AcnetNodeInfo instance the engine holds for its local node.
		    if (info == DAEStatus.getLocalEngine(info).getLocalNode() || info == DAEStatus.getLocalEngineNodeInfo()) {
		        feStatus.isLocalEngine = true;
		    }
		}
		
		feStatus.servicing = false; // initially false
		// Any broadcast jobs held from an earlier get are stopped. startBroadcastPools has to be
		// called again to restart them.
		feStatus.stopBroadcastPools();
		
		// Naming by case: with no service, the node name; for an open access client, service then
		// host, such as "SVC_HOST"; otherwise host then service, such as "HOST_SVC".
		if (service == 0) {
			feStatus.serviceName = feStatus.name = info.toString();

		} else {
			FrontEndServiceClientInterface sce = FrontEndServices.getClient(info, service);
			feStatus.serviceName = sce.getServiceClientName();
			if (info.isOpenAccessClient()) {
			    feStatus.name = feStatus.serviceName + "_" + sce.getHostAcnetNodeInfo().toString();
			    
			} else {
			    feStatus.name = sce.getHostAcnetNodeInfo().toString() + "_" + feStatus.serviceName;
			}
		}
		
		// New and refreshed entries both start out alive, with lastSetAlive set to now and
		// lastSetDead cleared.
		feStatus.isAlive = true;
		feStatus.lastSetAlive = System.currentTimeMillis();
		feStatus.lastSetDead = 0;
		
		// clockOk, ftpOk and alarmer start from the capability flags of serviceInfo. The clock and
		// class code watchers later change these values.
		feStatus.clockOk = feStatus.serviceInfo.isTevatronClockNode();
		feStatus.ftpOk = feStatus.serviceInfo.isFastTimePlotNode();	
		feStatus.alarmer = feStatus.serviceInfo.isAlarmNode();
		
		feStatus.lastFTP = feStatus.lastAlarmScan = feStatus.lastTevClock = feStatus.lastAlive = null;
		feStatus.fe = new short[2];
		feStatus.fe[0] = (short)info.getTrunk();
		feStatus.fe[1] = (short)info.getNode();
		
		if (0 != 0) {
			feStatus.suppressPing = true;
			feStatus.suppressClockPing = true;
			feStatus.suppressBigSave = true;
		}

		// Both tables are overwritten with this instance. nodeServiceNameHash is keyed by the name
		// computed above.
		findHash.put(hashKey, feStatus);
		nodeServiceNameHash.put(feStatus.name, feStatus);
		
		// Packs the service node's trunk into the high byte and its node into the low byte. For
		// example, trunk 0x09 and node 0x23 give 0x0923.
		int info16 = ((feStatus.serviceInfo.getTrunk() & 0xFF) << 8)  | (feStatus.serviceInfo.getNode() & 0xFF);
		
		// The three statistics objects differ only in the last flag, which is true only for the
		// setting pool.
		feStatus.oneShotPoolStatistics = new PoolStatistics(feStatus.name, info16, feStatus.serviceInfo.feString(), false);
		feStatus.repetitivePoolStatistics = new PoolStatistics(feStatus.name, info16, feStatus.serviceInfo.feString(), false);
		feStatus.settingPoolStatistics = new PoolStatistics(feStatus.name, info16, feStatus.serviceInfo.feString(), true);
		
		byte[] inetBytes = null;
		
        // When no address is known, subnet keeps its previous value, which is 0 on a new instance.
        InetAddress inetAddress = AcnetNodeTables.getInetAddress((short)info.getTrunk(), (short)info.getNode());
        
        if (inetAddress != null) {
            inetBytes = inetAddress.getAddress();
        }
        
		if (inetBytes != null) {
			feStatus.subnet = inetBytes[2] & 0xFF;
		}
		
		if (classBugs) {
		    System.out.println("FrontEndStatus, constructor " + feStatus);
		}
	    
		return (feStatus);
	}



	/**
	 * Cache lookup by key. On a miss, it creates an entry with defaults: the local engine for the
	 * node, an empty DeviceNameIndex, property 0 and backup 0. The new entry is registered with
	 * DAEStatus as a no-ping front end. It returns null when the node is unknown.
	 */
	public static FrontEndStatus get(int trunk, int node, int service) {
		// An all-zero key only prints a stack dump; the lookup still proceeds.
		if (trunk == 0 && node == 0 && service == 0) {
			Thread.dumpStack();
		}
	    
		String hashKey = trunk + "," + node + "," + service;		
		FrontEndStatus feStatus = findHash.get(hashKey);

		if (feStatus == null) {

			AcnetNodeInfo info = AcnetNodeInfo.get(trunk, node);
			DAEStatus  dae = null;
			DeviceNameIndex dni = null;
			int pro = 0;
			int backup = 0;

			if (info == null) {
			    System.out.println("No AcnetNodeInfo for front end trunk " + trunk + " and node " + node);
				return null;
			}

			// check if this is an OpenAccess Client
			if (service == 0 && info.isOpenAccessClient()) {
			    // A client found here triggers a recursive lookup with its nonzero service id,
			    // which skips this branch. If no client is found, creation continues with service
			    // 0.
			    OpenAccessClient opc = OpenAccessHost.getClient(info.toString());
			    
			    FrontEndStatus fes = (opc == null) ? null : FrontEndStatus.get(info.getTrunk(), info.getNode(), opc.getServiceClientId());
			    if (fes != null) {
			        return fes;
			    }
			}
			
			dae = DAEStatus.getLocalEngine(info); // default to the local engine
			dni = new DeviceNameIndex("", 0);
			feStatus = FrontEndStatus.get(info, service, dae, dni, pro, backup);
			DAEStatus.addNoPingFrontEnd(feStatus);
		}
		
		return (feStatus);
	}
	



	/**
	 * Matches on getDAE(), not on the primary engine. With consolidated engines, a front end whose
	 * primary engine is down is therefore listed under its backup engine.
	 */
	public static List<FrontEndStatus> getCurrentlyServicedNodes(DAEStatus dae) {
		LinkedList<FrontEndStatus> feList = new LinkedList<FrontEndStatus>();
		FrontEndStatus fe = null;
		
		for (Enumeration<FrontEndStatus> enfe = findHash.elements(); enfe.hasMoreElements(); ) {
			fe = enfe.nextElement();
			
			if (fe.getDAE() == dae) {
				feList.add(fe);
			}
		}
		return feList;
	}
	
	/**
	 * The list is changed under its own lock, and DaqPool is notified afterward, outside that
	 * lock.
	 */
	public void addPoolObserver(DaqPoolObserverInterface dpoi) {
		synchronized(poolObservers) {
			poolObservers.add(dpoi);
		}
		DaqPool.addedPoolObserver(this, dpoi);
	}
	
	public void removePoolObserver(DaqPoolObserverInterface dpoi) {
		synchronized(poolObservers) {
			poolObservers.remove(dpoi);
		}
	}
	
	/**
	 * Returns null instead of an empty array when no observers are registered. Otherwise it
	 * returns a snapshot taken under the lock.
	 */
	public DaqPoolObserverInterface[] getPoolObservers() {
	    
		DaqPoolObserverInterface[] dpoi = null;
		
		if (poolObservers.isEmpty()) {
			return dpoi;
		}
		
		synchronized(poolObservers) {
			dpoi = new DaqPoolObserverInterface[poolObservers.size()];
			poolObservers.toArray(dpoi);
		}
		
		return dpoi;
	}
	
	public void clearPoolStatistics() {
		oneShotPoolStatistics.clear();
		repetitivePoolStatistics.clear();
		settingPoolStatistics.clear();
	}

	/**
	 * The transaction, report and speed accessors below all delegate to one of the three
	 * PoolStatistics objects that get creates.
	 */
	public PoolStatistics.PoolStatisticsTransaction getOneShotStatisticsTransaction() {
		return oneShotPoolStatistics.getTransaction();
	}
	
	public void clearOneShotStatistics() {
		oneShotPoolStatistics.clear();
	}
	
	public PoolStatistics.PoolStatisticsTransaction getRepetitiveStatisticsTransaction() {
		return repetitivePoolStatistics.getTransaction();
	}
	
	public void clearRepetitiveStatistics() {
		repetitivePoolStatistics.clear();
	}
	
	public PoolStatistics.PoolStatisticsTransaction getSettingStatisticsTransaction() {
		return settingPoolStatistics.getTransaction();
	}
	
	public void clearSettingStatistics() {
		settingPoolStatistics.clear();
	}
	
	public void oneShotReport() {
		oneShotPoolStatistics.report(this);
	}
	
	public int oneShotSpeed() {
		return (oneShotPoolStatistics.speed());
	}
	
	public int longestOneShotOk() {
		return (oneShotPoolStatistics.longestOneShotOk());
	}
	
	public void oneShotReport(PrintWriter pw) {
		oneShotPoolStatistics.report(pw, true);
	}
	
	public String getOneShotReport() {
		return(oneShotPoolStatistics.getReport(false));
	}
	
	public void repetitiveReport() {
		repetitivePoolStatistics.report(this);
	}
	
	public String getRepetitiveReport() {
		return(repetitivePoolStatistics.getReport(false));
	}
	
	public void settingReport() {
		settingPoolStatistics.report(this);
	}
	
	public void settingReport(PrintWriter pw) {
		settingPoolStatistics.report(pw, true);
	}
	
	public String getSettingReport() {
		return(settingPoolStatistics.getReport(false));
	}
	
	/**
	 * Runs at most once: the non-null broadcastSource check returns early after the first call. It
	 * sets up the shared source and job control, then loads every saved broadcast device into each
	 * existing broadcast pool whose bit is set in the device's mask.
	 */
	protected static void populateBroadcastPools() {
		if (broadcastSource != null) {
			return;
		}
		
		Vector broadcastDevices = SaveDaq.getBroadcastPoolDevices(false);
		
		if (classBugs) {
		    System.out.println("populateBroadcastPools found " + broadcastDevices.size() + " elements.");
		}
		
		AcceleratorDevicesItem[] adis = new AcceleratorDevicesItem[MAX_BROADCAST_POOLS];
		
		broadcastSource = new AcceleratorSource();
		broadcastJcl = new DaqJobControl(null, null, null, true);
		
		DaqPool.initializeStatics();
		
		for (int ind = 0; ind < MAX_BROADCAST_POOLS; ind++) {
			adis[ind] = null;
		}
		
		for (int poolId = 1; poolId < MAX_BROADCAST_POOLS; poolId++) {
		    
			BroadcastDaqPool bdp = DaqPool.getBroadcastPools()[poolId];
			
			if (bdp == null) {
				continue;
			}
			
			// Pool ids map to mask bits one lower. For example, pool 1 tests 0x1 and pool 3 tests
			// 0x4.
			int mask = 0x1 << (poolId - 1);
			
			for (Enumeration<WhatDaq> en = broadcastDevices.elements(); en.hasMoreElements(); ) {
				WhatDaq daq = en.nextElement();
				
				// Looking up with service 0 may create and register a front-end entry as a side
				// effect.
				FrontEndStatus fe = FrontEndStatus.get(daq.getTrunk(), daq.getNode(), 0);
				
				// A device is skipped when its node is unknown, or when the node's primary engine
				// is the same object as the backup engine at its backup index.
				if (fe == null || fe.dae == DAEStatus.getBackup(fe.backup)) {
					continue;
				}
				
				// Every device that reaches this point is marked, in every pool pass, whether or
				// not its mask selects the current pool.
				daq.setMarkedForDelete();
				
				if ((daq.getBroadcastPoolMasks() & mask) != 0) {
				    bdp.insertUserRequest(daq, 0);
				}
			}
		}
	}
	
	/**
	 * Only entries with service 0 run broadcast jobs. Any held jobs are stopped first, then this
	 * node's broadcast devices are grouped by pool and one local job is started per non-empty
	 * pool.
	 */
	protected void startBroadcastPools() {
	    
		if (service != 0) {
		    return;
		}
		
		// Created on first use and shared by all front ends.
		if (broadcastUser == null) {
			broadcastUser = DaqWho.getEngineDaqUser("BroadcastPool");
		}
		
		stopBroadcastPools();	
		
		Vector broadcastDevices = SaveDaq.getBroadcastPoolDevices(false);
		
		// we arrange each broadcast pool's devices in its own AcceleratorDevicesItem,
		// with a job for each AcceleratorDevicesItem
		AcceleratorDevicesItem[] adis = new AcceleratorDevicesItem[MAX_BROADCAST_POOLS];
		
		for (Enumeration<WhatDaq> en = broadcastDevices.elements(); en.hasMoreElements(); ) {
			WhatDaq daq = en.nextElement();
			
			// Only devices on this entry's own trunk and node are taken.
			if (daq.getTrunk() != info.getTrunk() || daq.getNode() != info.getNode()) {
				continue;
			}
			
			// A device whose mask has several bits set gets a separate AcceleratorDevice in each
			// matching pool. For example, mask 0x5 places it in pools 1 and 3.
			for (int poolId = 1; poolId < MAX_BROADCAST_POOLS; poolId++) {
				int mask = 0x1 << (poolId - 1);
				
				if ((daq.getBroadcastPoolMasks() & mask) == 0) {
					continue;
				}
				
				if (adis[poolId] == null) {
					adis[poolId] = new AcceleratorDevicesItem();
				}
				
				// The property index is narrowed to a byte for the AcceleratorDevice constructor.
				AcceleratorDevice ad = new AcceleratorDevice(daq.getDeviceIndex(), (byte)daq.getPropertyIndex(), 0, 0);
				adis[poolId].addDevice(ad);
			}				
		}
		
		for (int poolId = 1; poolId < MAX_BROADCAST_POOLS; poolId++) {
			
			if (adis[poolId] == null) {
				continue;
			} else {
				
				numStartBroadcastPools++;
				System.out.println("Starting broadcast pool " + this.toString() + ", poolId: " + poolId);
			}
			
			// create a job for this set of devices
			BroadcastPoolDisposition disp = new BroadcastPoolDisposition(poolId);
			
 			DataEvent fte = DaqPool.getBroadcastPoolEvent(poolId);
 			
 			broadcastSource.jobEnd();
 			
			broadcastJobs[poolId] = new DaqJob(broadcastSource, disp, adis[poolId], fte, broadcastUser, broadcastJcl);
			
			broadcastJobs[poolId].setLocalJob();
		
			// A failed start is counted and printed, but the job stays in broadcastJobs, so a
			// later stopBroadcastPools still stops it.
			try {
				broadcastJobs[poolId].start();
			
			} catch (Exception e) {
				numStartBroadcastPoolsJobError++;
				System.out.println("FrontEndStatus, broadcastJob.start failed " + e.getMessage());
			}
		}
	}
	
	/**
	 * Stops and releases each held job, then clears its slot whether or not stop threw. Nothing
	 * happens when no jobs are held.
	 */
	protected void stopBroadcastPools() {
	    
		for (int poolId = 1; poolId < MAX_BROADCAST_POOLS; poolId++) {
			if (broadcastJobs[poolId] == null) {
				continue;
			}
			
			System.out.println("Stopping broadcast pool " + this.toString() + ", poolId: " + poolId);
			numStopBroadcastPools ++;
			try {
				broadcastJobs[poolId].stop();
				broadcastJobs[poolId].clearReferences();

			} catch (Exception e) {
				numStopBroadcastPoolsError++;
				System.out.println("FrontEndStatus broadcastJob.stop failed " + e.getMessage());
			}
			broadcastJobs[poolId] = null;
		}
	}
	
	public boolean isLocalFrontEnd() {
		return(isLocalEngine);
	}
	
	/**
	 * Returns false when info is not yet set.
	 */
	public boolean doesGetsSets32() {
        if (info != null) {
		if (info.doesGetsSets32()) {
		    return true;
		}
        }
		
		return false;
	}

	
	/**
	 * Prefers the node's capability flag. It only falls back to the clockOk state when info is
	 * null.
	 */
	public boolean supportsTevatronClock() {
		if (info != null) {
			return (info.isTevatronClockNode());
		} else {
			return(clockOk);
		}
	}
	
	public boolean supportsServices() {
		return(supportsServices);
	}
	
	public int getServiceId() {
		return(service);
	}
	
    public AcnetNodeInfo getAcnetNodeInfo() {
        return info;
    }
    
    public AcnetNodeInfo getServiceAcnetNodeInfo() {
        return serviceInfo;
    }
    
	/**
	 * Calls engineShutdown on each front end that DAEStatus lists, in index order, and only then
	 * sets the shutdown flag.
	 */
	public static void classShutdown(String reason) {
		for (int feInd = 0; feInd < DAEStatus.getFrontEnds().length; feInd++) {
			FrontEndStatus fes = DAEStatus.getFrontEnd(feInd);
			
			fes.engineShutdown(reason);
		}
		shuttingDown = true;
	}


    public int compareTo(FrontEndStatus obj) {

        // Both names are upper-cased, so "fea" and "FEA" compare equal.
        return serviceName.toUpperCase().compareTo( obj.serviceName.toUpperCase() );
    }

	/**
	 * Shutting an engine down only stops this front end's broadcast jobs; alive state and
	 * statistics are left as they are.
	 */
	public void engineShutdown(String reason) {
		stopBroadcastPools();
	}
	
	
	public boolean isAlive() {
		return(isAlive);
	}
	
	/**
	 * Each state change also stamps its time. lastSetAlive later serves as the reference in the
	 * uptime check.
	 */
	public void setNotAlive() {
		isAlive = false;
		lastSetDead = System.currentTimeMillis();
	}
	
	public void setIsAlive() {
		isAlive = true;
		lastSetAlive = System.currentTimeMillis();
	}
	
	public int trunk() {
		return(info.getTrunk());
	}
	
	public int node() {
		return(info.getNode());
	}
	
	public boolean hasFTP() {
	    return(serviceInfo.isFastTimePlotNode());
	}
	
	/**
	 * Without consolidated engines, this returns the primary engine. A local consolidator always
	 * reports the local engine. Otherwise it returns the primary engine while that engine is
	 * alive, and the backup at index backup when it is not.
	 */
	public DAEStatus getDAE() {
	    // not using consolidated engines
	    if (!Monitor.consolidatedEngines()) {
	        return dae;
	    }
	    
	    if (isLocalConsolidator) {
	        return DAEStatus.getLocalEngine();
	    }
	    
	    if (dae == null) {
	        System.out.println("FrontEndStatus, getDAE() " + info  + ", dae is null");
	        Thread.dumpStack();
	    }

		if (dae.isAlive()) {
			return(dae);
		} else {
			return(DAEStatus.getBackup(backup));
		}
	}
	
	
	/**
	 * Has no effect unless consolidated engines are enabled. Once set, there is no method in this
	 * file that clears it.
	 */
	public void setLocalConsolidator() {
        
	    if (!Monitor.consolidatedEngines()) {
	        return;
	    }
	    
	    isLocalConsolidator = true;
	    
	    System.out.println("FrontEndStatus, setLocalConsolidator for " + this);

	}
	
	
	public short[] getFrontEnd() {
		return(fe);
	}
	
	/**
	 * Goes through getDAE, so the result follows failover to the backup engine.
	 */
	public short[] getEngine() {
		return getDAE().getDAETrunkNode();	
	}
	
	public int getBackupDAEIndex() {
		return(backup);
	}
	
	/**
	 * Compares by identity with the primary engine, ignoring failover.
	 */
	public boolean preferredDAE(DAEStatus dae) {
		if (dae == this.dae) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * All four announcements go to serviceInfo, so for a resolved service they are reported
	 * against the service client's node and not the host.
	 */
	protected void announcingUp() {
        serviceInfo.nodeAnnouncement(AcnetNodeInfo.FE_ANNOUNCING_UP);
	}
	
	public void announcingDown() {
        serviceInfo.nodeAnnouncement(AcnetNodeInfo.FE_ANNOUNCING_DOWN);	
	}
	
	protected void isDown() {
        serviceInfo.nodeAnnouncement(AcnetNodeInfo.FE_IS_DOWN);
	}
	
	protected void isUp() {
        serviceInfo.nodeAnnouncement(AcnetNodeInfo.FE_IS_UP);
	}
	
	public int getPingError() {
		return(pingError);
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	public String name() {
		return(name);
	}
	
	public String serviceName() {
	    return(serviceName);
	}
	
	public boolean isSuppressBigSave() {
		return(suppressBigSave);
	}
	
	public boolean isPinged() {
		return(pinging);
	}
	
	public boolean isAlarmer() {
		return(alarmer);
	}
	
	public boolean isClockOk() {
		return (clockOk);
	}
	
	protected void setClockOk() {
		clockOk = true;
	}
	
	protected void setClockNotOk() {
		clockOk = false;
	}
	
	
	
	
	/**
	 * Each setter writes both flags of its pair together. The reply setter has only a needed flag.
	 */
	public void setGets32RepetitivePing(boolean pass) {
		passedGets32RepetitvePing = pass;
		neededGets32RepetitvePing = !pass;
	}
	
	public void setGets32ClockEventPing(boolean pass) {
	    passedGets32ClockEventPing = pass;
		neededGets32ClockEventPing = !pass;
	}
	
	public void setGets32StateEventPing(boolean pass) {
		passedGets32StateEventPing = pass;
		neededGets32StateEventPing = !pass;
	}
	
	public void setGets32StateEventReply(boolean pass) {
		neededGets32StateEventReply = !pass;
	}
	
	/**
	 * Counts each retransmission, and counts separately those on the first retry (retry 0).
	 * Resetting lastPingReply keeps the next reading from being counted as tardy because of the
	 * retransmission gap.
	 */
	public void retransmitNotify(int retry) {
		if (retry == 0) {
			numPingRestart1st++;
		}
		numPingRestartTimeout++;
		lastPingReply = new Date();
	}
	
	/**
	 * Restarts the tardy clock only for a live front end. A dead one keeps its last reply time.
	 */
	public void pingRestart() {
		if (isAlive) {
			lastPingReply = new Date();
		}
	}
	
	/**
	 * Any exception while formatting, for example when an engine is null, falls back to just the
	 * name.
	 */
	public String toString() {
	    try {
	        
	        String backupName = null;
	        
	        DAEStatus backupDAEStatus = DAEStatus.getBackup(backup);
	        
	        if (backupDAEStatus != null) {
	            backupName = backupDAEStatus.name();
	        }
		
		// Trunk and node are printed in hex without zero padding and run together. For example,
		// trunk 0x12 and node 0x34 give "0x1234", while trunk 9 and node 5 give "0x95".
		return("FrontEndStatus " + name +  ", tns: 0x" + Integer.toHexString(fe[0] & 0xFF) + Integer.toHexString(fe[1] & 0xFF) +
			   ", s: " + service + ", info: " + info +", DAE: " + getDAE().name()+ 
			   ", primary " + dae.name() + ", backup " + backupName);
	    } catch (Exception e) {
	        return("FrontEndStatus " + name);
	    }
	}
	
	
	// GenericCallback interface


	public void reading(WhatDaq daq, int pro, int error, Date ts, CollectionContext rc, double val) {
	    
	    // Called on every ping reading; pingUptime throttles itself to one request per minute.
	    uptimePing.pingUptime();
		
		if (error != 0) {
			
			// This error code is treated as success for the rest of the method.
			if (error == -5104) {
				error = 0;	
			}			
		}
		
        // First case: a success while the entry is alive. It records the reply, and counts the
        // reply as tardy when more than 15 * 1500 = 22500 ms have passed since the previous reply.
        // For example, a gap of 30000 ms is counted and printed.
        if ((error == 0) && (isAlive)) {
        	
		 	lastAlive = ts;
		 	numPingIsAlive++;
		 	
		 	if ((ts.getTime() - lastPingReply.getTime()) > (15 * 1500)) {
		 		numPingReplyTardy++;
		 		System.out.println("FrontEndStatus, " + name + ", tardy: " + numPingReplyTardy + ", subnet: " + subnet + ", switch: " + getNetworkSwitch() +
		 				", " + (ts.getTime() - lastPingReply.getTime()) + ", at: " + new Date() + ", ts: " + System.currentTimeMillis());
		 	}
			lastPingReply = ts;
			
        } else if ((error != -12543) && (error != -8447) &&
        		(error != -10751) && (error != -7679) && (error != -10495)) {
		 		
        	// Second case: any error other than the five listed codes, or a success while the
        	// entry is marked dead. It counts as both an error and alive, so numPingErrors rises
        	// even when error is 0. A dead entry is announced up through isUp, but isAlive itself
        	// is not changed here.
        	lastPingReply = ts;
        	numPingErrors++;
        	numPingIsAlive++;
        	lastAlive = ts;
        	pingError = error;
            		
            if (!isAlive) {

				numPingGoingAlive++;
                if (pingError != 0) {
                	System.out.println("Allowing " + name() + " up on error " + AcnetError.acnetHexStatus(pingError));
                }
                System.out.println("FrontEndStatus, calling isUp(), device: " + daq + ", err: " + Integer.toHexString(error & 0xFFFF) + ", reading: " + val + ", at: " + ts);
                isUp();
            } 
	
            // Returning here keeps the down branch below from running for these codes.
            return;
		
        } else {
        	
        	// Third case: only the five listed codes reach this branch. A live entry is announced
        	// down through isDown, but isAlive is not cleared here. lastPingReply is updated only
        	// on that live-to-down step.
        	numPingNotAlive++;
        	
            if (isAlive) {
            	
            	numPingGoingDead++;
                
                System.out.println("FrontEnd " + name() + " down on error " + AcnetError.acnetHexStatus(error) + " from " + daq + " at " + ts);
                isDown();
                lastPingReply = ts;
            }
		}   
	}


	/**
	 * Settings, alarms and setting completions carry no ping meaning and are ignored.
	 */
	public void setting(WhatDaq daq, int pro, int error, Date ts, CollectionContext rc, double val) {
	}
	
	
	public void analogAlarm(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object ai) {
	}

	public void digitalAlarm(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object di) {
	}
	
	
	/**
	 * This status error is mapped to success, and the status is then treated as a reading with
	 * value 0.
	 */
	public void digitalStatus(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object ds) {
		
		if (error == -5362) {	
			error = 0;			
		}
		
		reading(daq, pro, error, ts, rc, 0);
	}
	
	
	public void settingComplete(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc) {
	}
	
	public void ping() {
	}
	
////////////////////////////////////////////////////////
//	Global (for this front-end) Tevatron clock ping
//
	
	protected static void clockEventJobChange(boolean isTevatron) {
	    
	    // The watcher is created on first enable and kept afterwards. Creating it also builds the
	    // two static clock events and the clock user.
	    if (clockWatcher == null && isTevatron ) {
	        clockWatcher = new GlobalClockWatch();
	    }
	    
	    // kill off the old jobs
	    clockJobTerminate();
	    
	    // Only an enable schedules a new start. Re-enabling detaches the previous wake so its
	    // watcher does not also fire.
	    if (isTevatron) {
	        
	        // start a new one; this fires after two minutes
	        if (globalClockJobStartWake != null) {
	            globalClockJobStartWake.deleteObserver(clockWatcher);
	        }
	        
	        globalClockJobStartWake = new DeltaTimeEvent(twoMinutes, false);
	        
	        globalClockJobStartWake.addObserver(clockWatcher);
	    }
	}
	
	/**
	 * A single observer handles three events, told apart by identity in update: the delayed start
	 * wake, each clock event, and each clock event plus a delay.
	 */
	public static class GlobalClockWatch implements DataEventObserver {
	    public GlobalClockWatch() {
	        afterClockEvent = new ClockEvent(0, true, 0, false);
	        afterClockEvent.addObserver(this);
	        
	        afterClockEventPlusDelay = new ClockEvent(0, false, 5000, true);
	        afterClockEventPlusDelay.addObserver(this);
	        
	        clockUser = DaqWho.getEngineDaqUser("FrontEndClockPing");
	    }
	    
	    public String toString() {
	        return("TevatronClock front-end ping");
	    }

	    public void update(DataEvent event, DataEvent source) {
	        // Start wake: it is detached and cleared so it fires only once. Then, if a clock item
	        // exists, the event count is reset and a local monitor job on that item is started.
	        if (event == globalClockJobStartWake) {
	            
	            globalClockJobStartWake.deleteObserver(clockWatcher);
	            globalClockJobStartWake = null;
	            
	            // if there is no clock meta-device to specify - we are done
	            if (DAEStatus.getClockItem() == null) {
	                return;
	            }
	            
	            jobAfterClockEventCount = 0;
	            
	            numClockJobStart++;
	            
	            ClockEvent clockEvent = new ClockEvent(0, true, 0, false);
	            
	            pingClockJob = new DaqJob(new AcceleratorSource(), new MonitorChangeDisposition(false), DAEStatus.getClockItem(), 
	                    clockEvent, clockUser, new DaqJobControl(null, null, null, true));
	            
	            pingClockJob.setLocalJob();

	            if (classBugs) {
	                System.out.println("FrontEndStatus, starting pingClockJob at " + new Date() );
                }
	            
	            // A failed start is counted and printed. pingClockJob stays set, so
	            // clockJobTerminate still tries to stop it.
	            try {
	                pingClockJob.start();
	            } catch (Exception e) {
	                numClockJobStartError++;
	                System.out.println("FrontEndStatus, frontEndPingClockJob.start failed " + e.getMessage());
	            }
	        } else if (event == afterClockEventPlusDelay) {
	            
	            // The delayed event does nothing unless a clock job exists.
	            if (pingClockJob != null) {
	                
	                if (classBugs) {
	                    System.out.println("FrontEndStatus, afterClockEventPlusDelay, jobAfterClockEventCount: " + 
	                            jobAfterClockEventCount + ", lastAfterClockPingClockReport: " + new Date(lastAfterClockPingClockReport) +
	                            ", lastAfterClockPingAcnetReport: " + new Date(lastAfterClockPingAcnetReport) 
	                            );
	                }
	                
	                // generate a clock report after more than two clock events, at most every three minutes
	                if (jobAfterClockEventCount > 2 && (System.currentTimeMillis() - lastAfterClockPingClockReport) > (threeMinutes)) {
	                    
	                    if (classBugs) {
	                        System.out.println("FrontEndStatus, lastAfterClockPingClockReport");
	                    }
	                    
	                    // For example, with 3 clock events counted and the last report 200000 ms
	                    // ago (more than 180000), a report is produced. The timestamp is updated
	                    // before the report runs.
	                    lastAfterClockPingClockReport = System.currentTimeMillis();
	                    DAEStatus.clockReport();
	                }
	                
	                // note the acnet report time every 10 minutes
	                if ((System.currentTimeMillis() - lastAfterClockPingAcnetReport) > tenMinutes) {
	                    
	                    if (classBugs) {
	                        System.out.println("FrontEndStatus, lastAfterClockPingAcnetReport");
	                    }
	                    
	                    // Only the timestamp is recorded; nothing else happens on this branch.
	                    lastAfterClockPingAcnetReport = System.currentTimeMillis();
	                }	                 
	            }     
	        }  else if (event == afterClockEvent) {
	            
	            // Each plain clock event records its time from the source and adds one to the
	            // count that gates the clock report.
	            lastClockEvent =  source.getDateDelay(event);
	            
	            // count the clock events seen since the job was started
	            jobAfterClockEventCount++;
	            
	            if (classBugs) {
	                System.out.println("FrontEndStatus, afterClockEvent, jobAfterClockEventCount: " + jobAfterClockEventCount );
	            }
	        }
	    }
	}
	
	/**
	 * Synchronized on the class, so concurrent terminations do not both stop the same job. A
	 * failing stop is printed, and the job is dropped anyway. The event count is reset even when
	 * no job exists.
	 */
	public static synchronized void clockJobTerminate() {
	    if (pingClockJob != null) {
	        
	        if (classBugs) {
	            System.out.println("FrontEndStatus, stopping pingClockJob at " + new Date());
	        }
	        
	        numClockJobTerminate++;
	        
	        try {
	            pingClockJob.stop();
	        } catch (Exception e) {
	            System.out.println("pingClockJobStop " + e);
	        }
	            
	        pingClockJob = null;
	    }
	    
	    jobAfterClockEventCount = 0;
	}
	   
	
	// callback pinging a device to get to a front end
	public class GlobalClockEventPing extends AcceleratorDevice implements GenericCallback {

	    private static final long serialVersionUID = -6270563397385512149L;

	    /**
	     * Inner, non-static class, so its callbacks update the clock fields of the front end that
	     * created it in the outer constructor.
	     */
	    public GlobalClockEventPing(DeviceNameIndex dni, int pro) {                                          
	                              
	        super(dni, pro, 0, 0);
	    }


	    /**
	     * Every callback increments clockCount and stores the error. A success records the reading
	     * time and context. With debugging on, errors other than -5871 are printed. Every 100th
	     * callback, such as counts 100 and 200, prints a flood line.
	     */
	    public void reading(WhatDaq daq, int pro, int error, Date ts, CollectionContext rc, double val) {
	        clockCount++;
	        clockError = error;
	        if (error == 0) {
	            lastTevClock = ts;
	            lastTevClockContext = rc;
	        } else if (error != -5871){
	            if (classBugs) {
	                System.out.println("clock ping error for " + name() + " " + AcnetError.acnetHexStatus(error) + " at " + ts);
	            }
	        }
	        
	        if ((clockCount % 100) == 0) {
	            System.out.println("clock ping flood for " + name() + ", error = " + AcnetError.acnetHexStatus(error) + ", count = " + clockCount);
	        }
	    }


	    public void setting(WhatDaq daq, int pro, int error, Date ts, CollectionContext rc, double val) {
	    }


	    public void analogAlarm(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object ai) {
	    }


	    public void digitalAlarm(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object di) {
	    }


	    /**
	     * Maps this status error to success and then handles the status as a reading, as the outer
	     * digitalStatus does.
	     */
	    public void digitalStatus(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc, Object ds) {

	        if (error == -5362) {
	            error = 0;
	        }

	        reading(daq, pro, error, ts, rc, 0);
	      }


	    public void settingComplete(WhatDaq daq, int pro, int error, java.util.Date ts, CollectionContext rc) {
	    }


	    public void ping() {
	    }
	}
	   	
////////////////////////////////////////////////////////
//  Class code ping
//       

	    
    public static void classCodePingJobChange(boolean starting) {
        
        // The watcher is created only when no wake is pending and collection is starting. A
        // pending wake is detached before a new one is made. When stopping, the pending wake is
        // only detached and the field keeps the old event.
        if (classCodePingJobWake == null) {
            if (classCodePingWatcher == null && starting) {
                classCodePingWatcher = new ClassCodePingWatch();
            }
        } else {
            classCodePingJobWake.deleteObserver(classCodePingWatcher);
        }
        
        if (starting) {
            classCodePingJobWake = new DeltaTimeEvent(threeMinutes, false);
            classCodePingJobWake.addObserver(classCodePingWatcher);
        }
    }
    
    public static class ClassCodePingWatch implements DataEventObserver {
        
        public String toString() {
            return("FastTimePlot front-end ping");
        }

        /**
         * One collection pass: it snapshots the parallel lists of nodes and class code devices,
         * reads all class codes, updates each front end's FTP state by position, and then re-arms
         * itself for ten minutes later.
         */
        @SuppressWarnings("unchecked")
        public void update(DataEvent event, DataEvent source) {
            // we fire the class code job every 10 minutes to detect front-end's with bad FTP
            if (event == classCodePingJobWake) {
                
                // Captured once, so every front end updated in this pass gets the same lastFTP,
                // and the elapsed time covers the whole pass.
                Date ts = new Date();
                FrontEndStatus fe = null;
                WhatDaq daq = null;
                List frontEnds;
                List ourDevices;
                List plotClasses;

                numClassCodePingJob++;
                
                if (classBugs) {
                    System.out.println("FrontEndStatus, classCodePing collection");
                }
                
                // The two lists are taken under the ping lock so they match. When there are no
                // devices, the method returns before rescheduling, so no further pass runs until
                // classCodePingJobChange is called again.
                synchronized (DAEStatus.pingLock) {
                    if (DAEStatus.getFrontEndClassCodeDevices().size() == 0) {
                        return;
                    }
                    
                    // get the front ends and class code devices in order so we can track problems
                    
                    frontEnds = DAEStatus.getFrontEndClassCodeNodes();
                    ourDevices = DAEStatus.getFrontEndClassCodeDevices();
                }
                
                // The three lists are walked in step, so they must have the same order and length.
                // If the device or node list runs short, next() throws, the exception is caught
                // below, and that pass is cut short.
                plotClasses = PlotClassCode.getPlotClassCode(ourDevices, true);
                
                try {
                    Iterator<?> ips = plotClasses.iterator();
                    Iterator<?> nps = frontEnds.iterator();
                    Iterator<?> dps = ourDevices.iterator();
                    
                    ClassCode cc = null;

                    while (ips.hasNext()) {
                        cc = (ClassCode)ips.next();
                        daq = (WhatDaq)dps.next();
                        fe = (FrontEndStatus)nps.next();
                        
                        int error = cc.getError();
                        
                        // Success: it stores the FTP and snap codes. If FTP was marked bad, it
                        // flips to good, clears the error and failure count, and logs the change
                        // for the first two transitions only.
                        if (error == 0) {
                            fe.lastFTP = ts;
                            fe.ftpClassCode = cc.getFTP();
                            fe.snapClassCode = cc.getSnap();
                            if (!fe.ftpOk) {
                                System.out.println("FTP good state change for " + fe.name());
                                fe.ftpOk = true;
                                fe.ftpTransitions++;
                                fe.classCodeError = 0;
                                fe.ftpGoingBad = 0;
                                if (fe.ftpTransitions <= 2) {
                                    ftpD98NoToYes.append("\r\n\t\t" + fe.name() + ", at: " + new Date() + ", " + fe.info.getMaintainer());
                                }

                            }
                            
                        } else if (error == fe.classCodeError) {
                            // Repeats of the error that caused the last bad transition only print
                            // under debug, and they do not add to ftpGoingBad.
                            if (classBugs) {
                                if (error == -12543) {
                                    System.out.println("FTP timeout for " + fe.name());
                                } else if (error == -7679 /* bad ping device */) {
                                    System.out.println("FTP bad ping device for " + fe.name());
                                }
                            }
                            
                        } else if (error == -10751) {
                            // This error clears the remembered error without changing ftpOk or the
                            // failure count.
                            fe.classCodeError = 0;
                            
                        } else if (error == -8447 || error == -12543 || error == -7679 /* bad ping device */) {
                            
                            // ftpGoingBad is reset only on a good transition, not by a plain
                            // success, so failures accumulate across passes. For example, fail,
                            // success, fail, fail marks FTP bad on the third failure.
                            fe.ftpGoingBad++;
                            
                            if (fe.ftpGoingBad >= 3) {
                                if (fe.ftpOk) {                     
                                    fe.ftpTransitions++;
                                    System.out.println("FTP bad state change for " + fe.name() + " " + AcnetError.acnetHexStatus(error)); 
                                    // Remembering the error sends later passes with the same code
                                    // to the quiet branch above, so the transition is counted
                                    // once.
                                    fe.classCodeError = error;  
                                    fe.ftpOk = false;
                                    if (fe.ftpTransitions <= 2) {
                                        ftpD98YesToNo.append("\r\n\t\t" + fe.name() + ", at: " + new Date() + ", " + fe.info.getMaintainer());
                                    }
                                }
                            }
                            
                        } else if (error == -7679) {
                            System.out.println("Bad class code ping device " + fe.name() + " " + cc + " " + daq);
                            System.out.println("FTP bad state change for " + fe.name() + " " + AcnetError.acnetHexStatus(error)); 
                            fe.classCodeError = error;  
                            fe.ftpTransitions++;
                            fe.ftpOk = false;
                        } 
                    }
                    
                    // The wake is re-armed inside the try, so an exception during the loop leaves
                    // no new wake registered.
                    classCodePingJobWake.deleteObserver(classCodePingWatcher);
                    
                    classCodePingJobWake = new DeltaTimeEvent(tenMinutes, false);
                    classCodePingJobWake.addObserver(classCodePingWatcher);
                    
                    if (classBugs) {
                        System.out.println("FrontEndStatus, finished ClassCodePing collection");
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // A pass is printed only when it sets a new maximum above 500 ms.
                long elapsedMillis = System.currentTimeMillis() - ts.getTime();
                if (longestClassCodeMillis < elapsedMillis) {
                    longestClassCodeMillis = elapsedMillis;
                    if (longestClassCodeMillis > 500) {
                        System.out.println("FrontEndStatus, classCode elapsedMillis: " + longestClassCodeMillis);
                    }
                }
            }
        }
    }
		
	
	
	//******************************************************************************************************
	//
	//  ACNAUX uptime ping: a front-end that restarted since it was last set alive is declared down
	//
	//******************************************************************************************************
        
   	public class UptimePing implements AcnetReply {
        
        /**
         * pingRequest holds the outstanding request, and isRequestValid accepts a reply only for
         * that exact request object. lastPing starts at creation, so the first request waits a
         * full minute.
         */
        AcnetConnection.AcnetSendRequest pingRequest = null;
        long lastPing = System.currentTimeMillis();
        
        public String toString() {
            return("FrontEndStatus uptime ping");
        }
        
        /**
         * Throttled to one request per 60000 ms, however often readings arrive. For example,
         * readings every 15 s still produce one request per minute.
         */
        public void pingUptime() {
            
            if (System.currentTimeMillis() - lastPing < 60000) {
                return;
            }
            
            lastPing = System.currentTimeMillis();
            
            AcnetMessage am = new AcnetMessage(2);
            am.putNextShort((short)9);
            
            // The request goes to this front end's trunk and node through the engine's shared
            // pinger. If transmission fails, the reference is cleared, so no reply is treated as
            // valid.
            pingRequest = DAEStatus.pinger.acnetSendRequest(fe[0], fe[1],
                    
                    "ACNAUX", am.getMessage(), 2, 0, false, this, true, false, 5000);
            
            if (!pingRequest.transmit()) {
                pingRequest = null;
            }
        }

        /**
         * Clears the pending request. On status 0, it skips a leading int and reads a 6-byte
         * value. If that value is smaller than the milliseconds elapsed since lastSetAlive and the
         * entry is alive, the front end is announced down and marked not alive. It always returns
         * true.
         */
        public boolean replyReceive(AcnetHeader ah, byte[] msg, int msgLength, long roundTripTime) {           
            pingRequest = null;
            if (ah.getStatus() == 0) {
                
                AcnetMessage am = new AcnetMessage(msg, msgLength);
                am.getNextInt();
                long daysUp = am.getNextLong(6);
                
                if (daysUp < (System.currentTimeMillis() - lastSetAlive) && isAlive) {
                    System.out.println("FrontEndStatus, declaring " + info + " down on ACNAUX uptime");
                    pingUptimeDown.append("\r\n\t\t" + name() + ", at: " + new Date() + ", " + info.getMaintainer());
                    numPingUptimeAnnounceDown++;
                    announcingDown();
                    setNotAlive();
                }
            }
            
            return true;
        }

        /**
         * A timeout changes nothing here; pingRequest stays set until a reply arrives or the next
         * request replaces it.
         */
        public boolean replyTimeout(int missCount, long roundTripTime, AcnetConnection.AcnetSendRequest sendRequest) {
            return true;
        }

        public boolean isRequestValid(AcnetConnection.AcnetSendRequest sendRequest) {
            
            if (pingRequest == sendRequest) {
                return true;
            } else {
                return false;
            }
        }

        public String requestDescription() {
            return("FrontEndStatus ACNAUX uptime ping");
        }
    }

	//******************************************************************************************************
	//
	//  debugging and statistics dump
	//
	//******************************************************************************************************

    public static String dumpPools(boolean showAlarms, boolean servicingOnly, boolean showClock, boolean showAll, boolean showPing,
    		boolean showStatistics, boolean showBroadcast, boolean showGets32) {
	    
        // The header line names the optional sections. Each front end's details follow on their
        // own lines, and the engine-wide statistics are appended last when requested.
        StringBuffer sb = new StringBuffer();
	    sb.append("FrontEnds[entries][details][empty][ping][stats][clock/Gets32]:");
        FrontEndStatus fe = null;
	
	    String srca = null;
	    String srpa = null;
	    boolean printFe;
		
		// Without a front-end list, only the header and a short note are returned.
		if (DAEStatus.getFrontEnds() == null) {
		    sb.append("iterate on the hash table");
		    return(sb.toString());
		}
		
		for (int feInd = 0; feInd < DAEStatus.getFrontEnds().length; feInd++) {
		    
		    // print if showAll or neither showPing nor showStatistics
		    if (!showAll && (showStatistics || showPing)) {
		        // For example, with showPing true and showAll false, printFe is false, so only
		        // servicing front ends print their line and ping details.
		        printFe = false;
		    } else {
		        printFe = true;
		    }

		    fe = DAEStatus.getFrontEnd(feInd);

            // This compact path applies only to servicing front ends when servicingOnly is set.
            // Non-servicing ones fall through to the full output below. The histogram line needs
            // at least 5 samples at or above 100 ms; less100 is not counted in that total.
            if (servicingOnly && fe.servicing) {            
                
                int totalGets32Gets = fe.less250 + fe.less500 + fe.less1000 + fe.less2000 + fe.less5000 + fe.less10000 + fe.greater10000;
                
                if (totalGets32Gets >= 5) {
                	sb.append("\r\n" + fe.name + ", " + fe.info.getMaintainer() + ", Gets32Millis<100: " + fe.less100);
                    
                    if (fe.less250 != 0) {sb.append(", <250: " + fe.less250);}
                    if (fe.less500 != 0) {sb.append(", <500: " + fe.less500);}
                    if (fe.less1000 != 0) {sb.append(", <1000: " + fe.less1000);}
                    if (fe.less2000 != 0) {sb.append(", <2000: " + fe.less2000);}
                    if (fe.less5000 != 0) {sb.append(", <5000: " + fe.less5000);}
                    if (fe.less10000 != 0) {sb.append(", <10000: " + fe.less10000);}
                    if (fe.greater10000 != 0) {sb.append(", >10000: " + fe.greater10000);}
                }
                
            } else {
	            if (printFe || fe.servicing) {
	                sb.append("\r\n" + fe.toString());
	            }
	            
	            if (showStatistics) {
	                if (fe.servicing || showAll) {
	                    // Statistics are added for servicing front ends, or for all of them when
	                    // showAll is set.
	                    sb.append(fe.frontEndStats());
	                    srpa = fe.settingPoolStatistics.getReport(false);
		                if (srca != null || srpa != null) {
	                    	printFe = true;
	                    }
	                }
	            }
	            
	            if ((printFe || fe.servicing) && showPing) {
	                sb.append(", alive: " + fe.isAlive + ", lastAlive: " + fe.lastAlive);
	            }
	            
	            if ((printFe || fe.servicing) && showGets32) {
	                if (fe.passedGets32RepetitvePing || fe.neededGets32RepetitvePing ||
	                		fe.passedGets32ClockEventPing || fe.neededGets32ClockEventPing ||
	                		fe.passedGets32StateEventPing || fe.neededGets32StateEventPing || fe.neededGets32StateEventReply) {
	                    
	                    sb.append(", prp: " + fe.passedGets32RepetitvePing + 
	                    		", nrp: " + fe.neededGets32RepetitvePing + 	                    		
	                    		", pcp: " + fe.passedGets32ClockEventPing + 
	                    		", ncp: " + fe.neededGets32ClockEventPing +	                    		
	                    		", psp: " + fe.passedGets32StateEventPing +
	                    		", nsp: " + fe.neededGets32StateEventPing +
	            	            ", nsr: " + fe.neededGets32StateEventReply );
	                }
	                
	            }	            	       
	            		    
                // The same 5-sample threshold applies as above. Below it, a nonzero under-100 ms
                // count is still appended inline.
                int totalGets32Gets = fe.less250 + fe.less500 + fe.less1000 + fe.less2000 + fe.less5000 + fe.less10000 + fe.greater10000;
                
                if (totalGets32Gets >= 5) {
                	sb.append("\r\nGets32Millis<100: " + fe.less100);
                    
                    if (fe.less250 != 0) {sb.append(", <250: " + fe.less250);}
                    if (fe.less500 != 0) {sb.append(", <500: " + fe.less500);}
                    if (fe.less1000 != 0) {sb.append(", <1000: " + fe.less1000);}
                    if (fe.less2000 != 0) {sb.append(", <2000: " + fe.less2000);}
                    if (fe.less5000 != 0) {sb.append(", <5000: " + fe.less5000);}
                    if (fe.less10000 != 0) {sb.append(", <10000: " + fe.less10000);}
                    if (fe.greater10000 != 0) {sb.append(", >10000: " + fe.greater10000);}
                    
                } else if (fe.less100 > 0) {
                    sb.append(", Gets32Millis<100: " + fe.less100);
                }
                
                if (srca != null) { sb.append(srca); }
                if (srpa != null) { sb.append(srpa); }
                
                // Cleared so one front end's setting report is not appended to the next.
                srca = null;
                srpa = null;
	        }
		}
		
		sb.append("\r\n");
		
		if (showStatistics) {
		    sb.append("\r\n" + reportStatistics());
		}
		
    return(sb.toString());
	}
	
	public static void dumpPingStats() {
	    
	    // Writes one line per servicing front end that has ping counts: operational nodes in the
	    // first pass and non-operational ones in the second. The %14.14s format pads or truncates
	    // names to exactly 14 characters. The writer is closed at the end.
	    PrintWriter pw = Monitor.daePrintWriter("stats", "PingStatistics_" + DAEStatus.getLocalEngine().name());
	    FrontEndStatus fe = null;
	    Formatter formatter = null;
	    boolean operational = true;
			
		if (DAEStatus.getFrontEnds() == null) {
		    pw.println("dumpPingStats: no front-ends");
		
		} else {
			
			for (int loop = 0; loop < 2; loop++) {
				
				if (loop == 1) {
					operational = false;
					pw.println("\r\nAnd the non-operational nodes\r\n");
				}
				
				for (int feInd = 0; feInd < DAEStatus.getFrontEnds().length; feInd++) {
					
					fe = DAEStatus.getFrontEnd(feInd);
					
					if (!fe.servicing || fe.isOperational != operational) {
						continue;
					}
					
					if (fe.numPingIsAlive == 0 && fe.numPingNotAlive == 0) {
						continue;
					}
					
					formatter = new Formatter(new StringBuilder());
					
					formatter.format("%14.14s subnet: %3d switch: %25s alive: %9d notAlive: %9d tardy: %9d restart: %5d on1st: %5d", 
							fe.name, fe.subnet, fe.getNetworkSwitch(), fe.numPingIsAlive, fe.numPingNotAlive, 
							fe.numPingReplyTardy, fe.numPingRestartTimeout, fe.numPingRestart1st);
					
					pw.println(formatter.toString());
				}
			}
		}
		
		pw.close();
	}
	
	/**
	 * Queues the offset to the client logger when one exists, then adds it to the histogram. It
	 * returns true only the first time a bucket at or above 100 ms gets a sample. For example, 300
	 * lands in less500 and returns true on its first occurrence, while 50 never returns true.
	 */
	public boolean logGets32CollectionTimestampError(long datedMillis) {
	    boolean firstError = false;
	    
	    if (clientLoggingGets32Item != null) {
	        clientLoggingGets32Item.queue("X:" + serviceName, new Date(), datedMillis);
	    }
	    
	    if (datedMillis < 100 /* millis */) {
	        less100++;
	        
	    } else if (datedMillis < 250) {
	        less250++;
	        if (less250 == 1) {firstError = true;}
	        
	    } else if (datedMillis < 500) {
	        less500++;
	        if (less500 == 1) {firstError = true;}
	        
	    } else if (datedMillis < 1000) {
	        less1000++;
	        if (less1000 == 1) {firstError = true;}
	        
	    } else if (datedMillis < 2000) {
	        less2000++;
	        if (less2000 == 1) {firstError = true;}
	    
	    } else if (datedMillis < 5000) {
	        less5000++;
	        if (less5000 == 1) {firstError = true;}
	        
	    } else if (datedMillis < 10000) {
	       less10000++;
	       if (less10000 == 1) {firstError = true;}
	       
	    } else {
	        greater10000++;
	        if (greater10000 == 1) {firstError = true;}
	    }
	    
	    return firstError;
	}
	
	/**
	 * Cycle and reply timestamp errors are accepted and ignored.
	 */
	public void logGets32CycleTimestampError(long cycleDateMillis) {
	}
	
	public void logGets32ReplyTimestampError(long replyDateMillis) {
	}


	public static void setClassBugs(boolean classBugs) {
		FrontEndStatus.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * Builds an indented multi-line block for one front end. The lines with counters appear only
	 * when their counters are nonzero.
	 */
	public String frontEndStats() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("\r\n\t" + name + ": ");
		sb.append("operational: " + isOperational);		
		sb.append(", alive: " + isAlive);
		sb.append(", clockOk: " + clockOk);
		sb.append(", ftpOk: " + ftpOk);
		sb.append(", pinging: " + pinging);
		
		if (suppressPing) { sb.append(", suppressPing");}
		if (suppressClockPing) { sb.append(", suppressClockPing");}
		if (suppressBigSave) { sb.append(", suppressBigSave"); }
		
		sb.append("\r\n\t" + name + ": ");
		sb.append("ftpClassCode: " + ftpClassCode);
		sb.append(", snapClassCode: " + snapClassCode);
				
		if (clockGoingBad != 0) { sb.append(", clockGoingBad: " + clockGoingBad); }
		if (clockGoingGood != 0) { sb.append(", clockGoingGood: " + clockGoingGood); }
		if (ftpGoingBad != 0) { sb.append(", ftpGoingBad: " + ftpGoingBad); }

		// Error codes are shown as the low 16 bits in hex, so -1 prints as "ffff".
		if (pingError != 0) { sb.append(", pingError: " + Integer.toHexString(pingError & 0xFFFF)); }
		if (clockError != 0) { sb.append(", clockError: " + Integer.toHexString(clockError & 0xFFFF)); }
		if (classCodeError != 0) { sb.append(", classCodeError: " + Integer.toHexString(classCodeError & 0xFFFF)); }
		
		if (numPingErrors != 0 || numPingGoingDead != 0 || numPingGoingAlive != 0) {
			sb.append("\r\n\t" + name + ": ");
			sb.append("pingErrors: " + numPingErrors);
			sb.append(", goingDead: " + numPingGoingDead);
			sb.append(", goingAlive: " + numPingGoingAlive);
		}
		
		if (numPingIsAlive != 0 || numPingNotAlive != 0) {
			sb.append("\r\n\t" + name + ", ");
			sb.append("subnet: " + subnet);
			sb.append(", pingAlive: " + numPingIsAlive);
			sb.append(", notAlive: " + numPingNotAlive);
			sb.append(", pingTardy: " + numPingReplyTardy);
			sb.append(", pingRestart: " + numPingRestartTimeout);
			sb.append(", 1st: " + numPingRestart1st);
		}
		
		if (clockNotedGoingBad != 0 || clockNotedGoingGood != 0) {
			sb.append("\r\n\t" + name + ": ");
			sb.append("ftpTransitions: " + ftpTransitions);
			sb.append(", clockTransitions: " + clockTransitions);
			sb.append(", notedGoingBad: " + clockNotedGoingBad);
			sb.append(", notedGoingGood: " + clockNotedGoingGood);
		}
		
		sb.append("\r\n\t" + name + ": ");
		sb.append("lastTevClock: " + lastTevClock);
		sb.append(", lastFTP: " + lastFTP);
		
		sb.append("\r\n\t" + name + ": ");
		sb.append("alarmer: " + alarmer);
		sb.append(", clockCount: " + clockCount);

		return(sb.toString());
		
	}
	
	/**
	 * Writing the ping statistics file is a side effect of every report. The report count is
	 * incremented before the text is built, so it includes the current call.
	 */
	public static String reportStatistics() {
        
        dumpPingStats();
		numReportStatistics++;
    
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nFrontEndStatus statistics:");
        
        if (numStartBroadcastPools != 0) {  sb.append("\r\n\t" + "numStartBroadcastPools: " + numStartBroadcastPools); }
        if (numStartBroadcastPoolsJobError != 0) {  sb.append("\r\n\t" + "numStartBroadcastPoolsJobError: " + numStartBroadcastPoolsJobError); }
        if (numStopBroadcastPools != 0) {  sb.append("\r\n\t" + "numStopBroadcastPools: " + numStopBroadcastPools); }
        if (numStopBroadcastPoolsError != 0) {  sb.append("\r\n\t" + "numStopBroadcastPoolsError: " + numStopBroadcastPoolsError); }
        if (numClockSampledEvent != 0) {  sb.append("\r\n\t" + "numClockSampledEvent: " + numClockSampledEvent); }
        if (numClockNoStopDeltaTime != 0) {  sb.append("\r\n\t" + "numClockNoStopDeltaTime: " + numClockNoStopDeltaTime); }
        if (numClockPreviousStop != 0) {  sb.append("\r\n\t" + "numClockPreviousStop: " + numClockPreviousStop); }
        if (numClockJobStart != 0) {  sb.append("\r\n\t" + "numClockJobStart: " + numClockJobStart); }
        if (numClockJobTerminate != 0) {  sb.append("\r\n\t" + "numClockJobTerminate: " + numClockJobTerminate); }
        if (numClockJobStartError != 0) {  sb.append("\r\n\t" + "numClockJobStartError: " + numClockJobStartError); }
         if (numClassCodePingJob != 0) {  sb.append("\r\n\t" + "numClassCodePingJob: " + numClassCodePingJob); }
        if (clockD98NoToYes.length() > 0) { sb.append("\r\n\t" + "clockD98NoToYes: " + clockD98NoToYes.toString()); }
        if (clockD98YesToNo.length() > 0) { sb.append("\r\n\t" + "clockD98YesToNo: " + clockD98YesToNo.toString()); }
        if (ftpD98NoToYes.length() > 0) { sb.append("\r\n\t" + "ftpD98NoToYes: " + ftpD98NoToYes.toString()); }
        if (ftpD98YesToNo.length() > 0) { sb.append("\r\n\t" + "ftpD98YesToNo: " + ftpD98YesToNo.toString()); }
        if (pingUptimeDown.length() > 0) { sb.append("\r\n\t" + "pingUptimeDown: " + pingUptimeDown.toString()); }
        if (numPingUptimeAnnounceDown != 0) { sb.append("\r\n\t" + "numPingUptimeAnnounceDown: " + numPingUptimeAnnounceDown); }
        if (numReportStatistics != 0) {  sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics); }
        if (lastClearedStatistics != null)   {  sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics); }
        if (specialBuffer != null) { sb.append("\r\n\t" + "specialBuffer: " + specialBuffer); }

        sb.append("\r\n");
        return(sb.toString());
    }
	
	/**
	 * Fresh buffers replace the old ones. numReportStatistics and specialBuffer are left
	 * untouched.
	 */
	public static void clearStatistics() {
		
        lastClearedStatistics = new Date();
        
        numStartBroadcastPools = 0;
        numStartBroadcastPoolsJobError = 0;
        numStopBroadcastPools = 0;
        numStopBroadcastPoolsError = 0;
        numClockSampledEvent = 0;
        numClockNoStopDeltaTime = 0;
        numClockPreviousStop = 0;
        numClockJobStart = 0;
        numClockJobTerminate = 0;
        numClockJobStartError = 0;
        numClassCodePingJob = 0;
        clockD98NoToYes = new StringBuffer();
        clockD98YesToNo = new StringBuffer();
        ftpD98NoToYes = new StringBuffer();
        ftpD98YesToNo = new StringBuffer();
        pingUptimeDown = new StringBuffer();
        numPingUptimeAnnounceDown = 0;
	}
	
    /**
     * The map reference is stored as given and replaces any earlier map.
     */
    protected static void establishIpNameToNetworkSwitchMap(Map<String,String> map) {
        FrontEndStatus.ipNameToNetworkSwitch = map;
    }
    
    /**
     * Returns an empty string when no map is set, and null when the node's address has no entry.
     * Any exception, such as a missing address, is printed, and the result stays an empty string.
     */
    public String getNetworkSwitch() {
    	
        String ns = "";
        
        if (ipNameToNetworkSwitch == null) {
            return ns;
        }
        
        InetAddress inet = AcnetNodeTables.getInetAddress((short)info.getTrunk(), (short)info.getNode());
        
        try {
            ns = ipNameToNetworkSwitch.get(inet.getHostAddress().toString());
            
        } catch (Exception e) {
            System.out.println("FrontEndStatus, getNetworkSwitch: " + e);
            System.out.println("\tinfo: " + info + ", inet: " + inet);
            if (inet != null) {
                System.out.println("\tinet.getHostAddress(): " + inet.getHostAddress());
            }
        }
        
        return(ns);
    }
    
    /**
     * Returns the distinct, sorted switch names from the map, skipping null values. With no map,
     * the iterator is empty.
     */
    public static Iterator<String> getNetworkSwitches() {
    	
        String networkSwitch = null;
        TreeSet<String> ts = new TreeSet<String>();
        
        if (ipNameToNetworkSwitch == null) {
            return ts.iterator();
        }
        
        Iterator<String> ipNames = ipNameToNetworkSwitch.values().iterator();
        
        if (ipNames != null) {
            
            while (ipNames.hasNext()) {
                networkSwitch = ipNames.next();
                if (networkSwitch != null) {
                    ts.add(networkSwitch);
                }
            }
        }
        
        return ts.iterator();
    }
    
    /**
     * Picks live front ends that use Gets32, have at least one alive reading (lastAlive set), and
     * are not open access clients.
     */
    public static AcceleratorDevicesItem doesGets32NotOacAndAlive() {
    	
    	AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
    	FrontEndStatus fe = null;
    	
    	for (Enumeration<FrontEndStatus> eFEs = findHash.elements(); eFEs.hasMoreElements(); ) {
    		fe = eFEs.nextElement();
    		
    		if (!fe.doesGetsSets32()) {
    			continue;
    		}
    		
    		if (!fe.isAlive()) {
    			continue;
    		}
    		
    		if (fe.lastAlive == null) {
    			continue;
    		}
    		
    		 // check if this is an OpenAccessClient
    		if (fe.getAcnetNodeInfo().isOpenAccessClient()) {
            	continue;
            }
			
    		adi.addDevice(fe);
    	}
    	
    	return(adi);
    }
    
    /**
     * Picks live front ends that do not use Gets32 and have an alive reading. Open access clients
     * are included. As a side effect, it calls setDatabaseGetsSets32(true) on each selected node's
     * info.
     */
    public static AcceleratorDevicesItem doesNotGets32MayBeOacAndAlive() {
    	
		AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
		FrontEndStatus fe = null;
		
		for (Enumeration<FrontEndStatus> eFEs = findHash.elements(); eFEs.hasMoreElements(); ) {
			fe = eFEs.nextElement();
		
			if (fe.doesGetsSets32()) {
				continue;
			}
			
			if (!fe.isAlive()) {
				continue;
			}
			
			if (fe.lastAlive == null) {
				continue;
			}
		
			fe.getAcnetNodeInfo().setDatabaseGetsSets32(true);
			adi.addDevice(fe);
		}

		return(adi);
	}
    
    /**
     * Builds and starts a local client logging job. The item is assigned before the job starts, so
     * if start throws, the item stays set and later timestamp errors are still queued to it.
     */
    protected static void establishGets32Logger() {
        
        try {
        
            DaqUser user = DaqWho.getEngineDaqUser("ClientLogging");
            ClientLoggingSource logSource = new ClientLoggingSource();
            ClientLoggingDisposition logDisposition = new ClientLoggingDisposition("Estats");
            clientLoggingGets32Item = new ClientLoggingItem(false, logDisposition);                         
            DataEvent loggingDataEvent = new DefaultDataEvent();                                            
            DaqJobControl loggingDaqJobControl = new DaqJobControl();
            DaqJob loggingJob = new DaqJob(logSource, logDisposition, clientLoggingGets32Item, loggingDataEvent, user, loggingDaqJobControl);        
            loggingJob.setLocalJob();
          
            // start it
            loggingJob.start();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The primary engine as assigned by get, with no failover applied, unlike getDAE.
     */
    protected DAEStatus dae() {
        return dae;
    }
    
    /**
     * Without consolidated engines this is always true, since getDAE returns the primary. With
     * consolidated engines it becomes false once failover selects the backup.
     */
    public boolean isPrimaryDAE() {
        if (dae == getDAE()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Taken from serviceInfo at get time; dumpPingStats uses it to split the output into its two
     * passes.
     */
    protected boolean isOperational() {
        return isOperational;
    }
    
}
