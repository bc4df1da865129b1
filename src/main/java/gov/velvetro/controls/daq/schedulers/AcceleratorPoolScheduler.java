/*
 * Runs one data-acquisition job. run() expands the item into WhatDaq requests, picks an event for
 * each, and sends each either to a broadcast pool or to a pool keyed by trunk, node, service and
 * event. Requests that carry an error or find no pool go to daqErrors; the errors are then
 * delivered, and each pool that was used is asked to process its requests. cancelDataCollection
 * withdraws the job's entries from those pools and signals completion, and schedulerFinish
 * releases the requests. Both set schedulerCancelingOrFinishing, so any later cancel is refused.
 * Static counters are shared by all instances for reportStatistics and reset by clearStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.datasource.BroadcastPoolDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.pool.BroadcastDaqPool;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.OpenAccessClientDownloadPool;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AcceleratorPoolScheduler extends DataScheduler implements Serializable, Runnable
{
  private static final long serialVersionUID = 1L;
  /**
   * Turns on diagnostic prints for every instance; setClassBugs also sets the inherited bugs flag.
   */
  private static transient boolean classBugs = false;
  /**
   * Also seeds each new instance's idFromNumJob, so after clearStatistics the next job ids start
   * again at 1.
   */
  private static transient int numJobs = 0;
  private static transient int numCancelRejectedWaitSetup = 0;
  private static transient int numCancelRejectedFinishing = 0;
  private static transient int numCancel = 0;
  private static transient int numCancelPoolProcess = 0;
  private static transient int numDispositionComplete = 0;
  private static transient int numDispositionRepetitiveComplete = 0;
  private static transient int numNoItems = 0;
  private static transient int numNoPool = 0;
  /**
   * Text describing the most recent request that found no pool; it holds trunk, node, service,
   * terse event and device.
   */
  private static transient String lastNoPool = null;
  private static transient int numEmptyDataEventNullEvent = 0;
  private static transient int numCancelEarly = 0;
  private static transient int numWhatDaqError = 0;
  private static transient int numBroadcastPoolSource = 0;
  private static transient int numPoolInsert = 0;
  private static transient int numPoolsProcess = 0;
  private static transient Date lastClearedStatistics = null;
  private static transient int numReportStatistics = 0;
  /**
   * Every pool this job inserted into, kept free of duplicates by contains checks so that the
   * final processing pass and cancel reach each pool exactly once; schedulerFinish sets it to
   * null, which is why cancel and toString test for null.
   */
  protected transient List<DaqPool> daqPools = new LinkedList<DaqPool>();
  private transient List<Serializable> whatDaqs;
  private transient int priority;
  /**
   * t1 is taken before expansion, t2 after the whack check, t3 after routing and t4 after pool
   * processing; they are read only for diagnostic timings.
   */
  private transient long t1, t2, t3, t4;
  private transient boolean repetitiveBugs = false;
  /**
   * Becomes true on the first accepted cancel or in schedulerFinish; once set,
   * cancelDataCollection returns false.
   */
  private transient boolean schedulerCancelingOrFinishing;
  private transient int idFromNumJob = 0;            // set in constructor

  public AcceleratorPoolScheduler(DaqUserInterface dui, DataSource source, DataSource disposition, DaqDataItem item, DataEvent event,
          DaqWho who)
  {
    super(dui, source, disposition, item, event, who);
    // Pre-increment, so the first job after start or after clearStatistics gets id 1.
    idFromNumJob = ++numJobs;
    schedulerCancelingOrFinishing = false;
  }

  /**
   * Counts the completion and wakes whatever waits on the inherited waitSignal; any exception from
   * signal() is printed and swallowed so callers such as cancelDataCollection still return
   * normally.
   */
  public void dispositionComplete()
  {
    numDispositionComplete++;
    if (classBugs)
      System.out.println(toString() + "disposition complete, remove the whatDaqs, events, and timing threads");
    try
    {
      // waitSignal may be null, in which case nothing is signalled.
      if (waitSignal != null)
        waitSignal.signal();
    }
    catch (Exception e)
    {
      System.out.println("dispositionComplete signal.signal() " + e);
    }
  }

  /**
   * Only counts and optionally logs; unlike dispositionComplete, it signals nothing.
   */
  public void dispositionRepetitiveComplete()
  {
    if (repetitiveBugs)
      System.out.println(toString() + "repetitive disposition complete");
    numDispositionRepetitiveComplete++;
  }

  /**
   * Returns false without touching the pools when the setup wait fails or the job is already
   * cancelling or finishing; otherwise cancels this scheduler's entries in each pool, discards
   * pending errors, signals completion and returns true.
   */
  public boolean cancelDataCollection(boolean forceError, int err)
  {
    if (classBugs)
      System.out.println(toString() + "cancelling, forceError: " + forceError + ", err: " + Integer.toHexString(err & 0xffff));

    // waitSetup() is inherited; a false result is counted as a rejected cancel.
    if (!waitSetup())
    {
      numCancelRejectedWaitSetup++;
      return false;
    } // end if wait for setup was interrupted

    // don't try and cancel about to count down or has counted down
    if (schedulerCancelingOrFinishing)
    {
      numCancelRejectedFinishing++;
      if (classBugs)
        System.out.println("AcceleratorPoolScheduler, cancelDataCollection() already finished");
      return false;
    }

    // cancel the entries in the pools
    numCancel++;
    // Set before the pools are touched, so a second cancel, or a cancel after schedulerFinish, is
    // rejected by the check above.
    schedulerCancelingOrFinishing = true;
    if (daqPools != null)
    {
      DaqPool pool = null;
      for (Iterator iterator = daqPools.iterator(); iterator.hasNext();)
      {
        numCancelPoolProcess++;
        pool = (DaqPool) iterator.next();
        if (classBugs)
          System.out.println(toString() + "cancelling pool " + pool + ", forceError: " + forceError + ", err: "
                  + Integer.toHexString(err & 0xffff));
        // Each pool gets the cancel and is then processed at once, so the withdrawal takes effect
        // per pool without waiting for the other pools.
        pool.cancelUserRequest(this, forceError, err);
        // Process the cancel request.
        pool.processUserRequests(false);
      }
    } // end if pools exist

    // Errors collected for this job are dropped rather than kept after the cancel.
    if (daqErrors != null)
      daqErrors.clear();

    if (classBugs)
      System.out.println(toString() + "canceled");
    dispositionComplete();
    return true;
  }

  public void run()
  {
    // The thread is renamed again below with the job id appended.
    Thread.currentThread().setName("AcceleratorPoolScheduler");
    if (classBugs)
      System.out.println("in acceleratorPoolScheduler");

    WhatDaq whatDaq;
    Iterator iterator;
    DaqPool pool = null;
    DaqPool firstPool = null;
    int trunk = 0, node = 0, service = 0;
    DataEvent firstEvent = null;
    DataEvent nextEvent = null;
    int numWhatDaqs;
    long timeLeft;
    boolean perDaqEvent = false;
    boolean defaultDataEvent = false;
    // Starts from the source's setting and is forced false further down when the disposition is a
    // BroadcastPoolDisposition.
    boolean broadcastPoolOk = source.isBroadcastPoolOk();
    boolean poolFound;
    Date startTime;
    BroadcastDaqPool bPool;

    // Name the thread after the job id.
    Thread.currentThread().setName("AcceleratorPoolScheduler_" + idFromNumJob);

    //
    // store all the device, property, offset values in the item being serviced
    //
    priority = item.getCollectionPriority();
    t1 = System.currentTimeMillis();
    // Expands the item into one WhatDaq per device request, passing this scheduler and the
    // disposition.
    whatDaqs = item.whatDaqs(0, disposition, this);

    //
    // Check if any of the WhatDaqs has been blacklisted
    //
    if (source.whackList(whatDaqs))
    {
      // Only reached when whackList reports that at least one WhatDaq is on its list.
      item.hasBeenWhacked();
    } // end if item updated

    t2 = System.currentTimeMillis();

    // A null list is treated the same as an empty one.
    numWhatDaqs = (whatDaqs != null) ? whatDaqs.size() : 0;
    // With nothing to gather, the disposition is told collection is done and the job signals and
    // finishes without touching any pool.
    if (numWhatDaqs == 0)
    { // no data to gather
      System.out.println("AcceleratorPoolScheduler, nothing to gather for " + item);
      numNoItems++;
      disposition.receiveDataComplete();
      dispositionComplete();
      finish();
      return;
    } // end if no data to gather

    // The job's own event decides repetition unless it is an EmptyDataEvent, which decides from
    // the WhatDaq events below.
    boolean repetitive = event.isRepetitive();
    if (event instanceof DefaultDataEvent)
    {
      // With DefaultDataEvent, each WhatDaq's own event is used, and one is derived from its FTD
      // when it has none.
      perDaqEvent = defaultDataEvent = true;
    }
    else if (event instanceof EmptyDataEvent)
    {
      repetitive = false; // only repetitive if one of the whatDaqs has a repetitive event
      perDaqEvent = true; // take events from individual whatDaq objects.
      // Every WhatDaq must carry an event: one null event ends the whole job. The scan stops at
      // the first repetitive event, so later WhatDaqs are not checked here.
      for (iterator = whatDaqs.iterator(); iterator.hasNext();)
      {
        whatDaq = (WhatDaq) iterator.next();
        if (whatDaq.getEvent() == null)
        {
          System.out.println("AcceleratorPoolScheduler, EmptyDataEvent and null whatDaq.getEvent()");
          numEmptyDataEventNullEvent++;
          disposition.receiveDataComplete();
          dispositionComplete();
          finish();
          return;
        }
        if (whatDaq.getEvent().isRepetitive())
          // if even one item has a repetitive event, this datagather request is repetitive
        {
          if (classBugs)
            System.out.println("AcceleratorPoolScheduler EmptyDataEvent, found repetitive " + whatDaq.getEvent());
          repetitive = true;
          break;
        } // end if found repetitive event in whatDaq
      } // end for all the whatDaqs
    } // end if EmptyDataEvent
    // The disposition learns the request count and repetitiveness before any request is inserted
    // into a pool.
    disposition.completionParameters(this, numWhatDaqs, repetitive);
    // broadcast pools are not used for a broadcast pool disposition
    if (disposition instanceof BroadcastPoolDisposition)
      broadcastPoolOk = false;

    if (classBugs)
    {
      timeLeft = t2 - t1;
      System.out.println(toString() + numWhatDaqs + " WhatDaqs " + timeLeft + " ms");
    }

    //
    // insert each device into the appropriate pool
    //
    iterator = whatDaqs.iterator();

    // a download of data is a special case
    if ((disposition instanceof OpenAccessClientDownload) && (event instanceof OnceImmediateEvent))
    {
      // Download path: the iterator is handed over whole, errors are delivered, and the job
      // finishes without using any pool.
      OpenAccessClientDownloadPool.download(iterator, daqErrors);
      startTime = new Date();
      deliverErrors(startTime);
      finish();
      return;
    }

    // Reassigned only while null, so when perDaqEvent is false, the job event set on the first
    // pass stays for every WhatDaq.
    nextEvent = null;
    for (; iterator.hasNext();)
    {
      whatDaq = (WhatDaq) iterator.next();
      // take the event from the whatDaq objects
      if (perDaqEvent)
        nextEvent = whatDaq.getEvent();
      if (nextEvent == null)
      {
        if (defaultDataEvent)
        {
          // derive the event from the whatDaq's ftd
          int ftd = whatDaq.getFTD();
          if (classBugs)
            System.out.println("AcceleratorPoolScheduler, isDefaultDataEvent, ftd: " + ftd + " for " + whatDaq);
          // Example: an FTD of 0x8005 has bit 15 set and gives ClockEvent(0x05), since only the
          // low 8 bits are kept.
          if ((ftd & 0x8000) != 0) // check if it is a clock event
          {
            nextEvent = new ClockEvent(ftd & 0xff);
          }
          else
          {
            // Integer arithmetic truncates: an FTD of 6 gives 6000 / 60 = 100, and an FTD of 1
            // gives 16.
            int deltaTime = (ftd * 1000) / 60;
            nextEvent = new DeltaTimeEvent(deltaTime);
          }
        }
        else
        {
          nextEvent = event;
        } // end if default data event item or not
      } // end if next event still null

      // Checked once per WhatDaq; returning here skips error delivery and pool processing, leaving
      // earlier insertions in their pools unprocessed.
      if (cancelPending)
      {
        // stop processing
        numCancelEarly++;
        System.out.println("AcceleratorPoolScheduler, early cancel, item: " + item + ", event: " + event + ", scheduler: " + this);
        finish();
        return;
      }

      // if there is any sort of error, divert the item/property/offset
      // to the errors queue
      if (whatDaq.getError() != 0)
      {
        // A WhatDaq that already carries an error is never routed to a pool; it is only queued for
        // deliverErrors.
        numWhatDaqError++;
        daqErrors.add(whatDaq);
        if (classBugs)
          System.out.println("AcceleratorPoolScheduler, inserted daqErrors 0x"
                  + Integer.toHexString(whatDaq.getError() & 0xffff) + ", " + whatDaq);
        continue;
      } // end if processing an error in the WhatDaq object

      // dispatch the data requests to the appropriate pools.
      // If the pool does not exist, make up an error.
      // Otherwise, add the whatDaq to the chosen pool.
      // Repetitive requests for broadcast items use the broadcast pool.
      poolFound = false;
      // Broadcast pools are tried only for repetitive events and only when broadcastPoolOk is
      // still true.
      if ((nextEvent.isRepetitive() == true)
              && (broadcastPoolOk))
      {
        // if this is a broadcast item, place in the correct pool
        int broadcastMasks = whatDaq.getBroadcastPoolMasks();
        // A mask of zero sends the request straight to the ordinary pool lookup.
        if (broadcastMasks != 0)
        {
          // Bits 0 to 6 are tried from low to high, and the first pool holding this device,
          // property, length and offset wins. Example: masks 0x0A try 0x02 and then 0x08.
          for (int whatBit = 0; whatBit < 7; whatBit++)
          {
            int testBit = 0x01 << whatBit;
            if ((broadcastMasks & testBit) != 0)
            {
              bPool = DaqPool.getBroadcastPool(testBit, nextEvent);
              if (classBugs)
              {
                if (bPool == null)
                  System.out.println("no match on broadcast pool " + testBit);
                else if (bPool.findBroadcastWhatDaq(whatDaq.getDeviceIndex(), (byte) whatDaq.getPropertyIndex(),
                        whatDaq.getLength(), whatDaq.getOffset()) == null)
                  System.out.println("device not in broadcast pool " + testBit);
              }
              if ((bPool != null)
                      && (bPool.findBroadcastWhatDaq(whatDaq.getDeviceIndex(), (byte) whatDaq.getPropertyIndex(),
                              whatDaq.getLength(), whatDaq.getOffset()) != null))
              { // if device is in the pool
                if (classBugs)
                  System.out.println("Before inserting broadcast");
                poolFound = true;
                // Records which broadcast bit carried the request.
                whatDaq.setBroadcastPoolId(testBit);
                if (!daqPools.contains(bPool))
                  daqPools.add(bPool);
                bPool.insertUserRequest(whatDaq, priority);
                numBroadcastPoolSource++;
                if (classBugs)
                  System.out.println("AcceleratorPoolScheduler, inserted broadcastPool " + whatDaq + bPool);
                break;
              }
            }
          }
          // When no masked pool held the device, the request falls through to the ordinary pool
          // lookup.
          if (poolFound)
            // if the broadcast pool was found and the request inserted
            continue;
        } // end if broadcast item
      } // end if repetitive event and broadcast pool capable

      // The pool is cached across consecutive WhatDaqs and looked up again only when the event
      // (compared by reference), trunk, node or service differs, or no pool has been found yet.
      if ((pool == null) || (firstPool == null) || (firstEvent != nextEvent) || (trunk != whatDaq.getTrunk())
              || (node != whatDaq.getNode()) || (service != FrontEndServices.serviceId(whatDaq)))
      { // new pool
        trunk = whatDaq.getTrunk();
        node = whatDaq.getNode();
        service = FrontEndServices.serviceId(whatDaq);
        firstEvent = nextEvent;

        // find the pool
        pool = DaqPool.getPool(trunk, node, service, nextEvent, false);
        // On a failed lookup, pool stays null, so the next WhatDaq forces another lookup.
        if (pool == null)
        {
          if (classBugs)
            System.out.println("AcceleratorPoolScheduler, no pool for " + whatDaq);
          numNoPool++;
          lastNoPool = "trunk: " + trunk + ", node: " + node + ", service: " + service + ", event: " + firstEvent.toTerseString()
                  + ", dev: " + whatDaq;
          // Marks the request with the fixed error value used here for a missing pool before it
          // joins daqErrors.
          whatDaq.setError(-7679);
          numWhatDaqError++;
          daqErrors.add(whatDaq);
          if (classBugs)
            System.out.println("AcceleratorPoolScheduler, inserted daqErrors " + whatDaq);
          continue;
        }
        // firstPool is only null until the first pool is found, and it forces lookups until then.
        if (firstPool == null)
          firstPool = pool;
        if (!daqPools.contains(pool))
          daqPools.add(pool);

      } // end if need to get a new pool

      // A failed insert is printed and swallowed, so the request is neither queued as an error nor
      // retried, and numPoolInsert still counts it.
      try
      {
        pool.insertUserRequest(whatDaq, priority);
      }
      catch (Exception e)
      {
        System.out
                .println("AcceleratorPoolScheduler, pool: " + pool + ", whatDaq: " + whatDaq + "\r\n" + e);
      }
      numPoolInsert++;
      if (classBugs)
      {
        System.out.println("AcceleratorPoolScheduler, service " + service + " inserted " + pool + " " + whatDaq);
      }
    } // end iterating on the whatDaqs

    t3 = System.currentTimeMillis();
    if (classBugs)
    {
      timeLeft = t3 - t1;
      System.out.println(toString() + daqPools.size() + " pools " + daqErrors.size() + " errors " + timeLeft + " ms");
    }

    // Errors go out before any pool is processed.
    deliverErrors(new Date());

    // for every pool with data for a server
    for (iterator = daqPools.iterator(); iterator.hasNext();)
    {
      // Each pool is processed once, after every request has been inserted.
      numPoolsProcess++;
      ((DaqPool) iterator.next()).processUserRequests(false);
    }

    t4 = System.currentTimeMillis();
    if (classBugs)
    {
      timeLeft = t4 - t1;
      System.out.println(toString() + " processed in " + timeLeft + " ms");
    }

    // signal completion
    if (classBugs)
      System.out.println("putting thread to sleep");
    finish();
  } // end run

  /**
   * Sets the cancel flag so later cancels are refused, drops the pool list, and releases each
   * WhatDaq's resources through a raw cast of the stored list.
   */
  public void schedulerFinish()
  {
    schedulerCancelingOrFinishing = true;

    daqPools = null;

    // don't need the collection request any more
    if (whatDaqs != null)
    {
      for (WhatDaq whatDaq : (List<WhatDaq>) (List) whatDaqs)
        whatDaq.releaseResources();
      whatDaqs = null;
    }
  }


  /**
   * Returns null once schedulerFinish has run.
   */
  public List<Serializable> whatDaqs()
  {
    return whatDaqs;
  }

  /**
   * Example: job id 23 with three pools gives "AccelPoolSched3: 3 pools, including " followed by
   * the first pool, because idFromNumJob % 10 keeps only the last digit.
   */
  public String toString()
  {
    DaqPool pool;
    String s;
    int numPools;

    s = "AccelPoolSched" + idFromNumJob % 10 + ": ";
    if (daqPools == null)
      return s;
    numPools = daqPools.size();
    if (numPools > 0)
    {
      pool = daqPools.get(0);
      if (numPools > 1)
        s = s + numPools + " pools, including ";
      s = s + pool.toString();
    }
    return s;
  }

  public static void setClassBugs(boolean on)
  {
    classBugs = on;
    bugs = on;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  /**
   * Lists only non-zero counters and set values; numReportStatistics is incremented first, so the
   * report counts the current call.
   */
  public static String reportStatistics()
  {
    StringBuffer buffer;

    numReportStatistics++;
    
    buffer = new StringBuffer();
    buffer.append("\r\nAcceleratorPoolScheduler statistics:");
    if (numJobs != 0)
      buffer.append("\r\n\tnumJobs: " + numJobs);
    if (numCancelRejectedWaitSetup != 0)
      buffer.append("\r\n\tnumCancelRejectedWaitSetup: " + numCancelRejectedWaitSetup);
    if (numCancelRejectedFinishing != 0)
      buffer.append("\r\n\tnumCancelRejectedFinishing: " + numCancelRejectedFinishing);
    if (numCancel != 0)
      buffer.append("\r\n\tnumCancel: " + numCancel);
    if (numCancelPoolProcess != 0)
      buffer.append("\r\n\tnumCancelPoolProcess: " + numCancelPoolProcess);
    if (numDispositionComplete != 0)
      buffer.append("\r\n\tnumDispositionComplete: " + numDispositionComplete);
    if (numDispositionRepetitiveComplete != 0)
      buffer.append("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
    if (numNoItems != 0)
      buffer.append("\r\n\tnumNoItems: " + numNoItems);
    if (numNoPool != 0)
      buffer.append("\r\n\tnumNoPool: " + numNoPool);
    if (lastNoPool != null)
      buffer.append("\r\n\tlastNoPool: " + lastNoPool);
    if (numEmptyDataEventNullEvent != 0)
      buffer.append("\r\n\tnumEmptyDataEventNullEvent: " + numEmptyDataEventNullEvent);
    if (numCancelEarly != 0)
      buffer.append("\r\n\tnumCancelEarly: " + numCancelEarly);
    if (numWhatDaqError != 0)
      buffer.append("\r\n\tnumWhatDaqError: " + numWhatDaqError);
    if (numBroadcastPoolSource != 0)
      buffer.append("\r\n\tnumBroadcastPoolSource: " + numBroadcastPoolSource);
    if (numPoolInsert != 0)
      buffer.append("\r\n\tnumPoolInsert: " + numPoolInsert);
    if (numPoolsProcess != 0)
      buffer.append("\r\n\tnumPoolsProcess: " + numPoolsProcess);
    if (lastClearedStatistics != null)
      buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if(numReportStatistics != 0) 
      buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    
    buffer.append("\r\n");
    return buffer.toString();
  }

  /**
   * Resets every counter except numReportStatistics and stamps the reset time; resetting numJobs
   * also restarts the ids given to new jobs.
   */
  public static void clearStatistics()
  {
    lastClearedStatistics = new Date();
    numJobs = 0;
    numCancelRejectedWaitSetup = 0;
    numCancelRejectedFinishing = 0;
    numCancel = 0;
    numCancelPoolProcess = 0;
    numDispositionComplete = 0;
    numDispositionRepetitiveComplete = 0;
    numNoItems = 0;
    numNoPool = 0;
    lastNoPool = null;
    numEmptyDataEventNullEvent = 0;
    numCancelEarly = 0;
    numWhatDaqError = 0;
    numBroadcastPoolSource = 0;
    numPoolInsert = 0;
    numPoolsProcess = 0;
  }

}
