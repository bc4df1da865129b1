/*
 * Serves ACNET requests on the connection named "SDASRV". The static initializer opens that
 * connection once, when the class loads, and both constructors hand it to the AcnetReplier base.
 * For each request, newAcnetRequest wraps the bytes in an AcnetMessage, builds an SdaAcnet and
 * runs it on the calling thread. It catches, counts and records any exception, then returns a new
 * replier. USMs and cancels are only counted and logged. Every counter is static and shared, read
 * by reportStatistics and reset by clearStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.sdasrv;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class SdaAcnetReplier extends AcnetReplier {

  /**
   * Debug printing starts on here, unlike in SdaAcnet where it starts off.
   */
  private static boolean classBugs = true;

  // Statistical counters
  private static int numReportStatistics = 0;

  private static Date lastClearedStatistics = null;

  private static AcnetConnection srConnection;

  private static Sdasrv client;

  private static int numRequestsHandled = 0;

  private static int numSdaAcnetRequests = 0;

  private static int numSdaAcnets = 0;

  private static int numUSMs = 0;

  private static int numCancels = 0;

  private static int numAcnetServiceExceptions = 0;

  private static Date lastSdaAcnetReplier = null;

  private static Exception lastAcnetServiceException = null;

  private static int numNewAcnetRequestExceptions = 0;

  private static Exception lastNewAcnetRequestException = null;

  private static int numCancelAcnetRequestExceptions = 0;

  private static Exception lastCancelAcnetRequestException = null;

  private static int numToStringExceptions = 0;

  private static Exception lastToStringException = null;

  private SdaAcnet sdaAcnet = null;

  static {
    // This runs before any constructor, so the super(srConnection) calls below always receive the
    // connection opened here.
    srConnection = AcnetInterface.connect("SDASRV");
  }

  public SdaAcnetReplier() {
    super(srConnection);
    // Only this constructor stamps the time. newAcnetRequest uses it for the replier it returns
    // after each request, so the stamp marks the end of the latest request.
    lastSdaAcnetReplier = new Date();
  }

  public SdaAcnetReplier(Sdasrv clientStub) {
    super(srConnection);
    // client is static, so the stub given here is passed to every later SdaAcnet, including those
    // built by repliers made with the no-arg constructor.
    client = clientStub;
  }

  /*
   * Service an incoming request.
   */
  @Override
  public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection,
      AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength,
      boolean mult) {
    AcnetMessage msg;
    // This is counted before the try, so requests whose setup throws are counted here as well.
    numSdaAcnetRequests++;
    try {

      if (classBugs)
        System.out.println("New SdaAcnetReplier ACNET request ");

      msg = new AcnetMessage(requestBuffer, requestLength);
      // The instance is kept in a field so toString can show the header of the request this
      // replier handled.
      sdaAcnet = new SdaAcnet(acnetHeader, msg, srConnection, client);

      if (classBugs)
        System.out.println("SdaAcnetReplier ACNET request " + acnetHeader
            + ", ACNET service: " + sdaAcnet);

      numSdaAcnets++;

      // Service the ACNET request

      numRequestsHandled++;
      try {
        // run is called directly, not on a new thread. Its reply is therefore sent before this
        // method returns, and run renames the current thread to "SdaAcnet".
        sdaAcnet.run();
      } catch (Exception e) {
        System.out.println("SdaAcnet.run() " + e);
        // Only the first service exception prints a stack trace; later ones print a single line
        // each.
        if (numAcnetServiceExceptions == 0)
          e.printStackTrace();

        numAcnetServiceExceptions++;
        lastAcnetServiceException = e;
      }

    } catch (Exception e) {
      numNewAcnetRequestExceptions++;
      lastNewAcnetRequestException = e;
      System.out.println("SdaAcnetReplier, newAcnetRequestException: " + e);
    }

    // The returned replier has no SdaAcnet yet, so its toString gives null until it handles a
    // request itself.
    return new SdaAcnetReplier();
  }

  /*
   * A USM is not expected; it is counted and logged
   * 
   * @param acnetHeader
   * message header
   */
  @Override
  public void newAcnetUSM(AcnetConnection acnetConnection,
      AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength) {
    numUSMs++;
    System.out.println("SdaAcnetReplier, Unexpected USM\r\n" + acnetHeader);
  }

  /*
   * A cancel request is not expected; it is counted and logged
   * 
   * @param acnetHeader
   * message header
   */
  @Override
  public void cancelAcnetRequest(AcnetConnection acnetConnection,
      AcnetHeader acnetHeader) {
    numCancels++;
    System.out.println("SdaAcnetReplier, Unexpected cancelAcnetRequest\r\n"
        + acnetHeader);
  }

  @Override
  public String toString() {
    try {

      // This is null when the replier has not handled a request.
      if (sdaAcnet == null)
        return null;

      return sdaAcnet.toString();

    } catch (Exception e) {
      numToStringExceptions++;
      lastToStringException = e;
      return "SdaAcnetReplier, toString exception: " + e;
    }
  }

  /**
   * Returns value of class bugs flag
   * 
   * @return boolean
   */

  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Used to enable/disable debug information
   * 
   * @param onOff
   *          boolean
   */

  public static void setClassBugs(boolean onOff) {
    classBugs = onOff;
  }

  /**
   * Report statistical information
   * 
   */
  public static String reportStatistics() {

    numReportStatistics++;

    StringBuffer returnBuffer = new StringBuffer();

    // Only counters that are nonzero and last values that are set are printed, each on its own
    // CRLF-and-tab line.
    returnBuffer.append("\r\nSdaAcnetReplier:");

    if (numRequestsHandled != 0)
      returnBuffer.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);

    if (numSdaAcnetRequests != 0)
      returnBuffer.append("\r\n\tnumSdaAcnetRequests: " + numSdaAcnetRequests);

    if (numSdaAcnets != 0)
      returnBuffer.append("\r\n\tnumSdaAcnets: " + numSdaAcnets);

    if (numCancels != 0)
      returnBuffer.append("\r\n\tnumCancels: " + numCancels);

    if (numUSMs != 0)
      returnBuffer.append("\r\n\tnumUSMs: " + numUSMs);

    if (numAcnetServiceExceptions != 0)
      returnBuffer.append("\r\n\tnumAcnetServiceExceptions: "
          + numAcnetServiceExceptions);

    if (lastAcnetServiceException != null)
      returnBuffer.append("\r\n\tlastAcnetServiceException: "
          + lastAcnetServiceException);

    if (numNewAcnetRequestExceptions != 0)
      returnBuffer.append("\r\n\tnumNewAcnetRequestExceptions: "
          + numNewAcnetRequestExceptions);

    if (lastNewAcnetRequestException != null)
      returnBuffer.append("\r\n\tlastNewAcnetRequestException: "
          + lastNewAcnetRequestException);

    if (numCancelAcnetRequestExceptions != 0)
      returnBuffer.append("\r\n\tnumCancelAcnetRequestExceptions: "
          + numCancelAcnetRequestExceptions);

    if (lastCancelAcnetRequestException != null)
      returnBuffer.append("\r\n\tlastCancelAcnetRequestException: "
          + lastCancelAcnetRequestException);

    if (numToStringExceptions != 0)
      returnBuffer.append("\r\n\tnumToStringExceptions: "
          + numToStringExceptions);

    if (lastToStringException != null)
      returnBuffer.append("\r\n\tlastToStringException: "
          + lastToStringException);

    if (lastSdaAcnetReplier != null)
      returnBuffer.append("\r\n\tlastSdaAcnetReplier: " + lastSdaAcnetReplier);

    if (lastClearedStatistics != null)
      returnBuffer.append("\r\n\tlastClearedStatistics: "
          + lastClearedStatistics);

    if (numReportStatistics != 0)
      returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    returnBuffer.append("\r\n");

    return returnBuffer.toString();
  }

  /**
   * Clear statistics information
   */
  public static void clearStatistics() {
    // This also clears the recorded exceptions and lastSdaAcnetReplier, but numReportStatistics
    // keeps counting.
    lastClearedStatistics = new Date();
    numRequestsHandled = 0;
    numSdaAcnetRequests = 0;
    numSdaAcnets = 0;
    numCancels = 0;
    numUSMs = 0;
    numAcnetServiceExceptions = 0;
    lastAcnetServiceException = null;
    numNewAcnetRequestExceptions = 0;
    lastNewAcnetRequestException = null;
    numCancelAcnetRequestExceptions = 0;
    lastCancelAcnetRequestException = null;
    numToStringExceptions = 0;
    lastToStringException = null;
    lastSdaAcnetReplier = null;
  }

}
