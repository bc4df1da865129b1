/*
 * Keeps one shared registry of data-acquisition pools, keyed by trunk, node, service, event and a
 * setting flag. getPool either returns the registered pool or sorts the event into one of five
 * kinds and builds the matching subclass. Preset broadcast pools are reused rather than built.
 * Each new pool tells the pool observers of its front end through the constructor. Static scans of
 * the registry find pools by front end or DAE so they can be reprocessed when a front end comes up
 * or changes, or when consolidation moves. initializeStatics must run before the broadcast arrays
 * are read, so several entry points call it lazily.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.ConsolidationScheduler;
import gov.velvetro.controls.daq.schedulers.ConsolidationScheduler32;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DaqPool implements DaqPoolUserRequests {

  /**
   * Pool kind codes; each is also an index into poolKind, and KINDS_OF_POOLS sizes that array.
   */
  public static final int   REPETITIVE       =  0;
  public static final int   ONESHOT          =  1;
  public static final int   MULTISHOT        =  2;
  public static final int   BROADCAST        =  3;
  public static final int   SETTING          =  4;
  public static final int   KINDS_OF_POOLS   =  5;
 
  /**
   * Turns on the diagnostic printing that is guarded throughout this class.
   */
  private static boolean classBugs           = false;
  private int          poolId;    
  /**
   * Pre-incremented in the constructor, so the first pool gets id 1.
   */
  private static int incrementingPoolId          = 0;

  /**
   * Parallel to broadcastEvents: slot i holds the pool serving event i. Only slots 1 and 2 are
   * filled; the other slots of the 8 stay null.
   */
  private static        BroadcastDaqPool[] broadcastPools;  
  private static        DataEvent[] broadcastEvents;
  private final static  String poolKind[] = new String [KINDS_OF_POOLS];
  private static        boolean initialized         = false;

  /**
   * Maps the key string built in getPool to its pool; every access locks on the map itself.
   */
  private static        Map<String,DaqPool> daqPoolTable = new HashMap<String,DaqPool>();
  /**
   * Holds Serializable entries; stillExists matches the SharedWhatDaq and WhatDaq entries among
   * them.
   */
  protected             List<Serializable> userRequestList = new LinkedList<Serializable>();
  protected             FrontEndStatus     frontEndStatus  = null;

  /**
   * Set by getPool and used again by removeFromTable and returnToTable, so it must match the
   * registry key.
   */
  protected             String     hashKey;
  protected             int        trunk;
  protected             int        node;
  protected             int        service;
  protected             boolean    supportsServices        = false;
  protected             DataEvent  event;
  protected             int        poolType;
  protected             boolean    repetitiveDataEvent     = false;
  protected             boolean    isSetting               = false;
  /**
   * Starts true for a local DAE or a broadcast pool, and is recomputed in consolidationChange.
   */
  protected             boolean    consolidator;
  protected             int        numInserts;

  protected             int        totalInserts            = 0;
  protected             int        totalGets               = 0;
  protected             int        totalTossed             = 0;
  protected             int        totalErrors             = 0;
  protected             int        totalProcs              = 0;
  protected             int        totalTransactions       = 0;
  protected             int        totalTimeouts           = 0;

  protected             boolean    deletesPending; 
  protected             Date       poolCreated             = null;
  protected             Date       poolUpdated             = null;
  protected             Date       poolProcd               = null;
  protected             Date       poolPing                = null;
  protected             int        lastCompletedStatus     = 0;
  protected             DaqSendInterface xtrans            = null;
  protected             boolean         specialBug         = false;
  protected             boolean         doesGets32         = false;
  protected             boolean         isMultiplePackets  = false;

  /**
   * initialized is set before the broadcast pools are built. Their constructor checks the flag,
   * and the lock is reentrant on the same thread, so the nested call returns at once instead of
   * recursing.
   */
  public static synchronized void initializeStatics() {
      
    if (!initialized) {
      initialized         = true;
    
      poolKind[REPETITIVE]    = "repetitive";
      poolKind[ONESHOT]       = "oneShot";
      poolKind[MULTISHOT]     = "multiShot";
      poolKind[BROADCAST]     = "broadcast";
      poolKind[SETTING]       = "setting";
    
    
      broadcastEvents         = new DataEvent [8];
      broadcastPools          = new BroadcastDaqPool [8];
    
      broadcastEvents[0]   = null;
      // The repeat rates 1000 and 10000 are what getBroadcastPool matches against, by terse
      // string.
      broadcastEvents[1]   = new DeltaTimeEvent(1000L);
      broadcastEvents[2]   = new DeltaTimeEvent(10000L);
    
      broadcastPools[0]    = null;
      try {
        broadcastPools[1]    = new BroadcastDaqPool(broadcastEvents[1]);
        broadcastPools[2]    = new BroadcastDaqPool(broadcastEvents[2]);
      } catch (Exception e){
        // On failure the slots stay null, so broadcast lookups for these events return null.
        System.out.println("DaqPool, cannot create BroadcastPools "+e);
        e.printStackTrace();
      }
    }
  }
  private DaqPool(){
  } 
  /**
   * Trunk and node keep only their low 8 bits, e.g. 0x1FF becomes 255. supportsServices stays
   * false when no front end status is found.
   */
  public DaqPool(int trunkIn, int nodeIn, int service, DataEvent event) {
  
    if (!initialized) {
      initializeStatics();
    }
    poolId    = ++incrementingPoolId;   

    trunk                 = trunkIn & 255;
    node                  = nodeIn  & 255;

    this.service          = service;
    this.event            = event;
    frontEndStatus        = FrontEndStatus.get(trunk,node,service);
    if (frontEndStatus!=null) {
      supportsServices = frontEndStatus.supportsServices();
    }
    
    if (event instanceof DeltaTimeEvent) {
      DeltaTimeEvent dte = (DeltaTimeEvent) event;
    }
    
    // Runs before getPool sets poolType, hashKey and the other fields, so observers see those
    // fields at their defaults here.
    notifyPoolObserversCreate();
  }

  /**
   * Trunk and node 255 send getPool down its broadcast branch, with service 0 and no setting flag.
   */
  public static DaqPool getBroadcastPool(DataEvent event) {
    return getPool(255,255,0,event,false);
  }
  
  /**
   * Index must be 0 to 7. Slots 0 and 3 to 7 return null.
   */
  public static DataEvent getBroadcastPoolEvent(int index) {
    initializeStatics();
    return broadcastEvents[index];
  }
  
  public static void setSupportsLocalFrontEnds(boolean supportsLocalFrontEnds) {
    DaqSendFactory.supportsLocalFrontEnds = supportsLocalFrontEnds;
  }
  
  /**
   * Returns the pool for these arguments, creating and registering it if absent. Returns null when
   * no FrontEndStatus exists for the masked trunk and node, when no broadcast pool matches the
   * event of a broadcast request, or when anything throws.
   */
  public static synchronized DaqPool getPool(int trunkIn, int nodeIn, int serviceId, DataEvent event, boolean isSettingIn) {
    try {
      if (!initialized) {
        initializeStatics();
      }

      int      trunkId       = trunkIn & 255;
      int      nodeId        = nodeIn  & 255;
      DaqPool        pool          = null;
      int            setFlag       = 0;
      boolean        consolidatorFlag  = false;
      boolean        toggleOnConsolidation = false;
      boolean        clockHardFlag = false;
    
    
      // The key uses the unmasked arguments. For example, trunk 9, node 12, service 0 and a
      // repetitive event give "9,12,0,<TERSE>T", where the event's terse string is upper-cased. A
      // setting adds "/SET", so setting and reading pools never share an entry.
      String key = trunkIn+","+nodeIn+","+serviceId+","+event.toTerseString().toUpperCase()+(event.isRepetitive()?"T":"F");
    
      if (isSettingIn) {
        setFlag   = 1;
        key   += "/SET";
      }

      // The method is also synchronized on the class; the map lock keeps out the instance methods
      // that touch the table.
      synchronized (daqPoolTable) {
        pool = daqPoolTable.get(key);
      }

      if (pool!=null) {
        return pool;
      }

      FrontEndStatus frontEndStatus = FrontEndStatus.get(trunkId,nodeId,serviceId);
      if (frontEndStatus == null) {
        return null;
      }
    
      boolean doesGetsSets32    = frontEndStatus.doesGetsSets32();
    
      if (frontEndStatus.getDAE().isLocal()) {
        consolidatorFlag = true;
      }

      // Any event type matched by none of the branches below stays MULTISHOT.
      int type = MULTISHOT;

      // The broadcast test compares the raw arguments with 255.
      if ((trunkIn==255) && (nodeIn==255)) {     
        type      = BROADCAST;
        consolidatorFlag = true;
      } else if (event instanceof OnceImmediateEvent) {
        if (setFlag!=0) {
          type = SETTING;
        }  else {
          type = ONESHOT;
        }
        if (classBugs) {
          System.out.println("DaqPool, OnceImmediateEvent: "+event+", toggleOnConsolidation: "+toggleOnConsolidation+", poolType: "+type);
        }
      } else if (event instanceof DeltaTimeEvent) {
        DeltaTimeEvent dte = (DeltaTimeEvent) event;
        long repeatRate = dte.getRepeatRate();
        // With a consolidator, a rate over 60000 or a non-repetitive event gives MULTISHOT.
        // Otherwise the pool is REPETITIVE, and the toggle is true only for rates over 60000.
        // Traced: rate 1000 on a local DAE gives REPETITIVE with no toggle; 120000 on a local DAE
        // gives MULTISHOT; 120000 on a remote DAE gives REPETITIVE with the toggle.
        if (consolidatorFlag && ((repeatRate>60000) || (!dte.isRepetitive()))) {      
          type = MULTISHOT;
          toggleOnConsolidation = false;
        } else {
          type = REPETITIVE; 
          if (repeatRate <= 60000) {
            toggleOnConsolidation = false;
          } else {
            toggleOnConsolidation = true;
          }
        }
        if (classBugs) {
        System.out.println("DaqPool, DeltaTimeEvent: "+event+", toggleOnConsolidation: "+toggleOnConsolidation+", poolType: "+type);
        }
      } else if (event instanceof StateEvent) {
        // A consolidator uses MULTISHOT when the front end lacks 32-bit gets or the event is not
        // repetitive. The toggle is set whichever type results.
        if (consolidatorFlag && (!doesGetsSets32 || !event.isRepetitive())) {
          type = MULTISHOT;
        } else {
          type = REPETITIVE;
        }
        toggleOnConsolidation = true;
        if (classBugs) {
        System.out.println("DaqPool, StateEvent: "+event+", toggleOnConsolidation: "+toggleOnConsolidation+", poolType: "+type);
        }
      } else if (event instanceof ClockEvent) {
        ClockEvent ce = (ClockEvent) event;
      
        long        delay     = ce.getDelay();
      
        // Hard is the default. A nonzero delay keeps it only when the front end does 32-bit gets
        // and sets. A soft event stays hard only if it can be substituted and the front end
        // supports the Tevatron clock. A hard event drops to soft only when clock support is
        // missing and substitution is allowed. Example: delay 5 on a front end without 32-bit
        // support gives wantsHard false.
        boolean wantsHard = true; 
      
        if (delay!=0) {
          wantsHard = doesGetsSets32;        
        }
      
        if (ce.isSoftClockEvent()) {
          if (!ce.canSubstitute()) {
            wantsHard = false;
          }
          if (!frontEndStatus.supportsTevatronClock()) {
            wantsHard = false;
          }
        } else {
          if (!frontEndStatus.supportsTevatronClock() && ce.canSubstitute()) {
            wantsHard = false;
          }
        }
        clockHardFlag = wantsHard;
      
        // Without a consolidator the result is always REPETITIVE with the toggle. With one, only a
        // hard, repetitive clock stays REPETITIVE; everything else becomes MULTISHOT.
        if (!consolidatorFlag) {
          type                    = REPETITIVE;
          toggleOnConsolidation   = true;
        } else if ((wantsHard) && (ce.isRepetitive())) {
          type      = REPETITIVE;
          toggleOnConsolidation = false;
        } else {
          type = MULTISHOT;
          toggleOnConsolidation = false;
        }
        if (classBugs) {
        System.out.println("DaqPool, ClockEvent: "+ce+", isSoft: "+ce.isSoftClockEvent()+", canSub: "+ce.canSubstitute()
            +", wantsHard: "+wantsHard+", doesGets32: "+doesGetsSets32+", toggleOnConsolidation: "+toggleOnConsolidation+", poolType: "+type);
        }
      }
    
      switch (type){
      case REPETITIVE:
        // REPETITIVE and MULTISHOT both build a RepetitiveDaqPool; only the fifth argument, true
        // for MULTISHOT, tells them apart.
        pool = new RepetitiveDaqPool(trunkIn, nodeIn, serviceId, event, false, toggleOnConsolidation, clockHardFlag);
        break; 
      case ONESHOT: 
        pool = new OneShotDaqPool(trunkIn, nodeIn, serviceId, event, key, consolidatorFlag);
        break;
      case MULTISHOT:
          pool = new RepetitiveDaqPool(trunkIn, nodeIn, serviceId, event, true, toggleOnConsolidation, clockHardFlag);
          break;
      case BROADCAST: 
        // Stops at the first preset slot whose event matches. With no match nothing is registered
        // and null is returned.
        for (int i = 0; (pool == null) && (i < broadcastPools.length); i++) {
          pool = getBroadcastPool(i, event);
        }
        if (pool == null) {
          return null;
        }
        break;   
      case SETTING:
        pool = new SettingDaqPool(trunkIn, nodeIn, serviceId, event, key, consolidatorFlag);
        break;  
      default: 
        return null;
      }
    
      // These fields are filled only after construction. For a broadcast pool they overwrite the
      // shared preset instance, which is also stored under this key.
      pool.poolType                 = type;
      pool.hashKey                   = key;
      pool.repetitiveDataEvent      = event.isRepetitive();
      pool.doesGets32               = doesGetsSets32;
    
      synchronized (daqPoolTable) {
        daqPoolTable.put(key,pool);
      }
      
      pool.consolidator        = consolidatorFlag; 
    
      pool.poolCreated              = new Date();
    
      if (classBugs) {
        System.out.println (pool.toString()+"created, type is "+type);
      }
      return pool;
    }
    catch (Exception e) {
      System.out.println("DaqPool, getPool(), exception: "+e+", "+trunkIn+","+nodeIn+","+serviceId+","+event.toTerseString()+(event.isRepetitive()?"T":"F"));
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Matches only when slot i has an event and both terse strings are equal; any other case returns
   * null.
   */
  public static BroadcastDaqPool getBroadcastPool(int i, DataEvent event) {
    if (!initialized) {
      initializeStatics();
    }
    if (classBugs) {
      System.out.println("DaqPool broadcast seek "+event.toTerseString());
    }
    if ((broadcastEvents[i] != null) && (event != null)) {
      if (event.toTerseString().equals(broadcastEvents[i].toTerseString())) {
        if (classBugs) {
          System.out.println("DaqPool broadcast fit "+broadcastEvents[i].toTerseString());
        }
        return broadcastPools[i];
      }
    }
    return null;
  }
  

  /**
   * For each old request, scans the user request list and stops at the first equal entry. The
   * result follows the order of oldRequests, and duplicates there are kept. Cost grows with the
   * product of both sizes.
   */
  public List<WhatDaq> stillExists(WhatDaq[] oldRequests) {
    List<WhatDaq>         reqList   = new LinkedList<WhatDaq>();


    for (int i=0; i < oldRequests.length; i++) {
      Serializable        request   = null;
      Iterator            it        = userRequestList.iterator();

      while (it.hasNext()) {
        request = (Serializable) it.next();
        if (request instanceof SharedWhatDaq) {
          SharedWhatDaq swd = (SharedWhatDaq) request;

          if (swd.isEqual(oldRequests[i])) {
            reqList.add(oldRequests[i]);
            break;
          }
        }
        if (request instanceof WhatDaq) {
          if (((WhatDaq) request).isEqual(oldRequests[i])) {
            reqList.add(oldRequests[i]);
            break;
          }
        }
      }
    }

    return reqList;
  }
  
  /**
   * Copies the pools into an array under the lock, so observer callbacks run without holding the
   * table. Only pools with this exact front end status instance are reported. daqPoolInitiate is
   * called only when a pool already has requests.
   */
  public static void addedPoolObserver(FrontEndStatus frontEndStatus, DaqPoolObserverInterface poolObserver) {
    
    if (daqPoolTable.isEmpty()) {
      return;
    }
    DaqPool[]  daqPools;
    synchronized (daqPoolTable) {
      daqPools   = new DaqPool [daqPoolTable.size()];
      daqPoolTable.values().toArray(daqPools);
    }
  
    for (int i = 0; i < daqPools.length; i++) {
      if (daqPools[i].frontEndStatus == frontEndStatus) {
        // The try is inside the loop, so one failing pool does not stop the rest.
        try {
          poolObserver.daqPoolCreate(daqPools[i]);
          if (daqPools[i].userRequestList.size()!=0) {
            poolObserver.daqPoolInitiate(daqPools[i], daqPools[i].userRequestList);
          }
        }
        catch (Exception e) {
          System.out.println("DaqPool, addedPoolObserver");
          e.printStackTrace();
        }
      }
    }
  
    return;
  }
  
  
  public boolean isMultiplePackets() {
    return isMultiplePackets;
  }
  
  /**
   * The try wraps the whole loop, so an exception skips the observers that come after it. The same
   * holds for the cancel and initiate methods below.
   */
  public void notifyPoolObserversCreate() {

    DaqPoolObserverInterface[] poolObservers = frontEndStatus.getPoolObservers();

    if (poolObservers!=null) {
      try {
        for (int i=0; i<poolObservers.length; i++) {
          poolObservers[i].daqPoolCreate(this);
        }
      }
      catch (Exception e) {
        System.out.println("DaqPool, notifyPoolObserversCreate");
        e.printStackTrace();
      }
    }

  }

  public void notifyPoolObserversCancel() {

    DaqPoolObserverInterface[] poolObservers = frontEndStatus.getPoolObservers();

    if (poolObservers!=null) {
      try {
        for (int i=0; i<poolObservers.length; i++) {
          poolObservers[i].daqPoolCancel(this);
        }
      }
      catch (Exception e) {
        System.out.println("DaqPool, notifyPoolObserversCancel");
        e.printStackTrace();
      }
    }

  }
  
  public void notifyPoolObserversInitiate(List<Serializable> newObservers) {
    DaqPoolObserverInterface[] poolObservers = frontEndStatus.getPoolObservers();

    if (poolObservers!=null) {
      try {
        for (int i=0; i<poolObservers.length; i++) {
          poolObservers[i].daqPoolInitiate(this, newObservers);
        }
      }
      catch (Exception e) {
        System.out.println("DaqPool, notifyPoolObserversInitiate");
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Returns the running insert total, not the current size of userRequestList.
   */
  public int getNumUserRequests() {
    return totalInserts;
  }
  
  @Override
  public String toString() {
    try {
      // The status shows as its low 16 bits in hex; for example, -1 prints as "ffff".
      return     "DaqPool "+poolId+": "+frontEndStatus.name()+", event: "+(event!=null?event.toTerseString():"null")
                + " key: "+hashKey+(consolidator?" C:":" P:")+poolKind[poolType]
                + "\r\n\tupdated: "+poolUpdated+", procd: "+poolProcd
                + (poolPing!=null?(", ping: "+poolPing+", sts: ") : (", sts: "))
                + Integer.toHexString(lastCompletedStatus & 0xFFFF);
    }
    catch (Exception e) {
      // These prints show which values were present when the string build failed.
      System.out.println(frontEndStatus.name());
      System.out.println(event!=null?event.toTerseString():"null");
      System.out.println(poolType);
      return "DaqPool.toString() exception "+e;
    }
  }
  
  /**
   * The base implementation reports false.
   */
  public boolean isSettingPool() {
    return false;
  }
  
  public List<Serializable> getUserRequestList() {
    return userRequestList;
  }

  public static BroadcastDaqPool[] getBroadcastPools() {
    return broadcastPools;
  }

  /**
   * Numbers entries from 0, each on its own tab-indented line. An exception during iteration is
   * added to the text rather than thrown.
   */
  public static String dumpList(List<Serializable> reqList) {
    StringBuffer sb = new StringBuffer();
    Iterator      it;
    int         ri = 0;
    Serializable    req = null;
    try {
      it = reqList.iterator();
      while (it.hasNext()) {
        sb.append("\r\n\t");
        req = (Serializable) it.next();
        sb.append("("+ri++ +") "+req);
      }
    } catch (Exception x) {
      sb.append("dumpList X: "+x);
    }
    return sb.toString();
  }
  
  public  String dumpUserRequests() {
    StringBuffer sb = new StringBuffer();
    sb.append(" DaqPool userRequestList:");
    sb.append(dumpList(userRequestList));  
    sb.append("\r\n");
    return sb.toString();
  }
  
  /**
   * Sorted by front end name, terse event and T/F. Pools that differ only in service or setting
   * flag produce the same sort key, so only the last one added stays in the result.
   */
  public static Iterator<DaqPool> getSortedPools() {
    initializeStatics();
    TreeMap<String,DaqPool>    treeMap   = new TreeMap<String,DaqPool>();
    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();  
      for (DaqPool d : c) {
        treeMap.put(d.frontEndStatus.name()+d.event.toTerseString()+(d.repetitiveDataEvent?"T":"F"),d);
      }
    }
    
    return treeMap.values().iterator();
  }
  
  /**
   * A one-shot group is emitted only when reached through its priority-1 member. That lists each
   * group's three pools once, in priority order, even though all three appear in the sorted set.
   */
  public static Iterator<DaqPool> getOneShotPools() {
    DaqPool                pool;
    OneShotDaqPool              oneShotDaqPool;
    List<DaqPool>               onePools      = new LinkedList<DaqPool>();
    
    pool                    = null;
    Iterator                  it     = getSortedPools();
    while (it.hasNext()) {
      pool = (DaqPool) it.next();
      if (!(pool instanceof OneShotDaqPool)) {
        continue;
      }
      oneShotDaqPool  = (OneShotDaqPool) pool;
      if (pool == oneShotDaqPool.byPriorityPools[1]) {
        for (int i = 0; i < 3; i++) {
          onePools.add(oneShotDaqPool.byPriorityPools[i]);
        }
      }
    }
    
    return onePools.iterator();
  }
  
  /**
   * Includes MULTISHOT pools, since they are also RepetitiveDaqPool instances.
   */
  public static Iterator<DaqPool> getRepetitivePools() {
    List<DaqPool>               toss      = new LinkedList<DaqPool>();
    Iterator                  it     = getSortedPools();
    DaqPool pool;
    while (it.hasNext()) {
      pool = (DaqPool) it.next();
      if (pool instanceof RepetitiveDaqPool) {
        toss.add(pool);
      }
    }
    
    return toss.iterator();
  }
  
  

  /**
   * Clears per front end, so a front end shared by several pools is cleared once for each of them.
   */
  public static void clearPoolStatistics() {
    initializeStatics();
    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();
      for (DaqPool d : c) {
        d.frontEndStatus.clearPoolStatistics();
      }
    }
  }
  
  public String additionalPoolStats() {
    return null;
  }
  
  String poolStats() {
    StringBuffer sb = new StringBuffer();

    sb.append("\r\n\t"+frontEndStatus.name()+" inserts: "+totalInserts);
    sb.append(", gets: "+totalGets);
    sb.append(", errs: "+totalErrors);    
    sb.append(", tossed: "+totalTossed);
    sb.append(", procs: "+totalProcs);
    sb.append(", packets: "+totalTransactions);
    sb.append(", timeouts: "+totalTimeouts);
    sb.append("\r\n");

    return sb.toString();
  }
  
  /**
   * Compares DAEs by identity.
   */
  public static List<DaqPool> poolsToDAE(DAEStatus dae) {
    List<DaqPool>     poolsWithDAE    = null;

    poolsWithDAE    = new LinkedList<DaqPool>();

    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();
      for (DaqPool d : c) {
        if (d.frontEndStatus.getDAE() == dae) {
          poolsWithDAE.add(d);
        }
      }
    }

    return poolsWithDAE;
  }

  /**
   * First stops consolidation in both schedulers for pools whose DAE is remote, but only when
   * there are any. Then it sets every pool's consolidator flag from DAE locality and lets the
   * subclass react. It sleeps 30 ms between pools; an interrupt is printed and the loop goes on.
   */
  public static void consolidationChange(List<DaqPool> poolsWithDAE) {

    List<DaqPool>   remoteDaes  = new LinkedList<DaqPool>();
    Iterator        it;

    it = poolsWithDAE.iterator();
    while (it.hasNext()) {
      DaqPool pool = (DaqPool) it.next();
      if (pool.frontEndStatus.getDAE().isLocal()) {
        continue;
      }
      remoteDaes.add(pool);
    }
    if (remoteDaes.size() != 0) {
      ConsolidationScheduler.stopConsolidating(remoteDaes);
      ConsolidationScheduler32.stopConsolidating(remoteDaes);
    }

    it = poolsWithDAE.iterator();
    while (it.hasNext()) {
      DaqPool pool = (DaqPool) it.next();

      pool.consolidator   = pool.frontEndStatus.getDAE().isLocal();
      pool.changeConsolidator();
      try {Thread.sleep(30);} catch (InterruptedException e) {e.printStackTrace();}
    }
  }

  abstract void changeConsolidator();

  public static void frontEndUp(int routeId)  {
    // The high byte of routeId is the trunk and the low byte the node, with service 0; for
    // example, 0x0905 gives trunk 9, node 5.
    frontEndUp(FrontEndStatus.get((routeId >> 8) & 255, routeId & 255, 0));
  }
  
  /**
   * Only REPETITIVE pools are reprocessed, with autogen set to true.
   */
  public static void frontEndUp(FrontEndStatus frontEndStatus) {
    List<DaqPool>  toProc = null;
    Iterator      it    = null;

    toProc = poolsRepetitiveByFE(frontEndStatus);
    it = toProc.iterator();
    while (it.hasNext()) {
      DaqPool pool = (DaqPool) it.next();
      pool.processUserRequests(true);
    }
  }  
  
  public void frontEndChangeCapability(FrontEndStatus frontEndStatus) {
    doesGets32  = frontEndStatus.doesGetsSets32();
  }
  
  /**
   * REPETITIVE and MULTISHOT pools take the new capability and are reprocessed. SETTING pools only
   * take the capability.
   */
  public static void frontEndChange(FrontEndStatus frontEndStatus) {
    List<DaqPool> poolsChged  = poolsRepetitiveOrMultishotByFE(frontEndStatus);
    Iterator      it        = poolsChged.iterator();

    while (it.hasNext()) {
      DaqPool pool = (DaqPool) it.next();
      pool.frontEndChangeCapability(frontEndStatus);
      pool.processUserRequests(true);
    }
    poolsChged = poolsSettingByFE(frontEndStatus);
    it         = poolsChged.iterator();
    while (it.hasNext()) {
      DaqPool pool = (DaqPool) it.next();
      pool.frontEndChangeCapability(frontEndStatus);
    }
  }        
  
  int getNumInserts() {
    return numInserts;
  }
  
  public FrontEndStatus getFrontEndStatus() {
    return frontEndStatus;
  }
  
  public int getFrontEndServiceId() {
    return service;
  }

 public DataEvent getEvent() {
    return event;
  }
  public void removeFromTable() {
    synchronized (daqPoolTable) {
      daqPoolTable.remove(hashKey);
    }
  }
  
  /**
   * Replaces any pool already stored under the same key.
   */
  public void returnToTable() {
    synchronized (daqPoolTable) {
      daqPoolTable.put(hashKey,this);
    }
  }
  
  /**
   * Matches the front end by identity and filters on poolType, which getPool sets. The two scans
   * below follow the same pattern.
   */
  public static List<DaqPool> poolsRepetitiveByFE(FrontEndStatus frontEndStatus) {
    List<DaqPool>   daqPoolSet  = new LinkedList<DaqPool>();

    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();
      for (DaqPool d : c) {
        if (d.frontEndStatus != frontEndStatus) {
          continue;
        } 
        if (d.poolType!=REPETITIVE) {
          continue;
        }
        daqPoolSet.add(d);
      }
    }

    return daqPoolSet;
  }
  
  public static List<DaqPool> poolsRepetitiveOrMultishotByFE(FrontEndStatus frontEndStatus) {
    List<DaqPool>   daqPoolSet  = new LinkedList<DaqPool>();

    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();
      for (DaqPool d : c) {
        if (d.frontEndStatus != frontEndStatus) {
          continue;
        } 
        if ((d.poolType!=REPETITIVE) && (d.poolType!=MULTISHOT)) {
          continue;
        }
        daqPoolSet.add(d);
      }
    }
    return daqPoolSet;
  }
  
  public static List<DaqPool> poolsSettingByFE(FrontEndStatus frontEndStatus) {
    List<DaqPool>   daqPoolSet  = new LinkedList<DaqPool>();

    synchronized (daqPoolTable) {
      Collection<DaqPool> c = null;
      c = daqPoolTable.values();
      for (DaqPool d : c) {
        if (d.frontEndStatus != frontEndStatus) {
          continue;
        }
        if (d.poolType!=SETTING) {
          continue;
        }
        daqPoolSet.add(d);
      }
    }

    return daqPoolSet;
  }
  
  public static void setClassBugs(boolean classBug) {
    classBugs = classBug;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  public boolean supportsServices() {
    return supportsServices;
  }
  
  public boolean doesGets32() {
    return doesGets32;
  }
  
}
