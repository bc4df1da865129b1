/*
 * Keeps the shared set of repeating data requests sent to one front end on one event, merges
 * identical requests into shared entries, and turns that set into a send transaction (xtrans)
 * whenever it changes. A pool runs either directly, owning its transaction, or in multishot mode,
 * where each firing of its own event hands the whole list to a one-shot pool. Inserts and cancels
 * only change the list or mark users; processUserRequests later sweeps marked users and then
 * rebuilds, resends or skips, deferring unforced work while consolidating. Two class-wide timer
 * observers fan ping-restart and recovery events out to registered pools, completed receives
 * transaction status, and static counters, dumpPools and the who-replies report on all pools.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.DaqSendThread;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Observes its own event (in multishot), the shared timers and its own deferral timer through
 * update, and receives transaction results through completed.
 */
public class RepetitiveDaqPool extends DaqPool implements DataEventObserver, Completable {

  /**
   * Class-wide switch for diagnostic console output; per-pool insert tracing uses bugs instead.
   */
  private static boolean classBugs = false;

  /**
   * Class-wide counters bumped by every pool and shown by reportStatistics only when nonzero;
   * clearStatistics zeroes them. Each last* string keeps the text of the most recent such case.
   */
  private static int numDaqSendException = 0;
  private static int numChangeConsolidator = 0;
  private static int numChangeConsolidatorSetMultiShotModeOn = 0;
  private static int numChangeConsolidatorSetMultiShotModeOff = 0;
  private static int numRetdatCompleted = 0;
  private static int numRetdatCompletedBadStatus = 0;
  private static int numRetdatCompletedTimeout = 0;
  private static int numRetdatCompletedNodeDown = 0;
  private static int numRetdatCompletedTimeoutPingPool = 0;
  private static int numRetdatCompletedNodeDownPingPool = 0;
  private static int numProcInactive = 0;
  private static int numProc = 0;
  private static int numProcRemove = 0;
  private static int numPingRestartSkip = 0;
  private static int numPingRestartDo = 0;
  private static int numMultiShotModeProc = 0;
  private static int numMultiShotProcNot = 0;
  private static int numTooFastMultiShotProc = 0;
  private static String lastTooFastMultiShotProc = null;
  private static int numNoAddNonRepetitiveProc = 0;
  private static int numProcForceXtrans = 0;
  private static int numProcNoUsers = 0;
  private static int numProcSend = 0;
  private static int numProcSharedRemove = 0;
  private static int numMultiShotProc = 0;
  private static int numMultiShotInProgress = 0;
  private static int numQueuedMultiShotProcess = 0;
  private static int numProcNoUsersCancel = 0;
  private static int numProcNoForce = 0;
  private static int numProcForce = 0;
  private static int numRemovePool = 0;
  private static int numSetMultiShotModeOn = 0;
  private static int numSetMultiShotModeOff = 0;
  private static int numStopEventObserverMultiShotMode = 0;
  private static int numStopEventObserverMultiShotModeNotRepetitive = 0;
  private static int numStartEventObserverMultiShotMode = 0;
  private static int numFastEventRecoveryProc = 0;
  private static int numFastPingEventRecoveryProc = 0;
  private static String lastFastEventRecoveryProc = null;
  private static String lastFastPingEventRecoveryProc = null;
  private static int numMiscellaneousRecoveryProc = 0;
  private static String lastMiscellaneousBadStatus = null;
  private static int numMiscellaneousRecoveryTimerProc = 0;
  private static String lastMiscellaneousRecoveryTimerProc = null;
  private static int numPoolPing = 0;
  private static int numPoolPingRestart = 0;
  private static int numPingPoolPingRestart = 0;
  private static String lastPoolPingRestart = null;
  private static String lastPingPoolPingRestart = null;
  private static int numCancelUserRequest = 0;
  private static int numCancelUserRequestMatch = 0;
  private static int numCancelUserRequestMatchForce = 0;
  private static int numCancelUserRequestMatchForceDelivered = 0;
  /**
   * Set by clearStatistics; null means the counters have been running since class load.
   */
  private static Date lastClearedStatistics = null;
  /**
   * Bumped on each reportStatistics call and, unlike the other counters, not reset by
   * clearStatistics.
   */
  private static int numReportStatistics = 0;

  /**
   * A pool whose event has the same terse form as this one becomes a ping pool that also takes
   * part in ping restarts; see the second constructor.
   */
  private static DeltaTimeEvent pingEvent =
   new DeltaTimeEvent(15001L);
  /**
   * A pool whose event matches this terse form is a ping pool but is not added to the ping-restart
   * list by the constructor.
   */
  private static ClockEvent clockPingEvent = 
   new ClockEvent(0, true, 0L, false);
  /**
   * Shared timer that drives PingRestart; one instance serves all pools.
   */
  private static DeltaTimeEvent pingRestartEvent = 
   new DeltaTimeEvent(80000);
  /**
   * Shared timer that drives MiscellaneousRecovery and, through it, the stall checks in update.
   */
  private static DeltaTimeEvent miscellaneousRecoveryEvent = 
   new DeltaTimeEvent(180000);

  /**
   * Pools currently receiving ping restarts, guarded by the list's own monitor; PingRestart
   * iterates a copy.
   */
  private static List<RepetitiveDaqPool> pingRestartPools =
   new LinkedList<RepetitiveDaqPool>();

  /**
   * Pools registered for periodic recovery checks, guarded by the list's own monitor.
   */
  private static List<RepetitiveDaqPool> miscellaneousRecoveryPools =
   new LinkedList<RepetitiveDaqPool>();

  /**
   * Created lazily by the first ping pool and shared by all later ones.
   */
  private static PingRestart pingRestartPool = null;

  /**
   * Created lazily by the first pool that registers for recovery.
   */
  private static MiscellaneousRecovery miscellaneousRecoveryPool = null;

  /**
   * Time of the last send or consolidator change for pools with pingRestarts; the ping restart in
   * update skips a pool procd less than 45 seconds ago.
   */
  private Date lastProc = new Date();

  private boolean pingPool; // We use this event to drive retries

  private boolean pingRestarts; // This pool needs pings for their retries

  /**
   * True while this pool is in pingRestartPools, so adding and removing are not repeated.
   */
  private boolean pingRestartObserver;

  /**
   * Set by removePool; afterwards insert, cancel and proc refuse to act.
   */
  private boolean inactivePool;

  /**
   * True when the event is not repetitive: new entries are flagged non-repetitive and a multishot
   * pass empties the list after one read.
   */
  private boolean nonRepetitiveCollection;

  /**
   * Per-pool switch for insert tracing.
   */
  private boolean bugs;

  /**
   * When true the pool owns no transaction; each firing of its event is forwarded to oneShotPool.
   */
  private boolean multiShotMode;

  /**
   * Whether this pool is currently registered as an observer of its own event.
   */
  private boolean observingEvent;

  /**
   * Must only be set on a BroadcastDaqPool: insertUserRequest casts this to that type whenever the
   * flag is true.
   */
  protected boolean broadcastMode;

  /**
   * Whether consolidator changes switch multishot mode on and off; see changeConsolidator.
   */
  private boolean consolidationToggle;

  /**
   * OnceImmediateEvent made the first time multishot turns on; non-null means the one-shot pool
   * lookup has already been done.
   */
  private DataEvent oneShotEvent;

  /**
   * Set by completed for a nonzero status other than the two it counts; read by the recovery
   * checks in update.
   */
  private boolean isMiscellaneousBadStatus;

  /**
   * Pool that receives the whole request list on each multishot proc.
   */
  private OneShotDaqPool oneShotPool;

  /**
   * Highest priority seen by insertUserRequest, starting at 1 and raised to 2 for clock and state
   * multishot; passed along with the list to the one-shot pool.
   */
  private int oneShotPriority;

  private boolean eventFE;

  /**
   * True only while update runs a multishot proc; it lets that proc bypass deferral and reach the
   * one-shot pool. Volatile, so a change is visible across threads.
   */
  private volatile boolean multiShotProcess;

  /**
   * Start of the last multishot proc; event firings less than one second after it are dropped.
   */
  private Date lastMultiShotProcess;

  /**
   * When set at the next multishot event, that proc is forced; completed clears it.
   */
  private boolean multiShotInProgress;

  private DataEvent queuedMultiShotProcess;

  /**
   * Count of multishot event updates, reported by dumpPools.
   */
  private int countMultiShotUpdates;

  /**
   * Text noting when a multishot event arrived with the previous one still in progress.
   */
  private String lastMultiShotInProgress;

  /**
   * Delay handed to each new deferral timer in processUserRequests.
   */
  private static final long deferredProcessMillis = 200L;

  /**
   * Current deferral timer; replaced on each deferral, and update reacts only to the instance held
   * here.
   */
  private DeltaTimeEvent deferredProcessEvent;

  /**
   * Counts deferrals; numDeferredProcessEventWake counts deferral timers that fired.
   */
  private static int numDeferredProcessEvent = 0;

  private static int numDeferredProcessEventWake = 0;

  /**
   * Minimal pool: sets the flags only, with no ping detection, multishot set-up or recovery
   * registration.
   */
  public RepetitiveDaqPool(DataEvent event) {
    super(255, 255, 0, event);
    pingPool = false;
    pingRestarts = false;
    pingRestartObserver = false;
    inactivePool = false;
    nonRepetitiveCollection = false;
    multiShotMode = false;
    observingEvent = false;
    broadcastMode = false;
    consolidationToggle = true;
    isMiscellaneousBadStatus = false;
    oneShotPool = null;
    oneShotPriority = 1;
    eventFE = false;
    multiShotProcess = false;
    lastMultiShotProcess = null;
    multiShotInProgress = false;
    queuedMultiShotProcess = null;
    countMultiShotUpdates = 0;
    lastMultiShotInProgress = null;
    deferredProcessEvent = new DeltaTimeEvent(deferredProcessMillis);
  }

