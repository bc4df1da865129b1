/*
 * Receives ACNET traffic on the ERRSVR task and processes each request or USM synchronously on the
 * calling thread through a fresh ErrorsScheduler, which parses and records the report. The
 * connection is opened once at class load and passed to the superclass and to every scheduler. The
 * errorsScheduler field keeps the latest scheduler so that a cancel can reach it. Static counters
 * feed reportStatistics.
 */
package gov.velvetro.controls.daq.errors;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

public class
ErrorsReplier extends AcnetReplier
{
  transient static boolean classBugs = false;
  static int numReportStatistics = 0;
  static AcnetConnection errors;
  static int numRequestsHandled = 0;
  static int numErrorsRequests = 0;
  static int numErrorsSchedulers = 0;
  static int numCancels = 0;
  static int numCancelNullScheduler = 0;
  /**
   * The most recent exception escaping a scheduler; kept only for statistics output.
   */
  static Exception lastSchedulerException = null;
  static int numUSMs = 0;

  static {
    errors = AcnetInterface.connect("ERRSVR");
  }
  
  /**
   * Replaced on every incoming message and cleared by a cancel.
   */
  ErrorsScheduler errorsScheduler = null;
  
  public ErrorsReplier() {
    super(errors);
    System.out.println("ErrorsReplier created");
  }
  
  public static AcnetConnection getAcnetConnection() { return errors; }
  
  /**
   * Exceptions from the scheduler are logged and stored instead of propagated, so the ACNET
   * callback always returns normally, with a new replier.
   */
  public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection,
    AcnetHeader acnetHeader, byte[] buffer, int sizeOfMessage, boolean ready)
  {
    if (classBugs) {
      System.out.println("New ERRORS ACNET request ");
    }
    AcnetMessage msg = new AcnetMessage(buffer, sizeOfMessage);
    numErrorsRequests++;
    errorsScheduler = new ErrorsScheduler(acnetHeader, msg, errors);
    if (classBugs) {
      System.out.println("New ERRORS ACNET request " + acnetHeader + ", scheduler: " + errorsScheduler);
    }
    numErrorsSchedulers++;
    numRequestsHandled++;
    try {
      errorsScheduler.run();
    } catch (Exception e) {
      System.out.println("ErrorsScheduler.run() " + e);
      lastSchedulerException = e;
    }
    return new ErrorsReplier();
  }

  /**
   * Same processing as a request, but no replier is returned; numUSMs counts these on top of the
   * shared counters.
   */
  public void newAcnetUSM(AcnetConnection acnetConnection,
    AcnetHeader acnetHeader, byte[] buffer, int sizeOfMessage)
  {
    numUSMs++;
    AcnetMessage msg = new AcnetMessage(buffer, sizeOfMessage);
    numErrorsRequests++;
    errorsScheduler = new ErrorsScheduler(acnetHeader, msg, errors);
    if (classBugs) {
      System.out.println("New ERRORS ACNET USM request " + acnetHeader + ", scheduler: " + errorsScheduler);
    }
    numErrorsSchedulers++;
    numRequestsHandled++;
    try {
      errorsScheduler.run();
    } catch (Exception e) {
      System.out.println("ErrorsScheduler.run() " + e);
      lastSchedulerException = e;
    }
  }
  
  /**
   * Forwards the cancel and drops the reference; a cancel when no scheduler is held is only logged
   * and counted.
   */
  public void cancelAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader) {
    if (classBugs) {
      System.out.println("ERRORS ACNET cancel " + acnetHeader);
    }
    numCancels++;
    if (errorsScheduler == null) {
      System.out.println("errorsScheduler cannot cancel, don't seem to have a scheduler");
      numCancelNullScheduler++;
    } else {
      errorsScheduler.cancelRequest();
      errorsScheduler = null;
    }
  }
  
  /**
   * Returns null when no scheduler is held.
   */
  public String toString() {
    if (errorsScheduler == null) {
      return null;
    } else {
      return errorsScheduler.toString();
    }
  }
  
  /**
   * Only nonzero counters are printed; numReportStatistics is incremented first, so it always
   * appears.
   */
  static public String reportStatistics() {
    numReportStatistics++;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("\r\n" + "ErrorsReplier:");
    if (numRequestsHandled != 0) {
      stringBuffer.append("\r\n" + "\t" + "numRequestsHandled: " + numRequestsHandled);
    }
    if (numErrorsRequests != 0) {
      stringBuffer.append("\r\n" + "\t" + "numErrorsRequests: " + numErrorsRequests);
    }
    if (numErrorsSchedulers != 0) {
      stringBuffer.append("\r\n" + "\t" + "numErrorsSchedulers: " + numErrorsSchedulers);
    }
    if (numCancels != 0) {
      stringBuffer.append("\r\n" + "\t" + "numCancels: " + numCancels);
    }
    if (numCancelNullScheduler != 0) {
      stringBuffer.append("\r\n" + "\t" + "numCancelNullScheduler: " + numCancelNullScheduler);
    }
    if (numUSMs != 0) {
      stringBuffer.append("\r\n" + "\t" + "numUSMs: " + numUSMs);
    }
    if (lastSchedulerException != null) {
      stringBuffer.append("\r\n" + "\t" + "nlastSchedulerException: " + lastSchedulerException);
    }
    if (numReportStatistics != 0) {
      stringBuffer.append("\r\n" + "\t" + "numReportStatistics: " + numReportStatistics);
    }
    stringBuffer.append("\r\n");
    return stringBuffer.toString();
  }
}
