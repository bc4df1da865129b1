/*
 * Copies logged data for each logged device from one data logger source to a local logger
 * disposition or an archive, running one local DaqJob per device and waiting for it before
 * starting the next. A DataLoggerScheduler supplies the source, disposition, request item and time
 * window; run() splits long windows into pieces that get finer toward the present, builds per-list
 * device, request and collection-event lists, and walks events, then lists, then devices. Samples
 * come back through plotData(), which hands them to the archive disposition or to per-device
 * DataLoggerRecord buffers that are flushed at the end. An archive source takes the copyArchive()
 * path instead. Static counters shared by every instance in the process feed reportStatistics().
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerArchiveDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerRecord;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataLoggerAllRequest;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DeviceRequest;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/*
  Transfers logged data from a data logger source to a local logger or
  archive, retrieving and writing each device before moving on to the next.
*/
public class DataLoggerTransfer extends MonitorChangeDisposition
  implements PlotCallback, Runnable
{
  private static final long serialVersionUID = 1;
  /**
   * Turns on console tracing throughout the class; it is static, so one setClassBugs call affects
   * every transfer in the process.
   */
  private static transient boolean classBugs = false;
  /**
   * Counts constructed transfers; run() also uses it to name its thread, so with several instances
   * each thread takes the count current when it starts.
   */
  private static transient int numJobs = 0;
  private static transient int numEvents = 0;
  private static transient int numDevices = 0;
  private static transient int numJobEvent = 0;
  private static transient int numJobList = 0;
  private static transient int numJobDevice = 0;
  private static transient int numJobListEnd = 0;
  private static transient int numJobEventEnd = 0;
  private static transient int numNoPoints = 0;
  private static transient int numWithPoints = 0;
  private static transient int numTotalPoints = 0;
  private static transient int numSkipClockEvent = 0;
  private static transient int numSkipFastCollectionRate = 0;
  private static transient int numClientLoggingDevice = 0;
  private static transient int numSkipOther = 0;
  private static transient String lastSkipOther = null;
  private static transient String currentTransferEvent = null;
  private static transient String startTransfer = null;
  private static transient String finishTransfer = null;
  private static transient String transferDevice = null;
  private static transient int numArchiveDevices = 0;
  private static transient int numNotContinueJobs = 0;
  private static transient long lastEventDurationSecs = 0;
  private static transient long lastListDurationSecs = 0;
  private static transient long lastDeviceDurationMillis = 0;
  private static transient int numQueuedWriteSleepSecs = 0;
  private static transient long numMillisRunBegin = 0;
  private static transient long numMillisDatabaseRead = 0;
  /**
   * Time spent fetching each list's logged names in run(), one slot per list id; clearStatistics
   * does not reset it.
   */
  private static transient long numMillisListRead[] = 
    new long[DataLoggerDisposition.NUM_LISTS];
  private static transient int numTransferProceed = 0;
  private static transient int numTransferProceedSkip = 0;
  private static transient Date lastClearedStatistics = null;
  private static transient int numReportStatistics = 0;

  private static transient DaqUser daqUser = null;

  /**
   * One-shot trace switch: when set, the next plotData call prints a summary and a record-creation
   * note, and plotData clears it again on exit.
   */
  private static transient boolean oneBug = false;
  /**
   * Buffers keyed by logged device name, filled by plotData when there is no archive disposition;
   * every entry is forced out with logIt(true) when a transfer finishes, and entries stay in the
   * map afterwards.
   */
  private static transient HashMap<String,DataLoggerRecord> records = 
    new HashMap<String,DataLoggerRecord>();

  // set when the disposition is an archive logger
  private static transient DataLoggerArchiveDisposition archiveDisposition = 
    null;

  /**
   * The record for the device whose job is running; it is set to null before each job so the first
   * plotData call for the new device looks up or creates its own record.
   */
  private static transient DataLoggerRecord activeRequestRecord = null;
  /**
   * Set by the first constructed transfer (or by isTransferAwaiting) and then shared, so later
   * transfers take list flags, bucket size and queued-write counts from that same logger.
   */
  private static transient DataLoggerDisposition localTransferLogger = null;
  /**
   * When true, new records are created with the device's collection event; when false they get an
   * EmptyDataEvent.
   */
  private static transient boolean doLogRequestEvent = false;
  /**
   * Length of the five parallel transfer-assignment arrays below; index i in each array describes
   * the same transfer.
   */
  private static final transient int NUM_TRANSFERS = 0;
  private static transient boolean transfersCompleted[] = 
    new boolean[NUM_TRANSFERS];
  private static transient String transferDestinationNodes[] = 
    new String[NUM_TRANSFERS];
  private static transient String transferSourceLoggers[] = 
    new String[NUM_TRANSFERS];
  private static transient String transferCalendarBegin[] = 
    new String[NUM_TRANSFERS];
  private static transient String transferCalendarEnd[] = 
    new String[NUM_TRANSFERS];
  private static transient boolean transferRestartLoggerOnCompletion[] = 
    new boolean[NUM_TRANSFERS];

  /**
   * Supplies source, disposition, item and event in the constructor, and receives
   * dispositionComplete() when run() ends.
   */
  private DataLoggerScheduler transferScheduler;
  private DataLoggerSource transferSource;
  private PlotCallback transferDisposition;
  private DataLoggerAllRequest transferItem;
  /**
   * The whole requested window; run() splits it into job events, while copyArchive() uses it
   * unchanged for every device.
   */
  private DeltaTimeEvent transferEvent;
  private PrintWriter rpt = null;

  /**
   * Set when the disposition is an archive; copyArchive() refuses to run without it.
   */
  private boolean archiveDispositionLogger = false;
  /**
   * Set when the source is named "ArkIv"; run() then takes the copyArchive() path.
   */
  private boolean archiveSourceLogger = false;
  /**
   * Set when the source is named "Backup"; it makes run() read lists from the local logger and
   * enables client-list naming.
   */
  private boolean backupSourceLogger = false;
  /**
   * Starts true and is only ever set true, so the per-device event handling in run() is applied
   * whenever the source is not an archive.
   */
  private boolean javaSourceLogger = true;
  /**
   * Logged name of the device whose job is running, read by plotData to pick or create its record.
   */
  private String activeRequestName = null;
  private DataEvent activeRequestEvent = null;
  private int activeRequestListId = 0;
  /**
   * With classBugs on, plotData prints at most one trace per 5000 ms, measured from this time.
   */
  private long lastBugTime = System.currentTimeMillis();
  /**
   * Minimum spacing in seconds taken from a LoggerRetrievalEvent window, reduced by one; zero
   * means each device's own collection rate decides.
   */
  private int fixedMinimumDeltaSeconds = 0;
  /**
   * Per-device spacing worked out in run() when no fixed value applies; it is an instance field,
   * so a device that keeps it inherits the previous device's value.
   */
  private int minimumDeltaSeconds = 0;
  /**
   * Set by cancelLoggerCollection; checked before each device, so a running job finishes before
   * the loop returns.
   */
  private boolean isCanceled = false;

  /**
   * Casts the scheduler's source, disposition, item and event to the logger types, so a scheduler
   * with other types fails here with a ClassCastException.
   */
  public DataLoggerTransfer(DataLoggerScheduler transferScheduler) {
    numJobs += 1;
    this.transferScheduler = transferScheduler;
    this.transferSource=(DataLoggerSource)this.transferScheduler.getSource();
    this.transferDisposition = (PlotCallback)this.transferScheduler.getDisposition();
    // An archive disposition also sets the shared archiveDisposition from the local logger
    // "ArkIv", which switches run() and plotData to their archive branches for every transfer.
    if (this.transferDisposition instanceof DataLoggerArchiveDisposition) {
      archiveDispositionLogger = true;
      archiveDisposition = 
        (DataLoggerArchiveDisposition)DataLoggerDisposition.getLocalLogger(
            "ArkIv");
    }
    if (localTransferLogger == null) {
      localTransferLogger=(DataLoggerDisposition)this.transferDisposition;
    }
    this.transferItem = (DataLoggerAllRequest)this.transferScheduler.getItem();
    this.transferEvent = (DeltaTimeEvent)this.transferScheduler.getEvent();
    // Example: a LoggerRetrievalEvent of 60 seconds gives a fixed spacing of 59 after the
    // decrement below; any other event gives 0.
    if (this.transferEvent instanceof LoggerRetrievalEvent) {
      fixedMinimumDeltaSeconds = 
        ((LoggerRetrievalEvent)this.transferEvent).getDeltaSeconds();
    } else {
      fixedMinimumDeltaSeconds = 0;
    }
    if (fixedMinimumDeltaSeconds > 0) {
      fixedMinimumDeltaSeconds -= 1;
    }

    rpt = Monitor.daePrintWriter("logger","transfer","_"+new Date(),10,30);

    // Source names decide the mode: "ArkIv" sends run() to copyArchive(), "Backup" reads lists
    // from the local logger.
    if (transferSource.getName().equals("ArkIv")) {
      archiveSourceLogger = true;
    } else if (transferSource.getName().equals("Backup")) {
      backupSourceLogger = true;
    }
    if (transferSource.getNode().isJava()) {
      javaSourceLogger = true;
    }
    String s =  "from: " + transferSource;
    s += ", to: " + transferDisposition;
    s += ", at: " + new Date();
    rpt.println(s);
    if (classBugs) System.out.println(s);
  }

  /**
   * Builds the job events, the per-list device lists and the jobs, then always calls
   * dispositionComplete() unless it returns early through cancellation, which also skips the final
   * record flush.
   */
  public void run() {
    long numMillis1 = (new Date()).getTime();
    Thread.currentThread().setName("DataLoggerTransfer_" + numJobs);
    System.out.println("DataLoggerTransfer run, transferSource: " + transferSource + ", transferDisposition: " + transferDisposition);
    // An archive source copies device by device over one event; completion is reported only if it
    // was not cancelled.
    if (archiveSourceLogger) {
      copyArchive();
      if (!isCanceled) {
        transferScheduler.dispositionComplete();
      }
      return;
    }

    LinkedList<DeltaTimeEvent> jobEvents = new LinkedList<DeltaTimeEvent>();
    long t1 = transferEvent.getStartTime().getTime();
    long t2 = transferEvent.getStopTime().getTime();
    String s = "t1: " + transferEvent.getStartTime();
    s += ", t2: " + transferEvent.getStopTime();
    if (classBugs) System.out.println(s);
    // A 365-day year of 31,536,000,000 ms; windows shorter than a twelfth of it (about 30.4 days)
    // run as one job event.
    long oneYear = 1000L * 60 * 60 * 24 * 365;
    if ((t2 - t1) < (oneYear / 12L)) {
      jobEvents.add(transferEvent);
    } else {
      // split the period into yearly, monthly, weekly and daily pieces,
      // getting finer the closer they are to the present
      long stepMillis = oneYear;
      long numMillisAgoCutoff = System.currentTimeMillis() - (oneYear * 2);
      long nextT1 = 0L;
      long nextT2 = 0L;
      // Example: a window from three years ago to now gives one yearly piece ending two years ago,
      // then 18 monthly pieces to half a year ago, 22 weekly pieces to about 28 days ago, about 28
      // daily pieces to one day ago, then the final piece.
      while (t1 < numMillisAgoCutoff) {
        nextT1 = t1;
        if ((nextT1 + stepMillis) > numMillisAgoCutoff) {
          t1 = numMillisAgoCutoff;
        } else {
          t1 += stepMillis;
        }
        nextT2 = t1;
        if (nextT2 > t2) {
          nextT2 = t2;
        }
        if (nextT1 < nextT2) {
          jobEvents.add(new DeltaTimeEvent(
                new Date(nextT1),new Date(nextT2)));
        }
        if (classBugs) {
          if (classBugs) System.out.println("2yr:nextT1: " + new Date(nextT1) + ", nextT2: " + new Date(nextT2));
        }
      }
      // Monthly steps of a twelfth of a year, up to half a year before now.
      stepMillis = oneYear / 12L;
      numMillisAgoCutoff = System.currentTimeMillis() - (oneYear / 2L);
      while (t1 < numMillisAgoCutoff) {
        nextT1 = t1;
        if ((nextT1 + stepMillis) > numMillisAgoCutoff) {
          t1 = numMillisAgoCutoff;
        } else {
          t1 += stepMillis;
        }
        nextT2 = t1;
        if (nextT2 > t2) {
          nextT2 = t2;
        }
        if (nextT1 < nextT2) {
          jobEvents.add(new DeltaTimeEvent(
                new Date(nextT1),new Date(nextT2)));
        }
        if (classBugs) {
          if (classBugs) System.out.println("6mo:nextT1: " + new Date(nextT1) + ", nextT2: " + new Date(nextT2));
        }
      }
      // Weekly steps of a 52nd of a year (about 7.02 days), up to a 13th of a year (about 28.08
      // days) before now.
      stepMillis = oneYear / 52L;
      numMillisAgoCutoff = System.currentTimeMillis() - (oneYear / 13L);
      while (t1 < numMillisAgoCutoff) {
        nextT1 = t1;
        if ((nextT1 + stepMillis) > numMillisAgoCutoff) {
          t1 = numMillisAgoCutoff;
        } else {
          t1 += stepMillis;
        }
        nextT2 = t1;
        if (nextT2 > t2) {
          nextT2 = t2;
        }
        if (nextT1 < nextT2) {
          jobEvents.add(new DeltaTimeEvent(
                new Date(nextT1),new Date(nextT2)));
        }
        if (classBugs) {
          if (classBugs) System.out.println("4wk:nextT1: " + new Date(nextT1) + ", nextT2: " + new Date(nextT2));
        }
      }
      // Daily steps of 86,400,000 ms, up to one day before now.
      stepMillis = oneYear / 365L;
      numMillisAgoCutoff = System.currentTimeMillis() - stepMillis;
      while (t1 < numMillisAgoCutoff) {
        nextT1 = t1;
        if ((nextT1 + stepMillis) > numMillisAgoCutoff) {
          t1 = numMillisAgoCutoff;
        } else {
          t1 += stepMillis;
        }
        nextT2 = t1;
        if (nextT2 > t2) {
          nextT2 = t2;
        }
        if (nextT1 < nextT2) {
          jobEvents.add(new DeltaTimeEvent(
                new Date(nextT1),new Date(nextT2)));
        }
        if (classBugs) {
          if (classBugs) System.out.println("1day:nextT1: " + new Date(nextT1) + ", nextT2: " + new Date(nextT2));
        }
      }
      // The final piece is always added, from wherever t1 stopped to twelve days past now,
      // regardless of t2.
      nextT1 = t1;
      nextT2 = System.currentTimeMillis() + (stepMillis * 12);
      jobEvents.add(new DeltaTimeEvent(new Date(nextT1),new Date(nextT2)));
      if (classBugs) {
        if (classBugs) System.out.println("last:nextT1: " + new Date(nextT1) + ", nextT2: " + new Date(nextT2));
      }
    }

    rpt.println("Breakdown of jobs by event:");
    DeltaTimeEvent jobEvent = null;
    Iterator<DeltaTimeEvent> eventgen = jobEvents.iterator();
    while (eventgen.hasNext()) {
      numEvents += 1;
      jobEvent = eventgen.next();
      rpt.println("\t" + jobEvent.getStartTime() + ", " + jobEvent.getStopTime() + ", millis: " + (jobEvent.getStopTime().getTime() - jobEvent.getStartTime().getTime()));
    }
    rpt.flush();
    try {
      // Three parallel arrays of lists per list id; entry n of each list belongs to the same
      // device, so the loops below must add to and read from them in step.
      LinkedList<DataLoggerPlotRequest>[] requestLists = 
        new LinkedList[DataLoggerDisposition.NUM_LISTS];
      LinkedList<DataLoggerDevice>[] deviceLists = 
        new LinkedList[DataLoggerDisposition.NUM_LISTS];
      LinkedList<DataEvent>[] eventLists = 
        new LinkedList[DataLoggerDisposition.NUM_LISTS];

      numMillisRunBegin = (new Date()).getTime() - numMillis1;

      DataLoggerDevice deviceName = null;
      long numMillis = (new Date()).getTime();
      // Jobs read from this fresh source object of the same name, and its list flags decide client
      // and event logging skips.
      DataLoggerSource backupSource = 
        new DataLoggerSource(transferSource.getName());
      DataLoggerSource lastSourceWithList = null;
      // Backup and archive sources take their device lists from the local logger instead of from
      // the source.
      if (backupSourceLogger || archiveSourceLogger) {
        lastSourceWithList = new DataLoggerSource(localTransferLogger.getName());
      } else {
        lastSourceWithList = new DataLoggerSource(transferSource.getName());
      }

      // Reloads list and device definitions before any list is read; the time taken is kept for
      // the statistics report.
      DataLoggerSource.readListDevices(true,true);
      numMillisDatabaseRead = (new Date()).getTime() - numMillis;

      for (int listId = 0; listId < DataLoggerDisposition.NUM_LISTS; listId++) {
        requestLists[listId] = new LinkedList<DataLoggerPlotRequest>();
        eventLists[listId] = new LinkedList<DataEvent>();
        deviceLists[listId] = new LinkedList<DataLoggerDevice>();
        numMillis = (new Date()).getTime();
        Iterator itemgen = lastSourceWithList.getList(listId).getLoggedNames();
        numMillisListRead[listId] = (new Date()).getTime() - numMillis;
        DataLoggerDevice device = null;
        while (itemgen.hasNext()) {
          device = (DataLoggerDevice)itemgen.next();
          // Devices that are switched off get no request, device or event entry, so the three
          // lists stay aligned.
          if (!device.isOn()) 
            continue;
          numDevices += 1;
          requestLists[listId].add(
              new DataLoggerPlotRequest(device.toString(),this));
          deviceLists[listId].add(device);
          // Collection events are only gathered under the same condition that later reads them,
          // keeping eventgen1 aligned with plotgen.
          if (javaSourceLogger && (!archiveSourceLogger)) {
            eventLists[listId].add(device.getCollectionEvent(1));
          }
        }
        if (classBugs) System.out.println("DataLoggerTransfer, listId: " + listId + " has " + requestLists[listId].size() + " names");
        rpt.println("listId: " + listId + " has " + requestLists[listId].size() + " names");
      }
      rpt.flush();

      DaqJob job = null;
      // One shared job control is passed to every job this transfer starts.
      DaqJobControl jobControl = new DaqJobControl(null,null,null,false);
      startTransfer = (new Date()).toString();
      DataLoggerPlotRequest plotRequest = null;

      eventgen = jobEvents.iterator();
      while (eventgen.hasNext()) {
        numJobEvent += 1;
        jobEvent = eventgen.next();
        DeltaTimeEvent loggerEvent = null;
        // With a fixed spacing each job event is rewrapped as a LoggerRetrievalEvent carrying it;
        // per-device events below may replace this.
        if (fixedMinimumDeltaSeconds == 0) {
          loggerEvent = jobEvent;
        } else {
          loggerEvent = new LoggerRetrievalEvent(
              jobEvent.getStartTime(),jobEvent.getStopTime(),false,
              fixedMinimumDeltaSeconds,0);
        }
        long numMillis2 = System.currentTimeMillis();
        currentTransferEvent = loggerEvent.toString();

        // The archive is told of each job event before any of its devices and told of its
        // completion after all lists.
        if (archiveDisposition != null)  {
          archiveDisposition.transferEventBegin(loggerEvent);
        }
        for (int listId = 0; listId < DataLoggerDisposition.NUM_LISTS; listId++) {
          numJobList += 1;
          numMillis = (new Date()).getTime();
          String clientListLoggerName = null;
          // On a backup source, client logging lists are retrieved under the name "client_" plus
          // the local logger name.
          if (localTransferLogger.getList(listId).isClientLoggingList() && (backupSourceLogger)) {
            clientListLoggerName = "client_" + localTransferLogger.getName();
          }

          // currently, flagging the entire list(s) as event logging
          boolean eventLoggingList = false;
          // The event-logging flag applies to the whole list and forces a minimum spacing of zero
          // for its devices.
          if (localTransferLogger.getList(listId).isEventLoggingList()) {
            eventLoggingList = true;
          }

          Iterator<DataLoggerDevice> devicegen = deviceLists[listId].iterator();
          Iterator<DataLoggerPlotRequest> plotgen = requestLists[listId].iterator();
          Iterator<DataEvent> eventgen1 = eventLists[listId].iterator();
          DataEvent collectionEvent = null;
          int trueListId = listId;
          String collectionEventString = null;
          plotRequest = null;
          while (plotgen.hasNext()) {
            numJobDevice += 1;
            // Cancellation returns straight out of run(), so dispositionComplete() and the record
            // flush are not reached.
            if (isCanceled) {
              return;
            }
            int listIdForJob = trueListId;
            long numMillis3 = System.currentTimeMillis();
            plotRequest = plotgen.next();
            deviceName = devicegen.next();
            // skip devices by their collection event: event logging lists
            // for an archive, rates faster than a second and unknown events,
            // except on client logging lists
            if (javaSourceLogger && (!archiveSourceLogger)) {
              collectionEvent = eventgen1.next();
              if (localTransferLogger.getList(listId).isClientLoggingList() && (backupSourceLogger)) {
                clientListLoggerName = "client_" + localTransferLogger.getName();
              }

              // Client logging lists are always kept and use list id -1 for the job; the skip
              // branches decrement numJobDevice so it counts only jobs not skipped by them, while
              // numSkipOther does not.
              if (backupSource.getList(listId).isClientLoggingList()) {
                listIdForJob = -1;
                numClientLoggingDevice += 1;
              } else if ((archiveDisposition != null) && backupSource.getList(listId).isEventLoggingList()) {
                numJobDevice -= 1;
                numSkipClockEvent += 1;
                if (classBugs) System.out.println("DataLoggerTransfer, skip event: " + plotRequest + ", event: " + collectionEvent);
                continue;
              } else if (collectionEvent instanceof DeltaTimeEvent) {
                // Example: a 500 ms repeat rate is skipped, while 1000 ms passes through.
                if (((DeltaTimeEvent)collectionEvent).getRepeatRate() < 1000L) {
                  numJobDevice -= 1;
                  numSkipFastCollectionRate += 1;
                  if (classBugs) System.out.println("DataLoggerTransfer, skip fast rate: " + plotRequest + ", " + collectionEvent.toTerseString());
                  continue;
                }
              } else if ((collectionEvent instanceof ClockEvent) ||
                  (collectionEvent instanceof StateEvent)) {
                // Clock and state events are fetched again from the device.
                collectionEvent = deviceName.getCollectionEvent(1);
              } else {
                // Any other event type is skipped, and the last such case is kept as a text line
                // for the statistics report.
                numSkipOther += 1;
                String s1 = "logger: " + backupSource.toString();
                s1 += ", list: " + localTransferLogger.getList(listId).toString();
                s1 += ", plotRequest: " + plotRequest;
                s1 += ", collectionEvent: " + collectionEvent;
                lastSkipOther = s1;
                if (classBugs) System.out.println("DataLoggerTransfer, archive skipping " + s1);
                continue;
              }
              if (collectionEvent != null) {
                collectionEventString = collectionEvent.toTerseString();
              }
              if (fixedMinimumDeltaSeconds == 0) {
                if (eventLoggingList) {
                  minimumDeltaSeconds = 0;
                } else if ((clientListLoggerName != null) || (!(collectionEvent instanceof DeltaTimeEvent))) {
                  // keep the previous minimumDeltaSeconds
                } else {
                  // Example: a 15000 ms repeat rate gives 15 seconds, reduced to 14 by the
                  // decrement below; client lists and non-delta events keep the current value,
                  // which is then also decremented.
                  minimumDeltaSeconds = (int)((DeltaTimeEvent)collectionEvent).getRepeatRate() / 1000;
                }
                if (minimumDeltaSeconds > 0) {
                  minimumDeltaSeconds -= 1;
                }
                int eventListId = listIdForJob;
                // Client lists pass the client logger name in place of the event text and use list
                // id 0 in the retrieval event.
                if (clientListLoggerName != null) {
                  collectionEventString = clientListLoggerName;
                  eventListId = 0;
                }
                loggerEvent = new LoggerRetrievalEvent(
                    jobEvent.getStartTime(),jobEvent.getStopTime(),false,
                    minimumDeltaSeconds,0,0,eventListId,
                    collectionEventString);
              } else {
                loggerEvent = new LoggerRetrievalEvent(
                    jobEvent.getStartTime(),jobEvent.getStopTime(),false,
                    fixedMinimumDeltaSeconds,0,0,listIdForJob,
                    collectionEventString);
              }
            }
            transferDevice = activeRequestName = plotRequest.getLoggedName();
            if (doLogRequestEvent && (collectionEvent != null)) {
              activeRequestEvent = collectionEvent;
            } else {
              activeRequestEvent = new EmptyDataEvent();
            }

            // If transferProceed throws, the exception details are printed and the device is
            // transferred anyway.
            try {
              if ((archiveDisposition!= null) && 
                  (!archiveDisposition.transferProceed(
                    transferEvent,activeRequestName))) {
                numTransferProceedSkip += 1;
                continue;
              }
            } catch (Exception e) {
              System.out.println("archiveDisposition: " + archiveDisposition);
              System.out.println("transferEvent: " + transferEvent);
              System.out.println("activeRequestName: " + activeRequestName);
            }
            numTransferProceed += 1;

            if (archiveDisposition != null)  {
              archiveDisposition.transferDeviceBegin(
                  loggerEvent,activeRequestName);
            }

            // plotData reads these fields during the job, so they must be set before it starts.
            activeRequestListId = listId;
            activeRequestRecord = null;
            try {
              job = new DaqJob(backupSource,this,plotRequest,
                  loggerEvent,getDaqUser(),jobControl);
              if (classBugs) System.out.println("DataLoggerTransfer, starting job: \r\n\t" + job + "\r\n\tcollectionEventString: " +  collectionEventString + ", eventLoggingList: " + eventLoggingList + "\r\n\tlistId: " + listIdForJob + ", jobEvent: " + loggerEvent);

              // The job runs locally and this thread blocks until it completes, so devices are
              // transferred one at a time; a failing job is printed and the loop moves on.
              job.setLocalJob();
              job.start();
              job.waitForCompletion();
            } catch (Exception e) {
              System.out.println("DataLoggerTransfer, source: " + backupSource);
              System.out.println("DataLoggerTransfer, item: " + plotRequest);
              System.out.println("DataLoggerTransfer, event: " + loggerEvent);
              System.out.println("DataLoggerTransfer, job: " + job);
              System.out.println("DataLoggerTransfer, " + e);
              e.printStackTrace();
            }
            boolean continueListJobs=true;
            // The archive can stop the rest of the current list by returning false; the next list
            // then starts.
            if (archiveDisposition != null) {
              continueListJobs = archiveDisposition.transferDeviceComplete(
                  loggerEvent,activeRequestName);
            }
            lastDeviceDurationMillis = 
              System.currentTimeMillis() - numMillis3;

            // finally, slow down if the disposition can't keep up
            while (localTransferLogger.numQueuedWrites() > 100) {
              numQueuedWriteSleepSecs += 1;
              Thread.sleep(1000);
            }
            if (!continueListJobs) {
              numNotContinueJobs += 1;
              break;
            }
          }
          numJobListEnd += 1;
          lastListDurationSecs = 
            (System.currentTimeMillis() - numMillis)/1000L;
        }
        numJobEventEnd += 1;
        lastEventDurationSecs = 
          (System.currentTimeMillis() - numMillis2)/1000L;
        if (archiveDisposition != null) {
          archiveDisposition.transferEventComplete(loggerEvent);
        }
        currentTransferEvent = null;
      }
      finishTransfer = (new Date()).toString();

      // After every event, each buffered record is forced out; records built here stay in the
      // shared map.
      Iterator<DataLoggerRecord> recgen = records.values().iterator();
      DataLoggerRecord record = null;
      while (recgen.hasNext()) {
        record = recgen.next();
        if (classBugs) System.out.println("DataLoggerTransfer, force " + record);
        record.logIt(true);
      }
    } catch (Exception e) {
      System.out.println("DataLoggerTransfer, " + e);
      e.printStackTrace();
    }
    transferScheduler.dispositionComplete();
  } // DataLoggerTransfer method run

  /**
   * Always false: the transfer is not tied to an attached job.
   */
  public boolean isJobAttached() {
    return false;
  }

  /**
   * Both arguments are ignored; the flag is seen the next time a device loop starts a device.
   */
  public boolean cancelLoggerCollection(boolean b,int i) {
    if (classBugs) System.out.println(this + "cancelling");
    isCanceled = true;
    return true;
  }

  /**
   * Needs an archive disposition; copies every logged name from all logger nodes over the one
   * requested event, resuming after the item's continue name when set.
   */
  public void copyArchive() {
    String s = "t1: " + transferEvent.getStartTime();
    s += ", t2: " + transferEvent.getStopTime();
    if (!archiveDispositionLogger) {
      System.out.println("DataLoggerTransfer, disposition must be to an archive logger, logString: " + s);
      return;
    }
    DataLoggerSource.readSpecsTable(true);
    LinkedList<String> list = new LinkedList<String>();
    DataLoggerSource source = null;
    DataLoggerDevice device = null;
    Iterator srcgen = DataLoggerSource.loggerNodesByName();
    Iterator<DataLoggerDevice> devgen = null;
    while (srcgen.hasNext()) {
      source = (DataLoggerSource)srcgen.next();
      for (int listId = 0; listId < DataLoggerDisposition.NUM_LISTS; listId++) {
        devgen = (Iterator) source.getList(listId).getSortedDevices();
        while (devgen.hasNext()) {
          device = devgen.next();
          // Names are trimmed and upper-cased so duplicates from different loggers compare equal
          // after sorting.
          list.add(device.getLoggedName().trim().toUpperCase());
        }
      }
    }
    Collections.sort(list);

    // Starts as two blanks, which no kept name can equal because names containing a blank are
    // removed.
    String previousName = "  ";
    Iterator<String> namegen = list.iterator();
    String s1 = null;
    while (namegen.hasNext()) {
      s1 = namegen.next();
      // After sorting, duplicates are adjacent; previousName only moves forward in the final
      // branch, so removed names and kept array names leave it unchanged.
      if (s1.equals(previousName)) {
        rpt.println("duplicate: " + s1);
        namegen.remove();
      } else if (s1.indexOf(' ') != -1) {
        rpt.println("blank: " + s1);
        namegen.remove();
      } else if (!Character.isLetter(s1.charAt(0))) {
        rpt.println("1stNotLetter " +  s1);
        namegen.remove();
      } else if ((s1.indexOf(']') != -1) && 
          (new DeviceRequest(previousName)).isArrayRequest()) {
        if ((s1.charAt(1) == previousName.charAt(1)) &&
            ((new DeviceRequest(s1)).getDeviceName().equals(
                (new DeviceRequest(previousName)).getDeviceName()))) {
          // drop further elements of the same array device
          rpt.println("array element: " + s1 + ", " + previousName);
          namegen.remove();
        }
      } else {
        previousName = s1;
      }
    }
    String continueName = transferItem.continueWithDeviceName();
    // Names sorting before the continue name are removed; the comparison is case-sensitive against
    // upper-cased names, and a name starting with a blank disables it.
    if ((continueName != null) && (!continueName.startsWith(" "))) {
      int skipCount = 0;
      System.out.println("DataLoggerTransfer, beginning with device " + continueName);
      namegen = list.iterator();
      while (namegen.hasNext()) {
        if (namegen.next().compareTo(continueName) < 0) {
          skipCount += 1;
          namegen.remove();
        }
      }
      System.out.println("DataLoggerTransfer, skipping " + skipCount + " devices");
    }
    namegen = list.iterator();
    while (namegen.hasNext()) {
      rpt.println(namegen.next());
    }
    DataLoggerPlotRequest plotRequest = null;
    long numMillis3 = 0L;
    DaqJob job = null;
    DaqJobControl jobControl = new DaqJobControl(null,null,null,false);
    startTransfer = (new Date()).toString();

    numJobEvent += 1;
    long numMillis2 = System.currentTimeMillis();
    currentTransferEvent = transferEvent.toString();
    // Begin and complete are called once for the whole copy, with one device begin and complete
    // pair around each job.
    archiveDisposition.transferEventBegin(transferEvent);
    numArchiveDevices = list.size();
    plotRequest = null;
    namegen = list.iterator();
    while (namegen.hasNext()) {
      if (isCanceled) {
        return;
      }
      numJobDevice += 1;
      numMillis3 = System.currentTimeMillis();
      // No callback is given to the request; data still reaches plotData because this object is
      // passed to the DaqJob.
      plotRequest = new DataLoggerPlotRequest(namegen.next(),null);
      transferDevice = activeRequestName = plotRequest.getLoggedName();

      if (!archiveDisposition.transferProceed(transferEvent,
            activeRequestName)) {
        numTransferProceedSkip += 1;
        continue;
      }
      numTransferProceed += 1;

      archiveDisposition.transferDeviceBegin(
          transferEvent,activeRequestName);
      activeRequestRecord = null;
      try {
        // Archive copies read from transferSource itself, not from a fresh source object as run()
        // does.
        job = new DaqJob(transferSource,this,plotRequest,transferEvent,
            getDaqUser(),jobControl);
        job.setLocalJob();
        job.start();
        job.waitForCompletion();
      } catch (Exception e) {
        System.out.println("DataLoggerTransfer, " + e);
        e.printStackTrace();
      }
      archiveDisposition.transferDeviceComplete(
          transferEvent,activeRequestName);
      lastDeviceDurationMillis = System.currentTimeMillis() - numMillis3;

      // finally, slow down if the disposition can't keep up
      while (localTransferLogger.numQueuedWrites() > 1000) {
        numQueuedWriteSleepSecs += 1;
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
      Thread.yield(); // let the archiver catch up
      Thread.yield(); // and again
    }
    DataLoggerRecord record = null;
    Iterator<DataLoggerRecord> recgen = records.values().iterator();
    while (recgen.hasNext()) {
      record = recgen.next();
      if (classBugs) System.out.println("DataLoggerTransfer, force " + record);
      record.logIt(true);
    }

    numJobEventEnd += 1;
    lastEventDurationSecs = 
      (System.currentTimeMillis() - numMillis2)/1000L;
    archiveDisposition.transferEventComplete(transferEvent);
    currentTransferEvent = null;
    finishTransfer = (new Date()).toString();
  }

  /**
   * Counts empty and non-empty deliveries, then forwards the points to the archive when one is
   * set, or else to the current device's DataLoggerRecord.
   */
  public void plotData(Object item, Date recordDate, CollectionContext ctx, 
      int count1,int count,long timestamp[],short states[], double data[]) {
    if (count == 0) {
      numNoPoints += 1;
    } else {
      numWithPoints += 1;
      numTotalPoints += count;
      // The trace divides timestamps by 1000 before building a Date, so they are treated as
      // microseconds.
      if (oneBug || (classBugs && (count > 2) && 
            ((System.currentTimeMillis() - lastBugTime) > 5000L))) {
        lastBugTime = System.currentTimeMillis();
        String s = "DataLoggerTransfer, plotData: " + item.toString();
        s += ", " + activeRequestName;
        s += ", listId: " + activeRequestListId;
        s += ", numPoints: " + count;
        s += "\r\n\t1st: " + new Date(timestamp[0]/1000L);
        s += ", last: " + new Date(timestamp[count - 1]/1000L);
        System.out.println(s);
      }
      if (archiveDisposition != null) {
        archiveDisposition.transferPlotData(item,recordDate,ctx,
            count1,count,timestamp,states,data);
      } else {
        // The record is looked up once per device job and created only if none exists under that
        // logged name, so repeated transfers of a name append to the same buffer.
        if (activeRequestRecord == null) {
          activeRequestRecord = records.get(
              activeRequestName);
          if (activeRequestRecord == null) {
            if (oneBug) System.out.println("DataLoggerTransfer, new DataLoggerRecord for " + activeRequestName + ", listid: " + activeRequestListId);
            activeRequestRecord = new DataLoggerRecord(
                new DeviceRequest(activeRequestName),
                activeRequestEvent,activeRequestListId,
                localTransferLogger.getBucketSize(),
                localTransferLogger);
            records.put(activeRequestName,activeRequestRecord);
          }
        }
        activeRequestRecord.plotData(item,recordDate,ctx,
            count1,count,timestamp,states,data);
      }
    }
    // Cleared on every call, so a one-shot trace covers a single delivery.
    oneBug = false;
  }

  /**
   * Created on first use and then shared by all transfers.
   */
  private DaqUser getDaqUser() {
    if (daqUser == null) {
      daqUser = DaqWho.getEngineDaqUser("DataLoggerTransfer");
    }
    return daqUser;
  }

  public String toString() {
    return "DataLoggerTransfer: ";
  }

  public static void setClassBugs(boolean b) {classBugs = b;}
  public static boolean isClassBugs() {return classBugs;}

  /**
   * Returns true when an assignment targets the same host as the disposition's node and is not yet
   * completed; it then makes that disposition the shared local logger.
   */
  public static boolean isTransferAwaiting(DataLoggerDisposition disposition) {
    AcnetNodeInfo destinationNode = disposition.getNode();
    for (int i = 0; i < NUM_TRANSFERS; i++) {
      System.out.println("DataLoggerTransfer, transferAwaiting, check " + destinationNode + ", and " + transferDestinationNodes[i]);
      if (destinationNode.areSameHost(
            AcnetNodeInfo.get(transferDestinationNodes[i]))) {
        if (!transfersCompleted[i]) {
          // a transfer to this node has not completed yet
          localTransferLogger = disposition;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs the transfer assigned to this engine's node: the last assignment whose destination equals
   * the local node string wins, and its begin and end texts must match "MM/dd/yyyy HH:mm:ss".
   */
  public static void mainTry(String arg[]) {
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Date startDate = null;
    Date endDate = null;

    try {
      DaqUser daqUser = DaqWho.getEngineDaqUser("DataLoggerTransfer");
      DataLoggerSource transferSource = null;
      String engineNodeString = DAEStatus.getLocalEngineNodeInfo().toString().trim();
      int i = -1;
      boolean backupRestore = false;
      for (int n = 0; n < NUM_TRANSFERS; n++) {
        if (transferDestinationNodes[n].equals(engineNodeString)) {
          transferSource = DataLoggerSource.get(transferSourceLoggers[n]);
          i = n;
          if (transferSourceLoggers[i].equals("Backup")) {
            backupRestore = true;
          }
          startDate = format.parse(transferCalendarBegin[n]);
          endDate = format.parse(transferCalendarEnd[n]);
        }
      }
      if ((i < 0) || (transferSource == null)) {
        System.out.println("no data logger transfer assignment for " + engineNodeString);
        return;
      }

      DaqEngineTerminalOutputDisposition terminalDisposition = 
        new DaqEngineTerminalOutputDisposition("DataLoggerTransfer",false);
      DataLoggerAllRequest item = new DataLoggerAllRequest(null);
      System.out.println("DataLoggerTransfer main() start: " + startDate.getTime() + ", stop: " + endDate.getTime());
      DeltaTimeEvent event = new DeltaTimeEvent(startDate,endDate);
      // After the job completes the assignment is marked done, the local logger's lists are
      // restarted if asked, and a completion mail is sent; any failure is printed and the mail is
      // not sent.
      DaqJobControl jobControl = new DaqJobControl(null,null,null,true);
      DaqJob job = new DaqJob(transferSource,terminalDisposition,item,
          event,daqUser,jobControl);
      job.start();
      job.waitForCompletion();
      transfersCompleted[i] = true;
      if (transferRestartLoggerOnCompletion[i]) {
        localTransferLogger.restartLists();
      } else {
        System.out.println("DataLoggerTransfer, restart not requested");
      }
      Monitor.alertEngineMail("DataLoggerTransfer, backupRestore: " + backupRestore + " complete","Source: " + transferSourceLoggers[i] + ", Destination: " + transferDestinationNodes[i] + ", t1: " + startDate + ", t2: " + endDate);
    } catch (Exception e) {
      System.out.println("DataLoggerTransfer " + e);
      e.printStackTrace();
    }
  }

  /**
   * Adds a line only for counters that are nonzero and texts that are set, so a cleared counter
   * drops out of the report.
   */
  public static String reportStatistics() {
    numReportStatistics += 1;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nDataLoggerTransfer statistics:");
    if (numJobs != 0)
      sb.append("\r\n\tnumJobs: " + numJobs);
    if (numEvents != 0)
      sb.append("\r\n\tnumEvents: " + numEvents);
    if (numDevices != 0)
      sb.append("\r\n\tnumDevices: " + numDevices);
    if (numJobEvent != 0)
      sb.append("\r\n\tnumJobEvent: " + numJobEvent);
    if (numJobList != 0)
      sb.append("\r\n\tnumJobList: " + numJobList);
    if (numJobDevice != 0)
      sb.append("\r\n\tnumJobDevice: " + numJobDevice);
    if (numJobListEnd != 0)
      sb.append("\r\n\tnumJobListEnd: " + numJobListEnd);
    if (numJobEventEnd != 0)
      sb.append("\r\n\tnumJobEventEnd: " + numJobEventEnd);
    if (numNoPoints != 0)
      sb.append("\r\n\tnumNoPoints: " + numNoPoints);
    if (numWithPoints != 0)
      sb.append("\r\n\tnumWithPoints: " + numWithPoints);
    if (numTotalPoints != 0)
      sb.append("\r\n\tnumTotalPoints: " + numTotalPoints);
    if (lastEventDurationSecs != 0)
      sb.append("\r\n\tlastEventDurationSecs: " + lastEventDurationSecs);
    if (lastListDurationSecs != 0)
      sb.append("\r\n\tlastListDurationSecs: " + lastListDurationSecs);
    if (lastDeviceDurationMillis != 0)
      sb.append("\r\n\tlastDeviceDurationMillis: " + lastDeviceDurationMillis);
    if (numQueuedWriteSleepSecs != 0)
      sb.append("\r\n\tnumQueuedWriteSleepSecs: " + numQueuedWriteSleepSecs);
    if (currentTransferEvent != null)
      sb.append("\r\n\tcurrentTransferEvent: " + currentTransferEvent);
    if (startTransfer != null)
      sb.append("\r\n\tstartTransfer: " + startTransfer);
    if (finishTransfer != null)
      sb.append("\r\n\tfinishTransfer: " + finishTransfer);
    if (transferDevice != null)
      sb.append("\r\n\ttransferDevice: " + transferDevice);
    if (numArchiveDevices != 0)
      sb.append("\r\n\tnumArchiveDevices: " + numArchiveDevices);
    if (numNotContinueJobs != 0)
      sb.append("\r\n\tnumNotContinueJobs: " + numNotContinueJobs);
    if (numMillisRunBegin != 0)
      sb.append("\r\n\tnumMillisRunBegin: " + numMillisRunBegin);
    if (numMillisDatabaseRead != 0)
      sb.append("\r\n\tnumMillisDatabaseRead: " + 
          numMillisDatabaseRead);
    for (int i = 0; i < DataLoggerDisposition.NUM_LISTS; i++) {
      if (numMillisListRead[i] != 0)
        sb.append("\r\n\tnumMillisListRead[" + i + "]: " + 
            numMillisListRead[i]);
    }
    if (numSkipOther != 0) {
      sb.append("\r\n\tnumSkipOther: " + numSkipOther);
    }
    if (lastSkipOther != null) {
      sb.append("\r\n\tlastSkipOther: " + lastSkipOther);
    }
    if (numSkipClockEvent != 0) {
      sb.append("\r\n\tnumSkipClockEvent: " + numSkipClockEvent);
    }
    if (numSkipFastCollectionRate != 0) {
      sb.append("\r\n\tnumSkipFastCollectionRate: " + 
          numSkipFastCollectionRate);
    }
    if (numTransferProceed != 0) {
      sb.append("\r\n\tnumTransferProceed: " + numTransferProceed);
    }
    if (numTransferProceedSkip != 0) {
      sb.append("\r\n\tnumTransferProceedSkip: " + numTransferProceedSkip);
    }
    if (numClientLoggingDevice != 0) {
      sb.append("\r\n\tnumClientLoggingDevice: " + numClientLoggingDevice);
    }
    if (lastClearedStatistics != null) {
      sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    }
    if (numReportStatistics != 0) {
      sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    }
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * Leaves the transfer time texts, transferDevice, the per-list read times and the report count
   * untouched.
   */
  public static void clearStatistics() {
    lastClearedStatistics = new Date();
    numJobs = 0;
    numEvents = 0;
    numDevices = 0;
    numJobEvent = 0;
    numJobList = 0;
    numJobDevice = 0;
    numJobListEnd = 0;
    numJobEventEnd = 0;
    numNoPoints = 0;
    numWithPoints = 0;
    numTotalPoints = 0;
    lastEventDurationSecs = 0;
    lastListDurationSecs = 0;
    lastDeviceDurationMillis = 0;
    numQueuedWriteSleepSecs = 0;
    numArchiveDevices = 0;
    numNotContinueJobs = 0;
    numMillisRunBegin = 0L;
    numMillisDatabaseRead = 0L;
    numSkipOther = 0;
    lastSkipOther = null;
    numSkipClockEvent = 0;
    numSkipFastCollectionRate = 0;
    numTransferProceed = 0;
    numTransferProceedSkip = 0;
    numClientLoggingDevice = 0;
  }
}