  /**
   * Full pool for one front end: flags ping pools by their event, registers for ping restarts and
   * recovery, and chooses multishot mode from the arguments and front-end status.
   */
  public RepetitiveDaqPool(int trunk, int node, int service, DataEvent event,
   boolean multiShot, boolean consolidatorToggle, boolean eventFE) {
    super(trunk, node, service, event);
    pingPool = false;
    pingRestarts = false;
    pingRestartObserver = false;
    inactivePool = false;
    nonRepetitiveCollection = false;
    multiShotMode = false;
    observingEvent = false;
    broadcastMode = false;
    isMiscellaneousBadStatus = false;
    oneShotPool = null;
    oneShotPriority = 1;
    eventFE = false;
    multiShotProcess = false;
    lastMultiShotProcess = null;
    multiShotInProgress = false;
    queuedMultiShotProcess = null;
    countMultiShotUpdates = 0;
    lastMultiShotInProgress = null;
    deferredProcessEvent = new DeltaTimeEvent(deferredProcessMillis);

    // Detection compares terse strings, so any event with the same terse form as pingEvent counts,
    // not only that instance.
    if(this.event.toTerseString().equals(pingEvent.toTerseString())) {
      pingPool = true;
      pingRestarts = true;

      if(pingRestartPool == null)
       pingRestartPool = new PingRestart();

      // Joins the shared ping-restart list at once; changeConsolidator and removePool later toggle
      // this membership.
      pingRestartPool.addObserver(this);
      pingRestartObserver = true;
    }

    // A non-repetitive event makes every inserted entry non-repetitive and limits multishot to a
    // single pass.
    if(!this.event.isRepetitive())
     nonRepetitiveCollection = true;

    // The clock ping event is recognized by its terse form
    if(this.event.toTerseString().equals(clockPingEvent.toTerseString()))
     pingPool = true;

    this.consolidationToggle = consolidatorToggle;
    this.eventFE = eventFE;

    // setMultiShotMode creates a oneShotPool for this front end
    if(multiShot)
     setMultiShotMode(true, false);
    else if(this.consolidationToggle && consolidator && eventFE &&
     !frontEndStatus.supportsTevatronClock()) {
      // Returning here skips the recovery registration below, so a pool put into multishot by this
      // rule is not in miscellaneousRecoveryPools; the multiShot argument path still registers.
      setMultiShotMode(true, false);
      return;
    }
    // Every other pool is checked periodically by the shared recovery observer.
    if(miscellaneousRecoveryPool == null)
     miscellaneousRecoveryPool = new MiscellaneousRecovery();
    miscellaneousRecoveryPool.addObserver(this);
  }

  /**
   * Returns the cached transaction, or asks DaqSendFactory for one with this pool as its
   * completion target; null when the factory gives none or throws.
   */
  public DaqSendInterface getPoolInterface() {
    if(xtrans != null)
     return xtrans;
    try {
      xtrans = DaqSendFactory.getDaqSendInterface(
       frontEndStatus, event, 0, 0, false, this);
      // Ping pools put their transaction into ping mode as soon as it exists.
      if(xtrans != null && pingPool)
       xtrans.setPingMode(true);
    }
    catch(Exception e) {
      // The return is null here, but if the exception came from setPingMode xtrans is already set;
      // doProcessUserRequests reads the field, not this return value.
      numDaqSendException++;
      System.out.println("RepetitiveDaqPool"
       + ", DaqSend X"
       + ": frontEndStatus: " + frontEndStatus
       + ", event: " + event
       + ", " + e);
      System.out.println("RepetitiveDaqPool"
       + ", DaqSend X"
       + ": xtrans: " + xtrans);
      e.printStackTrace();
      return null;
    }
    return xtrans;
  }

  /**
   * Dispatches on the identity of the event that fired: the deferral timer, the ping-restart
   * timer, this pool's own event in multishot, or the recovery timer. The first test stands apart
   * from the chain below, so both are evaluated on every call.
   */
  @Override
  public void update(DataEvent event, DataEvent note) {

    // Deferred work from processUserRequests runs unforced and goes straight to
    // doProcessUserRequests, so it cannot defer itself again.
    if(event == deferredProcessEvent) {
      numDeferredProcessEventWake++;
      doProcessUserRequests(false);
    }
    else if(event == this.event &&
     consolidationToggle && !multiShotMode && consolidator) {
      // The own event arriving while consolidating with the toggle set but outside multishot
      // breaks the expected state, so it is logged and mailed with a full dump.
      System.out.println("Inconsistent multishot monitoring/processing "
       + this);
      Monitor.alertEngineMail("MultiShotPool",
       "Inconsistent multishot monitoring/processing " + this +
        "\r\n" +
       dumpPools(false, true, true, true, true, true, true, true));
    }

    // Ping restart: multishot pools and pools without a transaction are left alone.
    if(event == pingRestartEvent) {
      if(multiShotMode)
       ;
      else if(xtrans != null) {
        // Example: a last proc 30 s ago is skipped; one 50 s ago goes on to the checks below.
        if(new Date().getTime() - lastProc.getTime() < 45000) { // 45 seconds
          numPingRestartSkip++; 
          return;
        }

        // Non-ping pools never restart here; ping pools restart when pingRestarts is set or the
        // front end is not alive or reports a ping error.
        if(pingPool &&
         (pingRestarts || !frontEndStatus.isAlive() || frontEndStatus.getPingError() != 0)) {
          numPingRestartDo++;

          lastProc = new Date();

          // A front end that is not alive gets a quiet transaction, a live one a normal one.
          if(frontEndStatus.isAlive()) {
            xtrans.quiet(false);
          }
          else {
            xtrans.quiet(true);
          }

          totalProcs++;
          // Front-end status is told of the restart before the transaction is sent again.
          frontEndStatus.pingRestart();
          xtrans.send(true);
        }
      }
    }
    else if(multiShotMode && event == this.event) {

      // Multishot: each firing of the pool's own event runs one proc, at most one per second.
      countMultiShotUpdates++;
      if(lastMultiShotProcess != null) { // first time in, do it regardless
        // Example: last proc at 10.000 s and event at 10.600 s give 600 ms, so it is counted as
        // too fast and dropped.
        if(System.currentTimeMillis() - lastMultiShotProcess.getTime() < 1000) {

          numTooFastMultiShotProc++;
          lastTooFastMultiShotProc = this.event.toTerseString()
           + ", " + new Date();

          return;
        }

        if(multiShotInProgress) {
          numMultiShotInProgress++;
          lastMultiShotInProgress = (new Date()).toString() + ", last: "
           + lastMultiShotProcess;
        }
      }

      // A previous proc still in progress forces this one.
      boolean force = false;
      if(multiShotInProgress)
       force = true;

      lastMultiShotProcess = new Date();

      // The flag lets processUserRequests skip deferral and lets doProcessUserRequests forward the
      // list to oneShotPool; it is cleared right after the call.
      multiShotProcess = true;
      processUserRequests(force);
      multiShotProcess = false;
    }

    // Periodic recovery of pools that appear stalled
    else if(miscellaneousRecoveryEvent == event && userRequestList.size() != 0) {
      // Recovery checks, tried in order and only for non-empty pools; ping pools on a delta-time
      // event are skipped entirely.
      if(pingPool && getEvent() instanceof DeltaTimeEvent)
       ;

      // process regardless of front end capibilities
      else if(!pingPool && isMiscellaneousBadStatus) {
        // Non-ping pool whose last reply had an unclassified bad status: the flag is cleared and
        // the pool reprocessed with force.
        numMiscellaneousRecoveryProc++;
        isMiscellaneousBadStatus = false;
        lastMiscellaneousBadStatus = "isMiscellaneousBadStatus " + this;
        if(classBugs)
         System.out.println(lastMiscellaneousBadStatus);
        processUserRequests(true);
      }

      // gets32 pool with no proc, reply or ping for two minutes
      else if(doesGets32() && getEvent().isRepetitive() && !multiShotMode &&
       poolProcd != null &&
       System.currentTimeMillis() - poolProcd.getTime() > 120000 &&
       (poolUpdated == null ||
       System.currentTimeMillis() - poolUpdated.getTime() > 120000) &&
       (poolPing == null ||
       System.currentTimeMillis() - poolPing.getTime() > 120000) &&
       (xtrans == null || !(xtrans instanceof DaqSendThread))) {
         // Ping pools are left alone while their last proc is under five minutes old. Example:
         // procd 3 min ago, no reply or ping for 3 min: a non-ping pool is forced, a ping pool
         // waits.
         if(pingPool && poolProcd != null &&
          System.currentTimeMillis() - poolProcd.getTime() < 300000)
           ;
         else {
           // Counters and last* texts only tell ping and non-ping restarts apart; both end in the
           // same forced proc.
           if(pingPool) {
             lastPingPoolPingRestart = "PingPoolPingRestart, " + this
              + ", now: " + new Date();
             if(classBugs)
              System.out.println(lastPingPoolPingRestart);
             numPingPoolPingRestart++;
           }
           else {
             lastPoolPingRestart = "PoolPingRestart, " + this
              + ", now: " + new Date();
             if(classBugs)
              System.out.println(lastPoolPingRestart);
              numPoolPingRestart++;
           }
           processUserRequests(true);
         }

      }
      else if(pingPool && isMiscellaneousBadStatus) {
        // Ping pool with the bad-status flag: a forced proc once its last proc is five minutes old
        // or missing. The flag is left set here.
        if(poolProcd != null &&
         System.currentTimeMillis() - poolProcd.getTime() < 300000)
          ;
        else {
          lastPingPoolPingRestart = "PingPoolPingRestart, " + this
           + ", now: " + new Date();
          if(classBugs)
           System.out.println(lastPingPoolPingRestart);
          numPingPoolPingRestart++;
          processUserRequests(true);
        }
      }

      // clock event pools: compare the last event time with the last proc and reply
      else if(getEvent() instanceof ClockEvent && !multiShotMode) {
        // Clock-event pools outside multishot compare when the clock event last occurred, plus the
        // pool's delay, with the last proc and reply.
        int clockEventNumber = ((ClockEvent)getEvent()).getClockEventNumber();
        long delay = getEvent().getDelay();

        // A missing proc or reply time counts as 0, so any event time beats it.
        long procdMillis = 0;
        if(poolProcd != null)
         procdMillis = poolProcd.getTime();

        long updatedMillis = 0;
        if(poolUpdated != null)
         updatedMillis = poolUpdated.getTime();

        long eventMillis =
         ClockEventDecoder.millisLastEvent(clockEventNumber)+delay;

        // Recover when the event came after both the last proc and reply, neither happened in two
        // minutes, and the reply trails the event by over a minute. Example: event at T, reply at
        // T-3 min, proc at T-4 min, now T+1 s: all four hold.
        if(eventMillis > procdMillis && eventMillis > updatedMillis &&
         System.currentTimeMillis() - procdMillis > 120000 &&
         System.currentTimeMillis() - updatedMillis > 120000 &&
         eventMillis - updatedMillis > 60*1000) {
          // Ping pools wait until the reply trails the event by five minutes.
          if(pingPool && eventMillis - updatedMillis < 5*60*1000)
           ;
          else {
            if(pingPool) {
              numFastPingEventRecoveryProc++;
              lastFastPingEventRecoveryProc = "fastPingEventRecovery, "
               + this
               + "\r\n\tlastMillisEvent: " + new Date(eventMillis)
               + ", lastMillisProcd: " + new Date(procdMillis)
               + ", lastMillisReply: " + new Date(updatedMillis);
            }
            else {
              numFastEventRecoveryProc++;
              lastFastEventRecoveryProc = "fastEventRecovery, "
               + this
               + "\r\n\tlastMillisEvent: " + new Date(eventMillis)
               + ", lastMillisProcd: " + new Date(procdMillis)
               + ", lastMillisReply: " + new Date(updatedMillis);
              if(classBugs)
               System.out.println(lastFastEventRecoveryProc);
            }
            processUserRequests(true);
          }
        }
        else {

          // force pool proc if reply or proc is timed out too
          long minutesSinceUpdated = Long.MAX_VALUE;
          // No reply ever counts as infinitely old, while no proc counts as zero minutes, so a
          // pool never procd is not forced by this timer.
          long minutesSinceProcd = 0;

          if(poolUpdated != null)
            minutesSinceUpdated =
             (System.currentTimeMillis() - poolUpdated.getTime()) / 60000;

          if(poolProcd != null)
            minutesSinceProcd =
             (System.currentTimeMillis() - poolProcd.getTime()) / 60000;

          // Whole minutes: 5,460,000 ms since the reply gives 91; both values must reach 90.
          if(minutesSinceUpdated >= 90 && minutesSinceProcd >= 90) {
            numMiscellaneousRecoveryTimerProc++;
            lastMiscellaneousRecoveryTimerProc =
             "numMiscellaneousRecoveryTimerProc, " + this;
            System.out.println(lastMiscellaneousRecoveryTimerProc);
            processUserRequests(true);
          }
        }
      }
    }
  }

