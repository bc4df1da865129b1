package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.tools.debug.ThreadDump;

import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**Queues generic callbacks arriving through RMI or locally and delivers them
* to the registered callbacks on dedicated threads.
* */
public class GenericEstablishCallback implements GenericRMI, DaqJobCompleting, CallbackFinish, Serializable
{

  // constants
  private static final long serialVersionUID = 1L;
  /**
   * When true, many methods print trace lines to standard output; it is static, so setClassBugs
   * switches tracing for every instance at once.
   */
  private static transient boolean classBugs = false;

  // data
  private static transient int numRMITransfer = 0;
  /**
   * These counters and the others around them are static, so they sum events over every instance
   * in the process; reportStatistics prints the nonzero ones and clearStatistics zeroes most of
   * them.
   */
  private static transient int numRMIArrayTransfer = 0;
  private static transient int numLocalTransfer = 0;
  private static transient int numLocalArrayTransfer = 0;
  private static transient int numDeliverTransferQueue = 0;
  private static transient int numDeliverArrayTransferQueue = 0;
  /**
   * numConstructor is counted here but neither reported by reportStatistics nor reset by
   * clearStatistics.
   */
  private static transient int numConstructor = 0;
  private static transient int numThreadStart = 0;
  private static transient int numThreadEnd = 0;
  private static transient int numDeliverGenericsEnd = 0;
  private static transient int numDeliverTransferQueueEnd = 0;
  private static transient int numQueuedTransfersDumped = 0;
  private static transient int numJobOver = 0;
  private static transient int numNoSuchElement = 0;
  private static transient int numUnexportException = 0;
  private static transient int numCallbackFinish = 0;
  private static transient int numCallbackFinishImpatient = 0;
  private static transient int numConstructorException = 0;
  private static transient int numDeliverGenericsPacket = 0;
  private static transient int numDeliverGenericsPacketException = 0;
  private static transient int numDeliverTransferQueueException = 0;
  private static transient int numDeliverTransferQueueInnerException = 0;
  private static transient int numDeliverTransferQueueOuterException = 0;
  private static transient int numDeliverTransferQueueStart = 0;
  private static transient int numDeliverTransferQueueUnknownCallback = 0;
  private static transient int numJobCompleting = 0;
  private static transient int numSettingCompleteClient = 0;
  private static transient int numSettingCompleteEngine = 0;
  private static transient int numStartDeliverGenerics = 0;
  private static transient int numReportStatistics = 0;
  /**
   * Set by clearStatistics to the time of the last reset; null until the first reset, and then
   * reportStatistics leaves that line out.
   */
  private static transient Date lastClearedStatistics = null;

  /**
   * Targets addressed by GenericRMITransfer.callbackIndex and by the callback argument of
   * settingComplete; slot 0 holds the constructor's callback, and callbackFinish sets the field to
   * null.
   */
  private transient Vector<Object> callbacks = new Vector<Object>();
  /**
   * Devices recorded by the engine-side settingComplete in arrival order, so the client-side
   * overload can turn an int back into a WhatDaq; null unless the constructor was given
   * withCaches.
   */
  private transient Vector<WhatDaq> whatDaqs = null;
  /**
   * Maps a transfer's whatDaqId to the last WhatDaq seen with that id, so later transfers can omit
   * the device; it is a synchronized map because the delivery worker writes it while rmiTransfer
   * may read it when logging.
   */
  private transient Map<Integer, WhatDaq> cachedWhatDaqs = null;
  /**
   * Next index handed out by the engine-side settingComplete; it advances with each element added
   * to whatDaqs, so a returned index is that element's position there.
   */
  private transient int nextWhatDaqIndex = 0;
  /**
   * Size of callbacks right after construction, kept for the diagnostics printed when a transfer
   * fails to deliver.
   */
  private transient int sizeCallbacks = 0;
  /**
   * FIFO of transfer arrays from rmiTransfer and localTransfer; its monitor guards adding and
   * removing and is the one deliverTransferQueue waits on.
   */
  private transient LinkedList<GenericRMITransfer[]> queuedTransfers = new LinkedList<GenericRMITransfer[]>();
  /**
   * FIFO of Object[] packets whose element 0 is an Integer code; its monitor guards adding and
   * removing and is the one deliverGenerics waits on.
   */
  private transient LinkedList<Object[]> callbackGenerics = new LinkedList<Object[]>();
  /**
   * Set only by callbackFinish after the drain waits; both worker loops stop once they see it.
   */
  private transient boolean jobOver = false;
  /**
   * True while deliverTransferQueue is dispatching an array it has already removed from the queue;
   * volatile because callbackFinish polls it from another thread to wait for that last array.
   */
  private transient volatile boolean inTransferQueueDispatch = false;
  /**
   * Once callbackFinish sets this, rmiTransfer logs and discards incoming arrays instead of
   * queueing them.
   */
  private transient boolean queuedCallbackShutdown = false;
  /**
   * Packet code 0, which deliverGenerics routes to GenericCallback.settingComplete.
   */
  private transient Integer settingCompleteCallback = new Integer(0);

  // construction

