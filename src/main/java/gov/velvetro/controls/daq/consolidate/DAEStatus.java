/*
 * Tracks the liveness of the data acquisition engines (DAEs) and front end nodes in the cluster
 * and keeps this engine's heartbeat work in step with it. A factory keyed on trunk and node hands
 * out one DAEStatus per node. monitor() takes the engine and front end arrays, builds the front
 * end ping job in frontEndPingJob() and the engine neighbor list in enginePingList(), and
 * subscribes the local instance to state events and timers. update() turns those events into alive
 * flags, observer notices and stateChange() calls, which rebuild the ping work and pool
 * consolidation. pingDAE() sends engine heartbeats, and the reply callbacks count consecutive good
 * or bad answers before announcing an engine up or down.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.AcnetNodeStatusItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.util.ShutdownObserver;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *  DAEStatus to monitor the status of all Monitor client front 
 *  ends and other distributed Monitor engines.
 *  
 * DAEStatus.java
 *
 */
public class DAEStatus implements AcnetReply, DataEventObserver, ShutdownObserver {
    /**
     * Used only by NoPingFrontEndUp.update for its debug warning.
     */
    private static final Logger logger = Logger.getLogger(DAEStatus.class.getName());

    /**
     * Registry behind get(): the key is trunk shifted left eight bits ORed with node, so trunk
     * 0x09 node 0x2A gives 0x092A. The constructor inserts each new instance, and its one-time
     * static setup synchronizes on this table.
     */
    private static Hashtable<Integer, DAEStatus> findHash = new Hashtable<Integer, DAEStatus>(200);

    /**
     * Created lazily on the first frontEndPingJob() call and reused for every later ping job.
     */
    private static DaqUser pingUser = null;    // data pool user for front end ping
    
    /** pingLock held while building ping jobs.
     */
    protected static Date pingLock;

    /**
     * Opened in the constructor only when Monitor.isEngine() is true. pingDAE() sends every engine
     * heartbeat through it, and classShutdown() disconnects it and sets it back to null.
     */
    protected static AcnetConnection pinger = null;    // Acnet connection for heart beat pings

    /**
     * Ordered ring of engines. enginePingList(), engineDownAnnouncement() and getBackup() walk it
     * forward from an index and wrap to zero, so the order decides who pings whom.
     */
    private static DAEStatus[] engines = new DAEStatus[0];           // all the Monitor engines in the facility
    /**
     * Every front end handed to monitor(). frontEndPingJob(), the reports and clockReport() all
     * scan this array.
     */
    private static FrontEndStatus[] frontEnds = new FrontEndStatus[0];     // all the front end nodes in the facility
    /**
     * Set when a constructed instance matches the local trunk and node, or lazily by
     * getLocalEngine(). Event observers are registered on this instance.
     */
    private static DAEStatus localEngine = null;        // this engine
    /**
     * Stays -1 until configureLocalEngine() finds this engine in the array it is given. While it
     * is -1, enginePingList() returns an empty list and engineDownAnnouncement() does nothing.
     */
    private static int localEngineIndex = -1;           // index into engines array of this engine

    /**
     * Holds the FrontEndStatus objects this engine pings. frontEndPingJob() swaps in a new vector
     * on each build and compares against the previous one to find front ends that moved to another
     * DAE.
     */
    private static Vector<Serializable> frontEndPingList = new Vector<Serializable>();    // devices/nodeinfo of front end entities to ping for heartbeat
    /**
     * Holds the clockPing entry of each pinged front end that does not suppress clock pings. It is
     * rebuilt with each ping job.
     */
    private static Vector<Serializable> frontEndClockPingList = new Vector<Serializable>();        // devices/nodeinfo for heatbeat that support Tevatron clock
    
    /** clockItem supports Acnet multicast of Tevatron clock to front end nodes that Monitor pings
     */
    private static volatile AcceleratorDevicesItem clockItem = null;         // clock ping job for Monitor eligible front ends
    /**
     * Holds the same FrontEndStatus entries as frontEndPingList after conflicts are removed. It is
     * used to build classCodeItem.
     */
    private static Vector<Serializable> frontEndClassCodePingList = new Vector<Serializable>();    // front ends to ping to get class code
    /**
     * Aliased to frontEndClassCodePingList after each build, so the two names refer to one vector.
     * Its entries line up index for index with frontEndClassCodeDevices.
     */
    private static Vector<Serializable> frontEndClassCodeNodes = new Vector<Serializable>();  // front end nodes corresponding to ping devices
    /**
     * WhatDaq list resolved from classCodeItem. Position i matches the front end at position i of
     * frontEndClassCodeNodes.
     */
    private static Vector<Serializable> frontEndClassCodeDevices = new Vector<Serializable>(); // devices for ping service to return class code

    /** classCodeItem supports the classCodePingJob from the accelerator service that initializes
     * Monitor ping-able front ends
     */
    private static volatile AcceleratorDevicesItem classCodeItem = null;     // class code ping job
    /**
     * Incremented together with lastUpdateException each time update() catches an exception.
     */
    private static int numUpdateExceptions = 0;     // number of times update threw an exception parsing an event
    private static Exception lastUpdateException = null; // context for the last update exception
    /**
     * These five counters are zeroed at the start of every frontEndPingJob() pass, so they
     * describe only the most recent build.
     */
    private static int numStoppedServices = 0;
    private static int numAddedServices = 0;
    private static int primaryPings = 0;
    private static int alternatePings = 0;
    private static int noPings = 0;

    /**
     * The running heartbeat job. Each rebuild stops it, waits for it to finish and clears it
     * before the replacement starts.
     */
    private static DaqJob pingJob = null;              // data pool job for heartbeat pings    
    /**
     * Turns on the extra System.out tracing found throughout this class.
     */
    private static boolean classBugs = false;          // print additional debug messages
    
    /** true=>can use alternate pingable devices for heartbeat 
     */
    private static boolean pingAlternateDevices = true;
    
    /** frontEnds, in no particular order, for which Monitor
     * will save big data blocks to the local host pool file system.
     */
    private static Vector<FrontEndStatus> bigPing = new Vector<FrontEndStatus>(500);
    /**
     * monitor() sets this flag and the first frontEndPingJob() pass clears it, so bigPing is
     * filled once per monitor() call.
     */
    private static boolean bigPingBuild = true;        // production says to rebuild bigSave pool
    
    /** DAE events for front end state announcements
     */
    private static DataEvent feUp;           
    private static DataEvent feSd;
    private static DataEvent feSu;
    private static DataEvent feDn;    
    
    /**
     * Created in monitorEngines() from device names that depend on Monitor.isTestConfiguration().
     * update() handles them after the front end events.
     */
    private static DataEvent daeDn;
    private static DataEvent daeUp;
    private static DataEvent daeSd;
    private static DataEvent daeSu;

    /** periodicWake triggers re-evaluation of engine status and resetting front end ping
     */
    private static DataEvent periodicWake = null;// periodic wakeup to monitor engine, datapool liveness

    /** slowDaeUp is time of last still up message of this engine
     */
    private static Date slowDaeUp;

    /** engineNeighbors are the engines this engine pings for liveness state
     */
    private static Vector<DAEStatus> engineNeighbors = new Vector<DAEStatus>();
    /**
     * Copied from AcnetNodeTables during the first construction. The constructor and
     * getLocalEngine(p) compare against these two values.
     */
    private static int localTrunk;
    private static int localNode;
    
    /** noPingFrontEndUpEvent monitors front ends that lack heartbeat 
     * ping events but are assigned to this DAE to service. They can transition
     * alive when this DAE may not have detected the state into this engine; for
     * example, the highest priority engine to lack heartbeat pings would not received
     * front end state change notifications.
     */
    private static DeltaTimeEvent noPingFrontEndUpEvent = new DeltaTimeEvent(2*60*1000);

    /**
     * Starts false. When true, frontEndPingJob() treats every pass as changed and rebuilds the job
     * even with identical membership.
     */
    private static boolean forcePingChanges = false;       // force new ping job at least every interval to service Acnet connect failures
    
    /** refreshFrontEndPingEvent periodically refreshes the front end ping job.
     */
    private static DeltaTimeEvent refreshFrontEndPingEvent = new DeltaTimeEvent(20*60*1000, false);

    /** noPingFrontEndUpPool contains front ends that can transition up
     * while association with the local DAE but lack heartbeat pings 
     */
    private static List<FrontEndStatus> noPingFrontEndUpPool = new LinkedList<FrontEndStatus>();
    
    /** noPingFrontEndUp, the process that implements a monitor on
     * the noPingFrontEndUpPool
     */
    private static NoPingFrontEndUp noPingFrontEndUp = null;
    
    /**
     * Node information from the database for the engine this instance represents.
     */
    private AcnetNodeInfo info;
    /**
     * Starts true. update() flips it on DAE state events, and replyReceive and replyTimeout read
     * it to decide whether an announcement is due.
     */
    private boolean isAlive = true;
    /**
     * Set by a shutdown state event and cleared by the up, down and startup events. While it is
     * true, replyReceive needs extra good replies before announcing up.
     */
    private boolean shuttingDown = false;
    private int shuttingDownButAliveCount = 0;

    /**
     * Time of the last transition of each kind, plus a counter per kind. dumpPools prints the ones
     * with nonzero counters.
     */
    private Date lastUpTransition = null;
    private Date lastOkTransition = null;
    private Date lastNotUpTransition = null;
    private Date lastShutdownTransition = null;
    private int isNotUpCount = 0;
    private int isUpCount = 0;
    private int isOkCount = 0;
    private int shutdownCount = 0;
    /**
     * Trunk and node each masked to their low byte, for getDAETrunkNode().
     */
    private short[] daeTrunkNode;
    /**
     * At most one heartbeat is outstanding. isRequestValid() accepts replies only for this
     * request, and the reply or timeout callback clears it.
     */
    private AcnetConnection.AcnetSendRequest pingRequest = null;

    /**
     * Consecutive bad and good heartbeat results. Each one resets the other, and stateChange()
     * zeros both.
     */
    private int goingBad = 0;
    private int goingGood = 0;    
    /**
     * Set true in the constructor when this is the local engine and its name matches the literal.
     * doLogClockErrors() reports it.
     */
    private boolean logClockErrors = false;        // set for the DUE09 engine
    private boolean sentMemoryComplaint = true;      // sent memory emergency

    /**
     * This counter and the ones below are printed by reportStatistics() when nonzero and zeroed by
     * clearStatistics().
     */
    private static int numFEPingJobBuild = 0;
    private static int numPingDAECancel = 0;
    private static int numPingDAE = 0;
    private static int numPingDAESendRequestError = 0;
    private static int lastPingDAESendRequestError = 0;
    private static int numNeighborPingDAE = 0;
    private static int numDAEStillUp = 0;
    private static int numDAEStillNotUp = 0;
    private static int numFEIsAlive = 0;
    private static int numFEIsNotAlive = 0;
    private static int numDAEIsNotAlive = 0;
    private static int numDAEIsUp = 0;
    private static int numDAEShuttingDown = 0;
    private static int numDAEIsOk = 0;
    private static int numUnexpectedState = 0;
    private static int numReannouncingDownDAE = 0;
    private static int numReannouncingDownFE = 0;
    private static int numEnginePingListBuild = 0;
    private static int numUnknownFE = 0;
    private static int numClientDAEStateChange = 0;
    private static int numPingRequestReply = 0;
    private static int numPingRequestReplyBadStatus = 0;
    private static int numPingRequestTimeout = 0;
    /**
     * Text of the conflicts found in the last ping job build, listing each front end and its
     * WhatDaq. Reset to empty at the start of each conflict scan.
     */
    private static String lastSuppressPingConflict = null;
    private static int numRefreshFrontEndPingEvent = 0;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = new Date();
    
    /** simpleDAEStatus prints a single line every minute when created by simpleStatus().
     */
    private static SimpleDAEStatus simpleDAEStatus = null;