  /**
   * Adds one request: requests longer than 8416 go to PoolPacketAssembly with this pool, the rest
   * join an entry that isEqual matches or become a new shared entry. Only new entries bump
   * numInserts, which the next proc reads as its adds.
   */
  @Override
  public void insertUserRequest(WhatDaq whatDaq, int oneShotPriority) {

    if(inactivePool) {
      System.out.println("insert on an inactive pool");
      return;
    }

    totalInserts++;
    // Large requests return before the priority update below.
    if(whatDaq.getLength() > 8416) {
      PoolPacketAssembly.insertUserRequest(whatDaq, oneShotPriority,
       this, 8192, true);
      return;
    }

    // Priority only rises: inserts of 2 then 1 leave it at 2.
    if(oneShotPriority > this.oneShotPriority)
     this.oneShotPriority = oneShotPriority;

    // The list lock is taken before any entry lock, the same order cancelUserRequest and
    // doProcessUserRequests use.
    synchronized(userRequestList) {

      Iterator suerit = userRequestList.iterator();
      SharedWhatDaq whatDaqShareCheapo = null;

      while (suerit.hasNext()) {
        SharedWhatDaq sdk = (SharedWhatDaq)suerit.next();
        // Linear scan; the first matching entry wins.
        if(sdk.isEqual(whatDaq)) {
          whatDaqShareCheapo = sdk;
          break;
        }
      }

      if(whatDaqShareCheapo == null) {

        SharedWhatDaq newShareCheapo = new SharedWhatDaq(whatDaq);

        if(nonRepetitiveCollection)
         newShareCheapo.setNonRepetitive(true);

        if(bugs || classBugs)
          System.out.println(this + "added new SharedUser" +
           whatDaq + " to pool " + toString());

        // In broadcast mode newBroadcastEntry decides whether the entry is kept; a rejected entry
        // still bumps numInserts.
        if(broadcastMode) {
          if(((BroadcastDaqPool)this).newBroadcastEntry(newShareCheapo))
           userRequestList.add(newShareCheapo);
        }
        else
         userRequestList.add(newShareCheapo);

        numInserts++;
      }
      else {

        if(bugs || classBugs)
         System.out.println(this + "added another SharedUser " +
          whatDaq + " to pool " + toString());

        // Sharing adds a user without a new entry, so adds stays unchanged and the next unforced
        // proc may send nothing.
        synchronized(whatDaqShareCheapo) {
          whatDaqShareCheapo.addUser(whatDaq);
        }
      }
    }
  }