  public GenericEstablishCallback(DaqJob job, GenericCallback callback, boolean withCaches)
  {
    numConstructor++;
    // The client-side settingComplete indexes whatDaqs, so it needs an instance built with
    // withCaches; without caches, id-only transfers also have no table to resolve against.
    if(withCaches)
    {
      whatDaqs = new Vector<WhatDaq>();
      cachedWhatDaqs = Collections.synchronizedMap(new HashMap<Integer, WhatDaq>());
    }
    callbacks.addElement(callback); // place callback in elementAt(0)
    // This registration is what later brings jobCompleting, and so callbackFinish, when the job
    // ends.
    job.addJobCompletingObserver(this);
    ((DaqDataItem) job.getItem()).pushGenericCallbackIndex(callbacks);
    // Read after pushGenericCallbackIndex has been handed the vector itself, so it counts whatever
    // the vector holds at that point.
    sizeCallbacks = callbacks.size();
    if(classBugs)
      System.out.println("GenericEstablishCallback, sizeCallbacks: " + sizeCallbacks);
    try
    {
      // Counted before either worker starts; both workers read this static counter for their
      // thread names when they begin running.
      numThreadStart++;
      // The transfer worker runs deliverTransferQueue until it returns; an Exception or
      // ThreadDeath escaping it is printed here, and numThreadEnd counts the exit in those cases
      // as well as after a normal return.
      Thread deliverTransfers =
        new Thread(new Runnable()
      {
        public void run()
        {
          Thread.currentThread().setName("TransferQueueCallback_" + numThreadStart);
          try
          {
            deliverTransferQueue();
          }
          catch(Exception e)
          {
            System.out.println("GenericEstablishCallback, deliverTransferQueue "
                      + e);
            e.printStackTrace();
          }
          catch(ThreadDeath td)
          {
            System.out.println("GenericEstablishCallback, thread death " + td);
            td.printStackTrace();
          }
          numThreadEnd++;
        }
      });
      deliverTransfers.start();
      (new Thread(new Runnable()
      {
        public void run()
        {
          Thread.currentThread().setName("GenericCallback_" + numThreadStart);
          // This worker has no catch of its own; deliverGenerics catches exceptions per packet and
          // keeps looping.
          deliverGenerics();
        }
      })).start();
      // Port 0 lets RMI choose an anonymous port; the export comes after both workers are running,
      // so arrays queued by the first remote call already have a consumer.
      UnicastRemoteObject.exportObject(GenericEstablishCallback.this, 0);
    }
    catch(Exception e)
    {
      // A failed export is only counted and printed; the object is still constructed, its workers
      // keep running and localTransfer can still queue to them.
      numConstructorException++;
      System.out.println("Cannot export GenericEstablishCallback " + e);
    }
  }

  // methods

