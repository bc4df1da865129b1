package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.datasource.AcnetClientConnection;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * The AcnetClientScheduler class is a DataScheduler that provides the vestiges
 * of an Acnet stack to an Acnet client task. Service is requested, and the
 * replies are sent via Java RMI to the client.
 */
public class AcnetClientScheduler extends DataScheduler
  implements AcnetClientInterface, Serializable,
   Runnable
{
  private static final long serialVersionUID = 1L;

  static private transient boolean classBugs = false;

  /**
   * Static counters are shared by every scheduler and are reported by reportStatistics.
   */
  static private transient int numClientConnections = 0;
  static private transient int numMessagesSent = 0;

  static private transient int numReplyReceive = 0;
  static private transient int numReplyReceiveNull = 0;
  static private transient int numCancel = 0;

  static private transient int numTardyReply = 0;
  static private transient int numReplyError = 0;
  static private transient int numReplyTimeouts = 0;
  static private transient String lastReplyError = null;

  static private transient int numDispositionComplete = 0;

  static private transient int numException = 0;
  static private Date lastClearedStatistics = null;
  static private transient int numReportStatistics = 0;

  static private transient AcnetConnection acnetConnection = null;

  private transient HashMap<Integer, RequestReply> outstandingRequests =
    new HashMap<Integer, RequestReply>();

  // The connection to the AcnetClient
  private transient AcnetClientConnection acnetClientConnection;
  /**
   * Kept only for the debug line in replyReceive; it always names the most recently transmitted
   * request.
   */
  private transient AcnetConnection.AcnetSendRequest lastRequest = null;
  /**
   * Per-instance counters only feed the summaries passed to EngineStatistics on each send.
   */
  private transient int countRequests = 0;
  private transient int countUSMs = 0;
  private transient int countReplies = 0;
  private transient int countCancels = 0;
  private transient int countTimeouts = 0;

  /**
   * Constructs an AcnetClientScheduler.
   * @param dui the DaqInterface to the Daq system
   * @param dataSource the DataSource that points to the Acnet device
   * @param acnetClientConnection the AcnetClientInterface to the AcnetClient
   * that is to receive the data values
   * @param item the DataItem that names the Acnet node name and the Acnet property
   * @param dataEvent the DataEvent that causes the readings to be sent to the client
   * @param who the DaqWho that requests the device data
   */
  public AcnetClientScheduler(
    DaqUserInterface dui,    // The DaqUserInterface that makes the back end work
    DataSource dataSource,   // The DataSource that locates the data
    AcnetClientConnection acnetClientConnection,
    // The RMI for the AcnetClientImpl
    DataItem item,           // The DataItem that names the device
    DataEvent dataEvent,     // The DataEvent at which data is distributed
    DaqWho who)              // The AcnetClient as named in Acquire 
  {
    super(dui, dataSource, acnetClientConnection, item, dataEvent, who);
    numClientConnections++;
    this.acnetClientConnection = acnetClientConnection;

    // The connection is static, so every scheduler shares it; only the first construction opens
    // it, and later ones reuse it.
    if (acnetConnection == null)
      acnetConnection = AcnetInterface.connect("CLIENT");
  }

  /**
   * Starts processing for the scheduler.  Our role in life is to hand
   * the RMI callback this AcnetClientScheduler.
   */
  @Override
  public void run()
  {
    if (classBugs)
      System.out.println("AcnetClientScheduler.run()");

    // Name the thread after the connection count
    Thread.currentThread().setName("AcnetClientScheduler_" + numClientConnections);

    /*
     * Notify the acnetClientConnection of the scheduler,
     * telling the AcnetClient about our ACNET trunk,node
     */
    short[] localTrunkNode = AcnetNodeTables.getLocalTrunkNode();
    // Masking with 255 prints each value as unsigned hex, so 0xFE shows as "fe" rather than a
    // negative number.
    if (classBugs)
      System.out.println("AcnetClientScheduler, setSchedulerInterface, this trunk: " +
       Integer.toHexString(localTrunkNode[0] & 255) + ", node: " +
       Integer.toHexString(localTrunkNode[1] & 255));

    // The trunk and node are narrowed to bytes for the client. finish() runs next whether or not
    // this callback succeeded.
    try {
      acnetClientConnection.getRMICallback().
        setSchedulerInterface(this,
         (byte)localTrunkNode[0],
         (byte)localTrunkNode[1],
         acnetConnection.getTaskName());
    }
    catch (Exception ex) {
      ++numException;
      if (classBugs)
        System.out.println("AcnetClientScheduler, setSchedulerInterface: " + ex);
      ex.printStackTrace();
    }
    // Runs even when the callback threw, so the scheduler does not stay waiting on a client it
    // never reached.
    finish();
  }

  /**
   * Cancels all outstanding Acnet requests for the client
   * @param waitFinish whether to wait for the scheduled task to finish
   * @param cancelId the id of the task to cancel.
   * @return always true
   */
  @Override
  public boolean cancelDataCollection(
    boolean waitFinish,
    int cancelId)
  {
    if (classBugs)
      System.out.println(toString() + "canceling");
    ++numCancel;

    // Stop relaying data to the ACNET connection
    acnetClientConnection = null;

    // Cancel all outstanding requests
    synchronized (outstandingRequests) {
      // Each request is cancelled, but its entry stays in the map. Late replies are still dropped,
      // because the client connection is already null.
      for (RequestReply rr : outstandingRequests.values()) {
        if (classBugs)
          System.out.println(toString() + " canceling: " + rr.acnetRequest);
        rr.acnetRequest.cancelAcnetRequest();
      }
    }

    // Report the cancelled, complete disposition to the user
    dispositionComplete();
    return true;
  }

  /**
   * accept an Acnet USM from the client and send it to Acnet
   * @param destinationNode name of the Acnet destination node
   * @param taskName name of the Acnet destination task
   * @param am the AcnetMessage for the destination
   */
  @Override
  public void acnetSendUSM(
    String destinationNode,
    String taskName,
    AcnetMessage am)
  {
    ++countUSMs;
    if (classBugs)
      System.out.println(toString() + " acnetSendUSM: " + destinationNode +
       ", msg: " + am);

    // A USM gets no RequestReply, so nothing is registered or tracked for replies.
    acnetConnection.acnetSendUSM(destinationNode,
     taskName, am.getMessage(), am.getMessageSize(), 0);
    EngineStatistics.acnetClientSendStats(this, new Date(),
     destinationNode + ", " + taskName + ", usmSize: " + am.getMessageSize(),
     describeAcnetMessage(am),
     "req: " + countRequests + ", usm: " + countUSMs + ", rpy: " + countReplies,
     "tmo: " + countTimeouts + ", cancels: " + countCancels);
  }

  /**
   * accept an Acnet request from the client and send it to Acnet
   * @param destinationNode name of the Acnet destination node
   * @param taskName name of the Acnet destination task
   * @param am the AcnetMessage for the destination
   * @param cancelId the value to cancel the request with
   * @param isMult whether the request is multiple-reply
   * @param isTimedOut whether the request has a timeout
   * @param isMultTimedOut whether the request times out at the first reply
   * @param msTimeout the value of the timeout
   */
  @Override
  public void acnetSendRequest(
    String destinationNode,
    String taskName,
    AcnetMessage am,
    int cancelId,
    boolean isMult,
    boolean isTimedOut,
    boolean isMultTimedOut,
    int msTimeout)
  {
    ++countRequests;

    // Transmit the request
    RequestReply rr = new RequestReply(cancelId);
    if (classBugs)
      System.out.println(toString() + " acnetSendRequest: " + destinationNode +
       ", taskName: " + taskName + ", isMult: " + isMult +
       ", isTimedOut: " + isTimedOut + ", isMultTimedOut: " + isMultTimedOut +
       ", msTMO: " + msTimeout + ", msg: " + am);
    // The send request is built with rr as its reply handler. transmitAcnetRequest then registers
    // rr before transmitting it.
    rr.transmitAcnetRequest(
     acnetConnection.acnetSendRequest(destinationNode,
     taskName, am.getMessage(), am.getMessageSize(), 0,
     isMult, rr, isTimedOut, isMultTimedOut, msTimeout),
     isMult);

    EngineStatistics.acnetClientSendStats(this, new Date(),
     destinationNode + ", " + taskName + ", mlt: " + isMult +
     ", tmo: " + msTimeout + ", reqSize: " + am.getMessageSize(),
     describeAcnetMessage(am),
     "req: " + countRequests + ", usm: " + countUSMs + ", rpy: " + countReplies,
     "tmo: " + countTimeouts + ", cancels: " + countCancels);
  }

  /**
   * Shows at most the first 20 bytes, each as unsigned hex without zero padding. For example,
   * bytes 0x0A and 0xFF give "0x a ff", and an empty message gives "0x".
   */
  public String describeAcnetMessage(AcnetMessage am)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("0x");
    byte[] bytes = am.getMessage();
    int len = am.getMessageSize();
    if (len > 20)
      len = 20;
    for (int ii = 0; ii < len; ++ii)
      sb.append(" " + Integer.toHexString(bytes[ii] & 255));
    return sb.toString();
  }

  /**
   * cancels an Acnet Request
   * @param cancelId the id to cancel
   */
  @Override
  public void acnetCancelRequest(int cancelId)
    throws AcnetException
  {
    ++countCancels;

    // Find the proper AcnetRequest to cancel
    RequestReply rr = outstandingRequests.get(new Integer(cancelId));
    if (rr == null)
      throw new AcnetException("No outstanding request for id " +
       cancelId);

    if (classBugs)
      System.out.println(toString() + " acnetCancelRequest: " + rr.acnetRequest);
    // The entry is not removed here; it goes when the final reply arrives.
    rr.acnetRequest.cancelAcnetRequest();
  }

  /**
   * Called by the thread calling cancelDataCollection to signal
   * completion of processing for the client.
   */
  @Override
  public void dispositionComplete()
  {
    ++numDispositionComplete;
    if (classBugs)
      System.out.println("AcnetClientScheduler.dispositionComplete()");
    try {
      // Releases whoever waits on waitSignal. A failure is only printed and not rethrown, so
      // cancelDataCollection still returns true.
      waitSignal.signal();
    }
    catch (Exception ex) {
      System.out.println("AcnetClientScheduler.dispositionComplete signal.signal() " + ex);
    }
  }

  /**
   * Does nothing for this scheduler.
   */
  @Override
  public void dispositionRepetitiveComplete()
  {
  }

  @Override
  public String toString()
  {
    // Constant text, used as the prefix of this class's debug lines.
    return "AcnetClientScheduler: ";
  }

  /**
   * Also sets the inherited bugs flag, so this class's debug output and the base class's are
   * switched together.
   */
  public static void setClassBugs(boolean newClassBugs)
  {
    classBugs = newClassBugs;
    bugs = newClassBugs;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  /**
   * Only nonzero counters and non-null values are listed. numReportStatistics is at least 1, so a
   * report with nothing else counted still holds the header, that line and the trailing CRLF.
   */
  public static String reportStatistics()
  {
    // Counted before the report is built, so the report includes itself.
    ++numReportStatistics;
    StringBuffer sb = new StringBuffer();

    sb.append("\r\nAcnetClientScheduler statistics:");
    if (numClientConnections != 0)
      sb.append("\r\n\tnumClientConnections: " + numClientConnections);
    if (numMessagesSent != 0)
      sb.append("\r\n\tnumMessagesSent: " + numMessagesSent);
    if (numReplyReceive != 0)
      sb.append("\r\n\tnumReplyReceive: " + numReplyReceive);
    if (numReplyReceiveNull != 0)
      sb.append("\r\n\tnumReplyReceiveNull: " + numReplyReceiveNull);
    if (numCancel != 0)
      sb.append("\r\n\tnumCancel: " + numCancel);
    if (numException != 0)
      sb.append("\r\n\tnumException: " + numException);
    if (numDispositionComplete != 0)
      sb.append("\r\n\tnumDispositionComplete: " + numDispositionComplete);
    if (numTardyReply != 0)
      sb.append("\r\n\tnumTardyReply: " + numTardyReply);
    if (numReplyError != 0)
      sb.append("\r\n\tnumReplyError: " + numReplyError);
    if (numReplyTimeouts != 0)
      sb.append("\r\n\tnumReplyTimeouts: " + numReplyTimeouts);
    if (lastReplyError != null)
      sb.append("\r\n\tlastReplyError: " + lastReplyError);
    if (lastClearedStatistics != null)
      sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if (numReportStatistics != 0)
      sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * numReportStatistics and the per-instance counters are not reset here.
   */
  public static void clearStatistics()
  {
    lastClearedStatistics = new Date();
    // run() names threads from this count, so after a clear, thread names may repeat earlier ones.
    numClientConnections = 0;
    numMessagesSent = 0;
    numReplyReceive = 0;
    numReplyReceiveNull = 0;
    numCancel = 0;
    numException = 0;
    numDispositionComplete = 0;
    numTardyReply = 0;
    numReplyError = 0;
    numReplyTimeouts = 0;
    lastReplyError = null;
  }

  /**
   * Handles tracking the replies for the request
   */
  class RequestReply implements AcnetReply
  {
    // The cancel id used by the requesting client
    private int cancelId;

    // The AcnetConnection.AcnetSendRequest used to cancel
    private AcnetConnection.AcnetSendRequest acnetRequest = null;
    // Whether the request is multiple-reply
    private boolean isMult;

    /**
     * Constructs a RequestReply
     * @param cancelId the cancel id used by the requesting client
     */
    RequestReply(int cancelId)
    {
      this.cancelId = cancelId;
    }

    /**
     * Adds the request to the outstanding requests, and actuates it.
     * @param acnetRequest the AcnetConnection.AcnetSendRequest for the request
     * @param isMult whether the request is multiple-reply
     */
    void transmitAcnetRequest(
      AcnetConnection.AcnetSendRequest acnetRequest,
      boolean isMult)
    {
      // acnetRequest is set and the entry is stored before transmit(). A reply that arrives at
      // once then finds its entry, and isRequestValid holds for it.
      this.acnetRequest = acnetRequest;
      this.isMult = isMult;
      lastRequest = acnetRequest;
      synchronized (outstandingRequests) {
        // If a cancelId is reused, put() replaces the earlier entry. The earlier request can then
        // no longer be cancelled by that id.
        outstandingRequests.put(new Integer(cancelId), this);
      }

      acnetRequest.transmit();
    }

    /**
     * Relays a reply to the requesting client
     * @param replyAcnetHeader the AcnetHeader to be returned
     * @param replyData the byte[] to be returned
     * @param replyLength the length of the byte[] to be returned
     * @param replyStatisticsMillis the time for service of the reply
     * @return whether the reply was processed
     */
    @Override
    public boolean replyReceive(
      AcnetHeader replyAcnetHeader,
      byte[] replyData,
      int replyLength,
      long replyStatisticsMillis)
    {
      ++countReplies;
      ++numReplyReceive;
      // acnetRequest is null once a final reply or a failed relay has been handled.
      // acnetClientConnection is null after cancelDataCollection. Either way the reply is dropped
      // and counted in numReplyReceiveNull.
      if (acnetRequest == null || acnetClientConnection == null) {
        ++numReplyReceiveNull;
        return false;
      }
      try {
        if (classBugs)
          System.out.println("AcnetClientScheduler, replyReceive() " + replyAcnetHeader +
           ", length " + replyLength + ", request: " + lastRequest);
        // A nonzero status is recorded as an error but is still relayed to the client below.
        if (replyAcnetHeader.getStatus() != 0) {
          ++numReplyError;
          lastReplyError = replyAcnetHeader.toString() + ", req: " +
           acnetRequest.toString() + ", conn: " + acnetClientConnection;
          if (classBugs)
            System.out.println("AcnetClientScheduler header error: " +
             lastReplyError);
        }
        acnetClientConnection.getRMICallback().
          replyReceive(cancelId, replyAcnetHeader,
           new AcnetMessage(replyData, replyLength), replyStatisticsMillis);
      }
      catch (Exception ex) {
        System.out.println("AcnetClientScheduler, replyReceive, hdr: " + replyAcnetHeader +
         "\r\n\trequest: " + acnetRequest +
         ", msglen: " + replyLength);
        ex.printStackTrace();
        // If the relay fails, the request is forgotten, so any further replies for it are dropped
        // at the null check above.
        synchronized (outstandingRequests) {
          outstandingRequests.remove(new Integer(cancelId));
        }
        acnetRequest = null;
        return false;
      }
      // Status 513 marks the end of a multiple-reply request
      if (!isMult || replyAcnetHeader.getStatus() == 513) {
        // A single-reply request is removed after its first reply. A multiple-reply request stays
        // registered until the 513 reply.
        synchronized (outstandingRequests) {
          outstandingRequests.remove(new Integer(cancelId));
          acnetRequest = null;
        }
      }
      return true;
    }

    /**
     * Records a timeout and relays it to the requesting client.
     * @param timeoutTimes the number of timeouts
     * @param timestampMillis the timestamp in milliseconds
     * @param acnetRequest the AcnetConnection.AcnetSendRequest that timed out
     * @return always true
     */
    @Override
    public boolean replyTimeout(
      int timeoutTimes,
      long timestampMillis,
      AcnetConnection.AcnetSendRequest acnetRequest)
    {
      ++countTimeouts;
      if (classBugs)
        System.out.println("AcnetClientScheduler request: Acnet reply timeout, number " + timeoutTimes);
      ++numReplyTimeouts;
      // After cancellation the timeout is counted but not relayed. True is returned either way.
      if (acnetClientConnection == null)
        return true;
      try {
        acnetClientConnection.getRMICallback().replyTimeout(cancelId);
      }
      catch (Exception ex) {
        System.out.println("AcnetClientScheduler, replyTimeout " + ex);
        ex.printStackTrace();
      }
      return true;
    }

    /**
     * Checks the acceptability of this AcnetReply for the requesting client
     * @param acnetRequest the AcnetConnection.AcnetSendRequest to check
     * @return whether the request is still valid
     */
    @Override
    public boolean isRequestValid(
      AcnetConnection.AcnetSendRequest acnetRequest)
    {
      // Valid only while the client is connected and this is still our request
      return acnetClientConnection != null &&
         acnetRequest == this.acnetRequest;
    }

    /**
     * Describes this AcnetReply for the requesting client
     * @return a message describing this reply
     */
    @Override
    public String requestDescription()
    {
      return "AcnetClientScheduler";
    }
  }
}