  /**
   * Marks every user of sched, or of all schedulers when sched is null, for deletion; the users
   * leave the list only on the next proc. With force, each match not already marked first gets one
   * receiveData call carrying the given status and errorTime.
   */
  @Override
  public void cancelUserRequest(DataSchedulerInterface sched, boolean force,
   int status) {
    numCancelUserRequest++;
    if(inactivePool) {
      System.out.println("user cancel on an inactive pool" + sched);
      return;
    }

    boolean matched = false;
    // One timestamp is shared by all deliveries of this cancel.
    Date errorTime = new Date();

    synchronized(userRequestList) {
      SharedWhatDaq uwd = null;

      Iterator suis = userRequestList.iterator();
      while (suis.hasNext()) {
        uwd = (SharedWhatDaq)suis.next();
        synchronized(uwd) {
          WhatDaq whatDaq = null;

          Iterator daqit = uwd.getUsers().iterator();
          while (daqit.hasNext()) {
            whatDaq = (WhatDaq)daqit.next();

            if(sched == null || whatDaq.getScheduler() == sched) {
              numCancelUserRequestMatch++;
              if(force)
               numCancelUserRequestMatchForce++;
              matched = true;

              if(force && !whatDaq.isMarkedForDelete()) {
                numCancelUserRequestMatchForceDelivered++;

                whatDaq.getReceiveData().receiveData(whatDaq,
                 whatDaq.getReceiveDataId(), status, 0, null, errorTime,
                 null, true);
              }
              // Marking happens for every match, forced or not, so a repeated forced cancel
              // delivers nothing more.
              whatDaq.setMarkedForDelete();

            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds the pool's mode after the front end's abilities change: leaves multishot without
   * reprocessing, drops the transaction, then picks poolType and consolidationToggle from the
   * event kind and re-enters multishot where poolType is 2.
   */
  @Override
  public void frontEndChangeCapability(FrontEndStatus status) {

    // call=true keeps leaving multishot from starting a proc before the transaction is dropped.
    if(poolType == 2)
     setMultiShotMode(false, true);

    if(xtrans != null) {
      xtrans.cancel();
      xtrans = null;
      notifyPoolObserversCancel();
    }

    // doesGets32 is refreshed before the branches that read it.
    doesGets32 = status.doesGetsSets32();

    // Delta-time pools keep their poolType and return to multishot when it is 2.
    if(event instanceof DeltaTimeEvent && poolType == 2)
     setMultiShotMode(true,  false);
    else if(event instanceof StateEvent) {
      // State events: repetitive with gets32 runs directly without toggling; a DAE that is not
      // local runs directly with toggling; anything else goes multishot.
      if(doesGets32 && event.isRepetitive()) {
        poolType = 0;
        consolidationToggle = false;
      }
      else if(!status.getDAE().isLocal()) {
        poolType = 0;
        consolidationToggle = true;
      }
      else {
        poolType = 2;
        consolidationToggle = true;
      }

      if(classBugs)
       System.out.println("RepetitiveDaqPool, fecc StateEvent: " + event
        + ", consolidationToggle: " + consolidationToggle
        + ", poolType: " + poolType);

      if(poolType == 2)
       setMultiShotMode(true,  false);
    }
    else if(event instanceof ClockEvent) {
      // wantsHard starts true and is cleared by a nonzero delay without gets32, a soft event that
      // cannot substitute, a soft event on a front end without supportsTevatronClock, or a hard
      // event that can substitute on such a front end. Example: soft, can substitute, delay 0,
      // clock supported gives true.
      ClockEvent e = (ClockEvent)event;
      long delay = event.getDelay();
      boolean wantsHard = true;

      if(delay != 0 && !doesGets32)
       wantsHard = false;

      if(e.isSoftClockEvent()) {
        if(!e.canSubstitute())
         wantsHard = false;
        if(!status.supportsTevatronClock())
         wantsHard = false;
      }
      else {
        if(!status.supportsTevatronClock() && e.canSubstitute())
         wantsHard = false;
      }

      // eventFE is read again by the multishot check at the end of this branch.
      eventFE = wantsHard;

      // A DAE that is not local runs directly with toggling; local, hard and repetitive runs
      // directly without; anything else goes multishot.
      if(!status.getDAE().isLocal()) {
        poolType = 0;
        consolidationToggle = true;
      }
      else if(wantsHard && event.isRepetitive()) {
        poolType = 0;
        consolidationToggle = false;
      }
      else {
        poolType = 2;
        consolidationToggle = false;
      }

      if(classBugs)
       System.out.println("RepetitiveDaqPool, fecc ClockEvent: " + e
        + ", isSoft: " + e.isSoftClockEvent()
        + ", canSub: " + e.canSubstitute()
        + ", wantsHard: " + wantsHard
        + ", doesGets32: " + doesGets32
        + ", consolidationToggle: " + consolidationToggle
        + ", poolType: " + poolType);

      // Besides poolType 2, a toggling pool on a hard event enters multishot while consolidating
      // when the front end lacks supportsTevatronClock, the same rule the constructor applies.
      if(poolType == 2)
       setMultiShotMode(true,  false);
      else if(consolidationToggle && consolidator && eventFE &&
       !frontEndStatus.supportsTevatronClock())
        setMultiShotMode(true,  false);
    }
  }

  /**
   * Defers unforced procs of repetitive pools while consolidating, unless called from a multishot
   * update; everything else runs at once.
   */
  @Override
  public boolean processUserRequests(boolean force) {

    // defer unforced procs of repetitive pools while consolidating
    if(!force &&
     event.isRepetitive() && consolidator && !multiShotProcess) {

      // Each deferral drops the previous timer and starts a new one, so three calls in quick
      // succession leave only the last timer and one proc follows it.
      deferredProcessEvent.deleteObserver(this);
      deferredProcessEvent = new DeltaTimeEvent(deferredProcessMillis, false);
      deferredProcessEvent.setNotRepetitive();
      deferredProcessEvent.addObserver(this);
      numDeferredProcessEvent++;

      // false means nothing was sent yet.
      return false;
    }

    return doProcessUserRequests(force);
  }

  /**
   * Sweeps marked users, then either drives multishot or decides whether to cancel, skip, resend
   * or rebuild. Returns false for the skip and cancel cases and true after a resend, a rebuild
   * attempt or a hand-off to the one-shot pool.
   */
  public boolean doProcessUserRequests(boolean force) {

    // adds is read and reset up front, so inserts arriving during this proc count toward the next
    // one; it is zeroed even when the pool turns out inactive.
    int removes = 0;
    int adds = numInserts; // local copy
    numInserts = 0;

    // poolType 2 while consolidating must mean multishot; if not, the state is reported and
    // multishot turned on before going on.
    if(poolType == 2 && !multiShotMode && consolidator) {
      System.out.println("process Inconsistent multishot monitoring/processing "
       + this);
      Monitor.alertEngineMail("MultiShotPool",
       "process Inconsistent multishot monitoring/processing " + this +
       "\r\n" +
       dumpPools(false, true, true, true, true, true, true, true));
     setMultiShotMode(true, false);
    }

    if(inactivePool) {
      numProcInactive++;
      System.out.println("proc on an inactive pool" + this);
      return false;
    }
    numProc++;

    boolean active = false;

    // Multishot pools stamp poolProcd later, and only when the call did not come from the event.
    if(!multiShotMode)
      poolProcd = new Date();

    int userCount = 0;
    int bytesRead = 0;

    // Sweep example: entry A with a marked and an unmarked user, entry B with only a marked user.
    // Both marked users go, B is removed, removes is 1, userCount 1 and bytesRead the unmarked
    // user's length.
    synchronized(userRequestList) {

      WhatDaq daqrupt = null;
      Iterator uit = userRequestList.iterator();
      Iterator uiter;

      while(uit.hasNext()) {
        SharedWhatDaq uwd = (SharedWhatDaq)uit.next();

        synchronized(uwd) {

          uiter = uwd.getUsers().iterator();
          boolean sharedActive = false;

          while (uiter.hasNext()) {
            daqrupt = (WhatDaq)uiter.next();
            // Marked users are removed here; cancelUserRequest only marks them.
            if(daqrupt.isMarkedForDelete()) {
              numProcRemove++;
              uiter.remove();
            }
            else {
              sharedActive = true;
              active = true;
              userCount++;
              bytesRead += daqrupt.getLength();
            }
          }

          // no remaining users on this shared entry
          if(!sharedActive) {
            numProcSharedRemove++;
            uit.remove();
            removes++;
          }
        }
      }
    }

    // whether the active requests need more than one packet
    isMultiplePackets =
     DaqSendTransaction32.isMultiplePackets(userCount, bytesRead);

    // Multishot path: observe the event exactly while any user is active.
    if(multiShotMode) {

      ++numMultiShotModeProc;

      if(observingEvent && !active) {

        if(classBugs)
         System.out.println("if (observingEvent && !anyActiveUsers) " + this);

        ++numStopEventObserverMultiShotMode;

        event.deleteObserver(this);
        observingEvent = false;
      }
      else if(!observingEvent && active) {

        if(classBugs)
         System.out.println("!observingEvent && anyActiveUsers " + this);

        ++numStartEventObserverMultiShotMode;

        observingEvent = true;
        event.addObserver(this);
      }

      // Calls not coming from an event update stop here, so inserts and cancels never trigger a
      // multishot read on their own.
      if(!multiShotProcess) {
        numMultiShotProcNot++;
        totalProcs++;
        poolProcd = new Date();
        return false;
      }

      if(oneShotPool != null) {
        numMultiShotProc++;

        synchronized(userRequestList) {
          // The whole list goes to the one-shot pool under the list lock, and that pool is
          // processed at once.
          oneShotPool.insertUserRequest(userRequestList, oneShotPriority);
          oneShotPool.processUserRequests(false);
          poolUpdated = new Date();
          totalTransactions++;

          // A non-repetitive pool reads once: the list is emptied and the pool stops observing its
          // event.
          if(nonRepetitiveCollection) {
            userRequestList.clear();
            if(observingEvent) {
              numStopEventObserverMultiShotModeNotRepetitive++;
              if(classBugs)
               System.out.println(
                "++numStopEventObserverMultiShotModeNotRepetitive " + this);
              event.deleteObserver(this);
              observingEvent = false;
            }
          }
        }
        return true;
      }
      else return false;
    }
    else {

      // Direct path. No active users: cancel any transaction and report nothing sent.
      if(!active) {
        if(classBugs)
         System.out.println("RepetitiveDaqPool, no active users - canceling");
        numProcNoUsersCancel++;
        if(xtrans != null) {
          xtrans.cancel();
          xtrans = null;
          notifyPoolObserversCancel();
        }
        return false;
      }
      else if(adds == 0 && !force && nonRepetitiveCollection) {
        // Non-repetitive pools skip unforced procs that added nothing, so only new requests cause
        // a read.
        numNoAddNonRepetitiveProc++;
        return false;
      }
      else if(adds == 0 && removes == 0) {
        // Nothing changed: an unforced proc does nothing, a forced one resends the existing
        // transaction, and a forced one without a transaction falls through and builds one.
        if(!force) {
          if(classBugs)
           System.out.println("RepetitiveDaqPool, no adds, deletes,"
            + " force: returning");
          numProcNoForce++;
          return false;
        }
        else {
          numProcForce++;

          // Cleared before each send; completed sets it again from the result.
          lastCompletedStatus = 0;
          if(xtrans != null) {

            numProcForceXtrans++;
            totalProcs++;

            xtrans.send(true);
            return true;
          }
        }
      }
      if(pingRestarts) // only DaqPools that needs heel-pings
       lastProc = new Date();

      totalProcs++;
      if(classBugs)
        System.out.println("RepetitiveDaqPool, xtrans.send size "
         + userRequestList.size());

      // A list that emptied despite active users is logged and handled like the no-user case.
      if(userRequestList.size() == 0) {
        System.out.println("RepetitiveDaqPool, url is 0, anyActiveUsers is "
         + active);
        if(xtrans != null) {
          xtrans.cancel();
          xtrans = null;
          notifyPoolObserversCancel();
        }
        numProcNoUsers++;
        return false;
      }

      synchronized(userRequestList) {
        // Observers see the new set before the old transaction is cancelled and a new one made.
        notifyPoolObserversInitiate(userRequestList);

        if(xtrans != null) {
          xtrans.cancel();
          xtrans = null;
          notifyPoolObserversCancel();
        }
  
        lastCompletedStatus = 0;
  
        // getPoolInterface stores its result in xtrans, tested next; when none exists every user
        // is cancelled with forced delivery of a fixed error status.
        getPoolInterface();
        if(xtrans != null)
         xtrans.send(userRequestList.iterator(), removes, adds);
        else
         cancelUserRequest(null, true,
         -13758);
  
        numProcSend++;
      }
      
      return true;
    }
  }
 
  /**
   * Retires an empty pool: cancels its transaction, marks it inactive and leaves the ping-restart
   * list. A pool with any entries left is not touched.
   */
  public void removePool() {
    if(userRequestList.size() != 0)
     return;

    numRemovePool++;
    if(xtrans != null) {
      xtrans.cancel();
      xtrans = null;
      notifyPoolObserversCancel();
    }

    inactivePool = true;

    if(pingRestarts && pingRestartObserver) {
      pingRestartPool.deleteObserver(this);
      pingRestartObserver = false;
    }
  }

  /**
   * Called when consolidator changes: adds or drops this pool from ping restarts, flips multishot
   * when consolidationToggle is set, then hands the list to the transaction's own
   * changeConsolidator.
   */
  @Override
  public void changeConsolidator() {
    numChangeConsolidator++;
    if(classBugs)
     System.out.println("changeConsolidator"
      + ", consolidator: " + consolidator
      + ", pingRestarts: " + pingRestarts
      + ", pingRestartObserver: " + pingRestartObserver
      + " " + this);

    // Ping-restart pools receive restarts only while consolidating.
    if(consolidator && pingRestarts && !pingRestartObserver) {
      if(classBugs)
       System.out.println("Turning pingRestartObserver on " + this);
      pingRestartPool.addObserver(this);
      pingRestartObserver = true;
    }
    else if(!consolidator && pingRestarts && pingRestartObserver) {
      if(classBugs)
       System.out.println("Turning pingRestartObserver off " + this);
      pingRestartPool.deleteObserver(this);
      pingRestartObserver = false;
    }

    // Without braces the else pairs with the inner if, so both branches apply only when
    // consolidationToggle is set.
    if(consolidationToggle)
     if(consolidator && !multiShotMode) {

       if(classBugs)
        System.out.println("Setting MultiShotMode on " + this);

         // Turning multishot on cancels the transaction, so there is nothing left to update and
         // the method returns.
         numChangeConsolidatorSetMultiShotModeOn++;
         setMultiShotMode(true, false);
         return;
     }
     else if(!consolidator && multiShotMode) {

       if(classBugs)
         System.out.println("Setting MultiShotMode off " + this);

         // Turning it off forces a proc that builds a new transaction, which the step below then
         // updates.
         numChangeConsolidatorSetMultiShotModeOff++;
         setMultiShotMode(false, false);
     }

    if(xtrans != null) {

      if(pingRestarts) // only DaqPools that needs heel-pings
       lastProc = new Date();

      synchronized(userRequestList) {
        xtrans.changeConsolidator(userRequestList.iterator());
      }
    }
  }

  /**
   * Switches multishot mode; call=true skips the forced proc that normally follows leaving
   * multishot, as frontEndChangeCapability needs.
   */
  private void setMultiShotMode(boolean on, boolean call) {
    if(on) {
      // Turning on a second time does nothing.
      if(multiShotMode)
       return;

      numSetMultiShotModeOn++;

      multiShotInProgress = false;
      queuedMultiShotProcess = null;

      if(classBugs)
       System.out.println("setting multishot mode on " + toString());

      // The one-shot pool is looked up once, on a OnceImmediateEvent with the same trunk, node and
      // service; only clock, state and delta-time events are handled.
      if(oneShotEvent == null) {
        if(event instanceof ClockEvent || event instanceof StateEvent ||
         event instanceof DeltaTimeEvent) {
          // Clock and state pools raise the priority to 2; delta-time pools keep what inserts set.
          if(event instanceof ClockEvent || event instanceof StateEvent)
           oneShotPriority = 2;

          if(classBugs)
           System.out.println("MultiShot creating oneShot pool, priority "
            + oneShotPriority);

          oneShotEvent = new OnceImmediateEvent();

          oneShotPool = (OneShotDaqPool)getPool(trunk, node, service,
           oneShotEvent, false);
        }
        else {
          // Other event kinds log a stack and return before multiShotMode is set, so the pool
          // stays direct.
          System.out.println("MultiShotDaqPool has not implemented other"
           + " DataEvents");
          Thread.dumpStack();
          return;
        }
      }

      // The pool's own transaction is dropped; reads now go through the one-shot pool.
      multiShotMode = true;
      if(xtrans != null) {
        xtrans.cancel();
        xtrans = null;
        notifyPoolObserversCancel();
      }
      // Removing before adding leaves the pool observing its event whether or not it already was.
      event.deleteObserver(this);
      if(classBugs)
       System.out.println("setting multishot mode on " + this);
      observingEvent = true;
      event.addObserver(this);
    }
    else {
      // Turning off has no guard: it stops observing and, unless call is set, forces a proc that
      // rebuilds a direct transaction.
      numSetMultiShotModeOff++;

      multiShotMode = false;
      multiShotInProgress = false;
      queuedMultiShotProcess = null;
      event.deleteObserver(this);
      if(classBugs)
       System.out.println("setting multishot mode off " + this);
      observingEvent = false;

      // this should run before procUserRequests below
      if(classBugs)
       System.out.println("setting multishot mode off " + toString());

      if(!call) {
        processUserRequests(true);
      }
    }
  }

  /**
   * Handles a transaction result: records status and reply time, reprocesses on some statuses,
   * lets non-repetitive pools decide whether to read again, and in multishot runs the one-shot
   * pool.
   */
  @Override
  public void completed(int status) {

    // pool ping reply
    if(status == 257) {
      numPoolPing++;
      poolPing = new Date();
      return;
    }

    // Each completion clears the bad-status flag; only the unclassified branch below sets it
    // again.
    lastCompletedStatus = status;
    isMiscellaneousBadStatus = false;

    if(status != 0) {
      numRetdatCompletedBadStatus++;
      // For this status ping pools only count it, while other pools are reprocessed with force at
      // once.
      if(status == -12543) {
        if(pingPool)
         numRetdatCompletedTimeoutPingPool++;
        else {
          numRetdatCompletedTimeout++;
          processUserRequests(true);
        }
      }
      else if(status == -10751) {
        if(pingPool)
         numRetdatCompletedNodeDownPingPool++;
        else
         numRetdatCompletedNodeDown++;
      }
      else
       isMiscellaneousBadStatus = true;
    }

    // poolUpdated is stamped even for bad statuses, and the recovery checks treat it as a reply.
    poolUpdated = new Date();
    numRetdatCompleted++;

    totalTransactions++;

    // Non-repetitive events are never deferred, so this proc runs at once and sends again only if
    // requests were added since the last proc.
    if(nonRepetitiveCollection) {
      if(classBugs)
       System.out.println("nonRepetitiveCollection complete: " + this);
      processUserRequests(false);
    }

    // multiShotInProgress is cleared on every completion, before the one-shot pool is run.
    multiShotInProgress = false;
    if(multiShotMode && oneShotPool != null) {
      if(classBugs)
        System.out.println("multiShotMode, oneShotPool proc");
      oneShotPool.processUserRequests(false);
    }
  }

  /**
   * Affects all pools at once.
   */
  public static void setClassBugs(boolean bugs) {
    classBugs = bugs;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  public void setBugs(boolean bugs) {
    this.bugs = bugs;
  }

  public boolean isBugs() {
    return bugs;
  }

  /**
   * Per-pool totals, appended by dumpPools when stats are requested.
   */
  @Override
  String poolStats() {
    StringBuffer ps = new StringBuffer();

    ps.append("\r\n\t inserts: " + totalInserts
     + ", procs: " + totalProcs
     + ", packets: " + totalTransactions
     + "\r\n");

    return ps.toString();
  }

  /**
   * Builds a text report of the repetitive pools chosen by the flags, followed by gets32 check
   * lists. It also writes the ping and reply results of pools matching the checks into their
   * frontEndStatus.
   */
  public static String dumpPools(boolean pingPools, boolean clockPools,
   boolean periodicPools, boolean emptyPools, boolean entries,
    boolean stats, boolean xes, boolean internals) {
    StringBuffer passed = new StringBuffer();
    StringBuffer passedClocks = new StringBuffer();
    StringBuffer needsClocks = new StringBuffer();
    StringBuffer needsRepetitive = new StringBuffer();
    StringBuffer passedStates = new StringBuffer();
    StringBuffer needsStates = new StringBuffer();
    StringBuffer replyPassedStates = new StringBuffer();
    StringBuffer replyNeedsStates = new StringBuffer();
    StringBuffer failsGets32 = new StringBuffer();

    StringBuffer ps = new StringBuffer();
    ps.append("RepetitiveDaqPool[ping][clock][periodic][empty][entries]"
     + "[stats][details]:");
    ps.append("\r\n\t");
    Iterator it = getRepetitivePools();

    int poolCount = 1;
    boolean dump = false;
    RepetitiveDaqPool pool = null;

    while (it.hasNext()) {
      pool = (RepetitiveDaqPool)it.next();

      // Clock-event check for event number 78 on live gets32 front ends with a good clock: a pool
      // with a ping is listed as passed only when doesDatabaseGetsSets32 is false; one without
      // goes to the needs list.
      if(pool.event instanceof ClockEvent &&
       ((ClockEvent)pool.event).getClockEventNumber() == 78 &&
       pool.event.isRepetitive() &&
       pool.frontEndStatus.doesGetsSets32() &&
       pool.frontEndStatus.isAlive() &&
       pool.frontEndStatus.isClockOk()) {
         if(pool.poolPing != null) {
           if(!pool.frontEndStatus
            .getAcnetNodeInfo().doesDatabaseGetsSets32()) {
             passedClocks.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
              + "\"");
           }
         }
         else
          needsClocks.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
           + "\"");
         pool.frontEndStatus.setGets32ClockEventPing(pool.poolPing != null);
      }

      // Same check for delta-time pools with repeat rate 130000; missing pings are listed with the
      // maintainer.
      if(pool.event instanceof DeltaTimeEvent &&
       ((DeltaTimeEvent)pool.event).getRepeatRate() == 130000 &&
       pool.event.isRepetitive() &&
       pool.frontEndStatus.doesGetsSets32() &&
       pool.frontEndStatus.isAlive()) {
         if(pool.poolPing != null) {
           if(!pool.frontEndStatus.getAcnetNodeInfo()
            .doesDatabaseGetsSets32()) {
             passed.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
              + "\"");
           }
         }
         else
          needsRepetitive.append("\r\n\t" + pool.frontEndStatus.getAcnetNodeInfo()
           + ", " + pool.frontEndStatus.getAcnetNodeInfo().getMaintainer());
       pool.frontEndStatus.setGets32RepetitivePing(pool.poolPing != null);
      }

      // Ping pools on clock event 0 whose last status is -8447 are listed as failing gets32.
      if(pool.pingPool && pool.event instanceof ClockEvent &&
       ((ClockEvent)pool.event).getClockEventNumber() == 0 &&
       pool.event.isRepetitive() &&
       pool.frontEndStatus.doesGetsSets32()) {
         if(pool.lastCompletedStatus == -8447) {
           failsGets32.append("\r\n\t" + pool.frontEndStatus.getAcnetNodeInfo()
            + ", " + pool.frontEndStatus.getAcnetNodeInfo().getMaintainer());
         }
      }

      // State-event check for flag 1 with a last status of 0: both the ping and the reply result
      // are recorded and pushed to frontEndStatus.
      if(pool.event instanceof StateEvent &&
       ((StateEvent)pool.event).flag() == 1 &&
       pool.event.isRepetitive() &&
       pool.lastCompletedStatus == 0 &&
       pool.frontEndStatus.doesGetsSets32() && 
       pool.frontEndStatus.isAlive()) {
         if(pool.poolPing != null) {
           if(!pool.frontEndStatus
            .getAcnetNodeInfo().doesDatabaseGetsSets32()) {
             passedStates.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
              + "\"");
             if(pool.poolUpdated != null)
              replyPassedStates.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
               + "\"");
           }
         }
         else
          needsStates.append(",\"" + pool.frontEndStatus.getAcnetNodeInfo()
           + "\"");
         pool.frontEndStatus.setGets32StateEventPing(pool.poolPing != null);
         if(pool.poolUpdated == null) {
           replyNeedsStates.append("\r\n\t" + pool.frontEndStatus.getAcnetNodeInfo()
            + ", " + pool.frontEndStatus.getAcnetNodeInfo().getMaintainer());
         }
         pool.frontEndStatus.setGets32StateEventReply(pool.poolUpdated != null);
      }

      // A pool is dumped if it matches any selected kind; setting pools never are, and empty pools
      // only with emptyPools.
      dump = false;
      if(pingPools && pool.pingPool)
       dump = true;
      if(clockPools && (pool.event instanceof ClockEvent ||
       pool.event instanceof StateEvent))
        dump = true;
      if(periodicPools && !pool.pingPool && pool.event instanceof DeltaTimeEvent)
       dump = true;

      if(dump) {
        if(!pool.isSettingPool()) {

          if(pool.userRequestList.size() != 0 || emptyPools) {

            ps.append("\r\n" + pool);
            if(entries)
             ps.append("\r\n\t" + pool.dumpUserRequests());

            if(internals) {
              if(pool.xtrans != null)
               ps.append("\r\n\t" + pool.xtrans.dump(entries, stats, internals));
            }
            if(stats) {
              ps.append(pool.poolStats());

              String aps = pool.additionalPoolStats();
              if(aps != null)
                ps.append(aps);
            }

            // Multishot details appear only for poolType 2.
            if(pool.poolType == 2)  {
              ps.append("\r\n\tmultiShotMode: " + pool.multiShotMode
               + ", countMultiShotUpdates: " + pool.countMultiShotUpdates
               + ", observingEvent: " + pool.observingEvent);
            }
            if(pool.lastMultiShotProcess != null)
              ps.append("\r\n\tlastMultiShotProcess: "
               + pool.lastMultiShotProcess);
            if(pool.lastMultiShotInProgress != null)
              ps.append("\r\n\tlastMultiShotInProgress: "
               + pool.lastMultiShotInProgress);
          }
        }
      }
    }

    // Statistics and check lists follow after all pools, each list only when non-empty.
    if(stats) {
      ps.append("\r\n" + reportStatistics());
    }

    if(needsRepetitive.length() != 0)
      ps.append("\r\n\tneedsGets32RepetitivePing:\r\n\t"
       + needsRepetitive.toString());
    if(passed.length() != 0)
      ps.append("\r\n\tPassesGets32RepetitivePing:\r\n\t" + passed.toString());

    if(passedClocks.length() != 0)
      ps.append("\r\n\tPassesGets32ClockPing:\r\n\t"
       + passedClocks.toString());
    if(needsClocks.length() != 0)
      ps.append("\r\n\tNeedsGets32ClockPing:\r\n\t" + needsClocks.toString());

    if(passedStates.length() != 0)
      ps.append("\r\n\tPassesGets32StateEventPing:\r\n\t"
       + passedStates.toString());
    if(replyPassedStates.length() != 0)
      ps.append("\r\n\tpassesGets32StateEventReply:\r\n\t"
       + replyPassedStates.toString());
    if(needsStates.length() != 0)
      ps.append("\r\n\tNeedsGets32StateEventPing:\r\n\t"
       + needsStates.toString());
    if(replyNeedsStates.length() != 0)
      ps.append("\r\n\tNeedsGets32StateEventReply:\r\n\t"
       + replyNeedsStates.toString());

    if(failsGets32.length() != 0)
      ps.append("\r\n\tFailsGets32:\r\n\t" + failsGets32.toString());

    ps.append("\r\n");

    return ps.toString();
  }

  /**
   * Lists each counter and last* text that is nonzero or non-null. Example: after clearStatistics
   * with no activity since, only lastClearedStatistics and numReportStatistics appear.
   */
  public static String reportStatistics() {
    // Counted before printing, so the value shown includes this call.
    ++numReportStatistics;
    StringBuffer ps = new StringBuffer();
    ps.append("\r\n" + "RepetitiveDaqPool statistics:");
    if(numDaqSendException != 0)
     ps.append("\r\n\t" + "numDaqSendException: " + numDaqSendException);
    if(numChangeConsolidator != 0)
     ps.append("\r\n\t" + "numChangeConsolidator: " + numChangeConsolidator);
    if(numChangeConsolidatorSetMultiShotModeOn != 0)
     ps.append("\r\n\t" + "numChangeConsolidatorSetMultiShotModeOn: "
      + numChangeConsolidatorSetMultiShotModeOn);
    if(numChangeConsolidatorSetMultiShotModeOff != 0)
     ps.append("\r\n\t" + "numChangeConsolidatorSetMultiShotModeOff: "
      + numChangeConsolidatorSetMultiShotModeOff);
    if(numRetdatCompleted != 0)
     ps.append("\r\n\t" + "numRetdatCompleted: " + numRetdatCompleted);
    if(numRetdatCompletedBadStatus != 0)
     ps.append("\r\n\t" + "numRetdatCompletedBadStatus: "
      + numRetdatCompletedBadStatus);
    if(numRetdatCompletedTimeout != 0)
      ps.append("\r\n\t" + "numRetdatCompletedTimeout: "
       + numRetdatCompletedTimeout);
    if(numRetdatCompletedNodeDown != 0)
      ps.append("\r\n\t" + "numRetdatCompletedNodeDown: "
       + numRetdatCompletedNodeDown);
    if(numRetdatCompletedTimeoutPingPool != 0)
     ps.append("\r\n\t" + "numRetdatCompletedTimeoutPingPool: "
      + numRetdatCompletedTimeoutPingPool);
    if(numRetdatCompletedNodeDownPingPool != 0)
     ps.append("\r\n\t" + "numRetdatCompletedNodeDownPingPool: "
      + numRetdatCompletedNodeDownPingPool);
    if(numProcInactive != 0)
     ps.append("\r\n\t" + "numProcInactive: " + numProcInactive);
    if(numProc != 0)
     ps.append("\r\n\t" + "numProc: " + numProc);
    if(numMultiShotModeProc != 0)
      ps.append("\r\n\t" + "numMultiShotModeProc: " + numMultiShotModeProc);
    if(numMultiShotProcNot != 0)
      ps.append("\r\n\t" + "numMultiShotProcNot: " + numMultiShotProcNot);
    if(numNoAddNonRepetitiveProc != 0)
      ps.append("\r\n\t" + "numNoAddNonRepetitiveProc: "
       + numNoAddNonRepetitiveProc);
    if(numProcForceXtrans != 0)
     ps.append("\r\n\t" + "numProcForceXtrans: " + numProcForceXtrans);
    if(numProcNoUsers != 0)
     ps.append("\r\n\t" + "numProcNoUsers: " + numProcNoUsers);
    if(numProcSend != 0)
     ps.append("\r\n\t" + "numProcSend: " + numProcSend);
    if(numPingRestartSkip != 0)
      ps.append("\r\n\t" + "numPingRestartSkip: " + numPingRestartSkip);
    if(numPingRestartDo != 0)
      ps.append("\r\n\t" + "numPingRestartDo: " + numPingRestartDo);
    if(numProcRemove != 0)
     ps.append("\r\n\t" + "numProcRemove: " + numProcRemove);
    if(numProcSharedRemove != 0)
     ps.append("\r\n\t" + "numProcSharedRemove: " + numProcSharedRemove);
    if(numMultiShotProc != 0)
     ps.append("\r\n\t" + "numMultiShotProc: " + numMultiShotProc);
    if(numMultiShotInProgress != 0)
     ps.append("\r\n\t" + "numMultiShotInProgress: " + numMultiShotInProgress);
    if(numQueuedMultiShotProcess != 0)
     ps.append("\r\n\t" + "numQueuedMultiShotProcess: "
      + numQueuedMultiShotProcess);
    if(numTooFastMultiShotProc != 0)
      ps.append("\r\n\t" + "numTooFastMultiShotProc: "
       + numTooFastMultiShotProc);
    if(lastTooFastMultiShotProc != null)
      ps.append("\r\n\t" + "lastTooFastMultiShotProc: "
       + lastTooFastMultiShotProc);
    if(numProcNoUsersCancel != 0)
     ps.append("\r\n\t" + "numProcNoUsersCancel: " + numProcNoUsersCancel);
    if(numProcNoForce != 0)
     ps.append("\r\n\t" + "numProcNoForce: " + numProcNoForce);
    if(numProcForce != 0)
     ps.append("\r\n\t" + "numProcForce: " + numProcForce);
    if(numRemovePool != 0)
     ps.append("\r\n\t" + "numRemovePool: " + numRemovePool);
    if(numSetMultiShotModeOn != 0)
      ps.append("\r\n\t" + "numSetMultiShotModeOn: " + numSetMultiShotModeOn);
    if(numSetMultiShotModeOff != 0)
      ps.append("\r\n\t" + "numSetMultiShotModeOff: " + numSetMultiShotModeOff);
    if(numStopEventObserverMultiShotMode != 0)
     ps.append("\r\n\t" + "numStopEventObserverMultiShotMode: "
      + numStopEventObserverMultiShotMode);
    if(numStopEventObserverMultiShotModeNotRepetitive != 0)
     ps.append("\r\n\t" + "numStopEventObserverMultiShotModeNotRepetitive: "
      + numStopEventObserverMultiShotModeNotRepetitive);
    if(numStartEventObserverMultiShotMode != 0)
      ps.append("\r\n\t" + "numStartEventObserverMultiShotMode: "
       + numStartEventObserverMultiShotMode);
    if(numFastEventRecoveryProc != 0)
      ps.append("\r\n\t" + "numFastEventRecoveryProc: "
       + numFastEventRecoveryProc);
    if(lastFastEventRecoveryProc != null)
      ps.append("\r\n\t" + "lastFastEventRecoveryProc: "
       + lastFastEventRecoveryProc);
    if(numFastPingEventRecoveryProc != 0)
      ps.append("\r\n\t" + "numFastPingEventRecoveryProc: "
       + numFastPingEventRecoveryProc);
    if(lastFastPingEventRecoveryProc != null)
      ps.append("\r\n\t" + "lastFastPingEventRecoveryProc: "
       + lastFastPingEventRecoveryProc);
    if(numMiscellaneousRecoveryProc != 0)
      ps.append("\r\n\t" + "numMiscellaneousRecoveryProc: "
       + numMiscellaneousRecoveryProc);
    if(lastMiscellaneousBadStatus != null)
      ps.append("\r\n\t" + "lastMiscellaneousBadStatus: "
       + lastMiscellaneousBadStatus);
    if(numMiscellaneousRecoveryTimerProc != 0)
      ps.append("\r\n\t" + "numMiscellaneousRecoveryTimerProc: "
       + numMiscellaneousRecoveryTimerProc);
    if(lastMiscellaneousRecoveryTimerProc != null)
      ps.append("\r\n\t" + "lastMiscellaneousRecoveryTimerProc: "
       + lastMiscellaneousRecoveryTimerProc);
    if(numPoolPing != 0)
      ps.append("\r\n\t" + "numPoolPing: "
       + numPoolPing);
    if(numPoolPingRestart != 0)
      ps.append("\r\n\t" + "numPoolPingRestart: "
       + numPoolPingRestart);
    if(lastPoolPingRestart != null)
      ps.append("\r\n\t" + "lastPoolPingRestart: "
       + lastPoolPingRestart);
    if(numPingPoolPingRestart != 0)
      ps.append("\r\n\t" + "numPingPoolPingRestart: "
       + numPingPoolPingRestart);
    if(lastPingPoolPingRestart != null)
      ps.append("\r\n\t" + "lastPingPoolPingRestart: "
       + lastPingPoolPingRestart);
    if(numDeferredProcessEvent != 0)
      ps.append("\r\n\t" + "numDeferredProcessEvent: "
       + numDeferredProcessEvent);
    if(numDeferredProcessEventWake != 0)
      ps.append("\r\n\t" + "numDeferredProcessEventWake: "
       + numDeferredProcessEventWake);
    if(numCancelUserRequest != 0)
     ps.append("\r\n\t" + "numCancelUserRequest: "
      + numCancelUserRequest);
    if(numCancelUserRequestMatch != 0)
     ps.append("\r\n\t" + "numCancelUserRequestMatch: "
      + numCancelUserRequestMatch);
    if(numCancelUserRequestMatchForce != 0)
     ps.append("\r\n\t" + "numCancelUserRequestMatchForce: "
      + numCancelUserRequestMatchForce);
    if(numCancelUserRequestMatchForceDelivered != 0)
     ps.append("\r\n\t" + "numCancelUserRequestMatchForceDelivered: "
      + numCancelUserRequestMatchForceDelivered);

    if(lastClearedStatistics != null)
     ps.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
    if(numReportStatistics != 0)
      ps.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
    ps.append("\r\n");
    return ps.toString();
  }

  /**
   * Zeroes the counters and last* texts and stamps the time; numReportStatistics is kept.
   */
  public static void clearStatistics() {
    lastClearedStatistics = new Date();
    numDaqSendException = 0;
    numChangeConsolidator = 0;
    numChangeConsolidatorSetMultiShotModeOn = 0;
    numChangeConsolidatorSetMultiShotModeOff = 0;
    numRetdatCompleted = 0;
    numRetdatCompletedBadStatus = 0;
    numRetdatCompletedTimeout = 0;
    numRetdatCompletedNodeDown = 0;
    numRetdatCompletedTimeoutPingPool = 0;
    numRetdatCompletedNodeDownPingPool = 0;
    numProcInactive = 0;
    numProc = 0;
    numMultiShotModeProc = 0;
    numMultiShotProcNot = 0;
    numNoAddNonRepetitiveProc = 0;
    numProcForceXtrans = 0;
    numProcNoUsers = 0;
    numProcSend = 0;
    numPingRestartSkip = 0;
    numPingRestartDo = 0;
    numProcRemove = 0;
    numProcSharedRemove = 0;
    numMultiShotProc = 0;
    numMultiShotInProgress = 0;
    numQueuedMultiShotProcess = 0;
    numTooFastMultiShotProc = 0;
    lastTooFastMultiShotProc = null;
    numProcNoUsersCancel = 0;
    numProcNoForce = 0;
    numProcForce = 0;
    numRemovePool = 0;
    numSetMultiShotModeOn = 0;
    numSetMultiShotModeOff = 0;
    numStopEventObserverMultiShotMode = 0;
    numStopEventObserverMultiShotModeNotRepetitive = 0;
    numStartEventObserverMultiShotMode = 0;
    numFastEventRecoveryProc = 0;
    lastFastEventRecoveryProc = null;
    numFastPingEventRecoveryProc = 0;
    lastFastPingEventRecoveryProc = null;
    numMiscellaneousRecoveryProc = 0;
    lastMiscellaneousBadStatus = null;
    numMiscellaneousRecoveryTimerProc = 0;
    lastMiscellaneousRecoveryTimerProc = null;
    numPoolPing = 0;
    numPoolPingRestart = 0;
    lastPoolPingRestart = null;
    numPingPoolPingRestart = 0;
    lastPingPoolPingRestart = null;
    numDeferredProcessEvent = 0;
    numDeferredProcessEventWake = 0;
    numCancelUserRequest = 0;
    numCancelUserRequestMatch = 0;
    numCancelUserRequestMatchForce = 0;
    numCancelUserRequestMatchForceDelivered = 0;
  }

  /**
   * Single shared observer of pingRestartEvent that forwards each firing to every pool in
   * pingRestartPools.
   */
  class PingRestart implements DataEventObserver {

    /**
     * Registering here means the timer is observed once, however many pools join.
     */
    PingRestart() {
      pingRestartEvent.addObserver(this);
    }

    public void addObserver(RepetitiveDaqPool pool) {
      synchronized(pingRestartPools) {
        pingRestartPools.add(pool);
      }
    }

    public void deleteObserver(RepetitiveDaqPool pool) {
      synchronized(pingRestartPools) {
        pingRestartPools.remove(pool);
      }
    }

    @Override
    public String toString() {
      int poolCount = pingRestartPools.size();
      return "PingRestart for " + poolCount + " pools";
    }

    @Override
    public void update(DataEvent propogate, DataEvent consolidate) {
      if(propogate == pingRestartEvent) {

        Iterator it = null;

        // A copy is taken under the lock so pools can join or leave while the slow loop below
        // runs.
        synchronized(pingRestartPools) {
          it = (new LinkedList<RepetitiveDaqPool>(pingRestartPools))
           .iterator();
        }
        while(it.hasNext()) {
          RepetitiveDaqPool pool = (RepetitiveDaqPool)it.next();
          pool.update(propogate, consolidate);

          try {
            // A 20 ms pause between pools spreads the restarts: 50 pools take about one second per
            // firing. An interrupt only cuts the pause short.
            Thread.sleep(20);
          }
          catch (Exception e) {
          }

        }
      }
    }
  }

  /**
   * Same fan-out for miscellaneousRecoveryEvent, without pauses; each pool's update decides
   * whether it needs recovery.
   */
  class MiscellaneousRecovery implements DataEventObserver {

    MiscellaneousRecovery() {
      miscellaneousRecoveryEvent.addObserver(this);
    }

    public void addObserver(RepetitiveDaqPool pool) {
      synchronized(miscellaneousRecoveryPools) {
        miscellaneousRecoveryPools.add(pool);
      }
    }

    public void deleteObserver(RepetitiveDaqPool pool) {
      synchronized(miscellaneousRecoveryPools) {
        miscellaneousRecoveryPools.remove(pool);
      }
    }

    @Override
    public String toString() {
      int poolCount = miscellaneousRecoveryPools.size();
      return "MiscellaneousRecovery for " + poolCount + " pools";
    }

    @Override
    public void update(DataEvent propogate, DataEvent consolidate) {
      if(propogate == miscellaneousRecoveryEvent) {

        Iterator it = null;

        synchronized(miscellaneousRecoveryPools) {
          it = (new LinkedList<RepetitiveDaqPool>(miscellaneousRecoveryPools))
           .iterator();
        }
        while(it.hasNext()) {
          RepetitiveDaqPool pool = (RepetitiveDaqPool)it.next();
          pool.update(propogate, consolidate);
        }
      }
    }
  }

  /**
   * Answers a query for one diPi read from the message: counts users of matching entries across
   * non-empty repetitive pools, grouped into six kinds, and replies with one 20-byte block per
   * non-empty kind.
   */
  public static void replyWhoDiPi(AcnetConnection task, AcnetHeader header,
   AcnetMessage msg) {
    int diPi = msg.getNextInt();
    int present = 0; 
    int pings = 0;
    int sets = 0;
    int events = 0;
    int states = 0;
    int deltaT = 0;
    int others = 0;
    RepetitiveDaqPool pool = null;
    Iterator it = getRepetitivePools();
    while(it.hasNext()) {
      pool = (RepetitiveDaqPool)it.next();

      // Empty pools are skipped without taking their lock.
      if(pool.userRequestList.size() == 0)
       continue;

      int count = 0; 
      synchronized(pool.userRequestList) {
        Iterator puit = pool.userRequestList.iterator();
        while(puit.hasNext()) {
          SharedWhatDaq puwd = (SharedWhatDaq)puit.next();
          // Counts every user on the entry, including ones marked but not yet swept.
          if(puwd.getDiPi() == diPi)
            count = count + puwd.getUsers().size();
        }
      }
      // Kind precedence: ping first, then setting pool, then event type, so each pool counts in
      // one kind only.
      if(pool.pingPool) pings = pings + count;
      else if(pool.isSettingPool()) sets = sets + count;
      else if(pool.event instanceof ClockEvent) events = events + count;
      else if(pool.event instanceof StateEvent) states = states + count;
      else if(pool.event instanceof DeltaTimeEvent) deltaT = deltaT + count;
      else others = others + count;
    }
    int blocks = 0;
    if(pings != 0) blocks++;
    if(sets != 0) blocks++;
    if(events != 0) blocks++;
    if(states != 0) blocks++;
    if(deltaT != 0) blocks++;
    if(others != 0) blocks++;

    // 12 header bytes plus 20 per block. Example: pings and events nonzero give 2 blocks and 12 +
    // 40 = 52 bytes.
    int totalSize = 8+4+((5*4)*blocks);

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoDiPi"
      + " replySize: " + totalSize
      + ", countToSend: " + blocks);

    AcnetMessage reply = new AcnetMessage(totalSize);

    // Header: shorts 0 and 8, then diPi and the block count, the 12 bytes counted above.
    reply.putNextShort((short)0);
    reply.putNextShort((short)8);
    reply.putNextInt(diPi);
    reply.putNextInt(blocks);

    // Six-byte label reused for each block: the Sets step overwrites only the first four bytes and
    // relies on the two trailing spaces left by Ping, so the order of these steps matters.
    byte[] summary_order = {'P', 'i', 'n', 'g', ' ', ' '};

    // Each block: local engine trunk/node, count, int 0, six-byte label, short 0 and int 0, which
    // is 2+2+4+6+2+4 = 20 bytes.
    if(pings != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)pings);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }
    