  /**Waits for the queues to drain, then stops the delivery threads and unexports this object.*/
  public void callbackFinish()
  {
    if(classBugs)
      System.out.println("GenericEstablishCallbacks, callbackFinish begin");
    // A single start time bounds both wait loops below, so the ten-minute limit covers their
    // combined time, not each loop separately.
    long start = System.currentTimeMillis();
    numCallbackFinish++;
    try
    {
      // make sure we don't unexport the object before we've finished all callbacks
      synchronized(callbackGenerics)
      {
        // Wakes the worker if it is blocked on an empty queue so it rechecks; notify wakes one
        // waiter, and in this code only one worker waits on each queue.
        callbackGenerics.notify();
      }
      synchronized(queuedTransfers)
      {
        queuedTransfers.notify();
      }

      // Polls every 30 ms until both queues are empty; an empty queue only means the worker has
      // taken the last item, which may still be in delivery.
      while((callbackGenerics.size() > 0) || (queuedTransfers.size() > 0))
      {
        try
        {
          Thread.sleep(30);
        }
        catch(Exception e)
        {
        }
        // give up waiting after ten minutes
        if((System.currentTimeMillis() - start) > (10 * 60 * 1000))
        {
          // After 600000 ms the wait is abandoned with items still queued; shutdown continues, and
          // the workers stop at their next check of jobOver, leaving later items undelivered.
          numCallbackFinishImpatient++;
          System.out.println("GenericEstablishCallback, impatient " + this
                      + "\r\n\tcg: " + callbackGenerics.size() + ", qt: "
                      + queuedTransfers.size());

          // numThreadDumps is static and pre-incremented and is never reset, so only the first
          // four impatient waits in the process (counts 1 to 4) start a dump; the dump runs on its
          // own thread so callbackFinish does not wait for it.
          if(++numThreadDumps < 5)
          {
            (new Thread(new Runnable()
            {
              public void run()
              {
                Thread.currentThread().setName("DumpThreads");
                try
                {
                  // Both dumps run in one try, so an Exception from the thread dump skips the
                  // engine-pool dump and is printed.
                  ThreadDump.doIt();
                  DataAcquisitionSupport.localFileEnginePools("callbackFinish impatient");
                }
                catch(Exception e)
                {
                  System.out.println("GEC, cannot create a file " + e);
                }
              }
            })).start();
          }
          // Leaves the drain loop; the dispatch wait below then starts already past the deadline,
          // so if the flag is still set it gives up after a single 30 ms sleep.
          break;
        }
      }

      Thread.yield(); // wait for last packet received to drain.
      // Waits for deliverTransferQueue to finish the array it removed last, which the empty-queue
      // check above cannot see.
      while(this.inTransferQueueDispatch)
      {
        try
        {
          Thread.sleep(30);
        }
        catch(Exception e)
        {
        }

        // give up waiting after ten minutes
        if((System.currentTimeMillis() - start) > (10 * 60 * 1000))
        {
          numCallbackFinishImpatient++;
          System.out.println("GenericEstablishCallback, impatient " + this
                      + "\r\n\titqd: " + this.inTransferQueueDispatch);
          break;
        }
      }

      // jobOver is raised only after the waits, so the workers exit after draining rather than
      // with work pending; the notifies below wake any idle worker so it sees the flag.
      numJobOver++;
      jobOver = true;
      synchronized(callbackGenerics)
      {
        callbackGenerics.notify();
      }
      synchronized(queuedTransfers)
      {
        queuedTransfers.notify();
      }

      // From here rmiTransfer discards arrays; localTransfer has no such check and still queues
      // them, though the worker stops once it sees jobOver.
      queuedCallbackShutdown = true;
      if(whatDaqs != null)
      {
        whatDaqs = null;
      }
      if(cachedWhatDaqs != null)
      {
        cachedWhatDaqs.clear();
        cachedWhatDaqs = null;
      }
      if(callbacks != null)
      {
        // After this, getCallbacks returns null and settingComplete must not be called, since both
        // overloads index callbacks.
        callbacks = null;
      }
      // Passing true unexports even when remote calls are pending or in progress.
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch(Exception e)
    {
      // An Exception at any step of the sequence is counted as an unexport failure and printed,
      // and the steps after the failing one are skipped.
      numUnexportException++;
      System.out.println("Cannot unexport GenericEstablishCallback " + e);
    }
    if(classBugs)
      System.out.println("GenericEstablishCallbacks, callbackFinish end");
  }

  /**
   * Returns the live vector held in the field, not a copy, or null after callbackFinish.
   */
  public Vector<Object> getCallbacks()
  {
    return callbacks;
  }

  /**
   * Has no body, so a caller learns only that the call reached this object.
   */
  public void ping()
  {
  }

  /**
   * Ignores completion and always returns 0.
   */
  public int jobComplete()
  {
    return 0;
  }

  /**
   * Queues a setting-complete packet for deliverGenerics and returns an index the client overload
   * can later pass as element to name the same WhatDaq. For example, the third call on a cached
   * instance stores element at whatDaqs position 2 and returns 2.
   */
  public int settingComplete(WhatDaq element, int callback, int arrayIndex,
                             int error, java.util.Date timestamp,
                             CollectionContext context)
  {
    numSettingCompleteEngine++;
    if(classBugs)
      System.out.println(
                "GenericEstablishCallback.settingComplete, element is "
                + element + ", callback: " + callbacks.elementAt(callback));
    int whatDaqIndex = this.nextWhatDaqIndex++;
    if(this.whatDaqs != null)
      this.whatDaqs.addElement(element);
    else
    {
      // With no whatDaqs there is nothing to index into, so 0 is returned whatever the counter
      // holds.
      whatDaqIndex = 0;
    }
    synchronized(callbackGenerics)
    {
      if(jobOver)
        System.out.println("GenericEstablishCallback, jobOver");
      // Layout is code, callback, WhatDaq, array index, error, timestamp, context; this
      // seven-element form has no value slot, and case 0 in deliverGenerics reads none.
      callbackGenerics.add(new Object[]
      {
        settingCompleteCallback, callbacks.elementAt(callback), element,
        new Integer(arrayIndex), new Integer(error), timestamp, context
      });
    }
    // Wakes deliverGenerics if it is waiting on an empty queue; it rechecks isEmpty under the
    // lock, so the packet is found even if it woke for another reason in between.
    synchronized(callbackGenerics)
    {
      callbackGenerics.notify();
    }
    return whatDaqIndex;
  }

  /**
   * Client-side form: element is an index returned earlier by the engine overload and is turned
   * back into its WhatDaq through whatDaqs, so this needs an instance built with caches and an
   * index already recorded.
   */
  public void settingComplete(int element, int callback, int arrayIndex,
                              int error, java.util.Date timestamp,
                              CollectionContext context)
  {
    numSettingCompleteClient++;
    if(classBugs)
      System.out.println(
                "GenericEstablishCallback.settingComplete, element is "
                + element);
    synchronized(callbackGenerics)
    {
      if(jobOver)
        System.out.println("GenericEstablishCallback, jobOver");
      callbackGenerics.add(new Object[]
      {
        settingCompleteCallback, callbacks.elementAt(callback),
        whatDaqs.elementAt(element),
        new Integer(arrayIndex), new Integer(error), timestamp, context
      });
    }
    synchronized(callbackGenerics)
    {
      callbackGenerics.notify();
    }
  }

  /**
   * Counts thread dumps started by impatient callbackFinish calls across the process;
   * clearStatistics does not reset it.
   */
  private static int numThreadDumps = 0;

  /**
   * Worker loop for callbackGenerics: it waits for a packet, removes it under the lock, then calls
   * the callback outside the lock, so settingComplete is not blocked while a callback runs. It
   * ends when it finds jobOver set at the top of the loop, or an empty queue after jobOver ended
   * the wait.
   */
  private void deliverGenerics()
  {
    this.numStartDeliverGenerics++;
    while (!this.jobOver)
    {
      Object[] packet = null;
      synchronized(callbackGenerics)
      {
        while (callbackGenerics.isEmpty() && !this.jobOver)
        {
          try
          {
            // An interrupt is answered with a 100 ms pause, after which the loop rechecks the
            // queue and jobOver; the interrupt is not raised again.
            callbackGenerics.wait();
          }
          catch(InterruptedException ie)
          {
            try
            {
              Thread.sleep(100);
            }
            catch(Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        // The wait ends with an empty queue only when jobOver was set, so the worker exits.
        if (callbackGenerics.isEmpty())
        {
          break;
        }
        if(classBugs)
          System.out.println("GEC, callbackGenerics.size: " + callbackGenerics.size());
        packet = callbackGenerics.removeFirst();
        this.numDeliverGenericsPacket++;
      }
      try
      {
        // Element 0 picks the case; elements 3 and 4 are unboxed as the array index and the error,
        // and element 7, in the cases that read it, carries the value.
        switch (((Integer) packet[0]).intValue())
        {
          // The codes match the property codes used by deliverTransferQueue; every case except
          // code 0 reads element 7 and so expects an eight-element packet.
          case 13: // setting
            ( (GenericCallback) packet[1]).setting( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              ( (Double) packet[7]).doubleValue());
            break;
          case 12: // reading
            ( (GenericCallback) packet[1]).reading( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              ( (Double) packet[7]).doubleValue());
            break;
          // Codes 4 and 22 are handled alike and pass the status value unchanged; unlike the
          // transfer path, no BasicStatus scaling happens here.
          case 4:
            ( (GenericCallback) packet[1]).digitalStatus( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          case 22:
            ( (GenericCallback) packet[1]).digitalStatus( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          case 0: // setting complete
            ( (GenericCallback) packet[1]).settingComplete( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6]);
            break;
          case 1: // analog alarm
            ( (GenericCallback) packet[1]).analogAlarm( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          case 5: // digital alarm
            ( (GenericCallback) packet[1]).digitalAlarm( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          // The object and array codes cast the callback to the matching interface without an
          // instanceof check, so a mismatch throws ClassCastException, which the catch below
          // prints.
          case 113: // setting object
            ( (SettingObjectCallback) packet[1]).settingObject(
              (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          case 112: // reading object
            ( (ReadingObjectCallback) packet[1]).readingObject(
              (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              packet[7]);
            break;
          case -12: // reading array
            ( (ReadingArrayCallback) packet[1]).readings( (WhatDaq) packet[2],
              ( (Integer) packet[3]).intValue(), ( (Integer) packet[4]).intValue(),
              (java.util.Date) packet[5], (CollectionContext) packet[6],
              (double[]) packet[7]);
            break;
          default:
            // An unknown code is printed and the packet dropped.
            System.out.println("GenericEstablishCallback, unknown callback: " +
                        ( (Integer) packet[0]).intValue());
        }
      }
      catch (Exception e)
      {
        // A failing callback is counted and printed, and the loop goes on to the next packet.
        this.numDeliverGenericsPacketException++;
        System.out.println("GenericEstablishCallback, exception: " + e);
        e.printStackTrace();
      }
    }
    // Reached only when the loop exits; an Error escaping a callback is not caught here and ends
    // the thread before this count.
    this.numDeliverGenericsEnd++;
  }

  /**
   * Observer hook registered by the constructor; it runs callbackFinish on the calling thread, so
   * that caller blocks until the queues drain or the ten-minute limit passes. The state argument
   * is ignored.
   */
  public void jobCompleting(DaqJob job, int state)
  {
    numJobCompleting++;
    callbackFinish();
  }

  /**
   * Remote entry point: it queues one transfer array and returns without delivering it. Arrays
   * arriving after callbackFinish set queuedCallbackShutdown are logged and discarded, and the
   * caller sees a normal return.
   */
  public void rmiTransfer(GenericRMITransfer[] packet) throws ConnectException
  {
    this.numRMITransfer++;
    if(packet.length > 1)
      this.numRMIArrayTransfer++;
    if(this.queuedCallbackShutdown)
    {
      System.out.println(
                "GenericEstablishCallback, refusing rmi transfer after queuedCallbackShutdown, jobOver: "
                + jobOver + ", 1st: " + packet[0]);
      return;
    }

    // A null queue, as a deserialized copy would have because transient fields are not restored
    // and this class's initializers do not run then, is reported with the sizes of the other
    // fields and a ConnectException to the caller.
    if(queuedTransfers == null)
    {
      System.out.println("GEC, queuedTransfers == null, 1st transferObject: " + packet[0]);
      if (callbacks != null) System.out.println("GEC, callbacks size: " + callbacks.size());
      if (whatDaqs != null) System.out.println("GEC, whatDaqs size: " + whatDaqs.size());
      if (callbackGenerics != null) System.out.println("GEC, callbackGenerics size: " + callbackGenerics.size());
      throw(new ConnectException("QueuedTransfers is null"));
    }

    synchronized(queuedTransfers)
    {
      // Overflow guard: when more than 5000 arrays wait, all of them are discarded and counted
      // before the new one is added. For example, with 5001 queued, the next arrival drops those
      // 5001 and leaves a queue of one.
      if(queuedTransfers.size() > 5000)
      {
        System.out.println("Emptying queuedTransfers, size: " + queuedTransfers.size() + " at " + new Date() + ", example: " + packet[0]);
        // For an id-only transfer the device is looked up in the cache by whatDaqId so the log
        // line can name it.
        if(packet[0].device == null)
          System.out.println("\t" + cachedWhatDaqs.get(new Integer(packet[0].whatDaqId)) );
        numQueuedTransfersDumped += queuedTransfers.size();
        queuedTransfers.clear();
      }
      queuedTransfers.add(packet);
      // Progress is printed at each multiple of 500 above 100, that is at 500, 1000 and so on up
      // to 5000, the largest such size the guard allows.
      if(queuedTransfers.size() > 100)
      {
        if(((queuedTransfers.size() % 500) == 0))
          System.out.println("GenericEstablishCallback, size: " + queuedTransfers.size());
      }
    }
    // inform the thread that there is something to do
    synchronized(queuedTransfers)
    {
      queuedTransfers.notify();
    }
    return;
  }

  /**
   * Number of arrays waiting for deliverTransferQueue, or 0 when the queue is null.
   */
  public int numRmiTransferQueued()
  {
    if(queuedTransfers != null)
    {
      return queuedTransfers.size();
    }
    else
    return 0;
  }

  /**
   * In-process counterpart of rmiTransfer with the same 5000-array overflow guard, adding and
   * notifying inside one lock block; it has no shutdown or null check, and its counters are
   * updated after the guard runs.
   */
  public void localTransfer(GenericRMITransfer[] packet)
  {

    synchronized(queuedTransfers)
    {
      if(queuedTransfers.size() > 5000)
      {
        System.out.println("Emptying queuedTransfers, count: " + queuedTransfers.size() + " at " + new Date() + ", example: " + packet[0]);
        numQueuedTransfersDumped += queuedTransfers.size();
        queuedTransfers.clear();
      }
      this.numLocalTransfer++;
      if(packet.length > 1)
        this.numLocalArrayTransfer++;
      queuedTransfers.add(packet);
      queuedTransfers.notify();
    }
    return;
  }

  /**
   * Worker loop for queuedTransfers: it removes one array under the lock, then resolves each
   * transfer's WhatDaq and calls the addressed callback outside the lock, with
   * inTransferQueueDispatch marking the dispatch for callbackFinish. It returns once jobOver is
   * set and the queue is found empty, or when jobOver is seen at the top of the loop.
   */
  private void deliverTransferQueue()
  {
    this.numDeliverTransferQueueStart++;
    GenericRMITransfer[] packets = null;
    int count = 0;
    try
    {
      while (!this.jobOver)
      {
        try
        {
          synchronized(queuedTransfers)
          {
            while (queuedTransfers.isEmpty() && !this.jobOver)
            {
              try
              {
                queuedTransfers.wait();
              }
              catch(InterruptedException ie)
              {
                // An interrupt is printed and the wait resumes while the queue is still empty and
                // jobOver is unset.
                System.out.println(ie.toString());
                ie.printStackTrace();
              }
            }
            // The wait ends with an empty queue only once jobOver is set, so here the worker
            // returns.
            if (queuedTransfers.isEmpty())
            {
              if (this.jobOver)
              {
                return;
              }
              else
              {
                continue;
              }
            }
            packets = queuedTransfers.removeFirst();
          }
          // Raised after the lock is released and lowered only after the whole array has been
          // tried; callbackFinish polls it.
          this.inTransferQueueDispatch = true;
          this.numDeliverTransferQueue++;
          count = packets.length;
          if(count > 1)
            this.numDeliverArrayTransferQueue++;
          if(classBugs)
            System.out.println("GEC, queuedTransfers, removed packet, count: " + count);
        }
        catch(Exception e)
        {
          // A NoSuchElementException from taking the array is counted and the loop retried; at
          // every 1000th such count the queue is also emptied.
          if(e instanceof NoSuchElementException)
          {
            ++numNoSuchElement;
            if((numNoSuchElement % 1000) == 0)
            {
              System.out.println("GenericEstablishCallback, numNoSuchElement: " + numNoSuchElement);
              queuedTransfers.clear();
            }
            continue;
          }
          // Any other failure while taking an array prints the queue state and the last array's
          // size, is counted, and the loop retries.
          if(queuedTransfers != null)
          {
            System.out.println("\tjobOver: " + jobOver
                               + ", queuedTransfers.size(): "
                               + queuedTransfers.size());
          }
          if(packets != null)
            System.out.println("\tcount: " + count + ", packets.length: " + packets.length);
          this.numDeliverTransferQueueException++;
          e.printStackTrace();
          continue;
        }
        GenericRMITransfer next = null;
        // Transfers are dispatched in array order; count is the length of the array just removed.
        for(int index = 0; index < count; ++index)
        {
            next = packets[index];
            WhatDaq whatDaq = next.device;
            // With caches, a transfer that carries its device records it under whatDaqId and one
            // that omits it takes the cached device. For example, a transfer with id 7 and device
            // D stores D, and a later id-only transfer with id 7 is delivered with D; an id never
            // seen with a device yields null.
            if(cachedWhatDaqs != null)
            {
              if (whatDaq == null)
              {
                whatDaq = cachedWhatDaqs.get(new Integer(next.whatDaqId));
              }
              else
              {
                cachedWhatDaqs.put(new Integer(next.whatDaqId), whatDaq);
              }
            }
            if(classBugs)
            {
              System.out.println("GenericEstablishCallback, deliverTransferQueue " + next +
                            ( (cachedWhatDaqs == null) ? "\r\n\tnoCache" :
                             "\r\n\tcacheSize: " + cachedWhatDaqs.size()));
            }
            try
            {
              // The property code picks the case; callbackIndex picks the target from callbacks,
              // element is passed as the array index, and error, timestamp and context pass
              // through unchanged.
              switch (next.property)
              {
                // Scalar codes unbox the value as a Double; a null value is delivered as NaN with
                // the transfer's own error.
                case 13: // setting
                {
                  ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).setting(
                    whatDaq, next.element, next.error, next.timestamp,
                    next.context,
                    (next.getValue() != null) ?
                    ((Double) next.getValue()).doubleValue() :
                    Double.NaN);
                  break;
                }
                case 12: // reading
                {
                  ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).reading(
                    whatDaq, next.element, next.error, next.timestamp,
                    next.context,
                    (next. getValue() != null) ?
                    ((Double) next.getValue()).doubleValue() :
                    Double.NaN);
                  break;
                }
                case 4:
                {
                  // When the device is known and the value is a BasicStatus, the value is given
                  // the WhatDaq and element and scaleRMI runs on it before delivery.
                  if(whatDaq != null &&
                     next.getValue() instanceof gov.velvetro.controls.daq.scaling.BasicStatus)
                  {
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        setWhatDaq(whatDaq);
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        setArrayElement(next.element);
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        scaleRMI();
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        digitalStatus(
                            whatDaq, next.element, next.error, next.timestamp,
                            next.context, next.getValue());
                  }
                  else
                  {
                    // Otherwise the value is delivered as received, with a log line and its class
                    // name whenever it is non-null.
                    if(next.getValue() != null)
                    System.out.println(
                        "GenericEstablishCallback, cannot handle status, next: " +
                        next);
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        digitalStatus(
                            whatDaq, next.element, next.error, next.timestamp,
                            next.context, next.getValue());
                    if(next != null && next.getValue() != null)
                    System.out.println("value class: " + next.getValue().
                                       getClass().getName());
                  }
                  break;
                }
                // Code 22 takes exactly the same path as code 4.
                case 22:
                {
                  if(whatDaq != null &&
                     next.getValue() instanceof gov.velvetro.controls.daq.scaling.BasicStatus)
                  {
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        setWhatDaq(whatDaq);
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        setArrayElement(next.element);
                    ( (gov.velvetro.controls.daq.scaling.BasicStatus) next.getValue()).
                        scaleRMI();
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        digitalStatus(
                            whatDaq, next.element, next.error, next.timestamp,
                            next.context, next.getValue());
                  }
                  else
                  {
                    if(next.getValue() != null)
                    System.out.println(
                        "GenericEstablishCallback, cannot handle status, next: " +
                        next);
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        digitalStatus(
                            whatDaq, next.element, next.error, next.timestamp,
                            next.context, next.getValue());
                    if(next != null && next.getValue() != null)
                    System.out.println("value class: " + next.getValue().
                                       getClass().getName());
                  }
                  break;
                }
                case 0: // setting complete
                  ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                      settingComplete(
                          whatDaq, next.element, next.error, next.timestamp,
                          next.context);
                  break;
                // Alarm values are passed as objects, with no conversion.
                case 1: // analog alarm
                  ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                      analogAlarm(
                          whatDaq, next.element, next.error, next.timestamp,
                          next.context, next.getValue());
                  break;
                case 5: // digital alarm
                  ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                      digitalAlarm(
                          whatDaq, next.element, next.error, next.timestamp,
                          next.context, next.getValue());
                  break;
                // A SettingObjectCallback target gets the object; any other target gets a plain
                // setting of NaN with a zero error replaced by 1858. For example, error 0 arrives
                // as 1858 and error 5 as 5.
                case 113: // setting object
                  if(callbacks.elementAt(next.callbackIndex) instanceof
                     SettingObjectCallback)
                  ( (SettingObjectCallback) this.callbacks.elementAt(next.
                      callbackIndex)).
                      settingObject(
                          whatDaq, next.element, next.error,
                          next.timestamp,
                          next.context, next.getValue());
                  else
                  {
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        setting(
                            whatDaq, next.element,
                            (next.error == 0) ? 1858 : next.error,
                            next.timestamp, next.context,
                            Double.NaN);
                  }
                  break;
                // Same fallback for reading objects: a ReadingObjectCallback gets the object, any
                // other target a NaN reading with a zero error replaced by 1858.
                case 112: // reading object
                  if(callbacks.elementAt(next.
                                         callbackIndex)
                     instanceof ReadingObjectCallback)
                  ( (ReadingObjectCallback) this.callbacks.elementAt(next.
                      callbackIndex)).
                      readingObject(
                          whatDaq, next.element, next.error, next.timestamp,
                          next.context, next.getValue());
                  else
                  {
                    ( (GenericCallback) this.callbacks.elementAt(next.callbackIndex)).
                        reading(
                            whatDaq, next.element,
                            (next.error == 0) ? 1858 : next.error,
                            next.timestamp, next.context,
                            Double.NaN);
                  }
                  break;
                // An array-aware target gets the whole double[], or null if the value is not one;
                // any other target gets one setting call per value with consecutive element
                // indices. For example, element 3 with values {1.5, 2.5} gives setting at 3 with
                // 1.5, then at 4 with 2.5.
                case -13: // setting array
                  if(callbacks.elementAt(next.
                                         callbackIndex)
                     instanceof SettingArrayCallback)
                  ( (SettingArrayCallback) this.callbacks.elementAt(next.
                      callbackIndex)).
                      settings(
                          whatDaq, next.element, next.error,
                          next.timestamp,
                          next.context,
                          (next.getValue() instanceof double[]) ?
                          (double[]) next.getValue() : null);
                  else
                  {
                    GenericCallback callback = (GenericCallback) this.callbacks.
                        elementAt(next.callbackIndex);
                    int element = next.element;
                    // This fan-out casts without a check, so a null or non-double[] value throws
                    // and is handled by the catch below.
                    double[] values = (double[]) next.getValue();
                    int numValues = values.length;
                    for(int i = 0; i < numValues; ++i)
                      callback.setting(whatDaq, element++, next.error,
                                       next.timestamp, next.context, values[i]);
                  }
                  break;
                // Mirrors the setting-array case, using ReadingArrayCallback.readings for
                // array-aware targets and one reading call per value otherwise.
                case -12: // reading array
                  if(callbacks.elementAt(next.
                                         callbackIndex)
                     instanceof ReadingArrayCallback)
                  ( (ReadingArrayCallback) this.callbacks.elementAt(next.
                      callbackIndex)).
                      readings(
                          whatDaq, next.element, next.error, next.timestamp,
                          next.context,
                          (next.getValue() instanceof double[]) ?
                          (double[]) next.getValue() : null);
                  else
                  {
                    GenericCallback callback = (GenericCallback) this.callbacks.
                        elementAt(next.callbackIndex);
                    int element = next.element;
                    double[] values = (double[]) next.getValue();
                    int numValues = values.length;
                    for(int i = 0; i < numValues; ++i)
                      callback.reading(whatDaq, element++, next.error,
                                       next.timestamp, next.context, values[i]);
                  }
                  break;
                default:
                  // An unknown code is counted and printed, and the rest of the array is still
                  // dispatched.
                  this.numDeliverTransferQueueUnknownCallback++;
                  System.out.println(
                      "GenericEstablishCallback, unknown callback: " +
                      next.property);
                  break;
              }
            }
            catch (Exception oe)
            {
              // After shutdown, callbacks and the tables may already be null, so a failure then
              // skips the rest of this array without logging.
              if(this.jobOver)
              {
                break;
              }
              // Otherwise the failure is counted and printed with the transfer, the table and
              // queue sizes, and dispatch moves on to the next transfer.
              numDeliverTransferQueueInnerException++;
              oe.printStackTrace();
              System.out.println("GenericEstablishCallback, whatDaq: " + whatDaq + ", exception: " + oe + " at " + new Date());
              System.out.println("GenericEstablishCallback, " +
                        ( (next == null) ? "next is null " :
                         ", callbackIndex: " + next.callbackIndex) +
                        ", sizeCallbacks: " + this.sizeCallbacks +
                        ( (this.callbacks == null) ? ", null callbacks" :
                         ", genericCallback: " +
                        this.callbacks.elementAt(next.callbackIndex)));
              System.out.println(
                  "((GenericCallback) callbacks.elementAt(next.callbackIndex)): " +
                  this.callbacks.elementAt(next.callbackIndex));
              System.out.println("next.getValue(): " +
                                 next.getValue() + ", queuedCallbackShutdown: " +
                                 this.queuedCallbackShutdown);
              System.out.println("next: " + next);
              if(this.whatDaqs != null)
              System.out.println("whatDaqs.size: " + this.whatDaqs.size());
              if(this.cachedWhatDaqs != null)
              System.out.println("cachedWhatDaqs.size: " +
                                 this.cachedWhatDaqs.size());
              if(this.queuedTransfers != null)
              System.out.println("queuedTransfers.size: " +
                                 this.queuedTransfers.size());
              if(this.callbackGenerics != null)
              System.out.println("callbackGenerics.size: " +
                                 this.callbackGenerics.size());
              if(next == null || this.cachedWhatDaqs == null)
              {
                System.out.println("next: " + next + ", cachedWhatDaqs: " +
                                   this.cachedWhatDaqs);
              }
            }
            // Clears the slot so the array stops referring to a transfer once it has been tried.
            packets[index] = null;
        }
        // Lowered only here and in the outer catch, so callbackFinish sees the flag set until
        // every transfer in the array has been tried.
        this.inTransferQueueDispatch = false;
        packets = null;
        next = null;
      }
      return;
    }
    catch (Exception e)
    {
      // An Exception escaping the per-array handling ends the worker; the flag is lowered so
      // callbackFinish does not wait on it, and numDeliverTransferQueueEnd counts only this path.
      this.numDeliverTransferQueueOuterException++;
      System.out.println("GenericEstablishCallback, deliverTransferQueue " + e);
      e.printStackTrace();
      this.inTransferQueueDispatch = false;
      this.numDeliverTransferQueueEnd++;
    }
  }

  /**Switch to enable/disable development debugging code.*/
  public static void setClassBugs(boolean value)
  {
    GenericEstablishCallback.classBugs = value;
  }

  public static boolean isClassBugs()
  {
    return(GenericEstablishCallback.classBugs);
  }

  /**
   * Builds a report with one CRLF-and-tab line per nonzero counter, plus the time of the last
   * reset if there was one; numConstructor is not included, and numReportStatistics is incremented
   * first, so its line always appears. For example, after two RMI transfers, one holding several
   * items, the transfer lines read numRMITransfer: 2 and numRMIArrayTransfer: 1.
   */
  public static String reportStatistics()
  {
    numReportStatistics++;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nGenericEstablishCallback:");
    if (numRMITransfer != 0) sb.append("\r\n\tnumRMITransfer: " + numRMITransfer );
    if (numRMIArrayTransfer != 0) sb.append("\r\n\tnumRMIArrayTransfer: " + numRMIArrayTransfer);
    if (numLocalTransfer != 0) sb.append("\r\n\tnumLocalTransfer: " + numLocalTransfer);
    if (numLocalArrayTransfer != 0) sb.append("\r\n\tnumLocalArrayTransfer: " + numLocalArrayTransfer);
    if (numDeliverTransferQueue != 0) sb.append("\r\n\tnumDeliverTransferQueue: " + numDeliverTransferQueue);
    if (numDeliverArrayTransferQueue != 0) sb.append("\r\n\tnumDeliverArrayTransferQueue: " + numDeliverArrayTransferQueue);
    if (numThreadStart != 0) sb.append("\r\n\tnumThreadStart: " + numThreadStart);
    if (numThreadEnd != 0) sb.append("\r\n\tnumThreadEnd: " + numThreadEnd);
    if (numJobOver != 0) sb.append("\r\n\tnumJobOver: " + numJobOver);
    if (numDeliverGenericsEnd != 0) sb.append("\r\n\tnumDeliverGenericsEnd: " + numDeliverGenericsEnd);
    if (numDeliverTransferQueueEnd != 0) sb.append("\r\n\tnumDeliverTransferQueueEnd: " + numDeliverTransferQueueEnd);
    if (numQueuedTransfersDumped != 0) sb.append("\r\n\tnumQueuedTransfersDumped: " + numQueuedTransfersDumped);
    if (numNoSuchElement != 0) sb.append("\r\n\tnumNoSuchElement: " + numNoSuchElement);
    if (numUnexportException != 0) sb.append("\r\n\tnumUnexportException: " + numUnexportException);
    if (numCallbackFinish != 0) sb.append("\r\n\tnumCallbackFinish: " + numCallbackFinish);
    if (numCallbackFinishImpatient != 0) sb.append("\r\n\tnumCallbackFinishImpatient: " + numCallbackFinishImpatient);
    if (numConstructorException != 0) sb.append("\r\n\tnumConstructorException: " + numConstructorException);
    if (numDeliverGenericsPacket != 0) sb.append("\r\n\tnumDeliverGenericsPacket: " + numDeliverGenericsPacket);
    if (numDeliverGenericsPacketException != 0) sb.append("\r\n\tnumDeliverGenericsPacketException: " + numDeliverGenericsPacketException);
    if (numDeliverTransferQueueException != 0) sb.append("\r\n\tnumDeliverTransferQueueException: " + numDeliverTransferQueueException);
    if (numDeliverTransferQueueInnerException != 0) sb.append("\r\n\tnumDeliverTransferQueueInnerException: " + numDeliverTransferQueueInnerException);
    if (numDeliverTransferQueueOuterException != 0) sb.append("\r\n\tnumDeliverTransferQueueOuterException: " + numDeliverTransferQueueOuterException);
    if (numDeliverTransferQueueStart != 0) sb.append("\r\n\tnumDeliverTransferQueueStart: " + numDeliverTransferQueueStart);
    if (numDeliverTransferQueueUnknownCallback != 0) sb.append("\r\n\tnumDeliverTransferQueueUnknownCallback: " + numDeliverTransferQueueUnknownCallback);
    if (numJobCompleting != 0) sb.append("\r\n\tnumJobCompleting: " + numJobCompleting);
    if (numSettingCompleteClient  != 0) sb.append("\r\n\tnumSettingCompleteClient: " + numSettingCompleteClient);
    if (numSettingCompleteEngine != 0) sb.append("\r\n\tnumSettingCompleteEngine: " + numSettingCompleteEngine);
    if (numStartDeliverGenerics != 0) sb.append("\r\n\tnumStartDeliverGenerics: " + numStartDeliverGenerics);
    if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    sb.append("\r\n");
    return(sb.toString());
  }


  /**
   * Stamps lastClearedStatistics and zeroes the counters, except numConstructor,
   * numCallbackFinishImpatient, numReportStatistics and numThreadDumps, which keep counting across
   * resets; zeroing numThreadStart also restarts the numbers used in new worker thread names.
   */
  public static void clearStatistics()
  {
   lastClearedStatistics = new Date();
   numRMITransfer = 0;
  numRMIArrayTransfer = 0;
  numLocalTransfer = 0;
  numLocalArrayTransfer = 0;
  numDeliverTransferQueue = 0;
  numDeliverArrayTransferQueue = 0;
  numThreadStart = 0;
  numThreadEnd = 0;
  numJobOver = 0;
  numDeliverGenericsEnd = 0;
  numDeliverTransferQueueEnd = 0;
  numQueuedTransfersDumped = 0;
  numNoSuchElement = 0;
  numUnexportException = 0;
  numCallbackFinish = 0;
  numConstructorException = 0;
  numDeliverGenericsPacket = 0;
  numDeliverGenericsPacketException = 0;
  numDeliverTransferQueueException = 0;
  numDeliverTransferQueueInnerException = 0;
  numDeliverTransferQueueOuterException = 0;
  numDeliverTransferQueueStart = 0;
  numDeliverTransferQueueUnknownCallback = 0;
  numJobCompleting = 0;
  numSettingCompleteClient  = 0;
  numSettingCompleteEngine = 0;
  numStartDeliverGenerics = 0;
  }


} // class