    /**
     * Private: instances come only from get(), which checks the registry first so that each trunk
     * and node gets at most one instance.
     */
    private DAEStatus(AcnetNodeInfo p) {
        info = p;
        // Example: trunk 0x0A, node 0x05 gives the key 0x0A05, the same key that get() computes.
        Integer h = new Integer(p.getTrunk() << 8 | p.getNode());
        findHash.put(h, this);
        daeTrunkNode = new short[2];
        // Masking keeps only the low byte, so the short values stay in the range 0 to 255.
        daeTrunkNode[0] = (short)(p.getTrunk() & 0xFF);
        daeTrunkNode[1] = (short)(p.getNode() & 0xFF);
        // A null pinger marks uninitialized static state. The lock keeps two concurrent
        // constructions from both running this setup.
        synchronized (findHash) {
            if (pinger == null) {
                slowDaeUp = new Date();
                // The local trunk and node must be set before the comparison below, which is why
                // this setup comes first.
                short[] tn = AcnetNodeTables.getLocalTrunkNode();
                localTrunk = tn[0];
                localNode = tn[1];
                pingLock = new Date();
                noPingFrontEndUp = new NoPingFrontEndUp();
                // pinger is only opened on engine processes. Other processes keep a null pinger
                // and never ping.
                if (Monitor.isEngine()) {
                    pinger = AcnetInterface.connect("PINGER");
                }
            }
        }

        // Decides whether this instance stands for the local engine, by comparing against the
        // values set just above on the first construction.
        if (p.getTrunk() == localTrunk && p.getNode() == localNode) {
            localEngine = this;
            // A local engine announces itself down on creation, and stays that way until
            // announcingUp() is called.
            if (AcnetInterface.isUp() && Monitor.isEngine()) {
                localEngine.info.nodeAnnouncement(AcnetNodeInfo.DAE_ANNOUNCING_DOWN);
            }
            if (p.getName().trim().equals("DUE09")) {
                logClockErrors = true;
            }
        }
    }
    
    /** get gets a DAEStatus from the factory for known DAEStatus instances,
     * creating a new one if none is known.
     */
    public static DAEStatus get(AcnetNodeInfo p) {
        // A null node gives null instead of a new instance.
        if (p == null) {
            return null;
        }
        // Same key as the constructor, so a repeated call for one node returns the instance that
        // is already registered.
        Integer h = new Integer(p.getTrunk() << 8 | p.getNode());
        DAEStatus st = findHash.get(h);
        if (st != null) {
            return st;
        }
        return new DAEStatus(p);
    }
    

    /** isLocal indicates this engine is the local engine 
     */
    public boolean isLocal() {
        // Compares identity with the static localEngine. Because get() hands out one instance per
        // node, identity is enough.
        if (this == localEngine) return true;
        return false;
    }

    /** isLocalConsolidator indicates this engine is this DAE 
     * or maps into this engine because it is on the same host
     */
    public boolean isLocalConsolidator() {
        // getLocalEngine(info) returns get(info), which is this same instance, when this node
        // shares a host with the local engine. So a co-hosted engine also counts as local.
        if ((this == localEngine) || (this == DAEStatus.getLocalEngine(this.info)))
            return true;
        return false;
    }

    /** isAlive indicates if this server is an alive member of the Monitor DAE cluster
     */
    public boolean isAlive() {
        return isAlive;
    }

    /** get static entity for this engine
     */
    public static DAEStatus getLocalEngine() {
        // Resolved lazily. A trunk and node of -1/-1 means no local node is known, and then null
        // is returned without caching.
        if (localEngine == null) {
            short[] s = AcnetNodeTables.getLocalTrunkNode();
            if (s[0] == -1 && s[1] == -1) {
                return null;
            }
            localEngine = DAEStatus.get(AcnetNodeInfo.get(s[0], s[1]));
        }
        return localEngine;        
    }

    /** Get the local engine in the space to which p belongs;
     * if p is on the same host as the local engine, the entry for p is returned.
     */
    public static DAEStatus getLocalEngine(AcnetNodeInfo p) {
        // Starts from the local engine and switches to p's own instance when p is on the same host
        // as the local trunk and node.
        DAEStatus st = getLocalEngine();
        if (AcnetNodeTables.areSameHost(localTrunk, localNode, p.getTrunk(), p.getNode()))
            st = DAEStatus.get(p);
        if (classBugs) {
            System.out.println("DAEStatus, getLocalEngine("+p+") returning "+st);
        }
        return st;
    }

    /** getLocalEngineNodeInfo() returns the pertinent node information; this engine's 
     * entry in the database.
     */
    public static AcnetNodeInfo getLocalEngineNodeInfo() {
        // Needs a local engine: if getLocalEngine() returns null, this throws
        // NullPointerException.
        return getLocalEngine().info;
    }

    /** configureLocalEngine picks off this engine's entry in the list of known engines s
     * for the table entry information 
     */
    static void configureLocalEngine(DAEStatus[] s) {
        // Searches by identity. If the local engine is absent from s, localEngineIndex keeps its
        // old value, -1 at first.
        DAEStatus loc = getLocalEngine();
        for (int i = 0; i < s.length; i++) {
            if (loc == s[i]) {
                localEngineIndex = i;
                break;
            }
        }
    }
   
    /** hasFrontEndResponsibility, true if this engine consolidates for front ends.
     */
    public boolean hasFrontEndResponsibility() {
        return info.isConsolidatingFrontEnd();
    }

    /** getDAE returns the static instance of the DAEStatus for the indicated
     * entity, or null on failure.
     */
    public static DAEStatus getDAE(int trunk, int node) {
        try {
            // Linear scan of the engine ring first. A miss falls back to the factory, so a node
            // outside the ring still gets an instance, or null if AcnetNodeInfo.get gives none.
            for (int i = 0; i < engines.length; i++) {
               if (engines[i].info.getNode() == node && engines[i].info.getTrunk() == trunk)
                    return engines[i];
            }
            return DAEStatus.get(AcnetNodeInfo.get(trunk, node));
        }
        catch (Exception e) {
            // Any exception, for example from a null slot in engines, is logged and turned into a
            // null result.
            System.out.println("DAEStatus getDAE for trunk: "+Integer.toHexString(trunk)+", node: "+Integer.toHexString(node)+", engines: "+engines);
            return null;
        }
    }

    /** getDAE by name returns the static instance for the known engines.
     */
    public static DAEStatus getDAE(String name) {
        // Exact match on the stored name with no trimming. Returns null if no engine in the ring
        // has that name.
        for (int i = 0; i < engines.length; i++) {
            if (engines[i].info.getName().equals(name)) return engines[i];
        }
        return null;
    }

    /** static method getBackup get a DAE suitable for backup when the DAE this class
     * represents is not alive.
     */
    static DAEStatus getBackup(int engIndex) {
        // bi is the slot just before engIndex, wrapping to the end of the ring. An empty ring
        // makes bi -1 and returns null.
        int bi = engIndex - 1;
        int i = engIndex;
        if (bi < 0) {
            bi = engines.length - 1;
        }
        if (bi < 0) {
            return null;
        }
        // Walks forward from engIndex and stops before bi. Example with 4 engines and engIndex 2:
        // bi is 1, slots 2, 3 and 0 are checked, and the first alive one is returned.
        while (i != bi) {
            if (engines[i].isAlive) {
                return engines[i];
            }
            i += 1;
            if (i >= engines.length) {
                i = 0;
            }
        }
        // When the loop ends, i equals bi, so this returns the slot before engIndex if that one is
        // alive. Otherwise it falls back to engIndex itself.
        if (engines[bi].isAlive) {
            return engines[i];
        }
        return engines[engIndex];
    }

    /** monitor sets up ping events for the multi-back-end DAE system. It needs the
     * all the engines and all the front ends.
     */
    static void monitor(DAEStatus[] daes, FrontEndStatus[] feStatus) {
        // Debug line that prints the two array lengths one after the other with no separator,
        // using 0 for a null array.
        if (classBugs) {
            StringBuffer sb = new StringBuffer();
            sb.append("DAEStatus, monitor; daes: ");
            if (daes == null) sb.append(Integer.toString(0));
            else sb.append(Integer.toString(daes.length));
            if (feStatus == null) sb.append(Integer.toString(0));
            else sb.append(Integer.toString(feStatus.length));
            System.out.println(sb);
        }
        // Forces the next ping job pass to append to bigPing again.
        bigPingBuild = true;
        engines = daes;
        frontEnds = feStatus;
        // Front ends come before engines, so the ping job exists before the neighbor list and
        // state events do. localEngine must already be set or this throws.
        localEngine.monitorFrontEnds();
        localEngine.monitorEngines();
    }
        
    /** SimpleDAEStatus prints a status line every minute.
     */
    static class SimpleDAEStatus implements DataEventObserver {
        /**
         * Registers on a 60 s DeltaTimeEvent, so update() prints one status line per minute for a
         * standalone DAE.
         */
        public SimpleDAEStatus() {
            new DeltaTimeEvent(60*1000).addObserver(this);            
        }
        
        public void update(DataEvent singleMin, DataEvent ourNextMin) {    
            printDAEStatus(ourNextMin.getDate(), "standalone DAE");
        }
    }

    /** simpleStatus starts the standalone status messages.
     */
    static void simpleStatus() {
        // Replaces any earlier printer. The earlier one stays registered with its own timer.
        simpleDAEStatus = new SimpleDAEStatus();
   }
    
    public static void setClassBugs(boolean classBugs) {
        DAEStatus.classBugs = classBugs;
    }
    
    public static boolean isClassBugs() {
        return DAEStatus.classBugs;
    }
    
    private static long megFree = 0;
    private static long megTotal = 0;
    /**
     * Measures the heap in megabytes by shifting right 20 bits, for example 1610612736 >> 20 =
     * 1536. It keeps the results in megFree and megTotal, which update() and report() read later.
     */
    private static void printDAEStatus(Date d, String msg) {
        long mils = System.currentTimeMillis();
        megFree = Runtime.getRuntime().freeMemory() >> 20;
        megTotal = Runtime.getRuntime().totalMemory() >> 20;
        System.out.print("DAEStatus, still up at "
                +d+", free: "+megFree+", total: "+megTotal+", in: "+(System.currentTimeMillis()-mils)+" ms");
        // The suffix is printed only for a non-empty message. Passing null prints just the status.
        if (msg != null && !msg.equals("")) {
            System.out.print(" : "+msg);
        }
        System.out.println();
    }