    summary_order[0] = 'S';
    summary_order[1] = 'e';
    summary_order[2] = 't';
    summary_order[3] = 's';
    if(sets != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)sets);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'E';
    summary_order[1] = 'v';
    summary_order[2] = 'e';
    summary_order[3] = 'n';
    summary_order[4] = 't';
    summary_order[5] = 's';
    if(events != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)events);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'S';
    summary_order[1] = 't';
    summary_order[2] = 'a';
    summary_order[3] = 't';
    summary_order[4] = 'e';
    summary_order[5] = 's';
    if(states != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)states);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'D';
    summary_order[1] = 'e';
    summary_order[2] = 'l';
    summary_order[3] = 't';
    summary_order[4] = 'a';
    summary_order[5] = 'T';
    if(deltaT != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)deltaT);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'O';
    summary_order[1] = 't';
    summary_order[2] = 'h';
    summary_order[3] = 'e';
    summary_order[4] = 'r';
    summary_order[5] = ' ';
    if(others != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)others);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    // The status from sendReply is only logged.
    present = task.sendReply(header, 0, reply.getMessage(), totalSize,
     0, true);

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoDiPi,"
      + " reply sts: " + present
      + ", replySize: " + totalSize);

    return;
  }
    
  /**
   * Lists each entry for diPi in pools of the given kind; summary must equal one of the
   * six-character labels, such as "Ping  " with its trailing spaces. If nothing matches, a reply
   * with nothing written and status -3323 is sent.
   */
  public static void replyWhoDiPiOne(AcnetConnection task, AcnetHeader header,
   int diPi, String summary) {
    int linked = 0; 
    AcnetMessage sdd = new AcnetMessage(8450);
    int size = 0;

    RepetitiveDaqPool pool = null;
    SharedWhatDaq sdu = null;
    Iterator it = getRepetitivePools();
    while(it.hasNext()) {
      pool = (RepetitiveDaqPool)it.next();

      if(pool.userRequestList.size() == 0)
       continue;

      String poolType = null;

      if(pool.pingPool)
       poolType = "Ping  ";
      else if(pool.isSettingPool())
       poolType = "Sets  ";
      else if(pool.event instanceof ClockEvent)
       poolType = "Events";
      else if(pool.event instanceof StateEvent)
       poolType = "States";
      else if(pool.event instanceof DeltaTimeEvent)
       poolType = "DeltaT";
      else
       poolType = "Other ";

      synchronized(pool.userRequestList) {
        Iterator puit = pool.userRequestList.iterator();
        while(puit.hasNext()) {

          sdu = (SharedWhatDaq)puit.next();

          if(sdu.getDiPi() != diPi || !poolType.equals(summary)) {
            continue;
          }

          // continuation marker between entries
          if(linked != 0) {
            sdd.putNextByte((byte)1);
            sdd.putNextByte((byte)0);
          }
          // linked counts written entries; a 1,0 marker goes before every entry but the first, and
          // 0,0 follows the last.
          linked++;

          sdd.putNextShort((short)0);
          sdd.putNextInt(diPi);
          sdd.putNextSsdn(sdu.getSSDN());
          sdd.putNextShort((short)sdu.getLength());
          sdd.putNextShort((short)sdu.getOffset());
          sdd.putNextShort((short)sdu.getNodeInfo().getTrunkNode());
          sdd.putNextShort((short)sdu.getError());
          sdd.putNextByte((byte)((sdu.isMarkedForDelete())?1:0));
          sdd.putNextByte((byte)((pool.isSettingPool())?1:0));
          // The event's terse text is written and padded with zeros to 80 bytes, the padding based
          // on the string's length; a text of 80 or more characters gets no padding.
          int padding = pool.event.toTerseString().length();
          sdd.putNextBytes(pool.event.toTerseString().getBytes(), padding);
          for(int count = 0; count < 80-padding; count++) {
            sdd.putNextByte((byte)0);
          }
        }
      }
    }

    int one = 0;
    if(linked != 0) {
      sdd.putNextByte((byte)0);
      sdd.putNextByte((byte)0);
    }
    else one = -3323;

    // Reply length is how far the buffer was filled.
    int replySize = sdd.getPutIndex();

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoDiPiOne"
      + " replySize: " + replySize);
      
    size = task.sendReply(header, one, sdd.getMessage(), replySize, 0, true);

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoDiPiOne,"
      + " reply sts: " + size
      + ", replySize: " + replySize);

    return;
  }

  /**
   * Answers a query for one trunk and node: counts shared entries, not users, of matching
   * non-empty pools per kind, and replies with a 10-byte header and 20 bytes per non-empty kind.
   */
  public static void replyWhoNode(AcnetConnection task, AcnetHeader header,
   AcnetMessage msg) {
    // Node comes before trunk in the request, each masked to 0..255; a byte 0x8A reads as 138
    // rather than -118.
    int node = msg.getNextByte() & 0x00FF;
    int trunk = msg.getNextByte() & 0x00FF;
    int present = 0; 
    int pings = 0;
    int sets = 0;
    int events = 0;
    int states = 0;
    int deltaT = 0;
    int others = 0;
    RepetitiveDaqPool pool = null;
    Iterator it = getRepetitivePools();
    while(it.hasNext()) {
      pool = (RepetitiveDaqPool)it.next();

      if(pool.userRequestList.size() == 0)
       continue;

      if(node != pool.node || trunk != pool.trunk)
       continue;

      int count = pool.userRequestList.size();
      
      if(pool.pingPool) pings = pings + count;
      else if(pool.isSettingPool()) sets = sets + count;
      else if(pool.event instanceof ClockEvent) events = events + count;
      else if(pool.event instanceof StateEvent) states = states + count;
      else if(pool.event instanceof DeltaTimeEvent) deltaT = deltaT + count;
      else others = others + count;
    }
    int blocks = 0;
    if(pings != 0) blocks++;
    if(sets != 0) blocks++;
    if(events != 0) blocks++;
    if(states != 0) blocks++;
    if(deltaT != 0) blocks++;
    if(others != 0) blocks++;

    // Example: three non-empty kinds give 10 + 60 = 70 bytes.
    int totalSize = 10+((5*4)*blocks);

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoNode"
      + " replySize: " + totalSize
      + ", countToSend: " + blocks);

    AcnetMessage reply = new AcnetMessage(totalSize);

    // Header: shorts 0 and 9, node and trunk bytes, then the block count; 10 bytes.
    reply.putNextShort((short)0);
    reply.putNextShort((short)9);
    reply.putNextByte((byte)node);
    reply.putNextByte((byte)trunk);
    reply.putNextInt(blocks);

    // Same label buffer and step-order dependency as in replyWhoDiPi.
    byte[] summary_order = {'P', 'i', 'n', 'g', ' ', ' '};

    if(pings != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)pings);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }
    
    summary_order[0] = 'S';
    summary_order[1] = 'e';
    summary_order[2] = 't';
    summary_order[3] = 's';
    if(sets != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)sets);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'E';
    summary_order[1] = 'v';
    summary_order[2] = 'e';
    summary_order[3] = 'n';
    summary_order[4] = 't';
    summary_order[5] = 's';
    if(events != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)events);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'S';
    summary_order[1] = 't';
    summary_order[2] = 'a';
    summary_order[3] = 't';
    summary_order[4] = 'e';
    summary_order[5] = 's';
    if(states != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)states);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'D';
    summary_order[1] = 'e';
    summary_order[2] = 'l';
    summary_order[3] = 't';
    summary_order[4] = 'a';
    summary_order[5] = 'T';
    if(deltaT != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)deltaT);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    summary_order[0] = 'O';
    summary_order[1] = 't';
    summary_order[2] = 'h';
    summary_order[3] = 'e';
    summary_order[4] = 'r';
    summary_order[5] = ' ';
    if(others != 0) {
      reply.putNextShort((short)DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
      reply.putNextShort((short)others);
      reply.putNextInt(0);
      reply.putNextBytes(summary_order, summary_order.length);
      reply.putNextShort((short)0);
      reply.putNextInt(0);
    }

    // The status from sendReply is only logged.
    present = task.sendReply(header, 0, reply.getMessage(), totalSize,
     0, true);

    if(classBugs)
     System.out.println("RepetitiveDaqPool,"
      + " WhoNode,"
      + " reply sts: " + present
      + ", replySize: " + totalSize);

    return;
  }
}
