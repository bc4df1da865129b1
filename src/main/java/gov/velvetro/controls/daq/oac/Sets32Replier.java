/*
 * Receives SETS32 requests and unsolicited messages over one static ACNET connection, in the same
 * shape as SetdatReplier. Each message is wrapped in an AcnetMessage and handed to a new
 * Sets32Scheduler, whose run() is called on the calling thread before the handler returns. A
 * cancel reaches the scheduler kept by this instance and then drops the reference. Counters and
 * the most recent exceptions live in static fields shared by every instance; reportStatistics()
 * prints the ones that are set and clearStatistics() resets them.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class Sets32Replier extends AcnetReplier
{
  /**
   * Debug switch shared by all instances; when set, request, USM and cancel handling print to
   * standard output.
   */
  private static boolean classBugs = false;

  /**
   * Report calls are counted across clears; the clear time stays null until clearStatistics()
   * first runs.
   */
  private static int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;

  /**
   * Connected once at class initialization. The constructor passes it to the superclass and each
   * Sets32Scheduler receives it, so all instances share one SETS32 handle.
   */
  private static final AcnetConnection sets32 = AcnetInterface.connect("SETS32");

  /**
   * All fields from here are static and reset together by clearStatistics(); each last-exception
   * field is overwritten by the newest failure of its kind.
   */
  private static int numRequestsHandled = 0;
  private static int numSets32Requests = 0;
  private static int numSets32Schedulers = 0;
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
   * Each instance is registered on the shared SETS32 connection.
   */
  public Sets32Replier()
  {
    super(sets32);
  }

  /**
   * Returns the same static connection object on every call.
   */
  public static AcnetConnection getAcnetConnection()
  {
    return sets32;
  }

  /**
   * Processes the request on the calling thread; the scheduler's run() has finished by the time a
   * replier is returned.
   */
  @Override
  public AcnetReplier newAcnetRequest(AcnetConnection connection,
                                      AcnetHeader header,
                                      byte[] msgData,
                                      int msgOffset,
                                      boolean localRequest )
  {
    // Counted ahead of parsing. If the AcnetMessage or scheduler constructor throws,
    // numSets32Requests has grown by one while numSets32Schedulers and numRequestsHandled have
    // not.
    ++numSets32Requests;
    try
    {
      if(classBugs) System.out.println("New SETS32 ACNET request ");
      AcnetMessage msg = new AcnetMessage(msgData, msgOffset);
      // Stored on this instance, replacing any earlier scheduler, so cancelAcnetRequest() on the
      // same instance acts on the most recent one.
      sets32Scheduler = new Sets32Scheduler(header, msg, sets32);
      if(classBugs)
      	System.out.println("New SETS32 ACNET request " + header + ", scheduler: " + sets32Scheduler);
      ++numSets32Schedulers;
      ++numRequestsHandled;
      
        // A run() failure is printed with its stack trace and kept as lastSchedulerException.
        // Catching it here keeps it out of the outer handler's request-exception count.
        try{ sets32Scheduler.run(); }
        catch(Exception e)
        {
          System.out.println("Sets32Scheduler.run() " + e); 
          e.printStackTrace();
          lastSchedulerException = e;
        }
    }
    catch(Exception e)
    {
      // Only construction failures land here; run() was never reached, so no scheduler work
      // happens for this message.
      ++numNewAcnetRequestExceptions;
      lastNewAcnetRequestException = e;
      System.out.println("Sets32Replier, newAcnetRequestException: " + e);
    }
    // Returned even after a failure, so the caller never gets null.
    return new Sets32Replier();
  }

  /**
   * Null before the first request or USM on this instance and after a cancel has been delivered.
   */
  private Sets32Scheduler sets32Scheduler = null;

  /**
   * Same steps as newAcnetRequest, except that nothing is returned and numUSMs, not the request
   * counter, is raised before parsing.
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
      if(classBugs) System.out.println("New SETS32 ACNET USM ");
      AcnetMessage msg = new AcnetMessage(msgData, msgOffset);
      // Raised only once the message is built, so a USM that fails to parse leaves numUSMs one
      // ahead of numSets32Requests.
      ++numSets32Requests;
      sets32Scheduler = new Sets32Scheduler(header, msg, sets32);
      if(classBugs)
      	System.out.println("New SETS32 ACNET USM " + header + ", scheduler: " + sets32Scheduler);
      ++numSets32Schedulers;
      ++numRequestsHandled;
      try{ sets32Scheduler.run(); }
      catch(Exception e)
      {
        System.out.println("Sets32Scheduler.run() " + e);
        e.printStackTrace();
        lastSchedulerException = e;
      }
    }
    catch(Exception e) 
    {
      ++numNewAcnetRequestExceptions;
      lastNewAcnetRequestException = e;
      System.out.println("Sets32Replier, newAcnetUSMException: " + e);
    }
  }

  /**
   * The header is used only for debug output; the cancel goes to whichever scheduler this instance
   * last created.
   */
  @Override
  public void cancelAcnetRequest(AcnetConnection arg0, AcnetHeader header)
  {
    ++numCancels;
    try
    {
      if(classBugs) System.out.println("SETS32 ACNET cancel " + header);
      // Covers a cancel before any request on this instance, or a second cancel after the
      // reference was cleared; it is logged and counted rather than treated as an error.
      if(sets32Scheduler == null)
      {
	System.out.println("sets32Scheduler cannot cancel, don't seem to have a scheduler");
	++numCancelNullScheduler;
	return;
      }
      
      sets32Scheduler.cancelDataCollection(false, 0);
      // Clearing the field means any further cancel lands in the null branch.
      sets32Scheduler = null;
    }
    catch(Exception e) 
    { 
      ++numCancelAcnetRequestExceptions;
      lastCancelAcnetRequestException = e;
      System.out.println("Sets32Replier, cancelAcnetRequestException: " + e);
    }
  }

  @Override
  public String toString()
  {
    return "Sets32Replier";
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
   * Lines are CRLF-separated, and a field appears only when nonzero or non-null. For example,
   * right after clearStatistics() with no traffic, the report holds only the heading,
   * lastClearedStatistics and numReportStatistics.
   */
  public static String reportStatistics()
  {
    // Counts this call before building, so a report includes itself.
    ++numReportStatistics;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nSets32Replier:");
    if(numRequestsHandled != 0) sb.append("\r\n\t" + "numRequestsHandled: " + numRequestsHandled);
    if(numSets32Requests != 0) sb.append("\r\n\t" + "numSets32Requests: " + numSets32Requests);
    if(numSets32Schedulers != 0) sb.append("\r\n\t" + "numSets32Schedulers: " + numSets32Schedulers);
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
   * Resets counters and last exceptions and records when; numReportStatistics and classBugs are
   * untouched.
   */
  public static void clearStatistics()
  {
    // Stamped first so the report shows when the counts restarted.
    lastClearedStatistics = new Date();
    numRequestsHandled = 0;
    numSets32Requests = 0;
    numSets32Schedulers = 0;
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
  

}  // class Sets32Replier
