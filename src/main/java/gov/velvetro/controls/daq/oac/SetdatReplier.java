/*
 * Receives SETDAT requests and unsolicited messages (USMs) over one static ACNET connection. Each
 * message is wrapped in an AcnetMessage and given to a new SetdatScheduler, whose run() executes
 * on the calling thread before the handler returns. The scheduler parses the setting packets and
 * writes them into client data. For a request that is neither a USM nor canceled, it sends one
 * status per packet back over the same connection. A cancel flags the scheduler this instance last
 * created. Counters and the latest exceptions live in static fields shared by every instance,
 * reported by reportStatistics() and zeroed by clearStatistics().
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class SetdatReplier extends AcnetReplier
{
  /**
   * When true, request, USM and cancel handling print progress lines to standard output; shared by
   * all instances and changed through setClassBugs().
   */
  private static boolean classBugs = false;

  /**
   * numReportStatistics counts calls to reportStatistics() and is not zeroed by clearStatistics();
   * lastClearedStatistics stays null until the first clear.
   */
  private static int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;

  /**
   * Opened once when the class is initialized. Every replier is built on it and every scheduler
   * sends its reply through it.
   */
  private static final AcnetConnection setdat = AcnetInterface.connect("SETDAT");

  /**
   * The counters below are static, shared by all instances and zeroed together in
   * clearStatistics(); each last-exception field holds only the most recent throwable of its kind.
   */
  private static int numRequestsHandled = 0;
  private static int numSetdatRequests = 0;
  private static int numSetdatSchedulers = 0;
  private static int numLocalRefused = 0;
  private static int numCancels = 0;
  private static int numCancelNullScheduler = 0;
  private static int numUSMs = 0;
  private static int numSchedulerExceptions = 0;
  private static Exception lastSchedulerException = null;
  private static int numNewAcnetRequestExceptions = 0;
  private static Exception lastNewAcnetRequestException = null;
  private static int numCancelAcnetRequestExceptions = 0;
  private static Exception lastCancelAcnetRequestException = null;
  private static int numToStringExceptions = 0;
  private static Exception lastToStringException = null;

  /**
   * Registers the new replier on the shared SETDAT connection through the superclass.
   */
  public SetdatReplier()
  {
    super(setdat);
  }

  /**
   * Returns the one static connection, the same object on every call.
   */
  public static AcnetConnection getAcnetConnection()
  {
    return setdat;
  }

  /**
   * Handles one request synchronously: the scheduler's run(), including any reply it sends, has
   * finished before a replier is returned.
   */
  @Override
  public AcnetReplier newAcnetRequest(AcnetConnection connection,
                                      AcnetHeader header,
                                      byte[] msgData,
                                      int msgOffset,
                                      boolean localRequest )
  {
    // Counted before the try, so a request whose message cannot be parsed still raises
    // numSetdatRequests but not numSetdatSchedulers or numRequestsHandled.
    ++numSetdatRequests;
    try
    {
      if(classBugs) System.out.println("New SETDAT ACNET request ");
      // msgOffset marks where the SETDAT payload starts in msgData; the scheduler reads the flags
      // and packet count from that position.
      AcnetMessage msg = new AcnetMessage(msgData, msgOffset);
      // Kept in a field so a later cancelAcnetRequest() on this same instance can reach it; each
      // new request or USM replaces the previous scheduler.
      setdatScheduler = new SetdatScheduler(header, msg, setdat);
      if(classBugs)
      	System.out.println("New SETDAT ACNET request " + header + ", scheduler: " + setdatScheduler);
      ++numSetdatSchedulers;
      ++numRequestsHandled;
      
        // A run() failure is logged with its stack trace and stored as lastSchedulerException.
        // Catching it here keeps it out of the outer handler, so it is not counted as a request
        // exception.
        try{ setdatScheduler.run(); }
        catch(Exception e)
        {
          System.out.println("SetdatScheduler.run() " + e); 
          e.printStackTrace();
          lastSchedulerException = e;
        }
    }
    catch(Exception e)
    {
      // Reached only when building the message or scheduler throws; run() is then never called, so
      // no reply is sent from this path.
      ++numNewAcnetRequestExceptions;
      lastNewAcnetRequestException = e;
      System.out.println("SetdatReplier, newAcnetRequestException: " + e);
    }
    // A fresh replier is returned whether or not handling succeeded, so the caller always receives
    // a non-null object.
    return new SetdatReplier();
  }



  /**
   * Scheduler of the last request or USM handled by this instance; null before that and again
   * after a successful cancel.
   */
  private SetdatScheduler setdatScheduler = null;

  /**
   * Follows the same path as a request. SetdatScheduler.run() sees isUsm() on the header, skips
   * the reply and counts it in numNoReplyUSM.
   */
  @Override
  public void newAcnetUSM(AcnetConnection connection,
                          AcnetHeader header,
                          byte[] msgData,
                          int msgOffset )
  {
    ++numUSMs;
    try
    {
      if(classBugs) System.out.println("New SETDAT ACNET USM ");
      AcnetMessage msg = new AcnetMessage(msgData, msgOffset);
      // Unlike in newAcnetRequest, this counter moves only after the message is built. A USM that
      // fails there raises numUSMs and numNewAcnetRequestExceptions but not numSetdatRequests.
      ++numSetdatRequests;
      setdatScheduler = new SetdatScheduler(header, msg, setdat);
      if(classBugs)
      	System.out.println("New SETDAT ACNET USM " + header + ", scheduler: " + setdatScheduler);
      ++numSetdatSchedulers;
      ++numRequestsHandled;
      try{ setdatScheduler.run(); }
      catch(Exception e)
      {
        System.out.println("SetdatScheduler.run() " + e);
        e.printStackTrace();
        lastSchedulerException = e;
      }
    }
    catch(Exception e) 
    {
      ++numNewAcnetRequestExceptions;
      lastNewAcnetRequestException = e;
      System.out.println("SetdatReplier, newAcnetUSMException: " + e);
    }
  }

  /**
   * Cancelling only flags the scheduler. cancelDataCollection() sets canceled, which run() checks
   * before each packet and before replying.
   */
  @Override
  public void cancelAcnetRequest(AcnetConnection arg0, AcnetHeader header)
  {
    ++numCancels;
    try
    {
      if(classBugs) System.out.println("SETDAT ACNET cancel " + header);
      // A null scheduler means either no request has reached this instance or it was already
      // canceled; the repeat is logged and counted instead of throwing.
      if(setdatScheduler == null)
      {
	System.out.println("setdatScheduler cannot cancel, don't seem to have a scheduler");
	++numCancelNullScheduler;
	return;
      }
      
      setdatScheduler.cancelDataCollection(false, 0);
      // Dropping the reference sends any second cancel for the same request to the null branch
      // above.
      setdatScheduler = null;
    }
    catch(Exception e) 
    { 
      ++numCancelAcnetRequestExceptions;
      lastCancelAcnetRequestException = e;
      System.out.println("SetdatReplier, cancelAcnetRequestException: " + e);
    }
  }

  @Override
  public String toString()
  {
    return "SetdatReplier";
  }

  //////////////////////////////////////////////////////////////////

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static void setClassBugs(boolean bugs)
  {
    classBugs = bugs;
  }

  /**
   * Builds a CRLF-separated report that lists only nonzero counters and non-null exceptions, so a
   * quiet replier yields little more than the heading.
   */
  public static String reportStatistics()
  {
    // Incremented before the report is built, so the first call already shows numReportStatistics:
    // 1.
    ++numReportStatistics;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nSetdatReplier:");
    if(numRequestsHandled != 0) sb.append("\r\n\t" + "numRequestsHandled: " + numRequestsHandled);
    if(numSetdatRequests != 0) sb.append("\r\n\t" + "numSetdatRequests: " + numSetdatRequests);
    if(numSetdatSchedulers != 0) sb.append("\r\n\t" + "numSetdatSchedulers: " + numSetdatSchedulers);
    if(numLocalRefused != 0) sb.append("\r\n\t" + "nnumLocalRefused: " + numLocalRefused);
    if(numCancels != 0) sb.append("\r\n\t" + "numCancels: " + numCancels);
    if(numCancelNullScheduler != 0) sb.append("\r\n\t" + "numCancelNullScheduler: " + numCancelNullScheduler);
    if(numUSMs != 0) sb.append("\r\n\t" + "numUSMs: " + numUSMs);
    if(numSchedulerExceptions != 0) sb.append("\r\n\t" + "numSchedulerExceptions: " + numSchedulerExceptions);
    if(lastSchedulerException != null) sb.append("\r\n\t" + "nlastSchedulerException: " + lastSchedulerException);
    if(numNewAcnetRequestExceptions != 0) sb.append("\r\n\t" + "numNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
    if(lastNewAcnetRequestException != null) sb.append("\r\n\t" + "lastNewAcnetRequestException: " + lastNewAcnetRequestException);
    if(numCancelAcnetRequestExceptions != 0) sb.append("\r\n\t" + "numCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
    if(lastCancelAcnetRequestException != null) sb.append("\r\n\t" + "lastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
    if(numToStringExceptions != 0) sb.append("\r\n\t" + "numToStringExceptions: " + numToStringExceptions);
    if(lastToStringException != null) sb.append("\r\n\t" + "lastToStringException: " + lastToStringException);
    if(lastClearedStatistics != null) sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
    if(numReportStatistics != 0) sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);    
    sb.append("\r\n");
    return sb.toString();  
  }

  /**
   * Zeroes every request and exception counter and records the clear time; numReportStatistics and
   * classBugs are left as they are.
   */
  public static void clearStatistics()
  {
    // Stamped first so the report shows when the counts restarted.
    lastClearedStatistics = new Date();
    numRequestsHandled = 0;
    numSetdatRequests = 0;
    numSetdatSchedulers = 0;
    numLocalRefused = 0;
    numCancels = 0;
    numCancelNullScheduler = 0;
    numUSMs = 0;
    numSchedulerExceptions = 0;
    lastSchedulerException = null;
    numNewAcnetRequestExceptions = 0;
    lastNewAcnetRequestException = null;
    numCancelAcnetRequestExceptions = 0;
    lastCancelAcnetRequestException = null;
    numToStringExceptions = 0;
    lastToStringException = null;
  }
  

}  // class SetdatReplier
