/*
 * Runs save-file data collection as a series of SDACollection objects, driven from a single runner
 * thread. When the disposition owner is "SaveFile", the constructor builds one of three plans. A
 * SmallSaveItem gives one collection per listed node. A DaqAllItem gives one per front end from
 * AcnetNodeInfo. Any other item gives a single simple-save collection. run() then either feeds
 * queued big-save collections into a bounded active list as earlier ones finish, or starts every
 * simple collection and waits on each in list order; both paths end by draining the disposition's
 * write queue and calling finish(). Collections call back into the arm, set, disarm and end
 * handlers, and cancelDataCollection or a matching shutdown event ends them early; the shared
 * collections list doubles as the lock for iteration and changes.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndServiceClientInterface;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DaqAllItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.SDADataItem;
import gov.velvetro.controls.daq.items.SaveFileReportItem;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.clients.srsave.SaveFeNodeItem;
import gov.velvetro.controls.daq.oac.clients.srsave.SmallSaveItem;
import gov.velvetro.controls.daq.pool.OneShotDaqPool;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the scheduler for one save job, as a Runnable whose run() owns the collection loop, and
 * as the observer that receives state events and ACNET error callbacks.
 */
public class SequencedScheduler
  extends DataScheduler
  implements Serializable, Runnable, DataEventObserver, AcnetErrorCallback {

  private static final long serialVersionUID = 1L;
  // overall job statistics
  static int numJobs = 0; // new SequencedScheduler
  /**
   * These counters are static, so they add up across every scheduler instance in the process; they
   * are bumped with plain ++ and no lock, and reportStatistics() prints only those that are
   * non-zero.
   */
  static int numJobComplete = 0; // SequencedScheduler.run() complete
  static int numCancel = 0; // SequencedScheduler.cancelDataCollection
  static int numSaveJobs = 0; // SequencedScheduler: numSimpleSaveJobs + numBigSaveJobs = numSaveJobs
  static int numBigSaveJobs = 0; // BigSave jobs
  static int numSimpleSaveJobs = 0; // SequencedScheduler saves, normal DAQ collections
  static int __numColliderShotJobs = 0; // colliderShot: recorder, tevatron, linac
  static int __numE835StoreJobs = 0; // e835 store items
  static int __numPbarTransferShotJobs = 0; // e835 pbarTransferShot items
  static int __numRecyclerShotJobs = 0; // main injctor, recycler, transports
  static int numBigSaveFE = 0;
  static int numBigSaveFECollect = 0; // BigSave FE's that have their monitor called
  static int numBigSaveFESuppress = 0; // BigSave suppressions
  static int numBigSaveFEDone = 0; // BigSave FE complete
  static int numBigSaveCompleted = 0; // BigSave complete and serviced all items
  static int numSaveCollectionCollect = 0; // SaveFile collections
  static int numSaveCollectionCompleted = 0; // SaveFile collections completed
  static int __numColliderShotBadItem = 0; // colliderShot: recorder, tevatron, linac, not shaped items
  static int __numE835StoreBadItem = 0; // e835 store items, not shaped items
  static int __numPbarTransferShotBadItem = 0; // e835 pbarTransferShot items, not shaped items
  static int __numRecyclerShotBadItem = 0; // main injctor, recycler, transports, not shaped items
  static int numArmForceEndEvent = 0; // collectionArmEvent(), forced endEvent of previous collection
  static int numArmForceDisArmEvent = 0; // collectionArmEvent(), forced a disArmEvent() of a previous collection 
  static int numCollectionEndEvent = 0; // collectionEndEvent()
  static int numCollectionEndEventCancel = 0; // collectionEndEvent(), cancelled active sets
  static int numCollectionSetNoOpCancel = 0;
  static int numCollectionSetEventCancel = 0; // collectionSetEvent(), cancel out a set by collection termination
  static int numCollectionSetEvent = 0; // SequencedScheduler.collectionSetEvent()
  static int numCollectionNoOpEvent = 0; // SequencedScheduler.collectionNoOpEvent()
  static int numCloneCollectionItem = 0;
  static int numCollectSetAlreadyDone = 0; // sets complete before addition to collectionSets
  static int numCancelRejectedWaitSetup = 0; // cancel requested, SequencedScheduler.cancelDataCollection()
  static int numDispositionComplete = 0; // dispositionComplete() 
  static int numDispositionRepetitiveComplete = 0; // SequencedScheduler.dispositionRepetitiveComplete() 
  static int numNullCollections = 0; //  run() call was made without any collections
  static int numCollectionShutdownEvent = 0; // collectionShutdownEvent()
  static int __numCollectionModeEvent = 0; // collectionModeEvent()
  static int numSchedulerFinish = 0; // finish()
  static int numSchedulerEnd = 0; // schedulerEnd()
  static int numReportStatistics = 0; // reportStatistics()

  /**
   * Shared sequence appended to sdaName by post-increment, so the first job built is suffixed 0
   * and the next 1, whatever kind of save each is.
   */
  static int schedulerId = 0;
// SequencedScheduler constructed with debug information
  static boolean classBugs = false;
  /**
   * Created on first use by getSDASetUser(), passed to every SDACollectSet this scheduler builds,
   * and released in schedulerEnd().
   */
  DaqUser sdaSetUser = null;
// resources
  static DaqUser sdaUser = null;
  static AcnetConnection __sdaAcnetConnection = null;
//
  transient SavedDataDisposition flushDisposition = null;
  /**
   * Active collections; also used as the monitor for every sweep, admission and cancel, and set to
   * null by schedulerEnd(), which is how run() detects that it has no work.
   */
  transient List<SDACollection> collections = new Vector<SDACollection>();
  /**
   * Waiting queue of big- or small-save collections not yet started; it is non-null only for those
   * two kinds, and run() uses that to choose the queued path over the sequential one.
   */
  transient LinkedList<SDACollection> bigSaveCollections = null;
  /**
   * One text report per finished big-save collection, sorted before being passed to the
   * disposition at the end of run().
   */
  transient List<String> bigSaveOneShotReports = null; // one-shot report strings
  /**
   * Cap on simultaneously active big-save collections when the pool is not clipping to one device.
   */
  final static public int BIGSAVE_COLLECTIONS = 5; // number to keep running at once
  /**
   * update() acts only when the event it receives is this exact object, compared by reference.
   */
  StateEvent shutdownEvent = null;
  StateEvent __modeEvent = null;
  String __modeString = null;
  int __modeValue = -1;
  StateEvent __enabledEvent = null;
// current control states
  volatile EventDataItem __controlStates = null;
// arming event state
  Date lastDisabledNotification = null;

  boolean __cloneDataItem = true; // SDA clone enabled
  /**
   * When false, armingDisabled() returns true and the continue, arm, set and disarm handlers all
   * return without acting.
   */
  boolean setsAndCasesArmEnabled = true; // enable/disable platform state arming transitions
  //
  transient boolean cancelInProgress = false; // true/false arrives upon scheduler.cancelDataCollection
  /**
   * True for both SmallSave and BigSave jobs; reported by isBigSave().
   */
  transient boolean bigSave = false;
  /**
   * Read once from OneShotDaqPool in the constructor; when true only one collection runs at a time
   * and the special-case front ends get no head start.
   */
  final transient boolean clippingToOne;
  /**
   * Either 1 (clipping) or BIGSAVE_COLLECTIONS (5); bounds both the initial fill and each later
   * admission in run().
   */
  final transient int limitActive;

  transient boolean __sdaSave = false;
  transient Date __sdaSaveStartTime = null;
  transient SDADataItem __sdaDataItem = null;
  /**
   * Prefix plus schedulerId, used in log lines and toString(); it stays null for jobs whose owner
   * is not "SaveFile".
   */
  transient String sdaName;
//
  transient boolean shuttingDown = false;
//
  transient SaveFileReportItem reporter = null; // the report of processing
//
  transient int sdaFtpPriority = 0;
  /**
   * With sdaFtpPriority and sdaPoolPriority, this is chosen per collection in
   * collectionSetEvent(); all three start at 0.
   */
  transient int sdaSnapPriority = 0;
  transient int sdaPoolPriority = 0;
//
  transient int pbarTransferShotTevatronShotNumber = -1; // 835 support
  transient int pbarTransferShotTransferNumber = -1; // 835 support

  /**
   * Builds the whole collection plan up front, so run() only has to start, pace and wait on
   * collections.
   */
  public
  SequencedScheduler(
    DaqUserInterface user, DataSource source, SavedDataDisposition disposition,
    DaqDataItem dataItem, DataEvent event, DaqWho who) {
    super(user, source, disposition, dataItem, event, who);
// bookkeeping

    SequencedScheduler.numJobs++;

    // Evaluated after super() so that limitActive, a final field, is fixed before any collection
    // is queued.
    clippingToOne = OneShotDaqPool.isClipToOneDevice();
    limitActive = clippingToOne?1:BIGSAVE_COLLECTIONS;

// save the disposition to submit complete
    this.flushDisposition = disposition;

    if (SequencedScheduler.classBugs) {
      System.out.println("creating SequencedScheduler");
    }
    // Reset here because cancelDataCollection() is the only place that sets it to true.
    cancelInProgress = false;

// get the report reported
    ReportItem report = disposition.getReportItem();
    // Only a SaveFileReportItem is kept; with any other report, or none, reportIt() writes to
    // standard output only.
    if (report != null) {
      if (report instanceof SaveFileReportItem) {
        reporter = (SaveFileReportItem) report;
      }
    }

//
// gather a set of SDACollection's
//      
    if (disposition.getOwner().equalsIgnoreCase("SaveFile")) {

      // Counts every SaveFile job; each one also bumps exactly one of numBigSaveJobs or
      // numSimpleSaveJobs below.
      SequencedScheduler.numSaveJobs++;

      // SmallSave: each node of the item becomes one collection. It is counted as a big-save job
      // and sets bigSave true, but the shared save statistics are marked not-big.
      if (dataItem instanceof SmallSaveItem) {
        SmallSaveItem bs = (SmallSaveItem) dataItem;

        SequencedScheduler.numBigSaveJobs++;
        saveStatistics.setBigSave(false);
        bigSave = true;

        // Post-increment of the shared id, so this name takes the current value and the next
        // scheduler gets the following one.
        sdaName = "SmallSave_" + schedulerId++;
        reportIt(true, 1, "\tSequencedScheduler, starting SmallSave " + new Date());
        
        // Hands the item's subsystem list ids to the disposition before any collection is started.
        disposition.putSubsystemListIds(bs.getSubsystemListIds());
//
// keep a queue of subsystems to be componentized
//
        bigSaveCollections = new LinkedList<SDACollection>();
        bigSaveOneShotReports = new LinkedList<String>();

        SDACollection sdaCollection = null;

//
// populate the bigSaveCollections queue
//
        SaveFeNodeItem feNode = null;
        int collCount = 0;

        // Each node gets its statistics hooked up and a FrontEndStatus looked up by trunk and
        // node, with 0 as the third key, before it is queued.
        Iterator<SaveFeNodeItem> feListIter = bs.getNodes();
        while (feListIter.hasNext()) {
          feNode = feListIter.next();
          SequencedScheduler.numBigSaveFE++;
          feNode.setBigSave(saveStatistics);
//
// needs a status data structure
//
          sdaCollection = new SDACollection(disposition.getFileAlias(), feNode, this);
          sdaCollection.setFeStatus(FrontEndStatus.get(feNode.getTrunk(), feNode.getNode(), 0));
          bigSaveCollections.add(sdaCollection);
        }

//
// populate the SDACollection queue
//
        Iterator<SDACollection> coll = bigSaveCollections.iterator();
        // Moves at most limitActive collections from the front of the queue into the active list.
        // For example, 8 nodes with a limit of 5 start 5 now and leave 3 for run(); with 2 nodes
        // the loop simply finds no more.
        for (collCount = 0; collCount < limitActive; collCount++) {
          if (coll.hasNext()) {
            collections.add(coll.next());
            coll.remove();
          }
        }

        // Starts monitoring each active collection now, before run() begins its admission loop.
        for (SDACollection ssc : collections) {
          SequencedScheduler.numBigSaveFECollect++;
          ssc.monitor(true, false);
        }
        
      } else if (dataItem instanceof DaqAllItem) {
        // BigSave: one collection per front end returned by AcnetNodeInfo, with suppressed ones
        // skipped and Open Access hosts expanded into their client services.
        SequencedScheduler.numBigSaveJobs++;
        bigSave = true;

        sdaName = "BigSave_" + schedulerId++;
        reportIt(true, 1, "\tSequencedScheduler, starting BigSave " + new Date());
//
// keep a queue of subsystems to be componentized
//
        bigSaveCollections = new LinkedList<SDACollection>();
        bigSaveOneShotReports = new LinkedList<String>();

        SDACollection sdaCollection = null;

//
// populate the bigSaveCollections queue
//
        int collCount = 0;
        // Raw list from AcnetNodeInfo; each element is cast to AcnetNodeInfo in the loop.
        List feList = AcnetNodeInfo.getFrontEnds(true, true, false);
        Iterator feListIter = feList.iterator();

// temporary until arbitrary active collector adoption
        FrontEndStatus tevaStatus = FrontEndStatus.get("TEVA", 0);
        // These two statuses are compared by reference below; when not clipping, front ends
        // matching them go straight into the active list instead of the queue.
        FrontEndStatus tevfStatus = FrontEndStatus.get("TEVF", 0);
// temporary until arbitrary active collector adoption

        while (feListIter.hasNext()) {
          // Counted before the suppression check, so a suppressed front end shows up in both
          // numBigSaveFE and numBigSaveFESuppress.
          AcnetNodeInfo fe = (AcnetNodeInfo) feListIter.next();
          SequencedScheduler.numBigSaveFE++;
          FrontEndStatus fs = FrontEndStatus.get(fe.getTrunk(), fe.getNode(), 0);
          // Resets the per-front-end one-shot statistics; run() reads them back with
          // getOneShotReport() once this collection finishes.
          fs.clearOneShotStatistics();
//
// suppressed front ends are skipped
//
          if (fs.isSuppressBigSave()) {
            reportIt(true, 1, "\tBigSave suppressed: " + fs.name());
            SequencedScheduler.numBigSaveFESuppress++;
            continue;
          }
//
// Open Access major server removal,
//   replace it with client services as if they were aggregated properly,
//   this is correct behavior in any case
//
          if (fs.getAcnetNodeInfo().isOpenAccessHost()) {
            // The host's own entry is replaced by one entry per client service. The decrement
            // undoes the host's count and each accepted client adds one back; a host with 3
            // clients, one suppressed and one declining, nets a count of 1.
            List<FrontEndServiceClientInterface> clientList = (List) FrontEndServices.getClientList(fe);
            reportIt(true, 1, "\tBigSave replace service with clients: " + fe + ", with " + clientList.size() + " clients");

            SequencedScheduler.numBigSaveFE--;
            FrontEndServiceClientInterface fsi = null;
            FrontEndNodeItem fni = null;

            Iterator<FrontEndServiceClientInterface> ci = clientList.iterator();

            while (ci.hasNext()) {
              fsi = ci.next();

              // Each client service has its own status keyed by trunk, node and client id, so
              // suppression and one-shot statistics are tracked per service.
              fs = FrontEndStatus.get(fe.getTrunk(), fe.getNode(), fsi.getServiceClientId());

              // Only services on pseudo nodes are collected; any other is just printed and
              // skipped.
              if (!fs.getServiceAcnetNodeInfo().isPseudoNode()) {
                System.out.println("SequencedScheduler, big save non-pseudo node "+fs);
              } else {
              
              fs.clearOneShotStatistics();

              if (fs.isSuppressBigSave()) {
                reportIt(true, 1, "\tBigSave suppressed: " + fs.serviceName());
                SequencedScheduler.numBigSaveFESuppress++;
                continue;
              }

              // A client can decline by returning false from doBigSave(); it is logged and not
              // counted.
              if (fsi.doBigSave() == false) {
                reportIt(true, 1, "\tBigSave client service " + fsi.getServiceClientName() + " fsi.doBigSave() is false");
                continue;
              }

              reportIt(true, 1, "\tBigSave client service " + fsi.getServiceClientName() + " does BigSave");
              SequencedScheduler.numBigSaveFE++;

              // Uses the same six flags as the regular front-end item built below, so client
              // services and plain nodes are collected alike.
              fni = fsi.getNodeItem(true, true, true, true, true, false);
              fni.setBigSave(saveStatistics);
              sdaCollection = new SDACollection(disposition.getFileAlias(), fni, this);
              sdaCollection.setFeStatus(fs);
              bigSaveCollections.add(sdaCollection);
              }
            }
          } else { // is an original FES style node
//
// standard, regular front end
//
            FrontEndNodeItem fni = new FrontEndNodeItem(fe.getTrunk(), fe.getNode(), true, true, true, true, true, false);
            // Attaches the shared save statistics before the item is wrapped in a collection.
            fni.setBigSave(saveStatistics);
            sdaCollection = new SDACollection(disposition.getFileAlias(), fni, this);
            sdaCollection.setFeStatus(fs);
//
// a little available room
//
            if (clippingToOne==false) {
              if (fs == tevaStatus) {
                collections.add(sdaCollection);
              } else if (fs == tevfStatus) {
                collections.add(sdaCollection);
              } else {
                bigSaveCollections.add(sdaCollection);
              }
            } else {
              bigSaveCollections.add(sdaCollection);
            }
          }
        }

        // Counts the collections already started by the special cases, so the fill only tops up to
        // limitActive. For example, with both found and a limit of 5, three more move from the
        // queue.
        int startIndex = collections.size();
        Iterator<SDACollection> coll = bigSaveCollections.iterator();
        for (collCount = startIndex; collCount < limitActive; collCount++) {
          if (coll.hasNext()) {
            collections.add(coll.next());
            coll.remove();
          }
        }

        // Every collection started here is counted in numBigSaveFECollect, as are those admitted
        // later by run().
        for (SDACollection ssc : collections) {
          SequencedScheduler.numBigSaveFECollect++;
          ssc.monitor(true, false);
        }
      } else {
//
// SimpleSave here
//
        SequencedScheduler.numSimpleSaveJobs++;
        // SimpleSave leaves bigSaveCollections null, which sends run() down the sequential wait
        // path.
        bigSave = false;

        sdaName = "SimpleSave_" + schedulerId++;

// the disposition can establish priority on a case by case basis
        dataItem.setCollectionPriority(0);
        // The item's priority is reset to 0 before wrapping; collectionSetEvent() later overrides
        // it per set.
        SDACollection sdasc = new SDACollection(disposition.getFileAlias(), dataItem, this);
        collections.add(sdasc);

      }



// end of SaveFile related activity
    } // end of SaveFile related activity
  } // SequencedScheduler

  @Override
  public void acnetError(Object data, int status) {
    // Only logs the event. The status is masked to its low 16 bits and shown in hex, so a status
    // of -1 prints as 0xffff.
    reportIt(true, 5, "\t" + sdaName + " unknown ACNET error callback, obj " + data + ", 0x" + Integer.toHexString(status & 0xFFFF));
  } // acnetError

  @Override
  public void run() {

    // Uses the current value of the shared job counter, not this scheduler's own id, so the name
    // reflects how many jobs had been built by the time run() starts.
    Thread.currentThread().setName("SequencedScheduler_" + SequencedScheduler.numJobs);

    if (SequencedScheduler.classBugs) {
      System.out.println("in SequencedScheduler, run");
    }

    // collections is null only after schedulerEnd() has run, so there is nothing to start or wait
    // on.
    if (collections==null) {
      SequencedScheduler.numNullCollections++;
      reportIt(true, 5, "\t"+sdaName+" cannot run without collections");
      return;
    }

// scheduler construction OK
    try {

      // Marks setup as done; cancelDataCollection() refuses to cancel while waitSetup() returns
      // false.
      setupSignal.signal();

    } catch (Exception ex) {
      reportIt(true, 5, "\t" + sdaName + "  setup signal.signal() " + ex);
    }

//
// single threaded delivery for POOL reasons
//
    if (bigSaveCollections != null) {

      int hangCounter = 0;
      Date lastTime = new Date();

      // Keeps going while anything is either waiting or active; a cancel that clears both lists
      // ends the loop.
      while (!bigSaveCollections.isEmpty() || !collections.isEmpty()) {

        // Sweeps out finished collections under the list lock, using the iterator's remove so the
        // Vector can be changed during the walk.
        synchronized (collections) {
          Iterator<SDACollection> ce = collections.iterator();
          SDACollection sdac = null;
          while (ce.hasNext()) {

            sdac = ce.next();

            // bigSaveDone is the collection's own completion flag; this sweep is the only place
            // active big-save collections are removed in normal running.
            if (sdac.bigSaveDone) {
              numBigSaveFEDone++;
              reportIt(true, 2, "\tBigSave finished: " + sdac.bigSaveReport());

// checks for completes
              collectionEndEvent(sdac, new OnceImmediateEvent(), new Date(), 0);

              FrontEndStatus sdafs = sdac.getFeStatus();
              if (sdafs==null) {
                System.out.println("SequencedScheduler, no getFeStatus "+sdac);
                System.out.println(sdac.dataItem);
              } else {
              // Every finished collection that has a status adds exactly one line to the sorted
              // report, using a placeholder line when the status has no statistics.
              String report = sdafs.getOneShotReport();
              if (report == null) {
                report = sdafs.getName() + " has no pool statistics to report";
              }
              bigSaveOneShotReports.add(report);
              }
              // Released first and then removed, so the slot frees up for the admission step just
              // below.
              sdac.release();
              ce.remove();
            }
          }
        }

        // Admits at most one queued collection per pass, and only when fewer than 3000 writes are
        // queued, the active count is under limitActive and something is waiting. For example,
        // with a limit of 5, 4 active and 2500 queued writes, one is admitted; at 3200 queued
        // writes none is, and the loop sleeps 3 s.
        int writeQueueSize = flushDisposition.getNumberWritesQueued();
        SDACollection sdasc = null;
        synchronized (collections) {
          if (writeQueueSize < 3000 && collections.size() < limitActive && !bigSaveCollections.isEmpty()) {
            sdasc = bigSaveCollections.removeFirst();
            collections.add(sdasc);
          }
        }
        if (sdasc != null) {
          reportIt(
                  true, 6,
                  "\tBigSave another front end: " + sdasc.bigSaveReport()
                  + " with " + writeQueueSize + " writes queued, "
                  + flushDisposition.getNumberDiskWritesQueued() + " disk writes queued");
          numBigSaveFECollect++;
          // Monitoring starts outside the list lock, so the sweep and cancel paths are not blocked
          // while it starts up.
          sdasc.monitor(true, false);
//
// let the file system clear out the writes ...
//
          if (sdasc.bigSaveReport().toString().toUpperCase().indexOf("FRIG") != -1) {
            try {
              Thread.sleep(5000);
            } catch (Exception ex) {
              System.out.println("BigSave scheduler sleep: " + ex);
            }
          } else if (flushDisposition.getNumberWritesQueued() > 1000) {
            try {
              Thread.sleep(1000);
            } catch (Exception ex) {
              System.out.println("BigSave scheduler sleep: " + ex);
            }
          }

        } else {

// centralized sleep here
          try {
            // With nothing to admit, the loop waits 3 s before sweeping again.
            Thread.sleep(3000);
          } catch (Exception ex) {
            reportIt(true, 5, "\tBigSave scheduler sleep: " + ex);
          }

// periodic progress reporting
          Date stamp = new Date();
          // At most once per 60 s, logs every active collection and the waiting, write-queue and
          // disk-queue sizes.
          if (stamp.getTime() - lastTime.getTime() > (60 * 1000L)) {
            lastTime = stamp;

            synchronized (collections) {
              Iterator<SDACollection> ce = collections.iterator();
              SDACollection sdac = null;
              reportIt(true, 4, "\tBigSave, active collections = " + collections.size());
              while (ce.hasNext()) {
                sdac = ce.next();
                reportIt(true, 4, "\t" + sdac.bigSaveReport());
              }
              writeQueueSize = flushDisposition.getNumberWritesQueued();
              reportIt(true, 4, "\t" + bigSaveCollections.size() + " front ends waiting, writeQueue length = " + writeQueueSize + ", diskQueue length = " + flushDisposition.getNumberDiskWritesQueued());
            }
          }
        }
      }

// BigSave, all front ends have been started
      try {

        // Polls once a second until the active list is empty, relisting any remaining collections
        // on every 31st poll (roughly every 31 s).
        reportIt(true, 6, "\t... waiting for collections queue to empty");
        int emptyWaitCount = 0;
        while (!collections.isEmpty()) {
          ++emptyWaitCount;
          if (emptyWaitCount > 30) {
            emptyWaitCount = 0;
            synchronized (collections) {
              reportIt(true, 6, "\t... still waiting for collections queue to empty");
              for (SDACollection c : collections) {
                reportIt(true, 6, "\t" + c.bigSaveReport() + " " + c);
              }
            }
          }
          try {
            Thread.sleep(1000);
          } catch (Exception fe) {
            reportIt(true, 5, "\tBigSave scheduler sleep: " + fe);
          }
        }

        System.out.println("SequencedScheduler, building one shot reports");
        // Sorted in natural String order before being passed to the disposition.
        Collections.sort(bigSaveOneShotReports);
        flushDisposition.bigSaveOneShotReports(bigSaveOneShotReports);

        System.out.println("BigSave complete? queues are " + bigSaveCollections.size() + " and " + collections.size());
        SequencedScheduler.numBigSaveCompleted++;

        int fileID = flushDisposition.getFileAlias();
        // For file aliases 900–999 or 1200–1299, a StatesRequest is constructed with fixed
        // arguments and not kept.
        if ((fileID >= 900 && fileID <= 999) || (fileID >= 1200 && fileID <= 1299)) {
          new StatesRequest(171984, (short) 3);
        }

      } catch (Exception ex) {
        // Any failure in this wrap-up is printed, and run() still goes on to drain the write queue
        // and finish.
        System.out.println("SequencedScheduler run() " + ex);
        ex.printStackTrace();
      }

    } else {
//
// single threaded delivery for POOL reasons
//
// SaveFile here
//
      synchronized (collections) {
        // Sequential path: every collection is started at once, and completion is then awaited in
        // list order.
        for (SDACollection sscp : collections) {
          if (SequencedScheduler.classBugs) {
            System.out.println(this + " monitoring a collection");
          }
          sscp.monitor(true, false);
          SequencedScheduler.numSaveCollectionCollect++;
        }
      }
// wait for each collection to signal completion, in order
      while (collections.size() != 0) {
// occasionally, they happen too fast ...
        SDACollection sdac = null;
        // The size is checked again under the lock because a cancel or shutdown on another thread
        // can empty the list between the loop test and get(0).
        synchronized (collections) {
          if (collections.size() != 0) {
            sdac = collections.get(0);
          }
        }
        if (sdac != null) {
          if (SequencedScheduler.classBugs) {
            System.out.println(this + " waiting for signal from " + sdac + ", signal " + sdac.waitSignal);
          }
          // Blocks until this collection signals. A later collection that finishes first stays
          // listed until the ones before it have been handled.
          sdac.waitSignal.waitForSignal();
          SequencedScheduler.numSaveCollectionCompleted++;

// release all internal resources, but the reporter
          synchronized (collections) {
// reclaim other resources
            sdac.monitor(false, true);
// remove from the active collection set
            collections.remove(sdac);
          }
        }
      } //    while( collections.size() != 0 ) 
    } /// end of SaveFile related activity
//
// all is reported, begin by emptying the write queue, this will block if needed
//
    if (SequencedScheduler.classBugs) {
      System.out.println("call emptyWriteQueue");
    }
    // Runs after both paths, so every collection's writes are flushed before the waiter is
    // signalled and finish() is called.
    flushDisposition.emptyWriteQueue(); // must be done off the ACNET callback thread

    try {

      // Releases any thread waiting on this scheduler's completion; dispositionComplete() signals
      // the same object.
      if (waitSignal != null) {
        waitSignal.signal();
      }
    } catch (Exception ex) {
      reportIt(true, 5, "\t" + sdaName + " signal.signal() " + ex);
    }

    if (SequencedScheduler.classBugs) {
      System.out.println(this + " calling finish");
    }

    // Checked before finish() so the disposition sees completion before the base class does its
    // wrap-up.
    disposition.emptyCompletionCheck();

    finish();

    if (SequencedScheduler.classBugs) {
      System.out.println(this + "thread is done");
    }

    // Incremented only after finish() returns, so a run that throws earlier is not counted as
    // complete.
    SequencedScheduler.numJobComplete++;
  } // run

// reports periodically while set and case arming is disabled
  public boolean armingDisabled() {

    // While arming is disabled this returns true and logs at most once every 300 s.
    // lastDisabledNotification must already hold a date here, since its time is read.
    if (setsAndCasesArmEnabled == false) {
      Date event = new Date();
      if (event.getTime() - lastDisabledNotification.getTime() > (300 * 1000)) {
        lastDisabledNotification = new Date();
        reportIt(true, 6, sdaName + " Set and Case arming remains disabled " + lastDisabledNotification);
      }
      return true;
    }

    return false;
  }

// after monitoring arming flags, it would be appropriate
// to continue with an arm event
  public void collectionContinue(int collection, int set, SDACollection data) {

    if (armingDisabled()) {
      return;
    }

    if (SequencedScheduler.classBugs) {
      System.out.println("collectionContinue " + data);
    }

    // Re-drives the collection with its first arm event passed as both the event and the data.
    data.update(data.armEvent1, data.armEvent1);
  } // collectionContinue

  /**
   * Arms one collection. Before that, every other active, non-simple, not-yet-disarmed,
   * non-concurrent collection with a different alias is forcibly disarmed; a collection sharing
   * the alias is left alone.
   */
  public void collectionArmEvent(
    SDACollection sdasc, DataEvent event, Date time) {

    if (armingDisabled()) {
      return;
    }

    if (SequencedScheduler.classBugs) {
      System.out.println("collectionArmEvent " + sdasc + " " + event.toTerseString() + " " + time);
    }

// if another collection is currently started, but not finished,
        // a forced disArmEvent is generated
    Iterator<SDACollection> collIter;
    synchronized (collections) {
      collIter = collections.iterator();
      SDACollection coll = null;
      while (collIter.hasNext()) {
        coll = collIter.next();
        if (coll.active && (!coll.simpleSave) && !coll.disArmed
          && !coll.concurrentActive) {
          if (sdasc.collectionAlias != coll.collectionAlias) {
            SequencedScheduler.numArmForceDisArmEvent++;
            reportIt(
              true, 6, "\t" + sdaName + " " + sdasc + " forcing disarmEvent " + coll);
// done synchronously, just prior to the new arm
            collectionDisArmEvent(coll, new OnceImmediateEvent(), time);
          }
        }
      } // monitored regular collections
    }

    if (SequencedScheduler.classBugs) {
      System.out.println("continue with arm for " + sdasc);
    }
// setup and go
    sdasc.start = time;
    // Resets the run window and set count so the new arm starts a fresh sequence of sets.
    sdasc.stop = null;
    sdasc.numSets = 0;
    sdasc.active = true;
    sdasc.closed = false;

//
// refresh flow
    if (sdasc.setEvent1 == null && sdasc.setEvent2 == null) {
      sdasc.monitorCollectionEventsBegin();
      collectionSetEvent(sdasc, new OnceImmediateEvent(), time, 0);
    } // else waiting for the step timer

  } // collectionArmEvent

  public void collectionSetEvent(
    SDACollection sdasc,
    DataEvent event,
    Date time,
    int updateCount) {
    // Start time for the delay passed to setJobDelay() at the end, so the collection can see how
    // long building a set took.
    long jobStartTime = System.currentTimeMillis();

    if (armingDisabled()) {
      return;
    }

    if (SequencedScheduler.classBugs) {
      System.out.println("collectionSetEvent " + sdasc + " " + time);
    }

    SequencedScheduler.numCollectionSetEvent++;

    // The set's disposition is keyed by collection alias, update count and event time in
    // milliseconds.
    SavedDataDisposition.SetDisposition setDisp =
      flushDisposition.getSetDisposition(sdasc.collectionAlias, updateCount, time.getTime(), sdasc);
    DataItem setColletionItem = sdasc.dataItem;

        // Snap collectors take the snap priority before ftp collectors take the ftp priority;
        // anything else uses the pool priority.
        int priorityAdjustment = this.sdaPoolPriority;
// note that from this point on the set carries the priority
        if (sdasc.snapCollector) {
      priorityAdjustment = this.sdaSnapPriority;
    } else if (sdasc.ftpCollector) {
      priorityAdjustment = this.sdaFtpPriority;
    }

    setColletionItem.setCollectionPriority(priorityAdjustment);

    if (SequencedScheduler.classBugs) {
      System.out.println("creating SDACollectSet # " + updateCount + " for " + sdasc);
    }

// TODO can the source be closed here ?
        source.jobEnd();
// allow the collection to be closed
        setColletionItem.jobEnd();

        // Every set of this scheduler shares the same set user from getSDASetUser() and the
        // scheduler's own event.
        SDACollectSet collectSet = new SDACollectSet(
      user, source, setDisp, setColletionItem, this.event, sdasc, getSDASetUser());

//
// drop the set if it already completed
//
    synchronized (sdasc) {
      // Adds the set and then drops it if it is already done, under the collection's lock;
      // collectionEndEvent() takes the same lock when cancelling sets.
      sdasc.collectionSets.add(collectSet);
      if (collectSet.done) {
        SequencedScheduler.numCollectSetAlreadyDone++;
        sdasc.collectionSets.remove(collectSet);
      }
    } // sdasc.collectionSets.add
// feedback to the SDA for keepup
        sdasc.setJobDelay(System.currentTimeMillis() - jobStartTime);
  } // collectionSetEvent

  public void collectionNoOpEvent(
    SDACollection sdasc, DataEvent event, Date time) {
    // Only counted; a no-op event changes no collection state.
    SequencedScheduler.numCollectionNoOpEvent++;
  } // collectionNoOpEvent

// call back from the SavedDataDisposition
  public void setCompletion(
    boolean dorComplete,
    boolean sddbComplete,
    int collectionAlias,
    int updateCount,
    SavedDataDisposition.SetDisposition setDisposition) {

    if (SequencedScheduler.classBugs) {
      System.out.println("SequencedScheduler, setCompletion, s: " + dorComplete + ", f: " + sddbComplete + ", ca: " + collectionAlias + ", sa: " + updateCount);
    }
// TODO needs to get the SDASET completion
  } // setCompletion

  public void collectionDisArmEvent(
    SDACollection sdasc, DataEvent event, Date time) {

    if (armingDisabled()) {
      return;
    }

    // Only sets the flag; a disarmed collection is skipped by the forced disarm in
    // collectionArmEvent() until collectionEndEvent() clears it.
    sdasc.disArmed = true;

    if (SequencedScheduler.classBugs) {
      System.out.println("collectionDisArmEvent " + sdasc + " " + time);
    }

  } // collectionDisArmEvent

  public void collectionEndEvent(
    SDACollection sdasc, DataEvent event, Date time, int remoteCancelCode) {

    if (SequencedScheduler.classBugs) {
      System.out.println("collectionEndEvent " + sdasc + " " + time);
      Thread.dumpStack();
    }

    SequencedScheduler.numCollectionEndEvent++;

    // Marks the collection stopped. Then, under its lock, each outstanding set whose onComplete is
    // this collection is cancelled with the remote code and removed.
    sdasc.stop = time;
    sdasc.active = false;
    sdasc.disArmed = false;
// cancel out any outstanding sets
        synchronized (sdasc) {
      Iterator<SDACollectSet> iter = sdasc.collectionSets.iterator();
      SDACollectSet collectSet = null;
      while (iter.hasNext()) {

        collectSet = iter.next();
        if (collectSet.onComplete == sdasc)
        {
          SequencedScheduler.numCollectionEndEventCancel++;

          if (SequencedScheduler.classBugs) {
            System.out.println("SequencedScheduler.collectionEndEvent(), calling collectSet.cancel()");
          }

                    collectSet.cancel(remoteCancelCode);
          iter.remove();
        }
      }
    } // synchronized( sdasc )

    // During a cancel (shuttingDown true) the collection is closed and its monitor reclaims
    // resources; otherwise it stays open so it can be armed again.
    sdasc.closed = shuttingDown; // no close if going to another collection from here
    sdasc.monitor(false, shuttingDown);
  } // collectionEndEvent

  @Override
  public void update(DataEvent event, DataEvent newData) {
    Iterator<SDACollection> collIter = null;
    // A shutdown state of 0 ends every collection, and any other value ends only the collection
    // whose alias equals it. For example, state 7 ends alias 7 and leaves the rest running.
    if (event == shutdownEvent) // should arrive once per collection
    {

      reportIt(true, 6, "\t" + sdaName + " shutdown event " + new Date());
      SequencedScheduler.numCollectionShutdownEvent++;

      int status = ((StateEvent) newData).state();

// kill off all matching active collections
      synchronized (collections) {
        SDACollection os = null;
        collIter = collections.iterator();
        while (collIter.hasNext()) {
          os = collIter.next();
          if (status == 0 || status == os.collectionAlias) {
            reportIt(true, 6, "\t" + sdaName + " shutdown on collection " + os.collectionAlias + ", V:SDAEND = " + status);
            // The end time comes from the event data's getDateDelay() for this event, not from the
            // local clock.
            collectionEndEvent(os, newData, newData.getDateDelay(event), 0);
// mark the collection as done, restoring any acnet resources
                        os.monitor(false, true);
            // Marks the collection complete with no data and code 0 after its monitor has released
            // resources.
            os.setCompletion(null, 0);
          }
        }
      }
    }
  } // update

  @Override
  public void dispositionComplete() {

    if (SequencedScheduler.classBugs) {
      System.out.println(this.toString() + "disposition complete");
    }
//
// alert run() that it has no more work to do
//
    try {
      // Signals the same waitSignal that run() signals at its end; a null signal is skipped.
      if (waitSignal != null) {
        waitSignal.signal();
      }
    } catch (Exception ex) {
      System.out.println("dispositionComplete signal.signal() " + ex);
    }

  } // dispositionComplete

  @Override
  public void dispositionRepetitiveComplete() {
    // Only counts and optionally prints; nothing is signalled for a repetitive completion.
    SequencedScheduler.numDispositionComplete++;
    if (SequencedScheduler.classBugs) {
      System.out.println(this.toString() + "repetitive disposition complete");
    }
  } // dispositionRepetitiveComplete

  @Override
  public boolean cancelDataCollection(boolean wait, int remoteCancelCode) {
// rejected until setup has completed
        if (waitSetup() == false) {
      reportIt(SequencedScheduler.classBugs, 6, "\t" + sdaName + " cancel rejected, waitSetup");
      SequencedScheduler.numCancelRejectedWaitSetup++;
      return false;
    }

    if (SequencedScheduler.classBugs) {
      System.out.println("SequencedScheduler.cancelDataColletion()");
    }

// no single collection has clean up duties in this case
        shuttingDown = true;

    // Printed only when class debugging is on, but it is always sent to the reporter when there is
    // one.
    reportIt(SequencedScheduler.classBugs, 6, "\t" + sdaName + " canceling");

    SequencedScheduler.numCancel++;

    // Set before the lists are cleared, alongside shuttingDown, so later end events close
    // collections instead of leaving them open.
    cancelInProgress = true;

    synchronized (collections) {

      // The waiting queue is emptied first so run()'s admission step cannot start anything new
      // during the cancel.
      if (bigSaveCollections != null && !bigSaveCollections.isEmpty()) {
         reportIt(true, 6, "\tClearing bigSaveCollections on a cancel");
        bigSaveCollections.clear();
        reportIt(true, 6, "\tCleared bigSaveCollections");
      }

      Iterator<SDACollection> collIter = collections.iterator();
      SDACollection scol = null;
      Date stamp = new Date();
      while (collIter.hasNext()) {
        scol = collIter.next();
        if (SequencedScheduler.classBugs) {
          System.out.println("SequencedScheduler.cancelDataColletion(), calling collectionEndEvent");
        }
// end the collection, does all set cancelations
                collectionEndEvent(scol, new OnceImmediateEvent(), stamp, remoteCancelCode);
                // Ends and closes each active collection, cancelling its sets with the remote
                // code, then reclaims its monitor and marks it complete.
                scol.monitor(false, true);
        scol.setCompletion(null, 0);
      }
      if (!collections.isEmpty()) {
        reportIt(true, 6, "\t" + sdaName + " clearing collections on a cancel");
        // Emptying the active list lets both run() paths leave their wait loops.
        collections.clear();
        reportIt(true, 6, "\t" + sdaName + " cleared collections");
      }
    }
    // Signals completion directly, without waiting for run() to drain the write queue.
    dispositionComplete();

    return true;
  } // cancelDataCollection

  public void setOacIntegerData(
    String oacDeviceSuffix,
    int data,
    Date eventSent,
    SavedDataDisposition.SetDisposition setDisposition,
    boolean snap) {

    if (SequencedScheduler.classBugs) {
      System.out.println("oacDeviceSuffix: " + oacDeviceSuffix + ",  data: " + data);
    }

    OpenAccessClientData.getRawBytes(data, 4);
  } // setOacIntegerData

  @Override
  public String toString() {
    // Used in debug output, so it shows the job kind and id.
    return "SequencedScheduler:" + sdaName;
  } // toString()

// SequencedScheduler classes bugs
  public static void setClassBugs(boolean f) {
    // Turns debug printing on or off here and in the base scheduler together.
    SequencedScheduler.classBugs = f;
    DataScheduler.bugs = f;
  }

  public static boolean isClassBugs() {
    return SequencedScheduler.classBugs;
  }

  @Override
  public void finish() {
    SequencedScheduler.numSchedulerFinish++;
    super.finish();
  }

  @Override
  public void schedulerEnd() {
    SequencedScheduler.numSchedulerEnd++;

    if (SequencedScheduler.classBugs) {
      System.out.println("SequencedScheduler.schedulerEnd() ");
    }

// set to null only by scheduler
        flushDisposition = null;

    // Stops each collection's monitor and removes it with the iterator; any exception is printed
    // so the remaining fields are still cleared.
    if (collections != null) {
      try {
        SDACollection c = null;
        Iterator iter = collections.iterator();
        while (iter.hasNext()) {
          c = (SDACollection) iter.next();
// get the acnet jobs to stop as well
                    c.monitor(false, true);
          iter.remove();
        }
      } catch (Exception ex) {
        System.out.println("SequencedScheduler, schedulerEnd() " + ex);
      }
    }

    // After this, run() sees null collections and returns at once, and the scheduler holds no more
    // queues, events or reporter.
    collections = null;
    bigSaveCollections = null;
    shutdownEvent = null;
    reporter = null;

    // Releases the per-scheduler set user made by getSDASetUser(); a later call would build a new
    // one.
    if (this.sdaSetUser != null) {
      this.sdaSetUser.releaseResources();
      this.sdaSetUser = null;
    }
  } // schedulerEnd

  public boolean isBigSave() {
    return bigSave;
  }

  /**
   * Prints to standard output only when term is true, and appends the text after a newline to the
   * save-file reporter when one was found.
   */
  private void reportIt(boolean term, int priority, String report) {
    if (term) {
      System.out.println(report);
    }
    if (reporter != null) {
      reporter.reportUpdate(1, "\n" + report);
    }
  } // reportIt

  /**
   * Lazily creates one engine user shared by every scheduler; the static lock keeps two threads
   * from both creating it.
   */
  public static synchronized DaqUser getSDAUser() {
    if (SequencedScheduler.sdaUser == null) {
      SequencedScheduler.sdaUser = DaqWho.getEngineDaqUser("SDA");
    }
    return SequencedScheduler.sdaUser;
  }

  public synchronized DaqUser getSDASetUser() {
    if (this.sdaSetUser == null) {
      // Creates the per-scheduler user on first call, naming it "SDA" followed by the current date
      // text; the instance lock keeps concurrent set events from creating two.
      this.sdaSetUser = DaqWho.getEngineDaqUser("SDA" + new Date().toString());
    }
    return this.sdaSetUser;
  }

// builds a report of the non-zero class statistics
  public static String reportStatistics() {
    // Incremented before the report is built, so the report includes its own line.
    SequencedScheduler.numReportStatistics++;

    // Lines follow the order of the checks below, each on a new line with a tab, and the text ends
    // with a newline.
    StringBuffer buff = new StringBuffer();
    buff.append("\nSequencedScheduler statistics:");

    if (SequencedScheduler.numJobs != 0) {
      buff.append("\n\tnumJobs: " + SequencedScheduler.numJobs);
    }
    if (SequencedScheduler.numJobComplete != 0) {
      buff.append("\n\tnumJobComplete: " + SequencedScheduler.numJobComplete);
    }
    if (SequencedScheduler.numCancel != 0) {
      buff.append("\n\tnumCancel: " + SequencedScheduler.numCancel);
    }
    if (SequencedScheduler.numSaveJobs != 0) {
      buff.append("\n\tnumSaveJobs: " + SequencedScheduler.numSaveJobs);
    }
    if (SequencedScheduler.numBigSaveJobs != 0) {
      buff.append("\n\tnumBigSaveJobs: " + SequencedScheduler.numBigSaveJobs);
    }
    if (SequencedScheduler.numSimpleSaveJobs != 0) {
      buff.append("\n\tnumSimpleSaveJobs: " + SequencedScheduler.numSimpleSaveJobs);
    }
    if (SequencedScheduler.numBigSaveFE != 0) {
      buff.append("\n\tnumBigSaveFE: " + SequencedScheduler.numBigSaveFE);
    }
    if (SequencedScheduler.numBigSaveFECollect != 0) {
      buff.append("\n\tnumBigSaveFECollect: " + SequencedScheduler.numBigSaveFECollect);
    }
    if (SequencedScheduler.numBigSaveFESuppress != 0) {
      buff.append("\n\tnumBigSaveFESuppress: " + SequencedScheduler.numBigSaveFESuppress);
    }
    if (SequencedScheduler.numBigSaveFEDone != 0) {
      buff.append("\n\tnumBigSaveFEDone: " + SequencedScheduler.numBigSaveFEDone);
    }
    if (SequencedScheduler.numBigSaveCompleted != 0) {
      buff.append("\n\tnumBigSaveCompleted: " + SequencedScheduler.numBigSaveCompleted);
    }
    if (SequencedScheduler.numSaveCollectionCollect != 0) {
      buff.append("\n\tnumSaveCollectionCollect: " + SequencedScheduler.numSaveCollectionCollect);
    }
    if (SequencedScheduler.numSaveCollectionCompleted != 0) {
      buff.append("\n\tnumSaveCollectionCompleted: " + SequencedScheduler.numSaveCollectionCompleted);
    }
    if (SequencedScheduler.numArmForceEndEvent != 0) {
      buff.append("\n\tnumArmForceEndEvent: " + SequencedScheduler.numArmForceEndEvent);
    }
    if (SequencedScheduler.numArmForceDisArmEvent != 0) {
      buff.append("\n\tnumArmForceDisArmEvent: " + SequencedScheduler.numArmForceDisArmEvent);
    }
    if (SequencedScheduler.numCollectionEndEvent != 0) {
      buff.append("\n\tnumCollectionEndEvent: " + SequencedScheduler.numCollectionEndEvent);
    }
    if (SequencedScheduler.numCollectionEndEventCancel != 0) {
      buff.append("\n\tnumCollectionEndEventCancel: " + SequencedScheduler.numCollectionEndEventCancel);
    }
    if (SequencedScheduler.numCollectionSetEventCancel != 0) {
      buff.append("\n\tnumCollectionSetEventCancel: " + SequencedScheduler.numCollectionSetEventCancel);
    }
    if (SequencedScheduler.numCollectionSetEvent != 0) {
      buff.append("\n\tnumCollectionSetEvent: " + SequencedScheduler.numCollectionSetEvent);
    }
    if (SequencedScheduler.numCollectionSetNoOpCancel != 0) {
      buff.append("\n\tnumCollectionSetNoOpCancel: " + SequencedScheduler.numCollectionSetNoOpCancel);
    }
    if (SequencedScheduler.numCollectionNoOpEvent != 0) {
      buff.append("\n\tnumCollectionNoOpEvent: " + SequencedScheduler.numCollectionNoOpEvent);
    }
    if (SequencedScheduler.numCloneCollectionItem != 0) {
      buff.append("\n\tnumCloneCollectionItem: " + SequencedScheduler.numCloneCollectionItem);
    }
    if (SequencedScheduler.numCollectSetAlreadyDone != 0) {
      buff.append("\n\tnumCollectSetAlreadyDone: " + SequencedScheduler.numCollectSetAlreadyDone);
    }
    if (SequencedScheduler.numCancelRejectedWaitSetup != 0) {
      buff.append("\n\tnumCancelRejectedWaitSetup: " + SequencedScheduler.numCancelRejectedWaitSetup);
    }
    if (SequencedScheduler.numDispositionComplete != 0) {
      buff.append("\n\tnumDispositionComplete: " + SequencedScheduler.numDispositionComplete);
    }
    if (SequencedScheduler.numDispositionRepetitiveComplete != 0) {
      buff.append("\n\tnumDispositionRepetitiveComplete: " + SequencedScheduler.numDispositionRepetitiveComplete);
    }
    if (SequencedScheduler.numNullCollections != 0) {
      buff.append("\n\tnumNullCollections: " + SequencedScheduler.numNullCollections);
    }
    if (SequencedScheduler.numCollectionShutdownEvent != 0) {
      buff.append("\n\tnumCollectionShutdownEvent: " + SequencedScheduler.numCollectionShutdownEvent);
    }
    if (SequencedScheduler.numSchedulerFinish != 0) {
      buff.append("\n\tnumSchedulerFinish: " + SequencedScheduler.numSchedulerFinish);
    }
    if (SequencedScheduler.numSchedulerEnd != 0) {
      buff.append("\n\tnumSchedulerEnd: " + SequencedScheduler.numSchedulerEnd);
    }
    if (SequencedScheduler.numReportStatistics != 0) {
      buff.append("\n\tnumReportStatistics: " + SequencedScheduler.numReportStatistics);
    }

    buff.append("\n");

    return buff.toString();
  } // reportStatistics

} // SequencedScheduler