    /** update() handles the periodic wakeups and the front end and DAE state events.
     */
    public void update(DataEvent triggeredBy, DataEvent de) 
    {
    	// Dispatches by event identity: the refresh timer first, then the periodic wake, and then
    	// everything else is handled as a front end or DAE StateEvent.
    	if (classBugs)
    		System.out.println("DAEStatus update " + triggeredBy);
        try {
            if (triggeredBy == refreshFrontEndPingEvent) 
            {
            	if (classBugs)
            		System.out.println("Periodic refreshFrontEndPingEvent");
                numRefreshFrontEndPingEvent++;
                // Rebuilds the ping job. frontEndPingJob() returns early if nothing changed and
                // forcePingChanges is off.
                frontEndPingJob();            //refreshes the ping job when it otherwise would not rebuild
                return;
            }
            if (triggeredBy == periodicWake) 
            {
                // Only an engine that consolidates for front ends pings its neighbors and sends up
                // messages. Any other engine only prints status once a minute.
                if (localEngine.hasFrontEndResponsibility()) 
                {
                    Enumeration e = engineNeighbors.elements();
                    while (e.hasMoreElements()) 
                    {
                        // Each neighbor, including this engine, which heads the list, gets one
                        // heartbeat per 15 s tick. pingDAE() cancels a request still pending from
                        // the previous tick.
                        numNeighborPingDAE++;
                        ((DAEStatus) e.nextElement()).pingDAE();
                    }
                    // 59800 ms lets the fourth 15 s tick qualify even with a little jitter, so the
                    // block below runs about once a minute.
                    if ((de.getDate().getTime()-slowDaeUp.getTime()) > 59800) 
                    {
                        // The observer is the local instance, so this is the local engine's own
                        // flag. A dead-marked engine only counts the tick.
                        if (isAlive) 
                        {
                            numDAEStillUp++;
                            slowDaeUp = de.getDate();
                            printDAEStatus(de.getDate(), null);
                            // Re-announces this engine up every minute while it believes itself
                            // alive.
                            isUp();

                            String mach = getLocalEngineNodeInfo().getName().trim();
                            // Sends the memory alert and pool dump only when the heap total
                            // exceeds 1360 MB and sentMemoryComplaint is false. Setting the flag
                            // afterwards keeps the alert from repeating.
                            if (megTotal > 1360 && !sentMemoryComplaint 
                                    && (!(mach.equals("DPE09") || mach.equals("DCE08")) 
                                    || (megTotal > 800))) 
                            {
                                Monitor.alertEngineMail("MemoryComplaint, "+megTotal+", "+megFree, "made a dump file");
                                try {
                                    // Failure of the dump is logged, but the flag is still set, so
                                    // the alert is not retried.
                                    DataAcquisitionSupport.localFileEnginePools("Memory");
                                } catch (Exception e1) {
                                    System.out.println("DAEStatus, memory complaint "+e1);
                                }
                                sentMemoryComplaint = true;
                            }
                        } 
                        else 
                        {
                            numDAEStillNotUp++;                            
                        }
                    } 
                    else 
                    {
                        if (classBugs) {
                            System.out.println("DAEStatus: time since last up message " + 
                                    (de.getDate().getTime() - slowDaeUp.getTime()));
                        }
                    }
                    return;
                } 
                else 
                {
                    // A non-consolidating engine keeps the same once-a-minute timing, printing
                    // only a status line.
                    if ((de.getDate().getTime()-slowDaeUp.getTime()) > 59800) {
                        slowDaeUp = de.getDate();
                        printDAEStatus(de.getDate(), "no front end responsibility");
                    }
                    return;
                }
            }
            // Any other trigger is assumed to be a StateEvent. A ClassCastException falls to the
            // catch block below and is counted.
            StateEvent de1 = (StateEvent) de;            
            // The announcement text is built from the event's device index and used as a prefix in
            // logs and observer messages.
            String msg = AcnetNodeInfo.announcementToString(AcnetNodeInfo.stateDeviceIndexToAnnouncement(de1.deviceIndex()));
            int state = de1.state();
            int trunkNode = de1.state();
            // The low byte is the node and the next byte is the trunk. Example: 0x0A05 gives trunk
            // 0x0A and node 0x05.
            int n = trunkNode & 0xFF;
            int t = (trunkNode >> 8) & 0xFF;
            if (triggeredBy == feUp || triggeredBy == feSu || 
                    triggeredBy == feDn || triggeredBy == feSd) 
            {
                // Looks the front end up by trunk and node. An unknown node is counted and logged,
                // and its state is ignored.
                FrontEndStatus fet = FrontEndStatus.get(t, n, 0);
                if (fet == null) 
                {
                    numUnknownFE++;
                	System.out.println("DAEStatus, unknown fe state transition: " + 
                            "" + Integer.toHexString(trunkNode & 0xFFFF) +
                            ", state: " + state);
                    return;
                }
                if (triggeredBy == feUp || triggeredBy == feSu) 
                {
                    // A repeated up or startup event for a front end already alive is ignored, so
                    // observers and pools hear each transition once.
                    if (fet.isAlive()) 
                    {
                        return;
                    }
                    System.out.println("DAEStatus, "+msg+", fe: "+fet);
                    // Marked alive before observers are told and before DaqPool.frontEndUp
                    // restarts its acquisition, so both see the new state.
                    fet.setIsAlive();
                    AcnetNodeStatusItem.informFrontEndStatusObservers(fet, 
                    		fet.isOperational(), msg+fet.name(), new Date());
                    
                    numFEIsAlive++;
                	System.out.println("Marking front end up: " + fet.name());
                    DaqPool.frontEndUp(fet);
                    return;
                } 
                else if (triggeredBy == feDn || triggeredBy == feSd) 
                {
                    if (classBugs)
                        System.out.println("DAEStatus, down fe was "+fet);
                    // A down or shutdown event for a front end already dead is ignored.
                    if (!fet.isAlive()) 
                    {
                    	return;
                    }
                    numFEIsNotAlive++;
                    fet.setNotAlive();
                    AcnetNodeStatusItem.informFrontEndStatusObservers(fet, 
                    		fet.isOperational(), msg+fet.name(), new Date());
                    
                	System.out.println("Marking front end down: " + fet.name());
                    return;
                }
            }                

            // Any event that is not a front end event is treated as a DAE event for the engine at
            // t/n.
            DAEStatus dae = getDAE(t,n);
            if (dae == null) {
                numClientDAEStateChange++;
                System.out.println("Unknown DAE state change, DAE trunk: 0x"
                        +Integer.toHexString(t&0xff)+", node: 0x"
                        +Integer.toHexString(n&0xff)+", state: "+state);
                return;
            }
            // DAE down: ignored if the engine is already dead. The pools served by that engine are
            // collected before the flag flips and are then handed to stateChange().
            if (triggeredBy == daeDn) {                    // DAE down
                if (dae.isAlive == false) {
                    return;
                }
                System.out.println("DAEStatus, "+msg+", dae: "+dae);
                List<DaqPool> l = DaqPool.poolsToDAE(dae);
                numDAEIsNotAlive++;
                dae.shuttingDown = false;
                dae.isAlive = false;
                dae.lastNotUpTransition = new Date();
                dae.isNotUpCount++;
                AcnetNodeStatusItem.informDAEStatusObservers(dae, true, msg+dae.name(), new Date());
                stateChange(dae, l);
            } else if (triggeredBy == daeUp) {
                if (dae.isAlive) {
                    return;
                }
                System.out.println("DAEStatus, "+msg+", dae: "+dae);
                numDAEIsUp++;
                dae.shuttingDown = false;
                dae.isAlive = true;
                dae.lastUpTransition = new Date();
                dae.isUpCount++;
                AcnetNodeStatusItem.informDAEStatusObservers(dae, true, msg+dae.name(), new Date());
                // After the engine is back, stateChange reconsolidates its pools, and the down
                // announcement pass re-announces dead engines after this one without touching the
                // engine coming up.
                stateChange(dae, DaqPool.poolsToDAE(dae));
                engineDownAnnouncement("daeIsUpWasDead", dae);
            } else if (triggeredBy == daeSd) {
                System.out.println("DAEStatus, "+msg+", dae: "+dae);
                List<DaqPool> l = DaqPool.poolsToDAE(dae);
                dae.shuttingDownButAliveCount = 0;
                dae.shuttingDown = true;
                numDAEShuttingDown++;
                dae.lastShutdownTransition = new Date();
                dae.shutdownCount++;
                dae.isAlive = false;
                AcnetNodeStatusItem.informDAEStatusObservers(dae, true, msg+dae.name(), new Date());
                // The local engine's own shutdown updates its flags but skips the ping and pool
                // rebuild.
                if (dae == localEngine) {
                    System.out.println("Saw this engine's shutdown event");
                    return;
                }
                stateChange(dae, l);
            } else if (triggeredBy == daeSu) {
                if (dae.isAlive) {
                    return;
                }
                System.out.println("DAEStatus, "+msg+", dae: "+dae);
                numDAEIsOk++;
                dae.isAlive = true;
                dae.shuttingDown = false;
                dae.lastOkTransition = new Date();
                dae.isOkCount++;
                AcnetNodeStatusItem.informDAEStatusObservers(dae, true, msg+dae.name(), new Date());
                stateChange(dae, DaqPool.poolsToDAE(dae));
                engineDownAnnouncement("daeStartUp", dae);
            } else {
                numUnexpectedState++;
                System.out.println("Unexpected StateEvent to AcnetNodeInfo"+triggeredBy+daeUp);
            }            
        } catch (Exception e) {
            // Every exception is counted and kept for reportStatistics() instead of propagating to
            // the event source.
            numUpdateExceptions++;
            lastUpdateException = e;
            System.out.println("DAEStatus, update exception: "+e);
            e.printStackTrace();
        }
    }
    
    /** stateChange reports an interesting event regarding the DAE status
     * and reconfigures the engine ping and front end ping lists
     * for the changed DAE and DaqPool instances.
     */
    public void stateChange(DAEStatus engine, List<DaqPool> pools) {
        // Zeroing both counters restarts the heartbeat thresholds for the changed engine, so
        // earlier replies do not carry over.
        engine.goingBad = 0;
        engine.goingGood = 0;
        System.out.println("Engine stateChange for "+engine+
                " with fe responsibility "+engine.hasFrontEndResponsibility()
                +" and likewise this engine "+localEngine.hasFrontEndResponsibility());
        // Skipped only when the changed engine is the local one and it is now dead. Any other
        // change rebuilds the front end ping job, pool consolidation and neighbor list.
        if (engine != localEngine || engine.isAlive) {
            frontEndPingJob();
            DaqPool.consolidationChange(pools);
            engineNeighbors = enginePingList();
            System.out.println("New ping list for "+engine);
        }
    }

    /** announceUp to the control system this DAE is again alive
     */
    static void announcingUp() {
        // Does nothing when there is no local engine.
        if (localEngine != null) {
            localEngine.info.nodeAnnouncement(AcnetNodeInfo.DAE_ANNOUNCING_UP);
        }
    }
    
    /** announcingDown indicates this engine is shutting down
     */
    static void announcingDown() {
    	if (localEngine != null) {
            System.out.println("DAEStatus announcing DAE shutdown");
            localEngine.info.nodeAnnouncement(AcnetNodeInfo.DAE_ANNOUNCING_DOWN);
        }
    }
    
    /** isDown() causes Acnet to enqueue a DAE annoucement that
     *this engine is no longer plausibly alive in the Monitor Management
     *runtime.
     */
    public void isDown() {
    	// Announces this instance's node, which need not be the local one: the heartbeat callbacks
    	// and engineDownAnnouncement call it on neighbors to announce them down.
    	info.nodeAnnouncement(AcnetNodeInfo.DAE_IS_DOWN);
    }
    
    /** isUp() causes Acnet to enqueue a DAE annoucement that 
     * this engine is once againg up
     */
    public void isUp() {
    	// Used both for the local engine's per-minute announcement and to announce a neighbor back
    	// after good heartbeats.
    	info.nodeAnnouncement(AcnetNodeInfo.DAE_IS_UP);
    }

    /** enginePingList builds the list of engines this engine pings for heartbeat:
     * this engine followed by the next engines up to and including the first alive one.
     */
    private static Vector<DAEStatus> enginePingList() 
    {
        numEnginePingListBuild++;
        Vector<DAEStatus> v = new Vector<DAEStatus>();
        
        // An engine missing from the ring has no neighbors to ping.
        if (localEngineIndex == -1) {
            System.out.println("Returning empty enginePingList as this is not a DAE frontEndfrontEnd");
            return v;
        }

        // The list starts with this engine and then adds following engines, wrapping around, up to
        // and including the first alive one. Example with 5 engines, local index 1, engine 2 dead
        // and engine 3 alive: the result is [1, 2, 3].
        int i = localEngineIndex;            // find engines to ping, start at next in list
        v.add(engines[i]);
        for (int j = 0; j < engines.length; j++) {
            i += 1;
            if (i >= engines.length)
                i = 0;
            // If no other engine is alive, the walk stops on returning to this engine and the list
            // holds the whole ring.
            if (i == localEngineIndex) break;
            if (v.size() == 0) 
            {
                System.out.println("Primary ping responsibility for " + engines[i]);
                v.addElement(engines[i]);
                if (engines[i].isAlive)
                    return v;
            } 
            else 
            {
                System.out.println("Backup ping responsibility for " + engines[i]);
                v.addElement(engines[i]);
                if (engines[i].isAlive)
                    return v;
            }
        }
        return v;
    }

    // engineDownAnnouncement re-announces down the engines following this one up to the first alive one,
    // and the down front ends this engine services.
    private static void engineDownAnnouncement(String type, DAEStatus engineComingUp) {
        // Needs a ring position and a live local engine. A shutting-down engine sends no
        // announcements.
        if (localEngineIndex == -1) {
            return;
        }
        if ((localEngine != null) && !localEngine.isAlive) {
            return;   // send no messages when shutting down
        }
        int i = localEngineIndex;
        // Walks forward from this engine and re-announces down every dead engine until it reaches
        // an alive one. Example: local 0, engines 1 and 2 dead, engine 3 alive gives announcements
        // for 1 and 2.
        for (int j = 0; j < engines.length; j++) {
            i += 1;
            if (i >= engines.length)
                i = 0;
            // The engine that just came up is skipped, not treated as the stopping point, because
            // its flag is already true but its peers may still be dead.
            if ((engineComingUp != null) && (engines[i] == engineComingUp)) {
                continue;                               // skip check for this engine, he's booting up
            }
            if (i == localEngineIndex) break;
            if (engines[i].isAlive) {
                break;
            }
            numReannouncingDownDAE++;
            System.out.println("Reannouncing down DAE, "+type+" "+engines[i]+", engineComingUp: "+engineComingUp);
            engines[i].isDown();
        }
        if (classBugs) {
            System.out.println("DAEStatus, engineDownAnnouncement, why: "+type+", engineComingUp: "+engineComingUp);
        }
        // Also re-announces down each dead front end assigned to this engine.
        for (i = 0; i < frontEnds.length; i++) {
            if (frontEnds[i].getDAE() == localEngine && !frontEnds[i].isAlive()) {
                frontEnds[i].isDown();
                numReannouncingDownFE++;
                if (classBugs) {
                    System.out.println("Reannouncing down FE "+frontEnds[i]);
                }
            }
        }
    }

