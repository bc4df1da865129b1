package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Gets32Scheduler extends DataScheduler implements ReceiveData, DataEventObserver
{
  private final static transient long serialVersionUID = 1L;
  private static transient boolean classBugs = false;
  private static transient int localTrunk = 0;
  private static transient int localNode = 0;
  private static transient int gets32Protection = 0;
  private static transient int gets32Priority = 1;

  // Report status
  private static transient int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;
  private static transient int numEventFactoryBug = 0;
  private static transient int numGets32Requests = 0;
  private static transient int numGets32Devices = 0;
  private static transient int nullPools = 0;
  private static transient int numPoolsParticipating = 0;
  private static transient int numPoolProcs = 0;
  private static transient int numPoolCancels = 0;
  private static transient int numDataReturns = 0;
  private static transient int numPoolReplies = 0;
  private static transient int numSendReplyErrorCancel = 0;
  private static transient int numTruncatedRequests = 0;
  private static transient String lastTruncatedRequest = null;
  private static transient int numImproperRequests = 0;
  private static transient int numOacAcnetRequests = 0;
  private static transient String lastImproperRequest = null;
  private static transient InfrequentReplyPingCheck infrequentReplyPingCheck = null;

  // Active GETS32 schedulers
  private static transient LinkedList<Gets32Scheduler> schedulers =
    new LinkedList<Gets32Scheduler>();

  static
  {
    // Remember the local trunk and node.
    short[] localTrunkNode = AcnetNodeTables.getLocalTrunkNode();
    localTrunk = localTrunkNode[0];
    localNode = localTrunkNode[1];
  }

  private transient long lastReplyMillis = 0;
  private transient int countPackets;
  private transient List<DaqPool> pools = new LinkedList<DaqPool>();
  private transient DataEvent dataEvent = null;
  private transient AcnetMessage reply = null;
  private transient AcnetMessage msg = null;
  private transient AcnetHeader acnetHeader;
  private transient WhatDaq whatDaqs[];
  private transient int replyOffsets[];
  private transient boolean completed[];
  private transient int numWaiting;
  private transient int replySize;
  private transient int replyTimestampsOffset = 0;
  private transient AcnetConnection gets32 = null;
  private transient boolean isCanceling = false;

  public Gets32Scheduler(AcnetHeader ah, AcnetMessage msg,
      AcnetConnection gets32)
  {
    super(null, null, null, null, null, null);
    this.gets32 = gets32;

    acnetHeader = ah;
    this.msg = msg;

    if (infrequentReplyPingCheck == null)
      infrequentReplyPingCheck = new InfrequentReplyPingCheck();
  }

  ///////////////// DataScheduler Required hooks ///////////////
  @Override
  public void run()
  {
    // Read Gets32 data set info, tc, v, mv, t, n, cf, p, repetitive flag,
    // rpy, nP, classic FTD and event length. 18 bytes minimum.

    numGets32Requests++;

    int minimumMessageSize = 18;
    if (msg.getMessageSize() < minimumMessageSize)
    {
      numTruncatedRequests++;
      System.out.println("Gets32Scheduler, minimumMessageSize: " +
          minimumMessageSize + ", msg: " + msg);
      gets32.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false);
      return;
    }

    byte tc = msg.getNextByte(), v = msg.getNextByte(), mv = msg
      .getNextByte();
    int t = msg.getNextByte() & 0xff, n = msg.getNextByte() & 0xff;
    byte cf = msg.getNextByte(), p = msg.getNextByte();
    boolean isRepetitive = msg.getNextByte() == 0 ? false : true;

    // Read message data.
    replySize = msg.getNextInt();
    countPackets = msg.getNextShort();
    short classicFtd = msg.getNextShort();
    short el = msg.getNextShort();
    int index = msg.getIndex();

    // Get the data event.
    String e = null;
    try
    {
      e = new String(msg.getMessage(), index, el).trim();
      if (classBugs)
        System.out.println("Gets32Scheduler, DataEvent terseString: " +
            e + ", priority: " + p);
      dataEvent = DataEventFactory.stringToEvent(e);
      if (dataEvent instanceof DeltaTimeEvent)
      {
        // Check this event for reasonable repeat rate.
        DeltaTimeEvent dte = (DeltaTimeEvent) dataEvent;
        if (dte.getRepeatRate() <= 5 || dte.getRepeatRate() >= 3600000)
          System.out.println("Gets32Scheduler, check repeat rate: " +
              dte + ", from: " + acnetHeader + ", tc: " + tc);
      }
      else if (dataEvent instanceof OnceImmediateEvent
          || dataEvent instanceof StateEvent
          || dataEvent instanceof ClockEvent);
      else
      {
        System.out.println("Gets32Scheduler event not implemented, " +
            e);
        System.out.println("tc: " + tc + ", v: " + v + ", mv: " + mv +
            ", t: " + t + ", n: " + n + ", cf: " + cf + ", p: " + p +
            ", isRepetitive: " + isRepetitive + ", el: " + el +
            ", e: " + e + ", rpy: " + replySize + ", nP: " +
            countPackets + ", classicFTD: " + classicFtd);
        numEventFactoryBug++;
        gets32.sendReply(acnetHeader,
            AcnetErrors.DIO_BADARG, null, 0,
            0, true);
        return;
      }

      // setNotRepetitive, unless both mult and repetitive.
      if (acnetHeader.isMult() && isRepetitive);
      else
      {
        if (classBugs)
          System.out.println("Gets32Scheduler, nonRepetitive, isMult: " +
              acnetHeader.isMult() +
              ", isRepetitive: " + isRepetitive + ", event: "
              + dataEvent.toTerseString());

        dataEvent.setNotRepetitive();
      }
    }
    catch (Exception  ex)
    {
      ex.printStackTrace();
      System.out.println("Gets32Scheduler DataEventFactory, " + e + " " +
          ex);
      System.out.println("eventString: " + e +
          ", length: " + el);
      System.out.println("tc: " + tc + ", v: " + v + ", mv: " + mv +
          ", t: " + t + ", n: " + n + ", cf: " + cf + ", p: " + p +
          ", isRepetitive: " + isRepetitive + ", el: " + el +
          ", e: " + e + ", rpy: " + replySize + ", nP: " +
          countPackets + ", classicFTD: " + classicFtd);
      numEventFactoryBug++;
      System.out.println(msg.toString());
      gets32.sendReply(acnetHeader, AcnetErrors.DAE_CONSOLIDATION_EVENT_EXCEPTION,
          null, 0, 0, true);
      return;
    }

    // Skip past the event string.
    msg.setGetIndex(index + el);

    // Log the request.
    if (classBugs)
      System.out.println("tc: " + tc + ", v: " + v + ", mv: " + mv +
          ", t: " + t + ", n: " + n + ", cf: " + cf + ", p: " + p +
          ", isRepetitive: " + isRepetitive + ", el: " + el +
          ", e: " + e + ", rpy: " + replySize + ", nP: " +
          countPackets + ", classicFTD: " + classicFtd);

    // Check that the expected reply size and packet count jives.
    // The reply holds 34 header bytes plus a 2 byte status per packet.
    if ((replySize > (34 + (2 * countPackets))) && (countPackets >= 1));
    else
    {
      numImproperRequests++;
      lastImproperRequest = "replySize: " +
        replySize + ", countPackets: " + countPackets + ", " +
        acnetHeader;
      if (classBugs)
        System.out.println("Gets32Scheduler lastImproperRequest: " +
            lastImproperRequest);

      gets32.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false);
      return;
    }

    if (classBugs)
      System.out.println("Gets32Scheduler, countPackets= " + countPackets +
          ", replySize=" + replySize);

    // Check messageSize > (minimum plus data for packet devices).
    minimumMessageSize = minimumMessageSize + (countPackets * 20);
    if (msg.getMessageSize() < minimumMessageSize)
    {
      numTruncatedRequests++;
      System.out.println("Gets32Scheduler packets, minimumMessageSize: " +
          minimumMessageSize + ", msg: " + msg);
      lastTruncatedRequest = "messageSize: " +
        msg.getMessageSize() + ", min: " + minimumMessageSize + ", " +
        acnetHeader;
      if (classBugs)
        System.out.println("Gets32Scheduler lastTruncatedRequest: " +
            lastTruncatedRequest);
      gets32.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false);
      return;
    }

    // Make space for the reply. Insure space for all devices on
    // all pools.
    reply = new AcnetMessage(replySize);
    if (reply.getMessageSize() < replySize)
    {
      System.out.println("Gets32Scheduler, asked for: " + replySize + ", got: " +
          reply.getMessageSize());
      gets32.sendReply(acnetHeader, AcnetErrors.DAE_RETDAT_TRUNCATED, null, 0, 0, false);
      return;
    }
    int replyLength = 34 + 2 * countPackets;
    whatDaqs = new WhatDaq[countPackets];
    completed = new boolean[countPackets];
    replyOffsets = new int[countPackets];
    int replyOffset = 34;
    byte info[] = new byte[8];

    prepareReply();

    if (classBugs)
      System.out.println("GETS32, number requests " + countPackets);

    // Process each device, get associated pool, save the request,
    // remember the return offset, then insert the request.
    DaqPool pool = null;
    int sid = 0;
    boolean isOacNode = false;
    if (isPseudoNodeOac(acnetHeader))
    {
      isOacNode = true;
      sid = OpenAccessHost.getServiceId(acnetHeader);
      numOacAcnetRequests++;
    }
    if (classBugs)
      System.out.println("Gets32Scheduler, isOacTrunkNode: " +
          isOacNode + ", serviceId: " + sid);

    short node, lun;
    node = acnetHeader.getDestinationTrunk();
    lun = acnetHeader.getDestinationNode();

    for (int i = 0; i < countPackets; i++)
    {
      numGets32Devices++;

      int int0 = msg.getNextInt();
      int di = int0 & 0xffffff;
      int pi = int0 >> 24;
      // Read the 8 info bytes for this device.
      msg.getNextBytes(info, 8);

      // Translate the pseudo node to a frontend node,
      // get the specific frontend pool.
      int l = 0;
      if (!isOacNode)
      {
        sid = (info[l++]) & 0xff;
        if (classBugs)
          System.out.println("Gets32Scheduler, next serviceId: " +
              sid);
      }
      DaqPool nextPool = DaqPool.getPool(node, lun, sid, dataEvent, false);
      if (classBugs)
        System.out.println("Gets32Scheduler, di=" + di + ", pi=" + pi +
            ", serviceId=" + sid + ", pool=" + nextPool);
      if (nextPool == null)
      {
        nullPools++;
        int errorCode = (((sid * -1) << 8) &
            ~0xff) | sid;
        System.out.println("Gets32Scheduler, no pool for serviceId " + sid);
        gets32.sendReply(acnetHeader, errorCode, null, 0, 0, true);
        return;
      }

      // Keep counter for pools participating, size of synchronized polling.
      if (i == 0)
      {
        // Track the poll set.
        numPoolsParticipating++;
        pools.add(nextPool);
      }
      else if (!pools.contains(nextPool))
      {
        numPoolsParticipating++;
        pools.add(nextPool);
      }

      // Length should be even, but not mandatory.
      int w0 = msg.getNextInt();

      // Offset within the device data.
      int w1 = msg.getNextInt();

      if ((w0 < 0) || (w1 < 0) || (w0 > Integer.MAX_VALUE - replyLength - 1))
      {
        System.out.println("Gets32Scheduler, bad length or offset, length: " +
            w0 + ", offset: " + w1 +
            ", di: " + di + ", pi: " + pi);
        int errorCode = AcnetErrors.DIO_INVOFF;

        if (w0 < 0 || w1 >= 0)
        {
          errorCode = AcnetErrors.DIO_INVLEN;
        }
        gets32.sendReply(acnetHeader, errorCode, null, 0,
            0, true);
        return;
      }

      // Accumulate the reply length.
      replyLength += w0;

      whatDaqs[i] = new WhatDaq(di, pi, "GETS32", node, lun, 0, w0, // length
          w1, // offset
          0,
          1,
          gets32Protection,
          info,
          dataEvent.getFTD(), 0,
          i,
          this, // ReceiveData
          this,
          null);

      if (classBugs)
        System.out.println("GETS32 " + whatDaqs[i]);

      replyOffsets[i] = replyOffset;

      // Odd lengths are padded to an even reply slot.
      if ((w0 & 1) != 0)
      {
        replyLength++;
        w0++;
      }
      replyOffset += w0 + 2;

      nextPool.insertUserRequest(whatDaqs[i], gets32Priority);
    }

    // Remember this GETS32 for time outs and cancel.
    synchronized (schedulers)
    {
      (schedulers).add(this);
    }

    // Build reply, for all participating devices, large enough for
    // both the device slots and the requested reply size.
    reply = new AcnetMessage(Math.max(replyLength, replySize));
    prepareReply();

    for (Iterator<DaqPool> i = pools.iterator(); i.hasNext(); )
    {
      numPoolProcs++;
      pool = i.next();

      // Notify any listeners, PoolUpdateObserver.
      notifyPoolObservers(LISTPOOL_UPDATE,
          pool.getFrontEndServiceId(),
          (List) pool.getUserRequestList(),
          dataEvent, whatDaqs);

      // Process pool
      (pool).processUserRequests(false);
    }
  }

  /**
   * Cancels data collection when a one-shot event fires.
   * 
   * @param evt
   *          the event that fired
   * @param idleEvent
   *          the second event argument, unused
   */
  @Override
  public void update(DataEvent evt, DataEvent idleEvent)
  {
    if (evt instanceof OnceImmediateEvent)
    {
      cancelDataCollection(false, 0);
    }
  }

  @Override
  public boolean cancelDataCollection(boolean abort,
      int errorCode)
  {
    // Count pool participation.
    numPoolCancels++;

    // Delink from scheduler for Gets32 requests containers
    synchronized (schedulers)
    {
      schedulers.remove(this);
    }

    isCanceling = true;

    if (Gets32Scheduler.classBugs)
      System.out.println("Gets32Scheduler, cancelDataCollection() ");
    try
    {
      DaqPool pool = null;

      // Process each participating pool
      for (Iterator<DaqPool> i = pools.iterator(); i.hasNext(); )
      {
        numPoolProcs++;
        pool = i.next();

        // Remove each device request associated with
        // this GETS32 from associated pool.
        if (classBugs)
          System.out.println("Gets32Scheduler, cancel pool " + pool);
        (pool).cancelUserRequest(this, abort, errorCode);
        (pool).processUserRequests(false);

        // Notify any listeners, PoolCancelObserver.
        notifyPoolObservers(
            LISTPOOL_CANCEL,
            pool.getFrontEndServiceId(),
            (List) pool.getUserRequestList(),
            dataEvent, null);
      }
    }
    catch (Exception ex)
    {
      System.out.println("Gets32Scheduler cancelDataCollecition " + ex);
      ex.printStackTrace();
    }

    return true;
  }

  @Override
  public void dispositionComplete()
  {
    // NO OP for Gets32Scheduler
  }

  @Override
  public void dispositionRepetitiveComplete()
  {
    // NO OP for Gets32Scheduler
  }

  ///////////////// Gets32Scheduler Required hooks ///////////////
  @Override
  public synchronized void receiveData(WhatDaq daq, int id,
      int errorCode, int offset, byte[] data, Date timestamp,
      CollectionContext context, boolean lastReading)
  {
    numDataReturns++;
    // Position at this item's reply slot.
    reply.setPutIndex(replyOffsets[id]);

    // Load error code.
    reply.putNextShort((short) errorCode);

    // Copy data out from pool buffers, upto the requested amount.
    int length = daq.getLength();
    if ((data != null) && ((length + offset) <= data.length))
    {
      reply.putNextBytes(data, offset, length);
    }

    // Debugging pool activity.
    if (classBugs)
      System.out.println(toString() + daq + " id: " + id + ","
          + daq.getReceiveDataId() + " err: "
          + Integer.toHexString(errorCode));

    if (completed[id] == false)
    {
      completed[id] = true;

      // Send reply when all the requests are completed.
      if (--numWaiting == 0 && !isCanceling)
      {
        reply.setPutIndex(replyTimestampsOffset);
        if (context == null)
        {
          reply.putNextLong(MCClockMessage
              .getCycleMillis(System.currentTimeMillis()));
          reply.putNextLong(timestamp.getTime()); // Data ts
        }
        else
        {
          Gets32TimestampContext daqContext = (Gets32TimestampContext) context;
          reply.putNextLong(daqContext.getCycleTimestamp());
          reply.putNextLong(daqContext.getCollectionTimestamp()); // Data ts
        }
        reply.putNextLong(System.currentTimeMillis());

        numPoolReplies++;
        lastReplyMillis = System.currentTimeMillis();
        int status = gets32.sendReply(acnetHeader, 0, (reply.getMessage()),
            replySize, 0, false);
        if (classBugs)
          System.out.println("gets32.sendReply: "
              + acnetHeader + ", countPackets: " + countPackets
              + ", size: " + replySize + ", totalReplies: "
              + numDataReturns);
        if (status != 0)
        {
          if (status != AcnetErrors.ACNET_NO_SUCH)
            System.out.println("gets32.sendReply error: " +
                Integer.toHexString(status & 0xffff) + " " +
                acnetHeader);
          numSendReplyErrorCancel++;
          new OnceImmediateEvent().addObserver(this);
        }
        else
        {
          if (classBugs)
            System.out.println(this + " completed"
                + " without missing elements");
          // Delink from scheduler for Gets32Scheduler requests
          // containers
          if (!acnetHeader.isMult())
            synchronized (schedulers)
            {
              schedulers.remove(this);
            }
          prepareReply();
        }
      }
    }
  }

  /**
   * Resets completion tracking and writes the reply header with
   * zeroed timestamps.
   */
  private void prepareReply()
  {
    // Count message in reply.
    numWaiting = countPackets;
    for (int i = 0; i < countPackets; i++)
      completed[i] = false;

    // Format a Gets32Reply with room for the timestamps.
    reply.setPutIndex(0);
    reply.putNextShort((short) 0);
    reply.putNextByte((byte) 1);
    reply.putNextByte((byte) 1);
    reply.putNextByte((byte) 0);
    reply.putNextByte((byte) 0);
    reply.putNextInt(++replySequenceNumber);
    replyTimestampsOffset = reply.getPutIndex();
    reply.putNextLong(0);
    reply.putNextLong(0);
    reply.putNextLong(0);
  }

  private int replySequenceNumber = 0;

  // //////////////////// Gets32Scheduler //////////////////////////
  @Override
  public String toString()
  {
    return "Gets32Scheduler";
  }

  /**
   * Generate a deep report of status of this GETS32
   * 
   * @param poolDetails
   *          report each requested device
   * @param clientDetails
   *          unused
   **/
  public String gets32SchedulerReport(boolean poolDetails, boolean clientDetails)
  {
    StringBuffer sb = new StringBuffer();

    // Report on this GETS32
    sb.append("\r\n\tGets32Scheduler, event: ");
    if (dataEvent != null)
      sb.append(dataEvent.toTerseString());
    else
      sb.append("null");
    sb.append(", num: " + countPackets + ", priority: "
        + gets32Priority + ", numWaiting: "
        + numWaiting + ", pool(s): ");

    // Now, capture to which pool(s) this participated.
    DaqPool pool = null;
    for (Iterator<DaqPool> i = pools.iterator(); i.hasNext(); )
    {
      pool = i.next();
      sb.append("\r\n\t\t" + pool);
    }

    if (poolDetails)
      for (int i = 0; i < countPackets; i++)
      {
        sb.append("\r\n\t" + whatDaqs[i]);
      }

    return sb.toString();
  }

  // ////////////////////////// Pool observer support /////////////////////
  private static transient LinkedList<PoolWatch> poolObservers = null;
  public static final int LISTPOOL_UPDATE = 0;
  public static final int LISTPOOL_CANCEL = 1;

  /**
   * Add an observer for either PoolUpdate or PoolCancel events, determined
   * by the watch observer itself.
   */
  public static void addObserver(ClientDataObserver observer,
      int serviceId)
  {
    // Test for watch type, process arguments.
    PoolWatch watch = null;
    if (observer instanceof PoolUpdateObserver)
    {
      watch = new PoolWatch(LISTPOOL_UPDATE, serviceId, observer);
    }

    if (watch != null)
    {
      // Build if not, then save.
      if (poolObservers == null)
        poolObservers = new LinkedList<PoolWatch>();
      synchronized (poolObservers)
      {
        poolObservers.add(watch);
      }
    }

    // Test for watch type, process arguments.
    watch = null;
    if (observer instanceof PoolCancelObserver)
    {
      watch = new PoolWatch(LISTPOOL_CANCEL, serviceId, observer);
    }

    if (watch != null)
    {
      // Build if not, then save.
      if (poolObservers == null)
        poolObservers = new LinkedList<PoolWatch>();
      synchronized (poolObservers)
      {
        poolObservers.add(watch);
      }
    }

  }

  /**
   * Notify the pool observers watching the given kind and service id.
   * 
   * @return the last non-zero observer status, or 0
   */
  int notifyPoolObservers(int listFunction, int serviceId,
      List<Serializable> list, DataEvent event, WhatDaq[] daqs)
  {
    int returnStatus = 0;

    // Return if no listeners.
    if (poolObservers == null)
      return returnStatus;

    // Check each for match to notify.
    PoolWatch watch = null;
    int size = poolObservers.size();
    int status = 0;
    for (int i = 0; i < size; i++)
    {
      // Get next.
      watch = null;
      try
      {
        watch = poolObservers.get(i);
      }
      catch (Exception ignore)
      {

      }
      if (watch == null)
        break;

      // Notify if watched type and service pool match.
      status = 0;
      if ((listFunction == LISTPOOL_UPDATE) &&
          (watch.kind == LISTPOOL_UPDATE) &&
          (watch.serviceID == serviceId))
      {
        status = ((PoolUpdateObserver) watch.observer)
          .beforePoolUpdate(list, event, daqs);
      }
      else if ((listFunction == LISTPOOL_CANCEL) &&
          (watch.kind == LISTPOOL_CANCEL) &&
          (watch.serviceID == serviceId))
      {
        status = ((PoolCancelObserver) watch.observer)
          .afterPoolCancel(list, event);
      }

      // Save last return status, both kinds return one int.
      if (status != 0)
        returnStatus = status;
    }

    return returnStatus;
  }

  public static boolean isPseudoNodeOac(final AcnetHeader header)
  {
    if ((header.getDestinationTrunk() == localTrunk) &&
        (header.getDestinationNode() == localNode))

      return false;
    else
      return true;
  }

  // ////////////////////// public ///////////////////////////////
  public static void setClassBugs(final boolean b)
  {
    classBugs = b;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  // ////////////////////// Diagnostics /////////////////////////
  /**
   * Report statistics on the operation of all schedulers.
   */
  public static String reportStatistics()
  {

    numReportStatistics++;
    StringBuffer sb = new StringBuffer();

    sb.append("\r\nGets32Scheduler:");

    if (numEventFactoryBug != 0)
      sb.append("\r\n\tnumEventFactoryBug: " +
          numEventFactoryBug);
    if (numGets32Requests != 0)
      sb.append("\r\n\tnumGets32Requests: " +
          numGets32Requests);
    if (numGets32Devices != 0)
      sb.append("\r\n\tnumGets32Devices: " +
          numGets32Devices);
    if (nullPools != 0)
      sb.append("\r\n\tnullPools: " + nullPools);
    if (numPoolsParticipating != 0)
      sb.append("\r\n\tnumPoolsParticipating: " +
          numPoolsParticipating);
    if (numPoolProcs != 0)
      sb.append("\r\n\tnumPoolProcs: " + numPoolProcs);
    if (numPoolCancels != 0)
      sb.append("\r\n\tnumPoolCancels: " + numPoolCancels);
    if (numDataReturns != 0)
      sb.append("\r\n\tnumDataReturns: " + numDataReturns);
    if (numPoolReplies != 0)
      sb.append("\r\n\tnumPoolReplies: " + numPoolReplies);
    if (numSendReplyErrorCancel != 0)
      sb.append("\r\n\tnumSendReplyErrorCancel: " +
          numSendReplyErrorCancel);
    if (numTruncatedRequests != 0)
      sb.append("\r\n\tnumTruncatedRequests: " +
          numTruncatedRequests);
    if (numOacAcnetRequests != 0)
      sb.append("\r\n\tnumOacAcnetRequests: " +
          numOacAcnetRequests);
    if (lastTruncatedRequest != null)
      sb.append("\r\n\tlastTruncatedRequest: " +
          lastTruncatedRequest);
    if (numImproperRequests != 0)
      sb.append("\r\n\tnumImproperRequests: " +
          numImproperRequests);
    if (lastImproperRequest != null)
      sb.append("\r\n\tlastImproperRequest: " +
          lastImproperRequest);
    if (localTrunk != 0)
      sb.append("\r\n\tlocalTrunkNode: 0x" +
          Integer.toHexString(localTrunk & 0xff) +
          Integer.toHexString(localNode & 0xff));
    if (lastClearedStatistics != null)
      sb.append("\r\n\tlastClearedStatistics: " +
          lastClearedStatistics);
    if (numReportStatistics != 0)
      sb.append("\r\n\tnumReportStatistics: " +
          numReportStatistics);
    sb.append("\r\n");

    return sb.toString();
  }

  // ////////////////////// Diagnostics /////////////////////////
  /**
   * Clear statistics for all schedulers.
   */
  public static void clearStatistics()
  {

    lastClearedStatistics = new Date(); // First!
    // Report status
    numEventFactoryBug = 0;
    numGets32Requests = 0;
    numGets32Devices = 0;
    nullPools = 0;
    numPoolsParticipating = 0;
    numPoolProcs = 0;
    numPoolCancels = 0;
    numDataReturns = 0;
    numPoolReplies = 0;
    numSendReplyErrorCancel = 0;
    numTruncatedRequests = 0;
    lastTruncatedRequest = null;
    numImproperRequests = 0;
    numOacAcnetRequests = 0;
    lastImproperRequest = null;
  }

  // ////////////////////// Diagnostics /////////////////////////
  /**
   * Report the active schedulers and, optionally, the statistics.
   * 
   * @param schedulers report each active scheduler
   * @param stats append the statistics report
   */
  public static String dumpPools(boolean pools, boolean devices,
      boolean details, boolean all, boolean schedulers, boolean stats,
      boolean allClients, boolean caller)
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Gets32Scheduler[entries][stats]\r\n");

    sb.append("\t" + (Gets32Scheduler.schedulers).size() + " schedulers ");
    if (schedulers)
    {
      Iterator<Gets32Scheduler> i;
      synchronized (Gets32Scheduler.schedulers)
      {
        i = new LinkedList<Gets32Scheduler>(
            Gets32Scheduler.schedulers).iterator();
      }
      Gets32Scheduler scheduler = null;
      while (i.hasNext())
      {
        scheduler = i.next();
        sb.append("\r\n\tGets32Scheduler, " + scheduler.acnetHeader);
        sb.append(scheduler.gets32SchedulerReport(schedulers, stats));
        sb.append("\r\n");
      }
    }

    if (stats)
    {
      sb.append(Gets32Scheduler.reportStatistics());
    }
    sb.append("\r\n");

    return sb.toString();
  }

  // /////////////////////// Instrumentation support /////////////////////
  /**
   * Periodic check that repetitive GETS32 requests are still getting replies.
   */
  class InfrequentReplyPingCheck implements DataEventObserver
  {
    // Operational Monitor for Gets32, just explicit inner class.
    DeltaTimeEvent pingCheckEvent = new DeltaTimeEvent(
        (long) 1000 * 15 * 6, false);

    @Override
    public String toString()
    {
      return "Gets32Scheduler InfrequentReplyPingCheck";
    }

    InfrequentReplyPingCheck()
    {
      pingCheckEvent.addObserver(this);
    }

    @Override
    public void update(DataEvent event, DataEvent context)
    {
      if (event == pingCheckEvent)
      {
        // Send a status reply to multiple-reply requests that have
        // had no reply for a while.
        synchronized (Gets32Scheduler.schedulers)
        {
          // Get just an unordered set.
          Gets32Scheduler scheduler = null;
          for (Iterator<Gets32Scheduler> i = new LinkedList<Gets32Scheduler>(
              Gets32Scheduler.schedulers).iterator(); i.hasNext(); )
          {
            scheduler = i.next();

            // Check for no reply within 20 seconds on a multiple-reply request.
            if ((System.currentTimeMillis() - scheduler.lastReplyMillis) > (long) 1000 * 20 &&
                scheduler.acnetHeader.isMult())
              gets32.sendReply(scheduler.acnetHeader,
                  AcnetErrors.ACNET_PEND, null, 0,
                  0, false);
          }
        }
      }
    }
  }
}