    //frontEndPingJob() is called when front end arrive or depart from service
    private static void frontEndPingJob() {            // data pool to ping front end
        // Becomes true when any front end starts or stops being serviced here. Without a change,
        // and with forcePingChanges off, the pass ends early.
        boolean changed = false;

        // Builds are serialized on pingLock because refresh timer, periodic wake and state events
        // can all trigger one.
        synchronized (pingLock) 
        {
            numFEPingJobBuild++;
            if (localEngine.hasFrontEndResponsibility() || localEngine.info.isOpenAccessHost()) {
                System.out.println("Building new frontEndPingJob for "+localEngine);
            }
            if (pingUser == null) {
                DaqWho.getEngineDaqUser("Unspecified");
                pingUser = DaqWho.getEngineDaqUser("FrontEndPing");
            }

            int otherDae = 0;
            // These are static fields reset here, so reportStatistics() shows the numbers for the
            // last pass only.
            numStoppedServices = 0;                // static counters, local to this method
            numAddedServices = 0;
            primaryPings = 0;
            alternatePings = 0;
            noPings = 0;
            // The previous job and list are kept to stop the old job and to spot front ends that
            // left this engine's list.
            DaqJob oldPingJob = pingJob;
            Vector<Serializable> oldFrontEndPingList = frontEndPingList;
            frontEndPingList = new Vector<Serializable>();
            DaqJobControl pingControl;

            if (frontEnds == null) {
                System.out.println("DAEStatus.frontEndPingJob(): frontEnds is null!!");
                return;
            }

            for (int i = 0; i < frontEnds.length; i++) 
            {
                // Out-of-service and obsolete front ends are skipped entirely: they are not
                // counted, not serviced and not pinged.
                if ((frontEnds[i].getAcnetNodeInfo().isOutOfService())
                        || (frontEnds[i].getAcnetNodeInfo().isObsolete())) 
                {
                    continue;
                }
                // An open access client whose host entry is not a front end client gets clock
                // pings suppressed. A lookup failure is printed and the scan goes on.
                if (frontEnds[i].getAcnetNodeInfo().isOpenAccessClient()) {
                    try {
                        OpenAccessClient oac;
                        oac = OpenAccessHost.getClient(frontEnds[i].getAcnetNodeInfo().toString());
                        if ((oac != null) && (oac.isFrontEndClient() == false)) {
                            if (classBugs) {
                                System.out.println("FrontEndStatus, suppress clock ping "+oac);
                            }
                            frontEnds[i].suppressClockPing = true;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } 
                else 
                {
                    try {
                        // A Labview front end not listed as a Tevatron clock node also gets clock
                        // pings suppressed.
                        if (frontEnds[i].getAcnetNodeInfo().getSoftwareType().equals("Labview")) {
                            if (!frontEnds[i].getAcnetNodeInfo().isTevatronClockNode()) {
                                if (classBugs) {
                                    System.out.println("FrontEndStatus, suppress clock ping for Labview "+frontEnds[i].getAcnetNodeInfo());
                                }
                                frontEnds[i].suppressClockPing = true;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(frontEnds[i]);
                        e.printStackTrace();
                    }
                }
                // Only during the first pass after monitor(): front ends with a nonzero device
                // index, without suppressed pings, and either without service support or with a
                // nonzero service id join bigPing.
                if (bigPingBuild) 
                {
                    if ((!frontEnds[i].supportsServices() || 
                    		frontEnds[i].getServiceId() != 0) && 
                    		(frontEnds[i].getDeviceIndex() != 0) &&  
                    		(!frontEnds[i].suppressPing)) 
                    {
                        bigPing.addElement(frontEnds[i]);
                    } 
                }
                // A front end owned by another engine is handled one of three ways: if this engine
                // was servicing it, servicing stops; if it was only in the old ping list, that
                // counts as a change; otherwise it is counted in otherDae.
                if (frontEnds[i].getDAE() != localEngine) 
                {
                    if (frontEnds[i].servicing) 
                    {
                        numStoppedServices++;
                        frontEnds[i].servicing = false;
                        changed = true;
                        if (Monitor.isBroadcastPools()) {
                            frontEnds[i].stopBroadcastPools();
                        }
                        // A front end that was serviced without pings was being watched by
                        // noPingFrontEndUp, so it is taken out of that pool.
                        if (!frontEnds[i].pinging) {
                            noPingFrontEndUp.deleteFrontEnd(frontEnds[i]);
                        }
                        continue;
                    }
                    if ((oldFrontEndPingList != null) && 
                            oldFrontEndPingList.contains(frontEnds[i])) 
                    {    // belongs to another DAE now
                        numStoppedServices++;
                        changed = true;
                        continue;
                    }
                    otherDae++;
                    continue;
                } 
                else 
                {
                    // From here on the front end belongs to this engine. first marks the pass on
                    // which servicing began here.
                    boolean first = false;
                    frontEnds[i].clockCount = 0;
                    if (!frontEnds[i].servicing) {
                        numAddedServices++;
                        first = true;
                        frontEnds[i].servicing = true;
                        changed = true;
                        if (Monitor.isBroadcastPools()) {
                            frontEnds[i].startBroadcastPools();
                        }
                    }
                    // A readable device name other than null or a single space makes it a primary
                    // ping. Such a front end joins the list unless its pings are suppressed.
                    String outstationName = frontEnds[i].getAcnetNodeInfo().getReadableDevice();
                    if (outstationName != null && !outstationName.equals(" ")) 
                    {
                        frontEnds[i].lacksPrimaryPingDevice = false;
                        if (!frontEnds[i].suppressPing) 
                        {
                            primaryPings++;
                            frontEndPingList.addElement(frontEnds[i]);
                            frontEnds[i].pinging = true;
                        }
                    } 
                    else if (!pingAlternateDevices || frontEnds[i].getDeviceIndex() == 0) 
                    {
                        noPings++;
                        frontEnds[i].lacksAlternatePingDevice = true;
                        frontEnds[i].pinging = false;
                        System.out.println("No pingable device for " + frontEnds[i]);
                    } 
                    else 
                    {
                        System.out.println("Adding alternate ping device for "+frontEnds[i]);
                        frontEnds[i].lacksAlternatePingDevice = false;
                        if (!frontEnds[i].suppressPing) {
                            alternatePings++;
                            frontEndPingList.addElement(frontEnds[i]);
                            frontEnds[i].pinging = true;
                        }
                    }
                    // A front end that just started being serviced here but is not pinged joins
                    // the no-ping up monitor, since no heartbeat will report it alive.
                    if (!frontEnds[i].pinging && first) {
                        noPingFrontEndUp.addFrontEnd(frontEnds[i]);
                    }
                    continue;
                }
            }
            bigPingBuild = false;
            System.out.println("Added: "+numAddedServices+
                    ", stopped: "+numStoppedServices
                    +", primary ping: "+primaryPings+
                    ", alternatePing: "+alternatePings+
                    ", noPing: "+noPings+
                    ", otherDAE: "+otherDae+
                    ", changes: "+changed);

            // ClockEventDecoder is told the new primary ping count only when membership changed.
            if (changed) {
                ClockEventDecoder.adjustSleepQueue(primaryPings);
            }
            if (forcePingChanges) {
                changed = true;
            }
            // The empty branches fall through to the rebuild below. Only an unchanged membership,
            // with forcePingChanges off, returns here.
            if (Monitor.doHeartbeatFrontEnds()  &&  (frontEndPingList.size() != 0  ||  
                    oldFrontEndPingList != null && oldFrontEndPingList.size() != 0) && changed) {
                ;
            } 
            else if (changed == false) 
            {
                if (classBugs) {
                    System.out.println("DAEStatus, no ping changes, so returning");
                }
                return;        // no changes
            }
            else {
                ;
            }
            try {
                // The old job is stopped, awaited and cleared before the next job exists.
                // oldPingJob becomes null only if all three calls succeed.
                if (oldPingJob != null) {
                    oldPingJob.stop();
                    oldPingJob.waitForCompletion();
                    oldPingJob.clearReferences();
                    oldPingJob = null;
                }
            } catch (Exception e1) {
                System.out.println("DAEStatus frontEndPingJob.stop failed "+e1);
                e1.printStackTrace();
            }
            // With no front end to ping, the clock and class code lists and items are cleared when
            // something changed. The job-change notices with true at the end are skipped by this
            // return.
            if (frontEndPingList.size() == 0) 
            {            // no new ping job
                if (changed) 
                {
                    frontEndClockPingList = new Vector<Serializable>();        // reset them all
                    frontEndClassCodePingList = new Vector<Serializable>();
                    frontEndClassCodeDevices = new Vector<Serializable>();
                    frontEndClassCodeNodes = new Vector<Serializable>();
                    FrontEndStatus.clockEventJobChange(false);            // clear the clock event observation list
                    FrontEndStatus.classCodePingJobChange(false);            // clear the classCodePing observation list
                    clockItem = null;
                    classCodeItem = null;
                }
                return;
            }

            // Each pinged front end is resolved to a WhatDaq. A count that differs is only logged,
            // and the conflict scan below pairs entries by index up to dq.size().
            AcceleratorDevicesItem item = new AcceleratorDevicesItem(frontEndPingList);        // get ping devices
            Vector dq = item.whatDaqs(0, null, null);
            if (dq.size() != frontEndPingList.size()) {
                System.out.println("FrontEndPingList wanted "+frontEndPingList.size()+" but got "+dq.size());
            }
            List<FrontEndStatus> l = new LinkedList<FrontEndStatus>();        // look for conflicts and eliminate them

            lastSuppressPingConflict = new String();
            FrontEndStatus f;
            for (int i = 0; i < dq.size(); i++) {
                WhatDaq w = (WhatDaq) dq.elementAt(i);
                f = (FrontEndStatus) frontEndPingList.elementAt(i);
                // A ping device is accepted when its trunk/node equals the front end's, either
                // host table reports the same host, or the device's trunk and node are both 0. Any
                // other pairing is a conflict.
                if (!((w.getTrunk() == f.trunk())
                        && (w.getNode() == f.node())
                        || (AcnetNodeTables.areSameHost(w.getTrunk(), 
                                w.getNode(), f.trunk(), f.node()))
                                || OpenAccessHost.areSameHost(w.getTrunk(), 
                                        w.getNode(), f.trunk(), f.node())
                                        || (w.getTrunk() == 0) && (w.getNode() == 0))) {
                    System.out.println("frontEndPingList conflict "+f+
                            " fes t/n "+f.trunk()+"/"+f.node()+" whatDaq "+w);
                    // A conflicting front end loses ping, clock ping and big save, and goes to the
                    // no-ping up monitor because it will get no heartbeat.
                    f.suppressPing = true;
                    f.suppressClockPing = true;
                    f.suppressBigSave = true;
                    noPingFrontEndUp.addFrontEnd(f);
                    f.pinging = false;
                    l.add(f);
                    lastSuppressPingConflict = lastSuppressPingConflict+f.toString()+", "+w+"\r\n\t";
                }
            }
            if (l.size() != 0) {
                System.out.println("Ping conflicts:\r\n\t"+lastSuppressPingConflict);
                Iterator<FrontEndStatus> it = l.iterator();
                int j;
                while (it.hasNext()) {
                    f = it.next();
                    // Each removal looks up the current index of the front end, so
                    // frontEndPingList and dq stay aligned as entries drop out. item is rebuilt
                    // from the pruned list.
                    j = frontEndPingList.indexOf(f);
                    frontEndPingList.remove(j);
                    dq.remove(j);
                }
                item = new AcceleratorDevicesItem(frontEndPingList);        // get ping devices
            }
            Iterator<Serializable> e = frontEndPingList.iterator();
            frontEndClockPingList = new Vector<Serializable>();
            frontEndClassCodePingList = new Vector<Serializable>();
            // Builds the clock list and class code list from the surviving entries, and restarts
            // each one's lastPingReply at the build time.
            while (e.hasNext()) {
                FrontEndStatus fet;
                fet = (FrontEndStatus) e.next();
                if (!fet.suppressClockPing) frontEndClockPingList.add(fet.clockPing);
                frontEndClassCodePingList.add(fet);
                fet.lastPingReply = new Date();
            }
            // Nodes and class code ping list become the same vector, which keeps them parallel
            // with frontEndClassCodeDevices resolved below.
            frontEndClassCodeNodes = frontEndClassCodePingList;

            // The new ping job runs on a period of 15*1000+1 = 15001 ms.
            DeltaTimeEvent de = new DeltaTimeEvent(15 * 1000 + 1);

            AcceleratorSource source = new AcceleratorSource();
            MonitorChangeDisposition disposition = new MonitorChangeDisposition(false);
            pingControl = new DaqJobControl(null, null, null, true);
            pingJob = new DaqJob(source, disposition, item, de, pingUser, pingControl);
            pingJob.setLocalJob();
            try {
                // This second stop only runs when the first try above failed before oldPingJob was
                // set to null.
                if (oldPingJob != null) {
                    oldPingJob.stop();
                    oldPingJob.waitForCompletion();
                    oldPingJob.clearReferences();
                }
                pingJob.start();
            } catch (Exception e1) {
                System.out.println("DAEStatus frontEndPingJob.stop/start failed "+e1);
                e1.printStackTrace();
            }
            // The clock and class code items, and the class code WhatDaqs, are replaced after the
            // new job starts, still inside the lock.
            clockItem = new AcceleratorDevicesItem(frontEndClockPingList);            
            classCodeItem = new AcceleratorDevicesItem(frontEndClassCodePingList);
            frontEndClassCodeDevices = classCodeItem.whatDaqs(0, null, null);
            System.out.println("clockItem size is "+frontEndClockPingList.size()+", classCodeItem size is "+frontEndClassCodePingList.size());
        }            // mutex lock on frontEndPingList
        // Called outside the lock, after a rebuild with a non-empty list, so FrontEndStatus
        // rebuilds its clock and class code observers from the new items.
        FrontEndStatus.clockEventJobChange(true);
        FrontEndStatus.classCodePingJobChange(true);
    }    // frontEndEvent
        
    // builds the front end ping job and observes front end state events
    private void monitorFrontEnds() {
        // Each call rebuilds the ping job, but the state events and refresh timer are subscribed
        // only on the first call, which feUp being null marks.
        frontEndPingJob();
        if (feUp != null) return;
                 
        // The four front end events are built from four announcement codes with the same other
        // arguments. update() tells them apart by the field each one is stored in.
        feUp = new StateEvent(AcnetNodeInfo.announcementToStateDeviceIndex(3), 0, (byte)4);
        feUp.addObserver(this);
        feDn = new StateEvent(AcnetNodeInfo.announcementToStateDeviceIndex(4), 0, (byte)4);
        feDn.addObserver(this);
        feSd = new StateEvent(AcnetNodeInfo.announcementToStateDeviceIndex(2), 0, (byte)4);
        feSd.addObserver(this);
        feSu = new StateEvent(AcnetNodeInfo.announcementToStateDeviceIndex(1), 0, (byte)4);
        feSu.addObserver(this);
        refreshFrontEndPingEvent.addObserver(this);
    }
    
    /** monitorEngines sets up the periodic wakeup, the engine ping list and
     * the DAE state events.
     */
    private void monitorEngines() {
        // On a repeated monitor() call only the neighbor list is rebuilt, so observers are not
        // registered twice.
        if (periodicWake != null) 
        {
            engineNeighbors = enginePingList();
            System.out.println("monitor engines but once");
            return;
        }
        periodicWake = new DeltaTimeEvent(15 * 1000);
        periodicWake.addObserver(this);
        engineNeighbors = enginePingList();
        
        // The test configuration subscribes to its own set of DAE state devices instead of the
        // production ones.
        if (Monitor.isTestConfiguration()) 
        {
            daeUp = new StateEvent("V:ZDAEUP", (byte)4);
            daeUp.addObserver(this);
            daeDn = new StateEvent("V:ZDAEDN", (byte)4);
            daeDn.addObserver(this);
            daeSd = new StateEvent("V:ZDAESD", (byte)4);
            daeSd.addObserver(this);
            daeSu = new StateEvent("V:ZDAESU", (byte)4);
            daeSu.addObserver(this);
        } 
        else 
        {
            daeUp = new StateEvent("V:DAEUP", (byte)4);
            daeUp.addObserver(this);
            daeDn = new StateEvent("V:DAEDN", (byte)4);
            daeDn.addObserver(this);
            daeSd = new StateEvent("V:DAESD", (byte)4);
            daeSd.addObserver(this);
            daeSu = new StateEvent("V:DAESU", (byte)4);
            daeSu.addObserver(this);
        }
    }
    
    /** toString() is for printing logging messages.
     */
    public String toString() 
    {
        // The local engine's log text adds the sizes of its engine and front end ping lists. Any
        // other engine prints just its name.
        if (this == localEngine) {
            return info + ", "+engineNeighbors.size()+" engines to ping, "+frontEndPingList.size()+" front ends to ping";
        }
        return info.getName();
    }

    // pingDAE ensures no more than one heartbeat request per DAE is outstanding, clearing stale instances of the
    // Acnet send request.
    private void pingDAE() { 
        // A request still pending from the previous tick got neither a reply nor a timeout. It is
        // cancelled so at most one heartbeat per engine is outstanding.
        if (pingRequest != null) {
            numPingDAECancel++;
            pingRequest.cancelAcnetRequest();
            pingRequest = null;
            System.out.println("DAE ping no reply, no timemout, "+this+", count: "+numPingDAECancel);
        }
        numPingDAE++;
        // The request is a four-byte message whose first short is 2. It is sent to the POOLER task
        // on this engine's trunk and node, with this object as the reply handler.
        int outSize = 4;
        AcnetMessage msg = new AcnetMessage(outSize);
        msg.putNextShort((short)2);
        pingRequest = pinger.acnetSendRequest((short)info.getTrunk(), 
                (short)info.getNode(), "POOLER", msg.getMessage(), outSize, 0, false, (AcnetReply)this, true, false, 5000);
        // If transmit fails, the low 16 bits of the status are logged and the request is dropped,
        // so the next tick sends a fresh one.
        if (!pingRequest.transmit()) {
            numPingDAESendRequestError++;
            int stat = pingRequest.getSendRequestStatus();
            lastPingDAESendRequestError = stat;
            System.out.println("PingDAE "+Integer.toHexString(stat & 0xFFFF)+" for "+info);
            pingRequest = null;
        }
        if (classBugs) {
            System.out.println("DAEStatus, pingDAE() "+pingRequest+" for "+info);
        }
    }

    /** replyReceive() handles a heartbeat reply; a bad Acnet status
     * indicates a problem.
     */
    public boolean replyReceive(AcnetHeader ah, byte eventData[], int size, long userInfo) {
        // Any reply clears the outstanding request. A nonzero Acnet status counts as a bad
        // heartbeat and resets the good run.
        numPingRequestReply++;
        if (classBugs) {
            System.out.println("DAE heartbeat request: "+pingRequest+", "+ah);
        }
        pingRequest = null;
        if (ah.getStatus() != 0) {
            numPingRequestReplyBadStatus++;
            goingGood = 0;
            // At five consecutive bad statuses a live engine is announced down. goingBad is not
            // reset here, so every further bad reply repeats the announcement while the engine
            // still counts as alive.
            if (++goingBad >= 5) {
                if (isAlive) {
                    System.out.println("Announcing engine "+info+" down on bad status: "+Integer.toHexString(ah.getStatus() & 0xFFFF));
                    isDown();                     // five bad state messages
                }
            }
            return true;
        }
        goingBad = 0;
        // Three consecutive good replies announce a dead engine back up. While it is shutting
        // down, each good reply from the third on raises the count instead, so the announcement
        // comes on the thirteenth, when the count reaches 11.
        if (++goingGood >= 3) {
            if (!isAlive) {
                if (!shuttingDown || ++shuttingDownButAliveCount > 10) {
                    System.out.println("Announcing engine "+info+" back on line ");
                    isUp();                                  // three good state messages
                    goingGood = 0;
                }
            }
        }
        return true; 
    }
        
    /** replyTimeout indicates a ping timeout from an Acnet heartbeat message
     */
    public boolean replyTimeout(int timeoutCount, long userInfo, AcnetConnection.AcnetSendRequest request) {
        // A timeout counts like a bad status. Once five in a row announce a live engine down,
        // goingBad is zeroed, so five more timeouts are needed before the next announcement.
        if (classBugs) {
            System.out.println("DAEStatus: Acnet reply timeout, number "+timeoutCount+" from "+request);
        }
        numPingRequestTimeout++;
        pingRequest = null;
        goingGood = 0;
        if (++goingBad >= 5) {
            if (isAlive) {
                System.out.println("Announcing engine "+info+" down on timeouts");
                isDown();                            // five bad state messages
                goingBad = 0;
            }
        }
        return true; 
    }

    public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
        // Only the current request is valid, so late answers to a cancelled or replaced request
        // are not counted.
        if (pingRequest == request) return true;
        return false;
    }

    /** requestDescription() is for key request log messages
     */
    public String requestDescription() {
        return "DAEStatus engine ping";
    }
    
    //=============================================================================
    // Clock Detail
    //=============================================================================
    
    private static void sendClockStatusChangeEmail(final FrontEndStatus fe, 
    		boolean failed, long deviceTime) 
    {
    	// The mail is assembled on a new thread so clockReport() does not wait on mail delivery.
    	// The caller checks that lastTevClockContext is a Gets32TimestampContext before calling,
    	// so the cast holds.
    	AcnetNodeInfo info = fe.getAcnetNodeInfo();
    	final String subject = info.getName() + " - Clock marked as " + (failed ? "bad" : "good");
    	
    	// Get the context is was passed with the event
    	Gets32TimestampContext context = (Gets32TimestampContext)fe.lastTevClockContext;	

    	// Copied into a final local so the anonymous Runnable can read the event time.
    	final long evTime = deviceTime;
    	
    	new Thread(new Runnable() {
			@Override
			public void run()
			{
				Thread.currentThread().setName("ClockStatusThread");
				
				// The body lists the maintainer, the event time and the front end's reply,
				// collection and cycle timestamps, each as a date and as raw milliseconds. Any
				// exception while building or sending is dropped silently.
				try {
					String maintainer = info.getMaintainerEmail();
					String msgText = info.feString() + " (" + maintainer + ")" + "\n\n";
					
					// Build context string
					msgText += "Event Time: " + new Date(evTime) + " (" + evTime + ")\n";
					msgText += "FE Reply Time: " + new Date(context.getReplyTimestamp()) + " (" + context.getReplyTimestamp() + ")\n";
					msgText += "FE Collection Time: " + new Date(context.getCollectionTimestamp()) + " (" + context.getCollectionTimestamp() + ")\n";
					msgText += "FE Cycle Time: " + new Date(context.getCycleTimestamp()) + " (" + context.getCycleTimestamp() + ")\n";
					
					TextMessage msg = new TextMessage("clockwatch@mail.example;frontends@mail.example");
					msg.setSubject(subject);
					msg.setMessageText(msgText);
					msg.send();
					
				} catch (Exception e) { }
			}
    	}).start();
    }
    
    //=============================================================================
    // Static Detail
    //=============================================================================
  
    /** clockReport writes out all the healthy and unhealthy Tevatron 
     * clock front ends.
     */
    public static void clockReport() {
        // Only engines that consolidate for front ends write the clock report.
        if (!localEngine.hasFrontEndResponsibility()) 
        {
        	return;
        }
        	
    	try 
    	{
            // On the engine whose name matches this literal, no clock status mail is sent.
            boolean exceptionToRule = false;
            if (DAEStatus.getLocalEngineNodeInfo().getName().trim().equals("DCE07")) 
            {
            	exceptionToRule = true;
            }
            PrintWriter writ = Monitor.daePrintWriter("fe", "TevatronClockPing_"+localEngine.name());
            // All front ends are judged against this one snapshot of the last supercycle clock
            // event time.
            long le = FrontEndStatus.lastClockEvent.getTime();        // record Tevatron clock when this report is built
            writ.println("ClockMulticast: "+new Date(ClockEventDecoder.lastUpdateMillis));            
            writ.println("LastSupercycle: "+FrontEndStatus.lastClockEvent);

            for (int i = 0; i < frontEnds.length; i++) 
            {
                // Runs for every front end, serviced or not, ahead of the health test.
                frontEnds[i].clockCount = 0;        // clear clock tick count for the next client
                AcnetNodeInfo nod = frontEnds[i].getAcnetNodeInfo();
                // Whether a clock change is mailed. It is false on DCE07, for nodes
                // not listed as Tevatron clock nodes, for out of service nodes and when no
                // Gets32TimestampContext was kept.
                boolean mailClockChange = (!exceptionToRule && nod.isTevatronClockNode()) && !nod.isOutOfService() 
                					&& (frontEnds[i].lastTevClockContext instanceof Gets32TimestampContext);
                
                // Judged only if serviced here, alive, last seen alive under 30002 ms ago, and
                // either without service support or with a nonzero service id. All other front
                // ends are left out of the file.
                if ((frontEnds[i].servicing) && (frontEnds[i].isAlive()) 
                        && 
                        ((frontEnds[i].lastAlive != null) &&
                    			((System.currentTimeMillis() - frontEnds[i].lastAlive.getTime()) < 30002)) 
                         && (!frontEnds[i].supportsServices() || frontEnds[i].getServiceId() != 0)) 
                {
                    Date fec = frontEnds[i].lastTevClock;
                    // A clock time within 2000 ms of the supercycle event counts as good. Example:
                    // an event at 1000000 ms and a front end clock at 1001500 ms differ by 1500
                    // and count as good.
                    if (fec != null && Math.abs(fec.getTime() - le) < 2000) 
                    {
                    	frontEnds[i].clockGoingBad = 0;
                    	if (frontEnds[i].isClockOk() == false) 
                    	{
                    		if (frontEnds[i].getAcnetNodeInfo().isTevatronClockNode()) 
                    		{
                    			System.out.println("clockGoingGood: " + 
                                    frontEnds[i].clockGoingGood+", "+frontEnds[i]+
                                    ", eventTime: "+new Date(le)+", feTime: "+
                                    (fec == null ?  "null" : new Date(fec.getTime())));
                    		}
                    		frontEnds[i].clockNotedGoingGood++;
                            // Three consecutive good checks flip a not-OK clock to OK, count a
                            // transition, optionally send mail and restart the run.
                            if (++frontEnds[i].clockGoingGood >= 3) 
                            {
                                frontEnds[i].clockTransitions++;
                                frontEnds[i].setClockOk();

                                if (mailClockChange) {
                                	sendClockStatusChangeEmail(frontEnds[i], false, le); 
                                }
                                
                                frontEnds[i].clockGoingGood = 0;
                                
                                // Up to the first three transitions of a front end not listed as a
                                // clock node are appended to the NoToYes log buffer.
                                if (frontEnds[i].clockTransitions <= 3 && 
                                		!frontEnds[i].getAcnetNodeInfo().isTevatronClockNode()) {
                                	FrontEndStatus.clockD98NoToYes.append( 
                                			"\r\n\t\t"+frontEnds[i].name()+
                                			", at: "+new Date()+", "+frontEnds[i].getAcnetNodeInfo().getMaintainer());
                                }
                            }
                	    }
             	    } 
                    else 
                    {
                        // A mismatch only counts against a clock currently marked OK. Three in a
                        // row mark it not OK.
                        if (frontEnds[i].isClockOk() == true) 
                        {
                        	frontEnds[i].clockGoingGood = 0;
                        	if (frontEnds[i].getAcnetNodeInfo().isTevatronClockNode()) 
	                        {
	                        	System.out.println("clockGoingBad: " + 
	                            		frontEnds[i].clockGoingBad+", "+frontEnds[i]+
	                            		", eventTime: "+new Date(le)+", feTime: "+(fec == null ?  "null"
	                            				: new Date(fec.getTime()))+" @ "+new Date());
	                        }
                            frontEnds[i].clockNotedGoingBad++;
                            if (++frontEnds[i].clockGoingBad >= 3) 
                            {
                                frontEnds[i].setClockNotOk();
                                
                                if (mailClockChange) {
                                	sendClockStatusChangeEmail(frontEnds[i], true, le);
                                }
                                
                                frontEnds[i].clockTransitions++;
                                frontEnds[i].clockGoingBad = 0;                                
                                // Up to the first three transitions of a listed clock node are
                                // appended to the YesToNo log buffer.
                                if (frontEnds[i].clockTransitions <= 3 
                                		&& frontEnds[i].getAcnetNodeInfo().isTevatronClockNode()) {
                                	FrontEndStatus.clockD98YesToNo.append( 
                                			"\r\n\t\t"+frontEnds[i].name()+
                                			", at: "+new Date()+", "+frontEnds[i].getAcnetNodeInfo().getMaintainer());
                                }
                            }
                        }
                    }
                    // Writes one aligned line per judged front end with its clock time, clock
                    // error status and OK flag.
                    writ.println(nodeAlign(frontEnds[i].name())+" "+fec+" "+AcnetError.acnetHexStatus(frontEnds[i].clockError)+", ok: "+frontEnds[i].isClockOk());
                    if (frontEnds[i].isClockOk() == true && !frontEnds[i].getAcnetNodeInfo().isTevatronClockNode())
                        System.out.println(frontEnds[i].name()+" is now supporting Tevatron clock; change the database");
                }            // running
            }
            writ.flush();
            writ.close();
        } catch (Exception e) {
    	    e.printStackTrace();
        }
    }        
    
    /** report writes the front end report of this engine
     */
    static void report(String area, String type) 
    {
        // Does nothing on engines without front end responsibility. Any exception while writing is
        // dropped.
        if (!localEngine.hasFrontEndResponsibility()) 
        {
            return;
        }
        try 
        {
            // The file name ends in the heap totals from the last printDAEStatus() call, for
            // example _1536_412.
            String end = "_"+megTotal+"_"+megFree;
            PrintWriter writ = Monitor.daePrintWriter(area, type+"_"+localEngine.name(), end, 1, 15);
            writ.println(localEngineFrontEndReport());
            writ.println("");
            writ.close();
        } catch (Exception e) {} 
    }
    
    /** localEngineFrontEndReport builds the front end status report of this engine
     */   
    private static String localEngineFrontEndReport() {
        // Sorts every front end into alive or dead, plus a lacking-ping group, serviced ping error
        // group and suppressed group. Each section then prints its names, with upper case for
        // front ends serviced here and lower case for the rest.
        StringBuffer sb = new StringBuffer();

        Enumeration<FrontEndStatus> c;
        FrontEndStatus f;
        Vector<FrontEndStatus> noPing = new Vector<FrontEndStatus>();
        Vector<FrontEndStatus> dead = new Vector<FrontEndStatus>();
        Vector<FrontEndStatus> alive = new Vector<FrontEndStatus>();
        Vector<FrontEndStatus> pingError = new Vector<FrontEndStatus>();
        Vector<FrontEndStatus> suppressed = new Vector<FrontEndStatus>();
        for (int i = 0; i < frontEnds.length; i++) 
        {
        	// alive and dead split the whole array, so every front end lands in exactly one of the
        	// two.
        	if (!frontEnds[i].isAlive()) 
        	{
                dead.addElement(frontEnds[i]);
            } 
        	else 
        	{
                alive.addElement(frontEnds[i]);
            }
        	if (frontEnds[i].lacksPrimaryPingDevice) {
                noPing.addElement(frontEnds[i]);
            } 
        	
        	if (frontEnds[i].servicing && frontEnds[i].pingError != 0) 
        	{
                pingError.addElement(frontEnds[i]);
            }
            
            if (frontEnds[i].suppressPing || 
            		frontEnds[i].suppressClockPing || frontEnds[i].suppressBigSave) 
            {
                suppressed.addElement(frontEnds[i]);
            }
        }
    	
        if (alive.size() != 0) 
        {
            sb.append("\r\n\r\nFront Ends (lower case => other DAE) okay:\r\n");
            c = alive.elements();
            int j = 0;
            while (c.hasMoreElements()) 
            {
            	// The counter wraps after seven names, giving rows of at most seven tab-separated
            	// entries.
            	if (++j > 7) {
            		sb.append("\r\n");
                    j = 1;
                }
                f = c.nextElement();
                
                if (f.servicing) 
                {
                	sb.append("\t"+nodeAlign(f.serviceName()));
                } 
                else 
                {
                	sb.append("\t"+nodeAlign(f.serviceName().toLowerCase()));
                }                    // names out of other DAE
            }
        }
        
        if (noPing.size() != 0) {
        	sb.append("\r\n\r\nFront Ends lacking ping devices:\r\n");
            c = noPing.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                if (++j > 7) 
                {
                	sb.append("\r\n");
                    j = 1;
                }
                f = c.nextElement();
                if (f.servicing) {
                	sb.append("\t"+f.serviceName());
                } 
                else 
                {
                	sb.append("\t"+f.serviceName().toLowerCase());
                }
            }
        }
        
        // The dead front ends go through the shared trouble report, with both the operational and
        // test sections.
        String dt = frontEndTroubleReport(dead, true, true);
        if (dt != null) {
        	sb.append(dt);
        }
        
        if (pingError.size() != 0) 
        {
        	sb.append("\r\n\r\nServiced Front End ping errors:\r\n");
            c = pingError.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                // The ping error and suppressed sections put one front end per line instead of
                // seven per row.
                if (++j > 1) 
                	sb.append("\r\n");
                
                sb.append("\t"+nodeAlign(f.name())+"\t"+AcnetError.acnetHexStatus(f.pingError)+
                		", deviceIndex "+f.getDeviceIndex()+", propertyIndex "+f.getPropertyIndex());
            }
        }
        
        if (suppressed.size() != 0) 
        {
        	sb.append("\r\n\r\nFront Ends with suppressed communication:\r\n");
            c = suppressed.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (++j > 1) 
                	sb.append("\r\n");
                
                sb.append("\t"+nodeAlign(f.name()));
                
                if (f.suppressPing) 
                	sb.append("\tPing");
                
                if (f.suppressClockPing) 
                	sb.append("\tClockPing");
                
                if (f.suppressBigSave) 
                	sb.append("\tBigSave");
            }
        }
        
        if (alive.size() != 0) {
        	sb.append("\r\n\r\nOperational Front Ends (lower case => expected) not supporting Tevatron clock:\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                // Lists operational front ends whose clock is not OK, among those without service
                // support or with a nonzero service id. Lower case marks front ends not listed as
                // Tevatron clock nodes.
                if (f.isOperational() && !f.isClockOk() && 
                		(!f.supportsServices() || 
                				f.getServiceId() != 0)) 
                {
                    if (++j > 7) 
                    {
                    	sb.append("\r\n");
                        j = 1;
                    }
                    if (!f.getAcnetNodeInfo().isTevatronClockNode()) 
                    {
                    	sb.append("\t"+nodeAlign(f.serviceName().toLowerCase()));
                    } 
                    else 
                    {
                    	sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
        
        if (alive.size() != 0) {
        	sb.append("\r\n\r\nOperational Front Ends (lower case => expected)"+
        			" not supporting fast time plot protocol:\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                // Lists operational front ends without a service id whose FTP flag is off. Lower
                // case marks front ends not listed as fast time plot nodes.
                if (f.isOperational() && !f.ftpOk && f.getServiceId() == 0) {
                    if (++j > 7) 
                    {
                    	sb.append("\r\n");
                        j = 1;
                    }
                    if (!f.getAcnetNodeInfo().isFastTimePlotNode()) {
                    	sb.append("\t"+nodeAlign(f.serviceName().toLowerCase()));
                    } 
                    else 
                    {
                    	sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                    
                }
            }
        }
        
        if (alive.size() != 0) {
        	sb.append("\r\n\r\nServiced, operational Front Ends "+
        			"forcing FTP to 15 Hz datapool collection (ping device):\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.isOperational() && f.servicing) 
                {
                    // Serviced operational front ends whose ftpClassCode is one of the five listed
                    // values go in this section.
                    if (f.ftpClassCode == 23 || f.ftpClassCode == 4 
                    		|| f.ftpClassCode == 14 || f.ftpClassCode == 7 || f.ftpClassCode == 17) 
                    {
                        if (++j > 7) 
                        {
                        	sb.append("\r\n");
                            j = 1;
                        }
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
        
        if (alive.size() != 0) {
        	sb.append("\r\n\r\nServiced, operational Front Ends "+
        			"forcing FTP to 1 Hz datapool collection (ping device):\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.isOperational() && f.servicing) 
                {
                    // The 1 Hz section takes the two class codes listed here.
                    if (f.ftpClassCode == 22 || f.ftpClassCode == 6) 
                    {
                        if (++j > 7) 
                        {
                        	sb.append("\r\n");
                            j = 1;
                        }
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
        
        if (alive.size() != 0) 
        {
        	sb.append("\r\n\r\nServiced Front Ends not "+
        	"supporting snapshot on the ping device:\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.servicing && !f.supportsServices()) 
                {
                    // A snapClassCode of 0 puts a serviced front end without service support in
                    // this section.
                    if (f.snapClassCode == 0) 
                    {
                        if (++j > 7) 
                        {
                        	sb.append("\r\n");
                        	j = 1;
                        }
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
        
        if (alive.size() != 0) 
        {
        	sb.append("\r\n\r\nServiced Front Ends responding with pre-1996 protocol:\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.servicing && !f.supportsServices()) {
                    // A serviced front end without service support goes in this section when at
                    // least one class code is nonzero and at least one is below 11. Example: snap
                    // 12 and ftp 5 qualifies, snap 0 and ftp 0 does not.
                    if ((f.snapClassCode != 0 || f.ftpClassCode != 0) && 
                    		(f.snapClassCode < 11 || f.ftpClassCode < 11)) {
                        if (++j > 7) 
                        {
                        	sb.append("\r\n");
                            j = 1;
                        }
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
       
        if (alive.size() != 0) {
            sb.append("\r\n\r\nOperational Front Ends not supporting alarms:\r\n");
            c = alive.elements();
            int j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.isOperational()) {
                    if (!f.alarmer) 
                    {
                        if (++j > 7) {
                            sb.append("\r\n");
                            j = 1;
                        }
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    }
                }
            }
        }
        
        // Lists the engines this one pings, with lower case marking those currently dead.
        if (engineNeighbors != null) 
        {
            sb.append("\r\n\r\nPinging (lower case => down) these engines: ");
            Enumeration<DAEStatus> d;
            DAEStatus de;
            d = engineNeighbors.elements();
            
            while (d.hasMoreElements()) 
            {
                de = d.nextElement();
                
                if (de.isAlive) 
                {
                	sb.append("\t"+nodeAlign(de.info.toString()));
                } 
                else 
                {
                	sb.append("\t"+nodeAlign(de.info.toString().toLowerCase()));
                }
            }
            sb.append("\r\n");
        }
        
        return sb.toString();
    }
    
    /** getDeadFrontEnds returns the service names of the operational and/or test
     * front ends that are not alive.
     */    
    public static List<String> getDeadFrontEnds(boolean operational, boolean test) {
        List<String> l = new LinkedList<String>();
        
        // A dead front end is listed if operational is requested and it is operational, or if test
        // is requested and its status type starts with "Test".
        for (int i = 0; i < frontEnds.length; i++) {
            if ((operational && frontEnds[i].isOperational() ||
                    (test && frontEnds[i].getAcnetNodeInfo().getStatusType().startsWith("Test")))
                    && !frontEnds[i].isAlive()) {
                l.add(frontEnds[i].serviceName());
            }
        }
        return l;
    }
    
    /** frontEndTroubleReport returns a non-null string to print or null
     * if there are no reportable troubles.
     */
    public static String frontEndTroubleReport(boolean operational, boolean test) {
    	// frontEndTroubleReport returns null if there are no front end matches
    	
        if (frontEnds == null) {
            // Returns null before monitor() supplies an array if frontEnds has been set to null.
            // Otherwise it gathers the dead front ends and formats them.
            return null;
        }
        Vector<FrontEndStatus> dead = new Vector<FrontEndStatus>();
        
        for (int i = 0; i < frontEnds.length; i++) 
        {
            if (!frontEnds[i].isAlive()) {
            	dead.addElement(frontEnds[i]);
            }
        }
        return frontEndTroubleReport(dead, operational, test);
    }
    
    /** frontEndTroubleReport returns a broken service status report
     */
    private static String frontEndTroubleReport(Vector<FrontEndStatus> dead, boolean operational, boolean test) {
        // stHdr makes sure each section header is written once, and only when that section has a
        // matching front end. Both sections are empty when nothing matches.
        boolean stHdr = false;
        StringBuffer sb = new StringBuffer();
        
        Enumeration<FrontEndStatus> c = dead.elements();
        FrontEndStatus f;
        int j = 0;
        
        if (operational) 
        {
            while (c.hasMoreElements()) 
            {
            	f = c.nextElement();
            	if (f.isOperational()) 
            	{
                	if (!stHdr) 
                	{
                		stHdr = true;
                		sb.append("\r\n\r\nOperational Front Ends (lower case => other DAE) down:\r\n");
                    }
                	if (++j > 7) 
                	{
                        sb.append("\r\n");
                        j = 1;
                    }
                	if (f.servicing) 
                	{
                        sb.append("\t"+nodeAlign(f.serviceName()));
                	} 
                	else 
                	{
                    	sb.append("\t"+nodeAlign(f.serviceName().toLowerCase()));
                	}
            	}
            }
        }
        if (test) 
        {
        	// The test section restarts both its header flag and its seven-name row counter.
        	stHdr = false;
            c = dead.elements();
            j = 0;
            
            while (c.hasMoreElements()) 
            {
                f = c.nextElement();
                if (f.getAcnetNodeInfo().getStatusType().startsWith("Test")) 
                {
                    if (stHdr == false) {
                    	stHdr = true;
                    	sb.append("\r\n\r\nTest Front Ends (lower case => other DAE) down:\r\n");
                    }
                    if (++j > 7) 
                    {
                    	sb.append("\r\n");
                        j = 1;
                    }
                    if (f.servicing) 
                    {
                        sb.append("\t"+nodeAlign(f.serviceName()));
                    } 
                    else 
                    {
                    	sb.append("\t"+nodeAlign(f.serviceName().toLowerCase()));
                    }
                }
            }
        }
        // Returns null when no section had entries, so callers can skip printing.
        if (sb.length() != 0) 
            return sb.toString();
        return null;
    }
        
    public static void classShutdown(String reason) {
        System.out.println("Starting DAEStatus shutdown");
        
        // With no local engine or ring nothing was set up, so there is nothing to tear down.
        if (localEngine == null || engines == null) 
        {
        	return;
        }
        // Detaches the local engine from the timer and stops the ping job first, so no new builds
        // or heartbeats start during shutdown.
        if (periodicWake != null) 
        	periodicWake.deleteObserver(localEngine);
        
        if (pingJob != null) 
        {
            try 
            {
                pingJob.stop();
                pingJob.clearReferences();
            } 
            catch (Exception e) 
            {
                System.out.println("DAEStatus classShutdown pingJob.stop failed "+e.getMessage());
            }
            pingJob = null;
        }
        // All four front end events are created together, so checking one of them is enough to
        // guard the others.
        if (feDn != null) 
        {
            feUp.deleteObserver(localEngine);
            feSd.deleteObserver(localEngine);
            feSu.deleteObserver(localEngine);
            feDn.deleteObserver(localEngine);
        }
        if (daeDn != null) 
        {
            daeUp.deleteObserver(localEngine);
            daeSd.deleteObserver(localEngine);
            daeSu.deleteObserver(localEngine);
            daeDn.deleteObserver(localEngine);
        }
        
        // Cancels the pending heartbeat of every engine before the down announcement goes out and
        // the connection closes.
        for (int i = 0; i < engines.length; i++) 
        {
        	engines[i].engineShutdown(reason);        	
        }
        
        // The local engine announces itself down before the pinger is disconnected and set to
        // null.
        DAEStatus.announcingDown();    // tell everyone we're shutting down
        if (pinger != null) {
            pinger.disconnect();
            pinger = null;
        }
        System.out.println("DAEStatus shutdown completed");
    }
    
    //engineShutdown is the ShutdownObserver callback; it cancels an outstanding ping request
    public void engineShutdown(String msg) {
        // Cancels this instance's pending heartbeat so no reply or timeout arrives after shutdown.
        if (pingRequest != null) {
            pingRequest.cancelAcnetRequest();
            pingRequest = null;
        }
    }

    /** name refers to the Acnet type name from the database 
     */
    public String name() {
        // Uses the node information's text form, which is also what the reports print.
        return info.toString();
    }
    
    /** getLocalNode returns the Acnet node information of this engine
     */
	public AcnetNodeInfo getLocalNode() {
		return info;
	}

	public static List<DAEStatus> getDeadEngines() 
	{
        // Only engines on the neighbor ping list are checked, so a dead engine beyond the first
        // alive neighbor is not returned.
        List<DAEStatus> l = new LinkedList<DAEStatus>();
        
        if (engineNeighbors != null) 
        {
            Enumeration<DAEStatus> e;
            e = engineNeighbors.elements();
			DAEStatus de;
			
			while (e.hasMoreElements()) 
			{
				de = e.nextElement();
			    if (!de.isAlive) {
			        l.add(de);
			    }
			}
        }
        return l;
	}

    /** getBigPing() returns the static list of all front ends for which any
     * large data pool is fetched.
     */
	public static Vector<FrontEndStatus> getBigPing() {
		// Returns the shared vector itself, which later ping job passes may still append to.
		return bigPing;
	}
    
    public boolean doLogClockErrors() {
		return logClockErrors;
	}
    
    public static String dumpPools(boolean s, boolean d, boolean f, boolean p, boolean e, 
            boolean dStats, boolean x, boolean fe) {
        Enumeration<FrontEndStatus> c;
        StringBuffer sb = new StringBuffer();
        FrontEndStatus f1;
        DAEStatus de;
        sb.append("DAEStatus[entries][details][ping][stats]:");
        // Engine details need both the ring and a neighbor list. The flag e adds the ping list and
        // the per-engine transition history, s adds the serviced and pinged front ends, and fe
        // adds the front end report.
        if (engineNeighbors != null && engines != null) 
        {
            sb.append("\r\nEngines:");
            
            for (int i = 0; i < engines.length; i++) 
            {
            	de = engines[i];
                sb.append(" "+de.info);
                if (!de.isAlive) 
                	sb.append("(down)");
            }
            
            if (e) 
            {
                sb.append("\r\n\tPinging:");
                Enumeration<DAEStatus> pe = engineNeighbors.elements();
                
                while (pe.hasMoreElements()) 
                {
                    de = pe.nextElement();
                    sb.append(" "+de.info);
                    if (!de.isAlive) 
                    	sb.append("(down)");
                }
                if (localEngine != null) 
                	sb.append("\r\n\t"+localEngine.toString());
                
                StringBuffer pr;

                for (int i = 0; i < engines.length; i++) 
                {
                    pr = new StringBuffer();
                    de = engines[i];
                    // An engine appears in the history only if at least one of its transition
                    // counters is nonzero.
                    if (de.shutdownCount != 0) 
                    {
                        pr.append("\r\n\t\tshutdownCount: "+de.shutdownCount+
                        		", "+de.lastShutdownTransition);
                    }
                    if (de.isNotUpCount != 0) 
                    {
                        pr.append("\r\n\t\tisNotUpCount: "+de.isNotUpCount+", "+de.lastNotUpTransition);
                                        
                    }
                    if (de.isUpCount != 0) 
                    {
                        pr.append("\r\n\t\tisUpCount: "+de.isUpCount+", "+de.lastUpTransition);                
                    }
                    if (de.isOkCount != 0)
                    {
                        pr.append("\r\n\t\tisOkCount: "+de.isOkCount+", "+de.lastOkTransition);
                    }
                    if (pr.length() != 0) 
                    {
                        sb.append("\r\n\t"+nodeAlign(de.info.toString()));
                        if (!de.isAlive) 
                        {
                        	sb.append("(down)");
                        }
                        if (de.shuttingDown) 
                        {
                        	sb.append("(shuttingDown)");
                        }
                        sb.append(pr.toString());
                    }
                }
            }
            
            if (s) 
            {
            	sb.append("\r\n\r\n******************************************");
                sb.append("\r\nServicing:");
                int j = 0;
                
                for (int i = 0; i < frontEnds.length; i++) 
                {
                    if (frontEnds[i].servicing) {
                        // Names wrap every twelve entries.
                        if (j++ % 12 == 0) 
                        {
                            sb.append("\r\n\t");
                        }
                        sb.append(frontEnds[i].name()+", ");
                    }
                }
                sb.append("\r\nPinging:");
                // The ping list is typed Serializable but holds FrontEndStatus objects, so its
                // enumeration is cast through a wildcard.
                c = (Enumeration<FrontEndStatus>) (Enumeration<?>) frontEndPingList.elements();
                j = 0;            
                while (c.hasMoreElements()) 
                {
                    f1 = c.nextElement();
                    if (j++ % 12 == 0) 
                    	sb.append("\r\n\t");
                    
                    sb.append(f1.name()+", ");
                }
            }
            
            if (fe) 
            {
            	sb.append(localEngineFrontEndReport());
            }
        }
        
        if (dStats) 
        {
        	sb.append("\r\n"+reportStatistics());
        }
        
        sb.append("\r\n");
        return sb.toString();
    }

    public static String reportStatistics() {        // not thread safe
        // Counts its own calls, and lists only counters and last values that are nonzero or
        // non-null.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDAEStatus statistics:");
        if (numFEPingJobBuild != 0) {sb.append("\r\n\tnumFEPingJobBuild: "+numFEPingJobBuild);}
        if (numStoppedServices != 0) {sb.append("\r\n\tnumStoppedServices: "+numStoppedServices);}
        if (numAddedServices != 0) {sb.append("\r\n\tnumAddedServices: "+numAddedServices);}
        if (numPingDAECancel != 0) {sb.append("\r\n\tnumPingDAECancel: "+numPingDAECancel);}
        if (numPingDAE != 0) {sb.append("\r\n\tnumPingDAE: "+numPingDAE);}
        if (numPingDAESendRequestError != 0) {sb.append("\r\n\tnumPingDAESendRequestError: "+numPingDAESendRequestError);}
        if (lastPingDAESendRequestError != 0) {sb.append("\r\n\tlastPingDAESendRequestError: "+lastPingDAESendRequestError);}
        if (numNeighborPingDAE != 0) {sb.append("\r\n\tnumNeighborPingDAE: "+numNeighborPingDAE);}
        if (numPingRequestReply != 0) {sb.append("\r\n\tnumPingRequestReply: "+numPingRequestReply);}
        if (numPingRequestReplyBadStatus != 0) {sb.append("\r\n\tnumPingRequestReplyBadStatus: "+numPingRequestReplyBadStatus);}
        if (numPingRequestTimeout != 0) {sb.append("\r\n\tnumPingRequestTimeout: "+numPingRequestTimeout);}
        if (numDAEStillUp != 0) {sb.append("\r\n\tnumDAEStillUp: "+numDAEStillUp);}
        if (numDAEStillNotUp != 0) {sb.append("\r\n\tnumDAEStillNotUp: "+numDAEStillNotUp);}

        if (numFEIsAlive != 0) {sb.append("\r\n\tnumFEIsAlive: "+numFEIsAlive);}
        if (numFEIsNotAlive != 0) {sb.append("\r\n\tnumFEIsNotAlive: "+numFEIsNotAlive);}

        if (numDAEIsNotAlive != 0) {sb.append("\r\n\tnumDAEIsNotAlive: "+numDAEIsNotAlive);}
        if (numDAEIsUp != 0) {sb.append("\r\n\tnumDAEIsUp: "+numDAEIsUp);}
        if (numDAEShuttingDown != 0) {sb.append("\r\n\tnumDAEShuttingDown: "+numDAEShuttingDown);}
        if (numDAEIsOk != 0) {sb.append("\r\n\tnumDAEIsOk: "+numDAEIsOk);}
        if (numUnexpectedState != 0) {sb.append("\r\n\tnumUnexpectedState: "+numUnexpectedState);}
        if (numReannouncingDownDAE != 0) {sb.append("\r\n\tnumReannouncingDownDAE: "+numReannouncingDownDAE);}
        if (numReannouncingDownFE != 0) {sb.append("\r\n\tnumReannouncingDownFE: "+numReannouncingDownFE);}
        if (numEnginePingListBuild != 0) {sb.append("\r\n\tnumEnginePingListBuild: "+numEnginePingListBuild);}
        if (numUnknownFE != 0) {sb.append("\r\n\tnumUnknownFE: "+numUnknownFE);}
        if (numClientDAEStateChange != 0) {sb.append("\r\n\tnumClientDAEStateChange: "+numClientDAEStateChange);}
        if (numUpdateExceptions != 0) {sb.append("\r\n\tnumUpdateExceptions: "+numUpdateExceptions);}
        if (lastUpdateException != null) {sb.append("\r\n\tlastUpdateException: "+lastUpdateException);}
        if (lastSuppressPingConflict != null) {sb.append("\r\n\tlastSuppressPingConflict: "+lastSuppressPingConflict);}
        if (numRefreshFrontEndPingEvent != 0) {sb.append("\r\n\tnumRefreshFrontEndPingEvent: "+numRefreshFrontEndPingEvent);}        
        if (numReportStatistics != 0) {sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);}
        if (lastClearedStatistics != null) {sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);}
        if (FrontEndStatus.longestClassCodeMillis != 0) {sb.append("\r\n\tFrontEndStatus.longestClassCodeMillis: "+FrontEndStatus.longestClassCodeMillis);}
        sb.append("\r\n");
        return sb.toString();
    }

    public static void clearStatistics() {        // not thread safe
        // Zeroes the counters and records the clear time. numReportStatistics is not zeroed here.
        lastClearedStatistics = new Date();
        numFEPingJobBuild = 0;
        numStoppedServices = 0;
        numAddedServices = 0;
        numPingDAECancel = 0;
        numPingDAE = 0;
        numPingDAESendRequestError = 0;
        lastPingDAESendRequestError = 0;
        numNeighborPingDAE = 0;
        numPingRequestReply = 0;
        numPingRequestReplyBadStatus = 0;
        numPingRequestTimeout = 0;
        numDAEStillUp = 0;
        numDAEStillNotUp = 0;
        numFEIsAlive = 0;
        numFEIsNotAlive = 0;
        numDAEIsNotAlive = 0;
        numDAEIsUp = 0;
        numDAEShuttingDown = 0;
        numDAEIsOk = 0;
        numUnexpectedState = 0;
        numReannouncingDownDAE = 0;
        numReannouncingDownFE = 0;
        numEnginePingListBuild = 0;
        numUnknownFE = 0;
        numClientDAEStateChange = 0;
        numUpdateExceptions = 0;
        lastUpdateException = null;
        lastSuppressPingConflict = null;
        lastUpdateException = null;
        numRefreshFrontEndPingEvent = 0;
    }
    
    static void addNoPingFrontEnd(FrontEndStatus fe) {
        // Before the first construction creates the monitor, the request is only logged.
        if (noPingFrontEndUp == null) {
            System.out.println("Cannot monitor "+fe+" for transition up with null noPingFrontEndUp");
            return;
        }
        noPingFrontEndUp.addFrontEnd(fe);
    }

    private static void deleteNoPingFrontEnd(FrontEndStatus fe) {
        if (noPingFrontEndUp == null) {
            System.out.println("Cannot monitor "+fe+" for transition up with null noPingFrontEndUp");
            return;
        }
        noPingFrontEndUp.deleteFrontEnd(fe);
    }
    
    /** NoPingFrontEndUp periodically checks the front ends of this engine
     * that lack heartbeat pings for a transition up.
     */
    private  class NoPingFrontEndUp implements DataEventObserver {
        NoPingFrontEndUp() {
            // Registers on the two-minute event, so update() below runs on each tick of it.
            noPingFrontEndUpEvent.addObserver(this);
        }
        
        public void addFrontEnd(FrontEndStatus fe) {
            synchronized (noPingFrontEndUpPool) {
                // Adds without a duplicate check, under the pool lock shared with the tick
                // handler.
                noPingFrontEndUpPool.add(fe);
            }
        }
        
        public void deleteFrontEnd(FrontEndStatus fe) {
            synchronized (noPingFrontEndUpPool) {
                // Removes one occurrence. A missing entry is only logged.
                if (!noPingFrontEndUpPool.remove(fe)) {
                    System.out.println("noPingFrontEndUpPool, delete does not contain"+fe);
                }
            }
        }
        
        public String toString() {
            String s;
            // Takes the lock so the count and the printed entries come from one snapshot.
            synchronized(noPingFrontEndUpPool) {
                int sz = noPingFrontEndUpPool.size();
                StringBuffer sb = new StringBuffer();
                sb.append("NoPingFrontEndTransitionUpMonitor, entries: "+sz);
                for (int i = 0; i < sz; i++) {
                    sb.append("\r\n\t\t"+noPingFrontEndUpPool.get(i));
                }
                s = sb.toString();
            }
            return s;
        }

        /**
         * On each tick, front ends that are already alive or belong to another engine are skipped.
         * Serviced ones here are left alone unless they are unpinged, came from engine startup and
         * engines are consolidated.
         */
        public void update(DataEvent triggeredBy, DataEvent dataEvent) {
            FrontEndStatus fe;
            if (triggeredBy == noPingFrontEndUpEvent) {
                synchronized (noPingFrontEndUpPool) {
                    for (Iterator<FrontEndStatus> h = noPingFrontEndUpPool.iterator(); h.hasNext();) {
                        fe = h.next(); 
                        if (fe.isAlive() || fe.getDAE() != localEngine) {
                            continue;
                        }
                        if (fe.servicing) {
                            if (fe.pinging || !fe.fromEngineStartup || !Monitor.consolidatedEngines()) {
                                continue;
                            }
                            System.out.println("noPingFrontEndUpPool forcing up announcement: "+fe);
                            // Forces an up announcement for that one serviced front end and then
                            // ends the scan, so at most one such announcement goes out per tick.
                            fe.isUp();
                            break;
                        }
                        if (classBugs)
                            logger.warning("Checking if front end"+"  "+fe.getName()+" is up");
                        // A front end in the pool that is not serviced here is marked alive
                        // directly and DaqPool.frontEndUp restarts its acquisition. It stays in
                        // the pool, because nothing removes it during the scan.
                        fe.setIsAlive();

                        DaqPool.frontEndUp(fe);
                    }
                }
            }
        }
    }
    
    private static String nodeAlign(String s) {
        // Pads to six characters so names line up in report columns. "AB" becomes "AB" followed by
        // four spaces, and longer names are returned unchanged.
        if (s.length() >= 6) return s;
        String tmp = s;
        while (tmp.length() < 6) {
            tmp = tmp+" ";
        }
        return tmp;
    }
    
    /** getFrontEnds returns all the known front ends
     */
    protected static FrontEndStatus[] getFrontEnds() {
		return frontEnds;
	}

    /** get a front end instance by index
     */
    protected static FrontEndStatus getFrontEnd(int index) {
		// No bounds check, so an index outside the array throws ArrayIndexOutOfBoundsException.
		return frontEnds[index];
	}
    
    protected static void setEngines(DAEStatus[] engines) {
		// Replaces the ring without recomputing localEngineIndex, so configureLocalEngine() must
		// follow when positions change.
		DAEStatus.engines = engines;
	}


    /** clockItem supports Acnet multicast of Tevatron clock to front end nodes that Monitor pings
     */
    protected static AcceleratorDevicesItem getClockItem() {
		return clockItem;
	}


    /** frontEndClassCodeNodes parallel to frontEndClassCodeDevices, the front end entities
     */
    protected static Vector<Serializable> getFrontEndClassCodeNodes() {
		// Returns the shared vector, which is the same object as the class code ping list from the
		// last build.
		return frontEndClassCodeNodes;
	}


    /** frontEndClassCodeDevices parallel to frontEndClassCodeNodes, the data pool devices
     * for the class code ping.
     */
    protected static Vector<Serializable> getFrontEndClassCodeDevices() {
		// Resolved from classCodeItem in the last build. Position i pairs with position i of
		// getFrontEndClassCodeNodes().
		return frontEndClassCodeDevices;
	}

    /** getDAETrunkNode returns the Acnet trunk and node for this DAE entity 
     */
    protected short[] getDAETrunkNode() {
		// Returns the array itself, which holds the low-byte trunk and node set in the
		// constructor.
		return daeTrunkNode;
	}
}
